package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A second start that chooses Русский finds the Russian label of the main menu's first item. */
public class StartupRussianTest {
    @Test
    public void russianMenu() throws Exception {
        Emulator.startTo(1);
        String[] items = (String[]) Emulator.field(Emulator.waitFor(MenuCanvas.class), "menuItems");
        assertEquals("Новый", items[0]);
    }
}
