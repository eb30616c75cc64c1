/*
 * Replaces each pixel with the gradient strength of its 3x3 neighbourhood and keeps the source
 * alpha. The strength is computed per colour channel from a horizontal kernel MTX and a vertical
 * kernel MTXY. Neighbours outside the image are replaced from the pixel's own row or column.
 * Results go into a new buffer, so no read sees an already written value.
 */
package Effects;

public final class EdgeDetect extends Effect {

	final Amount getAmount() {
		return null;
	}

	final String getLabel() {
		return Main.Strings.values[113];
	}

	final void applyEffect() {
		int[] temp = new int[w*h];

		int i=0;

		final float MTX[] = new float[] {
			-1, 0, 1,
			-1, 0, 1,
			-1, 0, 1
		};

		final float MTXY[] = new float[] {
			-1, -1, -1,
			 0,  0,  0,
			 1,  1,  1
		};

		progressMax = h;

		for (int j = 0 ; j < h ; ++j) {
			progress = j;
			for (int k = 0 ; k < w ; ++k) {
				int sr1 = 0, sg1 = 0, sb1 = 0, sr2 = 0, sg2 = 0, sb2 = 0;
				final int offset = j * w;

				final int A = pix[i] >>> 24;

				for (int l = -1 ; l <= 1 ; ++l) {
					// Rows outside the image fall back to the current row
					final int t = j + l, koff = (t >= 0 && t < h) ? (t * w) : offset;

					// ix points at the centre column of kernel row l+1, so ix+q walks columns 0 to
					// 2 of that row.
					int ix = 3 * (l + 1) + 1;
					for (int q = -1 ; q <= 1 ; ++q) {
						int ii = k + q;
						if (ii < 0 || ii >= w)
							ii = k;

						final int clr = pix[koff + ii], ycolor = (int)(MTXY[ix + q] * ((clr >> 16) & 0xFF)),
								xcolor = (int)(MTX[ix + q] * ((clr >> 16) & 0xFF)), gcolor = (int)(MTXY[ix + q] * ((clr >> 8) & 0xFF)),
								qcolor = (int)(MTX[ix + q] * ((clr >> 8) & 0xFF)), bcolor = (int)(MTXY[ix + q] * (clr & 0xFF)),
								pcolor = (int)(MTX[ix + q] * (clr & 0xFF));
	
						sr1 += ycolor;
						sg1 += gcolor;
						sb1 += bcolor;
						sr2 +=  xcolor;
						sg2 +=  qcolor;
						sb2 +=  pcolor;
					}
				}

				// Gradient magnitude per channel, clipped
				int r = (int)(Math.sqrt(sr1 * sr1 + sr2 * sr2) / 1.8f), g = (int)(Math.sqrt(sg1 * sg1 + sg2 * sg2) / 1.8f), b = (int)(Math.sqrt(sb1 * sb1 + sb2 * sb2) / 1.8f);

				// After the 1.8 scaling, a vertical step from 0 to 255 gives a kernel sum of 765
				// and a value of 425, so the clamp is still needed.
				if (r > 255) r = 255;
				if (g > 255) g = 255;
				if (b > 255) b = 255;

				// Store edge information
				temp[i++] = (A << 24) | (r << 16) | (g << 8) | b;
			
			}
		}

		pix = temp;
	}

}
