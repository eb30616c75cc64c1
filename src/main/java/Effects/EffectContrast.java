/*
 * Stretches or squeezes contrast around the image's mean grey level. A first pass sums each
 * pixel's channel average. A second pass moves every channel away from that mean (positive amount)
 * or towards it (negative), then clamps to 0..255 and keeps alpha.
 */
package Effects;

public final class EffectContrast extends Effect {

	final Amount getAmount() {
		return new Amount(-100, 100, 40);
	}

	final String getLabel() {
		return Main.Strings.values[116];
	}

	final void applyEffect() {
		final int S = Math.abs(amount.cur[0]);
		// The factor a/(|a|+101) stays between about -0.5 and 0.5: 100 gives 100/201≈0.4975, so
		// even -100 never flattens the image fully.
		final double amount = (double)this.amount.cur[0] / (S + 101);

		// Find the mean brightness level of the image
		long sum = 0L;
		for (int j = 0 ; j < pix.length ; ++j) {
			sum += ((((pix[j] >> 16) & 0xFF) + ((pix[j] >> 8) & 0xFF) + (pix[j] & 0xFF)) / 3);
		}
		
		long mean = sum / pix.length;

		progressMax = pix.length;
		// Now push all points away from (or towards) the mean
		for (int i = 0 ; i < pix.length ; ++i) {
			progress = i;
			final int A = pix[i] >>> 24, r = (pix[i] >> 16) & 0xFF, g = (pix[i] >> 8) & 0xFF, b = pix[i] & 0xFF;
	
			// Example: r=200 and mean=100 at amount 40 gives factor 40/141≈0.284, so R=200+28=228.
			int R = (int)(r + (r - mean) * amount);
			int G = (int)(g + (g - mean) * amount);
			int B = (int)(b + (b - mean) * amount);

			if (R < 0) R = 0;
			else if (R > 255) R = 255;
			if (G < 0) G = 0;
			else if (G > 255) G = 255;
			if (B < 0) B = 0;
			else if (B > 255) B = 255;

			pix[i] = (A << 24) | (R << 16) | (G << 8) | B;
		}
	}

}
