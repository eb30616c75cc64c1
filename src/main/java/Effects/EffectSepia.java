package Effects;

public final class EffectSepia extends Effect {
  final String getLabel() { return Main.Strings.values[72]; }

  final Amount getAmount() {
    // Strength in percent.
    return new Amount(0, 100, 100);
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

      // Grey tinted with R+80 and G+40, then mixed with the original by op percent.
      int grey = (r + g + b) / 3;
      int sr = grey + 80;
      int sg = grey + 40;
      if (sr > 255) sr = 255;
      if (sg > 255) sg = 255;

      r += (sr - r) * op / 100;
      g += (sg - g) * op / 100;
      b += (grey - b) * op / 100;

      pix[i] = (a<<24)|(r<<16)|(g<<8)|b;
    }
  }
}
