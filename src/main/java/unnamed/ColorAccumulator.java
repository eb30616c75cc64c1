/*
 * Running weighted sums of red, green and blue from packed ARGB ints; addWeighted never touches
 * alpha.
 */
package unnamed;

final class ColorAccumulator {
    double alpha;
    double red;
    double green;
    double blue;

    final void addWeighted(int pixel, double weight) {
        red += ((pixel >> 16) & 0xFF) * weight;
        green += ((pixel >> 8) & 0xFF) * weight;
        blue += (pixel & 0xFF) * weight;
    }
}
