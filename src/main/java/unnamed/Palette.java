/*
 * Runs a full-screen MIDP drawing canvas. Keys and the pointer move a cursor in screen coordinates
 * over a panned image layer, and the fire key or a tap sends the selected tool through applyTool,
 * which draws into the shared static layer through drawer. Most state is static, so other screens
 * can read and change the tool, colors, brush settings, selection, paste snapshots and undo stack.
 * Multi-press tools keep anchors and the dragging and secondPointSet flags between presses, and
 * paint previews the pending shape from the same fields. paint also moves the cursor for held
 * keys, scrolls near the edges, draws the magnifier and labels, then calls repaint, so it runs as
 * a continuous frame loop. initCanvas must run before any painting or drawing, because it creates
 * currentLayer and drawer.
 */
package unnamed;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;
import Main.Strings;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is also its own Runnable: the constructor starts a thread on run, and that thread
 * only triggers garbage collection on a timer.
 */
public final class Palette extends BaseCanvas implements Runnable {

    /**
     * True between the first press and the completing press of a multi-press tool. paint draws the
     * tool overlay only while it is set, and the cancel keys clear it.
     */
    public boolean   dragging;
    /**
     * Holds Marker guides toggled by tool 20. paint draws each one as a full-width horizontal line
     * and a full-height vertical line through its canvas point, shifted by the pan.
     */
    private Vector             markers;
    /**
     * Rebuilt on every frame while zoomLevel is at least 2, then drawn in the top-right corner
     * under the bar.
     */
    private Image              magnifierImage;
    /**
     * Second-stage flag for tools 8, 9 and 17. It is set once the second press has been taken, so
     * the third press completes the shape.
     */
    public boolean   secondPointSet;
    /**
     * The four held-direction flags are set by keyRepeated and cleared by keyReleased. paint moves
     * the cursor on every frame while they stay set, which gives smooth movement without one key
     * event per pixel.
     */
    private boolean            moveUpHeld;
    private boolean            moveDownHeld;
    private boolean            moveLeftHeld;
    private boolean            moveRightHeld;
    /**
     * Shown as the cursor label in viewMode 2. modeIndex indexes this array, wraps within its
     * length in keyPressed, and is passed unchanged to ColorUtil.blend.
     */
    private static final String[] blendModeNames = {"REPLACE", "NORMAL", "MIN", "MAX", "ADD", "SUBTRACT",
                                                     "DIFFERENCE", "MULTIPLY", "HUE", "SATURATION",
                                                     "VALUE", "COLOR", "SCREEN", "AVERAGE",
                                                     "OVERLAY", "CLEAR", "EXCHANGE", "DISSOLVE",
                                                     "DST_IN"};
    /**
     * When true the layer keeps alpha. The canvas area is first filled with a checker color,
     * erasing clears the alpha bits, and replaced images are handed to the layer directly instead
     * of being redrawn into a fresh copy.
     */
    public static boolean             transparentMode = false;
    /**
     * hintStartTime and menuOpenTime are compared with the clock in paint. The hint hides after
     * 5000 ms, and the '#' shortcut window closes after 1000 ms.
     */
    private long               hintStartTime;
    private long               menuOpenTime;
    public boolean   showingSplash = false;
    /**
     * When set, a visible hint opens the tool list screen from paint instead of drawing the hint
     * text.
     */
    public static boolean             hidePanel = false;
    private boolean            hintVisible;
    private boolean            menuPending;
    /**
     * True while a pasted snapshot follows the cursor in a non-zero viewMode. The next applyTool
     * stamps the snapshot and clears this flag.
     */
    public static boolean             floating = false;
    public static boolean             hasSelection = false;
    public static boolean             hasClipboard = false;
    /**
     * The selected tool. It indexes toolNames and is dispatched by applyTool, which handles ids 0
     * to 24.
     */
    public static byte                toolId = 0x00;
    /**
     * 0 is normal drawing. 1 and 3 stamp the current snapshot unchanged, and 2 blends it with the
     * pixels beneath using modeIndex. In modes 1 to 3, keys 7 and 9 step through the snapshots.
     */
    public static byte                viewMode = 0x00;
    /**
     * Index of the current entry in snapshots. A push writes to the slot after it.
     */
    public static byte                historyIndex = 0x00;
    public static byte                brushShape = 0x00;
    public static byte                brushSize = 4;
    public static byte                strokeStyle = 0;
    /**
     * Side in pixels of the square magnifier. A value of 0 is replaced by a third of the screen
     * width.
     */
    public static int                 previewSize = 80;
    /**
     * First point of two-point tools, stored in canvas coordinates (cursor minus pan). For tools 8
     * and 9 it is the middle vertex.
     */
    private int                anchorX;
    private int                anchorY;
    /**
     * First vertex of tools 8 and 9, in canvas coordinates.
     */
    private int                secondAnchorX;
    private int                secondAnchorY;
    /**
     * Cursor in screen coordinates. Subtract panX and panY to get the canvas pixel it points at.
     */
    private int                cursorX;
    private int                cursorY;
    /**
     * Backdrop colors cycled by '#' then '9' in transparent mode. checkerIndex wraps back to 0
     * after the last color.
     */
    private int[]              checkerColors;
    private int                checkerIndex;
    /**
     * The region captured by the second press of tool 17. The overlay and the third press scale it
     * into the new rectangle, and the third press then drops it.
     */
    private Image              resizeSource;
    /**
     * Side of the square region that tool 11 filters. While tool 11 is selected the cursor outline
     * is drawn at this size too.
     */
    public static int                 stampSize = 5;
    public static int                 strokeWidth = 5;
    public static int                 fillTolerance = 1;
    public static byte                fillPattern = 0;
    public static byte                effectMode = 0;
    public static int                 effectIndex = 0;
    /**
     * When non-zero, the brush, eraser and spray paint the brushMask pattern instead of a plain
     * square.
     */
    public static int                 brushIndex = 0;
    public static int                 cornerRadius = 0;
    /**
     * Start angle and sweep in degrees, passed to the arc and ellipse tools 6 and 7. The default 0
     * to 360 draws a full ellipse.
     */
    public static int                 arcAngle = 360;
    public static int                 arcStart = 0;
    public static int                 sprayDensity = 20;
    /**
     * Tool 21 uses (pinchStrength - 10) / 3.0 as its warp strength, so the default 13 gives 1.0.
     */
    public static int                 pinchStrength = 13;
    public static int                 smudgeScale = 2;
    public static boolean             smoothEdges = true;
    public static PixelBuffer               currentLayer;
    /**
     * Changed by keys 1 and 3 in viewMode 3. It wraps from below 0 to 255 and from above 255 to 0.
     */
    private static short              alphaValue = 255;
    /**
     * The four Bezier control points of tool 19. polyCount counts how many have been stored so
     * far.
     */
    private int[]              polyXs;
    private int[]              polyYs;
    private int                polyCount;
    /**
     * Every tool draws through this wrapper. It must target the layer's current image, so every
     * opaque-mode path that gives the layer a new image also rebuilds drawer around that image.
     */
    public static GraphicsAdapter     drawer;
    public static int                 canvasWidth;
    public static int                 canvasHeight;
    /**
     * Foreground starts as opaque black (0xFF000000) and background as -1, which has every ARGB
     * bit set.
     */
    public static int                 foregroundColor = -16777216;
    public static int                 backgroundColor = -1;
    /**
     * Saved copies of the layer, Config.undoDepth of them. undoCount is both the number of saved
     * states and the next slot that pushUndo writes.
     */
    public static PixelBuffer[]             undoHistory;
    public static int                 undoCount = 0;
    /**
     * Nine paste slots, filled by pushSnapshot and pasteImage.
     */
    public static Image[]             snapshots = new Image[9];
    /**
     * Pixels of the last rectangle selection, or of the whole layer after copySelection. The menu
     * opens on it instead of the layer while hasSelection is set.
     */
    private static Image              selectionImage;
    public String[]            toolNames;
    /**
     * A grid pattern: each cell equal to 1 paints a penSize square. The first index moves the
     * square in x and the second in y.
     */
    public static byte[][]                        brushMask;
    /**
     * Only its negation is used, passed to ColorUtil.floodFill.
     */
    public static boolean             fillByColor = true;
    /**
     * Screen size, refreshed in sizeChanged. Single-step cursor moves happen only while the cursor
     * lies within these bounds.
     */
    private int                viewWidth;
    private int                viewHeight;
    /**
     * Screen position of the canvas origin. Edge scrolling changes it in steps of 25, and shortcut
     * '#','0' resets it to 0.
     */
    private int                panX;
    private int                panY;
    /**
     * Cycles from 1 to 9 with the zoom keys. The magnifier is drawn only from 2 upward.
     */
    private int                zoomLevel;
    private int                modeIndex;

    /**
     * The collector thread starts at once, before initCanvas. currentLayer and drawer stay null
     * until initCanvas runs, so nothing may paint or draw before that.
     */
    public Palette() {
        this.checkerColors = new int[] {13421772, 16711935, 4473924, 61166};
        this.checkerIndex = 0;
        this.polyXs = new int[4];
        this.polyYs = new int[4];
        this.polyCount = 0;
        // One name per toolId, so the order must match the ids that applyTool and drawToolOverlay
        // test.
        this.toolNames = new String[] {Strings.values[10], Strings.values[11], Strings.values[12], Strings.values[13], Strings.values[14], Strings.values[15], Strings.values[16], Strings.values[17], Strings.values[18], Strings.values[19], Strings.values[20], Strings.values[140], Strings.values[22], Strings.values[23], Strings.values[24], Strings.values[25], Strings.values[26], Strings.values[27], Strings.values[127], Strings.values[128], Strings.values[144], Strings.values[148], Strings.values[73], Strings.values[159], Strings.values[171]};
        this.setFullScreenMode(true);
        // Read after full-screen mode is switched on, so the size covers the whole display.
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        this.panX = 0;
        this.panY = 0;
        this.modeIndex = 0;
        this.zoomLevel = 1;
        this.cursorX = 10;
        this.cursorY = 10;
        this.dragging = false;
        this.secondPointSet = false;
        this.showingSplash = false;
        this.hintVisible = false;
        this.menuPending = false;
        this.markers = new Vector();
        new Thread(this).start();
    }

    /**
     * Creates a blank layer of the given size, binds drawer to it, and seeds undo and magnifier
     * settings. Everything else in the class assumes this has run.
     */
    public final void initCanvas(final int width, final int height) {
        this.setFullScreenMode(true);
        currentLayer = new PixelBuffer(width, height, Palette.transparentMode);
        drawer = new GraphicsAdapter(currentLayer.getGraphics(), Palette.transparentMode);
        if (Config.undoEnabled) {
            // Slot 0 starts as the live layer itself, not a copy. Because undoCount is 0, the
            // first pushUndo overwrites it with a real copy.
            undoHistory = new PixelBuffer[Config.undoDepth]; undoCount = 0;
            undoHistory[0] = currentLayer;
        }
        drawer.setColor(foregroundColor);
        if (Config.magnifierSize == 0) {
            // For example, a 240-pixel-wide screen gives an 80-pixel magnifier when
            // Config.magnifierSize is 0.
            previewSize = this.viewWidth / 3;
        }
        else {
            previewSize = Config.magnifierSize;
        }
        canvasWidth = width;
        canvasHeight = height;
    }

    /**
     * Replaces the layer content with image and resizes both the layer and
     * canvasWidth/canvasHeight to match. currentLayer must already exist. The selection is cleared
     * afterwards, because its bounds referred to the old image.
     */
    public static void setImage(final Image image) {
        canvasWidth = (currentLayer.width = image.getWidth());
        canvasHeight = (currentLayer.height = image.getHeight());
        if (Palette.transparentMode) {
            currentLayer.load(image);
        }
        else {
            final Image copy;
            (Palette.drawer = new GraphicsAdapter((copy = Image.createImage(canvasWidth, canvasHeight)).getGraphics(), Palette.transparentMode)).drawImage(image, 0, 0);
            currentLayer.load(copy);
        }
        clearSelection();
        System.gc();
    }

    /**
     * Keeps the cached screen size current. An automatic magnifier size is recomputed, but a
     * configured size is left as it is.
     */
    protected final void sizeChanged(final int width, final int height) {
        super.sizeChanged(width, height);
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        if (Config.magnifierSize == 0) {
            previewSize = width / 3;
        }
    }

    /**
     * Draws one frame and requests the next at its end. It therefore also advances everything
     * driven by time: held-key movement, edge scrolling, and the hint and shortcut time-outs.
     */
    public final void paint(final Graphics graphics) {
        // While the splash is up only the progress bar is drawn. setProgress turns the splash off
        // once value reaches ProgressBar.total.
        if (this.showingSplash) {
            graphics.setColor(Config.splashColor);
            graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
            Painter.drawProgress(graphics, ProgressBar.value, ProgressBar.total, ProgressBar.label);
            return;
        }
        graphics.setColor(11513775);
        graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
        graphics.setColor(0);
        // Draws a one-pixel frame just outside the canvas area.
        graphics.drawRect(this.panX - 1, this.panY - 1, canvasWidth + 1, canvasHeight + 1);
        if (Palette.transparentMode) {
            graphics.setColor(this.checkerColors[this.checkerIndex]);
            graphics.fillRect(this.panX, this.panY, canvasWidth, canvasHeight);
        }
        // Layer pixels are drawn at the pan offset, so the canvas pixel (x, y) appears at screen
        // (x + panX, y + panY).
        GraphicsAdapter.drawBufferAt(graphics, currentLayer, this.panX, this.panY, Palette.transparentMode);
        // Held keys move 1 pixel per frame while a tool is dragging, for precise placement, and 2
        // otherwise. Vertical and horizontal moves are applied separately, so a diagonal key moves
        // both.
        final int step = this.dragging ? 1 : 2;
        if (this.moveUpHeld && this.cursorY >= 0 && this.cursorY <= this.viewHeight) {
            this.cursorY -= step;
        }
        else if (this.moveDownHeld && this.cursorY >= 0 && this.cursorY <= this.viewHeight) {
            this.cursorY += step;
        }
        if (this.moveLeftHeld && this.cursorX >= 0 && this.cursorX <= this.viewWidth) {
            this.cursorX -= step;
        }
        else if (this.moveRightHeld && this.cursorX >= 0 && this.cursorX <= this.viewWidth) {
            this.cursorX += step;
        }
        // Scroll the canvas when the cursor nears the screen edge
        if (this.cursorX > this.viewWidth - 10) {
            // Pan and cursor move by the same 25 pixels, so the canvas pixel under the cursor
            // stays put. For example, with viewWidth 240 and cursorX 231, panX drops by 25 and
            // cursorX becomes 206, while cursorX - panX is unchanged.
            this.panX -= 25;
            this.cursorX -= 25;
        }
        else if (this.cursorX < 10) {
            this.panX += 25;
            this.cursorX += 25;
        }
        if (this.cursorY > this.viewHeight - 10) {
            this.panY -= 25;
            this.cursorY -= 25;
        }
        else if (this.cursorY < 10) {
            this.panY += 25;
            this.cursorY += 25;
        }
        // The overlay previews the pending tool in screen coordinates. The floating snapshot is
        // shown only when no tool is dragging.
        if (this.dragging) {
            this.drawToolOverlay(graphics);
        }
        else if (Palette.floating) {
            this.drawPreview(graphics);
        }
        // For tool 11 the cursor is drawn at the stamp size, so it outlines the region that will
        // be filtered.
        if (Palette.toolId != 11) {
            this.drawBrushShape(graphics, Palette.brushSize);
        }
        else {
            this.drawBrushShape(graphics, stampSize);
        }
        // Markers are kept in canvas coordinates, so the pan is added here to make the guide lines
        // scroll with the image.
        if (!this.markers.isEmpty()) {
            for (int i = 0; i < this.markers.size(); ++i) {
                final Marker marker = (Marker)this.markers.elementAt(i);
                graphics.setStrokeStyle(1);
                graphics.setColor(marker.color);
                graphics.drawLine(0, marker.y + this.panY, this.viewWidth, marker.y + this.panY);
                graphics.drawLine(marker.x + this.panX, 0, marker.x + this.panX, this.viewHeight);
                graphics.setStrokeStyle(0);
            }
        }
        // The canvas pixel under the cursor, used by the magnifier, the cursor label and its
        // shadow offset.
        final int canvasX = this.cursorX - this.panX;
        final int canvasY = this.cursorY - this.panY;
        // The magnifier crops a square of previewSize / zoomLevel pixels around the cursor from a
        // copy of the layer with the overlay on it, then scales it up to previewSize.
        if (this.zoomLevel >= 2) {
            if (Palette.previewSize == 0) {
                Palette.previewSize = this.viewWidth / 3;
            }
            try {
                // For example, previewSize 80 at zoom 2 gives a 40-pixel source. With canvasX 10
                // that becomes sourceX = min(max(10 - 20, 0), canvasWidth - 40) = 0, so the crop
                // is clamped inside the canvas.
                final int sourceSize = Palette.previewSize / this.zoomLevel;
                final int sourceX = Math.min(Math.max(canvasX - sourceSize / 2, 0), canvasWidth - sourceSize);
                final int sourceY = Math.min(Math.max(canvasY - sourceSize / 2, 0), canvasHeight - sourceSize);
                final Image image;
                final Graphics imageGraphics;
                (imageGraphics = (image = Image.createImage(currentLayer.width, currentLayer.height)).getGraphics()).drawImage(currentLayer.toImage(false), 0, 0, 20);
                // drawToolOverlay and drawPreview expect screen coordinates and add the pan back
                // onto the anchors. Subtracting the pan from the cursor and anchors first makes
                // them draw in canvas coordinates on the copy instead.
                this.cursorX -= this.panX;
                this.cursorY -= this.panY;
                this.anchorX -= this.panX;
                this.anchorY -= this.panY;
                this.secondAnchorX -= this.panX;
                this.secondAnchorY -= this.panY;
                if (this.dragging && Palette.toolId != 3 && Palette.toolId != 13) {
                    this.drawToolOverlay(imageGraphics);
                }
                else if (Palette.floating) {
                    this.drawPreview(imageGraphics);
                }
                // The shifted fields must be restored here, or the next frame and the next
                // applyTool would use positions off by the pan.
                this.cursorX += this.panX;
                this.cursorY += this.panY;
                this.anchorX += this.panX;
                this.anchorY += this.panY;
                this.secondAnchorX += this.panX;
                this.secondAnchorY += this.panY;
                // The cursor pixel uses the configured cursor color forced fully opaque, or opaque
                // red (-65536) otherwise.
                int markColor;
                if (Config.customCursorColor) {
                    markColor = (0xFF000000 | Config.cursorColor);
                }
                else {
                    markColor = -65536;
                }
                imageGraphics.setColor(markColor);
                imageGraphics.drawLine(canvasX, canvasY, canvasX, canvasY);
                // If the crop fails, one retry is made after raising zoomLevel by 4. If that also
                // fails, a blank preview-sized image is shown.
                try {
                    this.magnifierImage = Image.createImage(image, sourceX, sourceY, sourceSize, sourceSize, 0);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        this.zoomLevel += 4;
                        this.magnifierImage = Image.createImage(image, sourceX, sourceY, sourceSize, sourceSize, 0);
                    }
                    catch (Exception ex2) {
                        this.magnifierImage = Image.createImage(Palette.previewSize, Palette.previewSize);
                    }
                }
                final ImageScaler imageScaler;
                (imageScaler = new ImageScaler(Palette.previewSize, Palette.previewSize)).setMode((byte)0);
                imageScaler.setKeepAlpha(false);
                this.magnifierImage = imageScaler.scale(this.magnifierImage);
                // The brightness shift is magnifierBrightness * 255 / 100 - 255. A setting of 100
                // gives 0 (no change), and 50 gives 127 - 255 = -128.
                this.magnifierImage = ColorUtil.adjustAlpha(this.magnifierImage, Config.magnifierBrightness * 255 / 100 - 255);
            }
            catch (Exception ex3) {
                ex3.printStackTrace();
                this.magnifierImage = Image.createImage(Palette.previewSize, Palette.previewSize);
            }
            graphics.setColor(Palette.foregroundColor);
            // The frame is one pixel larger than the image on each side. Anchor 24 is Graphics.TOP
            // | RIGHT, so the image's right edge sits at the screen edge just below the bar.
            graphics.drawRect(this.viewWidth - 1 - Palette.previewSize, Painter.getRowHeight() - 1, Palette.previewSize + 1, Palette.previewSize + 1);
            graphics.drawImage(this.magnifierImage, this.viewWidth, Painter.getRowHeight(), 24);
        }
        // The '#' shortcut window ends one second after '#' was pressed. menuPending is cleared
        // here rather than by a timer.
        final int menuElapsed = (int)(System.currentTimeMillis() - this.menuOpenTime);
        if (menuElapsed > 1000) {
            this.menuPending = false;
        }
        // With hidePanel set, a visible hint switches to the tool list screen. Otherwise the hint
        // text is drawn and hides itself five seconds after hintStartTime.
        if (this.hintVisible) {
            if (Palette.hidePanel) {
                final TilePickerCanvas toolList = new TilePickerCanvas(PPM.host.toolIcons, this.toolNames, 1);
                PPM.display.setCurrent(toolList);
            }
            else {
                Painter.drawBottomBar(graphics, Strings.values[28], Strings.values[29]);
                final int hintElapsed = (int)(System.currentTimeMillis() - this.hintStartTime);
                if (hintElapsed > 5000) {
                    this.hintVisible = false;
                }
            }
        }
        // Config.labelShadow moves the cursor label one pixel right and down.
        final int labelOffset = Config.labelShadow ? 1 : 0;
        String label = this.toolNames[Palette.toolId];
        // The label shows the blend mode name in viewMode 2 and the tool name otherwise. A '+'
        // prefix marks a drag in progress.
        if (Palette.viewMode == 2) {
            label = Palette.blendModeNames[this.modeIndex];
        }
        else if (this.dragging) {
            label = "+" + label;
        }
        Painter.drawCounter(graphics, label, canvasX + labelOffset, canvasY + labelOffset);
        // While a selection is being dragged, the status line shows the clamped, inclusive size.
        // For example, an anchor at 10 and a cursor at 19 read as 10 pixels wide.
        if (this.dragging && Palette.toolId == 16) {
            int left = this.selectionLeft();
            int right = this.selectionRight();
            int top = this.selectionTop();
            int bottom = this.selectionBottom();
            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }
            if (right >= canvasWidth) {
                right = canvasWidth - 1;
            }
            if (bottom >= canvasHeight) {
                bottom = canvasHeight - 1;
            }
            Painter.drawLabels(graphics, "", String.valueOf(right - left + 1) + ":" + String.valueOf(bottom - top + 1), false);
        }
        // Requests the next frame at once, which keeps held-key movement, previews and time-outs
        // running.
        this.repaint();
    }

    /**
     * Updates the shared progress value and ends the splash once value reaches the maximum.
     */
    public final void setProgress(final int value) {
        ProgressBar.value = value;
        if (value >= ProgressBar.total) {
            this.showingSplash = false;
        }
        this.repaint();
    }

    /**
     * Handles one press, a tap or a pointer release for the given tool. Multi-press tools move
     * through states held in dragging, secondPointSet and polyCount, and each state returns early.
     * Tools that change pixels call pushUndo before drawing.
     */
    private void applyTool(final int tool) {
        Palette.drawer.setColor(Palette.foregroundColor);
        Palette.drawer.setStrokeStyle(Palette.strokeStyle);
        final int canvasX = this.cursorX - this.panX;
        final int canvasY = this.cursorY - this.panY;
        // A floating paste in viewMode 1 or 3 is stamped at the cursor pixel before any tool
        // logic, and floating mode ends.
        if ((Palette.viewMode == 1 || Palette.viewMode == 3) && Palette.floating) {
            pushUndo();
            Palette.drawer.drawImage(Palette.snapshots[Palette.historyIndex], canvasX, canvasY);
            Palette.viewMode = 0;
            Palette.floating = false;
            return;
        }
        // In viewMode 2 the pixels under the snapshot are blended with it. If blending throws, the
        // snapshot is drawn with ColorUtil.replaceColor applied to the foreground and background
        // colors instead.
        if (Palette.viewMode == 2 && Palette.floating) {
            pushUndo();
            try {
                final Image image = Image.createImage(Palette.snapshots[Palette.historyIndex].getWidth(), Palette.snapshots[Palette.historyIndex].getHeight());
                // Painting the layer at the negated canvas position copies exactly the region the
                // snapshot will cover. For example, cursor canvas point (30, 40) paints the layer
                // at (-30, -40).
                GraphicsAdapter.drawBufferAt(image.getGraphics(), currentLayer, -this.cursorX + this.panX, -this.cursorY + this.panY, Palette.transparentMode);
                Palette.drawer.drawImage(ColorUtil.blend(image, Palette.snapshots[Palette.historyIndex], this.modeIndex, Palette.transparentMode), canvasX, canvasY);
            }
            catch (Exception ex) {
                Palette.drawer.drawImage(ColorUtil.replaceColors(Palette.snapshots[Palette.historyIndex], Palette.foregroundColor, Palette.backgroundColor), canvasX, canvasY);
            }
            Palette.viewMode = 0;
            Palette.floating = false;
            return;
        }
        // Two-point tools record the anchor on the first press
        if ((tool == 1 || tool == 2 || (tool >= 4 && tool <= 7) || tool == 14 || tool == 16 || tool == 18 || tool == 21 || tool == 22) && !this.dragging) {
            this.anchorX = canvasX;
            this.anchorY = canvasY;
            this.dragging = true;
            return;
        }
        // A single dab at the cursor. Stroke style is forced solid for the dab and restored
        // afterwards.
        if (tool == 0) {
            Palette.drawer.setStrokeStyle(0);
            pushUndo();
            if (Palette.brushIndex == 0) {
                this.drawBrush(Palette.foregroundColor);
            }
            else {
                this.drawBrushMask(Palette.foregroundColor);
            }
            Palette.drawer.setStrokeStyle(Palette.strokeStyle);
            return;
        }
        if (tool == 1 && this.dragging) {
            pushUndo();
            // With Config.symmetry the line is mirrored through the anchor. For example, an anchor
            // at x 50 and a cursor at x 60 give a line from 60 to 40.
            if (Config.symmetry) {
                final int halfX = this.anchorX - this.cursorX + this.panX;
                final int halfY = this.anchorY - this.cursorY + this.panY;
                ColorUtil.drawBrushLine(Palette.drawer, this.anchorX - halfX, this.anchorY - halfY, this.anchorX + halfX, this.anchorY + halfY, Config.penSize, Palette.foregroundColor);
            }
            else {
                ColorUtil.drawBrushLine(Palette.drawer, this.anchorX, this.anchorY, canvasX, canvasY, Config.penSize, Palette.foregroundColor);
            }
            this.dragging = false;
            return;
        }
        // Polyline: each press draws a segment and moves the anchor to its end, keeping dragging
        // true. Only the cancel keys end the chain.
        if (tool == 2 && this.dragging) {
            pushUndo();
            ColorUtil.drawBrushLine(Palette.drawer, this.anchorX, this.anchorY, canvasX, canvasY, Config.penSize, Palette.foregroundColor);
            this.dragging = true;
            this.anchorX = canvasX;
            this.anchorY = canvasY;
            return;
        }
        // Freehand: the first press saves undo and starts dragging. While dragging, the overlay
        // paints the brush into the layer every frame, and the next press stops it.
        if (tool == 3) {
            if (!this.dragging) {
                pushUndo();
            }
            this.dragging = !this.dragging;
            return;
        }
        // width and height are the absolute spans between the anchor and the cursor in canvas
        // pixels, shared by the rectangle, ellipse, border and resize tools.
        final int width = this.selectionRight() - this.selectionLeft();
        final int height = this.selectionBottom() - this.selectionTop();
        if (tool == 4 && this.dragging) {
            pushUndo();
            // In symmetric mode the shape is centred on the anchor at twice the span. For example,
            // anchor (50, 50) and cursor (60, 55) give a rectangle at (40, 45) measuring 20 by 10.
            if (Config.symmetry) {
                if (Palette.cornerRadius == 0) {
                    Palette.drawer.drawRect(this.anchorX - width, this.anchorY - height, width << 1, height << 1);
                }
                else {
                    Palette.drawer.drawRoundRect(this.anchorX - width, this.anchorY - height, width << 1, height << 1, Palette.cornerRadius, Palette.cornerRadius);
                }
            }
            else if (Palette.cornerRadius == 0) {
                Palette.drawer.drawRect(this.selectionLeft(), this.selectionTop(), width, height);
            }
            else {
                Palette.drawer.drawRoundRect(this.selectionLeft(), this.selectionTop(), width, height, Palette.cornerRadius, Palette.cornerRadius);
            }
            this.dragging = false;
            return;
        }
        if (tool == 5 && this.dragging) {
            pushUndo();
            if (Config.symmetry) {
                if (Palette.cornerRadius == 0) {
                    Palette.drawer.fillRect(this.anchorX - width, this.anchorY - height, width << 1, height << 1);
                }
                else {
                    Palette.drawer.fillRoundRect(this.anchorX - width, this.anchorY - height, width << 1, height << 1, Palette.cornerRadius, Palette.cornerRadius);
                }
            }
            else if (Palette.cornerRadius == 0) {
                Palette.drawer.fillRect(this.selectionLeft(), this.selectionTop(), width, height);
            }
            else {
                Palette.drawer.fillRoundRect(this.selectionLeft(), this.selectionTop(), width, height, Palette.cornerRadius, Palette.cornerRadius);
            }
            this.dragging = false;
            return;
        }
        if (tool == 6 && this.dragging) {
            pushUndo();
            // Symmetric ellipses take the anchor and the cursor directly, while plain arcs use the
            // bounding box of the two points.
            if (Config.symmetry) {
                ColorUtil.drawCenteredArc(Palette.drawer, this.anchorX, this.anchorY, canvasX, canvasY, Palette.arcStart, Palette.arcAngle, Config.penSize, false);
            }
            else {
                ColorUtil.drawThickArc(Palette.drawer, this.selectionLeft(), this.selectionTop(), width, height, Palette.arcStart, Palette.arcAngle, Config.penSize);
            }
            this.dragging = false;
            return;
        }
        if (tool == 7 && this.dragging) {
            pushUndo();
            if (Config.symmetry) {
                ColorUtil.drawCenteredArc(Palette.drawer, this.anchorX, this.anchorY, canvasX, canvasY, Palette.arcStart, Palette.arcAngle, Config.penSize, true);
            }
            else {
                Palette.drawer.fillArc(this.selectionLeft(), this.selectionTop(), width, height, Palette.arcStart, Palette.arcAngle);
            }
            this.dragging = false;
            return;
        }
        // Triangle outline over three presses: the first stores secondAnchor, the second stores
        // anchor and sets secondPointSet, and the third draws the three edges and resets both
        // flags.
        if (tool == 8 && this.dragging && this.secondPointSet) {
            pushUndo();
            ColorUtil.drawBrushLine(Palette.drawer, this.secondAnchorX, this.secondAnchorY, this.anchorX, this.anchorY, Config.penSize, Palette.drawer.getColor());
            ColorUtil.drawBrushLine(Palette.drawer, this.anchorX, this.anchorY, canvasX, canvasY, Config.penSize, Palette.drawer.getColor());
            ColorUtil.drawBrushLine(Palette.drawer, canvasX, canvasY, this.secondAnchorX, this.secondAnchorY, Config.penSize, Palette.drawer.getColor());
            this.secondPointSet = false;
            this.dragging = false;
            return;
        }
        if (tool == 8 && !this.dragging && !this.secondPointSet) {
            this.secondAnchorX = canvasX;
            this.secondAnchorY = canvasY;
            this.dragging = true;
            return;
        }
        if (tool == 8 && this.dragging && !this.secondPointSet) {
            this.anchorX = canvasX;
            this.anchorY = canvasY;
            this.secondPointSet = true;
            return;
        }
        // Filled triangle, using the same three-press sequence as tool 8.
        if (tool == 9 && this.dragging && this.secondPointSet) {
            pushUndo();
            Palette.drawer.fillTriangle(this.secondAnchorX, this.secondAnchorY, this.anchorX, this.anchorY, canvasX, canvasY);
            this.secondPointSet = false;
            this.dragging = false;
            return;
        }
        if (tool == 9 && !this.dragging && !this.secondPointSet) {
            this.secondAnchorX = canvasX;
            this.secondAnchorY = canvasY;
            this.dragging = true;
            return;
        }
        if (tool == 9 && this.dragging && !this.secondPointSet) {
            this.anchorX = canvasX;
            this.anchorY = canvasY;
            this.secondPointSet = true;
            return;
        }
        if (tool == 10) {
            pushUndo();
            // In opaque mode the filled result is copied into a new mutable image and drawer is
            // rebound, so later drawing reaches the new layer image.
            final Image filled = ColorUtil.floodFill(currentLayer.toImage(true), canvasX, canvasY, Palette.foregroundColor, Palette.backgroundColor, !Palette.fillByColor, Palette.fillTolerance);
            if (Palette.transparentMode) {
                currentLayer.load(filled);
                return;
            }
            final Image copy;
            (Palette.drawer = new GraphicsAdapter((copy = Image.createImage(filled.getWidth(), filled.getHeight())).getGraphics(), Palette.transparentMode)).drawImage(filled, 0, 0);
            currentLayer.load(copy);
            return;
        }
        if (tool == 11) {
            pushUndo();
            // The stamp square is centred on the cursor and clamped inside the canvas. With
            // stampSize 5 and canvasWidth 100, canvasX 1 gives 0 and canvasX 99 gives 95.
            final int stampX = Math.min(Math.max(canvasX - Palette.stampSize / 2, 0), canvasWidth - Palette.stampSize);
            final int stampY = Math.min(Math.max(canvasY - Palette.stampSize / 2, 0), canvasHeight - Palette.stampSize);
            final Image stamp = Image.createImage(currentLayer.toImage(true), stampX, stampY, Palette.stampSize, Palette.stampSize, 0);
            // effectIndex picks an id from this table, and applyEffect receives the id minus one.
            // For example, index 0 runs filter 0, and index 9 (id 12) runs kernel 0.
            final byte[] effectIds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 15, 17, 18, 19, 20, 21, 24, 25, 26, 28, 29, 30, 31, 32, 34 };
            if (Palette.transparentMode) {
                Palette.drawer.drawImage(applyEffect(effectIds[Palette.effectIndex] - 1, stamp), stampX, stampY);
                return;
            }
            final Image copy = Image.createImage(currentLayer.width, currentLayer.height);
            (Palette.drawer = new GraphicsAdapter(copy.getGraphics(), Palette.transparentMode)).drawBuffer(currentLayer);
            Palette.drawer.drawImage(applyEffect(effectIds[Palette.effectIndex] - 1, stamp), stampX, stampY);
            currentLayer.load(copy);
            return;
        }
        if (tool == 12) {
            this.pickColor();
            return;
        }
        // Without symmetry each press sprays one burst. With symmetry a press toggles dragging,
        // and the overlay then sprays on every frame until the next press.
        if (tool == 13 && !Config.symmetry) {
            pushUndo();
            this.spray();
            return;
        }
        if (tool == 13 && Config.symmetry) {
            if (!this.dragging) {
                pushUndo();
            }
            this.dragging = !this.dragging;
            return;
        }
        if (tool == 14 && this.dragging) {
            pushUndo();
            int[] colors;
            // The gradient uses the first gradientColorCount configured colors, or just foreground
            // to background.
            if (Config.useGradientColors) {
                colors = new int[Config.gradientColorCount];
                System.arraycopy(Config.gradientColors, 0, colors, 0, Config.gradientColorCount);
            }
            else {
                colors = new int[] { Palette.foregroundColor, Palette.backgroundColor };
            }
            int left = this.selectionLeft();
            int top = this.selectionTop();
            int fillWidth = this.selectionRight() - left;
            int fillHeight = this.selectionBottom() - top;
            if (Config.symmetry) {
                left = this.anchorX - fillWidth;
                top = this.anchorY - fillHeight;
                fillWidth <<= 1;
                fillHeight <<= 1;
            }
            // fillPattern selects one of nine fills from 0 to 8. Any other value draws nothing but
            // still ends the drag.
            if (Palette.fillPattern == 0) {
                ColorUtil.gradientHorizontal(Palette.drawer, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 1) {
                ColorUtil.gradientVertical(Palette.drawer, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 2) {
                ColorUtil.fillCircleGradient(Palette.drawer, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 3) {
                ColorUtil.fillRectGradient(Palette.drawer, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 4) {
                ColorUtil.fillEllipseGradient(Palette.drawer, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 5) {
                ColorUtil.fillArcGradientRight(Palette.drawer, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 6) {
                ColorUtil.fillArcGradientDown(Palette.drawer, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 7) {
                ColorUtil.fillRectGradientRight(Palette.drawer, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 8) {
                ColorUtil.fillRectGradientDown(Palette.drawer, colors, left, top, fillWidth, fillHeight);
            }
            this.dragging = false;
            return;
        }
        // Text over two presses: the first opens the font settings form and sets dragging, and the
        // next press draws Config.text at the cursor in the system font or the bitmap font.
        if (tool == 15 && this.dragging) {
            pushUndo();
            if (Config.useSystemFont) {
                Palette.drawer.setFont(Config.customFont);
                Palette.drawer.drawString(Config.text, canvasX, canvasY);
            }
            else {
                Config.currentFont.setColor(Palette.foregroundColor);
                Config.currentFont.drawString(Palette.drawer, canvasX, canvasY, Config.text);
            }
            this.dragging = false;
            return;
        }
        if (tool == 15 && !this.dragging) {
            final FontSettingsForm fontSettings = new FontSettingsForm();
            PPM.display.setCurrent(fontSettings);
            this.dragging = true;
            return;
        }
        // Stores the clamped selection bounds in Config and copies the pixels. Bounds are
        // inclusive, so a selection from 10 to 19 copies 10 pixels. Any failure leaves no
        // selection.
        if (tool == 16 && this.dragging) {
            try {
                Palette.hasSelection = true;
                Config.selectionLeft = this.selectionLeft();
                Config.selectionRight = this.selectionRight();
                Config.selectionTop = this.selectionTop();
                Config.selectionBottom = this.selectionBottom();
                if (Config.selectionLeft < 0) {
                    Config.selectionLeft = 0;
                }
                if (Config.selectionTop < 0) {
                    Config.selectionTop = 0;
                }
                if (Config.selectionRight >= canvasWidth) {
                    Config.selectionRight = canvasWidth - 1;
                }
                if (Config.selectionBottom >= canvasHeight) {
                    Config.selectionBottom = canvasHeight - 1;
                }
                Palette.selectionImage = Image.createImage(currentLayer.toImage(true), Config.selectionLeft, Config.selectionTop, Config.selectionRight - Config.selectionLeft + 1, Config.selectionBottom - Config.selectionTop + 1, 0);
            }
            catch (Exception ex4) {
                Palette.selectionImage = null;
                Palette.hasSelection = false;
            }
            this.dragging = false;
            return;
        }
        // Third press of the resize tool: the captured region is scaled to the rectangle between
        // the original anchor and the current cursor and drawn at its top-left corner.
        if (tool == 17 && this.dragging && this.secondPointSet) {
            pushUndo();
            final ImageScaler imageScaler;
            (imageScaler = new ImageScaler(width, height)).setMode((byte)0);
            imageScaler.setKeepAlpha(Palette.transparentMode);
            Palette.drawer.drawImage(imageScaler.scale(this.resizeSource), this.selectionLeft(), this.selectionTop());
            this.resizeSource = null;
            this.dragging = false;
            this.secondPointSet = false;
            return;
        }
        if (tool == 17 && this.dragging && !this.secondPointSet) {
            try {
                // The second press captures the inclusive box, which is one pixel wider and taller
                // than the span. If the copy fails, the whole tool state is reset.
                this.resizeSource = Image.createImage(currentLayer.toImage(true), this.selectionLeft(), this.selectionTop(), width + 1, height + 1, 0);
                this.secondPointSet = true;
                return;
            }
            catch (Exception ex5) {
                this.resizeSource = null;
                this.dragging = false;
                this.secondPointSet = false;
                return;
            }
        }
        // First press of the resize tool: only the anchor is stored.
        if (tool == 17 && !this.dragging && !this.secondPointSet) {
            this.anchorX = canvasX;
            this.anchorY = canvasY;
            this.dragging = true;
            return;
        }
        if (tool == 18 && this.dragging) {
            pushUndo();
            if (Config.symmetry) {
                // The border is drawn with strokeWidth, the foreground and background colors, and
                // the same symmetric centring as the rectangles.
                ColorUtil.drawCheckerboard(Palette.drawer, this.anchorX - width, this.anchorY - height, width << 1, height << 1, Palette.strokeWidth, new int[] { Palette.foregroundColor, Palette.backgroundColor });
            }
            else {
                ColorUtil.drawCheckerboard(Palette.drawer, this.selectionLeft(), this.selectionTop(), width, height, Palette.strokeWidth, new int[] { Palette.foregroundColor, Palette.backgroundColor });
            }
            this.dragging = false;
            return;
        }
        // The fourth point is stored and the cubic curve drawn. polyCount is then reset so the
        // next press starts a new curve.
        if (tool == 19 && this.dragging && this.polyCount == 3) {
            pushUndo();
            this.polyXs[this.polyCount] = canvasX;
            this.polyYs[this.polyCount] = canvasY;
            ColorUtil.drawBezierCurve(Palette.drawer, this.polyXs, this.polyYs);
            this.polyCount = 0;
            this.dragging = false;
            return;
        }
        // Presses two to four store control points. The inner check stays true because this branch
        // needs polyCount below 3.
        if (tool == 19 && this.dragging && this.polyCount < 3) {
            if (this.polyCount < 4) {
                this.polyXs[this.polyCount] = canvasX;
                this.polyYs[this.polyCount] = canvasY;
                ++this.polyCount;
            }
            return;
        }
        if (tool == 19 && !this.dragging) {
            this.polyXs[this.polyCount = 0] = canvasX;
            this.polyYs[this.polyCount] = canvasY;
            ++this.polyCount;
            this.dragging = true;
            return;
        }
        // Pressing again on a point that already holds a marker removes that marker. Otherwise a
        // marker in the current foreground color is added there.
        if (tool == 20) {
            final Marker marker;
            (marker = new Marker()).x = canvasX;
            marker.y = canvasY;
            marker.color = Palette.foregroundColor;
            if (!this.markers.isEmpty()) {
                for (int i = 0; i < this.markers.size(); ++i) {
                    final Marker existing;
                    if ((existing = (Marker)this.markers.elementAt(i)).x == marker.x && existing.y == marker.y) {
                        this.markers.removeElementAt(i);
                        return;
                    }
                }
            }
            this.markers.addElement(marker);
            return;
        }
        // Warps the layer from the anchor toward the cursor, then installs the result with the
        // usual opaque-mode copy and drawer rebind.
        if (tool == 21 && this.dragging) {
            pushUndo();
            final ImageTools imageEffects;
            (imageEffects = new ImageTools(currentLayer.toImage(true))).distort(this.anchorX, this.anchorY, canvasX, canvasY, (Palette.pinchStrength - 10) / 3.0);
            final Image result = imageEffects.toImage();
            if (Palette.transparentMode) {
                currentLayer.load(result);
            }
            else {
                final Image copy;
                (Palette.drawer = new GraphicsAdapter((copy = Image.createImage(result.getWidth(), result.getHeight())).getGraphics(), Palette.transparentMode)).drawImage(result, 0, 0);
                currentLayer.load(copy);
            }
            this.dragging = false;
            return;
        }
        // Blurs using the line from the anchor to the cursor together with smoothEdges and
        // smudgeScale, installing the result like the warp tool.
        if (tool == 22 && this.dragging) {
            pushUndo();
            final Image result = new ImageWarper(currentLayer.toImage(true), this.anchorX, this.anchorY, canvasX, canvasY, Palette.smoothEdges, Palette.smudgeScale).getImage();
            if (Palette.transparentMode) {
                currentLayer.load(result);
            }
            else {
                final Image copy;
                (Palette.drawer = new GraphicsAdapter((copy = Image.createImage(result.getWidth(), result.getHeight())).getGraphics(), Palette.transparentMode)).drawImage(result, 0, 0);
                currentLayer.load(copy);
            }
            this.dragging = false;
            return;
        }
        // Color effects keyed on the pixel under the cursor. effectMode 0 and 1 call replaceColors
        // with the foreground or background, 2 calls blendShading, and 3 and 4 call gradientRecolor
        // with a flag true only for 3. They act on the selection copy if there is one, else on the
        // whole layer.
        if (tool == 23 && !this.dragging) {
            pushUndo();
            Image result = null;
            if (Palette.effectMode != 0 && Palette.effectMode != 1) {
                if (Palette.effectMode == 2) {
                    if (Palette.hasSelection) {
                        result = ColorUtil.blendShading(Palette.selectionImage, ColorUtil.pixelAt(currentLayer.toImage(true), canvasX, canvasY), Palette.selectionImage.getWidth(), Palette.selectionImage.getHeight(), Palette.foregroundColor, Palette.backgroundColor);
                    }
                    else {
                        result = ColorUtil.blendShading(currentLayer.toImage(true), ColorUtil.pixelAt(currentLayer.toImage(true), canvasX, canvasY), canvasWidth, canvasHeight, Palette.foregroundColor, Palette.backgroundColor);
                    }
                }
                else if (Palette.effectMode == 3 || Palette.effectMode == 4) {
                    if (Palette.hasSelection) {
                        result = ColorUtil.gradientRecolor(Palette.selectionImage, ColorUtil.pixelAt(currentLayer.toImage(true), canvasX, canvasY), Palette.foregroundColor, Palette.backgroundColor, Palette.effectMode == 3);
                    }
                    else {
                        result = ColorUtil.gradientRecolor(currentLayer.toImage(true), ColorUtil.pixelAt(currentLayer.toImage(true), canvasX, canvasY), Palette.foregroundColor, Palette.backgroundColor, Palette.effectMode == 3);
                    }
                }
            }
            else if (Palette.hasSelection) {
                result = ColorUtil.replaceColors(Palette.selectionImage, (Palette.effectMode == 0) ? Palette.foregroundColor : Palette.backgroundColor, ColorUtil.pixelAt(currentLayer.toImage(true), canvasX, canvasY));
            }
            else {
                result = ColorUtil.replaceColors(currentLayer.toImage(true), (Palette.effectMode == 0) ? Palette.foregroundColor : Palette.backgroundColor, ColorUtil.pixelAt(currentLayer.toImage(true), canvasX, canvasY));
            }
            // A selection result is drawn back at the stored selection corner. A whole-layer
            // result replaces the layer image.
            if (Palette.transparentMode) {
                if (Palette.hasSelection) {
                    Palette.drawer.drawImage(result, Config.selectionLeft, Config.selectionTop);
                    return;
                }
                currentLayer.load(result);
                return;
            }
            final Image copy = Image.createImage(currentLayer.width, currentLayer.height);
            Palette.drawer = new GraphicsAdapter(copy.getGraphics(), Palette.transparentMode);
            if (Palette.hasSelection) {
                Palette.drawer.drawBuffer(currentLayer);
                Palette.drawer.drawImage(result, Config.selectionLeft, Config.selectionTop);
            }
            else {
                Palette.drawer.drawImage(result, 0, 0);
            }
            currentLayer.load(copy);
            return;
        }
        // The eraser paints the background color. In transparent mode the alpha bits are cleared
        // and the layer is set opaque just for this stroke, then the drawing color and stroke style
        // are restored.
        if (tool == 24) {
            pushUndo();
            Palette.drawer.setStrokeStyle(0);
            int eraseColor = Palette.backgroundColor;
            if (Palette.transparentMode) {
                currentLayer.opaque = true;
                eraseColor = (Palette.backgroundColor & 0xFFFFFF);
            }
            Palette.drawer.setColor(eraseColor);
            if (Palette.brushIndex == 0) {
                this.drawBrush(eraseColor);
            }
            else {
                this.drawBrushMask(eraseColor);
            }
            if (Palette.transparentMode) {
                currentLayer.opaque = false;
            }
            Palette.drawer.setColor(Palette.foregroundColor);
            Palette.drawer.setStrokeStyle(Palette.strokeStyle);
        }
    }

    /**
     * Draws the floating snapshot with its top-left at the cursor, either unchanged or blended
     * with the layer pixels beneath in viewMode 2.
     */
    private void drawPreview(final Graphics graphics) {
        graphics.setColor(Palette.foregroundColor);
        graphics.setStrokeStyle(Palette.strokeStyle);
        if (Palette.viewMode == 1 || Palette.viewMode == 3) {
            graphics.drawImage(Palette.snapshots[Palette.historyIndex], this.cursorX, this.cursorY, 20);
        }
        else if (Palette.viewMode == 2) {
            try {
                final Image image;
                GraphicsAdapter.drawBufferAt((image = Image.createImage(Palette.snapshots[Palette.historyIndex].getWidth(), Palette.snapshots[Palette.historyIndex].getHeight())).getGraphics(), currentLayer, -this.cursorX + this.panX, -this.cursorY + this.panY, Palette.transparentMode);
                graphics.drawImage(ColorUtil.blend(image, Palette.snapshots[Palette.historyIndex], this.modeIndex, Palette.transparentMode), this.cursorX, this.cursorY, 20);
            }
            catch (Exception ex) {
                graphics.drawImage(ColorUtil.replaceColors(Palette.snapshots[Palette.historyIndex], Palette.foregroundColor, Palette.backgroundColor), this.cursorX, this.cursorY, 20);
            }
        }
    }

    /**
     * Previews the pending shape in screen coordinates on the given graphics. Anchors are stored
     * in canvas coordinates, so the pan is added to them here. The overlay graphics is wrapped
     * without alpha handling.
     */
    private void drawToolOverlay(final Graphics graphics) {
        final GraphicsAdapter graphicsAdapter;
        (graphicsAdapter = new GraphicsAdapter(graphics, false)).setColor(Palette.foregroundColor);
        graphicsAdapter.setStrokeStyle(Palette.strokeStyle);
        final int anchorScreenY = this.anchorY + this.panY;
        if (Palette.toolId == 1) {
            graphicsAdapter.setStrokeStyle(0);
            if (Config.symmetry) {
                // The symmetric line goes from the cursor to its mirror through the anchor. For
                // example, an anchor at screen x 50 and a cursor at 60 end the line at 40.
                ColorUtil.drawBrushLine(graphicsAdapter, this.cursorX, this.cursorY, 2 * (this.anchorX + this.panX) - this.cursorX, (anchorScreenY << 1) - this.cursorY, Config.penSize, Palette.foregroundColor);
            }
            else {
                ColorUtil.drawBrushLine(graphicsAdapter, this.anchorX + this.panX, anchorScreenY, this.cursorX, this.cursorY, Config.penSize, Palette.foregroundColor);
            }
            graphicsAdapter.setStrokeStyle(Palette.strokeStyle);
        }
        else if (Palette.toolId == 2) {
            ColorUtil.drawBrushLine(graphicsAdapter, this.anchorX + this.panX, anchorScreenY, this.cursorX, this.cursorY, Config.penSize, Palette.foregroundColor);
        }
        else if (Palette.toolId == 3 && this.dragging) {
            Palette.drawer.setStrokeStyle(0);
            if (Palette.brushIndex == 0) {
                this.drawBrush(Palette.foregroundColor);
            }
            else {
                this.drawBrushMask(Palette.foregroundColor);
            }
            Palette.drawer.setStrokeStyle(Palette.strokeStyle);
        }
        else if (Palette.toolId == 4) {
            if (Config.symmetry) {
                final int halfWidth = this.selectionEndX() - this.selectionStartX();
                final int halfHeight = this.selectionEndY() - this.selectionStartY();
                if (Palette.cornerRadius == 0) {
                    graphicsAdapter.drawRect(this.anchorX + this.panX - halfWidth, anchorScreenY - halfHeight, halfWidth << 1, halfHeight << 1);
                }
                else {
                    graphicsAdapter.drawRoundRect(this.anchorX + this.panX - halfWidth, anchorScreenY - halfHeight, halfWidth << 1, halfHeight << 1, Palette.cornerRadius, Palette.cornerRadius);
                }
            }
            else if (Palette.cornerRadius == 0) {
                graphicsAdapter.drawRect(this.selectionStartX(), this.selectionStartY(), this.selectionEndX() - this.selectionStartX(), this.selectionEndY() - this.selectionStartY());
            }
            else {
                graphicsAdapter.drawRoundRect(this.selectionStartX(), this.selectionStartY(), this.selectionEndX() - this.selectionStartX(), this.selectionEndY() - this.selectionStartY(), Palette.cornerRadius, Palette.cornerRadius);
            }
        }
        else if (Palette.toolId == 5) {
            if (Config.symmetry) {
                final int halfWidth = this.selectionEndX() - this.selectionStartX();
                final int halfHeight = this.selectionEndY() - this.selectionStartY();
                if (Palette.cornerRadius == 0) {
                    graphicsAdapter.fillRect(this.anchorX + this.panX - halfWidth, anchorScreenY - halfHeight, halfWidth << 1, halfHeight << 1);
                }
                else {
                    graphicsAdapter.fillRoundRect(this.anchorX + this.panX - halfWidth, anchorScreenY - halfHeight, halfWidth << 1, halfHeight << 1, Palette.cornerRadius, Palette.cornerRadius);
                }
            }
            else if (Palette.cornerRadius == 0) {
                graphicsAdapter.fillRect(this.selectionStartX(), this.selectionStartY(), this.selectionEndX() - this.selectionStartX(), this.selectionEndY() - this.selectionStartY());
            }
            else {
                graphicsAdapter.fillRoundRect(this.selectionStartX(), this.selectionStartY(), this.selectionEndX() - this.selectionStartX(), this.selectionEndY() - this.selectionStartY(), Palette.cornerRadius, Palette.cornerRadius);
            }
        }
        else if (Palette.toolId == 6) {
            if (Config.symmetry) {
                ColorUtil.drawCenteredArc(graphicsAdapter, this.anchorX + this.panX, anchorScreenY, this.cursorX, this.cursorY, Palette.arcStart, Palette.arcAngle, Config.penSize, false);
            }
            else {
                ColorUtil.drawThickArc(graphicsAdapter, this.selectionStartX(), this.selectionStartY(), this.selectionEndX() - this.selectionStartX(), this.selectionEndY() - this.selectionStartY(), Palette.arcStart, Palette.arcAngle, Config.penSize);
            }
        }
        else if (Palette.toolId == 7) {
            if (Config.symmetry) {
                ColorUtil.drawCenteredArc(graphicsAdapter, this.anchorX + this.panX, anchorScreenY, this.cursorX, this.cursorY, Palette.arcStart, Palette.arcAngle, Config.penSize, true);
            }
            else {
                graphicsAdapter.fillArc(this.selectionStartX(), this.selectionStartY(), this.selectionEndX() - this.selectionStartX(), this.selectionEndY() - this.selectionStartY(), Palette.arcStart, Palette.arcAngle);
            }
        }
        else if (Palette.toolId == 8) {
            // After the first vertex only a rubber-band line is shown. After the second, the full
            // triangle with the cursor as the third vertex is shown.
            if (this.dragging && !this.secondPointSet) {
                graphicsAdapter.drawLine(this.secondAnchorX + this.panX, this.secondAnchorY + this.panY, this.cursorX, this.cursorY);
            }
            else {
                ColorUtil.drawBrushLine(graphicsAdapter, this.secondAnchorX + this.panX, this.secondAnchorY + this.panY, this.anchorX + this.panX, anchorScreenY, Config.penSize, graphicsAdapter.getColor());
                ColorUtil.drawBrushLine(graphicsAdapter, this.anchorX + this.panX, anchorScreenY, this.cursorX, this.cursorY, Config.penSize, graphicsAdapter.getColor());
                ColorUtil.drawBrushLine(graphicsAdapter, this.cursorX, this.cursorY, this.secondAnchorX + this.panX, this.secondAnchorY + this.panY, Config.penSize, graphicsAdapter.getColor());
            }
        }
        else if (Palette.toolId == 9) {
            if (this.dragging && !this.secondPointSet) {
                graphicsAdapter.drawLine(this.secondAnchorX + this.panX, this.secondAnchorY + this.panY, this.cursorX, this.cursorY);
            }
            else {
                graphicsAdapter.fillTriangle(this.secondAnchorX + this.panX, this.secondAnchorY + this.panY, this.anchorX + this.panX, anchorScreenY, this.cursorX, this.cursorY);
            }
        }
        else if (Palette.toolId == 13 && Config.symmetry) {
            this.spray();
        }
        else if (Palette.toolId == 14) {
            int[] colors;
            if (Config.useGradientColors) {
                colors = new int[Config.gradientColorCount];
                System.arraycopy(Config.gradientColors, 0, colors, 0, Config.gradientColorCount);
            }
            else {
                colors = new int[] { Palette.foregroundColor, Palette.backgroundColor };
            }
            int left = this.selectionStartX();
            int top = this.selectionStartY();
            int fillWidth = this.selectionEndX() - left;
            int fillHeight = this.selectionEndY() - top;
            if (Config.symmetry) {
                left = this.anchorX + this.panX - fillWidth;
                top = anchorScreenY - fillHeight;
                fillWidth <<= 1;
                fillHeight <<= 1;
            }
            if (Palette.fillPattern == 0) {
                ColorUtil.gradientHorizontal(graphicsAdapter, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 1) {
                ColorUtil.gradientVertical(graphicsAdapter, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 2) {
                ColorUtil.fillCircleGradient(graphicsAdapter, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 3) {
                ColorUtil.fillRectGradient(graphicsAdapter, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 4) {
                ColorUtil.fillEllipseGradient(graphicsAdapter, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 5) {
                ColorUtil.fillArcGradientRight(graphicsAdapter, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 6) {
                ColorUtil.fillArcGradientDown(graphicsAdapter, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 7) {
                ColorUtil.fillRectGradientRight(graphicsAdapter, colors, left, top, fillWidth, fillHeight);
            }
            else if (Palette.fillPattern == 8) {
                ColorUtil.fillRectGradientDown(graphicsAdapter, colors, left, top, fillWidth, fillHeight);
            }
        }
        else if (Palette.toolId == 15) {
            if (Config.useSystemFont) {
                graphicsAdapter.setFont(Config.customFont);
                graphicsAdapter.drawString(Config.text, this.cursorX, this.cursorY);
            }
            else {
                Config.currentFont.setColor(Palette.foregroundColor);
                Config.currentFont.drawString(graphicsAdapter, this.cursorX, this.cursorY, Config.text);
            }
        }
        else if (Palette.toolId == 16) {
            graphicsAdapter.setStrokeStyle(1);
            graphicsAdapter.setColor(16711680);
            graphicsAdapter.drawRect(this.selectionStartX(), this.selectionStartY(), this.selectionEndX() - this.selectionStartX(), this.selectionEndY() - this.selectionStartY());
            graphicsAdapter.setStrokeStyle(Palette.strokeStyle);
        }
        else if (Palette.toolId == 17) {
            // Before the capture press the resize tool shows only the box. Afterwards it shows the
            // captured pixels scaled live into the new box.
            if (!this.secondPointSet) {
                graphicsAdapter.setStrokeStyle(1);
                graphicsAdapter.setColor(16711680);
                graphicsAdapter.drawRect(this.selectionStartX(), this.selectionStartY(), this.selectionEndX() - this.selectionStartX(), this.selectionEndY() - this.selectionStartY());
                graphicsAdapter.setStrokeStyle(Palette.strokeStyle);
                return;
            }
            final ImageScaler imageScaler;
            (imageScaler = new ImageScaler(this.selectionEndX() - this.selectionStartX(), this.selectionEndY() - this.selectionStartY())).setMode((byte)0);
            imageScaler.setKeepAlpha(Palette.transparentMode);
            graphicsAdapter.drawImage(imageScaler.scale(this.resizeSource), this.selectionStartX(), this.selectionStartY());
        }
        else if (Palette.toolId == 18) {
            if (Config.symmetry) {
                final int halfWidth = this.selectionEndX() - this.selectionStartX();
                final int halfHeight = this.selectionEndY() - this.selectionStartY();
                ColorUtil.drawCheckerboard(graphicsAdapter, this.anchorX + this.panX - halfWidth, anchorScreenY - halfHeight, halfWidth << 1, halfHeight << 1, Palette.strokeWidth, new int[] { Palette.foregroundColor, Palette.backgroundColor });
            }
            else {
                ColorUtil.drawCheckerboard(graphicsAdapter, this.selectionStartX(), this.selectionStartY(), this.selectionEndX() - this.selectionStartX(), this.selectionEndY() - this.selectionStartY(), Palette.strokeWidth, new int[] { Palette.foregroundColor, Palette.backgroundColor });
            }
        }
        else if (Palette.toolId == 19) {
            // Marks each stored Bezier point with a 2×2 square, joins them in order, and draws a
            // rubber-band line from the last point to the cursor. This needs polyCount of at least
            // 1, which holds while tool 19 is dragging.
            for (int i = 0; i < this.polyCount; ++i) {
                graphicsAdapter.fillRect(this.polyXs[i] - 1 + this.panX, this.polyYs[i] - 1 + this.panY, 2, 2);
                if (this.polyCount > 1 && i < this.polyCount - 1) {
                    graphicsAdapter.drawLine(this.polyXs[i] + this.panX, this.polyYs[i] + this.panY, this.polyXs[i + 1] + this.panX, this.polyYs[i + 1] + this.panY);
                }
            }
            graphicsAdapter.drawLine(this.polyXs[this.polyCount - 1] + this.panX, this.polyYs[this.polyCount - 1] + this.panY, this.cursorX, this.cursorY);
        }
        else if (Palette.toolId == 21) {
            // The warp tool previews an outline ellipse spanned by the anchor and the cursor. The
            // blur tool previews a plain line.
            ColorUtil.drawCenteredArc(graphicsAdapter, this.anchorX + this.panX, anchorScreenY, this.cursorX, this.cursorY, 0, 360, 1, false);
        }
        else if (Palette.toolId == 22) {
            graphicsAdapter.drawLine(this.anchorX + this.panX, anchorScreenY, this.cursorX, this.cursorY);
        }
    }

    /**
     * Repeats of direction keys only set the held flags, and paint does the moving. Game actions
     * are tested before raw key codes, so number keys that the device maps to directions take the
     * first branches.
     */
    public final void keyRepeated(final int keyCode) {
        final int gameAction;
        if ((gameAction = this.getGameAction(keyCode)) == 1) {
            this.moveUpHeld = true;
            return;
        }
        if (gameAction == 6) {
            this.moveDownHeld = true;
            return;
        }
        if (gameAction == 2) {
            this.moveLeftHeld = true;
            return;
        }
        if (gameAction == 5) {
            this.moveRightHeld = true;
            return;
        }
        // Keys 7 and 9 move diagonally down-left and down-right. Keys 1 and 3 move diagonally up,
        // except in viewMode 3, where they change alphaValue by one per repeat with wrap-around.
        if (keyCode == 55) {
            this.moveDownHeld = true;
            this.moveLeftHeld = true;
            return;
        }
        if (keyCode == 57) {
            this.moveDownHeld = true;
            this.moveRightHeld = true;
            return;
        }
        if (keyCode == 49) {
            if (Palette.viewMode != 3) {
                this.moveUpHeld = true;
                this.moveLeftHeld = true;
                return;
            }
            if (--Palette.alphaValue < 0) {
                Palette.alphaValue = 255;
                return;
            }
        }
        else if (keyCode == 51) {
            if (Palette.viewMode != 3) {
                this.moveUpHeld = true;
                this.moveRightHeld = true;
                return;
            }
            if (++Palette.alphaValue > 255) {
                Palette.alphaValue = 0;
                return;
            }
        }
        else {
            // Holding '*' until it repeats opens ColorPickerScreen, and holding fire with the
            // spray tool sprays again on each repeat.
            if (keyCode == 42) {
                PPM.display.setCurrent(new ColorPickerScreen());
                return;
            }
            if (gameAction == 8 && Palette.toolId == 13) {
                this.spray();
            }
        }
    }

    /**
     * Clears the held flags that keyRepeated set for the same key. Releasing '*' opens
     * ColorPickerCanvas.
     */
    public final void keyReleased(final int keyCode) {
        final int gameAction;
        if ((gameAction = this.getGameAction(keyCode)) == 1) {
            this.moveUpHeld = false;
            return;
        }
        if (gameAction == 6) {
            this.moveDownHeld = false;
            return;
        }
        if (gameAction == 2) {
            this.moveLeftHeld = false;
            return;
        }
        if (gameAction == 5) {
            this.moveRightHeld = false;
            return;
        }
        if (keyCode == 55) {
            this.moveDownHeld = false;
            this.moveLeftHeld = false;
            return;
        }
        if (keyCode == 57) {
            this.moveDownHeld = false;
            this.moveRightHeld = false;
            return;
        }
        if (keyCode == 49) {
            this.moveUpHeld = false;
            this.moveLeftHeld = false;
            return;
        }
        if (keyCode == 51) {
            this.moveUpHeld = false;
            this.moveRightHeld = false;
            return;
        }
        if (keyCode == 42) {
            PPM.display.setCurrent(new ColorPickerCanvas());
        }
    }

    /**
     * The branches are checked in order: the '#' shortcut window, left soft with hint, undo,
     * everything except the cancel keys, and finally the cancel keys. The export key is checked
     * after all of them, whichever branch ran.
     */
    public final void keyPressed(final int keyCode) {
        super.keyPressed(keyCode);
        final int gameAction = this.getGameAction(keyCode);
        // A shortcut applies only to the first key within a second of '#'. After it, the window
        // closes.
        if (this.menuPending) {
            // Shortcuts available right after pressing '#'
            switch (keyCode) {
                case 35:
                    this.menuPending = false;
                    PPM.display.setCurrent(new MenuCanvas((byte)1, this, currentLayer.toImage(true)));
                    break;
                case 48:
                    this.cursorY = 0;
                    this.cursorX = 0;
                    this.panY = 0;
                    this.panX = 0;
                    break;
                case 49:
                    this.pickColor();
                    break;
                case 50: {
                    // Swaps the colors. The background takes the ARGB built from the Config
                    // channels, and the old background becomes the foreground with its channels
                    // loaded into Config.
                    final int previousBackground = Palette.backgroundColor;
                    Palette.backgroundColor = ColorUtil.argb(Config.alpha, Config.red, Config.green, Config.blue);
                    Config.alpha = ColorUtil.channel(previousBackground, 'a');
                    Config.red = ColorUtil.channel(previousBackground, 'r');
                    Config.green = ColorUtil.channel(previousBackground, 'g');
                    Config.blue = ColorUtil.channel(previousBackground, 'b');
                    Palette.foregroundColor = previousBackground;
                    break;
                }
                case 51: {
                    // Replaces the background color with the foreground across the whole layer,
                    // installing the result like the fill tool does.
                    pushUndo();
                    final Image replaced = ColorUtil.replaceColors(currentLayer.toImage(true), Palette.backgroundColor, Palette.foregroundColor);
                    if (Palette.transparentMode) {
                        currentLayer.load(replaced);
                        break;
                    }
                    final Image copy;
                    (Palette.drawer = new GraphicsAdapter((copy = Image.createImage(replaced.getWidth(), replaced.getHeight())).getGraphics(), Palette.transparentMode)).drawImage(replaced, 0, 0);
                    currentLayer.load(copy);
                    break;
                }
                case 53:
                    this.menuPending = false;
                    if (Palette.hasClipboard) {
                        PPM.display.setCurrent(new ImageEditorCanvas(this));
                    }
                    break;
                case 57:
                    if (Palette.transparentMode) {
                        ++this.checkerIndex;
                        if (this.checkerIndex > this.checkerColors.length - 1) {
                            this.checkerIndex = 0;
                        }
                    }
                    break;
                // A direction jumps the cursor by a quarter of the layer size (50 pixels for a
                // 200-wide layer). The number keys mapped to the same actions are excluded so they
                // keep their own meaning.
                default:
                    if (gameAction == 2 && keyCode != 52) {
                        this.cursorX -= currentLayer.width / 4;
                        break;
                    }
                    if (gameAction == 5 && keyCode != 54) {
                        this.cursorX += currentLayer.width / 4;
                        break;
                    }
                    if (gameAction == 1 && keyCode != 50) {
                        this.cursorY -= currentLayer.height / 4;
                        break;
                    }
                    if (gameAction == 6 && keyCode != 56) {
                        this.cursorY += currentLayer.height / 4;
                        break;
                    }
                    if (gameAction == 8 && keyCode != 53) {
                        // Fire puts the cursor over the canvas centre in screen coordinates. For
                        // example, panX -20 and width 200 give cursorX 80.
                        this.cursorX = this.panX + currentLayer.width / 2;
                        this.cursorY = this.panY + currentLayer.height / 2;
                    }
                    break;
            }
            this.menuPending = false;
        }
        else if (keyCode == KeyCodes.SOFT_LEFT && this.hintVisible) {
            // Toggles hidePanel. When the panel is shown again, the hint timer restarts so it
            // stays up for another five seconds.
            if (!(Palette.hidePanel = !Palette.hidePanel)) {
                this.hintStartTime = System.currentTimeMillis();
            }
        }
        else if (keyCode == KeyCodes.UNDO) {
            // pushUndo stores the state from before each change, so stepping undoCount back by one
            // restores the state from before the latest change. Nothing is saved for redo.
            if (Palette.undoCount > 0 && Config.undoEnabled) {
                --Palette.undoCount;
                canvasWidth = (currentLayer.width = Palette.undoHistory[Palette.undoCount].width);
                canvasHeight = (currentLayer.height = Palette.undoHistory[Palette.undoCount].height);
                if (Palette.transparentMode) {
                    // In transparent mode the stored entry's data is assigned directly, without
                    // copying. In opaque mode it is redrawn into a new mutable image with drawer
                    // rebound.
                    currentLayer.pixels = Palette.undoHistory[Palette.undoCount].pixels;
                }
                else {
                    final Image copy;
                    (Palette.drawer = new GraphicsAdapter((copy = Image.createImage(canvasWidth, canvasHeight)).getGraphics(), Palette.transparentMode)).drawBuffer(Palette.undoHistory[Palette.undoCount]);
                    currentLayer.load(copy);
                }
            }
        }
        else if (keyCode != KeyCodes.CANCEL && keyCode != KeyCodes.CANCEL_ALT) {
            if (keyCode == KeyCodes.SOFT_RIGHT && this.hintVisible) {
                PPM.display.setCurrent(new MenuCanvas((byte)1, this, Palette.hasSelection ? Palette.selectionImage : currentLayer.toImage(true)));
            }
            else if ((keyCode != KeyCodes.SOFT_LEFT && keyCode != KeyCodes.SOFT_RIGHT) || this.hintVisible) {
                if (gameAction == 1) {
                    if (this.cursorY >= 0 && this.cursorY <= this.viewHeight) {
                        --this.cursorY;
                    }
                }
                else if (gameAction == 6) {
                    if (this.cursorY >= 0 && this.cursorY <= this.viewHeight) {
                        ++this.cursorY;
                    }
                }
                else if (gameAction == 2) {
                    if (this.cursorX >= 0 && this.cursorX <= this.viewWidth) {
                        --this.cursorX;
                    }
                }
                else if (gameAction == 5) {
                    if (this.cursorX >= 0 && this.cursorX <= this.viewWidth) {
                        ++this.cursorX;
                    }
                }
                else if (keyCode == 49) {
                    // Key 1 lowers alphaValue in viewMode 3, steps the blend mode back in viewMode
                    // 2, and otherwise moves one pixel up-left.
                    if (Palette.viewMode == 3) {
                        if (--Palette.alphaValue < 0) {
                            Palette.alphaValue = 255;
                        }
                    }
                    else if (Palette.viewMode == 2) {
                        --this.modeIndex;
                        if (this.modeIndex < 0) {
                            this.modeIndex = Palette.blendModeNames.length - 1;
                        }
                    }
                    else {
                        if (this.cursorY >= 0 && this.cursorY <= this.viewHeight) {
                            --this.cursorY;
                        }
                        if (this.cursorX >= 0 && this.cursorX <= this.viewWidth) {
                            --this.cursorX;
                        }
                    }
                }
                else if (keyCode == 55) {
                    // Keys 7 and 9 move diagonally in normal mode. In paste modes they step
                    // historyIndex to a neighbouring slot, and only when that slot holds an image.
                    if (Palette.viewMode != 1 && Palette.viewMode != 2 && Palette.viewMode != 3) {
                        if (this.cursorY >= 0 && this.cursorY <= this.viewHeight) {
                            ++this.cursorY;
                        }
                        if (this.cursorX >= 0 && this.cursorX <= this.viewWidth) {
                            --this.cursorX;
                        }
                    }
                    else if (Palette.historyIndex > 0 && Palette.snapshots[Palette.historyIndex - 1] != null) {
                        --Palette.historyIndex;
                    }
                }
                else if (keyCode == 57) {
                    if (Palette.viewMode != 1 && Palette.viewMode != 2 && Palette.viewMode != 3) {
                        if (this.cursorY >= 0 && this.cursorY <= this.viewHeight) {
                            ++this.cursorY;
                        }
                        if (this.cursorX >= 0 && this.cursorX <= this.viewWidth) {
                            ++this.cursorX;
                        }
                    }
                    else if (Palette.historyIndex < Palette.snapshots.length - 1 && Palette.snapshots[Palette.historyIndex + 1] != null) {
                        ++Palette.historyIndex;
                    }
                }
                else if (keyCode == 51) {
                    if (Palette.viewMode == 3) {
                        if (++Palette.alphaValue > 255) {
                            Palette.alphaValue = 0;
                        }
                    }
                    else if (Palette.viewMode == 2) {
                        ++this.modeIndex;
                        if (this.modeIndex >= Palette.blendModeNames.length) {
                            this.modeIndex = 0;
                        }
                    }
                    else {
                        if (this.cursorY >= 0 && this.cursorY <= this.viewHeight) {
                            --this.cursorY;
                        }
                        if (this.cursorX >= 0 && this.cursorX <= this.viewWidth) {
                            ++this.cursorX;
                        }
                    }
                }
                else if (gameAction == 8) {
                    this.applyTool(Palette.toolId);
                }
                else if (keyCode == 35) {
                    // Opens the one-second shortcut window checked at the top of this method.
                    this.menuPending = true;
                    this.menuOpenTime = System.currentTimeMillis();
                    System.gc();
                }
                else if (keyCode == 48 || keyCode == KeyCodes.ZOOM_IN) {
                    // Zoom cycles 1 to 9 in both directions: up from 9 returns to 1, and down from
                    // 1 returns to 9.
                    ++this.zoomLevel;
                    if (this.zoomLevel > 9) {
                        this.zoomLevel = 1;
                    }
                }
                else if (keyCode == KeyCodes.ZOOM_OUT) {
                    --this.zoomLevel;
                    if (this.zoomLevel <= 0) {
                        this.zoomLevel = 9;
                    }
                }
                else if (keyCode == -34) {
                    new SnapshotScreen();
                }
            }
            else {
                this.hintVisible = !this.hintVisible;
                if (!Palette.hidePanel && this.hintVisible) {
                    this.hintStartTime = System.currentTimeMillis();
                }
            }
        }
        else {
            this.dragging = false;
            this.secondPointSet = false;
            Palette.floating = false;
            Palette.viewMode = 0;
        }
        if (keyCode == KeyCodes.EXPORT) {
            // Export always takes the whole layer, even when a selection exists.
            Config.savedImage = currentLayer.toImage(true);
            PPM.display.setCurrent(new ImageExportCanvas(this));
        }
    }

    /**
     * Dragging only moves the cursor. The overlay drawn in paint follows it.
     */
    protected final void pointerDragged(final int x, final int y) {
        this.cursorX = x;
        this.cursorY = y;
    }

    protected final void pointerPressed(final int x, final int y) {
        // Squares of bar height in the bottom-right and bottom-left corners open the menu and the
        // tool list. Any other tap moves the cursor there and applies the tool.
        final int barHeight = Painter.getRowHeight();
        if (x > this.viewWidth - barHeight && y > this.viewHeight - barHeight) {
            PPM.display.setCurrent(new MenuCanvas((byte)1, this, Palette.hasSelection ? Palette.selectionImage : currentLayer.toImage(true)));
            return;
        }
        if (x < barHeight && y > this.viewHeight - barHeight) {
            final TilePickerCanvas toolList = new TilePickerCanvas(PPM.host.toolIcons, this.toolNames, 1);
            PPM.display.setCurrent(toolList);
            return;
        }
        this.cursorX = x;
        this.cursorY = y;
        this.applyTool(Palette.toolId);
    }

    /**
     * Applying the tool again on release lets one press-drag-release complete a two-point tool:
     * the anchor is set on press and the shape drawn on release.
     * A single-press tool leaves dragging false and is not applied again, nor is the text tool,
     * whose press opens its form and whose next press draws.
     */
    protected final void pointerReleased(final int x, final int y) {
        this.cursorX = x;
        this.cursorY = y;
        if (!this.dragging || Palette.toolId == 15) {
            return;
        }
        this.applyTool(Palette.toolId);
    }

    /**
     * Saves a copy of the layer at undoCount and advances it. When the history is full, the oldest
     * entry is dropped. For example, with depth 3 and slots 0 to 2 used, the next push shifts the
     * entries left and writes slot 2 again.
     */
    public static void pushUndo() {
        if (!Config.undoEnabled) {
            return;
        }
        if (Palette.undoCount > Config.undoDepth - 1) {
            for (int i = 0; i < Config.undoDepth - 1; ++i) {
                Palette.undoHistory[i] = Palette.undoHistory[i + 1];
            }
            --Palette.undoCount;
        }
        Palette.undoHistory[Palette.undoCount] = new PixelBuffer(currentLayer);
        Palette.undoHistory[Palette.undoCount].load(ColorUtil.toGrayscale(currentLayer.toImage(true), 10));
        Palette.undoCount = ((Palette.undoCount > Config.undoDepth - 1) ? 0 : (Palette.undoCount + 1));
    }

    /**
     * Selects the whole layer image as the selection copy.
     */
    public static void copySelection() {
        Palette.hasSelection = true;
        Palette.selectionImage = Image.createImage(currentLayer.toImage(true), 0, 0, canvasWidth, canvasHeight, 0);
        Config.selectionLeft = 0;
        Config.selectionTop = 0;
        Config.selectionRight = canvasWidth - 1;
        Config.selectionBottom = canvasHeight - 1;
    }

    /**
     * Puts the selection in the slot after historyIndex and makes it current. For example, at
     * historyIndex 7 it goes into slot 8, the array shifts down one place, and historyIndex stays
     * 7, now pointing at the new image.
     */
    public static void pushSnapshot() {
        snapshots[historyIndex + 1] = selectionImage;
        hasClipboard = true;
        if (historyIndex + 2 >= snapshots.length) {
            for (int i = 0; i < snapshots.length - 1; ++i) {
                snapshots[i] = snapshots[i + 1];
            }
            --historyIndex;
        }
        ++historyIndex;
    }

    /**
     * Fills the selection box inclusively, or the whole canvas without a selection, with the erase
     * color. Transparent mode clears alpha the same way the eraser does.
     */
    public final void eraseSelection() {
        pushUndo();
        int eraseColor = Palette.backgroundColor;
        if (Palette.transparentMode) {
            currentLayer.opaque = true;
            eraseColor = Palette.backgroundColor & 0xFFFFFF;
        }
        Palette.drawer.setColor(eraseColor);
        if (Palette.hasSelection) {
            Palette.drawer.fillRect(Config.selectionLeft, Config.selectionTop, Config.selectionRight - Config.selectionLeft + 1, Config.selectionBottom - Config.selectionTop + 1);
        }
        else {
            Palette.drawer.fillRect(0, 0, canvasWidth, canvasHeight);
        }
        if (Palette.transparentMode) {
            currentLayer.opaque = false;
        }
    }

    /**
     * Makes the selection copy the whole image through setImage, which resizes the canvas and
     * clears the selection. The view is then reset to the top-left.
     */
    public final void cropToSelection() {
        pushUndo();
        setImage(selectionImage);
        Palette.hasSelection = false;
        Palette.hasClipboard = false;
        this.cursorX = 10;
        this.cursorY = 10;
        this.panX = 0;
        this.panY = 0;
    }

    /**
     * Tiles the current snapshot across the canvas. One extra row and column cover any remainder,
     * so a 100-wide canvas with 30-wide tiles gets 4 columns and the last one is clipped.
     */
    public static void tileSnapshot() {
        pushUndo();
        final int width = snapshots[historyIndex].getWidth();
        final int height = snapshots[historyIndex].getHeight();
        final int columns = canvasWidth / width + 1;
        final int rows = canvasHeight / height + 1;
        for (int row = 0; row < rows; ++row) {
            for (int column = 0; column < columns; ++column) {
                drawer.drawImage(snapshots[historyIndex], column * width, row * height);
            }
        }
    }

    /**
     * Drops the selection image so its memory can be reclaimed.
     */
    public static void clearSelection() {
        selectionImage = null;
        hasSelection = false;
        System.gc();
    }

    /**
     * Empties every paste slot and resets the index and flags, so nothing can be stamped until a
     * new push.
     */
    public static void clearSnapshots() {
        selectionImage = null;
        for (int i = 0; i < snapshots.length; ++i) {
            snapshots[i] = null;
        }
        historyIndex = 0;
        hasSelection = false;
        hasClipboard = false;
        System.gc();
    }

    /**
     * Treats an outside image as a fresh selection at the origin and pushes it into the paste
     * slots, using the same shift rule as pushSnapshot.
     */
    public static void pasteImage(final Image image) {
        Config.pasteOffsetX = 0;
        Config.pasteOffsetY = 0;
        Config.selectionTop = 0;
        Config.selectionLeft = 0;
        Config.selectionRight = image.getWidth();
        Config.selectionBottom = image.getHeight();
        Palette.selectionImage = image;
        snapshots[historyIndex + 1] = Palette.selectionImage;
        hasClipboard = true;
        if (historyIndex + 2 >= snapshots.length) {
            for (int i = 0; i < snapshots.length - 1; ++i) {
                snapshots[i] = snapshots[i + 1];
            }
            --historyIndex;
        }
        ++historyIndex;
    }

    // Periodically forces garbage collection
    public final void run() {
        // Any exception, including an interrupted sleep, is
        // swallowed and the loop restarts, so the thread never ends.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        while (true) {
            try {
                while (true) {
                    System.gc();
                    Runtime.getRuntime().gc();
                    Thread.sleep(1000 * Config.gcInterval);
                }
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Paints one penSize square at the cursor's canvas pixel. With Config.symmetry a second square
     * is painted at x mirrored across the canvas width.
     */
    private void drawBrush(final int color) {
        final int canvasX = this.cursorX - this.panX;
        final int canvasY = this.cursorY - this.panY;
        final int size;
        // A size of 1 is drawn as a zero-length line, which sets exactly one pixel.
        if ((size = Config.penSize) == 1) {
            drawer.drawLine(canvasX, canvasY, canvasX, canvasY);
            if (Config.symmetry) {
                // The mirrored x is canvasWidth - canvasX. For example, a canvas 100 wide mirrors
                // x 30 to x 70.
                drawer.drawLine(canvasWidth - this.cursorX + this.panX, canvasY, canvasWidth - this.cursorX + this.panX, canvasY);
            }
        }
        else if (ColorUtil.hasTranslucentPixels(new int[] { color })) {
            ColorUtil.fillColorRect(Palette.drawer, color, canvasX, canvasY, size, size);
            if (Config.symmetry) {
                ColorUtil.fillColorRect(Palette.drawer, color, canvasWidth - this.cursorX + this.panX, canvasY, size, size);
            }
        }
        else {
            Palette.drawer.fillRect(canvasX, canvasY, size, size);
            if (Config.symmetry) {
                Palette.drawer.fillRect(canvasWidth - this.cursorX + this.panX, canvasY, size, size);
            }
        }
    }

    /**
     * Stamps brushMask at the cursor, scaled by penSize, so a 3×3 mask at penSize 2 covers 6×6
     * pixels. brushMask must be set before a pattern is used.
     */
    private void drawBrushMask(final int color) {
        final int canvasX = this.cursorX - this.panX;
        final int canvasY = this.cursorY - this.panY;
        final int size = Config.penSize;
        for (int i = 0; i < Palette.brushMask.length; ++i) {
            for (int j = 0; j < Palette.brushMask[0].length; ++j) {
                if (Palette.brushMask[i][j] == 1) {
                    if (ColorUtil.hasTranslucentPixels(new int[] { color })) {
                        ColorUtil.fillColorRect(Palette.drawer, color, canvasX + i * size, canvasY + j * size, size, size);
                        if (Config.symmetry) {
                            ColorUtil.fillColorRect(Palette.drawer, color, canvasWidth - this.cursorX + this.panX - i * size, canvasY + j * size, size, size);
                        }
                    }
                    else {
                        Palette.drawer.fillRect(canvasX + i * size, canvasY + j * size, size, size);
                        if (Config.symmetry) {
                            Palette.drawer.fillRect(canvasWidth - this.cursorX + this.panX - i * size, canvasY + j * size, size, size);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scatters sprayDensity dots or mask stamps around the cursor. Each offset is (random %
     * brushSize) / 2, so brushSize 4 gives offsets from -1 to 1, and brushSize must not be 0.
     */
    private void spray() {
        for (int i = 0; i < Palette.sprayDensity; ++i) {
            final int offsetX = Config.random.nextInt() % Palette.brushSize / 2;
            final int offsetY = Config.random.nextInt() % Palette.brushSize / 2;
            if (Palette.brushIndex == 0) {
                if (ColorUtil.hasTranslucentPixels(new int[] { Palette.foregroundColor })) {
                    ColorUtil.drawColoredLine(Palette.foregroundColor, this.cursorX - this.panX + offsetX, this.cursorY - this.panY + offsetY, this.cursorX - this.panX + offsetX, this.cursorY - this.panY + offsetY, Palette.drawer);
                }
                else {
                    Palette.drawer.drawLine(this.cursorX - this.panX + offsetX, this.cursorY - this.panY + offsetY, this.cursorX - this.panX + offsetX, this.cursorY - this.panY + offsetY);
                }
            }
            else {
                for (int j = 0; j < Palette.brushMask.length; ++j) {
                    for (int k = 0; k < Palette.brushMask[0].length; ++k) {
                        if (Palette.brushMask[j][k] == 1) {
                            if (ColorUtil.hasTranslucentPixels(new int[] { Palette.foregroundColor })) {
                                ColorUtil.fillColorRect(Palette.drawer, Palette.foregroundColor, this.cursorX - this.panX + j * Config.penSize + offsetX, this.cursorY - this.panY + k * Config.penSize + offsetY, Config.penSize, Config.penSize);
                            }
                            else {
                                Palette.drawer.fillRect(this.cursorX - this.panX + j * Config.penSize + offsetX, this.cursorY - this.panY + k * Config.penSize + offsetY, Config.penSize, Config.penSize);
                            }
                        }
                    }
                }
            }
        }
        // Repaints at once so the dots show even when the spray comes from a key repeat.
        this.repaint();
    }

    /**
     * Makes the pixel under the cursor the foreground color and loads its channels into Config,
     * keeping the color editor in step.
     */
    private void pickColor() {
        Config.alpha = ColorUtil.channel(Palette.foregroundColor = ColorUtil.pixelAt(currentLayer.toImage(true), this.cursorX - this.panX, this.cursorY - this.panY), 'a');
        Config.red = ColorUtil.channel(Palette.foregroundColor, 'r');
        Config.green = ColorUtil.channel(Palette.foregroundColor, 'g');
        Config.blue = ColorUtil.channel(Palette.foregroundColor, 'b');
    }

    /**
     * Runs the effect numbered effect on image through ImageTools or ColorUtil. Values 0 to 9 go
     * to applyMode, and numbers without a branch leave the result null.
     */
    private static Image applyEffect(final int effect, final Image image) {
        Image result = null;
        final ImageTools imageEffects = new ImageTools(image);
        if (effect < 10) {
            result = imageEffects.toImage(imageEffects.applyMode(effect));
        }
        else if (effect == 11) {
            result = imageEffects.toImage(imageEffects.applyTone(0));
        }
        else if (effect == 14) {
            result = imageEffects.toImage(imageEffects.applyTone(3));
        }
        else if (effect == 16) {
            result = imageEffects.toImage(imageEffects.rotate());
        }
        else if (effect == 17) {
            result = imageEffects.toImage(imageEffects.applyMode(11));
        }
        else if (effect == 18) {
            result = imageEffects.toImage(imageEffects.applyMode(12));
        }
        else if (effect == 19) {
            result = imageEffects.toImage(imageEffects.edgeDetect());
        }
        else if (effect == 20) {
            result = imageEffects.toImage(imageEffects.median());
        }
        else if (effect == 23) {
            result = imageEffects.toImage(imageEffects.convolve3x3((byte)1));
        }
        else if (effect == 24) {
            result = imageEffects.toImage(imageEffects.convolve3x3((byte)0));
        }
        else if (effect == 25) {
            result = ColorUtil.applyPixelMap(image, 32);
        }
        else if (effect == 27) {
            result = imageEffects.toImage(imageEffects.blur());
        }
        else if (effect >= 28 && effect <= 31) {
            // Effects 28 to 31 pass rotation codes 0 to 3.
            result = imageEffects.toImage(imageEffects.filterKernel((byte)(effect - 28)));
        }
        else if (effect == 33) {
            result = imageEffects.toImage(imageEffects.shiftHue());
        }
        System.gc();
        return result;
    }

    /**
     * Draws the cursor as a crosshair with a gap at its centre, a single dot (red unless a custom
     * cursor color is set), a circle, or a square. Each is sized by size and centred on the
     * cursor.
     */
    private void drawBrushShape(final Graphics graphics, final int size) {
        graphics.setColor(Config.cursorColor);
        if (Palette.brushShape == 0) {
            graphics.drawLine(this.cursorX + 1, this.cursorY, this.cursorX + size, this.cursorY);
            graphics.drawLine(this.cursorX - size, this.cursorY, this.cursorX - 1, this.cursorY);
            graphics.drawLine(this.cursorX, this.cursorY - size, this.cursorX, this.cursorY - 1);
            graphics.drawLine(this.cursorX, this.cursorY + 1, this.cursorX, this.cursorY + size);
            return;
        }
        if (Palette.brushShape == 1) {
            if (!Config.customCursorColor) {
                graphics.setColor(16711680);
            }
            graphics.drawLine(this.cursorX, this.cursorY, this.cursorX, this.cursorY);
            return;
        }
        if (Palette.brushShape == 2) {
            graphics.drawArc(this.cursorX - size / 2, this.cursorY - size / 2, size, size, 0, 360);
            return;
        }
        if (Palette.brushShape == 3) {
            graphics.drawRect(this.cursorX - size / 2, this.cursorY - size / 2, size, size);
        }
    }

    /**
     * The four helpers that start here give the selection box in canvas coordinates, from the
     * anchor and the cursor minus pan. applyTool uses them when drawing into the layer.
     */
    private int selectionRight() {
        return (this.cursorX - this.panX > this.anchorX) ? (this.cursorX - this.panX) : this.anchorX;
    }

    private int selectionBottom() {
        return (this.cursorY - this.panY > this.anchorY) ? (this.cursorY - this.panY) : this.anchorY;
    }

    private int selectionLeft() {
        return (this.cursorX - this.panX < this.anchorX) ? (this.cursorX - this.panX) : this.anchorX;
    }

    private int selectionTop() {
        return (this.cursorY - this.panY < this.anchorY) ? (this.cursorY - this.panY) : this.anchorY;
    }

    /**
     * The four helpers that start here give the same box in screen coordinates, by adding the pan
     * to the anchor. Only the overlay uses them, so previews line up with the cursor on screen.
     */
    private int selectionEndX() {
        return (this.cursorX > this.anchorX + this.panX) ? this.cursorX : (this.anchorX + this.panX);
    }

    private int selectionEndY() {
        return (this.cursorY > this.anchorY + this.panY) ? this.cursorY : (this.anchorY + this.panY);
    }

    private int selectionStartX() {
        return (this.cursorX < this.anchorX + this.panX) ? this.cursorX : (this.anchorX + this.panX);
    }

    private int selectionStartY() {
        return (this.cursorY < this.anchorY + this.panY) ? this.cursorY : (this.anchorY + this.panY);
    }
}
