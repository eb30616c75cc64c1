/*
 * Reduces the image's colours with a quantizer, using the single control (0..256, default 128) as
 * its strength. The pixels are copied into a 2D array and passed to the quantizer, and each entry
 * is then mapped through the returned table back into pix.
 */
package Effects;

public final class EffectDither
       extends Effect
{
  final Amount getAmount()
  {
    return new Amount(0, 256, 128);
  }

  final String getLabel()
  {
    return Main.Strings.values[119];
  }

  final void applyEffect()
  {
    int strength = amount.cur[0];

    progress = 1;
    progressMax = 10;

    // Copies into column-major [x][y] order, while pix stays row-major; the write-back loop walks
    // the same column order.
    int pixels[][] = new int[w][h];
    for (int x = 0, p = 0; x < w; x++)
      for (int y = 0; y < h; y++)
        pixels[x][y] = pix[p++];

    progress = 2;
    progress = 3;
    progress = 4;
    progressMax = 6;
    progress = 5;
    progress = 6;

    // After quantize, each entry of pixels is read as an index into ret.
    int[] ret = new unnamed.Quantizer().quantize(pixels, strength);

    progressMax = w;
    for (int x = 0, p = 0; x < w; x++) {
      progress = x;
      for (int y = 0; y < h; y++) 
        pix[p++] = ret[pixels[x][y]];
    }
  }
}
