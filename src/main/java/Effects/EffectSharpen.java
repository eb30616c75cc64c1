/*
 * Applies one of ten 3x3 convolution kernels, chosen by the amount, to each pixel not on the
 * border. The result goes into a new buffer, so border pixels come out as 0. Each channel sum is
 * divided by the kernel's sum, or by 1 when that sum is 0, then clamped to 0..255. Alpha is copied
 * from the centre pixel.
 */
package Effects;

public final class EffectSharpen extends Effect {
  final String getLabel() {
    int i = 99;
    // Modes 5..9 have no case and use string 99.
    switch (amount.cur[0]) {
      case 0: i = 21; break;
      case 1: case 2: i = 134; break;
      case 3: i = 135; break;
      case 4: i = 113; break;
    }
    return Main.Strings.values[i];
  }

  final Amount getAmount() {
    return new Amount(0, 9, 0);
  }

  final void applyEffect() {
    float[] kernel = null;
    switch(amount.cur[0]) {
      case 0:
        // Blur
        kernel = new float[] { 1, 1, 1, 1, 2, 1, 1, 1, 1 };
        break;
       case 1:
        // Sharpen
        kernel = new float[] { -.5f, -.5f, -.5f, -.5f, 4.5f, -.5f, -.5f, -.5f, -.5f };
        break;
      case 2:
        // Mild sharpen
        kernel = new float[] { 0, -.2f, 0, -.2f, 1.8f, -.2f, 0, -.2f, 0 };
        break;
      case 3:
        // Emboss
        kernel = new float[] { 0, 0, -2, 0, 2, 0, 1, 0, 0 };
        break;
      case 4:
        // Edgedetect
        kernel = new float[] { -1, -1, -1, -1, 8, -1, -1, -1, -1 };
        break;
      case 5:
        // Average of top-right and bottom-left neighbours
        kernel = new float[] { 0, 0, 1, 0, 0, 0, 1, 0, 0 };
        break;
      case 6:
        // Average of top-left and bottom-right neighbours
        kernel = new float[] { 1, 0, 0, 0, 0, 0, 0, 0, 1 };
        break;
      case 7:
        // Average of top and bottom neighbours
        kernel = new float[] { 0, 1, 0, 0, 0, 0, 0, 1, 0 };
        break;
      case 8:
        // Average of left and right neighbours
        kernel = new float[] { 0,0,0,1,0,1,0,0,0 };
        break;
      case 9:
        // Blur that leaves out the center pixel
        kernel = new float[] { 0,1,2,1,0,1,2,1,0 };
        break;
    }

    int[] dst = new int[w*h];

    int x, y, col;
    float r, g, b;

    // Offsets follow the kernel's row-major order, from the top-left neighbour to the
    // bottom-right.
    int off[] = new int[] {
      -(w+1), -w, -(w-1),
      -1,      0,    1,
       (w-1),  w,  (w+1)
    };

    // Sums: blur 10, sharpen 0.5 (which doubles the result), mild sharpen 1, emboss 1, edge detect
    // 0 (so divisor 1), mode 9 gives 8.
    float divisor = 0;
    for (int i=0; i<kernel.length; ++i) {
      divisor += kernel[i];
    }
    if (divisor == 0) divisor = 1;
    
    progressMax = h-1;

    // Starting at 1 and stopping before the last row and column keeps every offset inside the
    // array.
    for (y=1; y<h-1; ++y) {
      progress = y;
      for (x=1; x<w-1; ++x) {
        r = g = b = 0;
        col = y*w+x;
        for (int i=0; i<kernel.length; ++i) {
          int v = pix[col+off[i]];
          r += (v >> 16 & 0xff)*kernel[i];
          g += (v >> 8 & 0xff)*kernel[i];
          b += (v & 0xff)*kernel[i];
        }
        // Example: in a flat area edge detect gives 8v-8v=0, i.e. black with the original alpha.
        int a = pix[col]>>>24;
        r /= divisor;
        g /= divisor;
        b /= divisor;
        if (r > 255) r = 255;
        else if (r < 0) r = 0;
        if (g > 255) g = 255;
        else if (g < 0) g = 0;
        if (b > 255) b = 255;
        else if (b < 0) b = 0;
        dst[col] = (a<<24)|((int) r<<16)|((int) g<<8)|(int) b;
      }
    }
    pix = dst;
  }
}
