package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The class used to cache the widths of the characters.
 * Objects of this class should be created using the getInstance method
 * to prevent the duplication of the cache objects for each font.
 */
public final class CharWidthCache {

	/** The instance cache. */
	private static Vector instances = new Vector();
	/** The cache of font instances. */
	private static Vector fonts = new Vector();

	/**
	 * The width table. The table is two-dimensional for simplicity.
	 * Each second dimension of the array contains an array of 256
	 * chars, each byte contains the char width for specific Unicode char.
	 * -1 means not initialized.
	 */
	private byte[][] widthTable;

	/** The font to be cached. */
	private Font font;

	/**
	 * Gets the CharWidthCache instance for the font.
	 * If the instance for the specified does not exist, it will be created.
	 *
	 * @param f the font which instance is requested
	 *
	 * @return the CharWidthCache for the specified font
	 */
	public static CharWidthCache getInstance(Font f) {
		// fonts and instances are parallel: index i pairs a font with its cache. The match uses
		// equals.
		for (int i = 0; i < instances.size(); i++) {
			if (fonts.elementAt(i).equals(f))
				return (CharWidthCache)instances.elementAt(i);
		}
		fonts.addElement(f);
		CharWidthCache newInstance = new CharWidthCache(f);
		instances.addElement(newInstance);
		return newInstance;
	}

	/**
	 * Creates new instance of the CharWidthCache.
	 *
	 * @param f the font to be cached
	 */
	private CharWidthCache(Font f) {
		this.font = f;
		// Rows are indexed by the high byte of the character and allocated on first use, instead
		// of one 65536-entry table.
		widthTable = new byte[256][];
		// Mark all the chars as not initialized
		for (int i = 0; i < 256; i++) widthTable[i] = null;
	}

	/**
	 * Extracts the character width from the cache.
	 * If the width for the specified character is not in the cache,
	 * it will be retrieved using the Font methods.
	 *
	 * @param c the character which width is requested
	 *
	 * @return the character width
	 */
	public final int charWidth(char c) {
		// 'A' (U+0041) maps to row 0x00, column 0x41.
		int x = c >> 8 & 0xff;
		int y = c & 0xff;
    	// Allocate memory for the x-row
		if (widthTable[x] == null) {
			widthTable[x] = new byte[256];
			for (int i = 0; i < 256; i++) widthTable[x][i] = -1;
		}
		// Initialize the needed char
		if (widthTable[x][y] == -1) widthTable[x][y] = (byte)font.charWidth(c);
		return widthTable[x][y];
	}

	/**
	 * Extracts the strings width using charWidth method for each character.
	 *
	 * @param str a string which width to be retrieved
	 *
	 * @return the strings width
	 */
	public final int stringWidth(String str) {
		int length = 0;
		int len = str.length();
		// The width is the sum of cached character widths. An empty string gives 0.
		for (int i = 0; i < len; i++) length += this.charWidth(str.charAt(i));
		return length;
	}
}
