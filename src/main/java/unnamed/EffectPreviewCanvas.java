/*
 * Shows a full-screen preview in which the user steps through a list of image effects, tunes their
 * values, runs them and writes the result back into the drawing. The constructor reads
 * /Effects/effects.txt into effectNames. A numeric line there moves a built-in effect to another
 * list position, and any position no number claims is loaded as a class of that name in the
 * Effects package. startEffect reads pixels from inputImage on the calling thread, then
 * EffectThread applies the effect and stores its output through setShownImage. Keys and touch
 * areas lead to the same actions (switch, adjust, run, save, leave), and zoom mode turns the arrow
 * keys into panning.
 */
package unnamed;

import Effects.Effect;
import Effects.EffectBend;
import Effects.EffectBlur;
import Effects.EffectBrightness;
import Effects.EffectContrast;
import Effects.EffectCurl;
import Effects.EffectDither;
import Effects.EffectEmboss;
import Effects.EffectFade;
import Effects.EffectFlip;
import Effects.EffectFold;
import Effects.EffectFrost;
import Effects.EffectGlow;
import Effects.EffectGrayscale;
import Effects.EffectHueShift;
import Effects.EffectInvert;
import Effects.EffectMirror;
import Effects.EffectMosaic;
import Effects.EffectNoise;
import Effects.EffectPixelate;
import Effects.EffectPosterize;
import Effects.EffectRipple;
import Effects.EffectRotate;
import Effects.EffectScroll;
import Effects.EffectSepia;
import Effects.EffectSharpen;
import Effects.EffectShear;
import Effects.EffectShift;
import Effects.EffectSlice;
import Effects.EffectSolarize;
import Effects.EffectSpiral;
import Effects.EffectThreshold;
import Effects.EffectTile;
import Effects.EffectTwirl;
import Effects.EffectWave;
import Effects.EffectZoom;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;
import Main.Strings;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the effect preview.
 */
public final class EffectPreviewCanvas extends BaseCanvas

{
    // built-in effect ids, read from effects.txt
    private byte EFFECT_ID_0 = 0;
    /**
     * These start out equal to their own positions and keep that value when effects.txt has too
     * few lines for the constructor to reach them.
     */
    private byte EFFECT_ID_1 = 1;
    private byte EFFECT_ID_2 = 2;
    private byte EFFECT_ID_3 = 3;
    private byte EFFECT_ID_4 = 4;
    private byte EFFECT_ID_5 = 5;
    private byte EFFECT_ID_6 = 6;
    private byte EFFECT_ID_7 = 7;
    private byte EFFECT_ID_8 = 8;
    private byte EFFECT_ID_9 = 9;
    private byte EFFECT_ID_10 = 10;
    private byte EFFECT_ID_11 = 11;
    private byte EFFECT_ID_12 = 12;
    private byte EFFECT_ID_13 = 13;
    private byte EFFECT_ID_14 = 14;
    private byte EFFECT_ID_15 = 15;
    private byte EFFECT_ID_16 = 16;
    private byte EFFECT_ID_17 = 17;
    private byte EFFECT_ID_18 = 18;
    private byte EFFECT_ID_19 = 19;
    private byte EFFECT_ID_20 = 20;
    private byte EFFECT_ID_21 = 21;
    private byte EFFECT_ID_22 = 22;
    private byte EFFECT_ID_23 = 23;
    private byte EFFECT_ID_24 = 24;
    private byte EFFECT_ID_25 = 25;
    private byte EFFECT_ID_26 = 26;
    private byte EFFECT_ID_27 = 27;
    private byte EFFECT_ID_28 = 28;
    private byte EFFECT_ID_29 = 29;
    private byte EFFECT_ID_30 = 30;
    private byte EFFECT_ID_31 = 31;
    private byte EFFECT_ID_32 = 32;
    private byte EFFECT_ID_33 = 33;
    private byte EFFECT_ID_34 = 34;
    
    /**
     * Trimmed lines of effects.txt, indexed by list position. The custom-class branch of
     * createCurrentEffect also uses them as class names.
     */
    private String[] effectNames;
    private int screenWidth, screenHeight;
    /**
     * Point at which paint centres shownImage. It starts at the screen centre and only zoom-mode
     * panning moves it.
     */
    private int centerX, centerY;
    /**
     * Direction of the last single key press. createCurrentEffect keeps stepping this way past
     * entries it cannot build; keyRepeated leaves it unchanged.
     */
    private boolean forward = true;
    /**
     * While on, arrow keys pan the image and every other effect key is ignored; KEY_NUM0 toggles
     * it.
     */
    private boolean zoomMode;
    /**
     * While on, inputImage and shownImage hold the history snapshot at Palette.historyIndex, and
     * saveImage writes back into that history slot instead of the drawing.
     */
    private boolean showOriginal;
    /**
     * Effects are applied to this image. It only catches up with shownImage on save or when the
     * original is toggled, so repeated runs preview on the same input instead of stacking.
     */
    private Image inputImage;
    /**
     * Image drawn by paint. EffectThread replaces it with each effect's output.
     */
    private Image shownImage;
    /**
     * This is set only when Palette.hasClipboard is on. The pound key swaps back to it.
     */
    private Image originalImage;
    /**
     * Effect built for currentIndex, replaced each time the selection moves.
     */
    private Effect currentEffect;
    private int currentIndex;
    /**
     * Highest valid list index. It is set from the parsed file, so both wrap-arounds in the key
     * handlers and in createCurrentEffect use it.
     */
    private int lastIndex;
    

    /**
     * Constructor.
     */
    public EffectPreviewCanvas(Image image)
    {
        // Width, height and centre are taken after switching to full screen, so they describe the
        // whole display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        showOriginal = false;
        zoomMode = false;
        shownImage = image;
        // Both images start as the same object, so the first effect run works on the image passed
        // in.
        inputImage = shownImage;
        
        // originalImage stays null otherwise, and the pound key, its only reader, is also gated on
        // hasClipboard.
        if (Palette.hasClipboard)
        {
            originalImage = shownImage;
        }
        
        // Any exception in this block ends the setup at that point with nothing reported. For
        // example, a file with fewer than 35 lines fails on the first missing effectNames entry,
        // and the remaining ids keep their defaults.
        try
        {
            String list = readStreamAsString(getClass().getResourceAsStream
            ("/Effects/effects.txt") );
            Vector names = new Vector();
            int length = list.length();
            StringBuffer sb = new StringBuffer();
            
            // Splits on '\n' only. trim then removes a trailing '\r' and spaces. A line with no
            // characters at all adds nothing, but a line of only spaces becomes an empty name.
            for (int i=0; i < length; i++)
            {
                char c;
                if ( (c = list.charAt(i)) == '\n')
                {
                    if (sb.length()>0)
                    {
                        names.addElement ( sb.toString().trim() );
                        sb = new StringBuffer();
                    }
                }
                else
                {
                    sb.append( c );
                }
            }
            
            // Adds the last line when the file does not end with a newline.
            if (sb.length()>0)
            {
                names.addElement ( sb.toString().trim() );
            }
            
            String[] result = new String[names.size()];
            names.copyInto(result);
            effectNames = result;
            // For an empty file this is -1, and the effectNames[0] read below throws before any id
            // changes.
            lastIndex = effectNames.length - 1;
            
            // read the effects id
            EFFECT_ID_0 = parseByteOrDefault( effectNames[0] );
            // Each EFFECT_ID_k takes the number written on line k, so a line k holding n makes
            // list position n build built-in effect k. A name, or a number outside the byte range,
            // gives -1, which never equals a list index, so built-in k is then not offered.
            EFFECT_ID_1 = parseByteOrDefault( effectNames[1] );
            EFFECT_ID_2 = parseByteOrDefault( effectNames[2] );
            EFFECT_ID_3 = parseByteOrDefault( effectNames[3] );
            EFFECT_ID_4 = parseByteOrDefault( effectNames[4] );
            EFFECT_ID_5 = parseByteOrDefault( effectNames[5] );
            EFFECT_ID_6 = parseByteOrDefault( effectNames[6] );
            EFFECT_ID_7 = parseByteOrDefault( effectNames[7] );
            EFFECT_ID_8 = parseByteOrDefault( effectNames[8] );
            EFFECT_ID_9 = parseByteOrDefault( effectNames[9] );
            EFFECT_ID_10 = parseByteOrDefault( effectNames[10] );
            EFFECT_ID_11 = parseByteOrDefault( effectNames[11] );
            EFFECT_ID_12 = parseByteOrDefault( effectNames[12] );
            EFFECT_ID_13 = parseByteOrDefault( effectNames[13] );
            EFFECT_ID_14 = parseByteOrDefault( effectNames[14] );
            EFFECT_ID_15 = parseByteOrDefault( effectNames[15] );
            EFFECT_ID_16 = parseByteOrDefault( effectNames[16] );
            EFFECT_ID_17 = parseByteOrDefault( effectNames[17] );
            EFFECT_ID_18 = parseByteOrDefault( effectNames[18] );
            EFFECT_ID_19 = parseByteOrDefault( effectNames[19] );
            EFFECT_ID_20 = parseByteOrDefault( effectNames[20] );
            EFFECT_ID_21 = parseByteOrDefault( effectNames[21] );
            EFFECT_ID_22 = parseByteOrDefault( effectNames[22] );
            EFFECT_ID_23 = parseByteOrDefault( effectNames[23] );
            EFFECT_ID_24 = parseByteOrDefault( effectNames[24] );
            EFFECT_ID_25 = parseByteOrDefault( effectNames[25] );
            EFFECT_ID_26 = parseByteOrDefault( effectNames[26] );
            EFFECT_ID_27 = parseByteOrDefault( effectNames[27] );
            EFFECT_ID_28 = parseByteOrDefault( effectNames[28] );
            EFFECT_ID_29 = parseByteOrDefault( effectNames[29] );
            EFFECT_ID_30 = parseByteOrDefault( effectNames[30] );
            EFFECT_ID_31 = parseByteOrDefault( effectNames[31] );
            EFFECT_ID_32 = parseByteOrDefault( effectNames[32] );
            EFFECT_ID_33 = parseByteOrDefault( effectNames[33] );
            EFFECT_ID_34 = parseByteOrDefault( effectNames[34] );
        }
        catch (Exception e)
        {
        }
        
        // The list opens at position 0. forward starts as true, so entries that cannot be built
        // are skipped towards higher indices.
        currentIndex = 0;
        createCurrentEffect();
    }


    /**
     * On new size.
     */
    protected final void sizeChanged(int width, int height)
    {
        // Keeps the fill area and the zoom pan limits in step with the display size.
        screenWidth = getWidth();
        screenHeight = getHeight();
        super.sizeChanged(width, height);
    }


    /**
     * Preview the effect.
     */
    public final void paint(Graphics g)
    {
        g.setColor(Config.backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        if (shownImage != null)
        {
            // The image is centred on centerX/centerY and may run past the screen edges when it is
            // larger than the display.
            g.drawImage(shownImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
        
        // While an effect runs, its progress text is shown here along with its values text.
        Painter.drawCenteredText(g, currentEffect.valuesText(), currentEffect.progressText(), "");
        
        // An empty valuesText means the effect has no values to set, so no slider is drawn.
        // handleSliderDrag skips such effects by a null range instead.
        if (currentEffect.valuesText().length() != 0)
        {
            Painter.drawScrollbar(g, currentEffect.currentRange());
        }
        
        if (zoomMode)
        {
            Painter.drawTopBar(g, Strings.values[117] );
        }
        else
        {
            // List positions are shown counting from 1, so index 0 appears as "1. " followed by
            // the effect's label.
            Painter.drawTopBar(g, (currentIndex + 1) + ". " + currentEffect.label() );
        }
        
        if (currentEffect.progressText().length() != 0)
        {
            // Each paint asks for another one while progressText is not empty, so the screen keeps
            // redrawing until the effect reports no progress.
            repaint();
        }
    }


    /**
     * Key events.
     */
    protected final void keyPressed(int key)
    {
        // The soft keys and KEY_NUM0 are checked first, but handling does not stop there: the same
        // key still goes through the zoom and action checks below.
        super.keyPressed(key);
        int action = getGameAction(key);
        
        if ( key == KeyCodes.SOFT_LEFT)
        {
            // Left soft key saves and leaves (see exitToMenu). The right soft key below leaves
            // without saving.
            exitToMenu();
        }
        else if ( key == KeyCodes.SOFT_RIGHT )
        {
            PPM.display.setCurrent (PPM.host.mainScreen);
        }
        else if ( key == Canvas.KEY_NUM0 )
        {
            zoomMode = !zoomMode;
        }
        
        if (zoomMode)
        {
            // Panning limits come from half the input image size. upBound is the centre value at
            // which the image's top edge meets the screen top. rightBound and downBound also keep
            // two row heights free at the right and bottom.
            int leftBound = inputImage.getWidth()/2;
            int upBound = inputImage.getHeight()/2;
            int rightBound = (screenWidth - leftBound) - (Painter.getRowHeight()*2);
            int downBound = (screenHeight - upBound) - (Painter.getRowHeight()*2);
            int xOffset = leftBound / 3;
            int yOffset = upBound / 3;
            
            // Panning only happens while the image runs past that edge, and each press moves a
            // third of the half-size, capped at the bound. For example, an image 120 high gives
            // upBound 60 and yOffset 20: centerY 30 becomes 50, then 50 + 20 = 70 is not below 60,
            // so it stops at 60.
            if ( (action == UP) &&
                  (centerY < upBound) )
            {
                centerY = ( (centerY + yOffset) < upBound) ?
                           (centerY + yOffset) : centerY + (upBound - centerY);
            }
            else if ( (action == DOWN) &&
                       (centerY > downBound) )
            {
                // Same stepping towards downBound, with the image moved up by decreasing centerY.
                centerY = ( (centerY - yOffset) > downBound) ?
                           (centerY - yOffset) : centerY +
                            (downBound - centerY);
            }
            else if ( (action == LEFT) &&
                       (centerX < leftBound) )
            {
                // Same rule horizontally: centerX grows by xOffset until it reaches leftBound.
                centerX = ( (centerX + xOffset) < leftBound) ?
                           (centerX + xOffset) : centerX + (leftBound - centerX);
            }
            else if ( (action == RIGHT) &&
                       (centerX > rightBound) )
            {
                // Moves the image left by xOffset until centerX reaches rightBound.
                centerX = ( (centerX - xOffset) > rightBound) ?
                           (centerX - xOffset) : centerX +
                            (rightBound - centerX);
            }
            
            repaint();
            // Returning here makes zoom mode take every key, so no effect switch, run or save
            // happens until KEY_NUM0 turns it off.
            return;
        }
        
        if (action == LEFT)
        {
            // Sets forward before the switch, so that if the new entry fails createCurrentEffect
            // keeps moving left.
            forward = false;
            if (--currentIndex < 0)
            {
                // Wraps from the first entry to the last.
                currentIndex = lastIndex;
            }
            createCurrentEffect();
        }
        else if (action == RIGHT)
        {
            forward = true;
            if (++currentIndex > lastIndex)
            {
                // Wraps from the last entry back to 0.
                currentIndex = 0;
            }
            createCurrentEffect();
        }
        else if (action == Canvas.FIRE)
        {
            // FIRE runs the current effect on inputImage.
            startEffect();
        }
        else if (key == Canvas.KEY_STAR)
        {
            saveImage();
        }
        else if ( (key == KEY_POUND) && Palette.hasClipboard)
        {
            // This is checked only when Palette.hasClipboard is on, which is also the only case in
            // which the constructor sets originalImage.
            showOriginal = !showOriginal;
            
            if (showOriginal)
            {
                // Both fields take the snapshot, so the next effect runs on the history frame.
                inputImage = shownImage = Palette.snapshots[Palette.historyIndex];
            }
            else
            {
                // Switching back restores the image this canvas was opened with, and any unsaved
                // preview is dropped.
                inputImage = shownImage = originalImage;
            }
        }
        else if (currentEffect == null)
        {}
        else if (action == UP)
        {
            // Reached only with a non-null currentEffect, because the empty branch above takes the
            // null case. A single press adjusts by 1 and a held key by 5 (see keyRepeated).
            currentEffect.adjust(1);
        }
        else if (action == DOWN)
        {
            currentEffect.adjust(-1);
        }
        else if (key == Canvas.KEY_NUM1)
        {
            // KEY_NUM1 and KEY_NUM3 step the effect's own inner index backward and forward, not
            // the effect list.
            currentEffect.previousIndex();
        }
        else if (key == Canvas.KEY_NUM3)
        {
            currentEffect.nextIndex();
        }
        
        repaint();
    }


    /**
     * Key events.
     */
    protected final void keyRepeated(int key)
    {
        int action = getGameAction(key);
        
        if (currentEffect != null)
        {
            if (action == UP)
            {
                // A held key changes the value five times faster than single presses.
                currentEffect.adjust(5);
            }
            else if (action == DOWN)
            {
                currentEffect.adjust(-5);
            }
        }
        
        if ( (action == LEFT) )
        {
            // Repeats step the list like single presses but do not change forward, so skipping
            // failed entries follows the last single press.
            if (--currentIndex < 0)
            {
                currentIndex = lastIndex;
            }
            createCurrentEffect();
        }
        else if ( (action == RIGHT) )
        {
            if (++currentIndex > lastIndex)
            {
                currentIndex = 0;
            }
            createCurrentEffect();
        }
        
        repaint();
    }


    /**
     * Pointer drag events.
     */
    protected final void pointerDragged(int x, int y)
    {
        // The touch point is moved up by 1/25 of the screen height before it is mapped onto the
        // slider. For example, on a 320-pixel screen that is 12 pixels, with a track height of 320
        // - 16 = 304.
        y -= (screenHeight / 25);
        
        // A drag outside the slider strip changes nothing, but a repaint is still requested.
        if (handleSliderDrag(x, y, screenHeight - (screenHeight / 20) ) )
        {
            repaint();
        }
        
        repaint ();
    }


    /**
     * Pointer events.
     */
    protected final void pointerPressed(int x, int y)
    {
        int slideBarHeight = screenHeight - (screenHeight / 20);
        
        // The bottom corners, two row heights wide and one row high, act as the left and right
        // soft keys.
        if ( (x < (Painter.getRowHeight()*2)) && (y > (screenHeight - Painter.getRowHeight() ) ) )
    {
        exitToMenu();
    }
        else if ( (x > (screenWidth - (Painter.getRowHeight()*2) ) ) && (y > (screenHeight - Painter.getRowHeight() ) ) )
    {
        PPM.display.setCurrent (PPM.host.mainScreen);
    }
        else if ( handleSliderDrag(x, y - (screenHeight / 40), slideBarHeight) )
    {
        repaint();
    }
        else if (x > screenWidth - (screenWidth / 20) )
    {
        // The strip at the far right steps the effect's inner index forward.
        currentEffect.nextIndex();
    }
        else if (x < (screenWidth - (screenWidth / 10) ) &&
            x > (screenWidth - (screenWidth/10) - (screenWidth / 20) ) )
    {
        currentEffect.previousIndex();
    }
        else if (y < screenHeight / 20)
    {
        if (x < screenWidth / 3)
        {
            keyPressed(Canvas.KEY_NUM4);
        }
        else if (x > (screenWidth - (screenWidth / 3) ) )
        {
            keyPressed(Canvas.KEY_NUM6);
        }
        else
        {
            saveImage();
        }
    }
        else
    {
        // A touch in any other area runs the effect.
        startEffect();
    }

        repaint();
    }


    /**
     * Save the original/effect.
     */
    private void saveImage()
    {
        // showing the history frame, store the image back into the history
        if (showOriginal)
        {
            // Nothing is written to output in this mode. inputImage also takes the image, so
            // further effects build on it.
            inputImage = Palette.snapshots[Palette.historyIndex] = shownImage;
            // Returning here skips pushUndo and every drawing step below.
            return;
        }
        
        // ready the canvas for output
        Palette.pushUndo();
        // From here on inputImage equals shownImage, so the next effect starts from the saved
        // result.
        inputImage = shownImage;
        
        // frame mode
        if (Palette.hasSelection)
        {
            // direct output, draw the image at the output position
            if (Palette.transparentMode)
            {
                // This draws through whichever drawer Palette holds at this moment.
                Palette.drawer.drawImage(shownImage,
                                      Config.selectionLeft,
                                      Config.selectionTop);
            }
            else
            {
                // buffered output
                Image output = Image.createImage(Palette.canvasWidth, Palette.canvasHeight);
                // Palette.drawer keeps pointing at this frame-sized buffer after this call
                // returns.
                Palette.drawer = new GraphicsAdapter( output.getGraphics(), Palette.transparentMode);
                // The current layer is drawn into the buffer first and the effect image on top at
                // the selection position, so the layer content outside the selection stays when
                // the layer reloads from output.
                Palette.drawer.drawBuffer(Palette.currentLayer);
                Palette.drawer.drawImage(shownImage,
                                      Config.selectionLeft,
                                      Config.selectionTop);
                Palette.currentLayer.load(output);
            }
        }
        else
        {
            // direct output, write the image as is
            if (Palette.transparentMode)
            {
                // Without buffering, shownImage itself becomes the drawing image.
                Palette.setImage(shownImage);
            }
            else
            {
                // buffered output
                int w = shownImage.getWidth();
                int h = shownImage.getHeight();
                // The result is copied into a new image of the same size through a new drawer, and
                // that copy, not shownImage, becomes the drawing image.
                Image output = Image.createImage(w, h);
                Palette.drawer = new GraphicsAdapter (output.getGraphics(), Palette.transparentMode);
                Palette.drawer.drawImage(shownImage, 0, 0);
                Palette.setImage(output);
            }
        }
    }


    /**
     * Move the sliders.
     */
    private boolean handleSliderDrag(int x, int y, int height)
    {
        // Only x inside the strip from 1/10 to 1/20 of the width from the right edge counts as the
        // slider. Here range[0] is the lowest value, range[1] the current one and range[2] the
        // highest, and adjust gets the difference from range[1].
        if ((x > screenWidth - (screenWidth / 10)) &&
             (x < (screenWidth - (screenWidth / 20) )) )
        {
            int[] range = currentEffect.currentRange();
            // An effect without values draws no slider, so its strip is no slider either.
            if (range == null) return false;
            int currentValue = range[1];
            
            // Above the track sets the highest value, and below its height sets the lowest value.
            if (y < 0)
            {
                currentEffect.adjust(range[2] - currentValue);
            }
            else if (y > height)
            {
                currentEffect.adjust(range[0] - currentValue);
            }
            else
            {
                // y is mapped linearly onto the span range[2] - range[0], top high, then
                // range[1] is subtracted and range[0] added. For example, range {-10, 0, 10}, height
                // 100 and y 25 give 20*25/100 = 5, then 20 - 5 = 15, then 15 - 0 - 10 = 5. At y =
                // 0 the result equals the value used above the track.
                y = ( (range[2] - range[0]) * y) / height;
                y = (range[2] - range[0]) - y;
                y -= currentValue;
                y += range[0];
                currentEffect.adjust(y);
            }
            
            // Returns true whenever the touch was in the strip, which lets pointerPressed stop
            // there instead of running the effect.
            return true;
        }
        
        return false;
    }


    /**
     * Create effect.
     */
    private void createCurrentEffect()
    {
        // Each pass tries the entry at currentIndex. A failure moves one step in the forward
        // direction, wrapping at either end, and tries again.
        do
        {
            // If two lines of effects.txt give the same number, the first matching check in this
            // chain wins. For that reason EFFECT_ID_26 is checked ahead of EFFECT_ID_24 and
            // EFFECT_ID_25.
            if (currentIndex == EFFECT_ID_0)
            {
                currentEffect = new EffectFade();
                return;
            }
            else if (currentIndex == EFFECT_ID_1)
            {
                currentEffect = new EffectWave();
                return;
            }
            else if (currentIndex == EFFECT_ID_2)
            {
                currentEffect = new EffectBlur();
                return;
            }
            else if (currentIndex == EFFECT_ID_3)
            {
                currentEffect = new EffectPixelate();
                return;
            }
            else if (currentIndex == EFFECT_ID_4)
            {
                currentEffect = new EffectInvert();
                return;
            }
            else if (currentIndex == EFFECT_ID_5)
            {
                currentEffect = new EffectSepia();
                return;
            }
            else if (currentIndex == EFFECT_ID_6)
            {
                currentEffect = new EffectMosaic();
                return;
            }
            else if (currentIndex == EFFECT_ID_7)
            {
                currentEffect = new EffectTwirl();
                return;
            }
            else if (currentIndex == EFFECT_ID_8)
            {
                currentEffect = new EffectEmboss();
                return;
            }
            else if (currentIndex == EFFECT_ID_9)
            {
                currentEffect = new EffectSharpen();
                return;
            }
            else if (currentIndex == EFFECT_ID_10)
            {
                currentEffect = new EffectRipple();
                return;
            }
            else if (currentIndex == EFFECT_ID_11)
            {
                currentEffect = new EffectNoise();
                return;
            }
            else if (currentIndex == EFFECT_ID_12)
            {
                currentEffect = new EffectSolarize();
                return;
            }
            else if (currentIndex == EFFECT_ID_13)
            {
                currentEffect = new EffectPosterize();
                return;
            }
            else if (currentIndex == EFFECT_ID_14)
            {
                currentEffect = new EffectContrast();
                return;
            }
            else if (currentIndex == EFFECT_ID_15)
            {
                currentEffect = new EffectBrightness();
                return;
            }
            else if (currentIndex == EFFECT_ID_16)
            {
                currentEffect = new EffectHueShift();
                return;
            }
            else if (currentIndex == EFFECT_ID_17)
            {
                currentEffect = new EffectGrayscale();
                return;
            }
            else if (currentIndex == EFFECT_ID_18)
            {
                currentEffect = new EffectThreshold();
                return;
            }
            else if (currentIndex == EFFECT_ID_19)
            {
                currentEffect = new EffectSlice();
                return;
            }
            else if (currentIndex == EFFECT_ID_20)
            {
                currentEffect = new EffectShear();
                return;
            }
            else if (currentIndex == EFFECT_ID_21)
            {
                currentEffect = new EffectRotate();
                return;
            }
            else if (currentIndex == EFFECT_ID_22)
            {
                currentEffect = new EffectFlip();
                return;
            }
            else if (currentIndex == EFFECT_ID_23)
            {
                currentEffect = new EffectScroll();
                return;
            }
            else if (currentIndex == EFFECT_ID_26)
            {
                currentEffect = new EffectDither();
                return;
            }
            else if (currentIndex == EFFECT_ID_24)
            {
                currentEffect = new EffectSpiral();
                return;
            }
            else if (currentIndex == EFFECT_ID_25)
            {
                currentEffect = new EffectBend();
                return;
            }
            else if (currentIndex == EFFECT_ID_27)
            {
                currentEffect = new EffectTile();
                return;
            }
            else if (currentIndex == EFFECT_ID_28)
            {
                currentEffect = new EffectShift();
                return;
            }
            else if (currentIndex == EFFECT_ID_29)
            {
                currentEffect = new EffectFrost();
                return;
            }
            else if (currentIndex == EFFECT_ID_30)
            {
                currentEffect = new EffectGlow();
                return;
            }
            else if (currentIndex == EFFECT_ID_31)
            {
                currentEffect = new EffectMirror();
                return;
            }
            else if (currentIndex == EFFECT_ID_32)
            {
                currentEffect = new EffectCurl();
                return;
            }
            else if (currentIndex == EFFECT_ID_33)
            {
                currentEffect = new EffectZoom();
                return;
            }
            else if (currentIndex == EFFECT_ID_34)
            {
                currentEffect = new EffectFold();
                return;
            }
            // may be it is a custom filter
            else
            {
                // Positions no built-in id claims use the text of that line as a class name in the
                // Effects package. newInstance needs a constructor that takes no arguments and can
                // be reached from here.
                boolean error = false;
                
                try
                {
                    // load the custom effect class by its name
                    currentEffect = ( Effect) Class.forName ("Effects." +
                                        effectNames[currentIndex]).newInstance();
                }
                catch (ClassNotFoundException e)
                {
                    error = true;
                }
                catch (InstantiationException e)
                {
                    error = true;
                }
                catch (IllegalAccessException e)
                {
                    error = true;
                }
                
                // correct
                if (!error) return;
            }
            
            // Only a failed class load gets here, and the loop then steps in the last chosen
            // direction.
            if (forward)
            {
                currentIndex++;
                if (currentIndex > lastIndex)
                {
                    currentIndex = 0;
                }
            }
            else
            {
                currentIndex--;
                if (currentIndex < 0)
                {
                    currentIndex = lastIndex;
                }
            }
        }
        
        while (true);
    }


    /**
     * Start effect.
     */
    private void startEffect()
    {
        // A non-empty progress text means a run is still going, so no second thread is started.
        if (currentEffect.progressText().length() != 0)
        {
            return;
        }
        
        // readPixels runs on the calling thread with the input image, and apply and toImage follow on
        // EffectThread.
        currentEffect.readPixels(inputImage);
        // readPixels must come before the thread starts, because EffectThread's apply and toImage
        // use the pixels it has read.
        new Thread(new EffectThread(this) ).start();
    }


    /**
     * Exit to menu
     */
    private void exitToMenu()
    {
        // Leaving this way always saves first, so the preview or history frame is committed before
        // the main screen returns.
        saveImage();
        PPM.display.setCurrent (PPM.host.mainScreen);
    }


    /**
     * Convert string to byte or -1 if the
     * string doesn't represenet a byte;
     */
    private static byte parseByteOrDefault(String s)
    {
        // The trim also lets a line with spaces around a number count as an id. Values outside
        // -128..127 throw NumberFormatException, which returns -1.
        try
        {
            s = s.trim();
            return Byte.parseByte(s);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }


    /**
     * Read resource.
     */
    private static String readStreamAsString(InputStream is)
    {
        // Each byte is decoded on its own as windows-1251. A null stream or a read error ends in
        // the catch, which returns whatever was read so far.
        StringBuffer sb = new StringBuffer();
        
        try
        {
            for (int c = -1; (c = is.read() ) != -1; )
            {
                // Bytes are decoded one at a time, so each input byte gives exactly one character.
                sb.append( Windows1251.decode( (byte)c ) );
            }
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return sb.toString();
    }


    /**
     * Current effect of the canvas.
     */
    static Effect getEffect(EffectPreviewCanvas canvas)
    {
        // Accessor used by EffectThread to reach the effect that startEffect prepared.
        return canvas.currentEffect;
    }


    /**
     * Set the shown image of the canvas.
     */
    static Image setShownImage(EffectPreviewCanvas canvas, Image image)
    {
        // Only shownImage changes here. inputImage keeps the pre-effect input until saveImage
        // runs.
        canvas.shownImage = image;
        // Returns the image it stored, so the caller gets back what it passed in.
        return image;
    }

}
