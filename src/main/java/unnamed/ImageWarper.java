/*
 * Warps an image so that the area around an end point is resampled from positions that run toward
 * a start point, and separately reads pixel sizes from JPEG, GIF, BMP and PNG headers. The
 * constructor does the whole warp: it keeps the original pixels, clips the end point into the
 * image along the line from the start point, then splits a square around the end point into four
 * quadrants. fillRegion fills each quadrant by mapping its corners to source positions, with the
 * inner corner moved to the start point, and samples either the nearest pixel or a blend of
 * bilinear and nearest. The result becomes the image that getImage returns. The static header
 * readers share no state with the warp and return {width, height, comment} strings, or null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageWarper {
    private Image image;
    /**
     * Output buffer written by fillRegion; after the swap in the constructor it starts as a copy
     * of the source.
     */
    private int[] pixels;
    /**
     * After the swap this holds the original pixels and every sample reads from it, so writes to
     * pixels never feed into later samples.
     */
    private int[] sourcePixels;
    private int width;
    private int height;
    /**
     * Multiplier on the start-to-end distance that gives the side of each of the four quadrants.
     */
    private int lineScale;
    /**
     * Start point; the inner corner of every quadrant is mapped onto it.
     */
    private IntPoint pointA;
    /**
     * End point, clipped into the image; shared corner of the four quadrants.
     */
    private IntPoint pointB;
    /**
     * Reused for every smoothed pixel; fillRegion resets its colour sums before each use.
     */
    private ColorAccumulator accumulator;
    /**
     * Selects the blended sampling path in fillRegion instead of plain nearest-pixel lookup.
     */
    private boolean smooth;

    /**
     * x1,y1 is the start point and x2,y2 the end point; the whole warp runs here, so afterwards
     * only getImage is needed.
     */
    public ImageWarper(Image sourceImage, int x1, int y1, int x2, int y2, boolean smoothing, int scale) {
        this.image = sourceImage;
        this.lineScale = scale;

        this.width = sourceImage.getWidth();
        this.height = sourceImage.getHeight();
        this.accumulator = new ColorAccumulator();
        this.smooth = smoothing;
        this.pixels = new int[width * height];
        this.sourcePixels = new int[width * height];

        // getRGB fills pixels with packed ARGB values, row stride width, starting at the top-left.
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        // Only pointB is clipped below; pointA may lie outside the image, and every later source
        // read clamps its coordinates.
        this.pointA = new IntPoint(x1, y1);
        this.pointB = new IntPoint(x2, y2);

        int dx = pointB.x - pointA.x;
        int dy = pointB.y - pointA.y;

        // Clip the end point to the image bounds along the line from the start point
        if (dx == 0) {
            // Vertical line: only y can leave the image, so it is clamped directly.
            if (pointB.y < 0) {
                pointB.y = 0;
            } else if (pointB.y >= 0 + height) {
                pointB.y = 0 + height - 1;
            }
        } else if (dy == 0) {
            // Horizontal line: only x needs clamping.
            if (pointB.x < 0) {
                pointB.x = 0;
            } else if (pointB.x >= 0 + width) {
                pointB.x = 0 + width - 1;
            }
        } else {
            // slope is dy/dx of the original segment; each clamp below moves one coordinate onto
            // the border and recomputes the other on the same line, truncating toward zero.
            double slope = (double) dy / (double) dx;

            // Example: A=(10,10), B=(-10,30) gives slope -1; B.x becomes 0 and B.y becomes 10 +
            // (int)(-1 * -10) = 20, so B is (0,20).
            if (pointB.x < 0) {
                pointB.x = 0;
                pointB.y = pointA.y + (int) (slope * (pointB.x - pointA.x));
            }
            if (pointB.x >= 0 + width) {
                pointB.x = 0 + width - 1;
                pointB.y = pointA.y + (int) (slope * (pointB.x - pointA.x));
            }
            // The y checks see any y already recomputed by an x clamp, so they fire only if that
            // point is still above or below the image.
            if (pointB.y < 0) {
                pointB.y = 0;
                pointB.x = pointA.x + (int) (((double) (pointB.y - pointA.y)) / slope);
            }
            if (pointB.y >= 0 + height) {
                pointB.y = 0 + height - 1;
                pointB.x = pointA.x + (int) (((double) (pointB.y - pointA.y)) / slope);
            }
        }

        // After the swap sourcePixels holds the original image and pixels the fresh buffer; the
        // copy below seeds it so pixels outside the quadrants keep their colour instead of 0,
        // which is fully transparent once alpha is processed.
        int[] swapBuffer = sourcePixels;
        sourcePixels = pixels;
        pixels = swapBuffer;

        IntPoint targetPoint = new IntPoint(pointB.x, pointB.y);
        IntPoint anchorPoint = new IntPoint(pointA.x, pointA.y);

        // Same vector as before with its sign reversed; only its length is used.
        dx = anchorPoint.x - targetPoint.x;
        dy = anchorPoint.y - targetPoint.y;

        // The distance is truncated before scaling: dx=3, dy=4 gives 5, and with lineScale 2 the
        // size is 10; dx=dy=1 gives (int)1.41 = 1. Equal points or lineScale 0 give 0, and the
        // image is only copied.
        int size = (int) Math.sqrt((dx * dx + dy * dy)) * lineScale;

        // One rect and four corner points serve all four quadrants; each quadrant overwrites them
        // before its fillRegion call.
        IntRect regionRect = new IntRect();
        IntPoint corner1 = new IntPoint(0, 0);
        IntPoint corner2 = new IntPoint(0, 0);
        IntPoint corner3 = new IntPoint(0, 0);
        IntPoint corner4 = new IntPoint(0, 0);

        System.arraycopy(sourcePixels, 0, pixels, 0, width * height);

        if (size != 0) {
            int centerX = targetPoint.x;
            int centerY = targetPoint.y;

            // Each quadrant around the end point gets its inner corner pulled to the start point
            setRect(regionRect, centerX - size, centerY - size, centerX, centerY);
            // Clipping runs before the corners are read, so the outer corners lie on the clipped
            // rect.
            clipRect(regionRect, width, height);
            // corner1 to corner4 are top-left, top-right, bottom-left and bottom-right; in this
            // top-left quadrant the bottom-right one is the inner corner.
            setPoint(corner1, regionRect.x, regionRect.y);
            setPoint(corner2, regionRect.x + regionRect.width, regionRect.y);
            setPoint(corner3, regionRect.x, regionRect.y + regionRect.height);
            setPoint(corner4, anchorPoint.x, anchorPoint.y);
            // fillRegion takes topRight, topLeft, bottomRight, bottomLeft, hence the order
            // corner2, corner1, corner4, corner3 in every call.
            fillRegion(regionRect, corner2, corner1, corner4, corner3);

            // Top-right quadrant: the inner corner is bottom-left, corner3.
            setRect(regionRect, centerX, centerY - size, centerX + size, centerY);
            clipRect(regionRect, width, height);
            setPoint(corner1, regionRect.x, regionRect.y);
            setPoint(corner2, regionRect.x + regionRect.width, regionRect.y);
            setPoint(corner3, anchorPoint.x, anchorPoint.y);
            setPoint(corner4, regionRect.x + regionRect.width, regionRect.y + regionRect.height);
            fillRegion(regionRect, corner2, corner1, corner4, corner3);

            // Bottom-left quadrant: the inner corner is top-right, corner2.
            setRect(regionRect, centerX - size, centerY, centerX, centerY + size);
            clipRect(regionRect, width, height);
            setPoint(corner1, regionRect.x, regionRect.y);
            setPoint(corner2, anchorPoint.x, anchorPoint.y);
            setPoint(corner3, regionRect.x, regionRect.y + regionRect.height);
            setPoint(corner4, regionRect.x + regionRect.width, regionRect.y + regionRect.height);
            fillRegion(regionRect, corner2, corner1, corner4, corner3);

            // Bottom-right quadrant: the inner corner is top-left, corner1, so its first
            // destination pixel samples the start point itself.
            setRect(regionRect, centerX, centerY, centerX + size, centerY + size);
            clipRect(regionRect, width, height);
            setPoint(corner1, anchorPoint.x, anchorPoint.y);
            setPoint(corner2, regionRect.x + regionRect.width, regionRect.y);
            setPoint(corner3, regionRect.x, regionRect.y + regionRect.height);
            setPoint(corner4, regionRect.x + regionRect.width, regionRect.y + regionRect.height);
            fillRegion(regionRect, corner2, corner1, corner4, corner3);
        }

        // processAlpha true keeps the top byte of each pixel as its alpha.
        this.image = Image.createRGBImage(pixels, width, height, true);
        // No other method reads the points, so they are dropped here.
        this.pointB = null;
        this.pointA = null;
    }

    /**
     * Returns the warped image, or null after the no-argument constructor.
     */
    public final Image getImage() {
        return image;
    }

    /**
     * Destination column col and row row sample the source point found by interpolating the four
     * corners at fractions col/width and row/height, a bilinear corner mapping. The fractions stay
     * below 1, so the right and bottom corners are approached but never sampled exactly. A width
     * or height of 0 or less runs no iterations, so nothing is written.
     */
    private void fillRegion(IntRect region, IntPoint topRight, IntPoint topLeft, IntPoint bottomRight, IntPoint bottomLeft) {
        int regionWidth = region.width;
        int regionHeight = region.height;

        // A zero size yields an infinite double here rather than an exception, and that step is
        // never used because the matching loop runs zero times.
        double stepX = 1.0 / regionWidth;
        double stepY = 1.0 / regionHeight;

        for (int col = 0; col < regionWidth; col++) {
            // Top and bottom edge points for this column; example: topLeft.x 0, topRight.x 20,
            // width 10 and col 5 give topX 10.
            double topX = topLeft.x + (topRight.x - topLeft.x) * (col * stepX);
            double topY = topLeft.y + (topRight.y - topLeft.y) * (col * stepX);
            double bottomX = bottomLeft.x + (bottomRight.x - bottomLeft.x) * (col * stepX);
            double bottomY = bottomLeft.y + (bottomRight.y - bottomLeft.y) * (col * stepX);

            double srcX = topX;
            double srcY = topY;

            // Per-row source step, so after row r the source point is r/height of the way from the
            // top point to the bottom point.
            double srcStepX = (bottomX - topX) * stepY;
            double srcStepY = (bottomY - topY) * stepY;

            // Index of this column's top destination pixel; each row adds width to move down one
            // line.
            int destIndex = region.x + col + (region.y * this.width);

            for (int row = 0; row < regionHeight; row++) {
                if (smooth) {
                    // Truncation picks the pixel containing the point, with pixel centres taken at
                    // +0.5.
                    int sampleX = (int) srcX;
                    int sampleY = (int) srcY;

                    // Offset from that pixel's centre; its sign picks the neighbour on the nearer
                    // side, and s and t become the nearest pixel's weights, between 0.5 and 1.
                    // Example: srcX 3.2 gives tx -0.3, weight 0.7 on pixel 3 and 0.3 on pixel 2.
                    double sampleTx = srcX - sampleX - 0.5;
                    double sampleTy = srcY - sampleY - 0.5;

                    double s = (sampleTx <= 0) ? (sampleTx + 1) : (1 - sampleTx);
                    double t = (sampleTy <= 0) ? (sampleTy + 1) : (1 - sampleTy);

                    int sampleX2 = (sampleTx <= 0) ? sampleX - 1 : sampleX + 1;
                    int sampleY2 = (sampleTy <= 0) ? sampleY - 1 : sampleY + 1;

                    double sInverse = 1 - s;
                    double tInverse = 1 - t;

                    // Colour sums must be reset for each pixel; alpha is overwritten below
                    // instead.
                    accumulator.blue = 0.0;
                    accumulator.green = 0.0;
                    accumulator.red = 0.0;

                    // The four weights s*t, (1-s)*t, s*(1-t) and (1-s)*(1-t) add up to 1, so each
                    // channel stays within 0 to 255.
                    accumulator.addWeighted(pixelAt(sampleX, sampleY), s * t);
                    accumulator.addWeighted(pixelAt(sampleX2, sampleY), sInverse * t);
                    accumulator.addWeighted(pixelAt(sampleX, sampleY2), s * tInverse);
                    accumulator.addWeighted(pixelAt(sampleX2, sampleY2), sInverse * tInverse);

                    // Blend the interpolated color half and half with the nearest pixel
                    accumulator.alpha = pixelAt(sampleX, sampleY) >> 24;
                    accumulator.red += ((pixelAt(sampleX, sampleY) >> 16) & 0xFF);
                    accumulator.green += ((pixelAt(sampleX, sampleY) >> 8) & 0xFF);
                    accumulator.blue += (pixelAt(sampleX, sampleY) & 0xFF);

                    accumulator.red *= 0.5;
                    accumulator.green *= 0.5;
                    accumulator.blue *= 0.5;

                    // Both halves are at most 255, so their halved sum is too and no channel
                    // spills into a neighbour's bits; the casts drop fractions.
                    pixels[destIndex] = ((int) accumulator.alpha << 24)
                            | ((int) accumulator.red << 16)
                            | ((int) accumulator.green << 8)
                            | (int) accumulator.blue;

                } else {
                    // Nearest-pixel path: clamp into the image and truncate to the pixel holding
                    // the point.
                    if (srcX < 0) {
                        srcX = 0;
                    } else if (srcX >= width) {
                        srcX = width - 1;
                    }

                    if (srcY < 0) {
                        srcY = 0;
                    } else if (srcY >= height) {
                        srcY = height - 1;
                    }

                    int sourcePixel = sourcePixels[(int) srcX + ((int) srcY * width)];
                    pixels[destIndex] = sourcePixel;
                }

                srcX += srcStepX;
                srcY += srcStepY;
                destIndex += width;
            }
        }
    }

    /**
     * Edge-clamped read of the original pixels, so neighbours and points outside the image take
     * the nearest border pixel; example: (-1, 5) reads (0, 5).
     */
    private int pixelAt(int x, int y) {
        if (x < 0) {
            x = 0;
        }
        if (x >= width) {
            x = width - 1;
        }
        if (y < 0) {
            y = 0;
        }
        if (y >= height) {
            y = height - 1;
        }
        return sourcePixels[x + y * width];
    }

    /**
     * A negative x or y moves that edge to 0 and shrinks the size by the same amount; the far edge
     * is capped at max - 1, so the last covered column or row is at most max - 2. Example: max
     * 100, x 90, width 20 gives width 9, columns 90 to 98. A rect wholly off the left or top ends
     * with a negative size, which fillRegion treats as empty.
     */
    private static void clipRect(IntRect rect, int maxWidth, int maxHeight) {
        if (rect.x < 0) {
            rect.width += rect.x;
            rect.x = 0;
        }
        if (rect.y < 0) {
            rect.height += rect.y;
            rect.y = 0;
        }
        if (rect.x + rect.width >= maxWidth) {
            rect.width = maxWidth - rect.x - 1;
        }
        if (rect.y + rect.height >= maxHeight) {
            rect.height = maxHeight - rect.y - 1;
        }
    }

    /**
     * Takes right and bottom edges, not sizes; inverted edges give a negative size.
     */
    private static void setRect(IntRect rect, int x, int y, int right, int bottom) {
        rect.x = x;
        rect.y = y;
        rect.width = right - x;
        rect.height = bottom - y;
    }

    private static void setPoint(IntPoint point, int x, int y) {
        point.x = x;
        point.y = y;
    }

    /**
     * Leaves every field unset, so getImage returns null; the static readers need no instance.
     */
    public ImageWarper() {}

    /**
     * After the start-of-image check, scans JPEG markers and takes width and height from the last
     * SOF0 to SOF3 frame header read and comment from the last COM segment read. The scan stops
     * after skipping the start-of-scan segment or once both were seen, so a missing segment leaves
     * its string empty. Returns null on a wrong signature, a short first read, end of stream while
     * seeking a marker, a length below 2, or an IOException.
     */
    public static String[] readJpegSize(InputStream is) {
        String width = "";
        String height = "";
        String comment = "";

        try {
            int tlen;
            int b;
            boolean gotSOF = false;
            boolean gotCOM = false;
            byte[] bytes = new byte[2];
            char[] chars;

            int got = is.read(bytes, 0, 2);
            if (got < 2) {
                return null;
            }
            // The stream must begin with the JPEG start-of-image marker FF D8.
            if (!(bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8)) {
                return null;
            }

            // ch starts at 0 so the first pass scans forward to a 0xFF byte.
            int ch = 0;
            int ch2;

            // Walk the markers until start of scan or until both SOF and COM are seen
            while (ch != 0xDA && !(gotSOF && gotCOM)) {
                // Bytes before the next 0xFF are skipped, which also moves past the end of the
                // previous segment.
                while (ch != 0xFF) {
                    ch = is.read();
                    if (ch < 0) {
                        return null;
                    }
                }
                // Repeated 0xFF bytes are fill; the first other byte is the marker code, and end
                // of stream exits with -1.
                while (ch == 0xFF) {
                    ch = is.read();
                }
                if (ch < 0) {
                    return null;
                }

                // The segment length is big-endian and counts its own two bytes, so values below 2
                // are rejected; 00 11 gives 17, leaving 15 payload bytes.
                int lenHigh = is.read();
                int lenLow = is.read();
                if (lenHigh < 0 || lenLow < 0) {
                    return null;
                }
                ch2 = 0x100 * lenHigh + lenLow;
                tlen = ch2;

                if (tlen < 2) {
                    return null;
                }

                // Frame header payload: one precision byte, then height and width as big-endian
                // 16-bit values; the remaining tlen - 2 - 5 bytes are skipped, 10 for a length of
                // 17.
                if ((ch >= 0xC0) && (ch <= 0xC3)) {
                    gotSOF = true;
                    is.read();
                    b = 0x100 * is.read() + is.read();
                    width = String.valueOf((0x100 * is.read() + is.read()));
                    for (int i = 0; i < tlen - 2 - 5; i++) {
                        is.read();
                    }
                    height = String.valueOf(b);
                } else if (ch == 0xFE) {
                    // Comment bytes map one to one onto chars, with no charset decoding.
                    gotCOM = true;
                    chars = new char[tlen - 2];
                    for (int i = 0; i < chars.length; i++) {
                        chars[i] = (char) is.read();
                    }
                    comment = String.valueOf(chars);
                } else {
                    // Any other segment is skipped by its length.
                    for (int i = 0; i < tlen - 2; i++) {
                        is.read();
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }

        return new String[] {width, height, comment};
    }

    /**
     * Checks the three signature bytes of a GIF, then reads the logical screen width and height as
     * little-endian 16-bit values at offsets 6 and 8; bytes 0x40 0x01 give 64 + 256 = 320. Comment
     * is always empty; returns null on a short read, a wrong signature or an IOException.
     */
    public static String[] readGifSize(InputStream inputStream) {
        String width = "";
        String height = "";
        String comment = "";
        byte[] b = new byte[10];

        try {
            int n = inputStream.read(b, 0, 10);
            if (n < 10) {
                return null;
            } else {
                if (b[0] != 0x47 || b[1] != 0x49 || b[2] != 0x46) {
                    return null;
                }

                int widthLow = (b[6] & 0xFF) | (b[6] & 0x80);
                int widthHigh = (b[7] & 0xFF) | (b[7] & 0x80);
                int heightLow = (b[8] & 0xFF) | (b[8] & 0x80);
                int heightHigh = (b[9] & 0xFF) | (b[9] & 0x80);

                width = String.valueOf(widthLow + (widthHigh << 8));
                height = String.valueOf(heightLow + (heightHigh << 8));
            }
        } catch (IOException e) {
            return null;
        }

        return new String[] {width, height, comment};
    }

    /**
     * Skips the first 18 bytes after checking their two-byte signature, then reads width and
     * height as little-endian 32-bit ints. Comment is always empty.
     */
    public static String[] readBmpSize(InputStream inputStream) {
        String width = "";
        String height = "";
        String comment = "";
        int w = 0;
        int h = 0;
        byte[] b = new byte[18];

        try {
            int n = inputStream.read(b, 0, 18);
            if (n < 18) {
                return null;
            } else {
                if (b[0] != 0x42 || b[1] != 0x4D) {
                    return null;
                }

                b = new byte[4];
                inputStream.read(b);
                w = readInt(b, true);
                inputStream.read(b);
                h = readInt(b, true);

                width = String.valueOf(w);
                height = String.valueOf(h);
            }
        } catch (IOException e) {
            return null;
        }

        return new String[] {width, height, comment};
    }

    /**
     * The first 16 bytes are the 8-byte PNG signature plus the first chunk's length and type;
     * three signature bytes are checked, and the next two big-endian ints are read as width and
     * height, as laid out in an IHDR chunk. This reader alone prints the stack trace before
     * returning null on an IOException.
     */
    public static String[] readPngSize(InputStream inputStream) {
        String width = "";
        String height = "";
        String comment = "";
        int w = 0;
        int h = 0;
        byte[] b = new byte[16];

        try {
            int n = inputStream.read(b, 0, 16);
            if (n < 16) {
                return null;
            } else {
                if (b[0] != (byte) 0x89 || b[1] != 0x50 || b[2] != 0x4E) {
                    return null;
                }

                b = new byte[4];
                inputStream.read(b);
                w = readInt(b, false);
                inputStream.read(b);
                h = readInt(b, false);

                width = String.valueOf(w);
                height = String.valueOf(h);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return new String[] {width, height, comment};
    }

    /**
     * Masking with 0xFF stops sign extension: byte 0x80 is -128 and would otherwise set every
     * higher bit. b0 lands in the lowest byte.
     */
    private static int combineBytes(byte b0, byte b1, byte b2, byte b3) {
        int a0 = b0 & 0xFF;
        int a1 = b1 & 0xFF;
        int a2 = b2 & 0xFF;
        int a3 = b3 & 0xFF;
        return (a3 << 24) | (a2 << 16) | (a1 << 8) | a0;
    }

    /**
     * le true reads b[0] as the lowest byte, false as the highest, so 00 00 01 40 gives 320 when
     * le is false.
     */
    private static int readInt(byte[] b, boolean le) {
        return le ? combineBytes(b[0], b[1], b[2], b[3]) : combineBytes(b[3], b[2], b[1], b[0]);
    }
}
