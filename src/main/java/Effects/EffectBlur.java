/*
 * Box-blurs the image by averaging alpha and colour over a square of radius amount.cur[0] around
 * each pixel, writing into a new buffer that then replaces pix.
 */
package Effects;

public final class EffectBlur
       extends Effect
{
  final Amount getAmount()
  {
    // Radius 1..25, so each pixel reads up to 51*51 samples.
    return new Amount(1, 25, 3);
  }

  final String getLabel()
  {
    return Main.Strings.values[21];
  }

  final void applyEffect()
  {
    int sa = amount.cur[0];
    progressMax = h;
    int tmp[] = new int[w * h];
    for (int y = 0, p = 0; y < h; y++) {
      progress = y;
      for (int x = 0; x < w; x++) {
        int a = 0, r = 0, g = 0, b = 0, count = 0;

        // sy walks rows and sx columns across a (2*sa + 1)-wide square box.
        for (int sy = y - sa; sy <= y + sa; sy++)
          if (sy >= 0 && sy < h)
            for (int sx = x - sa; sx <= x + sa; sx++)
              if (sx >= 0 && sx < w) {
                int argb = pix[sx + sy * w];
                a += argb >>> 24;
                r += (argb >> 16) & 0xff;
                g += (argb >> 8) & 0xff;
                b += argb & 0xff;
                count++;
              }

        // count is at least 1 because the centre pixel is always inside the image. At corners
        // fewer samples are averaged: with sa=1, pixel (0,0) averages 4 pixels, not 9.
        tmp[p++] = (a / count << 24) | (r / count << 16) | (g / count << 8) | b / count;
      }
    }
    pix = tmp;
  }
}
