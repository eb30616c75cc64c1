/*
 * Drives the main menu with key presses: Help opens a text viewer, Info opens an about screen with
 * memory figures, and Exit ends the MIDlet. NAME_ASCENDING ordering runs a_ before b_, which
 * relies on the emulator that a_ started and on the menu it leaves current; Exit comes last
 * because nothing can run after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/** The main menu's Help, Info and Exit; Exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    @Test
    public void a_helpAndInfoShowTheirTexts() throws Exception {
        Emulator.startTo(0);
        MenuCanvas menu = Emulator.waitFor(MenuCanvas.class);
        // Two steps down and select opens the help text.
        Emulator.press(-2, -2, -5);
        TextViewer help = Emulator.waitFor(TextViewer.class);
        // The text loads after the viewer appears, so the loop polls for at most 2 s.
        for (int i = 0; i < 100 && ((String[]) Emulator.field(help, "lines"))[0] == null; i++) {
            Thread.sleep(20);
        }
        String[] lines = (String[]) Emulator.field(help, "lines");
        assertEquals("Help\n", lines[0]);
        Emulator.press(57);
        assertTrue(((String[]) Emulator.field(help, "lines")).length < lines.length);
        // -5 does not leave the help screen; only -7 returns to the menu.
        Emulator.press(-5);
        assertEquals(help, Emulator.current());
        Emulator.press(-7);
        assertEquals(menu, Emulator.waitFor(MenuCanvas.class));

        Emulator.press(-2, -5);
        AboutCanvas about = Emulator.waitFor(AboutCanvas.class);
        Vector text = (Vector) Emulator.field(about, "lines");
        // The first line gives free memory as a whole percentage, and the second the total.
        assertTrue(text.elementAt(0).toString().matches("Free: \\d+%"));
        assertTrue(text.elementAt(1).toString().startsWith("Total memory: "));
        assertTrue(text.toString().contains("A paint editor for MIDP"));
        Emulator.press(-7);
        assertEquals(menu, Emulator.waitFor(MenuCanvas.class));
    }

    @Test
    public void b_exitEndsTheMidlet() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // From where a_ left the menu, one step down and select is Exit; the 200 ms pause gives
        // the MIDlet time to end before the current one is compared.
        Emulator.press(-2, -5);
        Thread.sleep(200);
        assertNotEquals(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
