package unnamed;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;
import Main.Strings;

import java.io.DataInputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for font selection.
 */
public final class FontSelectCanvas extends BaseCanvas

{
    // declarations
    private int canvasWidth, canvasHeight;
    /**
     * This is the font index on entry. Cancelling with the right soft key restores it.
     */
    private int savedFontIndex;
    private String previewText;
    private Displayable previousDisplay;


    /**
     * Constructor.
     * 
     * @param displayText display text
     * @param previous previous form
     */
    public FontSelectCanvas(String displayText, Displayable previous)
    {
        setFullScreenMode(true);
        previousDisplay = previous;
        previewText = displayText;
        savedFontIndex = Config.fontIndex;
        
        // A font is loaded when there is none or it is not loaded yet, because paint needs one to
        // draw.
        if ( (Config.currentFont == null) || (Config.currentFont != null &&
                                         !Config.currentFont.loaded ) )
        {
            loadFontPreview();
        }
        
        canvasWidth = getWidth();
        canvasHeight = getHeight();
    }


    /**
     * Paint the canvas.
     * 
     * @param graphics target graphics
     */
    public final void paint(Graphics graphics)
    {
        setFullScreenMode(true);
        graphics.setColor(Config.backgroundColor);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        
        // draw the header and text
        Painter.drawTopBar(graphics, String.valueOf(Config.fontIndex) );
        Painter.drawBottomBar(graphics, Strings.values[5], Strings.values[47]);
        GraphicsAdapter wrapper = new GraphicsAdapter(graphics, false);
        // The text is centered using the font's own width and height.
        Config.currentFont.drawString
        (wrapper,
         (canvasWidth / 2) - (Config.currentFont.stringWidth(previewText) / 2),
         (canvasHeight / 2) - (Config.currentFont.getHeight(true) / 2),
         previewText);
    }


    /**
     * Called when the canvas is resized.
     * 
     * @param width new width
     * @param height new height
     */
    protected final void sizeChanged(int width, int height)
    {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        super.sizeChanged(width, height);
    }


    /**
     * Switch the font.
     * 
     * @param key key code
     */
    public final void keyPressed(int key)
    {
        super.keyPressed(key);
        int action = getGameAction(key);
        
        // RIGHT has no upper limit here. loadFontPreview steps the index back when the next font
        // fails to load, so it stops at the last readable one.
        if (action == RIGHT)
        {
            Config.fontIndex++;
            loadFontPreview();
        }
        else if (action == LEFT && 
                  (Config.fontIndex > 1) )
        {
            // LEFT stops at 1, since index 0 loads nothing.
            Config.fontIndex--;
            loadFontPreview();
        }
        else if (action == FIRE|| key == KEY_NUM5 || key == KeyCodes.SOFT_LEFT)
        {
            // Confirming keeps the new index and goes to the game state, not to previousDisplay.
            Config.useSystemFont = false;
            PPM.display.setCurrent (PPM.host.mainScreen);
        }
        else if (key == KeyCodes.SOFT_RIGHT)
        {
            // Cancelling restores and reloads the saved font before going back.
            Config.fontIndex = savedFontIndex;
            loadFontPreview();
            PPM.display.setCurrent(previousDisplay);
        }
        
        repaint();
    }


    /**
     * Handle a repeated key like a key press.
     * 
     * @param key key code
     */
    public final void keyRepeated(int key)
    {
        // Holding a key keeps stepping through fonts.
        keyPressed(key);
    }


    /**
     * Load the current font index.
     */
    private static void loadFontPreview()
    {
        DataInputStream stream = null;
        
        try
        {
            // Index 0 leaves Config.currentFont as it is.
            if (Config.fontIndex == 0)
            {
                return;
            }
            
            // The class object of Main.PPM is looked up once and cached. Fonts are read
            // through it by the absolute path /fonts/<index>.ppf.
            stream = new DataInputStream( (classCache != null? classCache :
                                           (classCache = classForName("Main.PPM") ) ).
                                         getResourceAsStream("/fonts/" + String.valueOf(Config.fontIndex) + ".ppf") );
            Config.currentFont = new BitmapFont(stream);
            stream.close();
        }
        catch (Exception e)
        {
            // When opening or parsing fails, the index steps back by one and Config.currentFont
            // keeps the previous font.
            Config.fontIndex--;
        }
    }


    /**
     * Look up a class by name.
     */
    private static Class classForName(String name)
    {
        try
        {
            // A missing class becomes NoClassDefFoundError with the same message.
            return Class.forName (name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static Class classCache;
}
