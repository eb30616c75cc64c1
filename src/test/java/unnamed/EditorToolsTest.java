/*
 * Drives the paint editor end to end inside the emulator. Most tests start a fresh 100x80 image,
 * choose a tool from the tile list, press at canvas points and read pixels back from the current
 * layer. The helpers turn these steps into key sequences: menu walks the menu by item label,
 * toolList and choose move the tile picker, and to and at place the cursor through the editor's
 * pointer methods. The editor instance and much of its state (colours, fill pattern, brush,
 * history) are static and shared between tests, and some tests put back what they change.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Palette.foregroundColor;

import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;
import Main.Strings;

/** The editor canvas and the screens it opens, driven by keys on a 100x80 image. */
public class EditorToolsTest {
    /**
     * Opaque white, which the tests read wherever an opaque new image has not been drawn on.
     */
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * The editor screen captured at startup; helpers read its private pan, zoom and hint fields.
     */
    private static Palette editor;

    /**
     * Starts the emulator with a host attribute, which the link-tile test checks later. Then it
     * creates the first 100x80 image by typing width and height as digit keys 1 0 0 and 8 0.
     */
    @BeforeClass
    public static void startEditor() throws Exception {
        Emulator.startTo(0, "PPM-Host: example.org:81");
        press(-5);
        Emulator.waitFor(SizeInputCanvas.class);
        press(49, 48, 48, -4, 56, 48, -6);
        editor = Emulator.waitFor(Palette.class);
    }

    /** File > New, 100x80, opaque or transparent. */
    private static void newImage(boolean transparent) throws Exception {
        menu(0, Strings.values[0]);
        Emulator.waitFor(SizeInputCanvas.class);
        press(49, 48, 48, -4, 56, 48);
        // Transparency is a toggle whose current state is Palette.transparentMode, so the extra
        // presses run only when that state differs from the one asked for.
        if (transparent != Palette.transparentMode) {
            press(-4, -5);
        }
        press(-6);
        Emulator.waitFor(Palette.class);
    }

    /** Opens a section of the editor's menu and chooses the item with that label. */
    private static void menu(int section, String label) throws Exception {
        Emulator.waitFor(Palette.class);
        // The key is resent every 50 ms until the editor is no longer the current screen.
        do {
            press(-7);
            Thread.sleep(50);
        } while (Emulator.current() instanceof Palette);
        MenuCanvas sections = settle(MenuCanvas.class);
        for (int i = 0; i < section; i++) {
            press(-2);
        }
        press(-5);
        // Waits until the item list replaces the section list. It then looks up the label in that
        // screen's menuItems array; a missing label fails with the label as the message.
        while (Emulator.current() == sections) {
            Thread.sleep(25);
        }
        int index = Arrays.asList((String[]) Emulator.field(Emulator.current(), "menuItems")).indexOf(label);
        assertTrue(label, index >= 0);
        for (int i = 0; i < index; i++) {
            press(-2);
        }
        press(-5);
    }

    /** Opens the tool list on the given tile. */
    private static void toolList(int tile) throws Exception {
        Emulator.waitFor(Palette.class);
        // Keeps pressing until Palette.hidePanel and the editor's hintVisible are both true;
        // choose then waits for the tile picker.
        while (!Palette.hidePanel || !(Boolean) Emulator.field(editor, "hintVisible")) {
            press(-6);
        }
        choose(tile);
    }

    /** Moves the shown tool list to the given tile. */
    private static void choose(int tile) throws Exception {
        TilePickerCanvas list = settle(TilePickerCanvas.class);
        // Moves one tile per key press until the picker's selected byte equals the wanted tile.
        while ((Byte) Emulator.field(list, "selected") != tile) {
            press(-4);
        }
    }

    /** Waits for a screen that is shown after the editor may have asked for it more than once. */
    private static <T> T settle(Class<T> type) throws Exception {
        // Waits for the screen, sleeps 150 ms so any repeated show request can land, then waits
        // again. It returns that second instance.
        Emulator.waitFor(type);
        Thread.sleep(150);
        return Emulator.waitFor(type);
    }

    /**
     * Chooses a tool by id: opens the list on that tile, confirms, and waits for the editor to
     * come back.
     */
    private static void tool(int id) throws Exception {
        toolList(id);
        press(-5);
        Emulator.waitFor(Palette.class);
    }

    private static void press(int... keys) throws Exception {
        Emulator.press(keys);
    }

    /** Moves the cursor over canvas pixel (x, y) by dragging the pointer there. */
    private static void to(final int x, final int y) throws Exception {
        // pointerDragged is private, so it is reached by reflection and run through
        // Emulator.serially. Adding panX and panY turns image coordinates into screen coordinates;
        // for example, image (20,30) with panX 5 and panY 16 drags to screen (25,46).
        final Method drag = Palette.class.getDeclaredMethod("pointerDragged", int.class, int.class);
        drag.setAccessible(true);
        Emulator.serially(new Callable<Object>() {
            public Object call() throws Exception {
                return drag.invoke(editor, x + (Integer) Emulator.field(editor, "panX"), y + (Integer) Emulator.field(editor, "panY"));
            }
        });
    }

    /**
     * Moves the cursor to the point, then sends the key press that applies the current tool there.
     */
    private static void at(int x, int y) throws Exception {
        Emulator.waitFor(Palette.class);
        to(x, y);
        press(-5);
    }

    /**
     * Reads an ARGB pixel of the current layer. Untouched pixels of a transparent image read 0, as
     * the flood-fill test expects.
     */
    private static int px(int x, int y) {
        return Emulator.pixel(Palette.currentLayer.toImage(true), x, y);
    }

    @Test
    public void lineToolDrawsFromTheFirstPressToTheSecond() throws Exception {
        newImage(false);
        tool(1);
        at(20, 30);
        at(70, 30);
        // The midpoint (45,30) lies on the line, while (45,45) below it and (80,30) past its end
        // stay white.
        assertEquals(foregroundColor, px(45, 30));
        assertEquals(WHITE, px(45, 45));
        assertEquals(WHITE, px(80, 30));
    }

    @Test
    public void floodFillInTransparentModeStopsAtTheRectangle() throws Exception {
        newImage(true);
        // By the test's name, tool 4 outlines a rectangle from (20,20) to (60,50). Filling at
        // (40,35) colours the inside up to the border and leaves the outside at 0.
        tool(4);
        at(20, 20);
        at(60, 50);
        tool(10);
        at(40, 35);
        assertEquals(foregroundColor, px(40, 35));
        assertEquals(foregroundColor, px(21, 49));
        assertEquals(0, px(10, 10));
        assertEquals(0, px(70, 60));
    }

    @Test
    public void transparentImageIsPaintedOverTheCheckerWhenScrolledPastTheEdge() throws Exception {
        newImage(true);
        tool(0);
        at(60, 40);
        final Image[] screen = new Image[1];
        Callable<Object> paint = new Callable<Object>() {
            public Object call() throws Exception {
                return screen[0] = Emulator.paint();
            }
        };
        // Holding the cursor 5 pixels from the screen's right edge scrolls the view. The loop
        // stops once panX goes negative.
        while ((Integer) Emulator.field(editor, "panX") >= 0) {
            to(editor.getWidth() - 5 - (Integer) Emulator.field(editor, "panX"), 40);
            Emulator.serially(paint);
        }
        Emulator.serially(paint);
        // The dab at (60,40) covers image (61,41). Twenty pixels to its right the layer is still
        // transparent, so the screen shows the light checker colour there.
        int x = 61 + (Integer) Emulator.field(editor, "panX");
        int y = 41 + (Integer) Emulator.field(editor, "panY");
        assertEquals(foregroundColor, Emulator.pixel(screen[0], x, y));
        assertEquals(0xFFCCCCCC, Emulator.pixel(screen[0], x + 20, y));
    }

    @Test
    public void selectionCopiedAndPastedIsStampedAtTheNextPress() throws Exception {
        newImage(false);
        tool(5);
        // Tool 5 inks (20,20)-(30,30) and the selection takes (20,20)-(29,29). The copy and paste
        // labels are chosen, and the next press stamps a 10x10 copy with its corner at (60,40), so
        // (69,49) is inked and (70,50) is not.
        at(20, 20);
        at(30, 30);
        tool(16);
        at(20, 20);
        at(29, 29);
        menu(1, Strings.values[82]);
        menu(1, Strings.values[83]);
        at(60, 40);
        assertEquals(foregroundColor, px(60, 40));
        assertEquals(foregroundColor, px(69, 49));
        assertEquals(WHITE, px(70, 50));
    }

    @Test
    public void selectionReachesTheImageEdgeAndSelectAllIsCutWhole() throws Exception {
        newImage(false);
        tool(0);
        at(20, 20);
        tool(16);
        at(50, 40);
        to(100, 80);
        // Holds two screen buffers: the painted screen, and the same screen after drawLabels
        // paints "50:40" over it. Equal arrays mean the editor already showed that label for a
        // selection running from (50,40) to the image corner: 100-50 by 80-40.
        final int[][] label = new int[2][editor.getWidth() * editor.getHeight()];
        Emulator.serially(new Callable<Object>() {
            public Object call() throws Exception {
                Image screen = Emulator.paint();
                screen.getRGB(label[0], 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
                Painter.drawLabels(screen.getGraphics(), "", "50:40", false);
                screen.getRGB(label[1], 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
                return null;
            }
        });
        assertArrayEquals(label[1], label[0]);
        at(100, 80);
        menu(1, Strings.values[82]);
        // After copying, the history entry at historyIndex is 50 wide, the width of the selection.
        assertEquals(50, Palette.snapshots[Palette.historyIndex].getWidth());
        // Selecting everything and cutting turns the dab at (20,20) white on the layer, while the
        // history entry still holds the ink.
        menu(1, Strings.values[142]);
        menu(1, Strings.values[88]);
        assertEquals(WHITE, px(20, 20));
        assertEquals(foregroundColor, Emulator.pixel(Palette.snapshots[Palette.historyIndex], 20, 20));
    }

    @Test
    public void tapRunsASinglePressToolOnceAndDrawsALineFromPressToRelease() throws Exception {
        newImage(false);
        tool(20);
        // Screen coordinates of image point (40,30) at the current pan.
        final int x = 40 + (Integer) Emulator.field(editor, "panX");
        final int y = 30 + (Integer) Emulator.field(editor, "panY");
        Emulator.serially(new Callable<Object>() {
            public Object call() throws Exception {
                editor.pointerPressed(x, y);
                editor.pointerReleased(x, y);
                return null;
            }
        });
        // A press and release at one point with tool 20 run it once, leaving exactly one marker.
        // The markers are cleared so later tests start with none.
        assertEquals(1, ((java.util.Vector) Emulator.field(editor, "markers")).size());
        ((java.util.Vector) Emulator.field(editor, "markers")).removeAllElements();
        tool(1);
        Emulator.serially(new Callable<Object>() {
            public Object call() throws Exception {
                editor.pointerPressed(x - 20, y);
                editor.pointerDragged(x + 20, y);
                editor.pointerReleased(x + 20, y);
                return null;
            }
        });
        assertEquals(foregroundColor, px(40, 30));
        assertFalse(editor.dragging);
        tool(15);
        // For the text tool, press and release go in separate serial calls. The release opens the
        // font form while dragging stays on, and the 40x20 area at image (40..79, 50..69) stays
        // white until the form is confirmed. Here it is cancelled.
        Emulator.serially(new Callable<Object>() {
            public Object call() throws Exception {
                editor.pointerPressed(x, y + 20);
                return null;
            }
        });
        Emulator.serially(new Callable<Object>() {
            public Object call() throws Exception {
                editor.pointerReleased(x, y + 20);
                return null;
            }
        });
        FontSettingsForm form = Emulator.waitFor(FontSettingsForm.class);
        assertTrue(editor.dragging);
        for (int i = 0; i < 40 * 20; i++) {
            assertEquals(WHITE, px(40 + i % 40, 50 + i / 40));
        }
        Emulator.command((javax.microedition.lcdui.Command) Emulator.field(form, "cancelCommand"));
    }

    @Test
    public void ellipseGradientStaysInsideItsRectangle() throws Exception {
        newImage(false);
        // fillPattern is static, so it is reset to 0 before the checks. The ellipse's centre
        // (40,20) is coloured, and (40,36) lies below the rectangle spanning rows 10 to 30 and
        // stays white.
        Palette.fillPattern = 4;
        tool(14);
        at(20, 10);
        at(60, 30);
        Palette.fillPattern = 0;
        assertNotEquals(WHITE, px(40, 20));
        assertEquals(WHITE, px(40, 36));
    }

    @Test
    public void checkerboardKeepsColourAndClipAndSoftTextNeedsNoFont() throws Exception {
        // Checks on plain images, outside the editor, that drawCheckerboard leaves the colour and
        // clip as set, and that drawString with the adapter flag set to true runs without a font.
        GraphicsAdapter canvas = new GraphicsAdapter(Image.createImage(20, 20).getGraphics(), false);
        canvas.setClip(2, 3, 10, 11);
        canvas.setColor(0xFF123456);
        ColorUtil.drawCheckerboard(canvas, 0, 0, 8, 8, 2, null);
        assertEquals(0xFF123456, canvas.getColor());
        assertArrayEquals(new int[] {2, 3, 10, 11},
                new int[] {canvas.getClipX(), canvas.getClipY(), canvas.getClipWidth(), canvas.getClipHeight()});
        new GraphicsAdapter(Image.createImage(20, 20).getGraphics(), true).drawString("A", 1, 1);
    }

    @Test
    public void colourPickerModeSwitchesOncePerTapOrPressOfFive() throws Exception {
        Emulator.waitFor(Palette.class);
        press(42);
        final ColorPickerCanvas picker = Emulator.waitFor(ColorPickerCanvas.class);
        // The row is topMargin + 7 + sliderHeight. Three drags along it leave the picker in RGB
        // mode.
        final int y = (Integer) Emulator.field(picker, "topMargin") + 7 + (Integer) Emulator.field(picker, "sliderHeight");
        Emulator.serially(new Callable<Object>() {
            public Object call() throws Exception {
                picker.pointerDragged(50, y);
                picker.pointerDragged(60, y);
                picker.pointerDragged(70, y);
                return null;
            }
        });
        assertEquals(true, Emulator.field(picker, "rgbMode"));
        // Key 5 (code 53) switches mode once per press. A repeat event and 200 ms of polling must
        // neither switch it to RGB nor change the colour components.
        press(53);
        final int[] hsv = {Config.red, Config.green, Config.blue};
        picker.keyRepeated(53);
        boolean switched = false;
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            switched |= (Boolean) Emulator.field(picker, "rgbMode");
        }
        picker.keyReleased(53);
        assertFalse(switched);
        assertArrayEquals(hsv, new int[] {Config.red, Config.green, Config.blue});
        press(53, -7);
        Emulator.waitFor(Palette.class);
    }

    @Test
    public void zeroKeyInTheImagePickerSwapsInTheStoredColourToApply() throws Exception {
        // The colours are static, so they are saved here and restored at the end.
        int foreground = foregroundColor;
        int background = Palette.backgroundColor;
        Palette.backgroundColor = 0xFF00FF00;
        menu(3, Strings.values[45]);
        Emulator.waitFor(ColorPickerScreen.class);
        Callable<Object> paint = new Callable<Object>() {
            public Object call() throws Exception {
                return Emulator.paint();
            }
        };
        Emulator.serially(paint);
        int picked = ColorUtil.argb(Config.alpha, Config.red, Config.green, Config.blue);
        // Key 0 loads the green background into the picker's components, and the colour shown
        // before it moves into Palette.backgroundColor. Confirming then makes green the
        // foreground.
        press(48);
        Emulator.serially(paint);
        assertArrayEquals(new int[] {0, 255, 0}, new int[] {Config.red, Config.green, Config.blue});
        assertEquals(picked, Palette.backgroundColor);
        press(-6);
        Emulator.waitFor(Palette.class);
        assertEquals(0xFF00FF00, foregroundColor);
        Palette.foregroundColor = foreground;
        Palette.backgroundColor = background;
    }

    @Test
    public void undoKeyAndHistoryBrowserRestoreEarlierStates() throws Exception {
        newImage(false);
        tool(0);
        at(20, 20);
        at(50, 50);
        // Undo removes only the second dab.
        press(KeyCodes.UNDO);
        assertEquals(foregroundColor, px(20, 20));
        assertEquals(WHITE, px(50, 50));
        // Confirming in the history preview restores a state from before the first dab, so (20,20)
        // is white again.
        menu(1, Strings.values[47]);
        Emulator.waitFor(PreviewScreen.class);
        press(-5);
        Emulator.waitFor(Palette.class);
        assertEquals(WHITE, px(20, 20));
    }

    @Test
    public void textToolDrawsTheTypedTextInTheBitmapFont() throws Exception {
        newImage(false);
        tool(15);
        at(10, 10);
        FontSettingsForm form = Emulator.waitFor(FontSettingsForm.class);
        ((TextField) Emulator.field(form, "nameField")).setString("Жб1");
        ChoiceGroup source = (ChoiceGroup) Emulator.field(form, "fontSourceChoice");
        source.setSelectedIndex(1, true);
        form.itemStateChanged(source);
        Emulator.waitFor(FontSelectCanvas.class);
        press(-6);
        Emulator.waitFor(Palette.class);
        at(10, 10);
        int ink = 0;
        // Counts the set bits of the three typed glyphs in the font file. The file holds a height
        // byte, a glyph count, then for each glyph a char, a width and w*h bits packed high bit
        // first into (w*h+7)/8 bytes; for example, w 5 and h 8 give 40 bits in 5 bytes. The inked
        // pixels in the top 40 rows must equal that count exactly.
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/fonts/1.ppf"));
        int h = in.readUnsignedByte();
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            char c = in.readChar();
            int w = in.readUnsignedByte();
            byte[] bits = new byte[(w * h + 7) / 8];
            in.readFully(bits);
            for (int i = 0; "Жб1".indexOf(c) >= 0 && i < w * h; i++) {
                ink += (bits[i >> 3] >> (7 - (i & 7))) & 1;
            }
        }
        int drawn = 0;
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 100; x++) {
                drawn += px(x, y) == foregroundColor ? 1 : 0;
            }
        }
        assertTrue(ink > 20);
        assertEquals(ink, drawn);
    }

    @Test
    public void colourSetInColorPickerCanvasReachesTheNextDabBlendedByItsAlpha() throws Exception {
        newImage(false);
        tool(0);
        press(42);
        Emulator.waitFor(ColorPickerCanvas.class);
        // After digits 2, 1, 8 the dab reads red 255 and blue 0, with whatever green the picker
        // holds.
        press(50, 49, 56, -6);
        Emulator.waitFor(Palette.class);
        at(30, 30);
        assertEquals(0xFFFF0000 | Config.green << 8, px(31, 31));
        press(42);
        Emulator.waitFor(ColorPickerCanvas.class);
        // Fifty-five presses of star come before the second dab, and 55 presses of pound come
        // after it is read. The dab masks to 0xFFFF0037: with blue 0 in the colour and white
        // beneath, blue 0x37 (55) is the white showing through.
        for (int i = 0; i < 55; i++) {
            press(42);
        }
        press(-6);
        at(60, 30);
        int dab = px(61, 31);
        press(42);
        Emulator.waitFor(ColorPickerCanvas.class);
        for (int i = 0; i < 55; i++) {
            press(35);
        }
        press(-6);
        assertEquals(0xFFFF0037, dab & 0xFFFF00FF);
    }

    @Test
    public void pasteBlendedAverageMixesTheClipboardWithThePixelsBeneath() throws Exception {
        newImage(false);
        tool(5);
        at(20, 20);
        at(30, 30);
        tool(16);
        at(20, 20);
        at(29, 29);
        menu(1, Strings.values[82]);
        menu(1, Strings.values[84]);
        // Key 3 steps modeIndex until it reaches 13. At (65,45) each channel becomes (255+c)/2,
        // the white beneath averaged with the ink; a channel of 0 gives 127.
        while ((Integer) Emulator.field(editor, "modeIndex") != 13) {
            press(51);
        }
        at(60, 40);
        int average = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            average |= (255 + (foregroundColor >> shift & 255)) / 2 << shift;
        }
        assertEquals(average, px(65, 45));
        assertEquals(WHITE, px(70, 50));
    }

    @Test
    public void fillPatternChosenInTheToolListTurnsTheGradient() throws Exception {
        newImage(false);
        tool(14);
        at(20, 10);
        at(60, 30);
        // Pattern 0 changes left to right only. After key 9 in the tool list sets pattern 1, the
        // gradient changes top to bottom only.
        assertEquals(px(25, 12), px(25, 28));
        assertNotEquals(px(25, 12), px(55, 12));
        toolList(14);
        press(57, -5);
        Emulator.waitFor(Palette.class);
        assertEquals(1, Palette.fillPattern);
        at(20, 40);
        at(60, 60);
        assertEquals(px(25, 42), px(55, 42));
        assertNotEquals(px(25, 42), px(25, 58));
    }

    @Test
    public void gradientUsesACustomColourPickedFromTheSpectrum() throws Exception {
        newImage(false);
        toolList(14);
        press(51);
        Emulator.waitFor(ColorGridScreen.class);
        // The extra press runs only when Config.useGradientColors is false.
        if (!Config.useGradientColors) {
            press(-5);
        }
        press(-4, -5);
        Emulator.waitFor(ColorPickerScreen.class);
        Emulator.paint();
        press(-6);
        Emulator.waitFor(ColorGridScreen.class);
        press(-6);
        Emulator.waitFor(Palette.class);
        assertNotEquals(0xFF000000, Config.gradientColors[0]);
        at(20, 20);
        at(60, 40);
        assertNotEquals(WHITE, px(40, 30));
    }

    @Test
    public void brushChosenInTheBrushPickerShapesTheDab() throws Exception {
        newImage(false);
        toolList(0);
        press(57);
        Emulator.waitFor(BrushPickerCanvas.class);
        press(-4, -6);
        choose(0);
        press(-5);
        Emulator.waitFor(Palette.class);
        assertEquals(1, Palette.brushIndex);
        at(40, 40);
        // Each mask cell is Config.penSize pixels, so the dab's cells sit at multiples of cell
        // from (40,40).
        int cell = Config.penSize;
        toolList(0);
        press(57);
        Emulator.waitFor(BrushPickerCanvas.class);
        press(-4, -4, -4);
        // While the picker is open, the edited brush mask has 5 entries.
        assertEquals(5, Palette.brushMask.length);
        press(-3, -3, -6);
        choose(0);
        press(-5);
        Emulator.waitFor(Palette.class);
        // The dab drawn with brush 1 is white at its origin and inked at (cell,0), (0,cell) and
        // (cell,2*cell).
        assertEquals(WHITE, px(40, 40));
        assertEquals(foregroundColor, px(40 + cell, 40));
        assertEquals(foregroundColor, px(40, 40 + cell));
        assertEquals(foregroundColor, px(40 + cell, 40 + 2 * cell));
    }

    @Test
    public void cancelKeyEndsPolylineAndBezier() throws Exception {
        newImage(false);
        tool(2);
        at(20, 20);
        at(40, 20);
        // CANCEL ends the polyline after two points, so the press at (60,60) starts a new one.
        // (50,40), the midpoint from (40,20) to (60,60), stays white.
        press(KeyCodes.CANCEL);
        assertFalse(editor.dragging);
        at(60, 60);
        assertEquals(WHITE, px(50, 40));
        tool(19);
        at(20, 50);
        at(30, 70);
        press(KeyCodes.CANCEL);
        assertFalse(editor.dragging);
    }

    @Test
    public void magnifierOverPannedImageLeavesFreehandWhereTheCursorIs() throws Exception {
        newImage(false);
        // The view is changed with pound then 0 before tool 3 is taken. After zooming in and
        // drawing over (40,40), key 0 steps zoomLevel back to 1. panX 25 and ink at (41,41) rather
        // than (16,16) show the freehand dab landed under the cursor.
        press(35, 48);
        Thread.sleep(100);
        tool(3);
        to(40, 40);
        press(48, -5);
        Thread.sleep(200);
        press(-5);
        while ((Integer) Emulator.field(editor, "zoomLevel") != 1) {
            press(48);
        }
        assertEquals(25, Emulator.field(editor, "panX"));
        assertEquals(foregroundColor, px(41, 41));
        assertEquals(WHITE, px(16, 16));
    }

    @Test
    public void hashThenThreeSwapsBackgroundAndForegroundAcrossTheImage() throws Exception {
        newImage(false);
        tool(0);
        at(30, 30);
        // Pound then 3 swaps the colours across the whole image: the dab turns white and the white
        // ground takes the foreground colour.
        press(35, 51);
        assertEquals(WHITE, px(31, 31));
        assertEquals(foregroundColor, px(60, 60));
    }

    @Test
    public void screenshotKeyOpensTheExportScreenOnTheCapturedScreen() throws Exception {
        Emulator.waitFor(Palette.class);
        // The screenshot key captures the editor screen into Config.savedImage at the editor's own
        // size.
        press(Main.Theme.screenshotKey);
        Emulator.waitFor(ImageExportCanvas.class);
        assertEquals(editor.getWidth(), Config.savedImage.getWidth());
        assertEquals(editor.getHeight(), Config.savedImage.getHeight());
        press(-7);
        Emulator.waitFor(Palette.class);
    }

    @Test
    public void linkTileRequestsTheConfiguredHost() throws Exception {
        final String[] request = new String[1];
        // The emulator reports the platform request as a message, and its text is kept to compare
        // with the host given at startup.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                request[0] = text;
            }
        });
        // The link tile sits right after the last tool icon, at index toolIcons.length.
        toolList(PPM.host.toolIcons.length);
        press(-5);
        Thread.sleep(300);
        assertTrue(request[0], request[0].endsWith("http://example.org:81"));
        press(-7);
        Emulator.waitFor(Palette.class);
    }
}
