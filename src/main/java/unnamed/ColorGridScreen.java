/*
 * Shows a settings screen with a toggle box and a row of ten color cells taken from
 * Main.Config.gradientColors, and moves a highlight over eleven positions with the keys. Position
 * 0 is the box, which flips Main.Config.useGradientColors on confirm. Positions 1 to 10 map to
 * cells 0 to 9, and confirm on one of them opens a ColorPickerScreen for that cell. The soft keys
 * and taps on the bottom bar corners return to the main screen.
 */
package unnamed;

import Main.PPM;

import javax.microedition.lcdui.Graphics;

public final class ColorGridScreen extends BaseCanvas {
    private int width;
    private int height;
    /**
     * 0 stands for the toggle box and 1 to 10 for cell selected - 1, a range a byte holds.
     */
    private byte selected;

    public ColorGridScreen() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        selected = 0;
    }

    public final void paint(Graphics graphics) {
        setFullScreenMode(true);
        graphics.setColor(Main.Theme.background);
        graphics.fillRect(0, 0, width, height);
        int top = Painter.getRowHeight();
        Painter.drawTopBar(graphics, Main.Strings.values[138]);
        Painter.drawBottomBar(graphics, Main.Strings.values[5], Main.Strings.values[4]);
        graphics.setColor(Main.Theme.checkbox);
        // A filled square shows the option on and an outline shows it off.
        if (Main.Config.useGradientColors) {
            graphics.fillRect(5, top + 5, 11, 11);
        } else {
            graphics.drawRect(5, top + 5, 10, 10);
        }

        graphics.drawString(Main.Strings.values[138], 20, top + 5, Graphics.TOP | Graphics.LEFT);
        // Ten cells share the width less 36 pixels, with 3 pixels between them. For a width of
        // 240, cell is 20, so cell 9 starts at x 210 and its frame ends at 230.
        int cell = (width - 6 - 30) / 10;

        for(int index = 0; index < 10; ++index) {
            graphics.setColor(Main.Theme.cellFrame);
            graphics.drawRect(3 + index * (cell + 3), top + 25, cell, cell);
            graphics.setColor(Main.Config.gradientColors[index]);
            graphics.fillRect(4 + index * (cell + 3), top + 25 + 1, cell - 1, cell - 1);
            if (selected - 1 == index) {
                graphics.setColor(Main.Theme.accent);
                // The highlight frame sits one pixel outside the cell frame on every side.
                graphics.drawRect(2 + index * (cell + 3), top + 25 - 1, cell + 2, cell + 2);
            }
        }

        if (selected == 0) {
            graphics.setColor(Main.Theme.accent);
            graphics.drawRect(4, top + 4, 12, 12);
        }

    }

    protected final void sizeChanged(int w, int h) {
        width = getWidth();
        height = getHeight();
        super.sizeChanged(w, h);
    }

    protected final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int gameAction;
        // RIGHT and UP move forward and LEFT and DOWN move back, over 11 positions wrapping 0 to
        // 10.
        if ((gameAction = getGameAction(keyCode)) != RIGHT && gameAction != UP) {
            if (gameAction != LEFT && gameAction != DOWN) {
                if (gameAction == FIRE) {
                    if (selected == 0) {
                        Main.Config.useGradientColors = !Main.Config.useGradientColors;
                    } else {
                        // The count is set to at least two: picking cell 1 sets it to 2 and cell 5
                        // sets it to 5.
                        Main.Config.gradientColorCount = Math.max(selected, 2);
                        PPM.display.setCurrent(new ColorPickerScreen(this, (byte) (selected - 1)));
                    }
                } else if (keyCode == Main.KeyCodes.SOFT_RIGHT || keyCode == Main.KeyCodes.SOFT_LEFT) {
                    // Unlike the taps in pointerPressed, the soft keys also show the panel and set
                    // the tool id before leaving.
                    Palette.hidePanel = false;
                    Palette.toolId = 14;
                    PPM.display.setCurrent(PPM.host.mainScreen);
                }
            } else {
                --selected;
                if (selected < 0) {
                    selected = 10;
                }
            }
        } else {
            ++selected;
            if (selected > 10) {
                selected = 0;
            }
        }

        repaint();
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        int bar = Painter.getRowHeight();
        // A touch in the bottom bar's left or right corner, each twice the row height wide,
        // returns to the main screen. Any other touch is ignored.
        if (x < bar << 1 && y > height - bar) {
            PPM.display.setCurrent(PPM.host.mainScreen);
        } else {
            if (x > width - (bar << 1) && y > height - bar) {
                PPM.display.setCurrent(PPM.host.mainScreen);
            }

        }
    }
}
