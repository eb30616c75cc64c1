package Effects;

public final class EffectTile extends Effect {
  final String getLabel() { return "Tile"; }

  final Amount getAmount() {
    // Copies per row and per column.
    return new Amount(1, 8, 2);
  }

  final void applyEffect() {
    int n = amount.cur[0];
    int[] dst = new int[w*h];

    progressMax = h;
    for (int y=0, idx=0; y<h; ++y) {
      progress = y;
      // Nearest neighbour: each copy samples every n-th pixel of the whole image.
      int sy = y * n % h;
      for (int x=0; x<w; ++x, ++idx)
        dst[idx] = pix[sy*w + x * n % w];
    }
    pix = dst;
  }
}
