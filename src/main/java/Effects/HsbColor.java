/*
 * Mutable hue, saturation and brightness triple changed through static helpers: adjust adds
 * offsets, then clamp pulls values back toward range.
 */
package Effects;

final class HsbColor {
  private int hue, saturation, brightness;

  HsbColor(int h, int s, int b) {
    hue = h;
    saturation = s;
    brightness = b;
  }

  static void adjust(HsbColor c, int hue, int s, int b) {
    c.hue += hue;
    c.saturation += s;
    c.brightness += b;
  }

  static void clamp(HsbColor c) {
    // A single 360 is subtracted, so hue 370 becomes 10.
    if (c.hue > 360) c.hue -= 360;
    // Saturation and brightness are held to 0..100.
    if (c.saturation > 100) c.saturation = 100;
    else if (c.saturation < 0) c.saturation = 0;
    if (c.brightness > 100) c.brightness = 100;
    else if (c.brightness < 0) c.brightness = 0;
  }

  static int hue(HsbColor c) {
    return c.hue;
  }
  static int saturation(HsbColor c) {
    return c.saturation;
  }
  static int brightness(HsbColor c) {
    return c.brightness;
  }
}
