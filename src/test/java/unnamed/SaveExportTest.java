/*
 * Saves the editor's image through the same screens a user would: the export screen picks a format
 * and its options, the save-mode browser picks a folder, and a name screen gives the file name.
 * The name screen is FileNameForm when Config.showHelp is set and FileNameCanvas otherwise. Before
 * each test, knownImage puts a 16x12 red/blue image into the editor, so each written file can be
 * read back with javax.imageio and checked by size and by corner pixels. written waits for the
 * save to finish, and target builds the path from Config.lastDirectory, so both depend on the
 * browser having set it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Main.Config;
import Main.PPM;

/** Save and export: ImageExportCanvas, the save-mode browser, the name screens, ImageWriter, ResizeCanvas. */
public class SaveExportTest {
    /**
     * Opaque ARGB values, compared with what the saved files read back as.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    @BeforeClass
    public static void startEditor() throws Exception {
        Emulator.startToEditor();
    }

    @Before
    public void knownImage() throws Exception {
        Emulator.waitFor(Palette.class);
        Palette.setImage(halves(RED, BLUE));
        // showHelp is cleared before every test so that saveHere gives the FileNameCanvas; tests
        // that need the form set it again.
        Config.showHelp = false;
    }

    /** A 16x12 image: left half one colour, right half the other. */
    static Image halves(int left, int right) {
        int[] argb = new int[16 * 12];
        for (int i = 0; i < argb.length; i++) {
            // i % 16 is the column, so columns 0..7 take the left colour and 8..15 the right.
            argb[i] = i % 16 < 8 ? left : right;
        }
        return Image.createRGBImage(argb, 16, 12, true);
    }

    /** On the export screen: moves down the list to the format, presses the option keys, then OK. */
    static void choose(int format, int... optionKeys) throws Exception {
        ImageExportCanvas export = Emulator.waitFor(ImageExportCanvas.class);
        // The six formats form a ring; for example formatIndex 4 and format 1 give (1 - 4 + 6) % 6
        // = 3 presses down, wrapping past the end.
        int down = (format - (Integer) Emulator.field(export, "formatIndex") + 6) % 6;
        for (int i = 0; i < down; i++) {
            Emulator.press(-2);
        }
        Emulator.press(optionKeys);
        Emulator.press(-6);
    }

    /** In the save-mode browser: into c/ if at the roots, then menu, "Save here"; gives the name screen. */
    static Object saveHere() throws Exception {
        browser();
        // -6 opens the browser's menu and -5 takes its first item, Save here.
        Emulator.press(-6, -5);
        // The value of Config.showHelp at this moment decides which name screen to wait for.
        return Emulator.waitFor((Class<?>) (Config.showHelp ? FileNameForm.class : FileNameCanvas.class));
    }

    static void browser() throws Exception {
        if (Emulator.waitFor(FileBrowser.class).currentPath.equals("/")) {
            Emulator.press(-5);
        }
    }

    /** On the name form (Config.showHelp): types the name and saves; returns the file once written. */
    static File name(String name, String extension) throws Exception {
        FileNameForm form = Emulator.waitFor(FileNameForm.class);
        ((TextField) Emulator.field(form, "nameField")).setString(name);
        Emulator.command((Command) Emulator.field(form, "saveCommand"));
        return written(name + extension);
    }

    /** Waits for the editor's splash to end and for the writer thread, then gives the file. */
    static File written(String name) throws Exception {
        Emulator.waitFor(Palette.class);
        // Waits at most 200 × 20 ms = 4 s for the splash to end.
        for (int i = 0; i < 200 && PPM.host.mainScreen.showingSplash; i++) {
            Thread.sleep(20);
        }
        // The file is written by another thread: each thread with ImageWriteTaskRunner on its
        // stack is joined for up to 5 s, so the file is complete before it is read.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(thread.getStackTrace()).contains("ImageWriteTaskRunner")) {
                thread.join(5000);
            }
        }
        return target(name);
    }

    static File target(String name) {
        // The emulator's file system lives under .microemulator/filesystem in Emulator.home, and
        // lastDirectory starts and ends with '/', as in /c/ followed by the file name.
        return new File(Emulator.home, ".microemulator/filesystem" + Config.lastDirectory + name);
    }

    static BufferedImage read(File file, int width, int height, int x, int y, int argb) throws Exception {
        BufferedImage image = ImageIO.read(file);
        assertEquals(file.getName(), width + "x" + height, image.getWidth() + "x" + image.getHeight());
        // getRGB returns ARGB, so alpha is compared too, and hex strings keep a mismatch readable.
        assertEquals(file.getName(), Integer.toHexString(argb), Integer.toHexString(image.getRGB(x, y)));
        return image;
    }

    static String head(File file, int length) throws Exception {
        // ISO-8859-1 maps each byte to one char, and copyOf pads with zero bytes when the file is
        // shorter than length.
        return new String(Arrays.copyOf(Files.readAllBytes(file.toPath()), length), "ISO-8859-1");
    }

    @Test
    public void everyFormatIsWrittenAndReadsBack() throws Exception {
        Config.showHelp = true;
        Emulator.press(35, 35); // File menu, Save as
        Emulator.waitFor(MenuCanvas.class);
        Emulator.press(-5, -2, -2, -5);
        // From the files written, the export list runs 0 JPEG, 1 BMP, 2 PNG, 3 GIF89a, 4 GIF87a
        // and 5 PPM.
        choose(0);
        saveHere();
        File jpg = name("q", ".jpg");
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(1);
        saveHere();
        File bmp24 = name("b24", ".bmp");
        Emulator.press(Main.KeyCodes.EXPORT);
        // -3 on BMP gives 8 bits with a 256-entry palette, as the bmp8 checks below show.
        choose(1, -3);
        saveHere();
        File bmp8 = name("b8", ".bmp");
        Emulator.press(Main.KeyCodes.EXPORT);
        // PNG without an option key first shows ImageEditorCanvas, and -6 leaves it for the
        // browser; GIF89a does the same.
        choose(2);
        Emulator.waitFor(ImageEditorCanvas.class);
        Emulator.press(-6);
        saveHere();
        File png32 = name("p32", ".png");
        Emulator.press(Main.KeyCodes.EXPORT);
        // One -4 gives 24-bit PNG without alpha, and two give an indexed PNG, as the checks below
        // show.
        choose(2, -4);
        saveHere();
        File png24 = name("p24", ".png");
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(2, -4, -4);
        saveHere();
        File png8 = name("p8", ".png");
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(3);
        assertEquals(85, Config.saveQuality); // not the PNG mode 2 value (30) stored by the export before
        Emulator.waitFor(ImageEditorCanvas.class);
        Emulator.press(-6);
        saveHere();
        File gif89 = name("g89", ".gif");
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(4);
        saveHere();
        File gif87 = name("g87", ".gif");
        Emulator.press(Main.Theme.screenshotKey); // screenshot of the editor's screen
        choose(5);
        saveHere();
        File ppm = name("shot", ".ppm");

        int near = ImageIO.read(jpg).getRGB(2, 2);
        // JPEG is lossy, so near the red corner red need only exceed 200 and blue stay below 60.
        assertTrue(Integer.toHexString(near), (near >> 16 & 0xFF) > 200 && (near & 0xFF) < 60);
        assertEquals(24, read(bmp24, 16, 12, 15, 11, BLUE).getColorModel().getPixelSize());
        IndexColorModel palette = (IndexColorModel) read(bmp8, 16, 12, 15, 11, BLUE).getColorModel();
        assertEquals(256, palette.getMapSize());
        // The sample at (0,0) is a palette index, and it must map to red through the palette.
        assertEquals(RED, palette.getRGB(ImageIO.read(bmp8).getRaster().getSample(0, 0, 0)));
        assertTrue(read(png32, 16, 12, 0, 0, RED).getColorModel().hasAlpha());
        assertEquals(false, read(png24, 16, 12, 0, 0, RED).getColorModel().hasAlpha());
        assertTrue(read(png8, 16, 12, 15, 0, BLUE).getColorModel() instanceof IndexColorModel);
        assertEquals("GIF89a", head(gif89, 6));
        read(gif89, 16, 12, 0, 0, RED);
        assertEquals("GIF87a", head(gif87, 6));
        read(gif87, 16, 12, 15, 11, BLUE);
        // The program's PnmDecoder reads the screenshot back: it has the editor screen's size, and
        // its pixel matches Config.savedImage.
        Image shot = new PnmDecoder().decode(new FileInputStream(ppm));
        assertEquals(PPM.host.mainScreen.getWidth() + "x" + PPM.host.mainScreen.getHeight(), shot.getWidth() + "x" + shot.getHeight());
        assertEquals(Emulator.pixel(Config.savedImage, 5, 100), Emulator.pixel(shot, 5, 100));
    }

    @Test
    public void bmpWriteFailureShowsAnError() throws Exception {
        Config.showHelp = true;
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(1);
        saveHere();
        String folder = Config.lastDirectory;
        // The directory is changed after the browser step and before the name is confirmed, so the
        // write goes to a folder that does not exist.
        Config.lastDirectory = "/c/gone/"; // the folder is removed before the file is written
        FileNameForm form = Emulator.waitFor(FileNameForm.class);
        ((TextField) Emulator.field(form, "nameField")).setString("lost");
        Emulator.command((Command) Emulator.field(form, "saveCommand"));
        Emulator.waitFor(javax.microedition.lcdui.Alert.class);
        // After the Alert, the same form is current again for another try.
        assertEquals(form, Emulator.waitFor(FileNameForm.class));
        Config.lastDirectory = folder;
        // Returns to the editor so that the next test's knownImage finds it.
        PPM.display.setCurrent(PPM.host.mainScreen);
    }

    /** The device repaints the name screen all the time: its paint commits a multi-tap letter. */
    static void type(int... keys) throws Exception {
        for (int key : keys) {
            Emulator.press(key);
            Emulator.paint();
        }
    }

    @Test
    public void nameScreenTypesWithMultiTapIntoANewFolder() throws Exception {
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(2, -4);
        browser();
        Emulator.press(-6, -2, -2, -5); // New folder
        Emulator.command((Command) Emulator.field(Emulator.waitFor(NewFolderForm.class), "okCommand"));
        // The offered folder name, NewFolder, is accepted unchanged.
        assertTrue(Config.lastDirectory.endsWith("/NewFolder/"));
        Emulator.waitFor(FileBrowser.class);
        Emulator.press(-6, -1, -5); // Cancel: back to the export screen
        choose(2, -4);
        FileNameCanvas names = (FileNameCanvas) saveHere();
        type(-8, -8, -8, -8, -8, 50, 50, 51, 42, 52, 42, 50, 42, 55);
        // The 900 ms lets the pending multi-tap letter time out; type() with no keys presses
        // nothing, and the paint after it commits the letter.
        Thread.sleep(900);
        type();
        Emulator.paint();
        assertEquals("Bd\u043827", Emulator.field(names, "fileName").toString());
        type(-8, -8, -8, -6);
        read(written("Bd.png"), 16, 12, 0, 0, RED);
    }

    @Test
    public void existingNameAsksBeforeOverwriting() throws Exception {
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(2, -4);
        saveHere();
        target("image.png").delete(); // left by another test
        // -6 saves under the offered default name, image.png.
        Emulator.press(-6);
        File file = written("image.png");
        read(file, 16, 12, 0, 0, RED);
        Palette.setImage(halves(BLUE, BLUE));
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(2, -4);
        FileNameCanvas names = (FileNameCanvas) saveHere();
        Emulator.press(-6);
        // Saving the same name a second time makes the canvas ask first.
        assertEquals(true, Emulator.field(names, "confirmingSave"));
        Emulator.press(-7); // declined
        assertEquals(names, Emulator.current());
        read(file, 16, 12, 0, 0, RED);
        Emulator.press(-6, -6); // asked again, taken
        read(written("image.png"), 16, 12, 0, 0, BLUE);

        Config.showHelp = true;
        Palette.setImage(halves(0xFF00FF00, BLUE));
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(2, -4);
        FileNameForm form = (FileNameForm) saveHere();
        Command save = (Command) Emulator.field(form, "saveCommand");
        // On the form, the overwrite question comes as an Alert.
        Emulator.command(save);
        Emulator.waitFor(javax.microedition.lcdui.Alert.class);
        Emulator.command((Command) Emulator.field(form, "backCommand")); // declined
        assertEquals(form, Emulator.current());
        read(file, 16, 12, 0, 0, BLUE);
        Emulator.command(save);
        Emulator.waitFor(javax.microedition.lcdui.Alert.class);
        Emulator.command(save); // taken
        read(written("image.png"), 16, 12, 0, 0, 0xFF00FF00);
    }

    @Test
    public void transparencySetInTheEditorShowsInThePng() throws Exception {
        Config.showHelp = true;
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(2);
        Emulator.waitFor(ImageEditorCanvas.class);
        Emulator.press(57, -5, -6); // alpha 0 for the colour under the cursor (10,10), then OK
        saveHere();
        // Transparent blue reads back as 0x000000FF, which is BLUE with alpha cleared, while the
        // left half stays opaque red.
        BufferedImage png = read(name("alpha", ".png"), 16, 12, 10, 10, BLUE & 0xFFFFFF);
        assertEquals(RED, png.getRGB(0, 0));
    }

    @Test
    public void resizeScalesTheImageOrTheFloatingClipboard() throws Exception {
        Emulator.press(35, 35, -2, -2, -2, -5, -1, -5); // Tools, Resize
        Emulator.waitFor(ResizeCanvas.class);
        Emulator.press(51, 50, -4, 54, -6); // 32 x 6
        Emulator.waitFor(Palette.class);
        // The 16x12 image is scaled to 32x6, and the bottom-right pixel (31,5) is still blue.
        assertEquals(32 + "x" + 6, Palette.currentLayer.width + "x" + Palette.currentLayer.height);
        assertEquals(BLUE, Emulator.pixel(Palette.currentLayer.toImage(true), 31, 5));
        Emulator.press(35, 35, -2, -2, -2, -5, -1, -5);
        Emulator.waitFor(ResizeCanvas.class);
        Emulator.press(-4, -4, -5, -3, -3, 49, 54, -6); // keep ratio on, width 16
        Emulator.waitFor(Palette.class);
        // Keeping the ratio of 32x6 at width 16 gives a height of 6 × 16 / 32 = 3.
        assertEquals(16 + "x" + 3, Palette.currentLayer.width + "x" + Palette.currentLayer.height);

        // pasteImage fills the clipboard and Edit, Paste floats it, so the next resize scales the
        // clipboard instead of the layer.
        Palette.pasteImage(halves(RED, BLUE));
        Emulator.press(35, 35, -2, -5, -1, -1, -1, -1, -5); // Edit, Paste
        Emulator.press(35, 35, -2, -2, -2, -5, -1, -5);
        Emulator.waitFor(ResizeCanvas.class);
        // 3 x 1, list opened and moved to Bilinear
        Emulator.press(51, -4, 49, -4, -4, -5, -4, -4, -5, -6);
        Emulator.waitFor(Palette.class);
        // The scaled clipboard is read from the history snapshot at historyIndex.
        Image clip = Palette.snapshots[Palette.historyIndex];
        assertEquals(3 + "x" + 1, clip.getWidth() + "x" + clip.getHeight());
        int mixed = Emulator.pixel(clip, 1, 0);
        // Bilinear scaling from 16 to 3 pixels mixes red and blue in the middle pixel, so each of
        // those channels lies within 4 of 0x80.
        assertTrue(Integer.toHexString(mixed), Math.abs((mixed >> 16 & 0xFF) - 0x80) < 4 && Math.abs((mixed & 0xFF) - 0x80) < 4);
        // The layer under the clipboard keeps its width of 16.
        assertEquals(16, Palette.currentLayer.width);
        Emulator.press(-8);
    }

    @Test
    public void nameScreenKeyZeroAndAModeChangeWithALongCyrillicPick() throws Exception {
        Emulator.press(Main.KeyCodes.EXPORT);
        choose(2, -4);
        FileNameCanvas names = (FileNameCanvas) saveHere();
        ((StringBuffer) Emulator.field(names, "fileName")).setLength(0);
        // 0 in mode ABC, then the fifth letter of 3 in mode 2, committed in mode ABC by the next key
        type(48, 42, 42, 51, 51, 51, 51, 51, 42, 42, 50);
        Thread.sleep(900);
        type();
        assertEquals("DA", Emulator.field(names, "fileName").toString());
        type(-6);
        // -6 saves the typed name as DA.png.
        read(written("DA.png"), 16, 12, 0, 0, RED);
    }
}
