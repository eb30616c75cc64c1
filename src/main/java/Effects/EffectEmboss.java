/*
 * Embosses the image by lighting a height field taken from pixel brightness. A first pass stores
 * each pixel's channel average. Then, for each pixel away from the border, column and row
 * differences over a 3x3 window give a surface normal. Its dot product with a light vector from
 * the two angle amounts sets a light level. With the blend flag the original colours are scaled by
 * that level; otherwise an opaque grey is written.
 */
package Effects;

public final class EffectEmboss extends Effect {

	final Amount getAmount() {
		return new Amount(new int[] {0, 0, 1, 2, 0}, new int[] {360, 90, 256, 100, 1}, new int[] {45, 45, 140, 80, 0});
	}

	final String getLabel() {
		return Main.Strings.values[118];
	}

	final void applyEffect() {
		// The first two amounts are divided by 100 and used directly as sin/cos arguments, e.g.
		// the default 45 becomes 0.45.
		final float phi = amount.cur[0] / 100.0f, theta = amount.cur[1] / 100.0f;
		final float height = amount.cur[2] * 10, dp = 3.0f * amount.cur[3] / 100.0f;
		final boolean blend = amount.cur[4] == 1;

		int index = 0, off = 0;
		
		// off1 and off2 step one and two rows down. The 3x3 window spans rows y..y+2 and columns
		// x-1..x+1.
		final int width = w, off1 = width, off2 = 2 * off1, size = width * h;
		final int[] brightness = new int[size];

		// Calculate image's brightness for later
		for (int j = 0 ; j < pix.length ; ++j) {
			int col;
			brightness[j] = ((((col = pix[j]) >> 16) & 0xFF) + ((col >> 8) & 0xFF) + (col & 0xFF)) / 3;
		}

		// Calculate the lighting vector
		int sv = (int)(Math.cos(phi) * Math.cos(theta) * 255.9f);
		int su = (int)(Math.sin(phi) * Math.cos(theta) * 255.9f);
		int sn = (int)(Math.sin(theta) * 255.9f);

		// Calculate the bumpiness
		int dd = (int)(height / dp), dp2 = dd, ddS = dd * dd, dsn = dp2 * sn;

		progressMax = h;
		
		for (int y = 0 ; y < h ; ++y) {
			progress = y;
			// Filter out edges
			index = off;
			for (int x = 0 ; x < width ; ++x, ++index) {
				int color;

				// Pixels in the first row and column and the last two rows and columns have no
				// full window, so they get the flat level sn.
				if ((y != 0) & (y < h - 2) & (x != 0) & (x < width - 2)) {
					int df = (brightness[index - 1] + brightness[index + off1 - 1] + brightness[index + off2 - 1]);
					df -= (brightness[index + 1] + brightness[index + off1 + 1] + brightness[index + off2 + 1]);

					int dfdU = df;

					df = (brightness[index + off2 - 1] + brightness[index + off2] + brightness[index + off2 + 1]);
					df -= (brightness[index - 1] + brightness[index] + brightness[index + 1]);

					int dfdV = df;
					
					if (dfdU != 0 | dfdV != 0) {
						int dot = (dfdU * sv + dfdV * su + dsn);

						if (dot < 0)
							color = 0;
						else {
							double lengthN = Math.sqrt(dfdU * dfdU + dfdV * dfdV + ddS);
							color = (int)(dot / lengthN);
						}
					}
					else color = sn;
				}
				else color = sn;

				if (blend) {
					int col, A = (col = pix[index]) >>> 24, R = (col >> 16) & 0xFF, G = (col >> 8) & 0xFF, B = col & 0xFF;

					// Shifting by 8 divides by 256, so even a level of 255 darkens colours
					// slightly.
					R = (R * color) >> 8;
					G = (G * color) >> 8;
					B = (B * color) >> 8;

					pix[index] = (A << 24) | (R << 16) | (G << 8) | B;
				}
				else
					pix[index] = 0xFF000000 | (color << 16) | (color << 8) | color;
			}
			off += width;
		}
	}

}
