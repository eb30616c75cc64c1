/*
 * Holds an image either as a row-major ARGB int array or as a mutable Image, and the mode chosen
 * at construction decides which of the two fields is used. getGraphics serves the Image mode, and
 * blendPixel writes into the array mode. toImage turns either mode into an Image for drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Буфер пикселей: содержит либо массив ARGB-пикселей, либо Image.
 */
public final class PixelBuffer {
    public int[] pixels;

    public int width, height;

    public Image image;

    /**
     * When true, blendPixel overwrites pixels instead of blending them.
     */
    public boolean opaque = false;

    private boolean pixelBacked = false;

    public PixelBuffer( final int width, final int height, final boolean pixelBacked ) {
        this.width = width;
        this.height = height;
        this.pixelBacked = pixelBacked;
        if( pixelBacked )
            pixels = new int[ width * height ];
        else
            image = Image.createImage( width, height );
    }

    public PixelBuffer( final PixelBuffer other ) {
        // пиксельный массив разделяется с исходным буфером, Image копируется
        width = other.width;
        height = other.height;
        pixelBacked = other.pixelBacked;
        if( pixelBacked )
            pixels = other.pixels;
        else {
            image = Image.createImage( width, height );
            // Anchor 20 is TOP and LEFT, so the copy lines up with the source at the origin.
            image.getGraphics().drawImage( other.image, 0, 0, 20 );
        }
    }

    /**
     * Callers in array mode get null and must draw through blendPixel instead.
     */
    public final Graphics getGraphics() {
        return pixelBacked ? null : image.getGraphics();
    }

    /**
     * In array mode this builds a new Image from the array on each call.
     */
    public final Image toImage( final boolean processAlpha ) {
        return pixelBacked ? Image.createRGBImage( pixels, width, height, processAlpha ) : image;
    }

    /**
     * In array mode a new array replaces the old one, so a copy made earlier stops sharing pixels
     * with this buffer.
     */
    public final void load( final Image image ) {
        width = image.getWidth();
        height = image.getHeight();
        if( pixelBacked ) {
            pixels = new int[ width * height ];
            image.getRGB( pixels, 0, width, 0, 0, width, height );
        } else
            this.image = image;
    }

    public final void blendPixel( final int x, final int y, final int color ) {
        // Out-of-range coordinates are silently dropped.
        if( x < 0 || y < 0 )
            return;
        // Any exception here, for example a null array in Image mode, is swallowed and the pixel
        // is left untouched.
        try {
            if( x >= width || y >= height )
                return;
            final int index = y * width + x;
            if( opaque )
                pixels[ index ] = color;
            else {
                // смешивание нового цвета поверх старого по альфе нового
                final int old = pixels[ index ];
                final int oldAlpha = old >>> 24;
                final int newAlpha = color >>> 24;
                // An all-zero old pixel takes the new colour unchanged, with alpha equal to the
                // new alpha; for example 0x80FF0000 yields alpha 128.
                if( old == 0 )
                    pixels[ index ] = oldAlpha + ( 255 - oldAlpha ) * newAlpha / 255 << 24 | color & 0xFFFFFF;
                else {
                    final int oldR = old >> 16 & 0xFF;
                    final int oldG = old >> 8 & 0xFF;
                    final int oldB = old & 0xFF;
                    final int newR = color >> 16 & 0xFF;
                    final int newG = color >> 8 & 0xFF;
                    final int newB = color & 0xFF;
                    // Each channel is weighted by the new alpha; for example old 0xFF0000FF under
                    // new 0x80FF0000 gives r 128, b 127 and alpha 255.
                    final int r = oldR * ( 255 - newAlpha ) / 255 + newR * newAlpha / 255;
                    final int g = oldG * ( 255 - newAlpha ) / 255 + newG * newAlpha / 255;
                    final int b = oldB * ( 255 - newAlpha ) / 255 + newB * newAlpha / 255;
                    final int alpha = oldAlpha + ( 255 - oldAlpha ) * newAlpha / 255;
                    pixels[ index ] = alpha << 24 | r << 16 | g << 8 | b;
                }
            }
        } catch( final Exception e ) {}
    }
}
