/*
 * Drives the running editor through its Settings menu with emulated key presses and checks the
 * effect on the editor's static state and on painted pixels. All three tests share one editor
 * session, so each first returns to the editor through settingsItem. Form fields are set directly
 * and then confirmed with okCommand, which leads back to a MenuCanvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import Main.Config;
import Main.PPM;

/** The editor's Settings menu: the settings form, the language and the theme screens. */
public class SettingsTest {
    @BeforeClass
    public static void startEditor() throws Exception {
        Emulator.startToEditor();
    }

    /** From the editor: '#' '#' opens the menu, then Settings and the item at that place. */
    private static void settingsItem(int index) throws Exception {
        // Making the editor current first lets the menu path below start from the same screen,
        // whatever the previous test left open.
        PPM.display.setCurrent(PPM.host.mainScreen);
        Emulator.waitFor(Palette.class);
        // Key code 35 is the character '#'; -2 moves down and -5 selects, so index counts steps
        // inside the Settings submenu: 0 the form, 1 the language screen, 2 the theme screen.
        Emulator.press(35, 35);
        Emulator.waitFor(MenuCanvas.class);
        Emulator.press(-2, -2, -5);
        Emulator.waitFor(MenuCanvas.class);
        for (int i = 0; i < index; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
    }

    private static int count(Image image, int rgb) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Masking with 0xFFFFFF drops the alpha byte, so an opaque 0xFF00FF00 pixel counts
                // as 0x00FF00.
                n += (Emulator.pixel(image, x, y) & 0xFFFFFF) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void settingsReachTheEditor() throws Exception {
        settingsItem(0);
        SettingsForm form = Emulator.waitFor(SettingsForm.class);
        Thread.sleep(100);
        Emulator.press(-2);
        ((TextField) Emulator.field(form, "limitField")).setString("3");
        ((TextField) Emulator.field(form, "magnifierField")).setString("40");
        ((TextField) Emulator.field(form, "colorField")).setString("00ff00");
        ((ChoiceGroup) Emulator.field(form, "modeGroup")).setSelectedIndex(0, true);
        Emulator.command((Command) Emulator.field(form, "okCommand"));
        Emulator.waitFor(MenuCanvas.class);

        PPM.display.setCurrent(PPM.host.mainScreen);
        Emulator.waitFor(Palette.class);
        for (int i = 0; i < 5; i++) {
            Emulator.press(-4, -5);
        }
        // The limit of 3 set above bounds the history: after five -4/-5 pairs, both its length and
        // undoCount are 3.
        assertEquals(3, Palette.undoHistory.length);
        assertEquals(3, Palette.undoCount);
        assertEquals(40, Palette.previewSize);
        // Choice index 0 of modeGroup gives strokeStyle 1, and the colour "00ff00" must show as at
        // least 8 green pixels.
        assertEquals(1, Palette.strokeStyle);
        assertTrue("green cursor", count(Emulator.paint(), 0x00FF00) >= 8);
    }

    @Test
    public void emptyFieldsKeepTheirValuesAndAZeroLimitStillDraws() throws Exception {
        settingsItem(0);
        SettingsForm form = Emulator.waitFor(SettingsForm.class);
        Thread.sleep(100);
        // Read before speedField is blanked, so the check below proves that an empty field leaves
        // the value unchanged.
        int speed = Config.speed;
        ((TextField) Emulator.field(form, "speedField")).setString("");
        ((TextField) Emulator.field(form, "magnifierField")).setString("");
        ((TextField) Emulator.field(form, "sizeField")).setString("");
        ((TextField) Emulator.field(form, "limitField")).setString("0");
        Emulator.command((Command) Emulator.field(form, "okCommand"));
        Emulator.waitFor(MenuCanvas.class);
        assertEquals(speed, Config.speed);

        PPM.display.setCurrent(PPM.host.mainScreen);
        Emulator.waitFor(Palette.class);
        Emulator.press(-4, -5, -4, -5);
        // With a limit of 0, the history still holds one entry after two -4/-5 pairs, so drawing
        // keeps working.
        assertEquals(1, Palette.undoHistory.length);
        assertEquals(1, Palette.undoCount);
    }

    @Test
    public void languageSwitchesTheLabelsAndThemeRecolours() throws Exception {
        settingsItem(1);
        Emulator.waitFor(LanguageCanvas.class);
        Emulator.press(-2, -5);
        Emulator.waitFor(MenuCanvas.class);
        Emulator.press(-2, -5);
        Emulator.waitFor(LanguageCanvas.class);
        Emulator.press(-2, -5);
        Emulator.waitFor(MenuCanvas.class);
        // After the language screen has been chosen twice, -7 leaves to a menu whose first label
        // is the Russian one checked below.
        Emulator.press(-7);
        MenuCanvas menu = Emulator.waitFor(MenuCanvas.class);
        assertEquals("Файл", ((String[]) Emulator.field(menu, "menuItems"))[0]);
        // Kept to compare with the same pixel after a theme is chosen.
        int bar = Emulator.pixel(Emulator.paint(), 2, 2);

        settingsItem(2);
        Emulator.waitFor(ThemeCanvas.class);
        Emulator.press(-2, -2, -2, -2, -5);
        Emulator.waitFor(MenuCanvas.class);
        assertNotEquals(bar, Emulator.pixel(Emulator.paint(), 2, 2));
    }
}
