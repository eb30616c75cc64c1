package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import Main.Strings;

public final class BmpWriter {
	private byte[] bmpSignature = {0x42, 0x4D}; //first 2 bytes for BMP signature ("BM" in ascii)
	private int width = 0, rowSize = 0, height = 0; //row size must be a multiple of 4
	private int[] pixels;
	private OutputStream out;
	private DataOutputStream data;
	private Image image;

	//the method to generate and save and close resources, the start point
	public final void save(Image img, String locationURL) throws IOException {
		image = img;
		try {
			FileConnection f = (FileConnection) Connector.open(locationURL, Connector.READ_WRITE);
			f.create();
			out = f.openOutputStream();
			data = new DataOutputStream(out);
			int w = image.getWidth(), h = image.getHeight();

			pixels = new int[image.getWidth() * image.getHeight()];
			image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
			width = w;
			height = h;
			int pad = (4 - (3 * width) % 4); //every line must be a multiple of 4 bytes (32 bits)
			if (pad == 4) {
				pad = 0;
			}
			rowSize = (3 * width + pad);

			//write header things
			out.write(bmpSignature);
			int imageSize = 54 + (rowSize * height); // 54 is the size of the headers
			out.write(intToBytes(imageSize)); // file size in bytes
			out.write(shortToBytes(0)); // reserved (must be 0)
			out.write(shortToBytes(0)); // reserved (must be 0)
			out.write(intToBytes(54)); // offset for where the pixel array begins
			out.write(intToBytes(40)); //size of header in bytes, constant, the other headers not supported
			out.write(intToBytes(width)); //width of the image as an integer
			out.write(intToBytes(height)); //height of the image as an integer
			out.write(shortToBytes(1)); //number of color plane, must be 1
			out.write(shortToBytes(24)); //number of bits per pixel, 24 is used here
			out.write(intToBytes(0)); //compression method, must be zero
			out.write(intToBytes(0)); //image size, if no compression is used, can be zero
			out.write(intToBytes(0)); //number of pixels per meter on the x axis, can be zero
			out.write(intToBytes(0)); //number of pixels per meter on the y axis, can be zero
			out.write(intToBytes(0)); //number of colors in the color table, can be zero
			out.write(intToBytes(0)); //number of important colors in the color table, can be zero

			//start writing pixel data
			writePixels();

			// close resources
			data.close();
			out.close();
			f.close();
		} catch (Exception ex) {
			throw ex; // the caller shows the error
		}
	}

	private void writePixels() throws IOException {
		//pixels in the image are ARGB, each red, green and blue value occupy a byte
		byte[] px = new byte[3];
		int pad = (4 - (3 * width) % 4); //every line must be a multiple of 4 bytes (32 bits)
		if (pad == 4) {
			pad = 0;
		}
		ProgressBar.label = Strings.values[150];
		ProgressBar.total = height - 2;
		for (int y = height; y > 0; y--) {
			ProgressBar.setProgress(height - y);
			for (int x = 0; x < width; x++) {
				int currentPixel = pixels[(y - 1) * width + x];
				//the color components are stored in blue, green, red order
				px[0] = (byte) currentPixel;
				px[1] = (byte) (currentPixel >> 8);
				px[2] = (byte) (currentPixel >> 16);
				data.write(px);
			}
			for (int x = 1; x <= pad; x++) {
				data.write(0);
			}
		}
	}
	private static byte[] shortToBytes(int value) {
		byte[] valueBuf = new byte[2];
		valueBuf[0] = (byte) value;
		valueBuf[1] = (byte) (value >> 8);
		return valueBuf;
	}
	private static byte[] intToBytes(int value) {
		byte[] valueBuf = new byte[4];
		valueBuf[0] = (byte) value;
		valueBuf[1] = (byte) (value >> 8);
		valueBuf[2] = (byte) (value >> 16);
		valueBuf[3] = (byte) (value >> 24);
		return valueBuf;
	}
}
