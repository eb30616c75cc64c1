/*
 * Checks two ways an outside picture becomes an editor layer: a camera snapshot taken in the
 * viewfinder form, and one frame grabbed from a video opened in the file browser. Each test opens
 * the editor on a 100x80 canvas and moves between screens with key presses. Private fields and
 * commands are reached with Emulator.field, and commands are fired directly. Results are checked
 * as layer size and a sampled pixel of the new layer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.FileOutputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import Main.PPM;

/** The camera snapshot (Image menu) and a video frame grab (file browser), through the stand-in media devices. */
public class CameraVideoFrameTest {
    /** The stand-in frame's second colour bar (x 22..43, y 0..107). */
    private static final int YELLOW = 0xFFFFFF00;

    /**
     * One emulator is shared by every test in the class, so each test starts on whatever screen
     * the one before it left.
     */
    @BeforeClass
    public static void startEnglish() throws Exception {
        Emulator.startTo(0);
    }

    /** The editor with a 100x80 canvas, as New leaves it. */
    private static void openEditor() throws Exception {
        // Sets the canvas size directly instead of going through the New dialog. Waiting for
        // Palette makes sure the editor is current before any keys are sent.
        PPM.host.mainScreen.initCanvas(100, 80);
        PPM.display.setCurrent(PPM.host.mainScreen);
        Emulator.waitFor(Palette.class);
    }

    @Test
    public void cameraSnapshotSavedIntoTheEditorGivesALayerOfTheFrameSize() throws Exception {
        // The encoding choice is built from this property. Two space-separated entries give two
        // items, and the second is encoding=jpeg.
        System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
        openEditor();
        // Pound pressed twice (MIDP code 35) brings up the editor's menu.
        Emulator.press(35, 35);
        Emulator.waitFor(MenuCanvas.class);
        Emulator.press(-2, -2, -2, -5);
        Emulator.press(-2, -2, -2, -2, -5);
        // The viewfinder form holds the preview image at item 0 and the encoding choice at item 1.
        Form form = Emulator.waitFor(Form.class);
        ChoiceGroup encodings = (ChoiceGroup) form.get(1);
        assertEquals(2, encodings.size());
        assertEquals("encoding=jpeg", encodings.getString(1));

        // The form's listener is the viewfinder screen, which owns the snapshot, save and back
        // commands.
        Object screen = Emulator.field(form, "listener");
        Emulator.command((Command) Emulator.field(screen, "snapshotCommand"));
        // After a snapshot the preview is 176 wide. Saving makes it the current layer at the full
        // 176x144 frame size, not the 100x80 canvas size.
        assertEquals(176, ((ImageItem) form.get(0)).getImage().getWidth());
        Emulator.command((Command) Emulator.field(screen, "saveCommand"));
        assertSame(PPM.host.mainScreen, Emulator.waitFor(Palette.class));
        assertEquals(176, Palette.currentLayer.width);
        assertEquals(144, Palette.currentLayer.height);
        // Pixel (30,50) falls in the frame's second colour bar, so yellow shows that pixels came
        // through, not just the size.
        assertEquals(YELLOW, Emulator.pixel(Palette.currentLayer.toImage(true), 30, 50));
    }

    @Test
    public void cameraKeyOpensTheViewfinderAndBackReturnsToTheEditor() throws Exception {
        // With the property cleared, the encoding choice has a single "default" entry.
        System.clearProperty("video.snapshot.encodings");
        openEditor();
        // By the test's name this is the camera key; it reaches the viewfinder without going
        // through the menu.
        Emulator.press(-34);
        Form form = Emulator.waitFor(Form.class);
        assertEquals("default", ((ChoiceGroup) form.get(1)).getString(0));
        Emulator.command((Command) Emulator.field(Emulator.field(form, "listener"), "backCommand"));
        assertSame(PPM.host.mainScreen, Emulator.current());
    }

    @Test
    public void videoFrameCapturedWithFireReachesTheEditor() throws Exception {
        // A 64-byte zero-filled file with a .3gp name is enough for the player to reach STARTED.
        FileOutputStream out = new FileOutputStream(Emulator.file("clip.3gp"));
        out.write(new byte[64]);
        out.close();
        openEditor();
        Emulator.press(35, 35);
        Emulator.waitFor(MenuCanvas.class);
        Emulator.press(-5, -2, -5);
        Emulator.waitFor(FileBrowser.class);
        Emulator.press(-5, -5);
        VideoPlayerScreen video = Emulator.waitFor(VideoPlayerScreen.class);
        Player player = (Player) Emulator.field(video, "player");
        assertEquals(Player.STARTED, player.getState());
        // After key 0 the player screen is not in full-screen mode.
        Emulator.press(48);
        assertEquals(false, Emulator.field(video, "fullScreen"));
        // These presses seek the player to a media time of exactly 2000.
        Emulator.press(-4, -4, -3);
        assertEquals(2000L, player.getMediaTime());

        Emulator.press(-5);
        // The grabbed frame is painted 16 pixels lower on screen, so frame row 50 is sampled at
        // screen row 66.
        assertEquals(YELLOW, Emulator.pixel(Emulator.paint(), 30, 16 + 50));
        // Leaving the snapshot view resumes playback and clears showingSnapshot.
        Emulator.press(-7);
        assertEquals(Player.STARTED, player.getState());
        assertEquals(false, Emulator.field(video, "showingSnapshot"));

        // Capturing and accepting the frame hands it to the editor, closes the player and closes
        // the file connection.
        Emulator.press(-5, -5);
        assertSame(PPM.host.mainScreen, Emulator.waitFor(Palette.class));
        assertEquals(176, Palette.currentLayer.width);
        assertEquals(YELLOW, Emulator.pixel(Palette.currentLayer.toImage(true), 30, 50));
        assertEquals(Player.CLOSED, player.getState());
        assertFalse(((FileConnection) Emulator.field(video, "file")).isOpen());
    }

    @Test
    public void videoThatCannotBeOpenedReleasesTheFileAndAKeyGoesBack() throws Exception {
        // An empty clip is created so the browser lists it.
        new FileOutputStream(Emulator.file("away.3gp")).close();
        openEditor();
        Emulator.press(35, 35);
        Emulator.waitFor(MenuCanvas.class);
        Emulator.press(-5, -2, -5);
        Emulator.waitFor(FileBrowser.class);
        Emulator.press(-5);
        // the file goes (a memory card taken out) while the browser still lists it
        Emulator.file("away.3gp").delete();
        Emulator.press(-5);
        VideoPlayerScreen video = Emulator.waitFor(VideoPlayerScreen.class);
        // Even though opening fails, the screen's file connection ends up closed.
        assertFalse(((FileConnection) Emulator.field(video, "file")).isOpen());
        Emulator.press(-5);
        Emulator.waitFor(FileBrowser.class);
        Emulator.press(-7); // back up to the roots, where the other cases start
    }
}
