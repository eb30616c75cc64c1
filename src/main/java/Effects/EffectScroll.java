package Effects;

public final class EffectScroll extends Effect {
  final String getLabel() { return "Scroll"; }

  final Amount getAmount() {
    // Horizontal and vertical shift in percent of the width and height.
    return new Amount(new int[] {-100, -100}, new int[] {100, 100}, new int[] {25, 0});
  }

  final void applyEffect() {
    int dx = amount.cur[0] * w / 100;
    int dy = amount.cur[1] * h / 100;
    int[] dst = new int[w*h];

    progressMax = h;
    for (int y=0, idx=0; y<h; ++y) {
      progress = y;
      // Pixels leaving one edge come back at the other.
      int sy = ((y - dy) % h + h) % h;
      for (int x=0; x<w; ++x, ++idx) {
        int sx = ((x - dx) % w + w) % w;
        dst[idx] = pix[sy*w + sx];
      }
    }
    pix = dst;
  }
}
