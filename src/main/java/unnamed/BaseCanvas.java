/*
 * Base for screens that turn one configured key into a screenshot: the subclass's paint is
 * replayed into an off-screen image the size of the canvas, which is then shown in an export
 * screen.
 */
package unnamed;

import Main.PPM;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends Canvas {
	/**
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected abstract void paint( Graphics g );

	/**
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected void keyPressed( int keyCode ) {
		if( keyCode == Main.Theme.screenshotKey ) {
		    // создание зеркального изображения холста
		    Image mirror = Image.createImage( getWidth(), getHeight() );
		    // Painting into the mirror's Graphics reuses the subclass's own drawing code, so no
		    // separate capture path is needed.
		    paint( mirror.getGraphics() );

		    // показываем дополнительную вьюху для скриншота
		    PPM.display.setCurrent( new ImageExportCanvas( this, mirror ) );
		}
	}	
}
