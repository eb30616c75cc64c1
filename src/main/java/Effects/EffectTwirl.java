/*
 * Twirls the image about its centre. Each output pixel averages itself with up to 2n samples,
 * found by turning its offset step by step both ways by angleFixed / n. Colours are averaged
 * weighted by alpha. The result replaces pix at the same size.
 */
package Effects;

public final class EffectTwirl
       extends Effect
{
  final Amount getAmount()
  {
    return new Amount(new int[]{0, 1}, new int[]{360, 100}, new int[]{20, 35});
  }

  final String getLabel()
  {
    return Main.Strings.values[168];
  }

  final void applyEffect()
  {
    int expanded[] = new int[w*h];
    int angle = amount.cur[0];
    int n = amount.cur[1];

    // Coordinates are 16.16 fixed point relative to the centre: w << 15 is half the width shifted
    // left by 16.
    int wStart = w << 15;
    int hStart = h << 15;
    int angleFixed = (int)((float)angle * Math.PI * 65536 / 181);

    progressMax = h;
    for (int y = 0, p = 0; y < h; y++) {
      progress = y;
      for (int x = 0; x < w; x++) {
        int x0 = (x << 16) - wStart;
        int y0 = (y << 16) - hStart;
        int dangle = angleFixed / n;

        int argb = pix[p];
        int count = 1;
        int alpha = argb >>> 24;
        // Channels are summed premultiplied by alpha, so transparent samples add no colour. The
        // pixel itself counts as the first sample.
        int r = alpha * ((argb >> 16) & 0xff);
        int g = alpha * ((argb >> 8) & 0xff);
        int b = alpha * (argb & 0xff);
        int a = alpha;

        int x1 = x0;
        int y1 = y0;
        for (int i = 0; i < n; i++) {
          // counter clock wise turn of (x1,y1)
          int[] turned = rotate(x1, y1, dangle);
          x1 = turned[0];
          y1 = turned[1];
          // clock wise turn of (x0,y0)
          turned = rotate(x0, y0, -dangle);
          x0 = turned[0];
          y0 = turned[1];

          // counter clock wise on (x1,y1)
          int nx1 = (x1 + wStart + 32768) >> 16;
          int ny1 = (y1 + hStart + 32768) >> 16;
          // Samples land on the nearest pixel, because adding 32768 before the shift rounds.
          // Samples outside the image, or in row 0 or column 0, are skipped and not counted.
          if (nx1 > 0 && ny1 > 0 && nx1 < w && ny1 < h) {
            int npixel = pix[nx1 + ny1 * w];
            int nalpha = npixel >>> 24;
            r += (nalpha * ((npixel >> 16) & 0xff));
            g += (nalpha * ((npixel >> 8) & 0xff));
            b += (nalpha * (npixel & 0xff));
            a += nalpha;
            count++;
          }
          // clock wise on (x0,y0)
          nx1 = (x0 + wStart + 32768) >> 16;
          ny1 = (y0 + hStart + 32768) >> 16;
          if (nx1 > 0 && ny1 > 0 && nx1 < w && ny1 < h) {
            int npixel = pix[nx1 + ny1 * w];
            int nalpha = npixel >>> 24;
            r += (nalpha * ((npixel >> 16) & 0xff));
            g += (nalpha * ((npixel >> 8) & 0xff));
            b += (nalpha * (npixel & 0xff));
            a += nalpha;
            count++;
          }
        }
        // A total alpha of 0 gives a transparent black pixel, which also avoids dividing by a.
        // Otherwise alpha is the mean over counted samples.
        if (a > 0)
          expanded[p] = (Math.min(255, Math.max(a / count, 0)) << 24) |
                        (Math.min(255, Math.max(r / a, 0)) << 16) | 
                        (Math.min(255, Math.max(g / a, 0)) << 8) | 
                        Math.min(255, Math.max(b / a, 0));
        else
          expanded[p] = 0;
        p++;
      }
    }
    pix = expanded;
  }

  // rotate coordinates fast
  private static int []rotate (int x, int y, int dangle) 
  {
      // This is a second-order turn by dangle / 65536 radians: x(1 - d²/2) - yd and y(1 - d²/2) +
      // xd. Shifting x and y right first keeps the products in int range.
      int x1 = x - ((y >> 8) * dangle >> 8) - ((x >> 14) * ((dangle * dangle) >> 11) >> 8);
      int y1 = y + ((x >> 8) * dangle >> 8) - ((y >> 14) * ((dangle * dangle) >> 11) >> 8);
      return new int [] {x1, y1};
  }
}
