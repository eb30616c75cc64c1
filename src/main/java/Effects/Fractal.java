/*
 * Fills the image with a pattern summed from up to five layers. The values in amount.cur[0..4]
 * choose a coordinate formula per layer, and zero skips that layer. amount.cur[5] caps the
 * iterations of the escape-time modes 7 and 8. Layers normally add 0xFF000000 plus a small offset.
 * The total plus another 0xFF000000 is stored row by row into pix, and int overflow wraps
 * silently.
 */
package Effects;

public final class Fractal extends Effect {

    final Amount getAmount() {
        return new Amount(new int[]{1, 0, 0, 0, 0, 5}, new int[]{8, 8, 8, 8, 8, 250}, new int[]{1, 0, 0, 0, 0, 15});
    }

    final void applyEffect() {
    	int index = 0;

    	progressMax = h;

        for (int y = 0; y < h; y++) {
            progress = y;
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int layer = 0; layer < 5; ++layer) {
                	if (amount.cur[layer] <= 0) continue;
                    int lim;
                    switch(amount.cur[layer]) {
                        default: lim = 0xFF000000; break;
                        case 1: lim = 0xFF000000 + ((Math.abs(x) + Math.abs(y))); break;
                        case 2: lim = 0xFF000000 + (int)(Math.sqrt(x) + Math.sqrt(y)); break;
                        case 3: lim = 0xFF000000 + (int)(Math.tan(x) + Math.tan(y)); break;
                        case 4: lim = 0xFF000000 + (int)(Math.cos(x) + Math.cos(y)); break;
                        case 5: lim = 0xFF000000 + 4 * (x * y / (x + y + 1)); break;
                        case 6: lim = 0xFF000000 + ((int)Math.abs(Math.tan(x)*1.02*Math.sqrt(x)*1.02*Math.sqrt(y))); break;
                        case 7:
                        case 8: {
                            double x1, x2 = 0.0D, y2 = 0.0D;
                            int loopCount = 0, maxLoop = amount.cur[5];
                            // Maps x to a real part starting at -2 with w*0.37 pixels per unit, so
                            // x = w gives about 0.70. y spans -1.2 to 1.3.
                            double xo = -2.0f + x / (w * 0.37f), yo = -1.20f + y / (h * 0.4f);

                            // Mode 7 iterates the usual z squared plus c. Mode 8 halves the 2·x·y
                            // imaginary term.
                            int i = (amount.cur[layer] == 7) ? 1 : 2;
                            while ((x2 * x2 + y2 * y2 <= 4.0) && (loopCount < maxLoop)) {
                                x1 = x2 * x2 - y2 * y2 + xo;
                                y2 = 2 * (x2 / i) * y2 + yo;
                                x2 = x1;
                                ++loopCount;
                            }
                            // Points that reach the cap add 0, dropping that layer's 0xFF000000
                            // from the sum.
                            if (loopCount == maxLoop) lim = 0;
                            else {
                                lim = loopCount + 0xFF000000;
                            }
                        } break;
                    }
                    sum += lim;
                }
                pix[index++] = sum + 0xFF000000;
            }
        }
    }

    final String getLabel() {
        return Main.Strings.values[71];
    }

}
