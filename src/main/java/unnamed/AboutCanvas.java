/*
 * Shows a scrollable text screen: current memory figures followed by the "/lang/about" resource
 * text, decoded one byte at a time through Windows1251.decode. wrapLines splits that text into
 * lines that fit the screen width, and paint draws them between the top and bottom bars, shifted
 * by yOffset. Keys scroll by one line or one page, the left soft key runs garbage collection and
 * reloads the text, the right soft key returns to parent, and FIRE asks the platform to open a web
 * page. The constructor must set runtime before reading the text and set font before wrapLines,
 * which measures with it.
 */
package unnamed;

import Main.PPM;
import Main.Config;
import Main.KeyCodes;
import Main.Strings;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutCanvas extends BaseCanvas {

    private Displayable parent;
    private Font font;

    public AboutCanvas(Displayable parent) {
    	this.setFullScreenMode(true);
        this.parent = parent;
        width = this.getWidth();
        height = this.getHeight();
        runtime = Runtime.getRuntime();
        // readText calls updateMemoryStats again; this first call only needs runtime to be set.
        updateMemoryStats();
        aboutText = readText("/lang/about");
        marginTop = Painter.getRowHeight() + 2;
        font = Font.getDefaultFont();
        fontHeight = font.getHeight();
        fontHeight += 2;
        step = fontHeight;
        // The text area leaves marginTop at the top and bottom plus 2 pixels; e.g. height 320 and
        // a row height of 20 give marginTop 22 and viewportHeight 320 - 44 - 2 = 274.
        viewportHeight = height - (marginTop << 1) - 2;
        wrapLines();
    }

    protected final void sizeChanged(int w, int h) {
        width = w;
        height = h;
        viewportHeight = height - (marginTop << 1) - 2;
        // wrapLines also resets yOffset to 0, so a resize scrolls back to the top.
        wrapLines();
    }

    protected final void paint(Graphics g) {
    	g.setColor(Config.backgroundColor);
        g.fillRect(0, 0, width, height);
        Painter.drawTopBar(g, Strings.values[2]);

        g.setColor(Config.textColor);
        g.setFont(font);
    	g.setClip(0, marginTop + 1, width, viewportHeight);
        // yOffset is never positive, so lines above the viewport start at negative y and are
        // skipped until one reaches the visible area.
        int y = yOffset;
        for (int i = 0; i < lines.size(); i++) {
            if (y + fontHeight > 0) {
                g.drawString(lines.elementAt(i).toString(), 1, marginTop + 5 + y, Graphics.LEFT | Graphics.TOP);
            }
            y += fontHeight;
            // Stops once the next line would start below the viewport; the clip set above hides
            // the part of the last line that overflows.
            if (y > viewportHeight) break;
        }
    	g.setClip(0, 0, width, height);

        Painter.drawBottomBar(g, Strings.values[49], Strings.values[4]);
    }

    protected final void keyPressed(int keyCode) {
    	super.keyPressed(keyCode);
        int action = getGameAction(keyCode);
        if (action == UP) {
            // Scrolling only happens when the text is taller than the viewport, and yOffset is
            // kept within viewportHeight - contentHeight .. 0; e.g. contentHeight 500 and
            // viewportHeight 274 allow offsets from -226 to 0.
            if (contentHeight > viewportHeight) {
                yOffset += step;
                if (yOffset > 0) yOffset = 0;
            }
        } else if (action == DOWN) {
            if (contentHeight > viewportHeight) {
                yOffset -= step;
                if (viewportHeight - yOffset > contentHeight)
                    yOffset = viewportHeight - contentHeight;
            }
        } else if (action == LEFT) {
            if (contentHeight > viewportHeight) {
                // LEFT and RIGHT page by a whole viewport, with the same limits as single-line
                // scrolling.
                yOffset += viewportHeight;
                if (yOffset > 0) yOffset = 0;
            }
        } else if (action == RIGHT) {
            if (contentHeight > viewportHeight) {
                yOffset -= viewportHeight;
                if (viewportHeight - yOffset > contentHeight)
                    yOffset = viewportHeight - contentHeight;
            }
        } else if (keyCode == KeyCodes.SOFT_RIGHT) {
            PPM.display.setCurrent(parent);
        } else if (keyCode == KeyCodes.SOFT_LEFT) {
            System.gc();
            runtime.gc();
            // The text is read again so that the memory figures at its head show the state after
            // collection; wrapLines then returns the view to the top.
            aboutText = readText("/lang/about");
            wrapLines();
        } else if (action == FIRE) {
    		try {
    			PPM.host.platformRequest("http://site.example/");
    		} catch (ConnectionNotFoundException ex) {
                // If the platform cannot handle the request, the screen goes back to parent.
                PPM.display.setCurrent(parent);
    		}
        }
    	repaint();
    }

    protected final void keyRepeated(int keyCode) {
        // Holding a key repeats the scroll or the action.
        keyPressed(keyCode);
    }

    /**
     * Greedy word wrap, one paragraph per newline-separated piece. pos marks the start of the next
     * segment, which includes its leading space, and prevInd marks the start of the current line.
     * E.g. with width 40, "ab" (20) fits; " cd" (25) would make 45, so "ab" is emitted, prevInd
     * skips the space to 3, and after the loop "cd" is added. An empty paragraph measures 0 and
     * still yields one empty line.
     */
    private void wrapLines() {
        lines = new Vector();
        String[] linesArray = splitString(aboutText, "\n");
        for (int iter = 0; iter < linesArray.length; iter ++) {
        String text = linesArray[iter];
        int pos = 0, prevInd = 0, nextInd = 0, width1 = 0;
        int len = text.length();
        boolean continueFlag = true;
        yOffset = 0;

        while (continueFlag) {
            // Extract substring
			nextInd = text.indexOf(" ", pos + 1);
			// indexOf returns -1 when there is no further space, so this segment runs to the end
			// of the paragraph and the loop ends after it.
			if (nextInd <= pos) {
			    continueFlag = false;
			    nextInd = len;
			}
			int subStrWidth = font.stringWidth(text.substring(pos, nextInd));

			if (width1 + subStrWidth < width) {
			    width1 += subStrWidth;
                pos = nextInd;
			} else {
			    // The line ends before the space at pos. prevInd = pos + 1 skips that space.
			    // A first word wider than the screen has no line before it and no space to skip.
			    if (pos > 0) lines.addElement(text.substring(prevInd, pos));
			    // The new line's width starts from the whole segment, including its leading space.
			    prevInd = pos > 0 ? pos + 1 : 0;
			    width1 = subStrWidth;

			    // Слово шире экрана режем по символам
			    if (subStrWidth > width) {
				int use_pos = pos;
				// Cuts the over-wide segment into pieces by advancing one character at a time
				// until the piece reaches the screen width, then stepping back one character.
				while (width1 > width) {
				    int ind = 0;
				    while (ind < width) {
					use_pos++;
					ind = font.stringWidth(text.substring(prevInd, use_pos));
				    }
				    use_pos--;
				    int size = font.stringWidth(text.substring(prevInd, use_pos));
				    lines.addElement(text.substring(prevInd, use_pos));
				    width1 -= size;
				    prevInd = pos = use_pos;
				}
				width1 = 0;
			    } else {
				pos = nextInd;
			    }
			}
		    }
		    // Добавляем недостающую часть
		    lines.addElement(text.substring(prevInd, len));
		}
        // Used by keyPressed to limit scrolling.
        contentHeight = lines.size() * fontHeight;
    }

    /**
     * Splits on every occurrence of delimiter, keeping empty pieces; e.g. "a\n\nb" gives {"a", "",
     * "b"}, and a trailing delimiter adds an empty last piece.
     */
    private static String[] splitString(String stringToBeParsed,
	    String delimiter) {
	// nothing to split
	if (stringToBeParsed.length() == 0 || delimiter.length() == 0)
	    return new String[] { stringToBeParsed };

	Vector substrings = new Vector(); // This will hold the 'split' parts
	int delimOffset;
	int lastOffset = 0; // keeps track of our position in the line
	// Do this for the whole string
	delimOffset = stringToBeParsed.indexOf(delimiter, 0);
	while (delimOffset != -1) {
	    // left cut
	    String match = stringToBeParsed.substring(lastOffset, delimOffset);
	    substrings.addElement(match);
	    lastOffset = delimOffset
		    + delimiter.length();
	    delimOffset = stringToBeParsed.indexOf(delimiter, lastOffset);
	}
	// Rest of String
	substrings.addElement(stringToBeParsed.substring(lastOffset));

	String[] retval = new String[substrings.size()];
	substrings.copyInto(retval);
	return retval;
    }

    private String readText(String resourceName) {
        DataInputStream in =
		new DataInputStream(getClass().getResourceAsStream(resourceName));
        StringBuffer buf = new StringBuffer();
	updateMemoryStats();
        buf.append(usageText);
        buf.append(totalMemoryText);
        buf.append(freeMemoryText);
        // freeMemoryText already ends with a newline, so these add empty paragraphs between the
        // figures and the resource text.
        buf.append("\n\n\n");
        try {
            int ch;
            while ((ch = in.read()) != -1) {
                // Each byte is decoded on its own, so every character comes from exactly one byte.
                buf.append(Windows1251.decode((byte) ch));
            }
            in.close();
        } catch (Exception ex) {
            // On a read error the text gathered so far is still returned.
            ex.printStackTrace();
        }
        return buf.toString();
    }

    private void updateMemoryStats() {
        // The percentage is the free share of total memory, truncated by integer division; e.g.
        // 300000 free of 1000000 gives 30%.
        usageText = Strings.values[50] + ": " + Long.toString(runtime.freeMemory() * 100 / runtime.totalMemory()) + "%\n";
        totalMemoryText = Strings.values[51] + ": " + ImageTools.formatSize(runtime.totalMemory()) + "\n";
        freeMemoryText = Strings.values[52] + ": " + ImageTools.formatSize(runtime.freeMemory()) + "\n";
    }

    private Vector lines;
    private int yOffset,
    contentHeight,
    viewportHeight,
    step,
    fontHeight,
    width, height,
    marginTop;
    private String aboutText;
    private Runtime runtime;
    private String usageText, totalMemoryText, freeMemoryText;
}
