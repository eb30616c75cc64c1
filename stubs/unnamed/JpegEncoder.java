// Stand-in for the outside JPEG encoder: hands the image to the javax.imageio JPEG writer.
package unnamed;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.lcdui.Image;

public final class JpegEncoder {

    private final int quality;

    /** Quality 1..100. */
    public JpegEncoder(int quality) {
        this.quality = quality;
    }

    /** Writes the image as a JPEG; alpha is dropped. */
    public void encode(Image image, DataOutputStream out) throws IOException {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(0, 0, w, h, argb, 0, w);

        javax.imageio.ImageWriter writer = (javax.imageio.ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // setCompressionQuality throws IllegalArgumentException outside 0..1, so in this stub a
        // quality below 0 or above 100 fails here at encode, not in the constructor.
        param.setCompressionQuality(quality / 100f);
        MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
        writer.setOutput(stream);
        writer.write(null, new IIOImage(rgb, null, null), param);
        stream.close();
        writer.dispose();
    }
}
