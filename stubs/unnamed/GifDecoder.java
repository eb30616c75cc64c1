// Stand-in for the outside GIF frame decoder: reads every frame with javax.imageio and composites it at full size.
package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.microedition.lcdui.Image;

public final class GifDecoder {

    private final Vector frames = new Vector();

    public GifDecoder() {
    }

    /** Reads all frames; a broken stream keeps the frames read before the fault, and one with none throws. */
    public void load(InputStream in) {
        ImageReader reader = (ImageReader) ImageIO.getImageReadersByFormatName("gif").next();
        try {
            reader.setInput(new MemoryCacheImageInputStream(in), false);
            IIOMetadataNode screen = child((IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            int w = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            int h = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            BufferedImage canvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; ; i++) {
                BufferedImage frame;
                try {
                    frame = reader.read(i);
                } catch (IndexOutOfBoundsException end) {
                    break;
                }
                IIOMetadataNode data = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode place = child(data, "ImageDescriptor");
                int x = Integer.parseInt(place.getAttribute("imageLeftPosition"));
                int y = Integer.parseInt(place.getAttribute("imageTopPosition"));
                IIOMetadataNode control = child(data, "GraphicControlExtension");
                String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
                int[] previous = disposal.equals("restoreToPrevious") ? canvas.getRGB(0, 0, w, h, null, 0, w) : null;

                Graphics2D g = canvas.createGraphics();
                g.drawImage(frame, x, y, null);
                g.dispose();
                frames.addElement(Image.createRGBImage(canvas.getRGB(0, 0, w, h, null, 0, w), w, h, true));

                if (previous != null) {
                    canvas.setRGB(0, 0, w, h, previous, 0, w);
                } else if (disposal.equals("restoreToBackgroundColor")) {
                    g = canvas.createGraphics();
                    g.setComposite(java.awt.AlphaComposite.Clear);
                    // This stub clears the disposed rectangle to transparent instead of filling it
                    // with the stream's background colour.
                    g.fillRect(x, y, frame.getWidth(), frame.getHeight());
                    g.dispose();
                }
            }
        } catch (IOException e) {
            // Any IOException here, including input that is not a GIF, is only printed, so
            // reader.dispose and the empty-frame check still run.
            e.printStackTrace();
        }
        reader.dispose();
        if (frames.isEmpty()) {
            throw new IllegalArgumentException("no GIF frame");
        }
    }

    /** Number of frames read. */
    public int getFrameCount() {
        return frames.size();
    }

    /** Frame i as shown, at the full logical screen size. */
    public Image getFrame(int i) {
        return (Image) frames.elementAt(i);
    }

    private static IIOMetadataNode child(IIOMetadataNode parent, String name) {
        for (int i = 0; i < parent.getLength(); i++) {
            if (parent.item(i).getNodeName().equals(name)) {
                return (IIOMetadataNode) parent.item(i);
            }
        }
        return null;
    }
}
