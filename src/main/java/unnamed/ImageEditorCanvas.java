/*
 * A pixel editor over an ARGB int array copied from an image, with a crosshair cursor, a panned
 * view, an optional magnifier loupe and two edits. One edit replaces the colour under the cursor;
 * the other reapplies an alpha amount over the whole image. The constructor taking only a back
 * screen edits the current Palette history snapshot (mode 1) and writes it back before returning
 * to the main screen. The other edits Config.savedImage (mode 0) and, on confirm, stores it and
 * opens a FileBrowser. Panning happens inside paint: when the cursor comes within 10 px of an
 * edge, both pan and cursor shift by 25.
 */
package unnamed;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;
import Main.Strings;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageEditorCanvas extends BaseCanvas {

    private Displayable backScreen; // to restore

    private int canvasWidth;
    private int canvasHeight;


    /**
     * Row-major ARGB with imageWidth as stride; filters and loadImage replace the whole array.
     */
    private int pixels[];


    /**
     * Screen position of the image's top-left corner; an image coordinate is the cursor minus the
     * pan.
     */
    private int panX = 0;
    private int panY = 0;

    private int imageWidth;

    private int imageHeight;

    /**
     * Screen coordinates, not image coordinates.
     */
    private int cursorX = 10;
    private int cursorY = 10;

    /**
     * Set to 5 by keyRepeated and back to 1 by keyReleased, so held arrows move faster.
     */
    private byte moveStep = 1;

    /**
     * Passed to ColorUtil.applyAlpha and changed by keys 1 and 3; wraps within 0..255, and short
     * keeps 256 or -1 representable before the wrap.
     */
    private short amount = 255;
    /**
     * Passed to ColorUtil.replaceColor and changed by keys 7 and 9, wrapping within 0..255.
     */
    private short factor = 255;

    /**
     * Chooses where the confirm action writes the pixels.
     */
    private byte mode;

    private Image previewImage;

    /**
     * At 1 no loupe is drawn; from 2 to 9 the loupe shows.
     */
    private int zoomLevel = 1;

    private int colorIndex = 0;

    /**
     * Backing colours drawn behind the image, cycled with '*'.
     */
    private int[] colors = new int[] { 0xCCCCCC, 0xFF00FF, 0x444444, 0x00EEEE };

    public ImageEditorCanvas(Displayable backScreen, byte mode) {
        this.backScreen = backScreen;
        setFullScreenMode(true);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        this.mode = 0;

        imageWidth = Config.savedImage.getWidth();
        imageHeight = Config.savedImage.getHeight();
        pixels = new int[imageWidth * imageHeight];
        Config.savedImage.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
    }

    public ImageEditorCanvas(Displayable backScreen) {
        this.backScreen = backScreen;
        setFullScreenMode(true);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        this.mode = 1;
        // viewMode 3 enables the '0' and '#' keys handled in keyPressed.
        Palette.viewMode = 3;
        Palette.floating = true;
        loadImage(Palette.snapshots[Palette.historyIndex]);
    }

    protected final void sizeChanged(int w, int h) {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        super.sizeChanged(w, h);
    }

    public final void paint(Graphics g) {
        setFullScreenMode(true);
        // Фон
        g.setColor(0xC0C0C0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        // Подложка под изображением
        g.setColor(colors[colorIndex]);
        // The backing colour shows through transparent pixels because drawImage below blends the
        // alpha.
        g.fillRect(panX, panY, imageWidth, imageHeight);

        // Обронная рамка
        g.setColor(0x000000);
        g.drawRect(panX - 1, panY - 1, imageWidth + 1, imageHeight + 1);

        // рисуем из массива
        g.drawImage(Image.createRGBImage(pixels, imageWidth, imageHeight, true), panX, panY, 20);
        // Лупа

        int px = cursorX - panX;
        int py = cursorY - panY;
        // The loupe takes a size x size crop and scales it to previewSize, so magnification is
        // about zoomLevel. With previewSize 60 and zoomLevel 3, a 20x20 crop becomes 60x60.
        if (zoomLevel >= 2) {
            int previewSize =  Palette.previewSize == 0 ? canvasWidth / 3 : Palette.previewSize;

            try {
                int size = previewSize / zoomLevel;

                // Clamps the crop inside the image. Example: image width 100, size 20, cursor at
                // image x 95 gives 85, then min(85, 80) = 80.
                px = Math.min(Math.max(px - size / 2, 0), imageWidth - size);

                py = Math.min(Math.max(py - size / 2, 0), imageHeight - size);

                // A mutable copy lets a one-pixel cursor mark be drawn into the loupe without
                // touching pixels.
                Image loupe = Image.createImage(this.imageWidth, this.imageHeight);
                Graphics loupeGraphics = loupe.getGraphics();
                loupeGraphics.drawImage(Image.createRGBImage(pixels, imageWidth, imageHeight, true), 0, 0, 20);
                // The mark is opaque cursorColor when a custom colour is set, otherwise opaque
                // red.
                loupeGraphics.setColor(Config.customCursorColor ?  0xFF000000 | Config.cursorColor : 0xFFFF0000);
                loupeGraphics.drawLine(cursorX - panX, cursorY - panY, cursorX - panX, cursorY - panY);
                try {
                    previewImage = Image.createImage(loupe, px, py, size, size, Sprite.TRANS_NONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        zoomLevel=zoomLevel+4;
                        previewImage = Image.createImage(loupe, px, py, size, size, Sprite.TRANS_NONE);
                    } catch (Exception s) {
                        previewImage = Image.createImage(previewSize,previewSize);
                    }
                }
                // The size x size crop is scaled up to a previewSize square.
                ImageScaler imageScaler = new ImageScaler(previewSize, previewSize);
                imageScaler.setMode((byte) 0);
                imageScaler.setKeepAlpha(true);
                previewImage = imageScaler.scale(previewImage);
                // Maps a brightness percentage to an alpha delta: 100 gives 0 and 50 gives 127 -
                // 255 = -128.
                previewImage = ColorUtil.adjustAlpha(previewImage, (Config.magnifierBrightness * 255 / 100 - 255));
            } catch (Exception e) {
                e.printStackTrace();
                previewImage =Image.createImage(previewSize,previewSize);
            }
            g.setColor(Palette.foregroundColor);
            // The frame sits one pixel outside the loupe, at the top-right just below the top bar.
            g.drawRect(canvasWidth - 1 - previewSize, Painter.getRowHeight() - 1,
                    previewSize + 1, previewSize + 1);

            g.drawImage(previewImage, canvasWidth,
                    Painter.getRowHeight(), Graphics.RIGHT | Graphics.TOP);
        }

        // Рисуем кнопки
        Painter.drawBottomBar(g, Strings.values[5], Strings.values[4]);

        // Скроллинг
        if (cursorX > canvasWidth - 10)

        {
            // The image was already drawn this frame with the old pan. Moving pan and cursor by
            // the same 25 keeps the cursor on the same image pixel.
            panX = panX - 25;
            cursorX = cursorX - 25;
        }

        if (cursorX < 10)

        {
            panX = panX + 25;
            cursorX = cursorX + 25;
        }

        if (cursorY > canvasHeight - 10)

        {
            panY = panY - 25;
            cursorY = cursorY - 25;
        }

        if (cursorY < 10)

        {
            panY = panY + 25;
            cursorY = cursorY + 25;
        }

        // Рисуем курсор
        g.setColor(Config.cursorColor);
        // Four 4-pixel arms, with the centre pixel left open so the pixel under it stays visible.
        g.drawLine(cursorX + 1, cursorY, cursorX + 4, cursorY);
        g.drawLine(cursorX  - 4, cursorY, cursorX - 1, cursorY);
        g.drawLine(cursorX, cursorY - 4, cursorX, cursorY - 1);
        g.drawLine(cursorX, cursorY + 1, cursorX, cursorY + 4);

        // Подпись инструмента
        Painter.drawCounter(g, String.valueOf(factor) + " | " + String.valueOf(amount), cursorX - panX, cursorY - panY);
    }

    private void applyFilter(int filterType) {
        if (filterType == 0) {
            // The colour is picked at the cursor's image position, not its screen position.
            int pickedColor = ColorUtil.pixelAt(pixels, imageWidth,
                    cursorX - panX, cursorY - panY);
            pixels = ColorUtil.replaceColor(pixels, pickedColor, factor);
        } else {
            pixels = ColorUtil.applyAlpha(pixels, amount);
        }
    }

    public final void keyRepeated(int keyCode) {
        // The step is raised before delegating, so the movement branches below use 5.
        moveStep = 5;
        keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        moveStep = 1;
    }

    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        int gameAction = getGameAction(keyCode);
        if (keyCode == KeyCodes.SOFT_LEFT) {
            if (mode == 1) {
                Palette.snapshots[Palette.historyIndex] = Image.createRGBImage(pixels,
                        imageWidth, imageHeight, true);
                PPM.display.setCurrent(PPM.host.mainScreen);
            } else {
                Config.savedImage = Image.createRGBImage(pixels,
                        imageWidth, imageHeight, true);
                PPM.display.setCurrent(new FileBrowser(Config.lastDirectory, this));
            }
        } else if (keyCode == KeyCodes.SOFT_RIGHT) {
            PPM.display.setCurrent(backScreen);
        } else if (gameAction == Canvas.UP && cursorY >= 0 && cursorY <= canvasHeight) {
            cursorY -= moveStep;
        } else if (gameAction == Canvas.DOWN && cursorY >= 0 && cursorY <= canvasHeight) {
            cursorY += moveStep;
        } else if (gameAction == Canvas.LEFT && cursorX >= 0 && cursorX <= canvasWidth) {
            cursorX -= moveStep;
        } else if (gameAction == Canvas.RIGHT && cursorX >= 0 && cursorX <= canvasWidth) {
            cursorX += moveStep;
        } else if (gameAction == Canvas.FIRE) {
            applyFilter(0);
        } else if (keyCode == KeyCodes.ZOOM_IN) {
            // The zoom level cycles 1..9 and wraps in both directions.
            zoomLevel++;
            if (zoomLevel > 9)
                zoomLevel = 1;
        } else if (keyCode == KeyCodes.ZOOM_OUT) {
            zoomLevel--;
            if (zoomLevel <= 0)
                zoomLevel = 9;
        }else if (keyCode == 42) {
            colorIndex++;
            if (colorIndex > this.colors.length - 1)
                colorIndex = 0;
        } else if (keyCode == 55) {
            factor--;
            if (factor < 0)
                factor = 255;
        } else if (keyCode == 57) {
            factor++;
            if (factor > 255)
                factor = 0;
        } else if (keyCode == 49) {
            // Each press changes amount and reapplies the alpha over the whole pixel array at
            // once.
            amount--;
            if (amount < 0)
                amount = 255;
            applyFilter(1);
        } else if (keyCode == 51) {
            amount++;
            if (amount > 255)
                amount = 0;
            applyFilter(1);
        } else if (keyCode == 48 && Palette.viewMode == 3) {
            // Key '0' in palette mode behaves like ZOOM_IN.
            zoomLevel++;
            if (zoomLevel > 9)
                zoomLevel = 1;
        } else if (keyCode == 35  && Palette.viewMode == 3) {
            try {
                // The current edits are stored first so they are kept when the history moves.
                Palette.snapshots[Palette.historyIndex] = Image.createRGBImage(pixels, imageWidth, imageHeight, true);
                // Walks back to the previous non-null snapshot, wrapping to the last slot.
                // Example: length 5 and index 0 go to 4. If every other slot is null, the walk
                // returns to the slot just stored. Any exception is swallowed and the edit stays
                // as it was.
                do {
                    Palette.historyIndex--;
                    if (Palette.historyIndex < 0) {
                        Palette.historyIndex = (byte) (Palette.snapshots.length - 1);
                    }
                } while (Palette.snapshots[Palette.historyIndex] == null);
                loadImage(Palette.snapshots[Palette.historyIndex]);
            } catch (Exception ignored) {
            }
        }

        repaint();
    }

    protected final void pointerDragged(int x, int y) {
        // Only moves the cursor; nothing repaints until the next repaint call.
        cursorX = x;
        cursorY = y;
    }

    protected final void pointerPressed(int x, int y) {
        int h = Painter.getRowHeight();
        // The bottom corners, two rows wide and one row tall, act as the soft keys; any other tap
        // moves the cursor there and replaces the colour under it.
        if (x < h << 1 && y > canvasHeight - h) {
            if (mode == 1) {
                Palette.snapshots[Palette.historyIndex] = Image.createRGBImage(pixels,
                        imageWidth, imageHeight, true);
                PPM.display.setCurrent(PPM.host.mainScreen);
            } else {
                Config.savedImage = Image.createRGBImage(pixels,
                        imageWidth, imageHeight, true);
                PPM.display.setCurrent(new FileBrowser(Config.lastDirectory, this));
            }
        } else if (x > canvasWidth - (h << 1) && y > canvasHeight - h) {
            PPM.display.setCurrent(backScreen);
        } else {
            cursorX = x;
            cursorY = y;
            applyFilter(0);
        }
    }

    protected final void pointerReleased(int x, int y) {
        cursorX = x;
        cursorY = y;
        applyFilter(0);
    }

    private void loadImage(Image image) {
        // Dimensions and pixels are replaced, but pan and cursor keep their previous screen
        // positions.
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        pixels = new int[imageWidth * imageHeight];
        image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
    }
}
