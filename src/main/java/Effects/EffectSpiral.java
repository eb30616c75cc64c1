package Effects;

public final class EffectSpiral extends Effect {
  final String getLabel() { return "Spiral"; }

  final Amount getAmount() {
    // Rotation in degrees at the centre.
    return new Amount(-360, 360, 90);
  }

  final void applyEffect() {
    int[] dst = new int[w*h];
    int halfX = w/2, halfY = h/2, radius = Math.min(halfX, halfY);
    double angle = amount.cur[0] * Math.PI / 180;

    progressMax = h;
    for (int y=0, idx=0; y<h; ++y) {
      progress = y;
      int dy = y - halfY;
      for (int x=0; x<w; ++x, ++idx) {
        int dx = x - halfX;
        double r = Math.sqrt(dx*dx + dy*dy);

        // The turn falls from angle at the centre to 0 at radius, the smaller half dimension;
        // pixels beyond it are copied unchanged.
        if (r < radius) {
          double a = angle * (1 - r / radius);
          double cos = Math.cos(a), sin = Math.sin(a);
          int sx = halfX + (int) (dx * cos - dy * sin);
          int sy = halfY + (int) (dx * sin + dy * cos);
          if (sx < 0) sx = 0;
          else if (sx >= w) sx = w-1;
          if (sy < 0) sy = 0;
          else if (sy >= h) sy = h-1;
          dst[idx] = pix[sy*w + sx];
        }
        else dst[idx] = pix[idx];
      }
    }
    pix = dst;
  }
}
