package Effects;

public final class EffectGrayscale extends Effect {

	final Amount getAmount() {
		return new Amount(0, 5, 0);
	}

	final String getLabel() {
		int idx = 0;
		// Mode values 0..5 follow the Amount range; any other value falls back to the grayscale
		// label.
		switch (amount.cur[0]) {
			case 0: default: idx = 68; break;
			case 1: idx = 69; break;
			case 2: idx = 72; break;
			case 3: idx = 73; break;
			case 4: idx = 112; break;
			case 5: idx = 76; break;
		}
		return Main.Strings.values[idx];
	}

	final void applyEffect() {
		final int mode = amount.cur[0];
		progressMax = pix.length;
		
		// Shuffle swaps neighbours in place, so one pixel can drift several places right within a
		// single pass; with a 4 in 10 chance per step, the colour of pix[0] may travel far along
		// the row.
		if (mode == 3) {
			// Shuffle
			for (int j = 1; j < pix.length; ++j) {
				progress = j;
				if (Main.Config.random.nextInt(10) < 4) {
					int t = pix[j - 1];
					pix[j - 1] = pix[j];
					pix[j] = t;
				}
			}
		} else {
			for (int j = 0; j < pix.length; ++j) {
				progress = j;
	
				int A = pix[j] >>> 24, R = (pix[j] >> 16) & 0xFF, G = (pix[j] >> 8) & 0xFF, B = pix[j] & 0xFF;
	
				switch (mode) {
					case 0: {
							// Grayscale
							R = G = B = (R + G + B) / 3;
						} break;
					case 1: {
							// Invert
							R = 255 - R;
							G = 255 - G;
							B = 255 - B;
						} break;
					case 2: {
							// Sepia
							R = G = B = (R + G + B) / 3;
							R += 80;
							G += 40;
							if (R > 255) R = 255;
							if (G > 255) G = 255;
						} break;
					case 4: {
							// Lighten by the inverse of the brightness
							int lightness = 255 - ((R + G + B) / 3);
							// Channels are clipped below, so a dark channel cannot exceed 255 and
							// spill into the next channel when packed: R=G=B=0 gives lightness
							// 255, which is fine, but R=200,G=B=0 gives lightness 189 and R=389.
							// The clip makes that 255, so red stays red: (255,189,189).
							R += lightness;
							G += lightness;
							B += lightness;
							if (R > 255) R = 255;
							if (G > 255) G = 255;
							if (B > 255) B = 255;
						} break;
					case 5: {
							// Fold each channel around mid-grey
							R = R > 127 ? (2 * (R - 128)): (2 * (127 - R));
							G = G > 127 ? (2 * (G - 128)): (2 * (127 - G));
							B = B > 127 ? (2 * (B - 128)): (2 * (127 - B));
						} break;
				}
				pix[j] = (A << 24) | (R << 16) | (G << 8) | B;
			}
		}
	}

}
