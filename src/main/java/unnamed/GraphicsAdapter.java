/*
 * GraphicsAdapter routes each drawing call either to the wrapped MIDP Graphics or, when soft is
 * true, to per-pixel blending into Palette.currentLayer. Rectangles, lines and pixel arrays are
 * blended directly. Arcs, rounded rectangles, triangles and text are first drawn on a scratch
 * mutable image over a background that differs from the drawing color. That image is read back,
 * and its matching pixels are blended at the target offset. Color and font live in fields so the
 * soft routines can use them. Clip and stroke style do nothing in soft mode, and the clip getters
 * report 0 there.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Обёртка над Graphics: в программном режиме (soft) рисует попиксельно
 * в буфер Palette.currentLayer, иначе передаёт вызовы в Graphics.
 */
public final class GraphicsAdapter {
    public boolean soft = false;// рисовать попиксельно в буфер вместо Graphics

    /**
     * The wrapped Graphics that receives every call while soft is false; the constructor stores it
     * as given.
     */
    private Graphics g = null;

    /**
     * The value last passed to setColor, kept whole with its top byte, so soft routines blend it
     * as 0xAARRGGBB while Graphics.setColor ignores that byte.
     */
    private int color;

    /**
     * Used by the soft drawString to measure and draw text; setFont updates it in both modes.
     */
    private Font font = Font.getDefaultFont();

    /**
     * Конструктор <CODE>GraphicsAdapter</CODE>.
     *
     * @param  graphics  графика для обычного режима
     * @param  soft  программный режим
     */
    public GraphicsAdapter( final Graphics graphics, final boolean soft ) {
        g = graphics;
        this.soft = soft;
    }

    /**
     * Рисует буфер в точке (0, 0).
     *
     * @param  pb  буфер
     */
    public final void drawBuffer( final PixelBuffer pb ) {
        // The pixel array is blended at (0, 0) with a row stride equal to the buffer width;
        // otherwise the buffer's Image goes through drawImage.
        if( soft )
            drawRGB( pb.pixels, pb.width, 0, 0, pb.width, pb.height );
        else
            drawImage( pb.image, 0, 0 );
    }

    /**
     * Рисует буфер на заданной графике.
     *
     * @param  g      графика
     * @param  pb     буфер
     * @param  x      левый край
     * @param  y      верхний край
     * @param  soft   буфер хранит пиксельный массив
     */
    public static void drawBufferAt( final Graphics g, final PixelBuffer pb, final int x, final int y, final boolean soft ) {
        if( soft )
            // drawImage clips and blends the alpha; MicroEmulator's drawRGB does neither
            g.drawImage( Image.createRGBImage( pb.pixels, pb.width, pb.height, true ), x, y, 20 );
        else
            g.drawImage( pb.image, x, y, 20 );
    }

    /**
     * Рисует дугу.
     */
    public final void drawArc( final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle ) {
        // Arcs have no per-pixel routine, so type 1 of drawShape renders the outline offscreen;
        // startAngle and arcAngle travel in drawShape's arcWidth and arcHeight slots.
        if( soft )
            drawShape( 1, x, y, width, height, startAngle, arcAngle );
        else
            g.drawArc( x, y, width, height, startAngle, arcAngle );
    }

    /**
     * Рисует изображение с левым верхним углом в (x, y).
     */
    public final void drawImage( final Image img, final int x, final int y ) {
        if( soft ) {
            // The image is converted into a PixelBuffer so its ARGB pixels can be blended one by
            // one through drawRGB at (x, y).
            final PixelBuffer pb = new PixelBuffer( img.getWidth(), img.getHeight(), true );
            pb.load( img );
            drawRGB( pb.pixels, pb.width, x, y, pb.width, pb.height );
        } else
            g.drawImage( img, x, y, 20 );
    }

    /**
     * Рисует линию.
     */
    public final void drawLine( final int x1, final int y1, final int x2, final int y2 ) {
        if( soft ) {
            try {
                // A zero-length segment is blended as one pixel at (x1, y1); any exception is
                // swallowed, so the call then simply stops drawing.
                if( x1 == x2 && y1 == y2 )
                    Palette.currentLayer.blendPixel( x1, y1, color );
                else
                    ImageBuffer.drawLine( x1, y1, x2, y2, color );
            } catch( final Exception e ) {
            }
        } else
            g.drawLine( x1, y1, x2, y2 );
    }

    /**
     * Рисует массив цветов в формате <I>0xAARRGGBB</I>.
     *
     * @param  rgbData     массив цветов
     * @param  scanlength  длина строки в массиве
     */
    public final void drawRGB( final int[] rgbData, final int scanlength, final int x, final int y, final int width, final int height ) {
        if( soft ) {
            try {
                int px, py;
                // Pixels are visited column by column and read at py * scanlength + px, so
                // scanlength may exceed width; an exception, such as an index past rgbData, ends
                // the loop and keeps the pixels already blended.
                for( px = 0; px < width; px++ )
                    for( py = 0; py < height; py++ )
                        Palette.currentLayer.blendPixel( x + px, y + py, rgbData[ py * scanlength + px ] );
            } catch( final Exception e ) {
            }
        } else
            g.drawImage( Image.createRGBImage( rgbData, width, height, true ), x, y, 20 );
    }

    /**
     * Рисует контур прямоугольника.
     */
    public final void drawRect( final int x, final int y, final int width, final int height ) {
        if( soft ) {
            try {
                final int x2 = width + x;
                final int y2 = height + y;
                int px, py;
                // Both loops are inclusive, so the outline spans width + 1 by height + 1 pixels as
                // Graphics.drawRect does; x = 2 and width = 3 draws columns 2 through 5.
                for( px = x; px <= x2; px++ ) {
                    Palette.currentLayer.blendPixel( px, y, color ); // draw horizontal lines
                    Palette.currentLayer.blendPixel( px, y2, color );
                }
                for( py = y; py <= y2; py++ ) {
                    Palette.currentLayer.blendPixel( x, py, color ); // draw vertical lines
                    Palette.currentLayer.blendPixel( x2, py, color );
                }
            } catch( final Exception e ) {
            }
        } else
            g.drawRect( x, y, width, height );
    }

    /**
     * Рисует контур прямоугольника со скруглёнными углами.
     */
    public final void drawRoundRect( final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight ) {
        // Type 3 of drawShape renders the rounded outline offscreen and blends back the pixels in
        // the drawing color.
        if( soft )
            drawShape( 3, x, y, width, height, arcWidth, arcHeight );
        else
            g.drawRoundRect( x, y, width, height, arcWidth, arcHeight );
    }

    /**
     * Рисует строку <I>str</I> с левым верхним углом в (x, y).
     */
    public final void drawString( final String str, final int x, final int y ) {
        if( soft ) {
            final Font fontToUse = ( soft ? font : g.getFont() );
            // The scratch image adds 10 columns and 3 rows beyond the measured string width and
            // font height.
            final int sw = fontToUse.stringWidth( str ) + 10;
            final int sh = fontToUse.getHeight() + 3;

            final Image offscreen = Image.createImage( sw, sh );
            final Graphics g = offscreen.getGraphics();
            // Only the RGB part is drawn offscreen; the alpha of this.color is applied again when
            // matched pixels are blended.
            final int color = this.color & 0xFFFFFF;
            // фон, отличный от цвета рисования
            final int bgnd = ( color == 0xFF00FF ? 0xFF6622 : 0xFF00FF );
            g.setColor( bgnd );
            g.fillRect( 0, 0, sw, sh );
            g.setColor( color );
            g.setFont( fontToUse );
            g.drawString( str, 0, 0, 20 );
            final int[] abData = new int[ sw * sh ];
            offscreen.getRGB( abData, 0, sw, 0, 0, sw, sh );

            // Pixels read back from a mutable image carry alpha 0xFF, so both comparisons use
            // opaque forms.
            final int color2 = 0xFF000000 | color;
            final int bgnd2 = 0xFF000000 | bgnd;

            int px, py;
            // Pixels exactly in the drawing color are blended with this.color and its alpha; any
            // other pixel that is not background is blended as read, and background pixels are
            // skipped.
            for( px = 0; px < sw; px++ )
                for( py = 0; py < sh; py++ )
                    if( abData[ py * sw + px ] == color2 )
                        Palette.currentLayer.blendPixel( x + px, y + py, this.color );
                    else if( abData[ py * sw + px ] != bgnd2 )
                        Palette.currentLayer.blendPixel( x + px, y + py, abData[ py * sw + px ] );
        } else
            g.drawString( str, x, y, 20 );
    }

    public final void fillArc( final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle ) {
        // Type 2 of drawShape fills the arc offscreen, with the angles passed in the arc size
        // slots.
        if( soft )
            drawShape( 2, x, y, width, height, startAngle, arcAngle );
        else
            g.fillArc( x, y, width, height, startAngle, arcAngle );
    }

    public final void fillRect( final int x, final int y, final int width, final int height ) {
        if( soft ) {
            try {
                final int x2 = width + x;
                final int y2 = height + y;
                // These loops are exclusive and cover width by height pixels: x = 2 and width = 3
                // fill columns 2, 3 and 4, and a size of zero or less fills nothing.
                for( int px = x; px < x2; px++ )
                    for( int py = y; py < y2; py++ )
                        Palette.currentLayer.blendPixel( px, py, color );
            } catch( final Exception e ) {
            }
        } else
            g.fillRect( x, y, width, height );
    }

    public final void fillRoundRect( final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight ) {
        // Type 4 of drawShape fills the rounded rectangle offscreen.
        if( soft )
            drawShape( 4, x, y, width, height, arcWidth, arcHeight );
        else
            g.fillRoundRect( x, y, width, height, arcWidth, arcHeight );
    }

    public final void fillTriangle( final int x1, final int y1, final int x2, final int y2, final int x3, final int y3 ) {
        if( soft ) {
            // The scratch image covers the bounding box; vertices (0, 0), (4, 0) and (0, 2) give a
            // 5 by 3 image, and each vertex is shifted by (minx, miny) to land inside it.
            int minx = Math.min( x1, Math.min( x2, x3 ) );
            final int maxx = Math.max( x1, Math.max( x2, x3 ) );
            int miny = Math.min( y1, Math.min( y2, y3 ) );
            final int maxy = Math.max( y1, Math.max( y2, y3 ) );
            final int sw = maxx - minx + 1;
            final int sh = maxy - miny + 1;

            final Image offscreen = Image.createImage( sw, sh );
            final Graphics g = offscreen.getGraphics();

            final int color = this.color & 0xFFFFFF;
            // фон, отличный от цвета рисования
            final int bgnd = ( color == 0xFF00FF ? 0xFF6622 : 0xFF00FF );

            g.setColor( bgnd );
            g.fillRect( 0, 0, sw, sh );

            g.setColor( color );
            g.fillTriangle( x1 - minx, y1 - miny, x2 - minx, y2 - miny, x3 - minx, y3 - miny );
            final int[] abData = new int[ sw * sh ];
            offscreen.getRGB( abData, 0, sw, 0, 0, sw, sh );

            final int color2 = 0xFF000000 | color;

            // Only pixels exactly in the opaque drawing color are blended back at the box offset;
            // pixels in any other shade are dropped.
            int px, py;
            for( px = 0; px < sw; px++ )
                for( py = 0; py < sh; py++ )
                    if( abData[ py * sw + px ] == color2 )
                        Palette.currentLayer.blendPixel( minx + px, miny + py, this.color );
        } else
            g.fillTriangle( x1, y1, x2, y2, x3, y3 );
    }

    /**
     * Soft mode keeps no clip, so each clip getter returns 0 there.
     */
    public final int getClipHeight() {
        if( soft )
            return 0;
        else
            return g.getClipHeight();
    }

    public final int getClipWidth() {
        if( soft )
            return 0;
        else
            return g.getClipWidth();
    }

    public final int getClipX() {
        if( soft )
            return 0;
        else
            return g.getClipX();
    }

    public final int getClipY() {
        if( soft )
            return 0;
        else
            return g.getClipY();
    }

    /**
     * Returns the field rather than the Graphics color, so the top byte given to setColor is kept.
     */
    public final int getColor() {
        return this.color;
    }

    public final void setClip( final int x, final int y, final int width, final int height ) {
        if( soft )
            ;
        else
            g.setClip( x, y, width, height );
    }

    /**
     * The color is stored in both modes because the soft routines read the field, not any
     * Graphics.
     */
    public final void setColor( final int rgb ) {
        color = rgb;
        if( soft )
            ;
        else
            g.setColor( rgb );
    }

    public final void setFont( final Font font ) {
        this.font = font;
        if( soft )
            ;
        else
            g.setFont( font );
    }

    /**
     * Soft drawing has no stroke style, so only the wrapped Graphics is affected.
     */
    public final void setStrokeStyle( final int style ) {
        if( soft )
            ;
        else
            g.setStrokeStyle( style );
    }

    /**
     * Renders the shape chosen by type on a scratch image of width + 1 by height + 1 pixels, the
     * extent an outline of that size covers, then blends the pixels exactly matching the opaque
     * drawing color at (x, y); a type outside 1 to 4 leaves only background, so nothing is
     * blended.
     */
    private void drawShape( final int type, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight ) {
        final int sw = width + 1;
        final int sh = height + 1;

        final Image offscreen = Image.createImage( sw, sh );
        // This local Graphics belongs to the scratch image and shadows the field.
        final Graphics g = offscreen.getGraphics();

        final int color = this.color & 0xFFFFFF;
        // фон, отличный от цвета рисования
        final int bgnd = ( color == 0xFF00FF ? 0xFF6622 : 0xFF00FF );
        g.setColor( bgnd );
        g.fillRect( 0, 0, sw, sh );
        g.setColor( color );
        if( type == 1 )
            g.drawArc( 0, 0, width, height, arcWidth, arcHeight );
        else if( type == 2 )
            g.fillArc( 0, 0, width, height, arcWidth, arcHeight );
        else if( type == 3 )
            g.drawRoundRect( 0, 0, width, height, arcWidth, arcHeight );
        else if( type == 4 )
            g.fillRoundRect( 0, 0, width, height, arcWidth, arcHeight );

        final int[] abData = new int[ sw * sh ];
        offscreen.getRGB( abData, 0, sw, 0, 0, sw, sh );

        final int color2 = 0xFF000000 | color;

        int px, py;
        for( px = 0; px < sw; px++ )
            for( py = 0; py < sh; py++ )
                if( abData[ py * sw + px ] == color2 )
                    Palette.currentLayer.blendPixel( x + px, y + py, this.color );
    }
}
