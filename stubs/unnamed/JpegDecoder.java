// Stand-in for the outside JPEG decoder: reads the stream with javax.imageio.
package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.microedition.lcdui.Image;

public final class JpegDecoder {

    public JpegDecoder() {
    }

    /** Decodes a JPEG stream. */
    public static Image decode(InputStream in) throws IOException {
        // ImageIO.read picks any registered reader, so this stub also decodes PNG, GIF or BMP
        // input.
        BufferedImage decoded = ImageIO.read(new MemoryCacheImageInputStream(in));
        if (decoded == null) {
            throw new IOException("not a JPEG stream");
        }
        int w = decoded.getWidth();
        int h = decoded.getHeight();
        return Image.createRGBImage(decoded.getRGB(0, 0, w, h, null, 0, w), w, h, true);
    }
}
