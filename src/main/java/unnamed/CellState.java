package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One glyph of a BitmapFont.
 */
public final class CellState {
    public Image image;

    public CellState(Image image) {
        this.image = image;
    }
}
