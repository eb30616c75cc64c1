/*
 * Adds the four signed offsets in amount.cur, in order alpha, red, green, blue, to the matching
 * channel of every pixel in place.
 */
package Effects;

public final class EffectShift
       extends Effect
{
  final Amount getAmount()
  {
    return new Amount(new int[]{-255, -255, -255, -255}, new int[]{255, 255, 255, 255}, new int[]{0, 0, 0, 0});
  }

  final String getLabel()
  {
    return Main.Strings.values[79] + " ARGB";
  }

  final void applyEffect()
  {
    int a = amount.cur[0];
    int r = amount.cur[1];
    int g = amount.cur[2];
    int b = amount.cur[3];

    progressMax = pix.length;
    for (int i = 0; i < pix.length; i++) {
      progress = i;
      int pa = pix[i] >>> 24;
      int pr = (pix[i] >> 16) & 0xff;
      int pg = (pix[i] >> 8) & 0xff;
      int pb = pix[i] & 0xff;

      pa += a;
      pr += r;
      pg += g;
      pb += b;

      // Each sum is clamped to 0..255, so 200 + 100 gives 255 instead of spilling into the next
      // channel's bits.
      if (pa > 255) pa = 255;
      else if(pa < 0) pa = 0;

      if (pr > 255) pr = 255;
      else if(pr < 0) pr = 0;

      if (pg > 255) pg = 255;
      else if(pg < 0) pg = 0;

      if (pb > 255) pb = 255;
      else if(pb < 0) pb = 0;

      pix[i] = (pa << 24) | (pr << 16) | (pg << 8) | pb;
    }
  }
}
