/*
 * Sets each pixel's red, green and blue to the most frequent value of that channel within a square
 * window around it, keeping its alpha; results go to a new array that replaces pix.
 */
package Effects;

public final class ModeFilter extends Effect {
  final String getLabel() { return Main.Strings.values[114]; }

  final Amount getAmount() {
    return new Amount(1, 5, 2);
  }

  final void applyEffect() {
    int[] dst = new int[w*h];
    int x, y, n, k, off;
    int idx = 0;

    int[] 
      red = new int[256],
      green = new int[256],
      blue = new int[256];

    int radius = amount.cur[0];

    int r, g, b, a;

    progressMax = h;

    for (y=0; y<h; ++y) {
      progress = y;
      for (x=0; x<w; ++x) {

        // Each window is counted afresh, so the histograms are zeroed for every pixel.
        for (int i=0; i<256; ++i) {
          red[i] = 0;
          green[i] = 0;
          blue[i] = 0;
        }

        // Radius 2 covers up to 5x5 pixels, fewer at image edges.
        for (int j=-radius; j<=radius; ++j) {
          if ((k = y + j) >= 0 && k < h) {
            off = k * w;
            for (int m=-radius; m<=radius; ++m) {
              if ((n = x + m) >= 0 && n < w) {
                int col = pix[off + n];
                red[col>>16&255]++;
                green[col>>8&255]++;
                blue[col&255]++;
              }
            }
          }
        }

        r = g = b = 0;

        // Only a strictly larger count wins, so ties keep the lowest value.
        for (int i=1; i<256; ++i) {
          if (red[i] > red[r]) r = i;
          if (green[i] > green[g]) g = i;
          if (blue[i] > blue[b]) b = i;
        }

        a = pix[idx]>>>24;
        dst[idx++] = a<<24|r<<16|g<<8|b;
      }
    }
    pix = dst;
  }
}
