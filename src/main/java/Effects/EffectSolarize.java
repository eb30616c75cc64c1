/*
 * Builds a 256-entry table that maps each channel value through a rise-then-fall curve, then
 * remaps red, green and blue of every pixel through it. Alpha is kept.
 */
package Effects;

public final class EffectSolarize
       extends Effect
{
  final Amount getAmount()
  {
    return new Amount(new int[] {0, 0}, new int[] {255, 255}, new int[] {192, 128});
  }

  final String getLabel()
  {
    return Main.Strings.values[76];
  }

  final void applyEffect()
  {
    int highInt = amount.cur[0];
    int lowInt = amount.cur[1];

    int t = 256;
    byte[] lut = new byte[t];
    // Below lowInt the output rises toward highInt, and from lowInt it falls to 0 at 255. With the
    // defaults, 64 gives 96, 128 gives 192 and 255 gives 0.
    for (int n = 0; n < lowInt; n++) {
      int value = n * highInt / lowInt;
      lut[n] = (byte)(value <= 255 ? value : 255);
    }
    for (int n = lowInt; n < t; n++) {
      int value = (255 - n) * highInt / Math.max(1, 255 - lowInt);
      lut[n] = (byte)(value <= 255 ? value : 255);
    }
    progressMax = pix.length;
    for (int i = 0; i < pix.length; i++) {
      progress = i;
      int pa = pix[i] >>> 24;
      int pr = (pix[i] >> 16) & 0xff;
      int pg = (pix[i] >> 8) & 0xff;
      int pb = pix[i] & 0xff;

      pix[i] = (pa << 24) | ((lut[pr] & 0xff) << 16) | ((lut[pg] & 0xff) << 8) | (lut[pb] & 0xff);
    }
  }
}
