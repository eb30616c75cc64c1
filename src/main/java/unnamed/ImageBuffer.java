package unnamed;

import com.sonyericsson.capuchin.FlashImage;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders a Flash image into an off-screen image of fixed size
 * and draws that image on the display.
 */
public final class ImageBuffer {

	/**
	 * Off-screen image. See getImage.
	 */
	private Image buffer;

	/**
	 * Graphics of <code>buffer</code>, to render on it.
	 */
	private Graphics bufferGraphics;

	/** Width and height of buffer image. */
	private int bufferWidth, bufferHeight;
	
	/**
	 * Stays null when the no-argument constructor is used. render needs it set.
	 */
	private FlashImage flashImage=null;

	/**
	 * Create new Image buffer.
	 * @param stream Stream with the Flash image data.
	 * @param width Width of buffer image.
	 * @param height Height of --"--
	 */
	public ImageBuffer(InputStream stream, int width, int height) throws Exception {
		try {
			// Store buffer image size
			bufferWidth = width;
			bufferHeight = height;
		
			// The image is parsed before the buffer is allocated, so a parse failure allocates
			// nothing.
			flashImage=FlashImage.createImage(stream, null);
			
			// Init memory buffer
			buffer = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = buffer.getGraphics();
		} catch(Exception e) {
			throw e;
		}
	}

	/**
	 * @return Off-screen buffer image.
	 */
	public final Image getImage() {
		return buffer;
	}

	/**
	 * Render the Flash image into the buffer and put the buffer on screen.
	 * @param g 
	 */
	public final void render(Graphics g) {
		// Each call redraws the full buffer, then centres it at half the clip width and height,
		// measured from the origin.
		flashImage.render(bufferGraphics, 0, 0, bufferWidth, bufferHeight);
		g.drawImage(
				buffer,
				g.getClipWidth()/2, g.getClipHeight()/2,
				Graphics.VCENTER | Graphics.HCENTER);
	}
	

/**
 * Bresenham line, plotted pixel by pixel.
 */
public static void drawLine(int x1, int y1, int x2, int y2, int color) {
	// For steep lines x and y are swapped, so x is always the axis that steps by one.
	boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
	if (steep) {
		int t;
		t = x1;
		x1 = y1;
		y1 = t;
		t = x2;
		x2 = y2;
		y2 = t;
	}
	// Endpoints are swapped so x only increases.
	if (x1 > x2) {
		int t;
		t = x1;
		x1 = x2;
		x2 = t;
		t = y1;
		y1 = y2;
		y2 = t;
	}

	int deltax = x2 - x1;
	int deltay = Math.abs(y2 - y1);
	// Starts at 2*dy - dx. From (0,0) to (5,2) this gives 4 - 5 = -1.
	int error = (deltay << 1) - deltax;

	int ystep = (y1 < y2) ? 1 : -1;

	for (int x = x1, y = y1; x <= x2; x++) {
		if (steep) {
			// Steep lines swap the coordinates back when plotting.
			plotPixel(y, x, color);
		} else {
			plotPixel(x, y, color);
		}
		if (error < 0) {
			error = error + (deltay << 1);
		} else {
			error = error + (deltay << 1) - (deltax << 1);
			y = y + ystep;
		}
	}
}

private static void plotPixel(int x, int y, int color) {
	// Pixels go to Palette.currentLayer, not to this buffer.
	Palette.currentLayer.blendPixel(x, y, color);
}
public ImageBuffer() {
}

}
