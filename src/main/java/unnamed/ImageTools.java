package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTools {
    // sine in thousandths, one entry per 5 degrees from 0 to 90
    private int curveTable[];
    /**
     * Source pixels as 0xAARRGGBB, with pixel (x, y) at index y*width+x; all filters read from
     * here.
     */
    private int pixels[];
    private int width;
    private int height;
    

    /**
     * Fills pixels one row at a time through a reusable buffer of width ints, so the whole image
     * is never read in one call.
     */
    public ImageTools(Image image) {
        // Each index is degrees/5, so entry 18 is sin 90 = 1000 and entry 0 is sin 0 = 0;
        // curveValue interpolates between entries.
        this.curveTable = new int[] {0,87,174,259,342,423,500,574,643,707,766,819,866,906,940,966,985,996,1000};
        this.width = image.getWidth();
        this.height = image.getHeight();

        this.pixels = new int[width*height];
        int h[] = new int[width];
        for (int y = 0; y < height;y++) {
            // Reads row y (width pixels, height 1) into h; the arraycopy then puts it at offset
            // y*width.
            image.getRGB(h, 0, width, 0, y, width, 1);
            System.arraycopy(h, 0, pixels, y*width, h.length);
        }
        System.gc();        
    }
    
    
    /**
     * Applies one of three fixed 3x3 integer kernels to each colour channel and keeps each pixel's
     * alpha. Only 0, 1 and 2 select a kernel.
     */
    public final int[] convolve3x3(byte to) {
        int matrix[] = null;
        int add = 0;

        switch (to) {
            case 0:
                // Centre minus bottom-right neighbour, plus 128: a flat grey 100 becomes 100 - 100
                // + 128 = 128, so unchanged areas turn mid grey and differences show as lighter or
                // darker relief.
                matrix = new int[] { 0, 0, 0, 0, 1, 0, 0, 0, -1 };
                add = 128;
                break;
            case 1:
                matrix = new int[] { 0, 0, 0, 0, -1, 0, 0, 0, 1 };
                add = 128;
                break;
            case 2:
                // Weights sum to 1 with no offset, so a flat grey 100 stays 900 - 800 = 100 while
                // edges are amplified.
                matrix = new int[] { -1, -1, -1, -1, 9, -1, -1, -1, -1 };
                add = 0;
                break;
        }

        // s = 1 is the half-width that turns loop indices 0..2 into offsets -1..+1.
        final int weight = 3, s = weight / 2;
        final int oldPix[] = this.pixels;
        final int newPix[] = new int[pixels.length];

        // The output starts as a copy because the loops skip the outermost rows and columns; those
        // border pixels keep their original values.
        System.arraycopy(oldPix, 0, newPix, 0, oldPix.length);
        int a = 0;
        int r = 0, g = 0, b = 0;
        int pos = 0;

        // Starts at 1 and stops at width-2 and height-2 so every 3x3 neighbour index stays inside
        // the array.
        for (int x = 1; x < width - 1; x++) {
            for (int y = 1; y < height - 1; y++) {
                pos = x + (y * width);
                r = 0;
                g = 0;
                b = 0;

                for (int i = 0; i < weight; i++) {
                    for (int j = 0; j < weight; j++) {
                        // i is the column offset and j the row offset, matching matrix[i + j*3] in
                        // row-major kernel order.
                        int R = (oldPix[pos + (i - s) + (j - s) * width] >> 16) & 0xFF;
                        int G = (oldPix[pos + (i - s) + (j - s) * width] >> 8) & 0xFF;
                        int B = (oldPix[pos + (i - s) + (j - s) * width]) & 0xFF;
                        r += R * matrix[i + j * weight];
                        g += G * matrix[i + j * weight];
                        b += B * matrix[i + j * weight];
                    }
                }

                // The arithmetic shift sign-extends alpha above 127, but the later a << 24 pushes
                // those extra bits out, so the alpha byte survives intact.
                a = oldPix[pos] >> 24;

                // The sum gets the offset before clamping, so for kernel 0 a difference of -128 or
                // less ends at 0 and +127 or more at 255.
                r += add;
                g += add;
                b += add;
                r = r > 255 ? 255 : (r < 0 ? 0 : r);
                g = g > 255 ? 255 : (g < 0 ? 0 : g);
                b = b > 255 ? 255 : (b < 0 ? 0 : b);

                newPix[pos] = a << 24 | r << 16 | g << 8 | b;
            }
        }

        return newPix;
    }

    
    /**
     * Applies a 3x3 float kernel chosen by code, divides by the sum of its weights and clamps to
     * 0..255. Pixels on the outer border stay 0 in the result. Codes other than 0-3 and 20-24
     * select no kernel.
     */
    public final int[] filterKernel(byte to) { 
        float matrix[] = null;
        
        switch (to) {
            case 0:
                // Weights sum to 10, so this is a smoothing average that counts the centre twice.
                matrix = new float [] { 1f, 1f, 1f, 1f, 2f, 1f, 1f, 1f, 1f };
                break;
            case 1:
                // Sum is 0.5: a flat grey 100 gives (4.5 - 4) * 100 / 0.5 = 100, while local
                // contrast is boosted.
                matrix = new float [] { -0.5f, -0.5f, -0.5f, -0.5f, 4.5f, -0.5f,
                                        -0.5f, -0.5f, -0.5f };
                break;
            case 2:
                // Sum is 1; differences along one diagonal produce relief.
                matrix = new float [] { 0f, 0f, -2f, 0f, 2f, 0f, 1f, 0f, 0f };
                break;
            case 3:
                // Sum is 0, so the divisor falls back to 1 and flat areas become black; only edges
                // remain.
                matrix = new float [] { -1f, -1f, -1f, -1f, 8f, -1f, -1f, -1f, -1f };
                break;
            case 20:
                // Cases 20 to 23 each average two opposite neighbours (the two diagonals,
                // vertical, horizontal), divided by their sum of 2, and ignore the pixel itself.
                matrix = new float [] { 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f };
                break;
            case 21:
                matrix = new float [] { 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f };
                break;
            case 22:
                matrix = new float [] { 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f };
                break;
            case 23:
                matrix = new float [] { 0f, 0f, 0f, 1f, 0f, 1f, 0f, 0f, 0f };
                break;
            case 24: 
                // Sum is 8; averages the four edge neighbours at weight 1 and the four corners at
                // weight 2.
                matrix = new float [] { 0f, 1f, 2f, 1f, 0f, 1f, 2f, 1f, 0f };
                break;
            
        }
        
        int width = this.width;
        int height = this.height;
        float kernel[] = matrix;
        
        int oldPix[] = this.pixels;
        int newPix[] = new int[width*height];
                   
        // A one-pixel margin keeps every offset below inside the array.
        final int s = 1;
           
        float r, g, b, avg = 0;
        // a is 1 here only so offset can be written as row steps plus or minus one; it is reused
        // for alpha later.
        int a = 1;
        // Offsets follow kernel order: row above (left, centre, right), the same row, then the row
        // below.
        final int offset[] = new int[] { -( width + a ), -width, -( width - a ),
                                         -a, 0, a, width - a, width, width + a };
           
        // The sum of weights becomes the divisor, so kernels with a positive sum keep overall
        // brightness.
        for(int i=0; i < kernel.length; i++) { 
            avg += kernel[i]; 
        }
           
        // Without this, zero-sum kernels (case 3) would divide by zero.
        if (avg == 0f) avg = 1f;
        
        // x walks rows and y walks columns here, the reverse of the names; pos = y + x*width keeps
        // the indexing correct.
        for(int x = s; x < height - s; x++) {
            for (int y = s; y < width - s; y++) {         
                b = 0f;
                g = 0f; 
                r = 0f;
                   
                int pos = y + x * width;
                for (int ind = 0; ind < kernel.length; ind++) {
                    int pix = oldPix[pos + offset[ind]];
                    r += ( ( pix >> 16) & 0xFF ) * kernel[ind];
                    g += ( ( pix >> 8)  & 0xFF ) * kernel[ind];
                    b += ( pix & 0xFF ) * kernel[ind];
                }
                   
               // The unsigned shift gives alpha in 0..255 directly.
               a = ( oldPix[pos] >>> 24);
                   
               // Divides after summing. Case 0 on a flat grey 100 gives 1000 / 10 = 100.
               r /= avg;
               g /= avg;
               b /= avg;
                   
               r = (r > 255f) ? 255f : (r < 0f) ? 0f : r;
               g = (g > 255f) ? 255f : (g < 0f) ? 0f : g;
               b = (b > 255f) ? 255f : (b < 0f) ? 0f : b; 
                   
               // The masks keep each clamped channel in its own byte when the parts are combined.
               newPix[y+x*width] = ((a << 24) & 0xff000000) | (((int) r << 16) & 0x00ff0000) | 
                                   (((int) g << 8) & 0x0000ff00) | (((int) b) & 0x000000ff);
           }
        }
           
        return newPix;
   }
       
    
    
    /**
     * Builds an Image from the stored pixels with alpha processing on.
     */
    public final Image toImage() { 
        return Image.createRGBImage(pixels, width, height, true);
    }
    /**
     * Expects an array of width*height pixels, such as a filter result.
     */
    public final Image toImage(int pixels[]) {
        return Image.createRGBImage(pixels, width, height, true);
    }
    
    /**
     * Applies a color mode to the image. Operates in terms of pixels, so it's slow
     *
     * mode - mode ID to apply
     */
    public final int[] applyMode(int mode) {
        // avg holds the channel mean for the grey-based modes.
        int r = 0, g = 0, b = 0, a = 0, avg = 0;
        // This local array shadows the field; the source is always read as this.pixels. Modes that
        // no branch handles, such as 10, give an unchanged copy.
        final int[] pixels = new int[width*height];
        byte[] test = null;

        // Mode 9 builds a 256-entry lookup table first. Values rise from 0 towards 190 up to index
        // 127, then fall from 192 at 128 to 0 at 255.
        if (mode == 9) {
            byte tes[] = new byte[256];

            // i = 64 gives 192*64/128 = 96.
            for (int i = 0; i < 128; i++) {
                int nxt = (192 * i) / 128;
                tes[i] = (byte) (nxt > 255 ? 255 : nxt);
            }
            // i = 200 gives 192*55/127 = 83 and i = 255 gives 0.
            for (int i = 128; i < 256; i++) {
                int next = (192 * (255 - i)) / 127;
                tes[i] = (byte) (next > 255 ? 255 : next);
            }
            test = tes;
        }

        // Mode 5 is a 3x3 box average and returns early.
        if (mode == 5) {
            int w = width;

            // Runs over flat indices from w+1 to length-2-w, so neighbours i±1 and i±w stay in
            // range. Entries before and after that range stay 0 in the result.
            for (int i = w + 1; i < pixels.length - 1 - w; i++) {

                a = this.pixels[i] >>> 24;
                int r1 = (this.pixels[i - 1 - w] >> 16) & 0xFF, g1 = (this.pixels[i - 1 - w] >> 8) & 0xFF, b1 = this.pixels[i - 1 - w] & 0xFF,
                        r2 = (this.pixels[i - w] >> 16) & 0xFF, g2 = (this.pixels[i - w] >> 8) & 0xFF, b2 = this.pixels[i - w] & 0xFF,
                        r3 = (this.pixels[i + 1 - w] >> 16) & 0xFF, g3 = (this.pixels[i + 1 - w] >> 8) & 0xFF, b3 = this.pixels[i + 1 - w] & 0xFF,
                        r4 = (this.pixels[i - 1] >> 16) & 0xFF, g4 = (this.pixels[i - 1] >> 8) & 0xFF, b4 = this.pixels[i - 1] & 0xFF,
                        r5 = (this.pixels[i] >> 16) & 0xFF, g5 = (this.pixels[i] >> 8) & 0xFF, b5 = this.pixels[i] & 0xFF,
                        r6 = (this.pixels[1 + i] >> 16) & 0xFF, g6 = (this.pixels[1 + i] >> 8) & 0xFF, b6 = this.pixels[i + 1] & 0xFF,
                        r7 = (this.pixels[i - 1 + w] >> 16) & 0xFF, g7 = (this.pixels[i - 1 + w] >> 8) & 0xFF, b7 = this.pixels[i - 1 + w] & 0xFF,
                        r8 = (this.pixels[i + w] >> 16) & 0xFF, g8 = (this.pixels[i + w] >> 8) & 0xFF, b8 = this.pixels[i + w] & 0xFF,
                        r9 = (this.pixels[i + 1 + w] >> 16) & 0xFF, g9 = (this.pixels[i + 1 + w] >> 8) & 0xFF, b9 = this.pixels[i + 1 + w] & 0xFF;

                // Integer division by 9 rounds down: nine values summing to 899 give 99.
                r = (r1 + r2 + r3 + r4 + r5 + r6 + r7 + r8 + r9) / 9;
                g = (g1 + g2 + g3 + g4 + g5 + g6 + g7 + g8 + g9) / 9;
                b = (b1 + b2 + b3 + b4 + b5 + b6 + b7 + b8 + b9) / 9;

                pixels[i] = a << 24 | r << 16 | g << 8 | b;
            }

            // Mode 5 returns here and never reaches the per-pixel loop.
            return pixels;
        }

        // Modes 0-4 and 6-12 share this loop; each branch changes r, g and b, and the pixel is
        // rebuilt with its own alpha.
        for (int i = 0; i < pixels.length; i++) {
            a = this.pixels[i] >>> 24;
            r = (this.pixels[i] >> 16) & 0xFF;
            g = (this.pixels[i] >> 8) & 0xFF;
            b = this.pixels[i] & 0xFF;
            // Mode 0 is grey by plain average, mode 1 inverts, modes 2 and 3 darken or lighten by
            // 20 with clamping.
            if (mode == 0) {
                avg = (r + g + b) / 3;
                r = g = b = avg;
            } else if (mode == 1) {
                r = 255 - r;
                g = 255 - g;
                b = 255 - b;
            } else if (mode == 2) {
                r = (r - 20 < 0) ? 0 : r - 20;
                g = (g - 20 < 0) ? 0 : g - 20;
                b = (b - 20 < 0) ? 0 : b - 20;
            } else if (mode == 3) {
                r = (r + 20 > 255) ? 255 : r + 20;
                g = (g + 20 > 255) ? 255 : g + 20;
                b = (b + 20 > 255) ? 255 : b + 20;
            } else if (mode == 4) {
                // Grey with a warm tint: avg 200 gives b 200, g 240 and r 280 clamped to 255.
                avg = (r + g + b) / 3;
                b = avg;
                g = b + 40;
                r = b + 80;
                r = r > 255 ? 255 : r;
                g = g > 255 ? 255 : g;
            } else if ( mode == 6 ) {
                // When the random remainder is below 4 (never for the first pixel), this pixel's
                // colour is also written one place to the left. The read-back leaves r, g and b as
                // they were, so pixels[i] gets the same colour and the image looks smeared.
                if ((Main.Config.random.nextInt() % 10) < 4 && i > 0) {
                    pixels[i-1] = a << 24 | r << 16 | g << 8 | b;
                    a = pixels[i-1] >>> 24;
                    r = (pixels[i-1] >> 16) & 0xFF;
                    g = (pixels[i-1] >> 8) & 0xFF;
                    b = pixels[i-1] & 0xFF;
                }
            } else if (mode == 7) {
                // Hard threshold: only an average above 128 becomes white, and 128 itself becomes
                // black.
                avg = (r + g + b) / 3;
                
                if ( avg > 128 ) {
                    r = g = b = 255;
                } else {
                    r = g = b = 0;
                }
            } else if (mode == 8) {
                // Rounds each channel down to a multiple of 32 (200 becomes 192), leaving 8 levels
                // per channel.
                r = ((r%32)==0) ? r : r - r%32;
                g = ((g%32)==0) ? g : g - g%32;
                b = ((b%32)==0) ? b : b - b%32;
            } else if (mode == 9) {
                r = test[r] & 0xFF;
                g = test[g] & 0xFF;
                b = test[b] & 0xFF;
            } else if (mode == 11) {
                avg = (r+g+b) / 3;
                
                // The sums are clamped. For white (255,255,255) avg is 255 and nothing changes.
                // For (200,0,0), avg is 66 and red becomes 389, clamped so that it cannot spill into the
                // neighbouring bits when packed.
                r += (255-avg);
                g += (255-avg);
                b += (255-avg);
                r = r > 255 ? 255 : r;
                g = g > 255 ? 255 : g;
                b = b > 255 ? 255 : b;
            } else if (mode == 12) {
                // Folds each channel around the middle: 0 and 255 both become 254, while 127 and
                // 128 both become 0.
                r = r > 127 ? 2 * (r - 128) : 2 * (127 - r);
                g = g > 127 ? 2 * (g - 128) : 2 * (127 - g);
                b = b > 127 ? 2 * (b - 128) : 2 * (127 - b);
            }

            // Every branch keeps channels in 0..255, so they pack into separate bytes.
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }

        return pixels;
    }

    
    /**
     * Applies mode of color tones to pixels.
     *
     * 0 - halves the saturation
     * 1 - xor of each channel with 127
     * 2 - or of each channel with 127
     * 3 - raises the saturation
     * 4 - black and white threshold
     * 5 - posterize
     *
     * mode - mode ID to apply
     */
    public final int[] applyTone(int mode) {
        // Unlike applyMode, every mode here goes through one loop and one final clamp.
        final int mixPixels[] = new int[width*height];
        int r = 0, g = 0, b = 0, avg = 0, a = 0;

        // Modes other than 0-5 only pass through the clamp and give a copy.
        for (int q = 0; q < mixPixels.length; q++) {
            a = pixels[q] >>> 24;
            r = (this.pixels[q] >> 16) & 0xFF;
            g = (this.pixels[q] >> 8) & 0xFF;
            b = this.pixels[q] & 0xFF;
            if (mode == 0) {
                avg = (r + g + b) / 3;
                // Moves each channel about halfway to the average. (200,100,0) with avg 100 gives
                // 149, 100 and 51, since integer division truncates towards zero.
                r = avg + (r - avg) * 127 / 255;
                g = avg + (g - avg) * 127 / 255;
                b = avg + (b - avg) * 127 / 255;
            } else if (mode == 1) {
                // XOR with 127 flips the low seven bits and keeps the top bit, so 0 becomes 127
                // and 200 becomes 183.
                r = r ^ 127;
                g = g ^ 127;
                b = b ^ 127;
            } else if (mode == 2) {
                r = r | 127;
                g = g | 127;
                b = b | 127;
            } else if (mode == 3) {
                avg = (r + g + b) / 3;
                // Pushes each channel away from the average by about its own distance: r 200 with
                // avg 100 gives 200 + 99 = 299, clamped to 255.
                r = r - (avg - r) * 127 / 128;
                g = g - (avg - g) * 127 / 128;
                b = b - (avg - b) * 127 / 128;
            } else if( mode == 4 ) {
                // This threshold counts an average of exactly 127 as white, unlike applyMode mode
                // 7.
                avg = (r + g + b) / 3;
                
                if ( avg >= 127 ) {
                    r = g = b = 255;
                } else {
                    r = g = b = 0;
                }
            } else if ( mode == 5 ) {
                // Leaves only 0, 127 and 254: 200 becomes 127 and 255 becomes 254.
                r = r - (r % 127);
                g = g - (g % 127);
                b = b - (b % 127);
            }

            // Modes 3 and 0 can go outside 0..255; the clamp keeps packed bytes from spilling.
            r = r > 255 ? 255 : r < 0 ? 0 : r;
            g = g > 255 ? 255 : g < 0 ? 0 : g;
            b = b > 255 ? 255 : b < 0 ? 0 : b;

            mixPixels[q] = a << 24 | r << 16 | g << 8 | b;
        }
        
        return mixPixels;
    }

    
    /**
     * Rotates the image on 90 degrees
     * 
     * Algorithm is:
     * X2 = cosO(X1-X0) + sinO(Y1-Y0) + X0
     * Y2 = -(sinO(X1-X0) - cosO(Y1-Y0)) + Y0
     * 
     * O - angle, (X2, Y2) - rotated coords.
     */
    public final int[] rotate() {
        // curveValue(90) is 1000, so sinO is 1000 and the divide by 1000 below turns it back into
        // 1.
        int sinO = this.curveValue(90);
        // curveValue(0) is curveTable[0], which is 0, so the cosine terms drop out of both
        // formulas.
        int cosO = this.curveValue(0);
        final int x0= width / 2;
        final int y0 = height / 2;
        int X2;
        int Y2;
        final int NEWPIXELS[] = new int[width*height];
        
        for(int y = 0; y < height; y++) { 
            for(int x = 0; x < width; x++) { 
                NEWPIXELS[y*width+x] = 0;
                  
                // With cosO 0 and sinO 1000 this gives X2 = (y - y0) + x0: the source column comes
                // from the output row, relative to the centre.
                X2 = (int) (1 * (cosO * (x-x0) + sinO * (y-y0)) / 1000) + x0;
                Y2 = -(int) (1 * (sinO * (x-x0) - cosO * (y-y0)) / 1000) + y0;
                  
                // Source points outside the image leave the output pixel 0, fully transparent. For
                // non-square images the rotated picture only partly fills the frame.
                if (Y2 >= 0 && X2 >= 0 && Y2 < height && X2 < width)
                   NEWPIXELS[y*width+x] = pixels[Y2*width+X2];
            }
        }
         
        return NEWPIXELS; 
    }
    
    
    /**
     * Distorts the pixels in the image, around the point,
     * by given radius and strength. Takes a pixels of image,
     * making space around the point by given radius and move
     * the area towards the point. Works on the image's own pixels.
     * 
     * (x0, y0) - center of the circle
     * (x1, y1) - point on the circle, sets the radius
     * circle - strength of distortion
     */
    public final int[] distort(final int x0, final int y0,int x1, int y1, 
                               double circle) {
        // sq is the squared distance from the centre to (x1, y1); x1 and y1 are reused later as
        // loop coordinates.
        final int sq = (x1 - x0)*(x1 - x0) + (y1 - y0)*(y1 - y0);
        double distortion = 0.0;
        int calcX = 0, calcY = 0;

        // The radius is rounded down: sq = 50 gives r = 7.
        final int r = ((int) Math.sqrt( sq ));
        
        // A zero radius returns the stored array itself, unchanged, not a copy.
        if (r == 0) return pixels;
        
        // A snapshot of the (2r+1) x (2r+1) square around the centre, so the writes below never
        // read pixels they have already moved. Cells outside the image stay 0.
        final int around[] = new int[((int)((r<<1)+1))*((int)((r<<1)+1))];
        final int sx = x0-r, ex = sx+((r<<1)+1);
        final int sy = y0-r, ey = sy+((r<<1)+1);
        
        // Only the part of the square inside the image is copied; (xx - sx, yy - sy) is the cell's
        // position in the snapshot.
        for(int xx = (sx < 0) ? 0 : sx; xx < ex && xx < width; xx++) {
            for(int yy = (sy < 0) ? 0 : sy; yy < ey && yy < height; yy++) { 
              around[(xx-sx) + (yy-sy)*((r<<1)+1)] = pixels[xx + yy*width];
            }
        }

        // oX is the row offset and oY the column offset, despite their names.
        for(int oX = -r; oX <= r; oX++) {
             y1 = y0+oX; calcY = 0;
             if(y1 >= 0 && y1 < height) {
                 // iter is half the width of the circle at this row, so only pixels inside the
                 // circle are rewritten.
                 final int iter = (int) Math.sqrt(sq-oX*oX);
                 for(int oY = -iter; oY <= iter; oY++) {
                    x1 = x0+oY; calcX = 0;
                    if(x1 >= 0 && x1 < width) {
                        // The factor runs from 1 - circle at the centre to 1 on the edge. With r =
                        // 8 and circle 0.5, a pixel 4 away gets 0.75 and samples from about 3
                        // away, which magnifies the middle.
                        distortion = (Math.sqrt(oY*oY+oX*oX)/r)*circle + 1.0 - circle;
                        // Adding r turns the offset into a snapshot index, and + 0.5 rounds it to
                        // the nearest cell.
                        calcX = (int)((double)(r+(oY*distortion)) + 0.5);
                        calcY = (int)((double)(r+(oX*distortion)) + 0.5);
                        
                        // Clamps to 0..2r so the snapshot index stays inside around.
                        calcX = (calcX > (int)(r << 1)) ? (int)(r << 1) : calcX;
                        calcX = (calcX < 0) ? 0 : calcX;
                        calcY = (calcY > (int)(r << 1)) ? (int)(r << 1) : calcY;
                        calcY = (calcY < 0) ? 0 : calcY;

                        // Writes straight into the stored pixels, so later filters and toImage()
                        // see the distortion.
                        pixels[x1+y1*width] = around[calcX+calcY*((r<<1)+1)];
                    }
                 }
             }
        }
  
        // The returned array is the stored one, not a copy.
        return pixels;
    }    
    
    /**
     * Gradient edge detector: per channel it sums horizontal and vertical 3x3 differences, takes
     * their magnitude, scales it down and keeps the alpha.
     */
    public final int[] edgeDetect() {
        final int results[] = new int[width*height];
        int rr = 0, rg = 0, rb = 0, 
            gr = 0, gg = 0, gb = 0,
            tl, tc, tr,
            l, r, a;
        int pos = 0;
        // Uniform -1/0/+1 weights: sobel_y compares the row below with the row above, sobel_x the
        // right column with the left.
        final float sobel_y[] = new float[] { -1f,-1f,-1f, 0f,0f,0f, 1f,1f,1f }; 
        final float sobel_x[] = new float[] { -1f,0f,1f, -1f,0f,1f, -1f,0f,1f };
          
        for(int j = 0; j < height; j++) { 
            for(int i = 0; i < width; i++) {    
                // All accumulators restart for each pixel; tl, tc and tr hold channel values first
                // and the results later.
                tl = tc = tr = l = r = rr = rg = rb = gr = gg = gb = 0;
                a = pixels[j*width+i] >>> 24;

                     
                for(int e = -1; e <= 1; e++) {
                    // A neighbour row outside the image is replaced by the current row, which
                    // repeats the border instead of reading outside the array.
                    int vPos = (j+e >= 0 && j+e < height) ? (j+e)*width : j*width;
                             
                    for(int p = -1; p <= 1; p++) {
                        // The same substitution for columns.
                        int hPos = (i+p >= 0 && i+p < width) ? i+p : i;          
                        final int pix = pixels[vPos+hPos];
                        // r and l are reused for the x and y kernel weights of this neighbour, not
                        // colour values.
                        r = (int) sobel_x[(3*(e+1))+(1+p)];
                        l = (int) sobel_y[(3*(e+1))+(1+p)];
                    
                        tl = (pix >> 16) & 0xFF;    tc = (pix >> 8) & 0xFF;    tr = pix & 0xFF;
                        rr += l * tl;                       rg += l * tc;            rb += l * tr;
                        gr += r * tl;                        gg += r * tc;            gb += r * tr;
                    }
                }

                // Magnitude over 1.8: a full step from 0 to 255 gives 765 in one direction and 765
                // / 1.8 = 425, clamped to 255.
                tl = (int)(Math.sqrt( rr*rr + gr*gr )/1.8);
                tc = (int)(Math.sqrt( rg*rg + gg*gg )/1.8);
                tr = (int)(Math.sqrt( rb*rb + gb*gb )/1.8);
                tl = (tl > 255) ? 255 : tl < 0 ? 0 : tl;
                tc = (tc > 255) ? 255 : tc < 0 ? 0 : tc;
                tr = (tr > 255) ? 255 : tr < 0 ? 0 : tr;
             
                // pos advances in the same row-major order as j*width+i.
                results[pos++] = a << 24 | tl << 16 | tc << 8 | tr;         
            }
        }
        
        return results;
    }
    
    
    /**
     * For each pixel and channel, picks the most frequent value in a 7x7 window clipped at the
     * image edges, and keeps the pixel's alpha.
     */
    public final int[] median() {
        final int rrrr[] = new int[width*height];
        int i;
        int maxr=0,maxb=0,maxg=0,a;
        int pos = 0;
        final int histR[] = new int[256];
        final int histG[] = new int[256];
        final int histB[] = new int[256];
          
        for(int j = 0; j < height; j++) { 
            for(int p = 0; p < width; p++) {
                // The three 256-bin histograms are cleared for every pixel, because each window is
                // counted again from scratch.
                for(i = 0; i < 256; i++) {
                    histB[i] = histG[i] = histR[i] = 0;
                }
                 
                // Offsets -3..3 make the window 7 wide; neighbours outside the image are skipped,
                // so a corner window holds 16 pixels.
                for(int e = -3; e < 4; e++) {
                    if (j+e < 0 || j+e >= height) continue;
                    for(int u = -3; u < 4; u++) { 
                         if (p+u < 0 || p+u >= width) continue;
                         
                         int pix = this.pixels[(p+u) + (j+e)*width];                        
                         histR[(pix>>16)&0xFF]++;
                         histG[(pix>>8)&0xFF]++;
                         histB[pix&0xFF]++;
                    }                  
                }
                 
                maxr = maxg = maxb = 0;
                // The strict > keeps the lowest value when counts tie; if all counts are equal the
                // result is 0.
                for(i = 1; i < 256; i++) {
                    maxr = histR[i] > histR[maxr] ? i : maxr;
                    maxg = histG[i] > histG[maxg] ? i : maxg;
                    maxb = histB[i] > histB[maxb] ? i : maxb;
                }   
                   
                a=pixels[(j*width)+p] >>> 24;        
                // The alpha comes from the centre pixel, not from the window.
                rrrr[pos++] = a << 24 | maxr<<16 | maxg<<8 | maxb;
            }
        }
        
        return rrrr;
    }
    
    
    /**
     * 3x3 box blur on all four channels, alpha included, averaging only the neighbours that lie
     * inside the image.
     */
    public final int[] blur() {
        int z [] = new int[height * width];
        int q = 0;
        int idx = 0;
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, s = 0, row = 0;
                
                // Rows and columns outside the image are skipped rather than repeated.
                for (int i = y - 1; i <= y + 1; i++) {
                    if(i >= 0 && i < height) {
                        row = i*width;
                        
                        for(int j = x - 1; j <= x + 1; j++) {
                            if (j >= 0 && j < width) { 
                                s = pixels[row+j];
                                a += s >>>24;
                                 r += (s>>16)&0xFF;
                                 g += (s>>8)&0xFF;
                                 b += s&0xFF;
                                 // q counts the pixels that contributed: 4 at a corner, 6 on an
                                 // edge, 9 inside.
                                 ++q;
                            }
                        }
                   }
               }                    
                  
               // Each channel is divided by q, rounding down, so borders are not darkened by
               // missing neighbours.
               z[idx] = (a/q)<<24 |((r/q)<<16) |((g/q)<<8) |(b/q);
               q=0;
               ++idx;
           }   
       }
       
       return z;
    }
    
    
    /**
     * Shift image hue
     */
    public final int[] shiftHue() {
        // One three-element array is passed back to rgbToHsv on every pixel.
        float hsl[] = new float[3];
        final int temp[] = new int[pixels.length];

        for (int i = 0; i < pixels.length; i++) {
            final int a = pixels[i] >>> 24,
                      r = (pixels[i] >> 16) & 0xFF,
                      g = (pixels[i] >> 8) & 0xFF,
                      b = pixels[i] & 0xFF;            
         
            // Converts using ColorUtil's HSV routines, whatever the variable name says.
            hsl = ColorUtil.rgbToHsv(r, g, b, hsl);
            // Adds 30 to the first component only; saturation and value are left alone.
            hsl[0] += 30f;
            
            temp[i] = a << 24 | ColorUtil.hsvToRgb(hsl[0], hsl[1], hsl[2]);
        }

        return temp;
    }
    
    
    /**
     * Sine of an angle from 0 to 90 degrees, in thousandths, read from curveTable.
     */
    private int curveValue(int angle) {
        int cp = angle / 5;

        // Multiples of 5 index the table directly: 90 gives curveTable[18] = 1000.
        if ((angle % 5) == 0) {
            return curveTable[cp];
        } else {
            // Otherwise it interpolates linearly between neighbours: angle 7 gives 87 + (174 -
            // 87)*2/5 = 121.
            int nCurve = curveTable[cp + 1];
            return (((nCurve - curveTable[cp]) * (angle % 5)) / 5) + curveTable[cp];
        }
    }
    
    /**
     * Leaves pixels null and the size 0, so only the static helpers are useful on such an
     * instance.
     */
    public ImageTools() { 
        
    }

    /**
     * Lists files and folders in the directory of current connection
     * at the moment of call. If parameter is "/", method lists
     * all configured file system roots. Also lists only visible files.
     *
     * Method returns an array with directories first; unless
     * Main.Theme.flat is set, the names are sorted before.
     *
     * dirPath - The path of connection
     */
    public static String[] listFiles(String dirPath) {
        Enumeration e = null;
        final Vector result = new Vector();
        FileConnection fc = null;

        try {
            // "/" lists the file system roots instead of opening a directory.
            if( "/".equals( dirPath ) ) {
                e = FileSystemRegistry.listRoots();
            } else {
                fc = (FileConnection) Connector.open("file://" + dirPath, Connector.READ);
                e = fc.list();
            }
            
            // Directory entries from the platform end in "/", which dirsFirst relies on.
            while (e.hasMoreElements()) {
                result.addElement(((String) e.nextElement()));
            }

            // Only a directory listing opens a connection; the roots case has nothing to close.
            if (fc != null) {
                fc.close();
            }
        } catch (IOException ioe) {
            // On an IOException the entries read so far, possibly none, are still sorted and
            // returned.
            ioe.printStackTrace();
        }
        
        // Both paths put directories first; only sortByName also orders names.
        return (Main.Theme.flat) ? dirsFirst(result) : sortByName(result);
    }
    
    
    /**
     * Returns true if configured file or directory exists.
     *  
     * filename - full path to the file which you want to check.
     */
    public static boolean fileExists(String filename) {
        // The connection is opened read-only and closed before the result is returned.
        try {
            final FileConnection fc = (FileConnection) Connector.open("file://" +
                                                                      filename,
                                                                      Connector.READ);
            final boolean exist = fc.exists();
            fc.close();

            return exist;
        } catch (Exception e) {
        }

        // Any failure to open or query counts as not existing.
        return false;
    }
    
    
    /**
     * Deletes the configured file or directory.
     * 
     * filename - full path to the file or directory which must be deleted.
     */
    public static void deleteFile(String filename) {
        try {
            // Opened without a mode, so in read-write mode as delete needs; failures are ignored.
            final FileConnection fcon = (FileConnection) Connector.open("file://" + filename);
            fcon.delete();

            fcon.close();
        } catch (Exception e) {
        }
    }    

    
    /**
     * Return the image from FileSystem.
     */
    public static Image loadImage(String path, String filename) {
        // A 1x1 image is the result when every decoder fails, so callers never get null.
        Image im = Image.createImage(1,1);
        final String name = path + filename;
        final String fullpath = (name.startsWith("file://")) ? name : "file://" + name;

        FileConnection c = null;
        InputStream i = null;

        // Tries the platform decoder first; the fallbacks below run only when it throws.
        try {
            c = (FileConnection)Connector.open(fullpath, Connector.READ);
            i = c.openInputStream();
            im = Image.createImage(i);
            i.close();
            c.close();
        } catch(Exception e) {
            try {
                // The first connection is closed before a fallback decoder opens the file again.
                if( i != null ) i.close();
                if( c != null ) c.close();
                // The fallback is chosen by extension, ignoring case.
                if( filename.toLowerCase().endsWith(".bmp") ) {                                
                    c = (FileConnection)Connector.open(fullpath, Connector.READ);
                    i = (InputStream)c.openInputStream();
                    final BmpDecoder dbi = new BmpDecoder();
                    dbi.decode(i);

                    im = dbi.toImage();
                    i.close();
                    c.close();
                } else if( filename.toLowerCase().endsWith(".psd") ) {
                    c = (FileConnection)Connector.open(fullpath, Connector.READ);
                    i = (InputStream)c.openInputStream();

                    final PsdReader psd = new PsdReader();
                    psd.load( i );
                    im = psd.getImage( 0 );
                    i.close();
                    c.close();
                } else if( filename.toLowerCase().endsWith(".ppm") ||
                           filename.toLowerCase().endsWith(".pbm") ||
                           filename.toLowerCase().endsWith(".pgm") ) {
                    c = (FileConnection)Connector.open(fullpath, Connector.READ);
                    i = (InputStream)c.openInputStream();
                    final PnmDecoder ppm = new PnmDecoder();
                    final Image decoded = ppm.decode( i );
                    // A null from the PNM decoder keeps the 1x1 image.
                    im = (decoded != null) ? decoded : im;
                    i.close();
                    c.close();
                } else {
                    // Any other extension is retried with its first and last bytes swapped back.
                    final Image reversed = loadReversed(path, filename);
                    im = (reversed != null) ? reversed : im;
                }
            } catch( Exception ee ) {
                // Errors in the fallback are swallowed and the last value of im is returned.
                System.gc();
            }
        }

        return im;
    }
    
    
    /**
     * Decodes the file with JpegDecoder and returns null on any error.
     */
    public static Image loadImageWithDecoder(String path, String filename) {
        Image im = null;
        final String name = path + filename;
        final String fullpath = (name.startsWith("file://")) ? name : "file://" + name;

        FileConnection c = null;
        InputStream i = null;

        try {
            c = (FileConnection)Connector.open(fullpath, Connector.READ);
            i = (InputStream)c.openInputStream();
            // The stream is handed to the static decoder whole.
            im = JpegDecoder.decode( i );
            i.close();
            c.close();
        } catch( Exception e ) {
            e.printStackTrace();
            System.gc();
        }

        return im;
    }
    
    
    public static Image loadFontSample(String path, String filename) {
        Image im = Image.createImage(1,1);
        
        FileConnection c = null;
        DataInputStream i = null;
        
        try {
            c = (FileConnection)Connector.open("file://" + path + filename, Connector.READ);
            i = c.openDataInputStream();
            final BitmapFont fnt = new BitmapFont(i);
            // A fixed sample string rendered in the loaded font as a preview.
            final String text = "Abc\u0410\u0431\u0432123";
            // The image is sized exactly to the rendered string's width and the font height.
            final int w = fnt.stringWidth(text); final int h = fnt.getHeight(false);
            
            // Image.createImage(w, h) gives a mutable image, so a Graphics can draw on it.
            im = Image.createImage(w,h);
            final Graphics g = im.getGraphics();
            // BitmapFont draws through this adapter instead of a bare Graphics.
            final GraphicsAdapter ggg = new GraphicsAdapter(g, false);
            fnt.drawString(ggg, 0, 0, text);
            i.close();
            c.close();
        } catch(Exception e) {
            System.gc();
        }

        return im;    
    }

    
    /**
     * Returns file input stream for the 
     * file in the configured path.
     * 
     * fullpath - the full path of the file.
     */
    public static InputStream openStream(String fullpath) {
        InputStream i = null;
        FileConnection c = null;
        fullpath = (fullpath.startsWith("file://")) ? fullpath : "file://" + fullpath;
        
        try {
            c = (FileConnection) Connector.open(fullpath, Connector.READ);
            i = c.openInputStream();
        } catch (Exception e) {
        }
                
        // Returns null if opening fails; only the stream is returned, not its FileConnection.
        return i;
    }
    
    
    /**
     * Reads the whole file, swaps a number of leading bytes with the same number of trailing
     * bytes, then decodes the result as an image. Returns null on any failure.
     */
    private static Image loadReversed(String path, String filename) {
        int i;
        Image im = null;
        
        try {            
            final FileConnection r = (FileConnection) Connector.open("file://" + path + filename, 
                                                                     Connector.READ);
            // The whole file is read into memory, so its size must fit in an int.
            final byte[] b = new byte[(int)r.fileSize()];
            final DataInputStream d = r.openDataInputStream();
            d.read(b, 0, b.length);

            d.close();
            r.close();
           
            // The count depends on file length: 95 bytes gives 10 + 5 = 15, 150 gives 50 + 10 =
            // 60, 1000 gives 100 + 0 = 100.
            i = b.length < 100 ? 10 + b.length % 10 : 
                b.length < 200 ? 50 + b.length % 20 :
                b.length < 300 ? 80 + b.length % 20 : 100 + b.length % 50;

            // Byte g is exchanged with byte length-1-g, mirroring both ends.
            for (int g = 0; g < i; g++) {
                final byte fd = b[g];
                b[g] = b[b.length - g - 1];
                b[b.length - g - 1] = fd;
            }
            
            // The changed buffer goes to the platform decoder.
            im = Image.createImage(b, 0, b.length);
        } catch (Exception e) { }

        return im;
    }
    
    /**
     * Loads the file into one of three slots and remembers its name.
     * 
     * n - the slot to load into, 1 to 3
     */
    public static void loadFont(String path, String file, int n) {
        DataInputStream dis = null;
        FileConnection r = null;

        try {                        
            r = (FileConnection) Connector.open("file://" + path + file, 
                                                Connector.READ);
            dis = r.openDataInputStream();

            // Values of n outside 1..3 open and close the file without changing any font.
            switch (n) {
                case 1:
                    Main.Config.ppfFont = new BitmapFont(dis);
                    Main.Config.ppfFontName = file;
                    break;
                case 2:
                    Main.Config.ttfFont = new BitmapFont(dis);
                    Main.Config.ttfFontName = file;
                    break;
                case 3:
                    Main.Config.bitmapFont = new BitmapFont(dis);
                    Main.Config.bitmapFontName = file;
                    break;
            }

            dis.close();
            r.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Creates a strip of the frames of the selected ani for the preview,
     * unless a png with that name already exists.
     * 
     * to - displayable passed on with the strip
     */
    public static void saveFrameStrip(Displayable to, String path, String file) {
        try {
            final FileConnection f = (FileConnection) Connector.open("file://" + path + file, 
                                                                     Connector.READ);
            final InputStream i = f.openInputStream();
                
            // This skips the build when a cached png strip already exists in Config.lastDirectory.
            final boolean build = !fileExists(Main.Config.lastDirectory + file + ".png");
            
            // The strip is built and saved only when no png for this file is found.
            if (build) {            
                Main.Config.savedImage = buildStrip(i);
                // Quality 0 and format 2 are set before ImageWriter is constructed, and quality
                // goes back to 85 afterwards.
                Main.Config.saveQuality = 0;
                Main.Config.saveFormat = 2;

                new ImageWriter(to, file);
                Main.Config.saveQuality = 85;
            }

            f.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Creates and returns the strip of frames
     * of the image.
     * 
     * rez - stream of the image resource
     */
    private static Image buildStrip(InputStream rez) {    
        int i;
        final GifDecoder gif = new GifDecoder();
        gif.load(rez);
        i = gif.getFrameCount();
        
        ProgressBar.label = Main.Strings.values[149];
        // Sets the progress label and total before the frames are decoded.
        ProgressBar.total = i-2;
    
        Graphics g;    
        Image im = gif.getFrame(0);
        
        // Every frame slot uses the width and height of frame 0.
        final int w = im.getWidth();
        im = Image.createImage(w*i, im.getHeight());
        g = im.getGraphics();
        // The canvas is filled with key colour 0xfe00fd so uncovered areas can be told apart.
        g.setColor(0xfe00fd);
        g.fillRect(0,0,im.getWidth(),im.getHeight());
        
        // Frames sit side by side left to right; frame d starts at x = w*d.
        for(int d = 0; d < i; d++) {
            g.drawImage(gif.getFrame(d), w*d, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        // The filled canvas goes through ColorUtil.removeKeyColor before it is returned.
        return ColorUtil.removeKeyColor( im );
    }
    
    
    /**
     * Exports frames of the ani separately into a new folder.
     * 
     * owner - screen that an error alert returns to
     * path - path of the file
     * name - name of the file
     */
    public static void exportFrames(Displayable owner, String path, String name) {
        try {
            SaveOptionsScreen.extracting = true;
            SaveOptionsScreen.statusText = Main.Strings.values[149];
                                    
            final FileConnection fc = (FileConnection)Connector.open("file://" + path + name);
            final InputStream i = fc.openInputStream();    
            final GifDecoder gif = new GifDecoder();
            gif.load(i);
            final int count = gif.getFrameCount();
            SaveOptionsScreen.totalCount = count;
            
            // Drops the last four characters, expected to be an extension such as ".gif", then
            // replaces dots: "anim.v2.gif" becomes "anim_v2".
            name = name.substring(0, name.length()-4);
            name = name.replace('.', '_');
            
            // The folder sits beside the source file and has its cleaned name.
            FileConnection dir = (FileConnection)Connector.open("file://" + path + name);
            dir.mkdir();
            dir.close();
            
            // Later frame files are written inside the new folder.
            path = path + name + "/";

            for (int i2 = 0; i2 < count; i2++) {
                SaveOptionsScreen.currentIndex = i2;
                final Image frame = gif.getFrame(i2);
                // Frames are numbered from 1, so frame index 0 is written as "1".
                new ImageWriter(owner, path + String.valueOf(i2+1), frame);
            }
            fc.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
        
        // The SaveOptionsScreen flags are reset even when the export fails.
        SaveOptionsScreen.extracting = false;
        SaveOptionsScreen.statusText = "";
    }
    
    
    /**
     * Loads a name and a grid of bytes from the file.
     * 
     * path - path of the file
     * fileName - name of the file
     */
    public static void loadBrush(String path, String fileName) {
        try {
            FileConnection tFile = (FileConnection)Connector.open("file://" + path + fileName, 
                                                                  Connector.READ);
            DataInputStream ddd = tFile.openDataInputStream(); 
            // File layout: a UTF string name, then two shorts (height, width), then height*width
            // bytes row by row.
            Main.Theme.brushName = ddd.readUTF();

            // Height comes first, so the mask is indexed [row][column].
            final short h = ddd.readShort(), w = ddd.readShort();
            Palette.brushMask = new byte[h][w];

            // The column count comes from row 0, since every row has width w.
            for (int i = 0; i < Palette.brushMask.length; i++) {
                for (int j= 0; j < Palette.brushMask[0].length; j++) {
                    Palette.brushMask[i][j] = ddd.readByte();
                }
            }
            ddd.close();
            tFile.close();
            // The brush tools use the mask only while a pattern is enabled.
            if (Palette.brushIndex == 0) {
                // Only index 0 is changed to 1; any other chosen index stays.
                Palette.brushIndex = 1;
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Human-readable size in binary units: 500 gives "500 b", 1536 gives "1.5 Kb", 3145728 gives
     * "3.0 Mb".
     */
    public static String formatSize(long l) {
        final StringBuffer buf = new StringBuffer();
        // Each threshold is the next power of 1024, so each branch divides by the previous one.
        if (l < 1024) { 
            buf.append(Long.toString(l)).append(' ').append('b');
        } else
            if (l < 1048576) {
                buf.append(roundTwo(((double)l) / 1024)).append(' ').append("Kb");
            } else
                if (l < 1073741824) {
                    buf.append(roundTwo(((double)l) / 1048576)).append(' ').
                    append("Mb");
                } else {
                    buf.append(roundTwo(((double)l) / 1073741824)).append(' ').
                    append("Gb");
                }

        return buf.toString();
    }        

    
    /**
     * Rounds half up to two decimals: 1.456 gives floor(146.1)/100 = 1.46. Double.toString drops
     * trailing zeros, so 1.5 prints as "1.5".
     */
    private static String roundTwo(double d) {
        d = Math.floor(d * 100 + 0.5) / 100;
        return Double.toString(d);
    }
    
    
    /**
     * Copies the Vector into an array: first every entry containing "/", then the others, each
     * group in its original order.
     */
    private static String[] dirsFirst(Vector v) {
        final int size = v.size();    
        final String[] array = new String[size];
        int k = 0;
        
        for (int i = 0; i < size; i++) {
            // Roots and directories from the platform end in "/"; file names have none.
            if (((String)v.elementAt(i)).indexOf("/") != -1) {
                array[k] = (String)v.elementAt(i);
                k++;
            }
        }

        // The second pass fills the remaining slots, so k ends equal to size.
        for (int l = 0; l < size; l++) {
            if (((String)v.elementAt(l)).indexOf("/") == -1) {
                array[k] = (String)v.elementAt(l);
                k++;
            }
        }
        
        return array;
    }
    
    /**
     * Bubble sort in place on the Vector, ignoring case, then directories moved to the front.
     */
    private static String[] sortByName(Vector v) {
        for (int i = v.size() - 1; i >= 0; i--) {
            for (int j = 0; j < i; j++) {
                final String s = (String)v.elementAt(j),
                             s1 = (String)v.elementAt(j + 1);
            
                // Compares lowercased copies, so "b" and "B" count as equal and are not swapped.
                if ( s.toLowerCase().compareTo( s1.toLowerCase() ) > 0) {
                    v.setElementAt(s1, j);
                    v.setElementAt(s, j + 1);
                }
            }    
        }

        // dirsFirst keeps the sorted order within each group.
        return dirsFirst(v);
    }

}
