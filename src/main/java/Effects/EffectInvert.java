/*
 * Inverts, in place, any mix of alpha, red, green and blue, each chosen by a 0/1 flag; with all
 * flags at their default 0 the image is unchanged.
 */
package Effects;

public final class EffectInvert extends Effect {
  final String getLabel() { return Main.Strings.values[77]; }
  final Amount getAmount() {
    return new Amount(new int[] {0,0,0,0},
                      new int[] {1,1,1,1},
                      new int[] {0,0,0,0});
  }
  final void applyEffect() {
    progressMax = pix.length;

    boolean a = amount.cur[0] == 1;
    boolean r = amount.cur[1] == 1;
    boolean g = amount.cur[2] == 1;
    boolean b = amount.cur[3] == 1;

    for (int i=0; i<pix.length; ++i) {
      progress=i;

      int A = pix[i]>>>24;
      int R = pix[i]>>16&255;
      int G = pix[i]>>8&255;
      int B = pix[i]&255;

      // Inverting alpha turns an opaque pixel (255) fully transparent (0).
      if (a) A = 255-A;
      if (r) R = 255-R;
      if (g) G = 255-G;
      if (b) B = 255-B;

      pix[i] = (A<<24)|(R<<16)|(G<<8)|B;
    }
  }
}
