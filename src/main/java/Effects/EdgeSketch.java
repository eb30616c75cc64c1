/*
 * Turns the image into a grey pencil-style edge map, keeping each pixel's alpha. For each pixel
 * and channel it takes the difference to the pixel below, with that squared difference counted
 * twice, and the difference to the pixel on the right. It subtracts the root of those squares from
 * 255 and averages the three channels. The result is written to a new buffer that replaces pix.
 */
package Effects;

public final class EdgeSketch extends Effect {
  final String getLabel() { return Main.Strings.values[95]; }

  final Amount getAmount() {
    return null;
  }

  final void applyEffect() {
    int[] dst = new int[w*h];
    int a, r, g, b;
    int off, argb;
    int R, G, B;
    int rightR, rightG, rightB;

    progressMax = h;

    for (int y=0, idx=0; y<h; ++y) {
      progress = y;
      for (int x=0; x<w; ++x, ++idx) {
        argb = pix[idx];
        a = argb>>>24;
        r = argb>>16&255;
        g = argb>>8&255;
        b = argb&255;

        // Pixel below
        if (y+1 == h) {
          // The bottom row is compared against black, so any bright pixel there reads as an edge.
          R = G = B = 0;
        }
        else {
          off = pix[idx+w];
          R = off>>16&255;
          G = off>>8&255;
          B = off&255;
        }
        // Pixel to the right
        if (x+1 == w) {
          off = rightR = rightG = rightB = 0;
        }
        else {
          off = pix[idx+1];
          rightR = off>>16&255;
          rightG = off>>8&255;
          rightB = off&255;
        }
        // Example: r=200 with R=0 and rightR=200 gives sqrt(2*40000)=282, so r becomes
        // 255-282=-27.
        r = 255-(int) Math.sqrt(2*(r-R)*(r-R)+(r-rightR)*(r-rightR));
        g = 255-(int) Math.sqrt(2*(g-G)*(g-G)+(g-rightG)*(g-rightG));
        b = 255-(int) Math.sqrt(2*(b-B)*(b-B)+(b-rightB)*(b-rightB));
        off = (r+g+b)/3;
        // The grey is clamped at 0, so strong edges are black.
        if (off < 0) off = 0;

        dst[idx] = a<<24|off<<16|off<<8|off;
      }
    }
    pix = dst;
  }
}
