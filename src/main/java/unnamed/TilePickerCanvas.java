/*
 * Shows a full-screen grid of image tiles for choosing a drawing tool (mode 1) or a brush shape
 * (mode 2), plus one extra item after the last tile that opens a randomly chosen link host in the
 * platform browser. paint lays the tiles out row by row from the cached screen size and grays
 * every tile except the selected one. In mode 1 it also shows the selected tool's settings in an
 * info line above the bottom bar. keyPressed moves the selection with game actions and edits
 * Palette's static settings with keys 1, 3, 7 and 9 through the wrapping increment and decrement
 * helpers. On confirm or cancel it writes the choice back to Palette and returns to the host's
 * main screen; up and down move by the cols value that paint leaves behind, which is 0 before the
 * first paint.
 */
package unnamed;

import Main.PPM;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TilePickerCanvas extends BaseCanvas {
    private int width;
    private int height;
    private Image[] images;
    private String[] titles;
    private int[] hintIds;
    /**
     * Highlighted item, from 0 to images.length inclusive; the value images.length is the link
     * item, which has no tile of its own.
     */
    private byte selected;
    /**
     * Tiles per row, counted again on every paint; up and down step the selection by this amount.
     */
    private int cols;
    /**
     * 1 means tool picking, which writes Palette.toolId, and 2 means brush-shape picking, which
     * writes Palette.brushShape; any other value only shows the grid.
     */
    private int mode;
    /**
     * Upper bound of the 0-based cycle for Palette.fillPattern; the lower bound is 0 and values
     * wrap at both ends.
     */
    private byte colorModeMax;
    /**
     * Upper bound of the 0-based cycle for Palette.effectMode, whose values 0 to 4 each have a
     * name in paint.
     */
    private byte fillModeMax;
    /**
     * Only the length of this array is read; it bounds Palette.effectIndex to 0..24.
     */
    private byte[] options;
    private String link;
    private String linkCaption;

    public TilePickerCanvas(final Image[] images, final String[] titles, final int mode) {
        this.selected = 0;
        this.colorModeMax = 8;
        this.fillModeMax = 4;
        this.options = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 15, 17, 18, 19, 20, 21, 24, 25, 26, 28, 29, 30, 31, 32, 34 };
        this.setFullScreenMode(true);
        this.width = this.getWidth();
        this.height = this.getHeight();
        // A host is picked at random each time a picker is built, so two pickers can show
        // different links.
        this.link = new String(LinkHosts.hosts[Main.Config.random.nextInt(LinkHosts.hosts.length)]);
        if (PPM.host.language.equals("ru")) {
            // localized caption, stored XOR-encoded
            final byte[] encoded = { -74, -110, -122, -104, -100, -105, -123, -102, -116, -110, 87, -80, -105, -108, -121, -124, -112, -99, -97 };
            final int n = encoded.length;
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < n; ++i) {
                sb.append(Windows1251.decode((byte)(encoded[i] ^ 0x77)));
            }
            this.linkCaption = sb.toString();
        }
        else {
            this.linkCaption = this.link;
        }
        this.images = images;
        // Titles get one extra slot holding the link, so the top bar can name the link item at
        // index titles.length.
        this.titles = new String[titles.length + 1];
        System.arraycopy(titles, 0, this.titles, 0, titles.length);
        this.titles[titles.length] = this.link;
        this.mode = mode;
        // Entries are indexes into Main.Strings.values, chosen by Palette.effectIndex and shown as
        // extra text when item 11 is selected.
        this.hintIds = new int[] { 68, 69, 115, 115, 72, 21, 73, 74, 75, 78, 78, 111, 112, 76, 113, 114, 118, 118, 119, 21, 21, 134, 135, 113, 79 };
        // The picker opens on the item currently in use, so a confirm with no movement keeps the
        // setting unchanged.
        this.selected = ((mode == 1) ? Palette.toolId : Palette.brushShape);
    }
    
    @Override
    protected final void sizeChanged(final int n, final int n2) {
        // Refreshes the cached size that paint and pointerPressed use for layout and hit areas.
        this.width = this.getWidth();
        this.height = this.getHeight();
        super.sizeChanged(n, n2);
    }
    
    public final void paint(final Graphics graphics) {
        graphics.setColor(Main.Theme.background);
        graphics.fillRect(0, 0, this.width, this.height);
        // The grid spans from two rows below the top to two rows above the bottom, and the info
        // line sits in that lower two-row band.
        final int barHeight = Painter.getRowHeight();
        if (this.mode == 1) {
            String extra = "";
            String label = "";
            String value = "";
            // Items 0, 3 and 24 share the brush-index readout; keys 7 and 9 on them open
            // BrushPickerCanvas instead of changing a number.
            if (this.selected == 0 || this.selected == 3 || this.selected == 24) {
                label = Main.Strings.values[13] + " (7,9):";
                value = String.valueOf(Palette.brushIndex);
            }
            else if (this.selected == 10) {
                label = "(1,7-,3,9+):";
                value = Main.Strings.values[20] + (Palette.fillByColor ? "" : (" " + Main.Strings.values[139]));
                extra = Main.Strings.values[169] + ": " + String.valueOf(Palette.fillTolerance);
            }
            else if (this.selected == 11) {
                label = Main.Strings.values[32] + " (1<,9+):";
                value = String.valueOf(Palette.stampSize);
                // effectIndex steps from 0 to options.length - 1, which is 0 to 24 and always inside
                // hintIds.
                extra = Main.Strings.values[this.hintIds[Palette.effectIndex]];
            }
            else if (this.selected == 14) {
                // The number is the fallback, so patterns 3 to 8 show as digits and only 0 to 2
                // get names.
                value = String.valueOf(Palette.fillPattern);
                switch (Palette.fillPattern) {
                    case 0: {
                        value = Main.Strings.values[102];
                        break;
                    }
                    case 1: {
                        value = Main.Strings.values[103];
                        break;
                    }
                    case 2: {
                        value = Main.Strings.values[137];
                        break;
                    }
                }
                label = Main.Strings.values[24] + ":";
                extra = "3 - MultiColor";
            }
            else if (this.selected == 23) {
                switch (Palette.effectMode) {
                    case 0: {
                        value = Main.Strings.values[160];
                        break;
                    }
                    case 1: {
                        value = Main.Strings.values[161];
                        break;
                    }
                    case 2: {
                        value = Main.Strings.values[24] + ' ' + Main.Strings.values[162];
                        break;
                    }
                    case 3: {
                        value = Main.Strings.values[24] + ' ' + Main.Strings.values[102];
                        break;
                    }
                    case 4: {
                        value = Main.Strings.values[24] + ' ' + Main.Strings.values[103];
                        break;
                    }
                }
                label = Main.Strings.values[159] + ":";
            }
            else if (this.selected == 13) {
                label = Main.Strings.values[104] + " (7-,9+):";
                value = String.valueOf(Palette.sprayDensity);
            }
            else if (this.selected == 4 || this.selected == 5) {
                label = Main.Strings.values[105] + " (7-,9+):";
                value = String.valueOf(Palette.cornerRadius);
            }
            else if (this.selected == 6 || this.selected == 7) {
                label = Main.Strings.values[105] + " (1,7-,3,9+):";
                value = String.valueOf(Palette.arcAngle);
                extra = String.valueOf(Palette.arcStart);
            }
            else if (this.selected == 18) {
                label = Main.Strings.values[32] + " (7-,9+):";
                value = String.valueOf(Palette.strokeWidth);
            }
            else if (this.selected == 21) {
                label = Main.Strings.values[32] + " (7-,9+):";
                // The stored range is 2..20, so the readout runs from -8 to 10; for example, 12
                // shows as 2.
                value = String.valueOf(Palette.pinchStrength - 10);
            }
            else if (this.selected == 22) {
                label = Main.Strings.values[158] + "/" + Main.Strings.values[147] + " (1/7-,9+):";
                value = String.valueOf(Palette.smoothEdges);
                extra = String.valueOf(Palette.smudgeScale);
            }
            Painter.drawInfoLine(graphics, label, value, extra, this.height - (barHeight << 1));
        }
        // In brush-shape mode every shape except item 1 shows the brush size, which keys 7 and 9
        // change.
        if (this.mode == 2 && this.selected != 1) {
            Painter.drawInfoLine(graphics, Main.Strings.values[32] + " (7-,9+):", String.valueOf(Palette.brushSize), "", this.height - (barHeight << 1));
        }
        int y = barHeight << 1;
        int index = 0;
        // Rows repeat while their top edge is above the bottom band; index carries over between
        // rows so tiles fill left to right, then top to bottom.
        while (y < this.height - (barHeight << 1)) {
            int x = 5;
            this.cols = 0;
            // Every cell is spaced by the first image's size plus a 5-pixel gap, starting 5 pixels
            // from the left edge.
            while (x < this.width - 5 - this.images[0].getWidth()) {
                // The frame is drawn one pixel outside the tile on every side.
                if (this.selected == index && index != this.images.length) {
                    graphics.setColor(Main.Theme.selectedFrame);
                    graphics.drawRect(x - 1, y - 1, 1 + this.images[this.selected].getWidth(), 1 + this.images[this.selected].getHeight());
                }
                if (index < this.images.length) {
                    if (this.selected != index) {
                        Painter.fillGradient(graphics, 4802889, 11447982, x, y, this.images[index].getWidth(), this.images[index].getHeight());
                        // Anchor 20 is TOP|LEFT. Tiles that are not selected are drawn through
                        // ColorUtil.toGrayscale instead of as the raw image.
                        graphics.drawImage(ColorUtil.toGrayscale(this.images[index], 0), x, y, 20);
                    }
                    else {
                        Painter.fillGradient(graphics, Main.Theme.highlight, Main.Theme.highlightEnd, x, y, this.images[index].getWidth(), this.images[index].getHeight());
                        graphics.drawImage(this.images[index], x, y, 20);
                    }
                    ++index;
                }
                else if (this.selected == this.images.length) {
                    // While the link item is selected, a cell past the last image draws a box
                    // behind the centred caption: with a width of 240 and a caption 100 pixels
                    // wide, the box is 102 wide starting at x = 120 - 51 = 69.
                    Painter.fillGradient(graphics, 4802889, 11447982, this.width / 2 - (graphics.getFont().stringWidth(this.linkCaption) + 2) / 2, this.height / 2, graphics.getFont().stringWidth(this.linkCaption) + 2, graphics.getFont().getHeight() + 2);
                }
                x += this.images[0].getWidth() + 5;
                ++this.cols;
            }
            y += this.images[0].getHeight() + 5;
        }
        graphics.setColor(Main.Theme.accent);
        // Anchor 17 is HCENTER|TOP, so the caption's top edge is at mid-height, lining up with the
        // box drawn at height / 2.
        graphics.drawString(this.linkCaption, this.width / 2, this.height / 2, 17);
        // The item number is shown 1-based, so selection 0 reads "1.".
        Painter.drawTopBar(graphics, String.valueOf(this.selected + 1) + ". " + this.titles[this.selected]);
        Painter.drawBottomBar(graphics, Main.Strings.values[5], Main.Strings.values[47]);
    }
    
    public final void keyPressed(int n) {
        super.keyPressed(n);
        final int gameAction = this.getGameAction(n);
        // RIGHT moves forward one item; stepping past the link item wraps back to 0.
        if (gameAction == 5) {
            this.selected=(byte)(this.selected+1);
            if (this.selected > this.images.length) {
                this.selected = 0;
            }
        }
        else if (gameAction == 2) {
            // LEFT moves back one item; moving left from 0 lands on the link item.
            this.selected=(byte)(this.selected+-1);
            if (this.selected < 0) {
                this.selected=(byte)this.images.length;
            }
        }
        else if (gameAction == 6) {
            // DOWN moves one row only if the target is a real tile, so it never lands on the link
            // item.
            if (this.selected + this.cols < this.images.length) {
                this.selected=(byte)(this.selected+this.cols);
            }
        }
        else if (gameAction == 1) {
            if (this.selected - this.cols >= 0) {
                this.selected=(byte)(this.selected-this.cols);
            }
        }
        else if (n == 49) {
            if (this.mode == 1) {
                if (this.selected != 6 && this.selected != 7) {
                    if (this.selected == 10) {
                        // Tolerance cycles from 1 to 100: lowering it from 1 wraps to 100.
                        Palette.fillTolerance = decrement(Palette.fillTolerance, 100, 1, 1);
                    }
                    else if (this.selected == 11) {
                        Palette.effectIndex = decrement(Palette.effectIndex, this.options.length - 1, 0, 1);
                    }
                    else if (this.selected == 22) {
                        Palette.smoothEdges = !Palette.smoothEdges;
                    }
                }
                else {
                    Palette.arcStart = decrement(Palette.arcStart, 360, 0, 1);
                }
            }
        }
        else if (n == 51) {
            if (this.mode == 1) {
                if (this.selected != 6 && this.selected != 7) {
                    if (this.selected == 10) {
                        Palette.fillTolerance = increment(Palette.fillTolerance, 100, 1, 1);
                    }
                    else if (this.selected == 11) {
                        Palette.effectIndex = increment(Palette.effectIndex, this.options.length - 1, 0, 1);
                    }
                    else if (this.selected == 14) {
                        PPM.display.setCurrent(new ColorGridScreen());
                    }
                }
                else {
                    Palette.arcStart = increment(Palette.arcStart, 360, 0, 1);
                }
            }
        }
        else if (n == 57) {
            if (this.mode == 1) {
                if (this.selected == 10) {
                    // Keys 7 and 9 both toggle this flag, so either key flips it.
                    Palette.fillByColor = !Palette.fillByColor;
                }
                else if (this.selected == 11) {
                    Palette.stampSize = increment(Palette.stampSize, 100, 3, 1);
                }
                else if (this.selected == 18) {
                    Palette.strokeWidth = increment(Palette.strokeWidth, 100, 2, 1);
                }
                else if (this.selected == 21) {
                    Palette.pinchStrength = increment(Palette.pinchStrength, 20, 2, 1);
                }
                else if (this.selected == 22) {
                    Palette.smudgeScale = increment(Palette.smudgeScale, 10, 1, 1);
                }
                else if (this.selected == 13) {
                    // Density moves in steps of 10 between 10 and 400: raising it from 400 gives
                    // 410, which wraps to 10.
                    Palette.sprayDensity = increment(Palette.sprayDensity, 400, 10, 10);
                }
                else if (this.selected == 14) {
                    Palette.fillPattern = (byte)increment(Palette.fillPattern, this.colorModeMax, 0, 1);
                }
                else if (this.selected == 23) {
                    Palette.effectMode = (byte)increment(Palette.effectMode, this.fillModeMax, 0, 1);
                }
                else if (this.selected == 4 || this.selected == 5) {
                    Palette.cornerRadius = increment(Palette.cornerRadius, 100, 0, 1);
                }
                else if (this.selected == 6 || this.selected == 7) {
                    Palette.arcAngle = increment(Palette.arcAngle, 360, 0, 1);
                }
                else if (this.selected == 0 || this.selected == 3 || this.selected == 24) {
                    PPM.display.setCurrent(new BrushPickerCanvas());
                }
            }
            else if (this.mode == 2 && this.selected != 1) {
                Palette.brushSize = (byte)increment(Palette.brushSize, 100, 3, 1);
            }
        }
        else if (n == 55) {
            if (this.mode == 1) {
                if (this.selected == 10) {
                    Palette.fillByColor = !Palette.fillByColor;
                }
                else if (this.selected == 11) {
                    Palette.stampSize = decrement(Palette.stampSize, 100, 3, 1);
                }
                else if (this.selected == 18) {
                    Palette.strokeWidth = decrement(Palette.strokeWidth, 100, 2, 1);
                }
                else if (this.selected == 21) {
                    Palette.pinchStrength = decrement(Palette.pinchStrength, 20, 2, 1);
                }
                else if (this.selected == 22) {
                    Palette.smudgeScale = decrement(Palette.smudgeScale, 10, 1, 1);
                }
                else if (this.selected == 14) {
                    Palette.fillPattern = (byte)decrement(Palette.fillPattern, this.colorModeMax, 0, 1);
                }
                else if (this.selected == 23) {
                    Palette.effectMode = (byte)decrement(Palette.effectMode, this.fillModeMax, 0, 1);
                }
                else if (this.selected == 13) {
                    Palette.sprayDensity = decrement(Palette.sprayDensity, 400, 10, 10);
                }
                else if (this.selected == 4 || this.selected == 5) {
                    Palette.cornerRadius = decrement(Palette.cornerRadius, 100, 0, 1);
                }
                else if (this.selected == 6 || this.selected == 7) {
                    Palette.arcAngle = decrement(Palette.arcAngle, 360, 0, 1);
                }
                else if (this.selected == 0 || this.selected == 3 || this.selected == 24) {
                    PPM.display.setCurrent(new BrushPickerCanvas());
                }
            }
            else if (this.mode == 2 && this.selected != 1) {
                Palette.brushSize = (byte)decrement(Palette.brushSize, 100, 3, 1);
            }
        }
        else if (gameAction == 8 || n == Main.KeyCodes.SOFT_LEFT) {
            if (this.selected == this.images.length) {
                try {
                    PPM.host.platformRequest("http://" + this.link);
                }
                catch (ConnectionNotFoundException ex) {}
                return;
            }
            if (this.mode == 1) {
                // Before returning, the main screen's dragging and secondPointSet flags are
                // cleared, so the newly chosen tool does not continue a gesture that was in
                // progress.
                Palette.toolId = this.selected;
                final Palette screen = PPM.host.mainScreen;
                screen.dragging = false;
                screen.secondPointSet = false;
                Palette.hidePanel = false;
                PPM.display.setCurrent(PPM.host.mainScreen);
            }
            else if (this.mode == 2) {
                Palette.brushShape = this.selected;
                PPM.display.setCurrent(PPM.host.mainScreen);
            }
        }
        else if (n == Main.KeyCodes.SOFT_RIGHT) {
            if (this.mode == 1) {
                Palette.hidePanel = false;
            }
            else if (this.mode == 2) {
                Palette.brushShape = this.selected;
            }
            PPM.display.setCurrent(PPM.host.mainScreen);
        }
        // Each key that does not return redraws, so the new selection and any changed value show
        // at once.
        this.repaint();
    }
    
    @Override
    protected final void pointerPressed(final int n, final int n2) {
        final int barHeight = Painter.getRowHeight();
        // A tap in the bottom-left area, two rows wide and one row high, acts as confirm, except
        // when the link item is selected.
        if (n < barHeight << 1 && n2 > this.height - barHeight && this.selected != this.images.length) {
            if (this.mode == 1) {
                Palette.toolId = this.selected;
                Palette.hidePanel = false;
                PPM.host.mainScreen.secondPointSet = false;
                PPM.host.mainScreen.dragging = false;
            }
            else {
                if (this.mode != 2) {
                    // Modes other than 1 and 2 ignore this tap and stay on the picker.
                    return;
                }
                Palette.brushShape = this.selected;
            }
        }
        else {
            // Besides the confirm area, only the bottom-right area of the same size reacts, acting
            // like the right soft key; any other tap does nothing.
            if (n <= this.width - (barHeight << 1) || n2 <= this.height - barHeight) {
                return;
            }
            if (this.mode == 1) {
                Palette.hidePanel = false;
            }
            else if (this.mode == 2) {
                Palette.brushShape = this.selected;
            }
        }
        PPM.display.setCurrent(PPM.host.mainScreen);
    }
    
    @Override
    public final void keyRepeated(final int n) {
        // Held keys repeat the same action, so values and the selection keep stepping while a key
        // is down.
        this.keyPressed(n);
    }
    
    // steps up, wrapping to min past max
    private static int increment(final int value, final int max, final int min, final int step) {
        final int next;
        // For example, increment(20, 20, 2, 1) gives 21, which is over 20, so it returns 2.
        return ((next = value + step) > max) ? min : next;
    }
    
    // steps down, wrapping to max below min
    private static int decrement(final int value, final int max, final int min, final int step) {
        final int next;
        // For example, decrement(0, 360, 0, 1) gives -1, which is below 0, so it returns 360.
        return ((next = value - step) < min) ? max : next;
    }
}
