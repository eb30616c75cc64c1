/*
 * Shows a text document as a page of rows that can be scrolled and paged. loadStream runs on
 * StreamLoader's thread: it chooses windows-1251 or UTF-8, wraps the bytes in ByteSource and
 * CharSource, and fills the rows. readLineForward and readLineBackward cut rows by adding
 * character widths against the view width. lineOffsets keeps each row's start, so scrolling shifts
 * the rows and reads just one new row. Key, pointer and paint handlers share the reader position,
 * which the scroll methods leave at bottomOffset for the next forward read. Words starting with
 * '#' recolour the text while painting.
 */
package unnamed;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextViewer extends BaseCanvas {
    /**
     * Screen that closeAndReturn goes back to; it is cleared after use, so a second close does not
     * switch the display again.
     */
    private Displayable previousScreen;
    private ByteSource reader = null;
    private CharSource cursor = null;
    /**
     * Set by loadStream to windows-1251 or UTF-8; it decides whether trimming a row seeks bytes or
     * steps characters.
     */
    private String encoding = null;

    /**
     * Reader positions where the first row starts and where the last row ends; the scrollbar and
     * paging use them.
     */
    private int topOffset;
    private int bottomOffset;

    /**
     * Last pointer y, moved toward the current y in 2 px steps by pointerDragged.
     */
    private int dragY;
    /**
     * Pixel shift added to every row's y in paint; it moves between 0 and one font height as the
     * view scrolls between whole-row moves.
     */
    private int lineScrollOffset = 0;
    /**
     * Font choice from 1 to 6, cycled by keys 3 and 9 and mapped to a font in updateFont.
     */
    private int fontStyleIndex = 1;

    /**
     * Set while UP or DOWN is held; paint then scrolls one step and repaints again until
     * keyReleased clears the flag.
     */
    private boolean scrollingUp = false;
    private boolean scrollingDown = false;

    private CharWidthCache charMetrics;
    private javax.microedition.lcdui.Font font;
    private String backLabel;
    private String[] lines;

    private int lineCount;
    private int lineHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Start position of each row plus one trailing entry for the end of the last row, hence
     * lineCount + 1 slots.
     */
    private int[] lineOffsets;

    private boolean wrapLines = true;
    /**
     * When true, the top and bottom margins are zero and more rows fit; see applyLayout.
     */
    private boolean compactMode = false;

    private int textColor = Config.textColor;
    private int topMargin;
    private int bottomMargin;

    /**
     * The first lineCount allows for both margins. applyLayout(true) then drops the margins,
     * because compactMode starts false, and sizes the arrays again.
     */
    public TextViewer() {
        setFullScreenMode(true);
        viewWidth = getWidth();
        viewHeight = getHeight();
        font = Config.font;
        lineHeight = font.getHeight();
        charMetrics = CharWidthCache.getInstance(font);
        lineCount = (viewHeight - 2 * Painter.getRowHeight()) / (lineHeight + 1) - 1;
        lines = new String[lineCount];
        lineOffsets = new int[lineCount + 1];
        reader = null;
        cursor = null;
        applyLayout(!compactMode);
    }

    /**
     * Sets compactMode to the argument, so true removes the margins. The row count is the free
     * height divided by the row pitch (font height plus one), less one: 320 px with no margins and
     * a 15 px font gives 320 / 16 - 1 = 19. With a text open, it refills from topOffset so the
     * same text stays at the top; any error there is ignored and the new rows stay empty.
     */
    private void applyLayout(boolean showMargins) {
        compactMode = showMargins;
        int contentHeight = font.getHeight();
        if (!compactMode) {
            topMargin = Painter.getRowHeight();
            bottomMargin = Painter.getRowHeight();
        } else {
            topMargin = bottomMargin = 0;
        }
        lineCount = (viewHeight - (topMargin + bottomMargin)) / (contentHeight + 1) - 1;
        lines = new String[lineCount];
        lineOffsets = new int[lineCount + 1];
        if (reader != null) {
            try {
                reader.seek(topOffset);
                fillLines(wrapLines);
            } catch (Exception e) {
            }
        }
        repaint();
    }

    // Looks for UTF-8 encoded Cyrillic vowels in the data.
    private boolean detectUtf8() {
        boolean result = false;
        // Nothing is searched unless the reader reports data available, so an empty text stays
        // windows-1251. A single matching vowel is enough to pick UTF-8.
        if (reader.available() > 0) {
            String needle = "АЕИЙОУЭЮЯаеийоуэюя";
            int matches = 0;
            for (int i = 0; i < needle.length(); i++) {
                try {
                    if (reader.containsBytes((needle.charAt(i) + "").getBytes("UTF-8"))) {
                        matches++;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // charIndex is put back to 0 after every search, so the next search and the later
                // reading start at index 0.
                reader.charIndex = 0;
            }
            if (matches != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Rebuilds the font and row arrays for the current style, then loads on a new thread; the
     * display switches to this viewer only when loadStream finishes.
     */
    public final void open(String source, Displayable parent, String backTitle) {
        previousScreen = parent;
        backLabel = backTitle;
        updateFont();
        new Thread(new StreamLoader(this, source)).start();
    }

    private void closeAndReturn() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            reader = null;
        }
        if (previousScreen != null) {
            PPM.display.setCurrent(previousScreen);
            previousScreen = null;
        }
    }

    /**
     * Reads one display row from the reader's position and leaves the reader at the next row's
     * start; returns null at the end of the text or without a reader. Characters are added until
     * their widths reach viewWidth - 8. A line feed ends the row and stays in it, 65535 counts as
     * the end of the text, and carriage returns are dropped.
     */
    private String readLineForward(boolean wrap) {
        String line = "";
        int wrapOffset = -1;
        int trimCount = 0;
        int maxWidth = viewWidth - 8;
        int currentWidth = 0;
        try {
            if (reader == null || reader.available() <= 0) {
                return null;
            }
            char c;
            do {
                c = cursor.nextChar();
                if (c != 65535 && c != 13) {
                    line = line + c;
                    currentWidth += charMetrics.charWidth(c);
                }
                if (c == 65535 || c == 10) {
                    wrap = false;
                    break;
                }
                // wrapOffset counts the characters read since the last space, or stays -1 if there
                // was none.
                if (c == 32) {
                    wrapOffset = 0;
                } else if (wrapOffset >= 0) {
                    wrapOffset++;
                }
            } while (currentWidth < maxWidth);
            // With wrapping, the partial word after the last space is pushed to the next row. With
            // maxWidth 92 reached after "hello wor", wrapOffset is 3, so the row is "hello " and
            // "wor" starts the next row. With no space, only the overflowing character is pushed
            // back.
            if (wrap && wrapOffset >= 0) {
                trimCount = wrapOffset;
            } else if (currentWidth > maxWidth && c != 32) {
                trimCount = 1;
            }
            if (trimCount > 0) {
                line = line.substring(0, line.length() - trimCount);
                // windows-1251 uses one byte per character, so seeking back trimCount bytes is
                // exact. UTF-8 characters vary in length, so the cursor steps back one character
                // at a time.
                if (encoding.compareTo("UTF-8") != 0) {
                    reader.seek(reader.position() - trimCount);
                } else {
                    for (int i = 0; i < trimCount; i++) {
                        cursor.previousChar();
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        return line;
    }

    /**
     * Mirror of readLineForward: it builds the row that ends at the reader's position by
     * prepending characters, and leaves the reader at that row's start. A line feed read first
     * ends the earlier row and is accepted; the next line feed stops the loop.
     */
    private String readLineBackward(boolean wrap) {
        String line = "";
        int wrapOffset = -1;
        int trimCount = 0;
        int maxWidth = viewWidth - 8;
        int currentWidth = 0;
        try {
            if (reader == null || reader.position() <= 0) {
                return null;
            }
            char c;
            do {
                c = cursor.previousChar();
                if (c != 65535 && c != 13) {
                    line = c + line;
                    currentWidth += charMetrics.charWidth(c);
                }
                if (c == 65535 || (c == 10 && line.length() > 1)) {
                    wrap = false;
                    break;
                }
                // wrapOffset counts how many characters to cut from the front so the row starts
                // just after a space (1 includes the space) or just after a line feed (0).
                if (c == 32) {
                    wrapOffset = 1;
                } else if (c == 10) {
                    wrapOffset = 0;
                } else if (wrapOffset >= 0) {
                    wrapOffset++;
                }
            } while (currentWidth < maxWidth);
            // The length check keeps at least one character when everything read lies before the
            // space.
            if (wrap && wrapOffset >= 0 && line.length() > wrapOffset) {
                trimCount = wrapOffset;
            } else if ((currentWidth > maxWidth && c != 32) || (c == 10 && line.length() > 1)) {
                trimCount = 1;
            }
            if (trimCount > 0) {
                line = line.substring(trimCount, line.length());
                if (encoding.compareTo("UTF-8") != 0) {
                    reader.seek(reader.position() + trimCount);
                } else {
                    for (int i = 0; i < trimCount; i++) {
                        cursor.nextChar();
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        return line;
    }

    /**
     * Reads lineCount rows forward from the reader, recording where each one starts. Rows past the
     * end are null, and their offsets all equal the end position. The reader is left at
     * bottomOffset.
     */
    private void fillLines(boolean wrap) {
        try {
            for (int i = 0; i < lineCount; i++) {
                lineOffsets[i] = reader.position();
                lines[i] = readLineForward(wrap);
            }
            lineOffsets[lineCount] = reader.position();
            topOffset = lineOffsets[0];
            bottomOffset = lineOffsets[lineCount];
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls toward the start of the text, 5 px per call. Rows shift down and one row is read
     * backwards only after a full font height has built up. The reader is then left at
     * bottomOffset, because scrollDown and refillIfBehind read forward from there.
     */
    private void scrollUp() {
        if (topOffset > 0) {
            lineScrollOffset += 5;
        }
        if (lineScrollOffset < font.getHeight()) {
            return;
        }
        lineScrollOffset = 0;
        try {
            if (topOffset > 0) {
                reader.seek(topOffset);
                // The old last row drops off, so its start becomes the page's new end.
                lineOffsets[lineCount] = lineOffsets[lineCount - 1];
                bottomOffset = lineOffsets[lineCount];
                for (int i = lineCount - 1; i > 0; i--) {
                    lines[i] = lines[i - 1];
                    lineOffsets[i] = lineOffsets[i - 1];
                }
                // Reading backward from topOffset yields the row just before the page and leaves
                // the reader at that row's start, which becomes the new topOffset.
                lines[0] = readLineBackward(wrapLines);
                topOffset = lineOffsets[0] = reader.position();
                reader.seek(bottomOffset);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Counterpart of scrollUp. Each call takes 5 px off lineScrollOffset; at 0 or below, the rows
     * move up one, a new last row is read forward, and the shift resets to a full font height.
     * With a 14 px font starting at 14, calls give 9, 4, then -1, which shifts. It relies on the
     * reader sitting at bottomOffset and stops once bottomOffset reaches reader.length().
     */
    private void scrollDown() {
        if (bottomOffset < reader.length()) {
            lineScrollOffset -= 5;
        }
        if (lineScrollOffset > 0) {
            return;
        }
        lineScrollOffset = font.getHeight();
        try {
            if (bottomOffset < reader.length()) {
                topOffset = lineOffsets[1];
                for (int i = 0; i < lineCount - 1; i++) {
                    lines[i] = lines[i + 1];
                    lineOffsets[i] = lineOffsets[i + 1];
                }
                lineOffsets[lineCount - 1] = lineOffsets[lineCount];
                lines[lineCount - 1] = readLineForward(wrapLines);
                bottomOffset = lineOffsets[lineCount] = reader.position();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Pages back: reads lineCount unwrapped rows backward from topOffset, stopping at the start of
     * the text, then fills the page forward from there.
     */
    private void refreshLines() {
        try {
            reader.seek(topOffset);
            for (int i = 0; i < lineCount; i++) {
                readLineBackward(false);
            }
            fillLines(wrapLines);
        } catch (Exception e) {
        }
    }

    /**
     * Pages forward by filling from the reader's position, which fillLines and the scroll methods
     * leave at bottomOffset. Nothing happens once the page reaches the end.
     */
    private void refillIfBehind() {
        try {
            if (bottomOffset < reader.length()) {
                fillLines(wrapLines);
            }
        } catch (Exception e) {
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(Config.backgroundColor);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(Config.textColor);
        // textColor is reset each frame; a colour word then holds for the rest of its line and all
        // later lines of that frame.
        textColor = Config.textColor;
        g.setFont(font);
        for (int i = 0; i < lineCount; i++) {
            if (lines[i] == null) {
                continue;
            }
            try {
                // Row y is topMargin + 2 + lineScrollOffset + i × (lineHeight + 1), so with no
                // margin, a 14 px font and no shift, row 3 is at 47. If coloured drawing throws,
                // for example on six letters that are not hex, the row is drawn plain.
                drawMarkedLine(g, lines[i], topMargin + 2 + lineScrollOffset + i * (lineHeight + 1));
            } catch (Exception e) {
                g.drawString(lines[i], 3, topMargin + 2 + lineScrollOffset + i * (lineHeight + 1), 20);
            }
        }
        paintScrollbar(g, topMargin, bottomMargin);
        // A label equal to the string "null" hides the bottom bar; keyPressed also needs it for
        // the FIRE export.
        if (!backLabel.equals("null")) {
            Painter.drawBottomBar(g, backLabel, Main.Strings.values[4]);
        }
        // Each frame scrolls one step and requests the next frame while the flag stays set.
        if (scrollingUp) {
            scrollUp();
            repaint();
        }
        if (scrollingDown) {
            scrollDown();
            repaint();
        }
    }

    // Draws the line word by word; a word "#name" or "#rrggbb" switches the colour, "##" escapes a leading '#'.
    private void drawMarkedLine(Graphics g, String line, int y) {
        int x = 0;
        Vector words = new Vector();
        int length = line.length();
        StringBuffer word = new StringBuffer();
        for (int i = 0; i < length; i++) {
            char c = line.charAt(i);
            // Only spaces split words, so a run of spaces collapses into the single space added
            // after each word.
            if (c == ' ') {
                if (word.length() > 0) {
                    words.addElement(word.toString());
                    word = new StringBuffer();
                }
            } else {
                word.append(c);
            }
        }
        if (word.length() > 0) {
            words.addElement(word.toString());
        }
        String[] parts = new String[words.size()];
        words.copyInto(parts);
        for (int i = 0; i < parts.length; i++) {
            String lower = parts[i].toLowerCase();
            // A colour word is neither drawn nor moves x. Six other characters are read as hex, so
            // "#FF8000" gives 0xFF8000; any other name gives 0, and a lone "#" is drawn as text.
            if (lower.length() > 1 && lower.startsWith("#") && !lower.startsWith("##")) {
                String name = lower.substring(1).toLowerCase();
                textColor = name.equals("def") ? Config.defaultTextColor
                        : name.equals("red") ? rgb(255, 0, 0)
                        : name.equals("green") ? rgb(0, 128, 0)
                        : name.equals("blue") ? rgb(0, 0, 255)
                        : name.equals("black") ? rgb(0, 0, 0)
                        : name.equals("white") ? rgb(255, 255, 255)
                        : name.length() == 6 ? Integer.parseInt(name, 16) : 0;
            } else {
                if (lower.startsWith("##")) {
                    parts[i] = parts[i].substring(1);
                }
                // x advances by the word plus one space. A line feed kept at the end of a row is
                // drawn as a space.
                int wordWidth = font.stringWidth(parts[i] + " ");
                g.setColor(textColor);
                g.drawString(parts[i].replace('\n', ' '), x + 3, y, 20);
                x += wordWidth;
            }
        }
    }

    /**
     * Draws a line on the right edge over the page's share of the text: with a 300 px track,
     * topOffset 1000 and length 10000, it starts 30 px below top. A zero length or missing reader
     * throws, and the bar is skipped.
     */
    private void paintScrollbar(Graphics g, int top, int bottom) {
        g.setColor(128);
        int trackHeight = viewHeight - top - bottom;
        int startY;
        int endY;
        try {
            startY = top + trackHeight * topOffset / reader.length();
            endY = top + trackHeight * bottomOffset / reader.length();
            if (endY > viewHeight - bottom) {
                endY = viewHeight - bottom;
            }
        } catch (Exception e) {
            return;
        }
        g.drawLine(viewWidth - 1, startY, viewWidth - 1, endY);
    }

    protected final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // Game actions use the MIDP Canvas values: 1 UP and 6 DOWN start scrolling, 5 RIGHT pages
        // forward, 2 LEFT pages back, and 8 FIRE exports the page.
        int action = getGameAction(keyCode);
        if (action == 1) {
            scrollingUp = true;
        } else if (action == 6) {
            scrollingDown = true;
        } else if (action == 5) {
            refillIfBehind();
        } else if (action == 2) {
            refreshLines();
        } else if (action == 8 && backLabel.equals("null")) {
            // Paints the page into an off-screen image the size of the view and hands it to
            // Palette. When Palette has no current layer, the main canvas is first set to that
            // size; then the main screen is shown.
            Image img = Image.createImage(viewWidth, viewHeight);
            paint(img.getGraphics());
            if (Palette.currentLayer == null) {
                PPM.host.mainScreen.initCanvas(img.getWidth(), img.getHeight());
            }
            Palette.setImage(img);
            PPM.display.setCurrent(PPM.host.mainScreen);
        } else if (keyCode == KEY_NUM1) {
            // Key 1 returns to the start of the text.
            reader.charIndex = 0;
            topOffset = 0;
            fillLines(wrapLines);
        } else if (keyCode == KEY_NUM7) {
            // Key 7 sets charIndex three short of the reader's limit before refilling.
            reader.charIndex = reader.limit - 3;
            fillLines(wrapLines);
        } else if (keyCode == KEY_NUM3) {
            // Keys 3 and 9 cycle fontStyleIndex through 1 to 6, wrapping at each end.
            fontStyleIndex++;
            if (fontStyleIndex > 6) {
                fontStyleIndex = 1;
            }
            updateFont();
        } else if (keyCode == KEY_NUM9) {
            fontStyleIndex--;
            if (fontStyleIndex <= 0) {
                fontStyleIndex = 6;
            }
            updateFont();
        } else if (keyCode == KEY_POUND) {
            // Key # toggles the margins.
            applyLayout(!compactMode);
        } else if (keyCode == KeyCodes.SOFT_RIGHT || keyCode == KeyCodes.CLEAR || keyCode == KEY_NUM0) {
            closeAndReturn();
        }
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        dragY = y;
        // Taps in the bottom row's left or right corner, each two row heights wide, close the
        // viewer: with a 20 px row, that is x < 40 or x > viewWidth - 40, with y > viewHeight -
        // 20.
        int barHeight = Painter.getRowHeight();
        if (x < barHeight << 1 && y > viewHeight - barHeight) {
            closeAndReturn();
        } else if (x > viewWidth - (barHeight << 1) && y > viewHeight - barHeight) {
            closeAndReturn();
        }
    }

    /**
     * Each 2 px of drag is one 5 px scroll step, and dragging upward scrolls toward the end. From
     * dragY 100 to y 95 there are three scrollDown calls, leaving dragY at 94.
     */
    protected final void pointerDragged(int x, int y) {
        if (dragY > y) {
            while (dragY > y) {
                dragY -= 2;
                scrollDown();
            }
        } else {
            while (dragY < y) {
                dragY += 2;
                scrollUp();
            }
        }
        repaint();
    }

    /**
     * Releasing UP or DOWN ends the scrolling that keyPressed started.
     */
    protected final void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == 1) {
            scrollingUp = false;
        } else if (action == 6) {
            scrollingDown = false;
        }
        repaint();
    }

    /**
     * A held RIGHT or LEFT keeps paging; UP and DOWN repeat through the scrolling flags instead.
     */
    protected final void keyRepeated(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == 5) {
            refillIfBehind();
        } else if (action == 2) {
            refreshLines();
        }
        repaint();
    }

    /**
     * The new size feeds the row width limit, paint and the scrollbar from their next call.
     */
    protected final void sizeChanged(int w, int h) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        super.sizeChanged(w, h);
    }

    /**
     * Packs the parts as 0xRRGGBB: rgb(0, 128, 0) is 0x008000.
     */
    private static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Maps fontStyleIndex to a MIDP system font: odd values are plain and even values bold, with
     * 1–2 small (8), 3–4 medium (0) and 5–6 large (16).
     */
    private void updateFont() {
        int style = 0;
        int size = 8;
        switch (fontStyleIndex) {
            case 1:
                style = 0;
                size = 8;
                break;
            case 2:
                style = 1;
                size = 8;
                break;
            case 3:
                style = 0;
                size = 0;
                break;
            case 4:
                style = 1;
                size = 0;
                break;
            case 5:
                style = 0;
                size = 16;
                break;
            case 6:
                style = 1;
                size = 16;
                break;
        }
        font = javax.microedition.lcdui.Font.getFont(0, style, size);
        lineHeight = font.getHeight();
        charMetrics = CharWidthCache.getInstance(font);
        lineCount = (viewHeight - 2 * Painter.getRowHeight()) / (lineHeight + 1) - 1;
        lines = new String[lineCount];
        lineOffsets = new int[lineCount + 1];
        // Passing compactMode keeps the current margins while the rows are recounted and refilled
        // for the new font.
        applyLayout(compactMode);
    }

    /**
     * Clears the rows and offsets, wraps the stream, picks the encoding, then fills from topOffset
     * and shows the viewer.
     */
    static void loadStream(TextViewer viewer, InputStream input) {
        TextViewer vc = viewer;
        for (int i = 0; i < vc.lineCount; i++) {
            vc.lineOffsets[i] = 0;
            vc.lines[i] = null;
        }
        vc.lineOffsets[vc.lineCount] = 0;
        if (vc.reader != null) {
            vc.reader = null;
        }
        try {
            vc.reader = new ByteSource(input);
            // The default is windows-1251. The test below compares signed Java bytes, where -17,
            // -69 and -65 are 0xEF, 0xBB and 0xBF.
            vc.encoding = "windows-1251";
            // UTF-8 byte order mark
            if (vc.reader.head[0] == -17 && vc.reader.head[1] == -69 && vc.reader.head[2] == -65) {
                vc.encoding = "UTF-8";
            } else if (vc.detectUtf8()) {
                vc.encoding = "UTF-8";
            }
            vc.cursor = new CharSource(vc.reader, vc.encoding);
            // topOffset is kept from any earlier text and only clamped at 0.
            if (vc.topOffset < 0) {
                vc.topOffset = 0;
            }
            vc.reader.seek(vc.topOffset);
            // With a null stream, the rows stay empty but the viewer is still shown.
            if (input != null) {
                vc.fillLines(vc.wrapLines);
                vc.repaint();
            }
            PPM.display.setCurrent(vc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
