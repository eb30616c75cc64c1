/*
 * Shears the image by amount.cur[1] degrees, about tan(angle) pixels per line. When cur[0] is 1,
 * each column slides down; otherwise each row slides right. Each moved pixel is blended with its
 * neighbour by the fractional part of its shift. The sheared side grows to fit, and the result
 * replaces pix, w and h.
 */
package Effects;

public final class EffectShear
       extends Effect
{
  final Amount getAmount()
  {
    return new Amount(new int[] {0, -45}, new int[] {1, 45}, new int[] {0, 10});
  }

  final String getLabel()
  {
    return Main.Strings.values[141] + " " + (amount.cur[0] == 1 ? Main.Strings.values[103] : Main.Strings.values[102]);
  }

  final void applyEffect()
  {
    boolean isHorizontal = amount.cur[0] == 1;
    double a = amount.cur[1];
    if(a == 0)
      a = .0001;

    double angle = a * Math.PI / 180;
    double tangent = Math.abs(Math.tan(angle));

    // The sheared side's new length is the largest shift plus the old length, rounded up. For
    // example, 100 columns of 50 rows at 10 degrees give (int)(17.63 + 50 + 0.999999) = 68.
    int t = (int)(tangent * (isHorizontal ? w : h) + (isHorizontal ? h : w) + 0.999999);
    int tmp[] = new int[t * (isHorizontal ? w : h)];

    progressMax = isHorizontal ? w : h;
    for (int x = 0; x < (isHorizontal ? w : h); x++) {
      progress = x;
      double skew = 0;

      // Positive angles shift the last line most and negative angles shift the first line most. A
      // zero angle was nudged to 0.0001, so it takes the first branch.
      if(angle > 0)
        skew = (x * tangent);
      else
        skew = ((isHorizontal ? w : h) - x) * tangent;

      int delta = (int)skew;
      double fraction = skew - delta;
      double others = 1 - fraction;

      for (int i = 0; i < t; i++)
        tmp[isHorizontal ? i * w + x : x * t + i] = 0;

      // The previous pixel starts as this line's first colour with alpha 0, so the leading edge
      // fades in.
      int a1 = 0;
      int r = pix[isHorizontal ? x : x * w];
      int r1 = (r >> 16) & 0xff;
      int g1 = (r >> 8) & 0xff;
      int b1 = r & 0xff;

      for (int y = 0; y < (isHorizontal ? h : w); y++) {
        int r2 = pix[isHorizontal ? (y * w + x) : (x * w + y)];
        int a2 = r2 >>> 24;
        int r3 = (r2 >> 16) & 0xff;
        int g2 = (r2 >> 8) & 0xff;
        int b2 = r2 & 0xff;

        tmp[isHorizontal ? (y + delta) * w + x : x * t + delta + y] = (((int)(others * a2 + fraction * a1)) << 24) | (((int)(others * r3 + fraction * r1)) << 16) | (((int)(others * g2 + fraction * g1)) << 8) | (int)(others * b2 + fraction * b1);

        a1 = a2;
        r1 = r3;
        g1 = g2;
        b1 = b2;
      }

      // The slot past the line's end takes the last pixel's leftover share, fraction of its alpha.
      tmp[isHorizontal ? (h + delta) * w + x : x * t + delta + w] = (((int)(fraction * a1)) << 24) | (r1 << 16) | (g1 << 8) | b1;
    }

    w = isHorizontal ? w : t;
    h = isHorizontal ? t : h;
    pix = tmp;
  }
}
