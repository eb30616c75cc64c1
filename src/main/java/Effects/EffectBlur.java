package Effects;

public final class EffectBlur
       extends Effect
{
  final Amount getAmount()
  {
    return new Amount(1, 25, 3);
  }

  final String getLabel()
  {
    return Main.Strings.values[21];
  }

  final void applyEffect()
  {
    int sa = amount.cur[0];
    progressMax = h;
    int tmp[] = new int[w * h];
    for (int y = 0, p = 0; y < h; y++) {
      progress = y;
      for (int x = 0; x < w; x++) {
        int a = 0, r = 0, g = 0, b = 0, count = 0;

        // Despite the names, xind walks rows and yind columns across a (2*sa + 1)-wide square box.
        for (int xind = y - sa; xind <= y + sa; xind++)
          if (xind >= 0 && xind < h)
            for (int yind = x - sa; yind <= x + sa; yind++)
              if (yind >= 0 && yind < w) {
                int argb = pix[yind + xind * w];
                a += argb >>> 24;
                r += (argb >> 16) & 0xff;
                g += (argb >> 8) & 0xff;
                b += argb & 0xff;
                count++;
              }

        // count is never 0 because the centre pixel is always inside the image.
        tmp[p++] = (a / count << 24) | (r / count << 16) | (g / count << 8) | b / count;
      }
    }
    pix = tmp;
  }
}
