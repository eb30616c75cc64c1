// Stand-in for the outside PNG encoder: hands the image to the javax.imageio PNG writer.
package unnamed;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.lcdui.Image;

public final class PngEncoder {

    public PngEncoder() {
    }

    /** Writes a 32-bit RGBA PNG when withAlpha is set, else a 24-bit RGB one. */
    public void encode(DataOutputStream out, Image image, boolean withAlpha) throws IOException {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        BufferedImage png = new BufferedImage(w, h, withAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        png.setRGB(0, 0, w, h, argb, 0, w);

        MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
        ImageIO.write(png, "png", stream);
        stream.close();
    }
}
