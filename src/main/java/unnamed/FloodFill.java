/*
 * Fills a connected region of an image with newColor using a span-based scanline fill driven by a
 * stack of Span records, and returns a new RGB image built from an edited copy of the pixels. In
 * the default mode the region is the set of connected pixels matching the start pixel's colour; in
 * boundary mode it is bounded by pixels matching the boundary colour or newColor. Each popped span
 * gives a row already handled and a direction; the loop fills the next row across that span,
 * extending left and right past it, and pushes spans for the row beyond and for any overhang that
 * must be scanned back the other way. The fields are per-call state overwritten at the start of
 * each floodFill.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Image;

/**
 * Flood fill (paint bucket) implementation for J2ME Image.
 *
 */
public final class FloodFill {
	private int boundaryColor;
	private int tolerance;
	private boolean useBoundary;
	private int width;
	private int maxX;
	private int maxY;
	/**
	 * Row-major copy of the image, indexed y * width + x; every read and write of the fill goes
	 * here.
	 */
	private int[] pixels;
	
	private Stack spanStack;

	public final Image floodFill(final Image img, int x0, int y0, int newColor, int boundaryColor, int tolerance, boolean useBoundary) {
		this.boundaryColor = boundaryColor;
		this.tolerance = tolerance;
		this.useBoundary = useBoundary;
		width = img.getWidth();
		int height = img.getHeight();
		maxX = width - 1;
		maxY = height - 1;

		pixels = new int[width * height];
		img.getRGB(pixels, 0, width, 0, 0, width, height);

		if (((x0 < 0) || (x0 > maxX)) ||
				((y0 < 0) || (y0 > maxY))) {
			// coords out of range, exit
			return Image.createRGBImage(pixels, img.getWidth(), img.getHeight(), true);
		}

		int targetColor = getPixel(x0, y0);

		// Besides saving work, this exit matters: if the start already matched newColor, filled
		// pixels would still count as unfilled and would be scanned again.
		if (colorMatches(targetColor, newColor) ||
				(useBoundary && colorMatches(targetColor, this.boundaryColor))) {
			// color at start already matches the new color or the boundary color, exit
			return Image.createRGBImage(pixels, img.getWidth(), img.getHeight(), true);
		}

		spanStack = new Stack();

		// pushSpan(y0 + 1, ..., -1) is pushed last, so it pops first and fills row y0 itself; the
		// other seed fills row y0 + 1 if that row exists.
		pushSpan(y0, x0, x0, 1);
		pushSpan(y0 + 1, x0, x0, -1);

		Span span;
		int xl;
		int xr;
		int y;
		int dy;
		int x;

		spans:
		while (!spanStack.empty()) {
			span = (Span) spanStack.pop();
			dy = Span.getDirection(span);
			// The row to fill lies one step past the span's row in its direction.
			y = Span.getRow(span) + dy;
			xl = Span.getLeft(span);
			xr = Span.getRight(span);

			x = xl;

			if (useBoundary) {
				while (x >= 0) {
					targetColor = getPixel(x, y);

					if ((colorMatches(targetColor, this.boundaryColor)
							|| colorMatches(targetColor, newColor))) {
						break;
					}

					setPixel(x, y, newColor);
					x--;
				}
			} else {
				while (x >= 0 && colorMatches(getPixel(x, y), targetColor)) {
					setPixel(x, y, newColor);
					x--;
				}
			}

			int xlTemp;

			// x >= xl means the pixel at xl did not qualify; this loop then skips to each
			// qualifying run inside [xl, xr] and leaves only through continue spans, so the code
			// after it runs only when xl was filled.
			if (x >= xl) {
				while (true) {
					if (useBoundary) {
						do {
							x++;

							// x can reach maxX + 1 when xr is maxX; the read is clamped to stay in
							// the array, and the x > xr test below ends the scan anyway.
							targetColor = getPixel(x <= maxX ? x : maxX, y);
						} while ((x <= xr) && colorMatches(targetColor, this.boundaryColor)
								&& !colorMatches(targetColor, newColor));
					} else {
						do {
							x++;
						} while ((x <= xr) && !(colorMatches(getPixel(x, y), targetColor)));
					}

					xlTemp = x;

					if (x > xr) {
						continue spans;
					}

					if (useBoundary) {
						while (x <= maxX) {
							targetColor = getPixel(x, y);

							if (colorMatches(targetColor, this.boundaryColor) || colorMatches(targetColor, newColor)) {
								break;
							}

							setPixel(x, y, newColor);
							x++;
						}
					} else {
						while (x <= maxX && (colorMatches(getPixel(x, y), targetColor))) {
							setPixel(x, y, newColor);
							x++;
						}
					}

					pushSpan(y, xlTemp, x - 1, dy);

					// A run that extends beyond xr + 1 overhangs the row just left, which was
					// never scanned there, so that part is pushed back in the opposite direction.
					if (x > (xr + 1)) {
						pushSpan(y, xr + 1, x - 1, -dy);
					}
				}
			}

			// Example: span xl = 10 and the left scan filled down to 7; x ends at 6, xlTemp
			// becomes 7, and the overhang 7 to 9 is pushed with -dy.
			x++;
			xlTemp = x;

			if (xlTemp < xl) {
				pushSpan(y, xlTemp, xl - 1, -dy);
			}

			x = xl + 1;

			do {
				if (useBoundary) {
					while (x <= maxX) {
						targetColor = getPixel(x, y);

						if (colorMatches(targetColor, this.boundaryColor) ||
								colorMatches(targetColor, newColor)) {
							break;
						}

						setPixel(x, y, newColor);
						x++;
					}
				} else {
					while (x <= maxX && colorMatches(getPixel(x, y), targetColor)) {
						setPixel(x, y, newColor);
						x++;
					}
				}

				pushSpan(y, xlTemp, x - 1, dy);

				if (x > (xr + 1)) {
					pushSpan(y, (xr + 1), x - 1, -dy);
				}

				if (useBoundary) {
					x++;

					while (x <= xr) {
						targetColor = getPixel(x, y);

						if (!colorMatches(targetColor, this.boundaryColor)
								|| colorMatches(targetColor, newColor)) {
							break;
						}

						x++;
					}
				} else {
					do {
						x++;
					} while ((x <= xr) && !colorMatches(getPixel(x, y), targetColor));
				}

				xlTemp = x;
			} while (x <= xr);
		}

		return Image.createRGBImage(pixels, img.getWidth(), img.getHeight(), true);
	}

	/**
	 * Spans whose next row would fall outside 0..maxY are dropped here, so getPixel never receives
	 * an out-of-range y.
	 */
	private void pushSpan(int row, int left, int right, int direction) {
		int y = row + direction;

		if ((y >= 0) && (y <= maxY)) {
			spanStack.push(new Span(row, left, right, direction));
		}
	}

	private int getPixel(int x, int y) {
		return pixels[(y * width) + x];
	}

	private void setPixel(int x, int y, int color) {
		pixels[(y * width) + x] = color;
	}

	/**
	 * Two colors match if each RGB channel differs by at most the tolerance
	 */
	private boolean colorMatches(int fillColor, int compareColor) {
		//Exact color matching is faster
		if (tolerance < 2) {
			// With tolerance 0 or 1 the full 32-bit values are compared, alpha included; from 2 up
			// only the RGB channels count and alpha is ignored.
			if (fillColor == compareColor) {
				return true;
			} else {
				return false;
			}
		}

		//Tolerance checking
		int rr = ((fillColor >> 16) & 0xFF);
		// With tolerance 10, 0x102030 and 0x182A30 differ by 8, 10 and 0 and match; 0x1C2030
		// differs in red by 12 and does not.
		int rc = ((compareColor >> 16) & 0xFF);
		int rd = Math.abs(rr - rc);

		if (rd <= tolerance) {
			int gr = ((fillColor >> 8) & 0xFF);
			int gc = ((compareColor >> 8) & 0xFF);
			int gd = Math.abs(gr - gc);

			if (gd <= tolerance) {
				int br = (fillColor & 0xFF);
				int bc = (compareColor & 0xFF);
				int bd = Math.abs(br - bc);

				if (bd <= tolerance) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
};
