/*
 * Adds a soft glow by box-blurring a copy of the image and screen-blending that copy over the
 * original. The row pass writes tmp, the column pass reads tmp and writes blur, and the blend then
 * updates pix in place. Progress runs from 0 to 2h across the two passes.
 */
package Effects;

public final class EffectGlow extends Effect {
  final String getLabel() { return "Glow"; }

  final Amount getAmount() {
    // Blur radius in pixels.
    return new Amount(1, 20, 4);
  }

  final void applyEffect() {
    int radius = amount.cur[0];
    int[] tmp = new int[w*h];
    int[] blur = new int[w*h];

    progressMax = h << 1;
    // Box blur in two passes, rows then columns; samples past the edges repeat the edge pixel.
    for (int y=0; y<h; ++y) {
      progress = y;
      for (int x=0; x<w; ++x) {
        int r = 0, g = 0, b = 0;
        for (int k=-radius; k<=radius; ++k) {
          int sx = Math.min(Math.max(x + k, 0), w-1);
          int argb = pix[y*w + sx];
          r += argb >> 16 & 255;
          g += argb >> 8 & 255;
          b += argb & 255;
        }
        // count is always 2*radius+1 because clamped samples repeat edge pixels instead of being
        // skipped; radius 4 gives 9.
        int count = 2*radius + 1;
        // tmp and blur carry no alpha, so the blend takes alpha from pix.
        tmp[y*w + x] = (r/count<<16)|(g/count<<8)|b/count;
      }
    }
    for (int y=0; y<h; ++y) {
      progress = h + y;
      for (int x=0; x<w; ++x) {
        int r = 0, g = 0, b = 0;
        for (int k=-radius; k<=radius; ++k) {
          int sy = Math.min(Math.max(y + k, 0), h-1);
          int rgb = tmp[sy*w + x];
          r += rgb >> 16 & 255;
          g += rgb >> 8 & 255;
          b += rgb & 255;
        }
        int count = 2*radius + 1;
        blur[y*w + x] = (r/count<<16)|(g/count<<8)|b/count;
      }
    }

    // Screen blend of the blur over the source: 255 - (255-a)(255-b)/255 per channel, alpha kept.
    for (int i=0; i<pix.length; ++i) {
      // Screen never darkens: blur 0 leaves the channel as it is, and blur 255 gives 255.
      int r = 255 - (255 - (pix[i] >> 16 & 255)) * (255 - (blur[i] >> 16 & 255)) / 255;
      int g = 255 - (255 - (pix[i] >> 8 & 255)) * (255 - (blur[i] >> 8 & 255)) / 255;
      int b = 255 - (255 - (pix[i] & 255)) * (255 - (blur[i] & 255)) / 255;
      pix[i] = (pix[i] & 0xFF000000)|(r<<16)|(g<<8)|b;
    }
    progress = h << 1;
  }
}
