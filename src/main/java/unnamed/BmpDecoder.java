package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * BMP (bitmap) file reader.
 */
public final class BmpDecoder {
	private InputStream stream; // raw binary data being loaded
	private int bytesRead = 0; // how many bytes from the file have been loaded
	private int pixelDataOffset; // offset from beginning of file for the pixel data

	private int width, height;
	private short bitsPerPixel;
	private int compression;
	private int imageSize;
	private int rowStride;
	private int paletteCount;

	private byte[] reds, greens, blues;
	private int paletteSize;
	private byte[] pixelIndices; // one palette index per pixel
	private int[] argbPixels; // pixels in 0xAARRGGBB

	private int readInt() throws IOException { // Reads one int (4 bytes) from the file
		int byte1 = stream.read(),
		byte2 = stream.read(), byte3 = stream.read(),
		byte4 = stream.read();
		bytesRead += 4;
		return (byte4 << 24) + (byte3 << 16) + (byte2 << 8) + byte1; // combine four bytes to form a large int
	}
	private short readShort() throws IOException { // reads one short from the file
		int byte1 = stream.read(), byte2 = stream.read();
		bytesRead += 2;
		return (short) ((byte2 << 8) + byte1); // combine two bytes to form a large short
	}
	private void readPalette() throws IOException { // read the palette information
		paletteSize = paletteCount;
		if (paletteSize > 0) {
			reds = new byte[paletteSize];
			greens = new byte[paletteSize];
			blues = new byte[paletteSize];
			for (int i = 0; i < paletteSize; i++) {
				blues[i] = (byte) stream.read();
				greens[i] = (byte) stream.read();
				reds[i] = (byte) stream.read();
				stream.read();
				bytesRead += 4;
			}
		}
	}
	private void convertRow24(byte[] input, int sourceBase,
							  int destBase, int width)
	{
		for (int i = 0; i < width; i++) {
			int a = 0xff000000;
			int b = (0x00ff & input[sourceBase++]);
			int g = (0x00ff & input[sourceBase++]) << 8;
			int r = (0x00ff & input[sourceBase++]) << 16;
			argbPixels[destBase++] = a | b | g | r;
			if (bitsPerPixel == 32) sourceBase++; // skip the fourth byte of 32-bit pixels
		}
	}
	private static void unpackIndexedRow(byte[] input, int sourceBase,
										 int bitsPerPixel, byte[] output,
										 int destBase, int count) {
		try {
			int mask, iterations;
			switch (bitsPerPixel) {
				case 8:
					mask = 0xff; // 255
					iterations = 1;
					break;
				case 4:
					mask = 0x0f; // 15
					iterations = 2;
					break;
				case 1:
					mask = 0x01; // 1
					iterations = 8;
					break;
				default:
					throw new Exception("Unsupported bits-per-pixel value");
			}
			int index = 0;
			outer:
			while (true) {
				int shift = 8 - bitsPerPixel;
				for (int i = 0; i < iterations; i++) {
					output[destBase++] = (byte) (mask & (input[sourceBase] >> shift));
					if (++index == count) {
						break outer;
					}
					shift -= bitsPerPixel;
				}
				sourceBase++;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	private void readPixels() { // read the rest of the file (the pixel data)
		try {
			long skip;
			if ((skip = pixelDataOffset - bytesRead) > 0) {
				stream.skip(skip);
				bytesRead += skip;
			}
			int rowSize = rowStride;
			if (bitsPerPixel > 8) {
				argbPixels = new int[width * height];
			} else {
				pixelIndices = new byte[width * height];
			}
			int valueIndex = 0;
			byte[] row = new byte[imageSize];
			int rowIndex = (height - 1) * width;
			for (int j = height - 1; j >= 0; j--) {
				int got = 0;
				int total = 0;
				for (int count = rowSize, index = valueIndex;
					 count > 0 && ((got = stream.read(row, index, count)) != -1);
					 index += got, total += got, count -= got) {}
				// end of stream before any byte of the row was read
				if (got == -1 && total == 0) {
					total = -1;
				}
				if (total < rowSize) {
					throw new Exception(
						new StringBuffer().append("Scan line ended prematurely after ")
							.append(total).append(" bytes").toString());
				}
				if (bitsPerPixel > 8) {
					convertRow24(row, valueIndex, rowIndex, width);
				} else {
					unpackIndexedRow(row, valueIndex, bitsPerPixel, pixelIndices, rowIndex, width);
				}
				valueIndex += rowSize;
				rowIndex -= width;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	public final void decode(InputStream input) {
		try {
			stream = input;
			// read the header information
			if (readShort() != 0x4D42) {
				throw new Exception("Not a BMP file");
			}
			// every short and int value in the file is in little-endian format
			readInt(); // fileSize //don't care
			readShort(); // creator1 //don't care
			readShort(); // creator2 //don't care
			pixelDataOffset = readInt();
			readInt(); // headerSize //don't care
			width = readInt(); // width in pixels
			height = readInt(); // height in pixels
			readShort(); // planes //don't care
			bitsPerPixel = readShort(); // 1, 4, 8, or 24
			compression = readInt(); // type of compression (must be 0 [none])
			int imageSize = readInt(); // actual bytes necessary in the image (can be 0)
			readInt(); // xResolution in pixels/meter //don't care
			readInt(); // yResolution in pixels/meter //don't care
			int paletteSize = readInt(); // number of values in the palette
			readInt(); // importantColors //don't care
			if (width <= 0 || height <= 0) {
				throw new Exception("Invalid BMP dimensions");
			}
			if (bitsPerPixel <= 0 || (bitsPerPixel > 8 && bitsPerPixel < 24) || bitsPerPixel > 32) {
				throw new Exception("Unsupported bits-per-pixel value");
			}
			long stride = (((long) width * bitsPerPixel + 31) / 32) << 2;
			long dataSize = stride * height;
			if ((long) width * height > Integer.MAX_VALUE || dataSize > Integer.MAX_VALUE) {
				throw new Exception("BMP image too large");
			}
			rowStride = (int) stride;
			// the row buffer holds exactly the pixel rows described by the header
			this.imageSize = (int) dataSize;
			if (paletteSize < 0) {
				throw new Exception("Invalid BMP palette size");
			}
			if (paletteSize != 0) {
				paletteCount = paletteSize;
			} else if (bitsPerPixel < 16) {
				paletteCount = 1 << bitsPerPixel;
			} else {
				paletteCount = 0;
			}
			// palette entries can only occupy the space before the pixel data
			long paletteRoom = ((long) pixelDataOffset - bytesRead) / 4;
			if (paletteCount > paletteRoom) {
				paletteCount = paletteRoom > 0 ? (int) paletteRoom : 0;
			}
			if (compression != 0) {
				throw new Exception("BMP Compression not supported");
			}
			readPalette();
			readPixels();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	/**
	 * Converts the pixels that this class has read from the BMP file into an Image object
	 */
	public final Image toImage() {
		try {
			if (argbPixels == null) { // 1, 4 and 8 bits: look the indices up in the palette
				argbPixels = new int[pixelIndices.length];
				for (int i = 0; i < argbPixels.length; i++) {
					int k = pixelIndices[i] & 0xff;
					argbPixels[i] = k < paletteSize ? 0xff000000 | (reds[k] & 0xff) << 16 | (greens[k] & 0xff) << 8 | (blues[k] & 0xff) : 0xff000000;
				}
			}
			return Image.createRGBImage(argbPixels, width, height, false);
		} catch (Exception e) {
			return null;
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
		throw (T) th;
	}
}
