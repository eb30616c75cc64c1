package Effects;

import javax.microedition.lcdui.Image;

public final class EffectFlip extends Effect {

	final Amount getAmount() {
		return new Amount(1, 7, 1);
	}

	final String getLabel() {
		return Main.Strings.values[143];
	}

	final void applyEffect() {
		// The value is passed straight to Image.createImage as a Sprite transform constant, so
		// 1..7 selects the mirror and rotation modes.
		final int transform = amount.cur[0];

		/* Progress is reported around each image conversion step */
		progressMax = 3;

		progress = 0;
		Image work = Image.createRGBImage(pix, w, h, true);
		
		progress = 1;
		work = Image.createImage(work, 0, 0, w, h, transform);

		/* Sort out new widths and heights */
		progress = 2;
		// Rotations of 90 or 270 degrees swap width and height, so both are reread from the
		// result.
		w = work.getWidth();
		h = work.getHeight();
		pix = new int[w*h];
		work.getRGB(pix, 0, w, 0, 0, w, h);
	}

}
