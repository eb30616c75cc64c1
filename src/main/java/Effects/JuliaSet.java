/*
 * Renders a grey escape-time image. Each pixel maps to a point in the square from -2 to 2 and is
 * iterated with real constant amount.cur[0]/100 and imaginary constant 5/amount.cur[1], for at
 * most 255 steps.
 */
package Effects;

public final class JuliaSet extends Effect {

    final Amount getAmount() {
        return new Amount(new int[]{-100, 6}, new int[]{100, 100}, new int[]{37, 16});
    }

    final void applyEffect() {
        final double xo = amount.cur[0] / 100.0;
        final double yo = amount.cur[1];
        int i = 0;

        progressMax = h;

        for (int y = 0; y < h; y++) {
            progress = y;
            for (int x = 0; x < w; x++) {
                double x1, y1;
                double x2 = -2.0 + x * 4.0 / w, y2 = -2.0 + y * 4.0 / h;
                int loopCount;
                for (loopCount = 0; loopCount < 255; loopCount++) {
                    x1 = x2;
                    y1 = y2;
                    x2 = x1 * x1 - y1 * y1 + xo;
                    y2 = x1 * 2 * y1 + 5 / yo;

                    // Stops once the squared modulus passes 2. Points that never do keep loopCount
                    // 255 and become white.
                    if (x2 * x2 + y2 * y2 > 2) {
                        break;
                    }
                }

                int col = loopCount;
                pix[i++] = 0xFF000000 | (col << 16) | (col << 8) | col;
            }
        }
    }

    final String getLabel() {
        return new StringBuffer().append(Main.Strings.values[71]).append(" Julia").toString();
    }

}
