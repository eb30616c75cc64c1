/*
 * Magnifies or shrinks the disc of radius min(w, h) / 2 about the centre by amount.cur[0] percent.
 * Pixels outside the disc are copied unchanged.
 */
package Effects;

public final class EffectZoom extends Effect {

	final Amount getAmount() {
		return new Amount(-200, 200, 25);
	}

	final String getLabel() {
		return Main.Strings.values[147];
	}

	final void applyEffect() {
		int[] temp = new int[w*h];

		final int amount = this.amount.cur[0], halfX = w/2, halfY = h/2, r = Math.min(halfX, halfY);
		final float factor = amount / 100.0f;
		
		float xi, yi;

		progressMax = h;

		for (int j = 0, i = 0 ; j < h ; ++j) {
			progress = j;
			yi = j - halfY;
			for (int k = 0 ; k < w ; ++k, ++i) {
				xi = k - halfX;
	
				float distance = 1.0f - ((float)Math.sqrt(xi*xi + yi*yi)) / r;
	
				if (distance > 0) {
					// Here distance is 1 at the centre and 0 at the rim. A factor of 0.25 samples
					// the centre's neighbourhood at 0.75 of its offset, magnifying it, while
					// negative factors sample farther out.
					float strength = 1.0f - factor * distance * distance;
					temp[i] = pix[((int)(yi * strength) + halfY) * w + ((int)(xi * strength) + halfX)];
				}
				else temp[i] = pix[i];
			}
		}

		pix = temp;
	}

}
