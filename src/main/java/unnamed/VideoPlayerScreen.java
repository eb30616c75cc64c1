/*
 * Full-screen canvas that plays a video file through the Mobile Media API and can grab a frame
 * into the editor. The constructor opens the file and starts a Player drawing directly on this
 * canvas; if setup fails, videoControl is null and the next key returns to the previous screen.
 * keyPressed drives playback: 0 toggles full screen and left/right seek. FIRE or soft-left first
 * freezes on a snapshot, then on a second press hands it to Palette and returns to the main
 * screen; soft-right either resumes from a snapshot or closes. closePlayer releases the player,
 * stream and file before switching screens.
 */
package unnamed;

import Main.PPM;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class VideoPlayerScreen extends BaseCanvas
{

    private int width;
    private int height;
    private Displayable previousScreen;
    /**
     * The file connection and its input stream are closed in closePlayer or after a failed setup.
     */
    private FileConnection file;
    private InputStream fileStream;
    private VideoControl videoControl;
    private Player player;
    /**
     * True while playback is stopped on a captured frame that paint draws.
     */
    private boolean showingSnapshot;
    private boolean fullScreen;
    private Image snapshot;

    public VideoPlayerScreen(Displayable displayable, String path)
    {
        showingSnapshot = false;
        fullScreen = true;
        setFullScreenMode(true);
        previousScreen = displayable;
        width = getWidth();
        height = getHeight();
        try
        {
            // Opened in mode 1 (Connector.READ); the stream is used only if the URL-based player
            // below cannot be created.
            file = (FileConnection)Connector.open((new StringBuffer()).append("file://").append(path).toString(), 1);
            fileStream = file.openInputStream();
            try
            {
                player = Manager.createPlayer((new StringBuffer()).append("file://").append(path).toString());
            }
            catch(Exception e)
            {
                // fall back to a stream player with a content type guessed from the extension
                String lowerPath = path.toLowerCase();
                String contentType = "";
                if(lowerPath.endsWith(".3gp"))
                    contentType = "video/3gpp";
                else
                if(lowerPath.endsWith(".mp4"))
                    contentType = "video/mp4";
                else
                if(lowerPath.endsWith(".wmv"))
                    contentType = "video/x-ms-wmv";
                else
                if(lowerPath.endsWith(".mpeg"))
                    contentType = "video/mpeg";
                player = Manager.createPlayer(fileStream, contentType);
            }
            // realize has to come before getControl, and the control is bound with mode 1,
            // VideoControl.USE_DIRECT_VIDEO, onto this canvas.
            player.realize();
            videoControl = (VideoControl)player.getControl("VideoControl");
            videoControl.initDisplayMode(1, this);
            videoControl.setDisplayFullScreen(fullScreen);
            // Centres the source frame: for example, a 240 by 320 screen and a 176 by 144 video
            // give the location (32, 88).
            videoControl.setDisplayLocation(width / 2 - videoControl.getSourceWidth() / 2, height / 2 - videoControl.getSourceHeight() / 2);
            try
            {
                // A failure to set the size is ignored, so playback still starts at the default
                // size.
                videoControl.setDisplaySize(videoControl.getSourceWidth(), videoControl.getSourceHeight());
            }
            catch(Exception mediaexception) { }
            videoControl.setVisible(true);
            player.start();
            return;
        }
        catch(Exception exception)
        {
            // Nothing plays: what was opened is released, and keyPressed goes back on any key.
            videoControl = null;
            // Exceptions here, including those from fields that are still null, are ignored.
            try
            {
                file.close();
                fileStream.close();
                player.close();
            }
            catch(Exception closeException) { }
            return;
        }
    }

    protected final void paint(Graphics g)
    {
        setFullScreenMode(true);
        g.setColor(Main.Config.backgroundColor);
        g.fillRect(0, 0, width, height);
        // The player draws the video itself; paint only clears the canvas and, when frozen,
        // centres the snapshot (anchor 3, HCENTER | VCENTER).
        if(showingSnapshot)
            g.drawImage(snapshot, width / 2, height / 2, 3);
    }

    protected final void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
        // Setup failed, so any key leaves the screen.
        if(videoControl == null)
        {
            PPM.display.setCurrent(previousScreen);
            return;
        }
        int gameAction = getGameAction(keyCode);
        // Key code 48 is the 0 key.
        if(keyCode == 48)
        {
            fullScreen = !fullScreen;
            try
            {
                videoControl.setDisplayFullScreen(fullScreen);
            }
            catch(MediaException mediaexception)
            {
                mediaexception.printStackTrace();
            }
            repaint();
            return;
        }
        if(gameAction == Canvas.FIRE || keyCode == Main.KeyCodes.SOFT_LEFT)
        {
            // Second press on a frozen frame: an empty editor first gets a canvas of the
            // snapshot's size. previousScreen is redirected so that closePlayer lands on the main
            // screen.
            if(showingSnapshot)
            {
                if(Palette.currentLayer == null)
                    PPM.host.mainScreen.initCanvas(snapshot.getWidth(), snapshot.getHeight());
                Palette.setImage(snapshot);
                previousScreen = PPM.host.mainScreen;
                closePlayer();
                return;
            }
            try
            {
                // getSnapshot(null) returns the frame in the platform's default encoding, which
                // Image.createImage decodes. A failure leaves showingSnapshot false, but the
                // player is still stopped below.
                byte snapshotData[] = videoControl.getSnapshot(null);
                snapshot = Image.createImage(new ByteArrayInputStream(snapshotData));
                showingSnapshot = true;
                repaint();
            }
            catch(Exception exception) { }
            try
            {
                player.stop();
            }
            catch(MediaException mediaexception1)
            {
                mediaexception1.printStackTrace();
            }
            return;
        }
        if(gameAction == 2)
        {
            try
            {
                long mediaTime;
                // Media time is in microseconds, so each press steps 2000. Seeking back happens
                // only while the result stays above 0; for example, at 1500 nothing happens.
                if((mediaTime = player.getMediaTime()) - 2000L > 0L)
                    player.setMediaTime(mediaTime - 2000L);
                return;
            }
            catch(MediaException mediaexception2)
            {
                mediaexception2.printStackTrace();
            }
            return;
        }
        if(gameAction == 5)
        {
            try
            {
                long mediaTime;
                // Seeking forward happens only while the result stays short of getDuration; a
                // duration of Player.TIME_UNKNOWN (-1) blocks it.
                if((mediaTime = player.getMediaTime()) + 2000L < player.getDuration())
                    player.setMediaTime(mediaTime + 2000L);
                return;
            }
            catch(MediaException mediaexception3)
            {
                mediaexception3.printStackTrace();
            }
            return;
        }
        // Soft-right on a snapshot discards it and resumes playback; otherwise it closes the
        // player and goes back.
        if(keyCode == Main.KeyCodes.SOFT_RIGHT)
            if(showingSnapshot)
            {
                showingSnapshot = !showingSnapshot;
                repaint();
                try
                {
                    player.start();
                }
                catch(MediaException mediaexception4)
                {
                    mediaexception4.printStackTrace();
                }
                return;
            } else
            {
                closePlayer();
                return;
            }
    }

    /**
     * Stops and releases the player, then the stream and file, ignoring exceptions. The previous
     * screen, or the main screen after a snapshot was used, is always shown at the end.
     */
    private void closePlayer()
    {
        try
        {
            player.stop();
            player.deallocate();
            player.close();
            fileStream.close();
            file.close();
            videoControl = null;
        }
        catch(Exception exception) { }
        PPM.display.setCurrent(previousScreen);
    }
}
