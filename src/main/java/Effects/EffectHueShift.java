/*
 * Shifts colours in HSB space. Each pixel is converted from RGB to hue in degrees plus saturation
 * and brightness in percent, by one of two equivalent formulas chosen by the fourth amount. The
 * result is passed with the first three amounts to HsbColor.adjust and then clamp. It is converted
 * back by hsb2rgb, and the original alpha is kept.
 */
package Effects;

public final class EffectHueShift extends Effect {
  final String getLabel() { return Main.Strings.values[79]+" HSB"; }

  final Amount getAmount() {
    // Hue shift 0..360 (default 45), two -100..100 adjustments for saturation and brightness, and
    // a 0/1 flag choosing the conversion.
    Amount a = new Amount(new int[] { 0, -100, -100, 0 },
                          new int[] { 360, 100, 100, 1 },
                          new int[] { 45, 0, 0, 0 });
    return a;
  }

  final void applyEffect() {
    progressMax = pix.length;
    boolean fast = amount.cur[3] == 1;

    for (int i=0; i<pix.length; ++i) {
      progress = i;

      int red = pix[i]>>16&255;
      int green = pix[i]>>8&255;
      int blue = pix[i]&255;
      
      HsbColor c = null;

      // For a grey pixel this path sets hue -60, which becomes 300, while the other path gives hue
      // 0.
      if (fast) {
        int max = red > green ? red : green;
        if (blue > max) max = blue;

        int min = red < green ? red : green;
        if (blue < min) min = blue;

        float h=0, s=0, b=0;

        float delta = max - min;
        b = (float) max/255;
        if (max != 0) s = delta/max;
        if (s != 0.0) {
          // Example: (255,128,0) gives delta 255 and h=128/255*60≈30; the other path also yields
          // 30.
          if (red == max) h = ((float) (green-blue)) / delta;
          else if (green == max) h = 2 + ((float) (blue-red)) / delta;
          else if (blue == max) h = 4 + ((float) (red-green)) / delta;
          h *= 60;
        } else h = -60;
        if (h < 0) h += 360;

        c = new HsbColor((int) h, (int) (s*100), (int) (b*100));
      }
      else {
        float H=0, S=0, V=0;

        int max, min;
        float delta;

        max = red;
        if (green > max) max = green;
        if (blue > max) max = blue;

        min = red;
        if (green < min) min = green;
        if (blue < min) min = blue;
  
        V = (float) max/255;

        if (max != 0) {
          S = (float) (max-min)/max;
        }
        else S = 0;

        if (S == 0) {
          H = -1;
        }
        else {
          // Here r, g and b are each channel's distance below max, normalised by the range, not
          // the colour values.
          float r = (float) (max - red) / (max-min);
          float g = (float) (max - green) / (max-min);
          float b = (float) (max - blue) / (max-min);

          if (red == max) H = b - g;
          else if (green == max) H = 2 + r - b;
          else H = 4 + g - r;

          // H is measured in whole turns here and is scaled to degrees when the HsbColor is built.
          H /= 6;
        }
        if (H < 0) H += 1;

        c = new HsbColor((int) (H*360), (int) (S * 100), (int) (V * 100));
      }

      HsbColor.adjust(c, amount.cur[0], amount.cur[1], amount.cur[2]);
      HsbColor.clamp(c);

      // Only RGB comes back from hsb2rgb, so the original alpha is ORed in.
      pix[i] = (pix[i]&0xFF000000)|hsb2rgb(c);
    }
  }

  // Hue in degrees, saturation and brightness in percent; returns packed RGB without alpha.
  private static int hsb2rgb(HsbColor c) {
    float[] out = new float[3];
    float s = (float) HsbColor.saturation(c) / 100;
    float v = (float) HsbColor.brightness(c) / 100;
    float h = (float) HsbColor.hue(c);

    int i;
    float f, p, q, t;
    // Zero saturation is a plain grey at brightness v.
    if (s <= 0) {
      int r = (int) (255*v);
      if (r>255) r=255;
      return (r<<16|r<<8|r);
    }
    if (v <= 0) {
      return 0;
    }

    h /= 60;

    // Hue 360 gives h=6 and sector 0, the same as hue 0.
    i = (int) (h % 6);
    f = (float) (h - Math.floor (h));
    p = (float) (v * (1- s));
    q = (float) (v * (1- s * f));
    t = (float) (v * (1- s * (1- f)));

    // Example: hue 30 with s=v=1 gives i=0, f=0.5, p=0, t=0.5, which packs as (255,127,0).
    switch (i) {
      case 0: out[0] = v; out[1] = t; out[2] = p; break;
      case 1: out[0] = q; out[1] = v; out[2] = p; break;
      case 2: out[0] = p; out[1] = v; out[2] = t; break;
      case 3: out[0] = p; out[1] = q; out[2] = v; break;
      case 4: out[0] = t; out[1] = p; out[2] = v; break;
      case 5: out[0] = v; out[1] = p; out[2] = q; break;
    }

    int red = (int) (out[0] * 255);
    int green = (int) (out[1] * 255);
    int blue = (int) (out[2] * 255);
    if (red > 255) red = 255;
    if (green > 255) green = 255;
    if (blue > 255) blue = 255;

    return (red<<16|green<<8|blue);
  }
}
