/*
 * Opens a file from the device file system and shows it either as a buffer sized to the current
 * layer or as a GIF whose frames the user steps through. The constructor decodes everything up
 * front and closes the file, so paint and keyPressed work only on the decoded media. Confirm
 * copies the shown image into Palette under the file's base name and returns to the main screen.
 * The right soft key goes back to the screen passed to the constructor.
 */
package unnamed;

import Main.PPM;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileViewScreen extends BaseCanvas {
    private int width;
    private int height;
    private int currentIndex;
    /**
     * Stays 1 on the buffer path, so the frame keys keep currentIndex at 0 there.
     */
    private int frameCount;
    private boolean isVideo;
    private Object media;
    private String name;
    private Displayable previous;

    public FileViewScreen(Displayable previous, String path, boolean isVideo) {
        try {
            setFullScreenMode(true);
            this.isVideo = isVideo;
            this.previous = previous;
            currentIndex = 0;
            frameCount = 1;
            width = getWidth();
            height = getHeight();
            FileConnection connection;
            InputStream stream = (connection = (FileConnection) Connector.open("file://" + path, Connector.READ)).openInputStream();
            // 47 and 46 are the characters '/' and '.', so "/e/pics/cat.gif" gives the name "cat".
            String fileName = path.substring(path.lastIndexOf(47) + 1);
            name = fileName.substring(0, fileName.lastIndexOf(46));
            if (isVideo) {
                int w, h;
                try {
                    w = Palette.currentLayer.width;
                    h = Palette.currentLayer.height;
                    // A layer smaller than 5 pixels in either dimension, or a failure reading the
                    // layer, falls back to the screen size.
                    if (w < 5 || h < 5) {
                        w = width;
                        h = height;
                    }
                } catch (Exception ex) {
                    w = width;
                    h = height;
                }
                media = new ImageBuffer(stream, w, h);
            } else {
                media = new GifDecoder();
                ((GifDecoder) media).load(stream);
                frameCount = ((GifDecoder) media).getFrameCount();
            }

            // The stream and connection are closed only after decoding has read from them.
            if (stream != null) {
                stream.close();
            }

            if (connection != null) {
                connection.close();
            }

        } catch (Throwable thrown) {
            // The throw keyword tells the compiler this path ends here. rethrow throws by itself,
            // so its return value is never produced.
            throw rethrow(thrown);
        }

    }

    public final void paint(Graphics graphics) {
        setFullScreenMode(true);
        graphics.setColor(Main.Theme.background);
        graphics.fillRect(0, 0, width, height);
        if (isVideo) {
            ((ImageBuffer) media).render(graphics);
            Painter.drawTopBar(graphics, name);
        } else {
            // Anchor 3 is HCENTER | VCENTER, which centers the frame on the screen.
            graphics.drawImage(((GifDecoder) media).getFrame(currentIndex), width / 2, height / 2, 3);
            Painter.drawTopBar(graphics, String.valueOf(currentIndex + 1));
        }

        Painter.drawBottomBar(graphics, Main.Strings.values[5], Main.Strings.values[47]);
    }

    protected final void sizeChanged(int w, int h) {
        width = getWidth();
        height = getHeight();
        super.sizeChanged(w, h);
    }

    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int action;
        // Game actions 5 and 2 are RIGHT and LEFT. With 4 frames, RIGHT on index 3 wraps to 0 and
        // LEFT on index 0 wraps to 3.
        if ((action = getGameAction(keyCode)) == 5) {
            ++currentIndex;
            if (currentIndex >= frameCount) {
                currentIndex = 0;
            }
        } else if (action == 2) {
            --currentIndex;
            if (currentIndex < 0) {
                currentIndex = frameCount - 1;
            }
        } else if (action != 8 && keyCode != 53 && keyCode != Main.KeyCodes.SOFT_LEFT) {
            if (keyCode == Main.KeyCodes.SOFT_RIGHT) {
                PPM.display.setCurrent(previous);
            }
        } else {
            PPM.host.baseName = name;
            Image image;
            if (isVideo) {
                image = ((ImageBuffer) media).getImage();
            } else {
                image = ((GifDecoder) media).getFrame(currentIndex);
            }

            Palette.setImage(image);
            PPM.display.setCurrent(PPM.host.mainScreen);
        }

        repaint();
    }

    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
