/*
 * An on-screen file-name editor that builds the name with phone-keypad multi-tap input and then
 * starts the image write through ImageWriter. keyPressed records the last digit key, when it was
 * pressed and which of its characters is selected. paint shows the candidate characters and,
 * because it calls repaint() at its end and so runs continuously, commits the pending character
 * into fileName once 800 ms pass without a key. saveFile picks the extension from
 * Main.Config.saveFormat; if that file already exists it switches to a confirmation state, which
 * keyPressed then handles. '*' cycles the input mode, and '#' or CLEAR deletes.
 */
package unnamed;

import Main.PPM;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FileNameCanvas
extends BaseCanvas {

    private StringBuffer fileName;
    private Displayable returnScreen;
    private int canvasWidth;
    private int canvasHeight;
    private int nameWidth;
    private int charWidth;
    private int rowHeight;
    /**
     * Key code of the last digit pressed, 48..57 for '0'..'9'. It starts at 0, so the first digit
     * always counts as a new key.
     */
    private int lastKey;
    private long lastKeyTime;
    private long currentTime;
    /**
     * Set only in paint, so keyPressed compares against the time measured at the last frame.
     */
    private int elapsedTime;
    /**
     * 0 upper case, 1 lower case, 2 cyrillicMap, 3 digits; also indexes modeLabels.
     */
    private byte caseMode;
    /**
     * Position within the current key's character row. A value of -1 after a commit means nothing
     * is selected yet, and paint and appendChar treat it as 0.
     */
    private byte charIndex;
    private boolean sameKeyPending;
    private boolean newKeyPending;
    /**
     * While set, paint shows only the overwrite question and keyPressed accepts only BACK or
     * SELECT/FIRE.
     */
    private boolean confirmingSave;
    private String[] modeLabels;
    private char[][] letterMap;
    private char[][] cyrillicMap;

    public FileNameCanvas( Displayable parent ) {
        setFullScreenMode( true );
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        caseMode = 0;
        charIndex = 0;
        rowHeight = Painter.getRowHeight() - 2;
        charWidth = Font.getDefaultFont().stringWidth( "w" ) + 2;
        confirmingSave = false;
        newKeyPending = false;
        sameKeyPending = false;
        modeLabels = new String[]{ "ABC", "abc", "\u0430\u0431\u0432", "123" };
        // Row n lists the characters of digit key n in tap order. Row 0 holds only '\0', and row 1
        // holds punctuation and the space. Mode 0 upper-cases these characters both when drawing
        // and when appending.
        letterMap = new char[][]{

                { '\0' },
                { '.', ' ', '_', '-', '+', '=', '*' },
                { 'a', 'b', 'c' },
                { 'd', 'e', 'f' },
                { 'g', 'h', 'i' },
                { 'j', 'k', 'l' },
                { 'm', 'n', 'o' },
                { 'p', 'q', 'r', 's' },
                { 't', 'u', 'v' },
                { 'w', 'x', 'y', 'z' }
        };
        // Same layout, used in mode 2. Its rows have four or five entries, so charIndex wraps at a
        // different length than in letterMap.
        cyrillicMap = new char[][]{

                { '\0' },
                { '.', ' ', '_', '-', '+', '=', '*' },
                { '\u0430', '\u0431', '\u0432', '\u0433' },
                { '\u0434', '\u0435', '\u0451', '\u0436', '\u0437' },
                { '\u0438', '\u0439', '\u043a', '\u043b' },
                { '\u043c', '\u043d', '\u043e', '\u043f' },
                { '\u0440', '\u0441', '\u0442', '\u0443' },
                { '\u0444', '\u0445', '\u0446', '\u0447' },
                { '\u0448', '\u0449', '\u044a', '\u044b' },
                { '\u044c', '\u044d', '\u044e', '\u044f' }
        };
        fileName = new StringBuffer( PPM.host.baseName );
        nameWidth = Main.Config.font.stringWidth( fileName.toString() ) + 2;
        returnScreen = parent;
    }

    /**
     * Refreshes the cached size so paint keeps everything centred after a resize.
     */
    protected final void sizeChanged( int width, int height ) {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        super.sizeChanged( width, height );
    }

    protected final void paint( Graphics g ) {
        setFullScreenMode( true );
        g.setColor( Main.Config.backgroundColor );
        g.fillRect( 0, 0, canvasWidth, canvasHeight );
        Painter.drawTopBar( g, Main.Strings.values[58] );
        Painter.drawBottomBar( g, Main.Strings.values[5], Main.Strings.values[4] );
        g.setColor( Main.Config.highlightColor );

        if ( confirmingSave ) {
            g.setFont( Main.Config.font );
            g.drawString( Main.Strings.values[145], canvasWidth / 2, ( canvasHeight / 2 ) - rowHeight / 2, 17 );
            // Keeps redrawing while the overwrite question is open.
            repaint();

        } else {

            currentTime = System.currentTimeMillis();
            elapsedTime = ( int ) ( currentTime - lastKeyTime );

            // show the characters of the pending multi-tap key
            if ( ( newKeyPending || sameKeyPending ) && caseMode != 3 && lastKey >= 48 && lastKey <= 57 ) {
                // -1 is clamped to 0 here, so the first candidate is highlighted right after a
                // commit.
                int index = charIndex;

                if ( index < 0 ) {
                    index = 0;
                }

                g.setColor( Main.Config.highlightColor );
                // The candidate row starts a quarter of the width left of centre. For example,
                // with width 240, charWidth 10 and index 2, the highlight box is at
                // x=120-60-2+20=78, two rows below the centre.
                g.fillRect( ( canvasWidth / 2 ) - ( canvasWidth / 4 ) - 2 + charWidth * index, ( canvasHeight / 2 ) + 2 * rowHeight, charWidth + 2, rowHeight );
                g.setColor( Main.Config.borderColor );

                if ( caseMode == 0 || caseMode == 1 ) {
                    for ( int i = 0; i < letterMap[ lastKey - 48 ].length; ++i ) {
                        String charString = String.valueOf( letterMap[ lastKey - 48 ][ i ] );

                        if ( caseMode == 0 ) {
                            charString = charString.toUpperCase();
                        }

                        g.drawString( charString, ( canvasWidth / 2 ) - ( canvasWidth / 4 ) + i * charWidth + 2, ( canvasHeight / 2 ) + 2 * rowHeight, 20 );
                    }
                } else if ( caseMode == 2 ) {
                    for ( int i = 0; i < cyrillicMap[ lastKey - 48 ].length; ++i ) {
                        g.drawString( String.valueOf( cyrillicMap[ lastKey - 48 ][ i ] ), ( canvasWidth / 2 ) - ( canvasWidth / 4 ) + i * charWidth + 2, ( canvasHeight / 2 ) + 2 * rowHeight, 20 );
                    }
                }
            }

            // commit the pending character once the key has been idle long enough
            if ( elapsedTime > 800 ) {

                currentTime = System.currentTimeMillis();

                // After more than 800 ms without a key, the selected character of lastKey is
                // appended and the selection is reset. For example, pressing '2' twice in mode 1
                // gives charIndex 1 and appends 'b'; mode 0 would append 'B'.
                if ( sameKeyPending || newKeyPending ) {
                    appendChar( caseMode, lastKey );
                }

                charIndex = -1;
                newKeyPending = false;
                sameKeyPending = false;
            }

            g.setColor( Main.Config.highlightColor );
            // Recomputed on every frame because the key handlers change fileName between frames.
            nameWidth = Main.Config.font.stringWidth( fileName.toString() ) + 2;
            g.fillRect( ( canvasWidth / 2 ) - nameWidth / 2 - 1, ( canvasHeight / 2 ) - rowHeight / 2, nameWidth + 1, rowHeight );
            g.setColor( Main.Config.borderColor );
            g.drawRect( ( canvasWidth / 2 ) - nameWidth / 2 - 1, ( canvasHeight / 2 ) - rowHeight / 2, nameWidth + 1, rowHeight );
            g.drawString( modeLabels[ caseMode ], canvasWidth / 2, ( canvasHeight / 2 ) - ( 2 * rowHeight ), 17 );
            g.setFont( Main.Config.font );
            g.drawString( fileName.toString(), ( canvasWidth / 2 ) - nameWidth / 2 + 1, ( canvasHeight / 2 ) - rowHeight / 2, 20 );
            // Requesting another frame from every paint lets paint act as a timer; without it the
            // 800 ms commit above would wait for some other repaint.
            repaint();
        }
    }

    public final void keyRepeated( int keyCode ) {
        // Holding CLEAR or '#' (35) wipes the whole name; a single press deletes one character in
        // keyPressed.
        if ( ( keyCode == Main.KeyCodes.CLEAR || keyCode == 35 ) && fileName.length() > 0 ) {
            fileName.delete( 0, fileName.length() );
        }
    }

    public final void keyPressed( int keyCode ) {
        super.keyPressed( keyCode );
        int gameAction = getGameAction( keyCode );

        if ( confirmingSave ) {
            if ( keyCode == Main.KeyCodes.SOFT_RIGHT ) {
                confirmingSave = false;

                return;
            }
            // Game action 8 is Canvas.FIRE. The chosen extension is used only to build the path
            // that is created; ImageWriter receives the bare name.
            if ( keyCode == Main.KeyCodes.SOFT_LEFT || gameAction == Canvas.FIRE ) {
                String extension = null;

                switch ( Main.Config.saveFormat ) {
                    case 0:
                        extension = ".jpg";
                        break;

                    case 5:
                        extension = ".ppm";
                        break;

                    case 2:
                        extension = ".png";
                        break;

                    case 3:
                    case 4:
                        extension = ".gif";
                        break;

                    case 1:
                        extension = ".bmp";
                }

                ImageTools.deleteFile( Main.Config.lastDirectory + fileName + extension );
                new ImageWriter( this, fileName.toString(), ( byte ) 0 );
                confirmingSave = false;
            }
        } else if ( keyCode == 42 ) {
            // '*' (42) cycles the mode 0, 1, 2, 3 and back to 0.
            ++caseMode;

            if ( caseMode > modeLabels.length - 1 ) {
                caseMode = 0;
            }
            // A pending character past the end of the shorter Latin row starts that row again.
            if ( caseMode == 0 && lastKey >= 48 && charIndex >= letterMap[ lastKey - 48 ].length ) {
                charIndex = 0;
            }
        } else if ( keyCode != Main.KeyCodes.CLEAR && keyCode != 35 ) {
            if ( keyCode == Main.KeyCodes.SOFT_RIGHT ) {
                PPM.display.setCurrent( returnScreen );

            } else if ( fileName.length() > 0 && ( keyCode == Main.KeyCodes.SOFT_LEFT || ( gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 ) ) ) {
                // Saving needs a non-empty name. Key 53 ('5') is kept out of the FIRE test because
                // getGameAction may report it as FIRE, and it must still type a character.
                saveFile();

            } else if ( keyCode >= 48 && keyCode <= 57 ) {
                lastKeyTime = System.currentTimeMillis();

                // Pressing the same digit again advances charIndex and wraps at the row length;
                // for example, key 7 in mode 1 cycles p, q, r, s and back to p.
                if ( keyCode == lastKey && caseMode != 3 ) {

                    sameKeyPending = true;
                    ++charIndex;

                    if ( caseMode == 0 || caseMode == 1 ) {
                        if ( charIndex > ( letterMap[ lastKey - 48 ].length - 1 ) ) {
                            charIndex = 0;
                        }
                    } else if ( caseMode == 2 && charIndex > ( cyrillicMap[ lastKey - 48 ].length - 1 ) ) {
                        charIndex = 0;
                    }
                } else {

                    // For a different digit, if the last measured idle time is under 800 ms, the
                    // previous key's selected character is appended at once instead of waiting for
                    // paint's timeout. Both pending flags are then cleared and charIndex is reset
                    // to -1.
                    sameKeyPending = false;
                    newKeyPending = true;

                    if ( elapsedTime < 800 ) {

                        if ( sameKeyPending || newKeyPending ) {
                            appendChar( caseMode, lastKey );
                        }

                        charIndex = -1;
                        newKeyPending = false;
                        sameKeyPending = false;
                    }
                    charIndex = 0;
                    newKeyPending = true;
                }

                // Updated only after the comparisons above, which need the previous key.
                lastKey = keyCode;
            }
        } else if ( fileName.length() > 0 ) {
            // A single CLEAR or '#' press removes the last character; an empty name is left alone.
            fileName.deleteCharAt( fileName.length() - 1 );

            return;
        }
    }

    private void saveFile() {
        String extension = "";

        // Same format-to-extension mapping as the confirmation branch; a format outside 0..5 gives
        // an empty extension.
        switch ( Main.Config.saveFormat ) {
            case 0:
                extension = ".jpg";
                break;

            case 2:
                extension = ".png";
                break;

            case 5:
                extension = ".ppm";
                break;

            case 3:
            case 4:
                extension = ".gif";
                break;

            case 1:
                extension = ".bmp";

            default:
        }

        // an existing file needs confirmation before it is overwritten
        if ( ImageTools.fileExists( Main.Config.lastDirectory + fileName + extension ) ) {
            // Only sets the flag. The next SELECT or FIRE in keyPressed creates the file and
            // starts ImageWriter.
            confirmingSave = true;

            return;
        }

        // The extension serves only the existence check; ImageWriter gets the bare name.
        new ImageWriter( this, fileName.toString(), ( byte ) 0 );
    }

    protected final void pointerPressed( int x, int y ) {
        int barHeight = Painter.getRowHeight();

        // The left bottom corner saves, but only with a non-empty name; the right corner goes back
        // and keeps nothing.
        if ( x < ( barHeight << 1 ) && y > canvasHeight - barHeight && fileName.length() > 0 ) {
            saveFile();

            return;
        }

        if ( x > canvasWidth - ( barHeight << 1 ) && y > canvasHeight - barHeight ) {
            PPM.display.setCurrent( returnScreen );
        }
    }

    /**
     * Turns a digit key code and mode into one character at charIndex. For example, with keyCode
     * 51 and charIndex 1, mode 0 gives 'E', mode 1 gives 'e', mode 2 gives cyrillicMap[3][1], and
     * mode 3 gives '3', because (char)51 is the digit itself.
     */
    private void appendChar( int caseMode, int keyCode ) {
        if ( keyCode >= 48 && keyCode <= 57 ) {

            // -1 means nothing has been selected since the last commit, so the key's first
            // character is used.
            if ( charIndex < 0 ) {
                charIndex = 0;
            }

            char ch;

            if ( caseMode == 0 ) {
                ch = Character.toUpperCase( letterMap[ keyCode - 48 ][ charIndex ] );

            } else if ( caseMode == 1 ) {
                ch = letterMap[ keyCode - 48 ][ charIndex ];

            } else if ( caseMode == 2 ) {
                ch = cyrillicMap[ keyCode - 48 ][ charIndex ];

            } else {
                ch = ( char ) keyCode;
            }

            // Key 0 has no character in the letter modes.
            if ( ch == '\0' ) return;
            fileName.append( ch );
        }
    }
}
