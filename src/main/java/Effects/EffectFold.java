/*
 * Folds each colour channel around a chosen level, so channels far from it turn bright and
 * channels near it turn dark; alpha is kept.
 */
package Effects;

public final class EffectFold extends Effect {
  final String getLabel() { return "Fold"; }

  final Amount getAmount() {
    // The level each channel is folded around.
    return new Amount(0, 255, 127);
  }

  final void applyEffect() {
    int v = amount.cur[0];

    progressMax = pix.length;
    for (int i=0; i<pix.length; ++i) {
      progress = i;

      int a = pix[i] >>> 24;
      int r = fold(pix[i] >> 16 & 255, v);
      int g = fold(pix[i] >> 8 & 255, v);
      int b = fold(pix[i] & 255, v);

      pix[i] = (a<<24)|(r<<16)|(g<<8)|b;
    }
  }

  // 2 * |c - v|, clamped to 255.
  private static int fold(int c, int v) {
    // With v 127, c 0 gives 254, c 127 gives 0, and c 255 gives 256, clamped to 255.
    int f = 2 * Math.abs(c - v);
    return f > 255 ? 255 : f;
  }
}
