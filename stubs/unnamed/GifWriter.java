// Stand-in for the outside GIF87a writer: hands a paletted copy of the image to the javax.imageio GIF writer.
package unnamed;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.lcdui.Image;

public final class GifWriter {

    private final Image image;

    /** The image should have at most 256 colours; more are merged. */
    public GifWriter(Image image) {
        this.image = image;
    }

    /** Writes the image as a GIF87a file; alpha is dropped. */
    public void write(OutputStream out) throws IOException {
        BufferedImage indexed = toIndexed(image, false, -1);
        javax.imageio.ImageWriter writer = (javax.imageio.ImageWriter) ImageIO.getImageWritersByFormatName("gif").next();
        MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
        writer.setOutput(stream);
        IIOMetadata streamData = writer.getDefaultStreamMetadata(null);
        String format = streamData.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) streamData.getAsTree(format);
        IIOMetadataNode version = new IIOMetadataNode("Version");
        version.setAttribute("value", "87a");
        root.appendChild(version);
        streamData.mergeTree(format, root);
        writer.write(streamData, new IIOImage(indexed, null, null), null);
        stream.close();
        writer.dispose();
    }

    /**
     * Paletted copy of an image. With useAlpha, pixels with alpha below 128 or of colour keyRgb
     * (-1: none) take the last entry, which is transparent. Up to 256 colours (255 with useAlpha)
     * are kept exactly; beyond that, channels lose low bits until the colours fit, and each entry
     * is the average of its pixels.
     */
    static BufferedImage toIndexed(Image image, boolean useAlpha, int keyRgb) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        int limit = useAlpha ? 255 : 256;
        int[] index = new int[argb.length];
        long[] sums = new long[limit * 4];
        Hashtable slots = new Hashtable();
        for (int shift = 0; shift <= 8; shift++) {
            slots.clear();
            java.util.Arrays.fill(sums, 0);
            boolean fits = true;
            for (int i = 0; i < argb.length && fits; i++) {
                int p = argb[i];
                if (useAlpha && ((p >>> 24) < 0x80 || (p & 0xFFFFFF) == keyRgb)) {
                    index[i] = -1;
                    continue;
                }
                Integer key = new Integer((((p >> 16) & 0xFF) >> shift) << 16 | (((p >> 8) & 0xFF) >> shift) << 8 | (p & 0xFF) >> shift);
                Integer slot = (Integer) slots.get(key);
                if (slot == null) {
                    if (slots.size() == limit) {
                        fits = false;
                        break;
                    }
                    slot = new Integer(slots.size());
                    slots.put(key, slot);
                }
                int s = slot.intValue();
                index[i] = s;
                sums[s * 4] += (p >> 16) & 0xFF;
                sums[s * 4 + 1] += (p >> 8) & 0xFF;
                sums[s * 4 + 2] += p & 0xFF;
                sums[s * 4 + 3]++;
            }
            if (fits) {
                break;
            }
        }
        int colours = slots.size();
        int size = Math.max(1, useAlpha ? colours + 1 : colours);
        byte[] r = new byte[size];
        byte[] g = new byte[size];
        byte[] b = new byte[size];
        for (int s = 0; s < colours; s++) {
            long n = sums[s * 4 + 3];
            r[s] = (byte) (sums[s * 4] / n);
            g[s] = (byte) (sums[s * 4 + 1] / n);
            b[s] = (byte) (sums[s * 4 + 2] / n);
        }
        IndexColorModel model = new IndexColorModel(8, size, r, g, b, useAlpha ? colours : -1);
        BufferedImage indexed = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, model);
        for (int i = 0; i < index.length; i++) {
            if (index[i] < 0) {
                index[i] = colours;
            }
        }
        indexed.getRaster().setPixels(0, 0, w, h, index);
        return indexed;
    }
}
