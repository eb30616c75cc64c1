/*
 * Lists eight theme names with a highlight on Main.Theme.index. keyPressed wraps that index and
 * calls Main.Theme.apply after every key, FIRE included, so the next repaint uses the new colours.
 * FIRE goes on to PPM.host.startEditor in mode 0, or back to returnTo in mode 1.
 */
package unnamed;

import Main.PPM;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A theme picker that edits Main.Theme.index in place, so the highlight moves live as the user moves
 * through the list.
 */
public final class ThemeCanvas extends Canvas {
    private int screenWidth;
    private int screenHeight;
    /**
     * Read once from the default font and not refreshed in sizeChanged; rows are spaced by it
     * while text widths come from the Graphics font.
     */
    private int lineHeight;
    private byte mode;
    private Displayable returnTo;

    private static final String[] THEME_NAMES = {
        "PPM 2.1 Style", "PPM 2.0 Style", "Green", "Mobile Theme",
        "Night", "Old PPM Style", "Gray", "Love"
    };

    public ThemeCanvas() {
        setFullScreenMode(true);
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        lineHeight = Font.getDefaultFont().getHeight();
        // Applies the current index before the first paint.
        Main.Theme.apply();
        mode = 0;
    }

    public ThemeCanvas(Displayable displayable) {
        this();
        this.returnTo = displayable;
        mode = 1;
    }

    protected final void sizeChanged(int width, int height) {
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        super.sizeChanged(width, height);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(Main.Theme.pickerBackground);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        Painter.drawTopBar(graphics, Main.Strings.values[152]);

        // The eight rows start four lines above centre (8 / 2), one lineHeight apart.
        for(int i = 0; i < THEME_NAMES.length; ++i) {
            if (i == Main.Theme.index) {
                int textWidth = graphics.getFont().stringWidth(THEME_NAMES[i]);
                Painter.fillGradient(graphics, Main.Theme.highlight, Main.Theme.highlightEnd, this.screenWidth / 2 - textWidth / 2 - textWidth / 10,
                         this.screenHeight / 2 - lineHeight * (THEME_NAMES.length / 2) + i * lineHeight,
                         textWidth + textWidth / 5, lineHeight);
            }
            graphics.setColor(Main.Theme.boxText);
            graphics.drawString(THEME_NAMES[i], this.screenWidth / 2,
                           this.screenHeight / 2 - lineHeight * (THEME_NAMES.length / 2) + i * lineHeight,
                           17);
        }
    }

    public final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);

        if (gameAction == 6 || gameAction == 5) {
            ++Main.Theme.index;
            if (Main.Theme.index >= THEME_NAMES.length) {
                Main.Theme.index = 0;
            }
        }

        if (gameAction == 2 || gameAction == 1) {
            --Main.Theme.index;
            if (Main.Theme.index < 0) {
                Main.Theme.index = (byte)(THEME_NAMES.length - 1);
            }
        }

        // Unlike LanguageCanvas, mode 1 shows returnTo itself, so any Displayable works there.
        if (gameAction == 8) {
            if (this.mode == 0) {
                try {
                    PPM.host.startEditor();
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
            } else if (this.mode == 1) {
                PPM.display.setCurrent(this.returnTo);
            }
        }
        Main.Theme.apply();
        this.repaint();
    }
}
