/*
 * Mutable integer x/y pair that ImageWarper updates in place while clipping and warping.
 */
package unnamed;

final class IntPoint {
    int x;
    int y;

    IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
