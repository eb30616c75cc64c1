// Stand-in for the outside animated GIF89a encoder: hands each frame to the javax.imageio GIF writer.
package unnamed;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.lcdui.Image;

public final class GifEncoder {

    private javax.imageio.ImageWriter writer;
    private MemoryCacheImageOutputStream stream;
    private boolean started;
    private int quality = 10;
    private int delay;
    private int transparent = -1;
    private boolean loop;

    public GifEncoder() {
    }

    /** Starts a GIF on the stream; frames follow with addFrame. */
    public boolean start(OutputStream out) {
        writer = (javax.imageio.ImageWriter) ImageIO.getImageWritersByFormatName("gif").next();
        stream = new MemoryCacheImageOutputStream(out);
        writer.setOutput(stream);
        started = false;
        return true;
    }

    /** Kept for the callers; the palette is built from every pixel whatever the value. */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /** Time each following frame is shown, in milliseconds. */
    public void setDelay(int ms) {
        delay = ms;
    }

    /** Pixels of this colour (alpha ignored) and pixels with alpha below 128 become transparent. */
    public void setTransparent(int argb) {
        transparent = argb & 0xFFFFFF;
    }

    /** The animation repeats without end; call before the first frame. */
    public void setLoop() {
        loop = true;
    }

    /** Adds one frame at the top left corner. */
    public boolean addFrame(Image image) {
        try {
            BufferedImage frame = GifWriter.toIndexed(image, transparent != -1, transparent);
            IIOMetadata data = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame), null);
            String format = data.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) data.getAsTree(format);
            IIOMetadataNode control = child(root, "GraphicControlExtension");
            control.setAttribute("disposalMethod", transparent != -1 ? "restoreToBackgroundColor" : "none");
            control.setAttribute("userInputFlag", "FALSE");
            control.setAttribute("transparentColorFlag", transparent != -1 ? "TRUE" : "FALSE");
            control.setAttribute("delayTime", String.valueOf((delay + 5) / 10));
            control.setAttribute("transparentColorIndex", String.valueOf(((IndexColorModel) frame.getColorModel()).getMapSize() - 1));
            if (loop && !started) {
                IIOMetadataNode extension = new IIOMetadataNode("ApplicationExtension");
                extension.setAttribute("applicationID", "NETSCAPE");
                extension.setAttribute("authenticationCode", "2.0");
                extension.setUserObject(new byte[] { 1, 0, 0 });
                child(root, "ApplicationExtensions").appendChild(extension);
            }
            data.mergeTree(format, root);
            if (!started) {
                writer.prepareWriteSequence(null);
                started = true;
            }
            writer.writeToSequence(new IIOImage(frame, null, data), null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Ends the GIF and flushes it to the stream, which stays open. */
    public boolean finish() {
        if (!started) {
            return false;
        }
        try {
            writer.endWriteSequence();
            stream.close();
            writer.dispose();
            started = false;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode parent, String name) {
        for (int i = 0; i < parent.getLength(); i++) {
            if (parent.item(i).getNodeName().equals(name)) {
                return (IIOMetadataNode) parent.item(i);
            }
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        parent.appendChild(node);
        return node;
    }
}
