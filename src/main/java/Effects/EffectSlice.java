package Effects;

public final class EffectSlice extends Effect {

	final Amount getAmount() {
		return new Amount(new int[]{0, 0}, new int[]{2, 1}, new int[]{0, 0});
	}

	final String getLabel() {
		return Main.Strings.values[172];
	}

	final void applyEffect() {
		final int bits = amount.cur[0] + 1;
		final boolean mono = amount.cur[1] == 1;
		// bits 1..3 select red, green or blue: bits=1 gives mask 0x00FF0000, bits=3 gives
		// 0x000000FF.
		final int mask = 0xFF000000 >>> (bits << 3);

		progressMax = pix.length;
		for (int j = 0 ; j < pix.length ; ++j) {
			progress = j;

			// Keep only the selected colour channel
			int col = pix[j] & mask;

			if (mono) {
				// Make it monochrome
				final int channel = col >> (8 * (3 - bits));
				col = (channel << 0x10) | (channel << 0x8) | channel;
			}
			pix[j] = 0xFF000000 | col;
		}
	}

}
