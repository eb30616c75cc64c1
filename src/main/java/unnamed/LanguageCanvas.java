/*
 * Full-screen list of three languages drawn around the screen centre, with a highlight bar on
 * selectedIndex. LANGUAGE_NAMES, TITLES and LANGUAGE_CODES are parallel arrays indexed by
 * selectedIndex, so the title switches language as the user moves. keyPressed moves the selection
 * with wrap-around and, on FIRE, stores the matching code in PPM.host.language before acting by
 * mode; every key press repaints.
 */
package unnamed;

import Main.PPM;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A language picker. In mode 0 it goes on into PPM start-up; in mode 1, when built with a return
 * screen (the Settings menu), it saves the choice and shows that menu anew, in the new language.
 */
public final class LanguageCanvas extends Canvas {
    private int screenWidth;
    private int screenHeight;
    /**
     * Index into all three arrays, kept within 0 to length - 1 by the wrap-around in keyPressed.
     */
    private byte selectedIndex;
    /**
     * 0 from the no-argument constructor, 1 when a return screen was passed; chooses what FIRE
     * does.
     */
    private byte mode;
    /**
     * Must be a MenuCanvas when mode is 1, because FIRE casts it to read savedImage.
     */
    private Displayable returnTo;

    private static final String[] LANGUAGE_NAMES = {"English", "Русский", "Українська"};
    private static final String[] TITLES = {"Language", "Язык", "Мова"};
    private static final String[] LANGUAGE_CODES = {"en", "ru", "ua"};

    public LanguageCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        mode = 0;
        selectedIndex = 0;
    }

    public LanguageCanvas(Displayable displayable) {
        this();
        mode = 1;
        this.returnTo = displayable;
    }

    protected final void sizeChanged(int width, int height) {
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        super.sizeChanged(width, height);
    }

    public final void paint(Graphics graphics) {
        this.setFullScreenMode(true);
        graphics.setColor(Main.Theme.pickerBackground);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        Painter.drawTopBar(graphics, TITLES[this.selectedIndex]);
        graphics.setColor(Main.Theme.accent);
        int fontHeight = graphics.getFont().getHeight();

        // Rows start one line above centre, since 3 / 2 is 1 in integer division, and sit one font
        // height apart; anchor 17 is HCENTER | TOP.
        for(int i = 0; i < LANGUAGE_NAMES.length; ++i) {
            if (i == this.selectedIndex) {
                int textWidth = graphics.getFont().stringWidth(LANGUAGE_NAMES[i]);
                // The highlight is the text width plus a fifth, centred: a width of 50 gives a
                // 60-wide box starting 30 left of centre.
                Painter.fillGradient(graphics, Main.Theme.highlight, Main.Theme.highlightEnd, this.screenWidth / 2 - textWidth / 2 - textWidth / 10,
                         this.screenHeight / 2 - fontHeight * (LANGUAGE_NAMES.length / 2) + i * fontHeight,
                         textWidth + textWidth / 5, fontHeight);
            }
            graphics.setColor(Main.Theme.boxText);
            graphics.drawString(LANGUAGE_NAMES[i], this.screenWidth / 2,
                           this.screenHeight / 2 - fontHeight * (LANGUAGE_NAMES.length / 2) + i * fontHeight, 17);
        }
    }

    public final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);

        // Game actions 6 and 5 are DOWN and RIGHT, 2 and 1 below are LEFT and UP, and 8 is FIRE.
        if (gameAction == 6 || gameAction == 5) {
            ++this.selectedIndex;
            if (this.selectedIndex >= LANGUAGE_NAMES.length) {
                this.selectedIndex = 0;
            }
        }

        if (gameAction == 2 || gameAction == 1) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = (byte)(LANGUAGE_NAMES.length - 1);
            }
        }

        if (gameAction == 8) {
            if (this.mode == 0) {
                try {
                    PPM.host.language = LANGUAGE_CODES[this.selectedIndex];
                    PPM.host.loadLanguage();
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
            } else if (this.mode == 1) {
                PPM.host.language = LANGUAGE_CODES[this.selectedIndex];
                // Mode 1 loads the strings itself; in mode 0 PPM.loadLanguage does.
                Main.Strings.load(PPM.host.language);
                // Builds a fresh MenuCanvas rather than reusing returnTo, handing on its
                // savedImage.
                PPM.display.setCurrent(new MenuCanvas((byte)4, null, ((MenuCanvas) this.returnTo).savedImage));
            }
        }
        this.repaint();
    }
}
