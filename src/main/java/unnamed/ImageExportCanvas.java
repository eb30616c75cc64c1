/*
 * Lets the user choose an export format and its option for an image, shows a scaled preview of it,
 * and then moves on to the next screen of the save flow. The constructor stores the image in
 * Main.Config.savedImage and can build the preview from it. paint draws the format list with the
 * current entry highlighted, plus an option row that depends on the format. keyPressed and
 * pointerPressed change the selection fields, and save copies the choice into
 * Main.Config.saveFormat and saveQuality before it switches the display to a FileBrowser or an
 * ImageEditorCanvas.
 */
package unnamed;

import Main.PPM;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageExportCanvas
extends BaseCanvas {

    /**
     * Indexed by formatIndex, which save stores as Main.Config.saveFormat. Entries 0 (JPG) and 3
     * (GIF89) show a quality value, 1 (BMP) shows a bit depth and 2 (PNG) shows one of three
     * modes; 4 and 5 have no option.
     */
    private static final String[] formatNames = new String[]{ "JPG", "BMP", "PNG", "GIF89", "GIF87", "PPM" };

    private int canvasWidth;
    private int canvasHeight;
    private Displayable returnScreen;
    private Image previewImage;
    /**
     * BMP option, toggled by LEFT or RIGHT; save turns it into 24 or 8.
     */
    private boolean use24Bit;
    /**
     * PNG option, cycled through 0..2 in both directions; save stores it multiplied by 15.
     */
    private byte pngMode;
    private int formatIndex;
    /**
     * Kept in 1..100 by keyPressed, wrapping at both ends.
     */
    private int quality;
    /**
     * Cached pixel width of the quality digits, refreshed whenever quality changes so paint can
     * size the highlight box around them.
     */
    private int qualityTextWidth;
    private int rowHeight;

    public ImageExportCanvas( Displayable parent ) {
        // Exports the current layer's image, taken with toImage(true).
        this( parent, Palette.currentLayer.toImage( true ) );
    }

    public ImageExportCanvas( Displayable parent, Image image ) {
        setFullScreenMode( true );
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        use24Bit = true;
        // Format and quality start from whatever save last stored. After a BMP or PNG export that
        // value is the bit depth or the mode times 15, so quality starts again at 85. The BMP and
        // PNG options always start at 24 bits and mode 0.
        formatIndex = Main.Config.saveFormat;
        quality = Main.Config.saveQuality;
        if ( formatIndex == 1 || formatIndex == 2 ) {
            quality = 85;
        }
        pngMode = 0;

        // The preview below is built from this Config field rather than from the parameter.
        Main.Config.savedImage = image;
        returnScreen = parent;
        qualityTextWidth = Main.Config.font.stringWidth( String.valueOf( quality ) );
        rowHeight = Painter.getRowHeight() - 2;

        if ( Main.Config.scalePreview ) {
            // fit the preview into the screen, keeping the aspect ratio
            Image sourceImage = Main.Config.savedImage;
            int height = sourceImage.getHeight();
            int width = sourceImage.getWidth();
            int newHeight, newWidth;

            // A portrait image is fitted to the height left between the two bars; any other image
            // is fitted to the full width. For example, a 100x200 image on a 320-high screen with
            // rowHeight 18 gets height 320-36-5=279 and width 100*279/200=139. A 400x300 image on
            // a 240-wide screen becomes 240x180.
            if ( height > width ) {
                newHeight = canvasHeight - ( 2 * rowHeight ) - 5;
                newWidth = ( width * newHeight ) / height;
            } else {
                newWidth = canvasWidth;
                newHeight = ( height * canvasWidth ) / width;
            }

            ImageScaler scaler = new ImageScaler( newWidth, newHeight );
            scaler.setMode( ( byte ) 0 );
            scaler.setKeepAlpha( false );

            previewImage = scaler.scale( sourceImage );
            previewImage = ColorUtil.makeTranslucent( previewImage );
        }
    }

    public final void paint( Graphics g ) {
        setFullScreenMode( true );
        g.setColor( Main.Config.backgroundColor );
        g.fillRect( 0, 0, canvasWidth, canvasHeight );
        g.setFont( Main.Config.font );

        int width = Main.Config.font.stringWidth( formatNames[ formatIndex ] ) + 2;
        int centerX = canvasWidth / 2;
        int centerY = canvasHeight / 2;
        // The list starts a quarter of the screen height above the centre, so format i sits at
        // centerY-y+i*rowHeight. With height 320 and rowHeight 18, JPG is at 80 and PPM at 170;
        // the option label uses row 6 and its value row 7.
        int y = canvasHeight / 4;

        if ( Main.Config.scalePreview ) {
            // Anchor 3 is HCENTER|VCENTER, so the preview is centred and the list is drawn over
            // it.
            g.drawImage( previewImage, centerX, centerY, 3 );
        }

        Painter.drawBottomBar( g, Main.Strings.values[5], Main.Strings.values[4] );
        Painter.drawTopBar( g, Main.Strings.values[56] );
        g.setColor( 0 );

        // Unselected names are drawn first. The selected one is drawn only after its highlight
        // box, so the box does not cover it.
        for ( int i = 0; i < formatNames.length; ++i ) {
            if ( i != formatIndex ) {
                g.drawString( formatNames[ i ], centerX, ( centerY - y ) + i * rowHeight, 17 );
            }
        }

        g.setColor( Main.Config.highlightColor );
        // The box spans the name width plus two pixels, widened by one more pixel and shifted one
        // pixel left.
        g.fillRect( ( centerX - width / 2 ) - 1, ( centerY - y ) + formatIndex * rowHeight, width + 1, rowHeight );
        g.setColor( Main.Config.borderColor );
        g.drawRect( ( centerX - width / 2 ) - 1, ( centerY - y ) + formatIndex * rowHeight, width + 1, rowHeight );
        g.setColor( 0xffffff );
        g.drawString( formatNames[ formatIndex ], centerX, ( centerY - y ) + formatIndex * rowHeight, 17 );

        if ( formatIndex == 1 ) {
            g.setColor( Main.Config.highlightColor );
            // The box is sized to the "24 bits" text in both states, so its width does not change
            // when the option is toggled.
            width = Main.Config.font.stringWidth( String.valueOf( 24 ) + " bits" );
            g.fillRect( ( centerX - width / 2 ) - 1, ( centerY - y ) + 7 * rowHeight, width + 1, rowHeight );
            g.setColor( 0xffffff );

            if ( use24Bit ) {
                g.drawString( String.valueOf( 24 ) + " bits", centerX, ( centerY - y ) + 7 * rowHeight, 17 );
            } else {
                g.drawString( String.valueOf( 8 ) + " bits", centerX, ( centerY - y ) + 7 * rowHeight, 17 );

                return;
            }
        } else {
            if ( formatIndex == 2 ) {
                g.setColor( Main.Config.highlightColor );
                // All three PNG modes use a box sized to the mode 1 label Strings.values[133].
                width = Main.Config.font.stringWidth( Main.Strings.values[133] );
                g.fillRect( ( centerX - width / 2 ) - 1, ( centerY - y ) + 7 * rowHeight, width + 1, rowHeight );
                g.setColor( 0xffffff );

                if ( pngMode == 0 ) {
                    g.drawString( Main.Strings.values[132], centerX, centerY - y + 7 * rowHeight, 17 );
                } else {
                    if ( pngMode == 1 ) {
                        g.drawString( Main.Strings.values[133], centerX, centerY - y + 7 * rowHeight, 17 );

                        return;
                    }
                    if ( pngMode == 2 ) {
                        g.drawString( "PNG 8b", centerX, centerY - y + 7 * rowHeight, 17 );
                    }
                }
                return;
            }
            // Quality is shown only for JPG and GIF89, the same formats whose quality keyPressed
            // lets LEFT and RIGHT change.
            if ( formatIndex == 0 || formatIndex == 3 ) {
                g.setColor( Main.Config.highlightColor );
                g.fillRect( ( centerX - qualityTextWidth / 2 ) - 1, ( centerY - y ) + 7 * rowHeight, qualityTextWidth + 1, rowHeight );
                g.setColor( Main.Config.borderColor );
                g.drawRect( ( centerX - qualityTextWidth / 2 ) - 1, ( centerY - y ) + 7 * rowHeight, qualityTextWidth + 1, rowHeight );
                g.drawString( Main.Strings.values[57] + ":", centerX, ( centerY - y ) + 6 * rowHeight, 17 );
                g.setColor( 0xffffff );
                g.drawString( String.valueOf( quality ), centerX, ( centerY - y ) + 7 * rowHeight, 17 );
            }
        }
    }

    protected final void keyPressed( int keyCode ) {
        super.keyPressed( keyCode );
        // Game action 8 is Canvas.FIRE, which acts like SELECT here.
        int gameAction = getGameAction( keyCode );

        if ( keyCode == Main.KeyCodes.SOFT_RIGHT ) {
            // Going back leaves Main.Config unchanged, so choices made here are dropped.
            PPM.display.setCurrent( returnScreen );
            
        } else if ( keyCode == Main.KeyCodes.SOFT_LEFT || gameAction == Canvas.FIRE ) {
            save();

        } else if ( gameAction == Canvas.UP ) {
            formatIndex--;

            if ( formatIndex < 0 ) {
                formatIndex = formatNames.length - 1;
            }

        } else if ( gameAction == Canvas.DOWN ) {
            formatIndex++;

            if ( formatIndex > formatNames.length - 1 ) {
                formatIndex = 0;
            }

        } else if ( gameAction == Canvas.LEFT  && ( formatIndex == 0 || formatIndex == 3 ) ) {
            // Wraps downward, so pressing LEFT at quality 1 gives 0, which becomes 100.
            quality--;

            if ( quality <= 0 ) {
                quality = 100;
            }

            qualityTextWidth = Main.Config.font.stringWidth( String.valueOf( quality ) );

        } else if ( gameAction == Canvas.RIGHT && ( formatIndex == 0 || formatIndex == 3 ) ) {
            quality++;

            if ( quality > 100 ) {
                quality = 1;
            }

            qualityTextWidth = Main.Config.font.stringWidth( String.valueOf( quality ) );

        } else if ( ( gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT ) && formatIndex == 1 ) {
            // For BMP, either direction toggles between 24 and 8 bits.
            use24Bit = !use24Bit;

        } else if ( gameAction == Canvas.LEFT  && formatIndex == 2 ) {
            pngMode--;

            if ( pngMode < 0 ) {
                pngMode = 2;
            }

        } else if ( gameAction == Canvas.RIGHT && formatIndex == 2 ) {
            pngMode++;

            if ( pngMode > 2 ) {
                pngMode = 0;
            }

        }

        // Every key repaints, including keys that changed nothing.
        repaint();
    }

    protected final void pointerPressed( int x, int y ) {
        int barHeight = Painter.getRowHeight();

        // Hit zones are the bottom bar, two bar-heights wide at each edge: a tap in the left zone
        // saves and a tap in the right zone goes back.
        if ( x < barHeight << 1 && y > canvasHeight - barHeight ) {
            save();

            return;
        }
        if ( x > canvasWidth - ( barHeight << 1 ) && y > canvasHeight - barHeight ) {
            PPM.display.setCurrent( returnScreen );

            return;
        }
    }

    public final void keyRepeated( int keyCode ) {
        // A held key repeats the full press handling, so holding LEFT or RIGHT scrolls quickly
        // through quality.
        keyPressed( keyCode );
    }

    private void save() {
        // Quality is stored first and then overwritten for BMP and PNG, which reuse saveQuality
        // for their own option.
        Main.Config.saveQuality = quality;
        Main.Config.saveFormat = formatIndex;

        // for BMP and PNG the quality setting carries the bit depth / PNG mode
        if ( formatIndex == 1 ) {
            Main.Config.saveQuality = ( use24Bit ? 24 : 8 );
            PPM.display.setCurrent( new FileBrowser( Main.Config.lastDirectory, this ) );

            return;
        }
        if ( formatIndex == 2 ) {
            // Stores 0, 15 or 30 for modes 0, 1 and 2.
            Main.Config.saveQuality = pngMode * 15;

            // PNG mode 0 and GIF89 go to an ImageEditorCanvas with mode 0. Every other case opens
            // a FileBrowser on Main.Config.lastDirectory with this canvas as the screen to return to.
            if ( pngMode == 0 ) {
                PPM.display.setCurrent( new ImageEditorCanvas( this, ( byte ) 0 ) );
            } else {
                PPM.display.setCurrent( new FileBrowser( Main.Config.lastDirectory, this ) );
            }
            return;
        }
        if ( formatIndex == 3 ) {
            PPM.display.setCurrent( new ImageEditorCanvas( this, ( byte ) 0 ) );

            return;
        }
        PPM.display.setCurrent( new FileBrowser( Main.Config.lastDirectory, this ) );
    }
}
