package Effects;

public final class EffectSlice extends Effect {

	final Amount getAmount() {
		return new Amount(new int[]{0, 0}, new int[]{2, 1}, new int[]{0, 0});
	}

	final String getLabel() {
		return Main.Strings.values[172];
	}

	final void applyEffect() {
		final int channelIndex = amount.cur[0] + 1;
		final boolean mono = amount.cur[1] == 1;
		// channelIndex 1..3 selects red, green or blue: 1 gives mask 0x00FF0000, 3 gives
		// 0x000000FF.
		final int mask = 0xFF000000 >>> (channelIndex << 3);

		progressMax = pix.length;
		for (int j = 0 ; j < pix.length ; ++j) {
			progress = j;

			// Keep only the selected colour channel
			int col = pix[j] & mask;

			if (mono) {
				// Make it monochrome
				final int channel = col >> (8 * (3 - channelIndex));
				col = (channel << 0x10) | (channel << 0x8) | channel;
			}
			pix[j] = 0xFF000000 | col;
		}
	}

}
