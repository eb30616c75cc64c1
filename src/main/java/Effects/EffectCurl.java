package Effects;

public final class EffectCurl extends Effect {
  final String getLabel() { return "Curl"; }

  final Amount getAmount() {
    // Size of the folded corner in percent of the width and height.
    return new Amount(0, 100, 30);
  }

  final void applyEffect() {
    // The triangle has legs a and b along the bottom and right edges; 0 leaves the image as is.
    int a = w * amount.cur[0] / 100;
    int b = h * amount.cur[0] / 100;
    if (a == 0 || b == 0) return;

    int[] dst = new int[w*h];
    System.arraycopy(pix, 0, dst, 0, pix.length);
    double len2 = (double) a*a + (double) b*b;

    progressMax = h;
    for (int y=0, idx=0; y<h; ++y) {
      progress = y;
      for (int x=0; x<w; ++x, ++idx) {
        // u, v are the distances from the bottom-right corner; the fold line is b*u + a*v = a*b.
        int u = w-1-x, v = h-1-y;
        double d = ((double) b*u + (double) a*v - (double) a*b) / len2;
        if (d >= 0) continue;

        // The flap shows the pixel mirrored across the fold line, darkened to 60 %.
        int su = (int) (u - 2*d*b);
        int sv = (int) (v - 2*d*a);
        int sx = Math.min(Math.max(w-1-su, 0), w-1);
        int sy = Math.min(Math.max(h-1-sv, 0), h-1);
        int argb = pix[sy*w + sx];
        int r = (argb >> 16 & 255) * 6 / 10;
        int g = (argb >> 8 & 255) * 6 / 10;
        int bl = (argb & 255) * 6 / 10;
        dst[idx] = (argb & 0xFF000000)|(r<<16)|(g<<8)|bl;
      }
    }
    pix = dst;
  }
}
