package unnamed;

/**
 * A guide point of the editor: paint draws a horizontal and a vertical line through it.
 */
public final class Marker {
    public int x, y, color;

    public Marker() {
    }
}
