/*
 * Posterizes by rounding each colour channel down to a multiple of the amount, keeping alpha.
 */
package Effects;

public final class EffectPosterize extends Effect {
  final String getLabel() { return Main.Strings.values[75]; }

  final Amount getAmount() {
    return new Amount(1, 255, 64);
  }

  final void applyEffect() {
    int op = amount.cur[0];

    progressMax = pix.length;
    for (int i=0; i<pix.length; ++i) {
      progress = i;

      int a = pix[i] >>> 24;
      int r = pix[i] >> 16 & 255;
      int g = pix[i] >> 8 & 255;
      int b = pix[i] & 255;

      // Example: op=64 maps 200 to 192. op=1 changes nothing, and op=255 leaves only 0 and 255.
      r -= r % op;
      g -= g % op;
      b -= b % op;
      
      if (r < 0) r = 0;
      if (g < 0) g = 0;
      if (b < 0) b = 0;

      pix[i] = (a<<24)|(r<<16)|(g<<8)|b;
    }
  }
}
