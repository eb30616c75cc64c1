/*
 * Drives the emulated device through the file browser with key presses and checks what each action
 * leaves on screen or on disk. The class setup writes one small sample per format into the
 * emulator's pics folder, most of them a 2x1 or 20x10 picture that is red on the left and blue on
 * the right, so each open can be checked by the editor layer's first and last columns. select
 * walks from a fresh main menu down to an entry, and menu picks a labelled item from the current
 * screen's menu. Each test then presses keys and waits for the expected screen class. All tests
 * share the emulator and the files written once in start.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import Main.Config;
import Main.PPM;

/** The file browser on the emulator's file system: opening by type, its menu, and the text viewer. */
public class FileBrowserTest {
    /**
     * Opaque ARGB values, compared directly with the pixels that Emulator.pixel returns.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    @BeforeClass
    public static void start() throws Exception {
        // The emulator is started once for all tests, and every sample goes into pics, which the
        // browser reaches as /c/pics/.
        Emulator.startTo(0);
        Emulator.file("pics").mkdirs();
        // 24-bit BMP pixels are stored as blue, green, red, so these bytes give red and then blue;
        // the two trailing zeros pad the 6-byte row to 8, a multiple of four.
        write("a.bmp", bmp(24, new int[0], new byte[] {0, 0, -1, -1, 0, 0, 0, 0}));
        // Palette entries are written as little-endian ints, so 0xFF0000 is stored as blue 0,
        // green 0, red FF; indices 0 and 1 pick red and blue, and two zero bytes pad the row.
        write("p.bmp", bmp(8, new int[] {0xFF0000, 0x0000FF}, new byte[] {0, 1, 0, 0}));
        // A binary P6 header for 2x1 pixels with maximum 255, followed by raw RGB: FF0000, then
        // 0000FF.
        write("b.ppm", "P6\n2 1\n255\n".getBytes(), new byte[] {-1, 0, 0, 0, 0, -1});
        // The .pgm name carries an ASCII P3 header: 2x1 with maximum 15, so 15 0 0 and 0 0 15 are
        // full-scale red and blue.
        write("c.pgm", "P3 2 1 15 15 0 0 0 0 15\n".getBytes());
        ByteArrayOutputStream psd = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(psd);
        o.writeBytes("8BPS");
        // PSD fields in order: version 1, three zero reserved shorts, 3 channels, height 1 and
        // width 2 (each an int of two shorts), depth 8, colour mode 3 (RGB), three empty section
        // lengths, compression 0, then planar data with a red plane FF 00, a green plane 00 00 and
        // a blue plane 00 FF.
        for (int v : new int[] {1, 0, 0, 0, 3, 0, 1, 0, 2, 8, 3, 0, 0, 0, 0, 0, 0, 0, 0xFF00, 0, 0xFF}) {
            o.writeShort(v);
        }
        write("s.psd", psd.toByteArray());
        byte[] png = png("png", RED, BLUE);
        write("d.png", png);
        byte[] swapped = png.clone();
        int l = png.length;
        // Swaps the first n bytes end for end with the last n, where n depends on the length; a
        // 150-byte PNG, for example, gives n = 50 + 150 % 20 = 60. The result is saved as r.tga,
        // which opensEachImageTypeIntoTheEditor expects to show the same red/blue halves as d.png.
        for (int g = 0, n = l < 100 ? 10 + l % 10 : l < 200 ? 50 + l % 20 : l < 300 ? 80 + l % 20 : 100 + l % 50; g < n; g++) {
            byte b = swapped[g];
            swapped[g] = swapped[l - g - 1];
            swapped[l - g - 1] = b;
        }
        write("r.tga", swapped);
        // The JPEG is green in both halves; because the format is lossy, openAsJpegAndPasteIn
        // checks the colour with a tolerance.
        write("j.jpg", png("jpg", 0xFF00FF00, 0xFF00FF00));
        // The text is encoded as windows-1251, so the viewer must decode that code page to show
        // the Cyrillic first line; the #red ... #def span is what the render test counts red
        // pixels for.
        write("note.txt", "Привет мир #red красный красный #def\nвторая строка\n".getBytes("windows-1251"));
    }

    private static byte[] png(String format, int left, int right) throws Exception {
        // TYPE_INT_RGB has no alpha, so every written sample is opaque.
        BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                img.setRGB(x, y, x < 10 ? left : right);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static byte[] bmp(int bits, int[] palette, byte[] pixels) {
        // 54 bytes are the 14-byte file header plus the 40-byte info header, and each palette
        // entry adds 4 bytes before the pixels.
        int offset = 54 + palette.length * 4;
        ByteBuffer b = ByteBuffer.allocate(offset + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in BMP order: signature, file size, reserved, pixel offset, info size 40,
        // width 2, height 1, planes, bit count, no compression, image size, both resolutions as
        // one zero long, colours used, then important colours.
        b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(offset).putInt(40).putInt(2).putInt(1)
                .putShort((short) 1).putShort((short) bits).putInt(0).putInt(pixels.length).putLong(0).putInt(palette.length).putInt(0);
        for (int c : palette) {
            b.putInt(c);
        }
        return b.put(pixels).array();
    }

    private static void write(String name, byte[]... parts) throws Exception {
        // Any existing file of that name is overwritten, and the parts are concatenated in the
        // given order.
        FileOutputStream out = new FileOutputStream(new File(Emulator.file("pics"), name));
        for (byte[] part : parts) {
            out.write(part);
        }
        out.close();
    }

    /** Main menu Open, up to the roots, then into c/pics/ and onto the entry. */
    private static FileBrowser select(String entry) throws Exception {
        // A fresh main menu is shown, and the loop waits until the emulator reports it current
        // before any key is pressed.
        MenuCanvas main = new MenuCanvas((byte) 0);
        PPM.display.setCurrent(main);
        while (Emulator.current() != main) {
            Thread.sleep(20);
        }
        // One step down and select opens the browser, which the doc comment calls Open.
        Emulator.press(-2, -5);
        FileBrowser browser = Emulator.waitFor(FileBrowser.class);
        // -7 goes up one level and repeats until the root list, whichever folder the browser
        // opened in.
        while (!browser.currentPath.equals("/")) {
            Emulator.press(-7);
        }
        // The root list holds exactly these two entries.
        assertArrayEquals(new String[] {"c/", "e/"}, (String[]) Emulator.field(browser, "entries"));
        for (String name : new String[] {"c/", "pics/", entry}) {
            // -2 steps down until the selected entry matches; the assert stops the search after 20
            // presses instead of looping forever.
            for (int i = 0; !name.equals(((String[]) Emulator.field(browser, "entries"))[(Integer) Emulator.field(browser, "selectedIndex")]); i++) {
                assertTrue(name, i < 20);
                Emulator.press(-2);
            }
            // Folders are entered with -5, while the final file stays selected so that the caller
            // chooses the action.
            if (name.endsWith("/")) {
                Emulator.press(-5);
            }
        }
        // Entering the folders has recorded them as the last directory.
        assertEquals("/c/pics/", Config.lastDirectory);
        return browser;
    }

    private static void menu(String label) throws Exception {
        // -6 opens the current screen's menu; the label must be present, otherwise the index runs
        // past the array and throws.
        Emulator.press(-6);
        String[] items = (String[]) Emulator.field(Emulator.current(), "menuItems");
        for (int i = 0; !items[i].equals(label); i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
    }

    private static void assertEditorShows(int left, int right) throws Exception {
        Emulator.waitFor(Palette.class);
        // The checks read column 0 and the last column, so they work for the 2-pixel and the
        // 20-pixel samples alike.
        Image layer = Palette.currentLayer.toImage(true);
        assertEquals(left, Emulator.pixel(layer, 0, 0));
        assertEquals(right, Emulator.pixel(layer, layer.getWidth() - 1, 0));
    }

    @Test
    public void opensEachImageTypeIntoTheEditor() throws Exception {
        // j.jpg and note.txt are covered by their own tests.
        for (String name : new String[] {"a.bmp", "p.bmp", "b.ppm", "c.pgm", "s.psd", "r.tga", "d.png"}) {
            select(name);
            // -5 on a selected image opens it straight in the editor.
            Emulator.press(-5);
            assertEditorShows(RED, BLUE);
            // Every sample name is one letter, so the first character is the expected base name
            // without its extension.
            assertEquals(name.substring(0, 1), PPM.host.baseName);
        }
        // The last file opened is d.png, which is 20 pixels wide.
        assertEquals(20, Palette.currentLayer.width);
    }

    @Test
    public void filesNoDecoderReadsOpenAsThePlaceholder() throws Exception {
        // These files have unreadable content (three stray bytes, or a PPM header with no pixel
        // data), and each is expected to open as a 1-pixel-wide placeholder instead of failing.
        write("x.png", new byte[] {1, 2, 3});
        write("x.gif", new byte[] {1, 2, 3});
        write("x.ppm", "P6\n2 1\n255\n".getBytes());
        for (String name : new String[] {"x.png", "x.gif", "x.ppm"}) {
            select(name);
            Emulator.press(-5);
            Emulator.waitFor(Palette.class);
            assertEquals(1, Palette.currentLayer.width);
        }
    }

    @Test
    public void viewHandsTheImageToTheEditor() throws Exception {
        select("b.ppm");
        // View first shows the image in ImageViewCanvas, and -5 there passes it on to the editor.
        menu("View");
        Emulator.waitFor(ImageViewCanvas.class);
        Emulator.press(-5);
        assertEditorShows(RED, BLUE);
    }

    @Test
    public void openAsJpegAndPasteIn() throws Exception {
        select("j.jpg");
        menu("Open as JPEG");
        Emulator.waitFor(Palette.class);
        assertEquals("j", PPM.host.baseName);
        // Pixel (5,5) lies in the left half; since JPEG is lossy, green only has to exceed F0 and
        // red stay below 10.
        int green = Emulator.pixel(Palette.currentLayer.toImage(true), 5, 5);
        assertTrue(Integer.toHexString(green), (green >> 8 & 0xFF) > 0xF0 && (green >> 16 & 0xFF) < 0x10);
        select("d.png");
        // Paste in keeps the editor's image and floats the 20-pixel-wide PNG as the selection.
        menu("Paste in");
        Emulator.waitFor(Palette.class);
        assertTrue(Palette.hasClipboard);
        assertEquals(20, ((Image) Emulator.field(PPM.host.mainScreen, "selectionImage")).getWidth());
    }

    @Test
    public void infoOfAPngShowsItsSize() throws Exception {
        select("d.png");
        menu("Info");
        Form info = Emulator.waitFor(FileInfoForm.class);
        // Field 0 holds the full path and field 2 the dimensions; field 1 is not checked.
        assertEquals("/c/pics/d.png", ((TextField) info.get(0)).getString());
        assertEquals("Width: 20\nHeight: 10", ((TextField) info.get(2)).getString());
    }

    @Test
    public void textViewerShowsCp1251AndRendersIntoTheEditor() throws Exception {
        select("note.txt");
        Emulator.press(-5);
        TextViewer viewer = Emulator.waitFor(TextViewer.class);
        // The lines are filled in after the viewer appears, so the loop polls for at most 100 × 20
        // ms = 2 s.
        for (int i = 0; i < 100 && ((String[]) Emulator.field(viewer, "lines"))[0] == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(((String[]) Emulator.field(viewer, "lines"))[0].startsWith("Привет мир"));
        // -5 renders the viewed page into the editor as a new image.
        Emulator.press(-5);
        Emulator.waitFor(Palette.class);
        Image page = Palette.currentLayer.toImage(true);
        int red = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                // Counts pixels that are pure red, ignoring alpha.
                red += (Emulator.pixel(page, x, y) & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
            }
        }
        // The rendered page is exactly as wide as the viewer screen.
        assertEquals(viewer.getWidth(), page.getWidth());
        assertTrue("red words drawn", red > 10);
    }

    @Test
    public void newFolderInTheSaveBrowserIsMade() throws Exception {
        select("d.png");
        menu("Cancel");
        Emulator.waitFor(Palette.class);
        // These are the presses that SaveExportTest labels File menu, Save as; -1 -5 on the export
        // screen then leads to the save-mode browser.
        Emulator.press(35, 35);
        Emulator.waitFor(MenuCanvas.class);
        Emulator.press(-5, -2, -2, -5);
        Emulator.waitFor(ImageExportCanvas.class);
        Emulator.press(-1, -5);
        FileBrowser browser = Emulator.waitFor(FileBrowser.class);
        menu("New folder");
        // The name is written into the field directly and OK is fired as a command, with no key
        // entry.
        Form form = Emulator.waitFor(NewFolderForm.class);
        ((TextField) Emulator.field(form, "nameField")).setString("Made");
        Emulator.command((Command) Emulator.field(form, "okCommand"));
        // The folder is created on disk under pics, and the browser moves into it.
        assertTrue(Emulator.file("pics/Made").isDirectory());
        assertEquals("/c/pics/Made/", Emulator.waitFor(FileBrowser.class).currentPath);
        // After -5, the same browser object is still current rather than a new one.
        Emulator.press(-5);
        assertEquals(browser, Emulator.current());
    }

    @Test
    public void zoomInTheViewFitsATallImageAndRestoresIt() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // At 300x330 the image needs shrinking to fit the view; a new TYPE_INT_RGB image is all
        // black.
        ImageIO.write(new BufferedImage(300, 330, BufferedImage.TYPE_INT_RGB), "png", out);
        write("tall.png", out.toByteArray());
        select("tall.png");
        menu("View");
        ImageViewCanvas view = Emulator.waitFor(ImageViewCanvas.class);
        // 42 toggles the view: the first press fits the image into the screen, and the second
        // restores the full 300-pixel width.
        Emulator.press(42);
        Image fitted = (Image) Emulator.field(view, "myImage");
        assertTrue(fitted.getWidth() + "x" + fitted.getHeight() + " on " + view.getWidth() + "x" + view.getHeight(),
                fitted.getWidth() <= view.getWidth() && fitted.getHeight() <= view.getHeight());
        Emulator.press(42);
        assertEquals(300, ((Image) Emulator.field(view, "myImage")).getWidth());
        Emulator.press(-7);
        Emulator.waitFor(FileBrowser.class);
    }

    @Test
    public void textViewerRowsAllFitOnTheScreenInEveryFontAndLayout() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            text.append("row ").append(i).append('\n');
        }
        write("rows.txt", text.toString().getBytes("US-ASCII"));
        select("rows.txt");
        Emulator.press(-5);
        TextViewer viewer = Emulator.waitFor(TextViewer.class);
        // Each pass of the outer loop ends with 35 and each pass of the inner loop with 51, so 2 ×
        // 6 = 12 layout and font combinations are checked.
        for (int layout = 0; layout < 2; layout++, Emulator.press(35)) {
            for (int font = 0; font < 6; font++, Emulator.press(51)) {
                int h = (Integer) Emulator.field(viewer, "lineHeight"), rows = (Integer) Emulator.field(viewer, "lineCount");
                // The last row's bottom edge: the top margin plus 2, then h + 1 pixels for each
                // earlier row and h for the last; for example topMargin 10, h 12 and 20 rows give
                // 10 + 2 + 19 × 13 + 12 = 271.
                int bottom = (Integer) Emulator.field(viewer, "topMargin") + 2 + (rows - 1) * (h + 1) + h;
                assertTrue(rows + " rows of " + h + " end at " + bottom, bottom <= viewer.getHeight() - (Integer) Emulator.field(viewer, "bottomMargin"));
            }
        }
        Emulator.press(-7);
        Emulator.waitFor(FileBrowser.class);
    }
}
