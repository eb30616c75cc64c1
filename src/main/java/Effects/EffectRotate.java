/*
 * Rotates the image by a whole number of degrees onto a square canvas whose side is the image's
 * diagonal. Each destination pixel is mapped back to a source position; positions outside the
 * source stay 0. w and h are then replaced with the new size.
 */
package Effects;

public final class EffectRotate
       extends Effect
{
  final Amount getAmount()
  {
    return new Amount(0, 360, 45);
  }

  final String getLabel()
  {
    return Main.Strings.values[111];
  }

  final void applyEffect()
  {
    // Converts degrees to radians (pi/180).
    double a = amount.cur[0] * 0.017453292500000002;
    // Example: a 100x50 image gives sqrt(12500)≈111.8, so the canvas is 111x111.
    int t = (int)Math.sqrt(w*w+h*h);
    int tmp[] = new int[t * t];

    double cosa = Math.cos(a);
    double sina = Math.sin(a);

    progressMax = t;
    for (int y = 0, p = 0; y < t; y++) {
      progress = y;
      // Source coordinates are taken relative to both images' centres; each step right in a
      // destination row moves them by (cos a, -sin a).
      double ox = -t / 2 * cosa + (y - t / 2) * sina;
      double oy = t / 2 * sina + (y - t / 2) * cosa;
      int ix = (int)ox;
      int iy = (int)oy;
      for(int x = 0; x < t; ix = (int)(ox += cosa), iy = (int)(oy -= sina), x++)
        if(ix >= -w / 2 && ix < w / 2 && iy >= -h / 2 && iy < h / 2)
          tmp[p + x] = pix[(iy + h / 2) * w + ix + w / 2];

      p += t;
    }

    // Width and height change, so callers must reread w and h with pix.
    h = t;
    w = t;
    pix = tmp;
  }
}
