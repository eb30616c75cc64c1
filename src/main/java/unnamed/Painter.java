/*
 * Static drawing helpers that render the screen chrome shared by the canvases: a gradient header
 * with a centred title, a footer with two soft-key labels and an HH:MM clock, label boxes at the
 * top right, highlighted text rows, a scrollbar and a progress bar. Each public method draws onto
 * the Graphics passed in and sizes itself from that context's clip width and height, so callers
 * should pass a context whose clip covers the screen. Colours come from the shared Main.Theme and
 * Palette fields, and when Main.Theme.flat is set the gradients collapse to solid fillRect calls.
 * The private gradient fillers and getChannel do the per-row or per-column colour interpolation
 * behind the bars.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Painter {
    
    // Height of the header and footer bars.
    private static final int rowHeight;
    
    // The font used by all drawing methods of this class.
    private static final Font font;
    
    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Adds two pixels of padding to the font height. Every bar, box and row offset in this
        // class is derived from this value, so a 14-pixel font gives 16-pixel rows.
        rowHeight = font.getHeight() + 2;
    }
    
    /**
     * Paints the footer across the bottom of the clip. Two horizontal gradients meet at the
     * centre, with a black separator above them, leftText and rightText anchored to the bottom
     * corners, and the current time centred between them.
     */
    public static void drawBottomBar(Graphics g, String leftText, String rightText) {
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        // Turns the clip height into the index of the last pixel row, so bottom-anchored text ends
        // on that row. On a 320-pixel clip with rowHeight 16, the bars cover rows 302 to 319 and
        // the separator sits on row 301.
        height--;
        
        // Left half of the bottom bar
        fillHorizontalGradient(g,
                Main.Theme.accentDark,
                Main.Theme.accent,
                0,
                height - rowHeight - 1,
                width / 2,
                rowHeight + 2);
        
        // Right half of the bottom bar (with the clock)
        fillHorizontalGradient(g,
                Main.Theme.flat ? Main.Theme.accentDark : Main.Theme.accent,
                Main.Theme.accentDark,
                width / 2,
                height - rowHeight - 1,
                width / 2,
                rowHeight + 2);
        
        // The left half runs from accentDark to accent and the right half from accent back to
        // accentDark, so the brightest column is in the middle. In flat mode each half is a solid
        // fill of its first colour.
        g.setColor(0x000000);
        g.drawLine(0, height - rowHeight - 2, width, height - rowHeight - 2);
        
        // Draw the text
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(leftText, 3, height, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(rightText, width - 3, height, Graphics.RIGHT | Graphics.BOTTOM);
        
        // Draw the clock.
        g.setColor(Main.Theme.background);
        // Builds a zero-padded 24-hour HH:MM string from the device calendar. Each field below 10
        // gets a leading '0', so 9:05 becomes "09:05".
        StringBuffer s = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        int temp = 0;

        temp = calendar.get(Calendar.HOUR_OF_DAY);
        if(temp <= 9) s.append('0');
        s.append(temp);

        s.append(':');

        temp = calendar.get(Calendar.MINUTE);
        if(temp <= 9) s.append('0');
        s.append(temp);

        // The clock is drawn in the theme background colour at the horizontal centre, between the
        // two soft-key labels.
        g.drawString(s.toString(), width / 2, height, Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    // Draw the header bar with the supplied text.
    public static void drawTopBar(Graphics g, String text) {
        // The vertical gradient fills rows 0 to rowHeight-1 and the accent line sits on row
        // rowHeight. The title is bottom-anchored on that same row and centred on the clip width.
        int width = g.getClipWidth();
        
        // Fill the top bar with a gradient.
        fillVerticalGradient(g, Main.Theme.accent, Main.Theme.accentDark, 0, 0, width, rowHeight);
        
        // Draw the separating line
        g.setColor(Main.Theme.accent);
        g.drawLine(0, rowHeight, width, rowHeight);
        
        // Draw the text
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(text, width / 2, rowHeight, Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    // Draw a header and footer bar with the two strings.
    public static void drawHeaderAndFooter(Graphics g, String header, String footer) {
        // The footer gets an empty left label, so only the right soft-key text and the clock
        // appear there.
        drawTopBar(g, header);
        drawBottomBar(g, "", footer);
    }
    
    // Draws a box with a label and two numbers x:y.
    public static void drawCounter(Graphics g, String label, int x, int y) {
        // The counter text goes in the second, left-hand box and the label in the rightmost box,
        // always in the top row. For example, x=3 and y=7 give "3:7".
        drawLabels(g, label, new StringBuffer().append(String.valueOf(x)).append(":").append(String.valueOf(y))
                .toString(), true);
    }
    
    // Draw one or two boxes with Strings on the right-hand side of the screen.
    public static void drawLabels(Graphics gc, String label1, String label2, boolean top) {
        
        // Determine the boxes' widths
        int y = top ? 0 : rowHeight + 2;
        // Each box is as wide as its text plus one "W", which leaves margin around the text.
        // label2 must not be null, because its length is read further down.
        int width1 = font.stringWidth(new StringBuffer().append(label1).append("W").toString());
        int width2 = font.stringWidth(new StringBuffer().append(label2).append("W").toString());
        int clipWidth = gc.getClipWidth();
        
        // Draw a gradient-coloured box for the first label (the label that is
        // farthest to the right of the the screen).
        int color = Palette.backgroundColor;
        // Flat mode draws a solid rectangle. Otherwise fillAlphaGradient gets the same colour at
        // both ends, which blends that colour's alpha over what is already drawn unless the alpha
        // is 0xFE or 0xFF. Both boxes start one pixel below y.
        if(Main.Theme.flat) {
            gc.setColor(color);
            gc.fillRect(clipWidth - width1, y + 1, width1, rowHeight);
        } else fillAlphaGradient(gc, color, color, clipWidth - width1, y + 1, width1, rowHeight);
        
        // Now draw a gradient-coloured box for the second label.
        color = Palette.foregroundColor;
        if(Main.Theme.flat) {
            gc.setColor(color);
            // The second box sits directly to the left of the first one, sharing its top edge.
            gc.fillRect((clipWidth - width1) - width2, y + 1, width2, rowHeight);
        } else fillAlphaGradient(gc, color, color, (clipWidth - width1) - width2, y + 1, width2, rowHeight);
        

        // Now draw the text.
        gc.setFont(font);
        // The text is drawn twice, first black and then white one pixel right and down, which
        // gives a shadow. It is right-anchored two pixels in from the screen edge.
        if(label1 != null) {
            int x = clipWidth - 2;
            gc.setColor(0x000000);
            gc.drawString(label1, x, y, Graphics.RIGHT | Graphics.TOP);
            gc.setColor(0xFFFFFF);
            gc.drawString(label1, x + 1, y + 1, Graphics.RIGHT | Graphics.TOP);
        }
        
        // label2 is right-aligned against the left edge of the first box, using the same shadow
        // offset.
        if(label2.length() != 0) {
            int x = (clipWidth - 2) - width1;
            gc.setColor(0x000000);
            gc.drawString(label2, x, y, Graphics.RIGHT | Graphics.TOP);
            gc.setColor(0xFFFFFF);
            gc.drawString(label2, x + 1, y + 1, Graphics.RIGHT | Graphics.TOP);
        }
    }
    
    // Draws up to three strings on two rows at the left edge of the screen.
    public static void drawInfoLine(Graphics graphics, String line1, String line2, String line3, int line1y) {
        // Nothing is drawn when all three strings are empty. All three must be non-null, since
        // their lengths are read.
        if(line1.length() == 0 && line2.length() == 0 && line3.length() == 0) 
            return;
        // The box width covers line2, a space, line3 and an "H", plus 5 pixels to match the
        // 5-pixel inset at which line2 starts.
        int textWidth = font.stringWidth(new StringBuffer().append(line2).append(" ").
                        append(line3).append("H").toString()) + 5;
        
        // Draw the background for the row holding line2 and line3.
        if(Main.Theme.flat) {
            graphics.setColor(Main.Theme.highlight);
            graphics.fillRect(0, line1y, textWidth, rowHeight);
        } else fillGradient(graphics, Main.Theme.highlight, Main.Theme.highlightEnd, 0, line1y, textWidth, rowHeight);
        graphics.setFont(font);
        
        // if line1 is not empty, then draw it one row above.
        if(line1.length() != 0) {
            // line1 gets its own box one rowHeight above line1y, sized to its own text plus an
            // "H".
            int textWidth1 = font.stringWidth(new StringBuffer().append(line1).append("H").toString());
            
            if(Main.Theme.flat) {
                graphics.setColor(Main.Theme.highlight);
                graphics.fillRect(0, line1y - rowHeight, textWidth1, rowHeight);
            } else fillGradient(graphics, Main.Theme.highlight, Main.Theme.highlightEnd, 0, line1y - rowHeight, textWidth1, rowHeight);
            
            graphics.setColor(Main.Theme.boxText);
            graphics.drawString(line1, 5, line1y - rowHeight, Graphics.LEFT | Graphics.TOP);
        }
        
        // Draw the two remaining lines.
        graphics.setColor(Main.Theme.boxText);
        if(line2.length() != 0) graphics.drawString(line2, 5, line1y, Graphics.LEFT | Graphics.TOP);
        // line3 starts where line2 ends: the width of line2 plus "H", plus the same 5-pixel inset
        // that line2 uses.
        if(line3.length() != 0) graphics.drawString(line3,
                0 + font.stringWidth(new StringBuffer().append(line2).append("H").toString()) + 5,
                line1y, Graphics.LEFT | Graphics.TOP);
    }
    
    // Draws up to three strings side by side in one box, centered above the bottom bar.
    public static void drawCenteredText(Graphics g, String line1, String line2, String line3) {
        
        // Get the widths
        int lineWidth1 = font.stringWidth(new StringBuffer().append(line1).append("H").toString());
        // Each width includes one trailing "H" as spacing between neighbours. line3's width is
        // zero when it is empty, so it adds nothing to fullWidth.
        int lineWidth2 = font.stringWidth(new StringBuffer().append(line2).append("H").toString());
        int lineWidth3 = line3.length() == 0 ? 0 : font.stringWidth(
                new StringBuffer().append(line3).append("H").toString());
        
        // Sum the widths to determine the overall width.
        int fullWidth = (line1.length() == 0 ? 0 : lineWidth1) + (line2.length() == 0 ? 0 : lineWidth2)
                        + lineWidth3;
        // Centres the combined width on the clip, so a 240-pixel clip and a fullWidth of 100 give
        // left=70. The row at clipHeight-2*rowHeight lies directly above the footer.
        int left = (g.getClipWidth() / 2) - (fullWidth / 2);
        int y = g.getClipHeight() - (2 * rowHeight);
        
        // Draw the background
        if(Main.Theme.flat) {
            g.setColor(Main.Theme.highlight);
            // The background starts 5 pixels left of the text, giving it a left margin.
            g.fillRect(left - 5, y, fullWidth, rowHeight); 
        } else fillGradient(g, Main.Theme.highlight, Main.Theme.highlightEnd, left - 5, y, fullWidth, rowHeight);
        
        // Now draw the text
        g.setColor(Main.Theme.boxText);
        g.setFont(font);
        if(line1.length() != 0) g.drawString(line1, left,  y, Graphics.LEFT | Graphics.TOP);
        // Each string starts at the sum of the widths before it. line2 is placed after lineWidth1
        // whether or not line1 was drawn.
        if(line2.length() != 0) g.drawString(line2, left + lineWidth1,  y, Graphics.LEFT | Graphics.TOP);
        if(line3.length() != 0) g.drawString(line3, (left + lineWidth1) + lineWidth2, y, Graphics.LEFT | Graphics.TOP);
    }
    
    // Draws a vertical scrollbar near the right edge of the screen.
    public static void drawScrollbar(Graphics g, int offset[]) {
        // Reads three entries of offset. The filled length uses |offset[0]|+offset[1] and the full
        // scale uses |offset[2]|+|offset[0]|, so the fill grows as offset[1] grows.
        int totalThumbnails = Math.abs(offset[0]) + offset[1];
        int totalScreens = (Math.abs(offset[2]) + Math.abs(offset[0]));
        int current = totalThumbnails;
        
        final int width = g.getClipWidth();
        final int height = g.getClipHeight();
        // The track is a twentieth of the clip wide and placed two bar widths from the right edge.
        // It starts at height/25 and is height-height/20 tall.
        final int barWidth = width / 20;
        final int barHeight = height - height / 20;
        
        // Draw a box for a Scrollbar.
        g.setColor(0x000000);
        g.drawRect(width - (barWidth << 1) - 1, (height / 25) - 1, barWidth + 1, barHeight + 1);
        
        // Determine the proper size for the Scrollbar
        int l = current * barHeight / totalScreens;
        
        // The fill is l pixels tall and bottom-aligned in the track. With barHeight 304, current 3
        // and totalScreens 12, l is 76 and the fill starts 228 pixels below the track top.
        fillGradient(g, Main.Theme.accent, Main.Theme.accentDark,
                width - (barWidth << 1), 
                (height / 25) + (barHeight - l),
                barWidth, 
                barHeight - (barHeight - l));
    }
    
    // Draws a progress bar with its percentage and a message.
    public static void drawProgress(Graphics g, int progress, int total, String msg) {
        final int width = g.getClipWidth();
        final int height = g.getClipHeight();
        final int left = width / 2;
        
        // With total 0 the bar and percentage are skipped, which avoids dividing by zero; only the
        // message can still appear.
        if(total != 0) {
            // The bar length scales progress to the clip width: 30 of 120 on a 240-pixel clip
            // gives 60 pixels and "25%".
            final int previousLength = progress * width / total;
            final int progressY = height / 2 + (height / 16);
            
            if(Main.Theme.flat) {
                g.setColor(Main.Theme.accentDark);
                g.fillRect(0, progressY, previousLength, height / 16);
            } else fillGradient(g, Main.Theme.accent, Main.Theme.accentDark, 0, progressY, previousLength, height / 16);
            
            final String percent = new StringBuffer().append(String.valueOf(progress * 100 / total)).append("%").toString();
            // The percentage is drawn in the shadow colour, then in boxText one pixel right and
            // down, centred on the bar's top edge.
            g.setColor(Main.Theme.textShadow);
            g.drawString(percent, left, progressY, Graphics.HCENTER | Graphics.TOP);
            g.setColor(Main.Theme.boxText);
            g.drawString(percent, left + 1, progressY + 1, Graphics.HCENTER | Graphics.TOP);
        }
        
        // The message is bottom-anchored on the vertical centre, so it sits above the bar, which
        // starts height/16 lower.
        if(msg == null || msg.length() == 0)
            return;
        g.setColor(Main.Theme.textShadow);
        g.drawString(msg, left, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(Main.Theme.boxText);
        g.drawString(msg, left + 1, (height / 2) + 1, Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    // Get the height off the header and footer bars
    public static int getRowHeight() {
        return rowHeight;
    }
    
    /**
     * Equal colours take a single fillRect. Any other pair gets a top-to-bottom gradient through
     * fillVerticalGradient, which is also solid in flat mode.
     */
    public static void fillGradient(Graphics gc, int color1, int color2, int startX, int startY, int blockWidth, int blockHeight) {
        if(color1 == color2) {
            gc.setColor(color1);
            gc.fillRect(startX, startY, blockWidth, blockHeight);
        } else fillVerticalGradient(gc, color1, color2, startX, startY, blockWidth, blockHeight);
    }
    
    /**
     * Fills the block in horizontal bands, each a single ARGB colour drawn with drawRGB and alpha
     * processing, so translucent colours blend with what is beneath. The band colour and alpha run
     * from color1 on the first band to color2 on the last.
     */
    private static void fillAlphaGradient(Graphics gc, int color1, int color2, int startX, int startY, int blockWidth, int blockHeight) {
        int color1Alpha = color1 >>> 24;
        int color2Alpha = color2 >>> 24;

        // An alpha of 0xFE or 0xFF at both ends counts as opaque and takes the cheaper plain fill.
        if(color1Alpha > 0xFD && color2Alpha > 0xFD) {
            fillGradient(gc, color1, color2, startX, startY, blockWidth, blockHeight);
            return;
        }

        int color1R = (color1 >> 16) & 0xFF;
        int color1G = (color1 >> 8) & 0xFF;
        int color1B = color1 & 0xFF;

        int color2R = (color2 >> 16) & 0xFF;
        int color2G = (color2 >> 8) & 0xFF;
        int color2B = color2 & 0xFF;

        // Uses roughly one band per three rows, never fewer than 8, so a 16-row block gives 5,
        // which is raised to 8.
        int sections = blockHeight / 3;
        if(sections < 0)  sections = -sections;

        // make the gradient smoother, but at a cost of speed
        if(sections < 8) sections = 8;

        int startXTemp;
        int endXTemp;

        for(int times = sections - 1; times >= 0; --times) {
            // Despite their names, these hold row positions. Band times spans rows
            // times*blockHeight/sections up to (times+1)*blockHeight/sections, so with 16 rows and
            // 8 bands, band 7 covers rows 14 and 15. Bands that round to zero rows are skipped.
            startXTemp = times * blockHeight / sections + startY;
            endXTemp = (times + 1) * blockHeight / sections + startY;

            if(startXTemp != endXTemp) {
                // Holds one int per pixel of the band, all set to the same colour. A scanlength of
                // blockWidth makes drawRGB read the array row by row.
                int arrayLength = (endXTemp - startXTemp) * blockWidth;
                int[] argb = new int[arrayLength];

                // Interpolates each channel linearly, so times 0 yields color1's value and times
                // sections-1 yields color2's.
                int alpha = (times * (color2Alpha - color1Alpha) / (sections - 1)) + color1Alpha;
                int red = (times * (color2R - color1R) / (sections - 1)) + color1R;
                int green = (times * (color2G - color1G) / (sections - 1)) + color1G;
                int blue = (times * (color2B - color1B) / (sections - 1)) + color1B;
                
                int color = (alpha << 24) | (red << 16) | (green << 8) | blue;
                
                for(int index = 0; index < argb.length; index++) {
                    argb[index] = color;
                }

                // Draw the gradient.
                gc.drawRGB(argb, 0, blockWidth, startX, startXTemp, blockWidth, endXTemp - startXTemp, true);
            }
        }
    }

    /**
     * Draws one horizontal line per row, with the colour going linearly from color1 on the first
     * row to color2 on the last. In flat mode it is just a solid color1 rectangle.
     */
    private static void fillVerticalGradient(Graphics gc, int color1, int color2, int startX, int startY, int blockWidth, int blockHeight) {
        if(Main.Theme.flat) {
            gc.setColor(color1);
            gc.fillRect(startX, startY, blockWidth, blockHeight);
            return;
        }
        
        int currentColorRed = getChannel(color1, 'r');
        int currentColorGreen = getChannel(color1, 'g');
        int currentColorBlue = getChannel(color1, 'b');
        
        int colorDiffRed = getChannel(color2, 'r') - currentColorRed;
        int colorDiffGreen = getChannel(color2, 'g') - currentColorGreen;
        int colorDiffBlue = getChannel(color2, 'b') - currentColorBlue;
        
        try {
            int x1 = blockWidth + startX;
            int y1 = blockHeight + startY;
            // fadeLength is the number of steps between the first and last row. Tracing red from 0
            // to 200 over 5 rows: fadeLength is 4, row 0 gives 0+(-4*200/4)+200=0, row 2 gives 100
            // and the last row gives 200.
            int fadeLength = (y1 - startY) - 1;

            // A one-row block makes fadeLength 0, so the division throws and the empty catch ends
            // the method with nothing filled.
            int colorfading = startY;
            while(colorfading < y1) {
                gc.setColor(currentColorRed + ((colorfading - y1 + 1) * colorDiffRed / fadeLength) + colorDiffRed,
                            currentColorGreen + ((colorfading - y1 + 1) * colorDiffGreen / fadeLength) + colorDiffGreen,
                            currentColorBlue + ((colorfading - y1 + 1) * colorDiffBlue / fadeLength) + colorDiffBlue);
                gc.drawLine(startX, colorfading, x1 - 1, colorfading);
                colorfading++;
            }
        } catch(Exception exception) {}
    }

    /**
     * Uses the same interpolation as fillVerticalGradient but across columns, drawing one vertical
     * line for each x from startX to startX+blockWidth-1. A one-column block likewise draws
     * nothing.
     */
    private static void fillHorizontalGradient(Graphics gc, int color1, int color2, int startX, int startY, int blockWidth, int blockHeight) {
        if(Main.Theme.flat) {
            gc.setColor(color1);
            gc.fillRect(startX, startY, blockWidth, blockHeight);
            return;
        }
        
        int currentColorRed = 0;
        int currentColorGreen = 0;
        int currentColorBlue = 0;
        
        currentColorRed = getChannel(color1, 'r');
        currentColorGreen = getChannel(color1, 'g');
        currentColorBlue = getChannel(color1, 'b');
        
        int colorDiffRed = getChannel(color2, 'r') - currentColorRed;
        int colorDiffGreen = getChannel(color2, 'g') - currentColorGreen;
        int colorDiffBlue = getChannel(color2, 'b') - currentColorBlue;
        
        try {
            int x1 = blockWidth + startX;
            int y1 = blockHeight + startY;
            int fadeLength = (x1 - startX) - 1;

            int colorfading = startX;
            while(colorfading < x1) {
                gc.setColor(currentColorRed + ((colorfading - x1 + 1) * colorDiffRed / fadeLength) + colorDiffRed,
                            currentColorGreen + ((colorfading - x1 + 1) * colorDiffGreen / fadeLength) + colorDiffGreen,
                            currentColorBlue + ((colorfading - x1 + 1) * colorDiffBlue / fadeLength) + colorDiffBlue);
                gc.drawLine(colorfading, startY, colorfading, y1 - 1);
                colorfading++;
            }
        } catch(Exception exception) {}
    }
    
    /**
     * Extracts a channel from a packed 0xAARRGGBB int. 'a' uses the unsigned shift so alpha comes
     * out as 0 to 255, and any other character returns the colour unchanged.
     */
    private static int getChannel(int color, char ch) {
        if(ch == 'r') return (color >> 16) & 0xFF;
        if(ch == 'g') return (color >> 8) & 0xFF;
        if(ch == 'b') return color & 0xFF;
        if(ch == 'a') return color >>> 24;
        return color;
    }
}
