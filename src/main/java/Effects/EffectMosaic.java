/*
 * Splits the image into square cells and fills each cell with the average of its pixels, alpha
 * included. This works in place, because each cell is read in full before it is written.
 */
package Effects;

public final class EffectMosaic extends Effect {
  final String getLabel() { return Main.Strings.values[99]; }

  final Amount getAmount() {
    // Cell size in pixels.
    return new Amount(2, 30, 6);
  }

  final void applyEffect() {
    int cell = amount.cur[0];

    progressMax = h;
    for (int y0=0; y0<h; y0+=cell) {
      progress = y0;
      int y1 = Math.min(y0 + cell, h);
      for (int x0=0; x0<w; x0+=cell) {
        int x1 = Math.min(x0 + cell, w);
        int a = 0, r = 0, g = 0, b = 0;

        for (int y=y0; y<y1; ++y)
          for (int x=x0; x<x1; ++x) {
            int argb = pix[y*w + x];
            a += argb >>> 24;
            r += argb >> 16 & 255;
            g += argb >> 8 & 255;
            b += argb & 255;
          }

        // Cells at the right and bottom edges may be smaller than cell.
        int count = (x1 - x0) * (y1 - y0);
        // Each channel sum is divided by count and rounded down, so a 2 by 3 edge cell divides by
        // 6.
        int avg = (a/count<<24)|(r/count<<16)|(g/count<<8)|b/count;

        for (int y=y0; y<y1; ++y)
          for (int x=x0; x<x1; ++x)
            pix[y*w + x] = avg;
      }
    }
    progress = h;
  }
}
