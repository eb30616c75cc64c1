/*
 * Scatters pixels for a frosted-glass look. Each output pixel copies a randomly chosen pixel from
 * a box around it, whose size comes from the two amounts. The shared random generator makes each
 * run differ.
 */
package Effects;

public final class EffectFrost
       extends Effect
{
  final Amount getAmount()
  {
    return new Amount(new int[] {1, 1}, new int[] {100, 100}, new int[] {10, 10});
  }

  final String getLabel()
  {
    return Main.Strings.values[101];
  }

  final void applyEffect()
  {
    // A separate buffer keeps moved pixels from being picked up again later in the same pass.
    int tmp[] = new int[pix.length];
    int areaWidth = amount.cur[0];
    int areaHeight = amount.cur[1];

    int areaWidth2 = areaWidth / 2;
    int areaHeight2 = areaHeight / 2;
    progressMax = h;
    for (int y = 0, p = 0; y < h; y++) {
      progress = y;
      for (int x = 0; x < w; x++) {
        // nextInt(10)-5 gives offsets -5..4. A size of 1 always gives 0, so that axis is left
        // unchanged.
        int nx = x + Main.Config.random.nextInt(areaWidth) - areaWidth2;
        int ny = y + Main.Config.random.nextInt(areaHeight) - areaHeight2;

        if (ny < 0) ny = 0;
        else if (ny >= h) ny = h - 1;

        if (nx < 0) nx = 0;
        else if (nx >= w) nx = w - 1;

        tmp[p++] = pix[nx + ny * w];
      }
    }
    pix = tmp;
  }
}
