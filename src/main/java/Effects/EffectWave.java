package Effects;

public final class EffectWave extends Effect {
  final String getLabel() { return "Wave"; }

  final Amount getAmount() {
    // Amplitude in pixels and wave length in rows.
    return new Amount(new int[] {1, 1}, new int[] {50, 100}, new int[] {5, 20});
  }

  final void applyEffect() {
    int amp = amount.cur[0];
    int len = amount.cur[1];
    int[] dst = new int[w*h];

    progressMax = h;
    for (int y=0, idx=0; y<h; ++y) {
      progress = y;
      // Each row is shifted sideways by amp * sin(2 pi y / len); samples past the edges repeat
      // the edge pixel.
      int shift = (int) (amp * Math.sin(2 * Math.PI * y / len));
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
