/*
 * Adds random brightening noise to each pixel's colour channels while keeping alpha. In mono mode
 * one random value is added to all three channels, giving grey grain; otherwise each channel gets
 * its own value. Every sum is clamped to 255.
 */
package Effects;

public final class EffectNoise extends Effect {
  final String getLabel() { return Main.Strings.values[170]; }

  final Amount getAmount() {
    Amount a = new Amount(new int[] { 1, 0 }, new int[] { 255, 1 }, new int[] { 50, 0 });
    return a;
  }

  final void applyEffect() {

    int amount = this.amount.cur[0];
    boolean mono = this.amount.cur[1] == 1;
    final int W = w;
    final int H = h;
    progressMax = H;

    for (int y=0, idx=0; y<H; ++y) {
      progress = y;
      for (int x=0; x<W; ++x, ++idx) {
        int alpha;
        int val = pix[idx];
        // Alpha is kept masked in its own bits so it can be ORed back unshifted.
        alpha = val&0xff000000;
        int r = val>>16&0xff;
        int g = val>>8&0xff;
        int b = val&0xff;

        if (mono) {
          // nextInt(amount) gives 0..amount-1, so noise only lightens, and amount 1 leaves the
          // image unchanged.
          int noise = Main.Config.random.nextInt(amount);
          r = clamp(r+noise);
          g = clamp(g+noise);
          b = clamp(b+noise);
        }
        else {
          r = clamp(r+Main.Config.random.nextInt(amount));
          g = clamp(g+Main.Config.random.nextInt(amount));
          b = clamp(b+Main.Config.random.nextInt(amount));
        }
        pix[idx] = alpha|r<<16|g<<8|b;
      }
    }
  }

  private static int clamp(int c) {
    if (c > 255) return 255;
    if (c < 0) return 0;
    return c;
  }
}
