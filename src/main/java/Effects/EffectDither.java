package Effects;

public final class EffectDither
       extends Effect
{
  final Amount getAmount()
  {
    return new Amount(0, 256, 128);
  }

  final String getLabel()
  {
    return Main.b.___2[119];
  }

  final void applyEffect()
  {
    int strength = amount.cur[0];

    progress = 1;
    progressMax = 10;

    // Copies into column-major [x][y] order, while pix stays row-major; the write-back loop walks
    // the same column order.
    int pixels[][] = new int[w][h];
    for (int x = 0, p = 0; x < w; x++)
      for (int y = 0; y < h; y++)
        pixels[x][y] = pix[p++];

    progress = 2;
    Tables tables = new Tables();
    progress = 3;
    b blur = new b(tables, pixels, strength);
    progress = 4;
    b.___2(blur, this);
    // The step count is reset to 6 after b.___2 runs, since that call receives this effect and may
    // itself set progress fields.
    progressMax = 6;
    progress = 5;
    b.___3(blur);
    progress = 6;
    b.__(blur);

    int[] ret = b.___(blur);

    progressMax = w;
    for (int x = 0, p = 0; x < w; x++) {
      progress = x;
      for (int y = 0; y < h; y++) 
        pix[p++] = ret[pixels[x][y]];
    }
  }
}
