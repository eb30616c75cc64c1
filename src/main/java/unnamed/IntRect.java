/*
 * Mutable rectangle as top-left corner plus width and height, which may go negative.
 */
package unnamed;

final class IntRect {
    int x;
    int y;
    int width;
    int height;
}
