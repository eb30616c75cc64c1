package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import Effects.Effect;
import Main.Config;

/** Effects from the editor: Tools, Effects on the image, and the effects of the text tool's font form on the glyphs. */
public class EffectsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.startTo(0);
    }

    /** Presses a soft key until the screen shows (the editor's first soft key press may only show its hint). */
    static <T> T soft(int key, Class<T> screen) throws Exception {
        for (int i = 0; i < 2 && !screen.isInstance(Emulator.current()); i++) {
            Emulator.press(key);
            for (int j = 0; j < 20 && !screen.isInstance(Emulator.current()); j++) {
                Thread.sleep(20);
            }
        }
        return Emulator.waitFor(screen);
    }

    /** Presses the keys, then waits for a new screen of that class. */
    static <T> T to(Class<T> screen, int... keys) throws Exception {
        Object before = Emulator.current();
        Emulator.press(keys);
        for (int i = 0; i < 100 && Emulator.current() == before; i++) {
            Thread.sleep(20);
        }
        return Emulator.waitFor(screen);
    }

    /** File, New at w x h, from the main menu or the editor: a white image. */
    static Palette newImage(int w, int h) throws Exception {
        if (Emulator.current() instanceof Palette) {
            soft(-7, MenuCanvas.class);
            to(MenuCanvas.class, -5);
        }
        to(SizeInputCanvas.class, -5);
        for (char c : (w + "").toCharArray()) Emulator.press(c);
        Emulator.press(-4);
        for (char c : (h + "").toCharArray()) Emulator.press(c);
        return to(Palette.class, -6);
    }

    /** Tools, Effects in the editor's menu. */
    static EffectPreviewCanvas openEffects() throws Exception {
        soft(-7, MenuCanvas.class);
        to(MenuCanvas.class, -2, -2, -2, -5);
        return to(EffectPreviewCanvas.class, -2, -2, -2, -5);
    }

    /** FIRE on an effect screen; waits until the worker thread has put its result into the shown field. */
    static Image run(Object screen, String shown) throws Exception {
        Object before = Emulator.field(screen, shown);
        Emulator.press(-5);
        for (int i = 0; i < 300 && Emulator.field(screen, shown) == before; i++) {
            Thread.sleep(10);
        }
        assertNotSame("no result", before, Emulator.field(screen, shown));
        return (Image) Emulator.field(screen, shown);
    }

    static int layerPixel(int x, int y) {
        return Emulator.pixel(Palette.currentLayer.toImage(true), x, y);
    }

    @Test
    public void everyEffectOfTheListLoadsRunsAndCommits() throws Exception {
        newImage(9, 7);
        EffectPreviewCanvas preview = openEffects();
        for (int i = 0; i < 42; i++) {
            Effect effect = (Effect) Emulator.field(preview, "currentEffect");
            assertEquals(i, Emulator.field(preview, "currentIndex"));
            assertFalse("label of " + i, effect.label().trim().isEmpty());
            Image result = run(preview, "shownImage");
            Emulator.press(42);
            assertEquals(effect.label(), result.getWidth(), Palette.currentLayer.width);
            assertEquals(effect.label(), result.getHeight(), Palette.currentLayer.height);
            Emulator.paint();
            Emulator.press(-4);
        }
        assertEquals(0, Emulator.field(preview, "currentIndex"));

        // A result left with the right soft key changes nothing.
        Image layer = Palette.currentLayer.toImage(true);
        run(preview, "shownImage");
        Emulator.press(-7);
        Emulator.waitFor(Palette.class);
        assertSame(layer, Palette.currentLayer.toImage(true));
    }

    @Test
    public void invertWithItsSwitchesSetIsCommittedAfterOneUndoStep() throws Exception {
        newImage(4, 3);
        EffectPreviewCanvas preview = openEffects();
        Emulator.press(-4, -4, -4, -4);
        assertEquals("Negative", ((Effect) Emulator.field(preview, "currentEffect")).label());
        // '3' steps to the red, green and blue switches, up turns each on.
        Emulator.press(51, -1, 51, -1, 51, -1);
        run(preview, "shownImage");
        int undo = Palette.undoCount;
        Emulator.press(-6);
        Emulator.waitFor(Palette.class);
        assertEquals(0xFF000000, layerPixel(3, 2));
        assertEquals(undo + 1, Palette.undoCount);
        Emulator.press(Main.KeyCodes.UNDO);
        assertEquals(0xFFFFFFFF, layerPixel(3, 2));
    }

    /** A white 6 x 6 image with a 2 x 2 square of the colour at (2,2), then Tools, Effects stepped right to that place in the list. */
    static EffectPreviewCanvas effectOnSquare(int rgb, int index) throws Exception {
        newImage(6, 6);
        Palette.drawer.setColor(rgb);
        Palette.drawer.fillRect(2, 2, 2, 2);
        EffectPreviewCanvas preview = openEffects();
        for (int i = 0; i < index; i++) Emulator.press(-4);
        return preview;
    }

    @Test
    public void sketchLightenAndSolarizeGiveRightPixels() throws Exception {
        // Sketch is black at the edge of a black square.
        EffectPreviewCanvas preview = effectOnSquare(0x000000, 38);
        assertEquals("Sketch", ((Effect) Emulator.field(preview, "currentEffect")).label());
        assertEquals(0xFF000000, Emulator.pixel(run(preview, "shownImage"), 2, 1));
        Emulator.press(-7);

        // Lighten keeps the hue of red.
        preview = effectOnSquare(0xC80000, 17);
        Emulator.press(-1, -1, -1, -1);
        assertEquals("<4> ", ((Effect) Emulator.field(preview, "currentEffect")).valuesText());
        assertEquals(0xFFFFBDBD, Emulator.pixel(run(preview, "shownImage"), 2, 2));
        Emulator.press(-7);

        // Solarize renders with low at the top of its slider; white is at the end of the curve, where it falls back to 0.
        preview = effectOnSquare(0x000000, 12);
        Emulator.press(51);
        for (int i = 0; i < 127; i++) Emulator.press(-1);
        assertEquals("192 <255> ", ((Effect) Emulator.field(preview, "currentEffect")).valuesText());
        assertEquals(0xFF000000, Emulator.pixel(run(preview, "shownImage"), 0, 0));
        Emulator.press(-7);
    }

    @Test
    public void valuesAndParametersWrapAround() throws Exception {
        newImage(4, 3);
        EffectPreviewCanvas preview = openEffects();
        Emulator.press(-4, -4, -4, -4);
        Effect invert = (Effect) Emulator.field(preview, "currentEffect");
        Emulator.press(49, -2);
        assertEquals("0 0 0 <1> ", invert.valuesText());
        Emulator.press(-1);
        assertEquals("0 0 0 <0> ", invert.valuesText());
        Emulator.press(51, 51, -1);
        assertEquals("0 <1> 0 0 ", invert.valuesText());
        Emulator.press(-7);
    }

    @Test
    public void pixelateWithBlocksLargerThanTheImageGivesOneBlock() throws Exception {
        EffectPreviewCanvas preview = effectOnSquare(0x000000, 3);
        Emulator.press(-1, -1, -1);
        assertEquals("<7> ", ((Effect) Emulator.field(preview, "currentEffect")).valuesText());
        assertEquals(0xFFFFFFFF, Emulator.pixel(run(preview, "shownImage"), 2, 2));
        Emulator.press(-7);
    }

    /** Drags the pointer on the slider strip of an effect screen to y. */
    static void drag(final Displayable screen, final int y) throws Exception {
        final Method drag = screen.getClass().getDeclaredMethod("pointerDragged", int.class, int.class);
        final int w = screen.getWidth();
        Emulator.serially(() -> drag.invoke(screen, w - w / 15, y));
    }

    /** The slider goes to its minimum (2 for Mosaic, 1 for Posterize) below the track and at the track's bottom end; an effect without values has none. */
    @Test
    public void sliderBelowAndAtTheBottomOfItsTrackGoesToTheMinimum() throws Exception {
        newImage(4, 3);
        EffectPreviewCanvas preview = openEffects();
        Emulator.press(-4, -4, -4, -4, -4, -4);
        Effect effect = (Effect) Emulator.field(preview, "currentEffect");
        int h = preview.getHeight();
        drag(preview, h);
        assertEquals("<2> ", effect.valuesText());
        Emulator.press(-1);
        drag(preview, h - h / 20 + h / 25);
        assertEquals("<2> ", effect.valuesText());
        // Sketch has no values and no slider: a drag there changes nothing.
        for (int i = 6; i < 38; i++) Emulator.press(-4);
        assertEquals("", ((Effect) Emulator.field(preview, "currentEffect")).valuesText());
        drag(preview, h / 2);
        Emulator.press(-7);

        EffectCanvas canvas = fontEffects();
        assertEquals("<64> ", canvas.effect.valuesText());
        drag(canvas, h);
        assertEquals("<1> ", canvas.effect.valuesText());
        Emulator.press(-1);
        drag(canvas, h - h / 20 + h / 25);
        assertEquals("<1> ", canvas.effect.valuesText());
        Emulator.press(-7);
    }

    /** The text tool with the bitmap font on a new image, then the Effects of its font form: the font effect screen. */
    static EffectCanvas fontEffects() throws Exception {
        newImage(40, 20);
        TilePickerCanvas list = soft(-6, TilePickerCanvas.class);
        while ((Byte) Emulator.field(list, "selected") != 15) Emulator.press(-4);
        Emulator.press(-5);
        Emulator.waitFor(Palette.class);
        assertEquals(15, Palette.toolId);
        // FIRE opens the font form; choosing PPF opens the font screen, whose FIRE returns to the editor.
        Emulator.press(-5);
        FontSettingsForm form = Emulator.waitFor(FontSettingsForm.class);
        ChoiceGroup source = (ChoiceGroup) Emulator.field(form, "fontSourceChoice");
        source.setSelectedIndex(1, true);
        form.itemStateChanged(source);
        Emulator.waitFor(FontSelectCanvas.class);
        Emulator.press(-5);
        Emulator.waitFor(Palette.class);
        // FIRE draws the text, the next FIRE opens the form again.
        Emulator.press(-5, -5);
        form = Emulator.waitFor(FontSettingsForm.class);
        Emulator.command((Command) Emulator.field(form, "saveCommand"));
        return Emulator.waitFor(EffectCanvas.class);
    }

    static Image glyph(char c) {
        return ((CellState) Config.currentFont.cells.get(new Character(c))).image;
    }

    @Test
    public void fontEffectChangesTheGlyphsTheTextToolDraws() throws Exception {
        EffectCanvas canvas = fontEffects();
        Palette editor = Main.PPM.host.mainScreen;
        Emulator.press(-4, -4, -4);
        assertEquals("Channel", canvas.effect.label());
        run(canvas, "previewImage");

        // Channel keeps only red and makes every pixel opaque: the clear pixels of the glyphs turn black.
        Image before = glyph('T');
        int x = 0;
        while (Emulator.pixel(before, x, 0) != 0) x++;
        Emulator.press(-6);
        Emulator.waitFor(Palette.class);
        assertEquals(0xFF000000, Emulator.pixel(glyph('T'), x, 0));
        int cx = (Integer) Emulator.field(editor, "cursorX") - (Integer) Emulator.field(editor, "panX");
        int cy = (Integer) Emulator.field(editor, "cursorY") - (Integer) Emulator.field(editor, "panY");
        assertEquals(0xFFFFFFFF, layerPixel(cx + x, cy));
        Emulator.press(-5);
        assertEquals(0xFF000000, layerPixel(cx + x, cy));
    }

    @Test
    public void fontEffectOfStarThenLeftSoftInvertsTheGlyphsOnce() throws Exception {
        EffectCanvas canvas = fontEffects();
        Emulator.press(-4, -4, -1);
        assertEquals("Invert", canvas.effect.label());
        // '*' then a preview: the left soft key applies Invert again, so the black stem of the T stays black.
        Emulator.press(42);
        run(canvas, "previewImage");
        Emulator.press(-6);
        Emulator.waitFor(Palette.class);
        assertEquals(0xFF000000, Emulator.pixel(glyph('T'), 3, 3));
        // '*' applies to every glyph, the left soft key leaves: the stem turns white.
        Emulator.press(-5, -5);
        Emulator.command((Command) Emulator.field(Emulator.waitFor(FontSettingsForm.class), "saveCommand"));
        canvas = Emulator.waitFor(EffectCanvas.class);
        Emulator.press(-4, -4, -1, 42, -6);
        Emulator.waitFor(Palette.class);
        assertEquals(0xFFFFFFFF, Emulator.pixel(glyph('T'), 3, 3));
    }
}
