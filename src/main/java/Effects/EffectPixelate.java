package Effects;

public final class EffectPixelate extends Effect {
  final String getLabel() { return Main.Strings.values[96]; }

  final Amount getAmount() {
    Amount amt = new Amount(1, 30, 4);
    return amt;
  }

  final void applyEffect() {
    int chunk = amount.cur[0];

    progressMax = 3;
    progress = 1;
    // Shrinks by integer division; chunk is at least 1 by its range, but an image narrower than
    // chunk still keeps width 1, one block across.
    pix = resample(pix, w, h, Math.max(1, w/chunk), Math.max(1, h/chunk));
    progress = 2;
    // Scaling back up repeats each sampled pixel about chunk times in each direction, making the
    // blocks.
    pix = resample(pix, Math.max(1, w/chunk), Math.max(1, h/chunk), w, h);
    progress = 3;
  }

  private static int[] resample(int[] org, int orgW, int orgH, int destW, int destH) {
    int[] out = new int[destW*destH];
    double x_ratio = orgW / (double)destW;
    double y_ratio = orgH / (double)destH;
    double px, py;
    int pos = 0;

    for (int y=0; y<destH; ++y) {
      for (int x=0; x<destW; ++x) {
        // Nearest neighbour: the source index is floored, for example with ratio 4 the destination
        // x 3 reads source x 12.
        px = Math.floor(x*x_ratio);
        py = Math.floor(y*y_ratio);
        out[pos++] = org[(int) (py*orgW+px)];
      }
    }
    return out;
  }
}
