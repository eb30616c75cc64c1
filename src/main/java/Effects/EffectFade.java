/*
 * Changes colour saturation per pixel around the channel average. A negative amount pulls channels
 * towards grey; a positive amount pushes them away from it and clamps the result. Alpha is kept.
 */
package Effects;

public final class EffectFade
       extends Effect
{
  final Amount getAmount()
  {
    return new Amount(-255, 255, 64);
  }

  final String getLabel()
  {
    return Main.Strings.values[78];
  }

  final void applyEffect()
  {
    int a = amount.cur[0];
    boolean toGrey = false;
    if(a < 0) {
      toGrey = true;
      a = -a;
    }
    // For greying, a becomes the share of colour kept: -255 gives 0 (pure grey), and -64 gives
    // 191/255.
    if(toGrey)  a = 255 - a;

    progressMax = pix.length;
    for (int i = 0; i < pix.length; i++) {
      progress = i;
      int pa = pix[i] >>> 24;
      int pr = (pix[i] >> 16) & 0xff;
      int pg = (pix[i] >> 8) & 0xff;
      int pb = pix[i] & 0xff;

      int grey = (pr + pg + pb) / 3;

      if(toGrey) {
        // The result lies between grey and the channel, so this branch needs no clamping.
        pr = grey + ((pr - grey) * a / 255);
        pg = grey + ((pg - grey) * a / 255);
        pb = grey + ((pb - grey) * a / 255);
      }
      else {
        // Example: a=64, pr=200, grey=100 gives 200-(-100*64/128)=250.
        pr = pr - ((grey - pr) * a / 128);
        pg = pg - ((grey - pg) * a / 128);
        pb = pb - ((grey - pb) * a / 128);

        if (pr > 255) pr = 255;
        else if (pr < 0) pr = 0;

        if (pg > 255) pg = 255;
        else if(pg < 0) pg = 0;

        if (pb > 255) pb = 255;
        else if(pb < 0) pb = 0;
      }

      pix[i] = (pa << 24) | (pr << 16) | (pg << 8) | pb;
    }
  }
}
