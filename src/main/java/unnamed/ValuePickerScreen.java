/*
 * Lets the user pick the pen size from 1 to 49 with LEFT and RIGHT, previewing a brush line of
 * that width across the middle of the screen. Confirm writes the value to Main.Config.penSize, and
 * the right soft key leaves without saving.
 */
package unnamed;

import Main.PPM;

import javax.microedition.lcdui.Graphics;

public final class ValuePickerScreen extends BaseCanvas {
    private final int penColor;
    private int width;
    private int height;
    private int value;

    public ValuePickerScreen() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        value = Main.Config.penSize;
        // Forces full alpha on the text shadow color, so 0x00336699 becomes 0xff336699.
        penColor = 0xff000000 | Main.Theme.textShadow & 0xffffff;
    }

    protected final void sizeChanged(int w, int h) {
        width = getWidth();
        height = getHeight();
        super.sizeChanged(w, h);
    }

    public final void paint(Graphics graphics) {
        setFullScreenMode(true);
        graphics.setColor(Main.Theme.background);
        graphics.fillRect(0, 0, width, height);
        // The title shows the current value after its label.
        Painter.drawTopBar(graphics, Main.Strings.values[91] + " " + value);
        Painter.drawBottomBar(graphics, Main.Strings.values[5], Main.Strings.values[47]);
        ColorUtil.drawBrushLine(new GraphicsAdapter(graphics, false), 0, height / 2, width, height / 2, value, penColor);
    }

    public final void keyPressed(int i) {
        super.keyPressed(i);
        int gameAction;
        if ((gameAction = this.getGameAction(i)) == 5) {
            ++this.value;
            // Wraps 49 to 1. A starting pen size of 60 also goes to 1 on the first RIGHT.
            if (this.value >= 50) {
                this.value = 1;
            }

            this.repaint();
        }

        if (gameAction == 2) {
            --this.value;
            // Wraps 1 back to 49.
            if (this.value <= 0) {
                this.value = 49;
            }

            this.repaint();
        }

        // Confirm saves the value. The back key leaves the screen without saving.
        if (gameAction == 8 || i == 53 || i == Main.KeyCodes.SOFT_LEFT) {
            Main.Config.penSize = this.value;
            PPM.display.setCurrent(PPM.host.mainScreen);
        }

        if (i == Main.KeyCodes.SOFT_RIGHT) {
            PPM.display.setCurrent(PPM.host.mainScreen);
        }

    }

    /**
     * Repeats only step the value, so holding a key never saves or leaves the screen.
     */
    public final void keyRepeated(int i) {
        int gameAction;
        if ((gameAction = this.getGameAction(i)) == 5) {
            ++this.value;
            if (this.value >= 50) {
                this.value = 1;
            }

            this.repaint();
        }

        if (gameAction == 2) {
            --this.value;
            if (this.value <= 0) {
                this.value = 49;
            }

            this.repaint();
        }

    }
}
