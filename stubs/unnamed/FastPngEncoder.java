// Stand-in for the outside 8-bit PNG encoder: hands a paletted copy of the image to the javax.imageio PNG writer.
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.lcdui.Image;

public final class FastPngEncoder {

    public FastPngEncoder() {
    }

    /** Writes an 8-bit paletted PNG; pixels with alpha below 128 become the transparent entry. */
    public void encode(Image image, DataOutputStream out) throws IOException {
        MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
        ImageIO.write(GifWriter.toIndexed(image, true, -1), "png", stream);
        stream.close();
    }
}
