/*
 * Resizes an image to the width and height fixed at construction. It reads the source ARGB pixels,
 * resamples them into a new array by the method mode selects, and builds an image from that array.
 * Mode and keepAlpha start as 0 and false and can be set any time before scale.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Scales an image to a fixed size.
 */
public final class ImageScaler {
    private final int width, height;
    private byte mode;
    private boolean keepAlpha;

    public ImageScaler(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** 0 nearest neighbour, 1 Bresenham stepping, 2 bilinear. */
    public void setMode(byte mode) {
        this.mode = mode;
    }

    /** true: the result keeps the alpha channel; false: it is opaque. */
    public void setKeepAlpha(boolean keepAlpha) {
        this.keepAlpha = keepAlpha;
    }

    /** Returns a width×height copy of source, or source itself when a side is below 1. */
    public Image scale(Image source) {
        if (width < 1 || height < 1) {
            return source;
        }
        int sw = source.getWidth();
        int sh = source.getHeight();
        int[] src = new int[sw * sh];
        source.getRGB(src, 0, sw, 0, 0, sw, sh);
        int[] dst = new int[width * height];
        if (mode == 2) {
            bilinear(src, sw, sh, dst);
        } else if (mode == 1) {
            // rows and columns step through the source with an error term, as a line is drawn
            int row = 0, error = 0;
            for (int y = 0; y < height; y++) {
                // The column index advances by sw / width per step while the remainder gathers in
                // e; with sw = 5 and width = 2 the samples are columns 0 and 2, and row steps the
                // same way with sh and height.
                int p = row * sw, e = 0;
                for (int x = 0; x < width; x++) {
                    dst[y * width + x] = src[p];
                    p += sw / width;
                    e += sw % width;
                    if (e >= width) {
                        e -= width;
                        p++;
                    }
                }
                row += sh / height;
                error += sh % height;
                if (error >= height) {
                    error -= height;
                    row++;
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                // Integer division picks the lower source index; with sw = 4 and width = 2, x = 1
                // samples column 2.
                int p = (y * sh / height) * sw;
                for (int x = 0; x < width; x++) {
                    dst[y * width + x] = src[p + x * sw / width];
                }
            }
        }
        return Image.createRGBImage(dst, width, height, keepAlpha);
    }

    private void bilinear(int[] src, int sw, int sh, int[] dst) {
        // source positions in 16.16 fixed point; the corners map onto the corners
        int stepX = width > 1 ? (((sw - 1) << 16) + width - 2) / (width - 1) : 0;
        int stepY = height > 1 ? (((sh - 1) << 16) + height - 2) / (height - 1) : 0;
        for (int y = 0; y < height; y++) {
            int fy = y * stepY;
            int y0 = fy >> 16;
            // Clamping keeps the neighbour inside the source at the last row; wy holds the top 8
            // bits of the fraction.
            int y1 = Math.min(y0 + 1, sh - 1);
            int wy = (fy >> 8) & 0xFF;
            for (int x = 0; x < width; x++) {
                int fx = x * stepX;
                int x0 = fx >> 16;
                int x1 = Math.min(x0 + 1, sw - 1);
                int wx = (fx >> 8) & 0xFF;
                int c00 = src[y0 * sw + x0], c01 = src[y0 * sw + x1];
                int c10 = src[y1 * sw + x0], c11 = src[y1 * sw + x1];
                int argb = 0;
                // Each of the four bytes, alpha included, is weighted in both directions; the
                // weights sum to 256 per axis, so the product is scaled back by 16 bits.
                for (int shift = 0; shift < 32; shift += 8) {
                    int top = ((c00 >>> shift) & 0xFF) * (256 - wx) + ((c01 >>> shift) & 0xFF) * wx;
                    int bottom = ((c10 >>> shift) & 0xFF) * (256 - wx) + ((c11 >>> shift) & 0xFF) * wx;
                    argb |= ((top * (256 - wy) + bottom * wy) >> 16) << shift;
                }
                dst[y * width + x] = argb;
            }
        }
    }
}
