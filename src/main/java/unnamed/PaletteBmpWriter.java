package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import Main.Strings;

public final class PaletteBmpWriter {
	private int width, height;
	private byte[] pixelIndices;
	public PaletteBmpWriter(Image image, DataOutputStream out) {
		try {
			image = ColorUtil.applyPixelMap(image, 256);
			width = image.getWidth();
			height = image.getHeight();
			int[] rgbarray = new int[width * height];
			image.getRGB(rgbarray, 0, width, 0, 0, width, height);
			// Prepare bitmap file header
			int extra = (4 - (width % 4)) % 4; // For bitmap alignment
			int filesize = 54 + 1024 // Header size and palette
					  + (width * height) + (extra * height);
			out.writeByte(0x42); // B
			out.writeByte(0x4D); // M
			out.writeInt(swapIntBytes(filesize)); // BMP file size
			out.writeInt(0); // Reserved
			out.writeInt(swapIntBytes(1078)); // Offset from start of file to start of bitmap data
			out.writeInt(swapIntBytes(0x28)); // Header size
			out.writeInt(swapIntBytes(width)); // Bitmap width
			out.writeInt(swapIntBytes(height)); // Bitmap height
			out.writeShort(swapShortBytes((short) 1)); // Planes
			out.writeShort(swapShortBytes((short) 8)); // 8 bit bitmap
			out.writeInt(0); // Compression type
			out.writeInt(0); // Image size
			out.writeInt(0); // X resolution
			out.writeInt(0); // Y resolution
			out.writeInt(0); // Colors used
			out.writeInt(0); // Important colors
			out.write(buildPalette(rgbarray));
			writeIndexedPixels(out); // Write bitmap data
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	private void writeIndexedPixels(DataOutputStream data) {
		try {
			int pad = (4 - (width % 4)) % 4; // Make sure lines end on DWORD
			if (pad == 4) {
				pad = 0;
			}
			ProgressBar.label = Strings.values[150];
			ProgressBar.total = height - 2;
			for (int y = height - 1; y >= 0; y--) {
				ProgressBar.setProgress(height - y);
				for (int x = 0; x < width; x++) {
					data.write(pixelIndices[x + (y * width)]);
				}
				for (int x = 0; x < pad; x++) {
					data.writeByte(0);
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	private byte[] buildPalette(int[] rgbarray) { // Create color pallette
		pixelIndices = new byte[(width * height)]; // Each byte will be an index to the color table
		// Collect the distinct colors and give each pixel the index of its color
		byte[] colorRamp = new byte[256 << 2];
		int numColors = 0;
		ProgressBar.label = Strings.values[151];
		ProgressBar.total = width + 2;
		for (int x = 0; x < width; x++) {
			ProgressBar.setProgress(x);
			for (int y = 0; y < height; y++) {
				int h;
				for (h = 0; h < numColors; h++) {
					if (colorRamp[h << 2] == (byte) rgbarray[x + (y * width)]
							  && colorRamp[(h << 2) + 1] == (byte) (rgbarray[x + (y * width)] >> 8)
							  && colorRamp[(h << 2) + 2] == (byte) (rgbarray[x + (y * width)] >> 16)) {
						break;
					}
				}
				// h equals numColors when the color is not in the palette yet
				pixelIndices[x + (y * width)] = (byte) h;
				if (h == numColors) {
					// Add new color
					colorRamp[h << 2] = (byte) rgbarray[x + (y * width)];
					colorRamp[(h << 2) + 1] = (byte) (rgbarray[x + (y * width)] >> 8);
					colorRamp[(h << 2) + 2] = (byte) (rgbarray[x + (y * width)] >> 16);
					colorRamp[(h << 2) + 3] = (byte) (0); // Always zero
					numColors++;
				}
			}
		}
		return colorRamp;
	}

	private static int swapIntBytes(int n) {
		int n1 = (n) & 0xFF;
		int n2 = (n >> 8) & 0xFF;
		int n3 = (n >> 16) & 0xFF;
		int n4 = (n >>> 24);
		return (n1 << 24) | (n2 << 16) | (n3 << 8) | n4;
	}
	private static short swapShortBytes(short n) {
		short n1 = (short) ((n) & 0xFF);
		short n2 = (short) ((n >> 8) & 0xFF);
		return (short) ((n1 << 8) | n2);
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
		throw (T) th;
	}
}
