package Effects;

public final class EffectRipple extends Effect {
  final String getLabel() { return "Ripple"; }

  final Amount getAmount() {
    // Amplitude in pixels and wave length along the radius.
    return new Amount(new int[] {1, 1}, new int[] {50, 100}, new int[] {6, 16});
  }

  final void applyEffect() {
    int amp = amount.cur[0];
    int len = amount.cur[1];
    int[] dst = new int[w*h];
    int halfX = w/2, halfY = h/2;

    progressMax = h;
    for (int y=0, idx=0; y<h; ++y) {
      progress = y;
      int dy = y - halfY;
      for (int x=0; x<w; ++x, ++idx) {
        int dx = x - halfX;
        double r = Math.sqrt(dx*dx + dy*dy);

        // Samples along the same ray, moved in or out by amp * sin(2 pi r / len); the centre
        // pixel has no direction and stays.
        int sx = x, sy = y;
        if (r > 0) {
          double f = (r + amp * Math.sin(2 * Math.PI * r / len)) / r;
          sx = halfX + (int) (dx * f);
          sy = halfY + (int) (dy * f);
          if (sx < 0) sx = 0;
          else if (sx >= w) sx = w-1;
          if (sy < 0) sy = 0;
          else if (sy >= h) sy = h-1;
        }
        dst[idx] = pix[sy*w + sx];
      }
    }
    pix = dst;
  }
}
