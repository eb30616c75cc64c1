// Stand-in for the device's camera/video display (MicroEmulator has none): a text item, a 176x144 test pattern as snapshot.
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.VideoControl;

/**
 * Video control of a StandInPlayer. The source is 176x144; a snapshot is a generated test pattern.
 */
public final class StandInVideoControl implements VideoControl {
    private static final int SOURCE_WIDTH = 176;
    private static final int SOURCE_HEIGHT = 144;

    public Object initDisplayMode(int mode, Object arg) {
        if (mode == USE_GUI_PRIMITIVE) {
            return new StringItem("", "camera");
        }
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) throws MediaException {
    }

    public void setDisplayFullScreen(boolean fullScreen) throws MediaException {
    }

    public void setVisible(boolean visible) {
    }

    public int getSourceWidth() {
        return SOURCE_WIDTH;
    }

    public int getSourceHeight() {
        return SOURCE_HEIGHT;
    }

    /** PNG bytes of colour bars over a grey ramp, whatever the type asked for. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        BufferedImage image = new BufferedImage(SOURCE_WIDTH, SOURCE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int[] bars = { 0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0x0000FF, 0x000000 };
        int barWidth = SOURCE_WIDTH / bars.length;
        for (int i = 0; i < bars.length; i++) {
            g.setColor(new Color(bars[i]));
            g.fillRect(i * barWidth, 0, barWidth, SOURCE_HEIGHT * 3 / 4);
        }
        for (int x = 0; x < SOURCE_WIDTH; x++) {
            int v = x * 255 / (SOURCE_WIDTH - 1);
            g.setColor(new Color(v, v, v));
            g.fillRect(x, SOURCE_HEIGHT * 3 / 4, 1, SOURCE_HEIGHT - SOURCE_HEIGHT * 3 / 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }
}
