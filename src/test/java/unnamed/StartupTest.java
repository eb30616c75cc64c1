/*
 * Starts the program with language choice 0 and checks the English main menu, then creates a
 * drawing through the size screen and checks the editor's layer size.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import Main.PPM;

/** Start-up in English: language, theme, the main menu, and New into the editor. */
public class StartupTest {
    @BeforeClass
    public static void startEnglish() throws Exception {
        Emulator.startTo(0);
    }

    @Test
    public void mainMenuShowsEnglishItemsAndNewOpensTheEditor() throws Exception {
        MenuCanvas menu = Emulator.waitFor(MenuCanvas.class);
        assertArrayEquals(new String[] {"New", "Open", "Help", "Info", "Exit"}, (String[]) Emulator.field(menu, "menuItems"));
        Emulator.paint();

        Emulator.press(-5);
        Emulator.waitFor(SizeInputCanvas.class);
        // Keys 49, 48, 48 type "100", then 56, 48 type "80" after -4, and -6 confirms, giving the
        // 100x80 layer asserted below.
        Emulator.press(49, 48, 48, -4, 56, 48, -6);
        Palette editor = Emulator.waitFor(Palette.class);
        assertEquals(PPM.host.mainScreen, editor);
        assertEquals(100, Palette.currentLayer.width);
        assertEquals(80, Palette.currentLayer.height);
        Emulator.paint();
    }
}
