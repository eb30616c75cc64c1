package Effects;

public final class EffectMirror extends Effect {
  final String getLabel() { return "Mirror"; }

  final Amount getAmount() {
    // 0 mirrors the left half onto the right, 1 the top half onto the bottom.
    return new Amount(0, 1, 0);
  }

  final void applyEffect() {
    boolean vertical = amount.cur[0] == 1;

    progressMax = h;
    for (int y=0, idx=0; y<h; ++y) {
      progress = y;
      for (int x=0; x<w; ++x, ++idx) {
        if (vertical) {
          if (y >= h/2) pix[idx] = pix[(h-1-y)*w + x];
        }
        else if (x >= w/2) pix[idx] = pix[y*w + w-1-x];
      }
    }
  }
}
