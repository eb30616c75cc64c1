package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A bitmap font read from a .ppf stream: u1 height; u2 count; then per glyph u2 char, u1 width and
 * ceil(width * height / 8) bytes of row-major bits, most significant first, 1 = ink.
 * Each glyph is an ARGB image in cells.
 */
public final class BitmapFont {
    public boolean loaded;
    /** Character to CellState. */
    public Hashtable cells = new Hashtable();
    /** Set once the cell images were changed outside; setColor then leaves them alone. */
    public boolean dirty;

    private final int height;
    /** Character to the glyph bits. */
    private final Hashtable bits = new Hashtable();
    private int color = 0xFF000000;

    public BitmapFont(DataInputStream in) throws IOException {
        height = in.readUnsignedByte();
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            Character c = new Character(in.readChar());
            int width = in.readUnsignedByte();
            byte[] glyph = new byte[(width * height + 7) / 8];
            in.readFully(glyph);
            if (width > 0 && height > 0) {
                bits.put(c, glyph);
                cells.put(c, new CellState(render(glyph, width)));
            }
        }
        loaded = true;
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            CellState cell = (CellState) cells.get(new Character(s.charAt(i)));
            w += cell != null ? cell.image.getWidth() + 1 : height / 2;
        }
        return w;
    }

    /** The glyph height, plus 1 with gap. */
    public int getHeight(boolean gap) {
        return gap ? height + 1 : height;
    }

    /** Draws s with its top left corner at (x, y). */
    public void drawString(GraphicsAdapter g, int x, int y, String s) {
        for (int i = 0; i < s.length(); i++) {
            CellState cell = (CellState) cells.get(new Character(s.charAt(i)));
            if (cell != null) {
                g.drawImage(cell.image, x, y);
                x += cell.image.getWidth() + 1;
            } else {
                x += height / 2;
            }
        }
    }

    /** Re-tints the ink of every glyph, unless the cells are dirty. */
    public void setColor(int argb) {
        if (argb == color || dirty) {
            return;
        }
        color = argb;
        Enumeration keys = bits.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            CellState cell = (CellState) cells.get(key);
            cell.image = render((byte[]) bits.get(key), cell.image.getWidth());
        }
    }

    private Image render(byte[] glyph, int width) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            if ((glyph[i >> 3] & (0x80 >> (i & 7))) != 0) {
                argb[i] = color;
            }
        }
        return Image.createRGBImage(argb, width, height, true);
    }
}
