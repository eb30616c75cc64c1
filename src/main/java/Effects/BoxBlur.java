/*
 * Blurs the image with a separable box filter. applyEffect runs blurPass twice: first along rows
 * with radius amount.cur[0] into a temporary buffer, then with w and h swapped and radius
 * amount.cur[1], writing back into pix. Each pass keeps running channel sums over a sliding window
 * whose reads are clamped to the row ends.
 */
package Effects;

public final class BoxBlur extends Effect {

    final Amount getAmount() {
        return new Amount(new int[]{1, 1}, new int[]{100, 100}, new int[]{10, 10});
    }

    final String getLabel() {
        return Main.Strings.values[70];
    }

    final void applyEffect() {
        final int[] tmp = new int[pix.length];
        progressMax = pix.length << 1;

        // The first pass leaves its output transposed, so the second pass swaps w and h.
        // Transposing again restores the original orientation.
        pix = blurPass(blurPass(pix, tmp, w, h, amount.cur[0]), pix, h, w, amount.cur[1]);

        progress = pix.length << 1;
    }

    // Output is written transposed, so a second pass blurs along the other axis
    private int[] blurPass(final int[] src, final int dst[], final int w, final int h, final int radius) {
    	if (radius <= 0) return src;
    	int srcPixel, dstPixel;
    	// count covers every possible window sum, since num*255 is below num<<8. lookupAlpha turns
    	// a sum into its average; for radius 2, num is 5 and a sum of 1000 maps to 200.
    	final int num = (radius << 1) + 1, w_1 = w - 1, count = num << 8;
    	final int[] lookupAlpha = new int[count];
    	
    	for (srcPixel = 0 ; srcPixel < count ; ++srcPixel)
    		lookupAlpha[srcPixel] = srcPixel/num;

		srcPixel = 0;

		for (int i = 0 ; i < h ; ++i) {
			progress = i * w;
			dstPixel = i;
			// Scan line.
			int tca = 0, tcr = 0, tcg = 0, tcb = 0;

			for (int q = - radius ; q <= radius ; ++q) {
				final int px = src[srcPixel + ((q < 0) ? 0 : ((q > w_1) ? w_1 : q))];
				tca += (px >>> 24);
				tcr += (px >> 16) & 0xFF;
				tcg += (px >> 8) & 0xFF;
				tcb += (px & 0xFF);
			}

			int x = srcPixel;

			for (int j = 0 ; j < w ; ++j) {
				// dstPixel starts at i and steps by h, so source pixel (j, i) lands at row j,
				// column i of the output.
				dst[dstPixel] = (lookupAlpha[(tca)] << 24) | (lookupAlpha[(tcr)] << 16) | (lookupAlpha[(tcg)] << 8) | lookupAlpha[(tcb)];

				int idx;
				if ((idx = j + radius + 1) > w_1) idx = w_1;
				final int next = src[x + idx];

				if ((idx = j - radius) < 0) idx = 0;
				final int last = src[x + idx];

				tca += (next >>> 24) - (last >>> 24);
				tcr += ((next & 0xFF0000) - (last & 0xFF0000)) >> 16;
				tcg += ((next & 0xFF00) - (last & 0xFF00)) >> 8;
				tcb += ((next & 0xFF) - (last & 0xFF));

				dstPixel += h;
			}

			srcPixel += w;
		}

		return dst;
	}

}
