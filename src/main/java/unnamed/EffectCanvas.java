/*
 * A preview-and-apply screen for fourteen image effects, which createEffect chooses by an index
 * from 0 to 13. A sample text image rendered from Config.currentFont is kept as originalImage.
 * FIRE feeds it to the effect, and an EffectRenderTask thread computes previewImage while paint
 * keeps repainting as long as the effect reports progress text. '*' or a top-middle tap runs the
 * effect over every cell of the font and re-renders the sample. Leaving by the left soft key does
 * the same unless the applied flag shows it was just done. Values change through adjust, by key
 * deltas of 1 or 5 or by a touch slider near the right edge.
 */
package unnamed;

import Effects.Effect;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectCanvas extends BaseCanvas {

    private int canvasWidth;
    private int canvasHeight;

    private int centerX;
    private int centerY;

    /**
     * The unmodified input for every preview; it is replaced only after the effect is applied to
     * the font cells.
     */
    private Image originalImage;

    /**
     * Written by the EffectRenderTask thread, hence package access.
     */
    Image previewImage;
    /**
     * Package access so EffectRenderTask can run apply and toImage on the same instance that
     * startEffect loaded.
     */
    Effect effect;

    private Displayable backScreen; // to restore

    /**
     * Ranges from 0 to maxEffect and wraps at both ends.
     */
    private int selectedEffect;

    /**
     * Must equal the last case in createEffect; an index with no case falls to default and leaves
     * the previous effect in place.
     */
    private int maxEffect;

    // The cells have the effect and nothing was done since, so leaving does not apply it again.
    // A preview, another effect or a new value clears it.
    private boolean applied;

    public EffectCanvas(Displayable back) {
        setFullScreenMode(true);
        canvasWidth = getWidth();
        canvasHeight = getHeight();

        centerX = canvasWidth / 2;
        centerY = canvasHeight / 2;

        backScreen = back;

        // Both fields share one image until the first render finishes.
        originalImage = previewImage = renderSample(Config.currentFont);
        selectedEffect = 0;
        maxEffect = 13;
        createEffect();
    }

    protected final void sizeChanged(int w, int h) {
        canvasWidth = getWidth();
        canvasHeight = getHeight();

        super.sizeChanged(w, h);
    }

    public final void paint(Graphics g) {
        g.setColor(Config.backgroundColor);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        if (previewImage != null) {
            g.drawImage(previewImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The values text and progress text come from the effect, so they change as it is adjusted
        // or rendered.
        Painter.drawCenteredText(g, effect.valuesText(), effect.progressText(), "");

        // The scrollbar appears only when the effect reports a value text.
        if (effect.valuesText().length() != 0) {
            Painter.drawScrollbar(g, effect.currentRange());
        }

        Painter.drawTopBar(g, (selectedEffect + 1) + ". " + effect.label());

        // While the render thread reports progress, each paint schedules another, so the screen
        // keeps refreshing until the text clears.
        if (effect.progressText().length() != 0)
            repaint();
    }

    protected final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int gameAction = getGameAction(keyCode);
        // The soft-key branch does not return, so the game-action chain below still runs for the
        // same key code.
        if (keyCode == KeyCodes.SOFT_LEFT) {
            saveAndExit();
        } else if (keyCode == KeyCodes.SOFT_RIGHT) {
            PPM.display.setCurrent(backScreen);
        }

        // LEFT and RIGHT wrap between 0 and maxEffect, and createEffect builds a fresh instance,
        // so previous settings are lost.
        if (gameAction == Canvas.LEFT) {
            selectedEffect -= 1;
            if (selectedEffect < 0)
                selectedEffect = maxEffect;
            createEffect();
        } else if (gameAction == Canvas.RIGHT) {
            selectedEffect += 1;
            if (selectedEffect > maxEffect)
                selectedEffect = 0;
            createEffect();
        } else if (gameAction == Canvas.FIRE) {
            startEffect();
        } else if (keyCode == Canvas.KEY_STAR) {
            // The sample is rendered again from the changed font, so later previews start from
            // glyphs that already carry the effect.
            applyToAllCells();
            originalImage = previewImage = renderSample(Config.currentFont);
        } else if (effect != null) {
            if (gameAction == Canvas.UP) {
                applied = false;
                effect.adjust(1);
            } else if (gameAction == Canvas.DOWN) {
                applied = false;
                effect.adjust(-1);
            } else if (keyCode == Canvas.KEY_NUM1) {
                // Keys 1 and 3 leave the applied flag as it is, unlike value changes.
                effect.previousIndex();
            } else if (keyCode == Canvas.KEY_NUM3) {
                effect.nextIndex();
            }
        }
        repaint();
    }

    protected final void keyRepeated(int keyCode) {
        // Only UP and DOWN repeat here, in steps of 5; other held keys do nothing on repeat.
        int gameAction = getGameAction(keyCode);
        if (effect != null) {
            if (gameAction == Canvas.UP) {
                applied = false;
                effect.adjust(5);
            } else if (gameAction == Canvas.DOWN) {
                applied = false;
                effect.adjust(-5);
            }
        }
        repaint();
    }

    protected final void pointerDragged(int x, int y) {
        // A drag offsets y by height/25 and ends the track at height - height/20, while a press
        // offsets by height/40 instead.
        if (handleSlider(x, y - canvasHeight / 25,canvasHeight - canvasHeight / 20)) {
            repaint();
        }
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        int arrowY = canvasHeight - canvasHeight / 20;
        int rowHeight = Painter.getRowHeight();
        // Hit-test order: bottom-left corner (two rows wide, one row tall) applies and leaves;
        // bottom-right cancels; then the slider column, the strips beside it, the top strip in
        // thirds, and anywhere else starts a preview. Example: width 240 puts the slider at 216 <
        // x < 228, nextIndex at x > 228 and previousIndex at 204 < x < 216.
        if (x < rowHeight << 1 && y > canvasHeight - rowHeight) {
            saveAndExit();
        }else if (x > canvasWidth - (rowHeight << 1) && y > canvasHeight - rowHeight) {
            PPM.display.setCurrent(backScreen);
        } else if (handleSlider(x, y - canvasHeight / 40, arrowY)) {
            repaint();
        } else if (x > canvasWidth - canvasWidth / 20) {
            effect.nextIndex();
        } else if (x < canvasWidth - canvasWidth / 10 && x > canvasWidth - canvasWidth / 10 - canvasWidth / 20) {
            effect.previousIndex();
        } else if (y < canvasHeight / 20) {
            if (x < canvasWidth / 3) {
                // The top corners are sent as keys 4 and 6, which switch effects only where the
                // device maps them to LEFT and RIGHT.
                keyPressed(Canvas.KEY_NUM4);
            } else if (x > canvasWidth - canvasWidth / 3) {
                keyPressed(Canvas.KEY_NUM6);
            } else {
                applyToAllCells();
                originalImage = previewImage = renderSample(Config.currentFont);
            }
        } else {
            startEffect();
        }
        repaint();
    }

    private void applyToAllCells() {
        // Set first, so saveAndExit right after this skips a second pass.
        applied = true;
        Config.currentFont.dirty = true;
        Enumeration cells = Config.currentFont.cells.keys();
        while (cells.hasMoreElements()) {
            Object key = cells.nextElement();
            CellState cellState = (CellState) Config.currentFont.cells.get(key);
            // Each cell image goes through the effect with its current settings, synchronously on
            // the calling thread. The result is stored back under the same key.
            effect.readPixels(cellState.image);
            effect.apply();
            cellState.image = effect.toImage();
            Config.currentFont.cells.put(key, cellState);
        }
    }

    /**
     * The slider column lies between width - width/10 and width - width/20. range holds minimum,
     * current and maximum, and adjust takes a delta. Top maps to maximum and bottom to
     * minimum. Example: range {-10, 0, 10}, h 100, y 25 gives div 20, k 5, delta 20 - 5 - 0 - 10 =
     * +5.
     */
    private boolean handleSlider(int x, int y, int h) {
        if (x > canvasWidth - canvasWidth / 10 && x < canvasWidth - canvasWidth / 20) {
            int[] range = effect.currentRange();
            int currentValue = range[1];
            if (y < 0) {
                effect.adjust(range[2] - currentValue);
            } else if (y > h) {
               effect.adjust(range[0] - currentValue);
            } else {
                int div = range[2] - range[0];
                int k = div * y / h;
                // div - k + range[0] is the target value, so subtracting currentValue gives the
                // delta that adjust expects.
                int value = div - k - currentValue + range[0];
                effect.adjust(value);
            }
            applied = false;
            return true;
        }
        return false;
    }

    private void createEffect() {
        // A new effect has never touched the cells, so leaving must apply it.
        applied = false;
        switch (selectedEffect) {
            case 0:
                effect = new Effects.EffectPosterize();
                break;
            case 1:
                effect = new Effects.EffectContrast();
                break;
            case 2:
                effect = new Effects.EffectGrayscale();
                break;
            case 3:
                effect = new Effects.EffectSlice();
                break;
            case 4:
                effect = new Effects.EffectShear();
                break;
            case 5:
                effect = new Effects.EffectRotate();
                break;
            case 6:
                effect = new Effects.EffectScroll();
                break;
            case 7:
                effect = new Effects.EffectSpiral();
                break;
            case 8:
                effect = new Effects.EffectBend();
                break;
            case 9:
                effect = new Effects.EffectDither();
                break;
            case 10:
                effect = new Effects.EffectMirror();
                break;
            case 11:
                effect = new Effects.EffectCurl();
                break;
            case 12:
                effect = new Effects.EffectZoom();
                break;
            case 13:
                effect = new Effects.EffectBrightness();
                break;
            default:
                break;
        }
    }

    private void startEffect() {
        // FIRE is ignored while a render is still reporting progress, so only one EffectRenderTask
        // runs on the effect at a time.
        if (!effect.progressText().equals(""))
            return;
        applied = false;
        // Each preview starts from originalImage, so previews do not stack on one another.
        effect.readPixels(originalImage);
        new Thread(new EffectRenderTask(this)).start();
    }

    /**
     * Applies to all cells before leaving.
     * Right after '*', with nothing done since, the cells already have the effect, so it only leaves.
     */
    private void saveAndExit() {
        if (!applied)
            applyToAllCells();
        PPM.display.setCurrent(backScreen);
    }

    /**
     * Renders a fixed sample of Latin letters, Cyrillic letters and digits at the origin of an
     * image sized to the text width and font height.
     */
    private static Image renderSample(BitmapFont font) {
        String text = "Abc" + "Абв" + "123";
        Image out = Image.createImage(font.stringWidth(text), font.getHeight(false));
        Graphics g = out.getGraphics();
        font.drawString(new GraphicsAdapter(g, false), 0, 0, text);
        return out;
    }
}
