// Stand-in for the outside PSD reader: decodes with the com.twelvemonkeys PSD plugin for javax.imageio.
package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.microedition.lcdui.Image;

import com.twelvemonkeys.imageio.plugins.psd.PSDImageReaderSpi;

public final class PsdReader {

    private final Vector images = new Vector();

    public PsdReader() {
    }

    /** Reads the merged image and then every layer. */
    public void load(InputStream in) throws IOException {
        ImageReader reader = new PSDImageReaderSpi().createReaderInstance();
        reader.setInput(new MemoryCacheImageInputStream(in));
        int count = reader.getNumImages(true);
        for (int i = 0; i < count; i++) {
            BufferedImage decoded = reader.read(i);
            int w = decoded.getWidth();
            int h = decoded.getHeight();
            images.addElement(Image.createRGBImage(decoded.getRGB(0, 0, w, h, null, 0, w), w, h, true));
        }
        reader.dispose();
    }

    public int getImageCount() {
        return images.size();
    }

    /** 0 is the merged image, then the layers in file order. */
    public Image getImage(int index) {
        return (Image) images.elementAt(index);
    }

    /** { width, height, "" }, or null when the header cannot be read. */
    public String[] readInfo(InputStream in) {
        try {
            ImageReader reader = new PSDImageReaderSpi().createReaderInstance();
            reader.setInput(new MemoryCacheImageInputStream(in));
            return new String[] { String.valueOf(reader.getWidth(0)), String.valueOf(reader.getHeight(0)), "" };
        } catch (IOException e) {
            return null;
        }
    }
}
