/*
 * Opens and converts files that hold several images or change the editor's settings, all reached
 * through the editor's file browser: animated GIF, SWF, layered PSD, numbered PNG frames, bitmap
 * fonts, brushes and scripts. Test data comes from javax.imageio or is written byte by byte into
 * the emulator's c/ folder. Navigation is done by key presses: fileMenu opens an item of the
 * editor's File section, browse walks from the roots into c/ and selects an entry, menu picks a
 * browser menu item, and tool selects an editor tool. All tests start from the editor that
 * startWithImage brings up once, and they share the emulator and its files.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import Main.Config;
import Main.PPM;

/** Multi-frame files and files that change the editor, opened from the file browser on c/. */
public class MultiFrameFilesTest {
    /**
     * The frame colours, red, green and blue, as opaque ARGB values for direct comparison.
     */
    static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};

    @BeforeClass
    public static void startWithImage() throws Exception {
        Emulator.startTo(0);
        // -5 on the start menu leads to the size screen, where -6 accepts the offered size and
        // leaves a new image in the editor.
        Emulator.press(-5);
        Emulator.waitFor(SizeInputCanvas.class);
        Emulator.press(-6);
    }

    /** File, New in the editor's menu, at the offered size: a white image. */
    static Palette newImage() throws Exception {
        fileMenu(0);
        Emulator.waitFor(SizeInputCanvas.class);
        Emulator.press(-6);
        return Emulator.waitFor(Palette.class);
    }

    /** The editor's cursor on the image. */
    static int[] cursor(Palette editor) throws Exception {
        // Cursor and pan are screen-side values, and subtracting the pan gives the image
        // coordinates that layer pixels are read at.
        return new int[] {(Integer) Emulator.field(editor, "cursorX") - (Integer) Emulator.field(editor, "panX"),
                (Integer) Emulator.field(editor, "cursorY") - (Integer) Emulator.field(editor, "panY")};
    }

    /** Writes 20x10 frames of the given colours, as one GIF or as numbered PNG files. */
    static void writeFrames(File gif, File folder) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        // A null gif switches to PNG mode: no stream is opened, and each frame becomes
        // folder/1.png, 2.png and 3.png.
        ImageOutputStream out = gif == null ? null : ImageIO.createImageOutputStream(gif);
        if (out != null) {
            writer.setOutput(out);
            // prepareWriteSequence must come before writeToSequence, and endWriteSequence finishes
            // the animation; null metadata leaves the writer's defaults.
            writer.prepareWriteSequence(null);
        }
        for (int i = 0; i < COLORS.length; i++) {
            BufferedImage frame = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
            // 200 is 20 × 10 pixels: p % 20 is the column and p / 20 the row.
            for (int p = 0; p < 200; p++) {
                frame.setRGB(p % 20, p / 20, COLORS[i]);
            }
            if (out != null) {
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            } else {
                folder.mkdirs();
                ImageIO.write(frame, "png", new File(folder, (i + 1) + ".png"));
            }
        }
        if (out != null) {
            writer.endWriteSequence();
            out.close();
        }
    }

    static void write(String name, byte[] data) throws Exception {
        // Emulator.file resolves names in the folder that browse enters as c/, so this file shows
        // up there.
        FileOutputStream out = new FileOutputStream(Emulator.file(name));
        out.write(data);
        out.close();
    }

    /** From the editor's menu (File, Open) into c/ and the given folders, with the cursor on the last entry named. */
    static FileBrowser browse(String... names) throws Exception {
        // An already-shown browser is reused; otherwise File, Open brings it up.
        if (!(Emulator.current() instanceof FileBrowser)) {
            fileMenu(1);
        }
        FileBrowser browser = Emulator.waitFor(FileBrowser.class);
        while (!browser.currentPath.equals("/")) {
            Emulator.press(-7);
        }
        // At the root, -5 enters the selected first root.
        Emulator.press(-5);
        for (int n = 0; n < names.length; n++) {
            String[] entries = (String[]) Emulator.field(browser, "entries");
            // There is no bound here, so a name that is not listed runs past the array and throws.
            for (int i = 0; !entries[i].equals(names[n]); i++) {
                Emulator.press(-2);
            }
            // Every name but the last is a folder and is entered, while the last stays selected
            // for the caller.
            if (n < names.length - 1) {
                Emulator.press(-5);
            }
        }
        return browser;
    }

    /** From the editor, the item at this place in the menu's File section (0 New, 1 Open). */
    static void fileMenu(int item) throws Exception {
        // Returning to the editor first makes the menu reachable from wherever the previous test
        // left off.
        PPM.display.setCurrent(PPM.host.mainScreen);
        Emulator.waitFor(Palette.class);
        // 35 is pressed, with a pause, until the menu screen is current.
        while (!(Emulator.current() instanceof MenuCanvas)) {
            Emulator.press(35);
            Thread.sleep(50);
        }
        MenuCanvas sections = Emulator.waitFor(MenuCanvas.class);
        Emulator.press(-5);
        // Waits for the section list to give way to the section's items before counting the -2
        // presses.
        while (Emulator.current() == sections) {
            Thread.sleep(25);
        }
        for (int i = 0; i < item; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
    }

    /** Opens the browser's menu on the selected entry and chooses the item with this label. */
    static void menu(FileBrowser browser, String item) throws Exception {
        Emulator.press(-6);
        String[] items = (String[]) Emulator.field(browser, "menuItems");
        for (int i = 0; !items[i].equals(item); i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
    }

    /** Picks a tool in the editor's tool list (left soft shows the hint, then hides the panel: the list). */
    static void tool(int id) throws Exception {
        Emulator.waitFor(Palette.class);
        // -6 is pressed, with a repaint and a pause after each press, until the tool list is
        // shown.
        while (!(Emulator.current() instanceof TilePickerCanvas)) {
            Emulator.press(-6);
            Emulator.paint();
            Thread.sleep(100);
        }
        // -4 steps through the tools until the selected id matches, and an id that never comes up
        // keeps the loop running.
        while ((Byte) Emulator.field(Emulator.waitFor(TilePickerCanvas.class), "selected") != id) {
            Emulator.press(-4);
        }
        Emulator.press(-5);
        Emulator.waitFor(Palette.class);
    }

    static int layerPixel(int x, int y) {
        // Reads the layer itself, not the painted screen.
        return Emulator.pixel(Palette.currentLayer.toImage(true), x, y);
    }

    /** The pixel in the middle of the shown screen. */
    static int centre() throws Exception {
        Image shot = Emulator.paint();
        return Emulator.pixel(shot, shot.getWidth() / 2, shot.getHeight() / 2);
    }

    @Test
    public void gifViewerTakesFrameTwoIntoTheEditorAndSwfShows() throws Exception {
        writeFrames(Emulator.file("anim.gif"), null);
        browse("anim.gif");
        Emulator.press(-5);
        Emulator.waitFor(FileViewScreen.class);
        // The viewer opens on frame 1, red; -3 steps back from frame 1 and wraps to frame 3, blue.
        assertEquals(COLORS[0], centre());
        Emulator.press(-3);
        assertEquals(COLORS[2], centre());
        // -4 twice steps forward from frame 3 to 1 and then 2, so -5 takes the green frame into
        // the editor.
        Emulator.press(-4, -4);
        assertEquals(COLORS[1], centre());
        Emulator.press(-5);
        Emulator.waitFor(Palette.class);
        assertEquals("anim", PPM.host.baseName);
        assertEquals(20, Palette.currentLayer.width);
        assertEquals(COLORS[1], layerPixel(5, 5));

        // Only the 'FWS' signature and version byte with no content, yet more than 50 of the 200
        // pixels are expected to come out as grey 808080.
        write("movie.swf", new byte[] {'F', 'W', 'S', 9});
        browse("movie.swf");
        Emulator.press(-5);
        Emulator.waitFor(FileViewScreen.class);
        // Renders the viewer once before it is left.
        Emulator.paint();
        Emulator.press(-5);
        Emulator.waitFor(Palette.class);
        assertEquals("movie", PPM.host.baseName);
        int grey = 0;
        for (int p = 0; p < 200; p++) {
            grey += layerPixel(p % 20, p / 20) == 0xFF808080 ? 1 : 0;
        }
        assertTrue(grey > 50);
    }

    @Test
    public void aniGifToPngWritesTheFramesSideBySideAndTheBrowserListsIt() throws Exception {
        writeFrames(Emulator.file("strip.gif"), null);
        FileBrowser browser = browse("strip.gif");
        menu(browser, "AniGif->Png");
        Emulator.waitFor(FileBrowser.class);
        BufferedImage strip = ImageIO.read(Emulator.file("strip.gif.png"));
        // Three 20-pixel frames side by side make 60, and x = 45 falls in 40..59, the third frame,
        // which is blue.
        assertEquals(60, strip.getWidth());
        assertEquals(COLORS[2], strip.getRGB(45, 5));
        assertTrue(java.util.Arrays.asList((String[]) Emulator.field(browser, "entries")).contains("strip.gif.png"));
        // The strip is replaced with a 1-byte file, and converting again must leave it untouched,
        // so its length stays 1.
        write("strip.gif.png", new byte[1]);
        menu(browser, "AniGif->Png");
        assertEquals(1, Emulator.file("strip.gif.png").length());
    }

    @Test
    public void extractWritesGifFramesAndPsdImagesInTheChosenFormat() throws Exception {
        writeFrames(Emulator.file("clip.gif"), null);
        FileBrowser browser = browse("clip.gif");
        menu(browser, "Extract frames");
        final SaveOptionsScreen options = Emulator.waitFor(SaveOptionsScreen.class);
        // These option presses lead to .jpg output, as the files read below show.
        Emulator.press(-1, -1, -3);
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is captured so the test can see whether the held fire key started a second
        // save that printed an exception.
        System.setErr(new PrintStream(printed, true));
        Emulator.serially(() -> { // fire held down: pressed, then repeated
            options.keyPressed(-5);
            options.keyRepeated(-5);
            return null;
        });
        Emulator.waitFor(FileBrowser.class);
        // The extra 500 ms gives any second save time to run and print before err is restored.
        Thread.sleep(500);
        System.setErr(err);
        assertTrue(printed.toString(), !printed.toString().contains("Exception")); // no second save into the same folder
        for (int i = 1; i <= 3; i++) {
            // JPEG is lossy, so masking with F0F0F0 compares only the top four bits of each
            // channel.
            assertEquals(COLORS[i - 1] & 0xF0F0F0, ImageIO.read(Emulator.file("clip/" + i + ".jpg")).getRGB(5, 5) & 0xF0F0F0);
        }
        assertEquals(84, Config.saveQuality);
        // There are only three frames, so no fourth file may appear.
        assertTrue(!Emulator.file("clip/4.jpg").exists());

        write("layers.psd", psd(4, 3, 0xFF0000, 0x00FF00));
        menu(browse("layers.psd"), "Extract frames");
        Emulator.waitFor(SaveOptionsScreen.class);
        // These presses choose the format whose files end in .bmp.
        Emulator.press(-2, -5);
        Emulator.waitFor(FileBrowser.class);
        // 1.bmp is the merged image, which psd fills with the last colour (green); 2 and 3 are the
        // layers in order, red then green.
        assertEquals(0xFF00FF00, ImageIO.read(Emulator.file("layers/1.bmp")).getRGB(1, 1));
        assertEquals(0xFFFF0000, ImageIO.read(Emulator.file("layers/2.bmp")).getRGB(1, 1));
        assertEquals(0xFF00FF00, ImageIO.read(Emulator.file("layers/3.bmp")).getRGB(1, 1));

        menu(browse("clip.gif"), "Extract frames");
        assertEquals(85, Emulator.field(Emulator.waitFor(SaveOptionsScreen.class), "quality")); // not BMP's 24 bits
        Emulator.press(-7);
        int format = Config.saveFormat;
        // The stored format is restored at the end of the test.
        Config.saveFormat = 5; // as the export screen stores PPM
        menu(browse("clip.gif"), "Extract frames");
        Emulator.waitFor(SaveOptionsScreen.class);
        Emulator.paint(); // PPM is not listed on this screen: the paint must not fail
        Emulator.press(-7);
        Config.saveFormat = format;
    }

    /** An RGB PSD of w x h with one layer per colour; the merged image shows the last. */
    static byte[] psd(int w, int h, int... colors) throws Exception {
        ByteArrayOutputStream layers = new ByteArrayOutputStream();
        DataOutputStream l = new DataOutputStream(layers);
        // The layer count is written as a short, followed by one record per colour.
        l.writeShort(colors.length);
        for (int c : colors) {
            // Bounds top, left, bottom, right are 0, 0, h, w; each of the 3 channels then gets its
            // id and a data length of 2 + w*h, a 2-byte compression code plus one raw byte per
            // pixel.
            l.writeInt(0); l.writeInt(0); l.writeInt(h); l.writeInt(w); l.writeShort(3);
            for (int ch = 0; ch < 3; ch++) { l.writeShort(ch); l.writeInt(2 + w * h); }
            // Blend signature and mode, then opacity 255 with clipping, flags and filler all 0,
            // then 12 bytes of extra data: empty mask and blending-range lengths and a 4-byte
            // padded layer name.
            l.writeBytes("8BIMnorm"); l.writeInt(0xFF000000); l.writeInt(12); l.writeInt(0); l.writeInt(0); l.writeInt(0x01410000);
        }
        for (int c : colors) {
            // Channel data follows in record order: each channel has compression 0 and w*h bytes;
            // c >> 16, 8 and 0 give red, green and blue, since writeByte keeps only the low 8
            // bits.
            for (int ch = 0; ch < 3; ch++) { l.writeShort(0); for (int i = 0; i < w * h; i++) l.writeByte(c >> (16 - 8 * ch)); }
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(all);
        // The file header: signature, version 1, 6 reserved bytes, 3 channels, height, width,
        // depth 8 and colour mode 3 (RGB).
        d.writeBytes("8BPS"); d.writeShort(1); d.write(new byte[6]); d.writeShort(3); d.writeInt(h); d.writeInt(w); d.writeShort(8); d.writeShort(3);
        // Empty colour-mode data and image resources.
        d.writeInt(0); d.writeInt(0);
        // The section length is the layer data plus 8: the 4-byte layer-info length before it and
        // the 4-byte global mask length after it.
        d.writeInt(layers.size() + 8); d.writeInt(layers.size()); layers.writeTo(d); d.writeInt(0);
        d.writeShort(0);
        // The merged image is raw planar RGB of the last colour.
        for (int ch = 0; ch < 3; ch++) { for (int i = 0; i < w * h; i++) d.writeByte(colors[colors.length - 1] >> (16 - 8 * ch)); }
        return all.toByteArray();
    }

    @Test
    public void makeGifEncodesTheNumberedFramesWithTheTypedDelay() throws Exception {
        writeFrames(null, Emulator.file("frames"));
        // browse enters frames/ and selects 1.png, the starting frame for Make GIF.
        menu(browse("frames/", "1.png"), "Make GIF");
        GifSaveForm form = Emulator.waitFor(GifSaveForm.class);
        ((TextField) Emulator.field(form, "delayField")).setString("250");
        ((TextField) Emulator.field(form, "pathField")).setString("made");
        // The relative path "made" ends up as frames/made.gif, inside the browsed folder.
        Emulator.command((Command) Emulator.field(form, "okCommand"));
        assertTrue(java.util.Arrays.asList((String[]) Emulator.field(Emulator.waitFor(FileBrowser.class), "entries")).contains("made.gif"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(Emulator.file("frames/made.gif")));
        assertEquals(3, reader.getNumImages(true));
        IIOMetadataNode data = (IIOMetadataNode) reader.getImageMetadata(2).getAsTree("javax_imageio_gif_image_1.0");
        // GIF stores delays in hundredths of a second, so the 250 typed lands as 25 on each frame,
        // checked here on the third.
        assertEquals("25", ((IIOMetadataNode) data.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
        assertEquals(COLORS[2], reader.read(2).getRGB(5, 5));

        menu(browse("frames/", "1.png"), "Make GIF");
        form = Emulator.waitFor(GifSaveForm.class);
        ((TextField) Emulator.field(form, "delayField")).setString("");
        ((TextField) Emulator.field(form, "pathField")).setString("fast");
        // An empty delay field gives a delay of 0.
        Emulator.command((Command) Emulator.field(form, "okCommand"));
        Emulator.waitFor(FileBrowser.class);
        reader.setInput(ImageIO.createImageInputStream(Emulator.file("frames/fast.gif")));
        data = (IIOMetadataNode) reader.getImageMetadata(2).getAsTree("javax_imageio_gif_image_1.0");
        assertEquals("0", ((IIOMetadataNode) data.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));

        menu(browse("frames/", "1.png"), "Make GIF");
        form = Emulator.waitFor(GifSaveForm.class);
        ((TextField) Emulator.field(form, "pathField")).setString("gone/made"); // no such folder
        // The missing folder makes the save fail with an Alert, and dismissing it returns to the
        // browser.
        Emulator.command((Command) Emulator.field(form, "okCommand"));
        Emulator.waitFor(javax.microedition.lcdui.Alert.class);
        Emulator.command(javax.microedition.lcdui.Alert.DISMISS_COMMAND);
        Emulator.waitFor(FileBrowser.class);
        assertEquals(false, PPM.host.mainScreen.showingSplash); // the editor is not left on the progress screen
    }

    /** A bitmap font of height 5 whose 'A' is a solid 3x5 block. */
    static byte[] font() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Height 5, one glyph, 'A' with width 3, then 16 bits of which the first 15 are set, one
        // for each of the 3 × 5 pixels.
        out.writeByte(5); out.writeShort(1); out.writeChar('A'); out.writeByte(3); out.writeShort(0xFFFE);
        return bytes.toByteArray();
    }

    @Test
    public void ppfGoesIntoAFreeSlotThatTheTextToolDrawsWith() throws Exception {
        write("block.ppf", font());
        FileBrowser browser = browse("block.ppf");
        menu(browser, "View");
        Image sample = (Image) Emulator.field(Emulator.waitFor(ImageViewCanvas.class), "myImage");
        assertEquals(4 + 8 * 2, sample.getWidth());
        assertEquals(0xFF000000, Emulator.pixel(sample, 1, 2));
        Emulator.press(-7);
        Emulator.waitFor(FileBrowser.class);
        // -5 on a font stores it as the PPF font; opening a second font puts it in the other slot,
        // the TTF one.
        Emulator.press(-5);
        Emulator.waitFor(Palette.class);
        assertEquals("block.ppf", Config.ppfFontName);
        write("other.ppf", font());
        browse("other.ppf");
        Emulator.press(-5);
        Emulator.waitFor(Palette.class);
        assertEquals("other.ppf", Config.ttfFontName);

        newImage();
        // With tool 15, -5 opens the font form, where the text becomes "AA" and the source becomes
        // the second-to-last entry, block.ppf.
        tool(15);
        Emulator.press(-5);
        FontSettingsForm form = Emulator.waitFor(FontSettingsForm.class);
        ((TextField) Emulator.field(form, "nameField")).setString("AA");
        ChoiceGroup source = (ChoiceGroup) Emulator.field(form, "fontSourceChoice");
        assertEquals("block.ppf", source.getString(source.size() - 2));
        source.setSelectedIndex(source.size() - 2, true);
        Emulator.command((Command) Emulator.field(form, "okCommand"));
        Emulator.waitFor(Palette.class);
        Emulator.press(-5);
        int[] at = cursor(Emulator.waitFor(Palette.class));
        // With 3-pixel letters, the checks expect column 1 inside the first A, column 3 in the gap
        // and column 5 in the second A, all on row 2 within the 5-pixel height.
        assertEquals(0xFF000000, layerPixel(at[0] + 1, at[1] + 2));
        assertEquals(0xFFFFFFFF, layerPixel(at[0] + 3, at[1] + 2));
        assertEquals(0xFF000000, layerPixel(at[0] + 5, at[1] + 2));
    }

    @Test
    public void ppbBrushIsStampedByThePointTool() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The brush name as UTF, then the shorts 2 and 3, then 6 cell bytes where 1 marks a set
        // cell.
        out.writeUTF("dots"); out.writeShort(2); out.writeShort(3); out.write(new byte[] {1, 0, 1, 0, 1, 0});
        write("dots.ppb", bytes.toByteArray());
        Palette editor = newImage();
        browse("dots.ppb");
        Emulator.press(-5);
        tool(0);
        Emulator.press(-5);
        int[] at = cursor(editor);
        // The checks step by Config.penSize, so each brush cell is expected as a block that wide:
        // black for a set cell, white where the new image shows through.
        int size = Config.penSize;
        assertEquals(0xFF000000, layerPixel(at[0], at[1]));
        assertEquals(0xFFFFFFFF, layerPixel(at[0], at[1] + size));
        assertEquals(0xFF000000, layerPixel(at[0], at[1] + 2 * size));
        assertEquals(0xFF000000, layerPixel(at[0] + size, at[1] + size));
        assertEquals(0xFFFFFFFF, layerPixel(at[0] + size, at[1] + 2 * size));
    }

    @Test
    public void apsScriptResultIsPutInTheEditor() throws Exception {
        // Commands are separated by semicolons, and empty ones at the end are accepted. The checks
        // put the filled rectangle's right edge at column 14 and let it reach the bottom row, 29.
        write("box.aps", "create 40 30; color1 ff0000;fillrect 5 5 10 w;;".getBytes("US-ASCII"));
        browse("box.aps");
        Emulator.press(-5);
        Emulator.waitFor(Palette.class);
        assertEquals(40, Palette.currentLayer.width);
        assertEquals(30, Palette.currentLayer.height);
        assertEquals(0xFFFF0000, layerPixel(14, 29));
        assertEquals(0xFFFFFFFF, layerPixel(15, 5));

        // The octal escape \377 is 0xFF and ISO-8859-1 maps each char to one byte, so the pixels
        // are red, then blue.
        write("p.ppm", "P6\n2 1\n255\n\377\0\0\0\0\377".getBytes("ISO-8859-1"));
        write("open.aps", "open file:///c/p.ppm;".getBytes("US-ASCII"));
        browse("open.aps");
        Emulator.press(-5);
        Emulator.waitFor(Palette.class);
        assertEquals(2, Palette.currentLayer.width);
        assertEquals(0xFF0000FF, layerPixel(1, 0));
    }
}
