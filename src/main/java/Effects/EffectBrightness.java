package Effects;

public final class EffectBrightness extends Effect {

	final Amount getAmount() {
		return new Amount(-50, 50, 20);
	}

	final String getLabel() {
		return Main.Strings.values[165];
	}

	final void applyEffect() {
		// Map amount to 0..1.8 , then shift up by 0.1 and invert
		final double gam = 1.0 / (((amount.cur[0] + 50) * 1.8 / 100.0) + 0.1);
		// Finally create the lookup table
		final int[] lut = new int[256];
		progressMax = lut.length + 1;
		for (int j = 0 ; j < lut.length ; ++j) {
			progress = j;
			// The table is built once for all 256 levels so each pixel costs three lookups; +0.5
			// rounds to nearest.
			lut[j] = (int)(255.0 * unnamed.ImageScript.power(j/255.0, gam) + 0.5);
			// Clip values
			if (lut[j] > 255) {
				lut[j] = 255;
			} else if (lut[j] < 0) {
				lut[j] = 0;
			}
		}
		// Now apply the change
		progressMax = pix.length;
		for (int j = 0 ; j < pix.length ; ++j) {
			progress = j;

			final int A = pix[j] >>> 24, R = (pix[j] >> 16) & 0xFF, G = (pix[j] >> 8) & 0xFF, B = pix[j] & 0xFF;

			// Look up the corrected channel values
			final int NR = lut[R];
			final int NG = lut[G];
			final int NB = lut[B];

			pix[j] = (A << 24) | (NR << 16) | (NG << 8) | NB;
		}
		progress = pix.length + 256;
	}

}
