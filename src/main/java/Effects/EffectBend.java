package Effects;

public final class EffectBend extends Effect {
  final String getLabel() { return "Bend"; }

  final Amount getAmount() {
    // Shift of the middle row in pixels; negative values bend the other way.
    return new Amount(-100, 100, 30);
  }

  final void applyEffect() {
    int amp = amount.cur[0];
    int[] dst = new int[w*h];

    progressMax = h;
    for (int y=0, idx=0; y<h; ++y) {
      progress = y;
      // amp * sin(pi y / h) is 0 at the top and bottom and amp in the middle; samples past the
      // edges repeat the edge pixel.
      int shift = (int) (amp * Math.sin(Math.PI * y / h));
      for (int x=0; x<w; ++x, ++idx) {
        int sx = x - shift;
        if (sx < 0) sx = 0;
        else if (sx >= w) sx = w-1;
        dst[idx] = pix[y*w + sx];
      }
    }
    pix = dst;
  }
}
