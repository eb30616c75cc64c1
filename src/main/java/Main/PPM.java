package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.LanguageCanvas;
import unnamed.MenuCanvas;
import unnamed.Palette;
import unnamed.ThemeCanvas;

/**
 * The MIDlet: the language screen, then the theme screen, then the editor and its main menu.
 */
public class PPM extends MIDlet {
    public static Display display;
    public static PPM host;
    /** The editor canvas. */
    public Palette mainScreen;
    /** Language code: "en", "ru" or "ua". */
    public String language = "en";
    /** Base name that the save and upload forms offer. */
    public String baseName = "image";
    /** One tile per tool id; the art is missing, so they are blank. */
    public Image[] toolIcons = new Image[25];
    /** One tile per cursor shape; blank. */
    public Image[] shapeIcons = new Image[4];

    protected void startApp() throws MIDletStateChangeException {
        if (host != null) {
            return;
        }
        host = this;
        display = Display.getDisplay(this);
        String version = getAppProperty("MIDlet-Version");
        KeyCodes.version = version == null ? "" : version;
        Theme.apply();
        display.setCurrent(new LanguageCanvas());
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /** Loads the chosen language and shows the theme screen. */
    public void loadLanguage() throws MIDletStateChangeException {
        Strings.load(language);
        display.setCurrent(new ThemeCanvas());
    }

    /** Builds the editor and shows the main menu. */
    public void startEditor() throws MIDletStateChangeException {
        mainScreen = new Palette();
        mainScreen.initCanvas(mainScreen.getWidth(), mainScreen.getHeight());
        for (int i = 0; i < toolIcons.length; i++) {
            toolIcons[i] = Image.createImage(16, 16);
        }
        for (int i = 0; i < shapeIcons.length; i++) {
            shapeIcons[i] = Image.createImage(16, 16);
        }
        display.setCurrent(new MenuCanvas((byte)0));
    }
}
