/*
 * Full-screen browser over the saved entries in Palette.undoHistory, showing one at a time scaled
 * to fit the screen. Left and right keys step the index through 0 to Palette.undoCount-1, wrapping
 * at both ends and repainting after each step. Fire, the 5 key, the left soft key or a tap in the
 * bottom-left corner restore the shown entry into Palette.currentLayer and return to
 * PPM.host.mainScreen. The right soft key or a tap in the bottom-right corner return without
 * restoring. These actions run only while state is 1, the value the constructor sets.
 */
package unnamed;

import Main.PPM;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PreviewScreen
  extends BaseCanvas
{

  private int width;
  private int height;
  private boolean showPreview = true;
  private int index;
  private int state;
  
  public PreviewScreen()
  {
    index = 0;
    
    setFullScreenMode(true);
    // The screen size is cached here and refreshed in sizeChanged; paint and pointerPressed read
    // these fields.
    width = getWidth();
    height = getHeight();
    
    state = 1;
  }
  
  protected final void sizeChanged(int w, int h)
  {
    width = getWidth();
    height = getHeight();
    
    super.sizeChanged(w, h);
  }
  
  public final void paint(Graphics gc)
  {
	setFullScreenMode(true);
    gc.setColor(Main.Theme.background);
    gc.fillRect(0, 0, width, height);
    
    // The title shows the 1-based position next to the count Palette.undoCount.
    Painter.drawTopBar(gc, new StringBuffer().append(Main.Strings.values[47]).append(" ").append(index + 1).append(" ").append(Main.Strings.values[108]).append(" ").append(Palette.undoCount).toString());
    Painter.drawBottomBar(gc, Main.Strings.values[5], Main.Strings.values[47]);
    
    if(showPreview)
    {
      // This local height is the row height and shadows the field, so the screen height is read as
      // this.height. Tall images fit the screen height less two rows and 5 pixels; other images
      // take the full screen width. On a 240x320 screen with 16-pixel rows, a 100x200 entry scales
      // to 141x283.
      final int height = Painter.getRowHeight();
      final int imageHeight = Palette.undoHistory[index].height;
      final int imageWidth = Palette.undoHistory[index].width;
      final int aspectWidth;
      final int aspectHeight;
      if(imageHeight > imageWidth)
      {
        aspectHeight = this.height - (height << 1) - 5;
        aspectWidth = imageWidth * aspectHeight / imageHeight;
      } else
      {
        aspectWidth = this.width;
        aspectHeight = imageHeight * this.width / imageWidth;
      }
      
      ImageScaler preview = new ImageScaler(aspectWidth, aspectHeight);
      preview.setMode((byte)0);
      preview.setKeepAlpha(false);

      // The scaled copy is rebuilt on every paint and centred on the screen.
      gc.drawImage(preview.scale(Palette.undoHistory[index].toImage(true)), width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    } 
  }
  
  public final void keyPressed(int key)
  {
    super.keyPressed(key);
    
    final int keyState = getGameAction(key);
    
    if(keyState == Canvas.RIGHT)
    {
      ++index;
      // Index wraps around in both directions, so the preview cycles through all undoCount entries.
      if(index >= Palette.undoCount) index = 0;
      repaint();
    }
    if(keyState == Canvas.LEFT)
    {
      --index;
      if(index < 0) index = Palette.undoCount - 1;
      repaint();
    }
    
    // Key code 53 is the numeric 5 key.
    if((keyState == Canvas.FIRE || key == 53 || key == Main.KeyCodes.SOFT_LEFT) && state == 1) startSelected();
    
    if(key == Main.KeyCodes.SOFT_RIGHT)
      if(state == 1) PPM.display.setCurrent(PPM.host.mainScreen);
    
  }
  
  protected final void pointerPressed(final int x, final int y)
  {
    final int h = Painter.getRowHeight();

    // Each hit area is two row heights wide and lies within the bottom row height of the screen,
    // next to the footer's corners.
    if(x < h << 1 && y > this.height - h)
    {
      if(state == 1) startSelected();
    } else if(x > this.width - (h << 1) && y > this.height - h)
      if(state == 1) PPM.display.setCurrent(PPM.host.mainScreen);
  }
  
  /**
   * Holding left or right keeps stepping with the same wrapping as keyPressed. Unlike keyPressed,
   * this method does not call super.
   */
  public final void keyRepeated(int key)
  {
    final int keyState = getGameAction(key);
    
    if(keyState == Canvas.RIGHT)
    {
      ++index;
      if(index >= Palette.undoCount) index = 0;
      
      repaint();
    }
    if(keyState == Canvas.LEFT)
    {
      --index;
      if(index < 0) index = Palette.undoCount - 1;
      
      repaint();
    }
  }
  
  private void startSelected()
  {
    if(Palette.undoCount > 0)
    {
      // Shrinks the browsable range by one. It then copies the selected entry's size into both the
      // canvas size and the current layer.
      --Palette.undoCount;
      Palette.currentLayer.width = Palette.canvasWidth = Palette.undoHistory[index].width;
      Palette.currentLayer.height = Palette.canvasHeight = Palette.undoHistory[index].height;
      
      // In opaque mode the buffer is drawn onto a fresh image through a new Palette.drawer, and
      // the layer loads that image. In transparent mode the layer takes the entry's pixels array
      // itself, so both refer to the same array.
      if(!Palette.transparentMode) {
          final Image sourceImage = Image.createImage(Palette.canvasWidth, Palette.canvasHeight);
          Palette.drawer = new GraphicsAdapter(sourceImage.getGraphics(), Palette.transparentMode);
          Palette.drawer.drawBuffer(Palette.undoHistory[index]);
          Palette.currentLayer.load(sourceImage);
      } else Palette.currentLayer.pixels = Palette.undoHistory[index].pixels;
      
    }
    
    // This runs even when undoCount is 0, so selecting always leaves this screen.
    PPM.display.setCurrent(PPM.host.mainScreen);
  }
}
