/*
 * Runs an album server on a temporary folder and points the started program at it, then reaches
 * the upload form from the editor by key presses. openUploadForm fills in login and password and
 * sends the upload command; the tests expect this to fill albumChoice or to write a refusal into
 * messageField. The server, its folder and one editor session are shared by all tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Upload to the web album: UploadForm and MultipartPoster against the stand-in server in stubs/. */
public class UploadTest {
    static AlbumServer server;
    static File folder;

    @BeforeClass
    public static void startServerAndEditor() throws Exception {
        // Files uploaded by the tests land here, and the assertions read them back from this
        // folder.
        folder = Files.createTempDirectory("albums").toFile();
        server = new AlbumServer(0, "user", "secret", folder);
        // The server is made with port 0 and its port is read back through server.port() for the
        // host line handed to the program. After -5 opens the size screen, -6 accepts it and the
        // editor opens.
        Emulator.startTo(0, "PPM-Host: localhost:" + server.port());
        Emulator.press(-5);
        Emulator.waitFor(SizeInputCanvas.class);
        Emulator.press(-6);
        Emulator.waitFor(Palette.class);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** From the editor or the save-mode browser: export as 8-bit PNG, browser menu, Upload. */
    static UploadForm openUploadForm(String login, String password) throws Exception {
        // This check lets a test start either in the editor, going through export, or already in
        // the file browser.
        if (Emulator.current() instanceof Palette) {
            Emulator.press(Main.KeyCodes.EXPORT);
            Emulator.waitFor(ImageExportCanvas.class);
            Emulator.press(-4, -6);
        }
        Emulator.waitFor(FileBrowser.class);
        Emulator.press(-6, -2, -5);
        UploadForm form = Emulator.waitFor(UploadForm.class);
        ((TextField) Emulator.field(form, "loginField")).setString(login);
        Emulator.press(-2); // down to the password field, as the user does
        ((TextField) Emulator.field(form, "passwordField")).setString(password);
        // This first upload command is sent before any album is chosen; the tests expect the album
        // list or the refusal after it.
        Emulator.command((Command) Emulator.field(form, "uploadCommand"));
        return form;
    }

    static String message(UploadForm form) throws Exception {
        return ((TextField) Emulator.field(form, "messageField")).getString();
    }

    @Test
    public void albumListThenUploadStoresTheImageAndShowsItsAddress() throws Exception {
        // The login is "User" although the server was made with "user"; the album list is still
        // expected.
        UploadForm form = openUploadForm("User", "secret");
        ChoiceGroup albums = (ChoiceGroup) Emulator.field(form, "albumChoice");
        assertEquals(2, albums.size());
        assertEquals("Photos", albums.getString(1));
        albums.setSelectedIndex(1, true);
        ((TextField) Emulator.field(form, "descriptionField")).setString("a test");
        Emulator.command((Command) Emulator.field(form, "uploadCommand"));

        String address = "http://localhost:" + server.port() + "/albums/files/image.png";
        assertEquals(address, message(form));
        File stored = new File(folder, "image.png");
        // The stored file must equal imageData byte for byte and decode to a PNG as wide as the
        // current layer; the description is kept in image.png.txt as UTF-8.
        assertArrayEquals((byte[]) Emulator.field(form, "imageData"), Files.readAllBytes(stored.toPath()));
        assertEquals(Palette.currentLayer.width, javax.imageio.ImageIO.read(stored).getWidth());
        assertEquals("a test", new String(Files.readAllBytes(new File(folder, "image.png.txt").toPath()), "UTF-8"));
        Emulator.command((Command) Emulator.field(form, "backCommand"));
        Emulator.waitFor(Palette.class);
    }

    /** The album list reply split into lines: the last line counts also without a newline after it. */
    @Test
    public void albumListLinesWithAndWithoutTheLastNewline() throws Exception {
        // split is private and static, so it is reached by reflection and invoked with a null
        // target.
        java.lang.reflect.Method split = UploadForm.class.getDeclaredMethod("split", String.class, String.class);
        split.setAccessible(true);
        assertArrayEquals(new String[] {"Drawings//11"}, (String[]) split.invoke(null, "Drawings//11", "\n"));
        assertArrayEquals(new String[] {"Drawings//11", "Photos//12"}, (String[]) split.invoke(null, "Drawings//11\nPhotos//12", "\n"));
        assertArrayEquals(new String[] {"Drawings//11", "Photos//12"}, (String[]) split.invoke(null, "Drawings//11\nPhotos//12\n", "\n"));
    }

    @Test
    public void wrongPasswordShowsTheRefusal() throws Exception {
        UploadForm form = openUploadForm("user", "guess");
        // A refused login leaves albumChoice null and puts the refusal text into the message
        // field.
        assertEquals(null, Emulator.field(form, "albumChoice"));
        assertFalse(message(form).indexOf("Wrong login or password") < 0);
        Emulator.command((Command) Emulator.field(form, "backCommand"));
    }
}
