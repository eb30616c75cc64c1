/*
 * Handles two unrelated image jobs. loadImage reads a bundled resource "/res/N.xid", which is a
 * two-byte length followed by that many bytes XORed with a fixed key, and decodes it with
 * Image.createImage. The second constructor writes an Image to a stream as a binary PPM (P6) and
 * steps the ProgressBar once per row. Write errors are rethrown unchanged through sneakyThrow
 * rather than declared.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

public final class ImageIo
{

    public ImageIo()
    {
    }

    /**
     * Any exception, including a missing resource, prints its trace and gives null.
     */
    public final Image loadImage(int imageNumber)
    {
    	InputStream _fileInput = null;
        String filePath = "/res/" + String.valueOf(imageNumber) + ".xid";
        
        try 
        {
            _fileInput = new DataInputStream(this.getClass().getResourceAsStream(filePath));
            
            byte[] imgbytes = null;
            int length = 0;
            
            // read length first
            length = _fileInput.read();
            length |= _fileInput.read() << 8;
            
            imgbytes = new byte[length];
            
            // read the XID'd image file
            ((DataInputStream) _fileInput).readFully(imgbytes, 0, length);
            _fileInput.close();
            
            imgbytes = decode(imgbytes);
            return Image.createImage(imgbytes, 0, imgbytes.length);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return null;
        }
    }
    
    /**
     * XORs in place and returns the same array; applying it twice restores the input.
     */
    private static byte[] decode(byte[] bytes)
    {
        for (int i = 0, j = bytes.length; i < j; i++)
        {
            bytes[i] ^= 0x77;
        }
        return bytes;
    }
    
    /**
     * Alpha is dropped. The stream is neither flushed nor closed here, so the caller still owns
     * it.
     */
    public ImageIo(Image img, OutputStream os)
    {
    	int width = img.getWidth();
    	int height = img.getHeight();
    	int[] rgb = new int[width * height];
    	img.getRGB(rgb, 0, width, 0, 0, width, height);
    	
    	// A 4x3 image gives the header "P6\n4 3\n255\n" followed by 36 pixel bytes.
    	writeString(os, "P6\n");
    	
    	writeString(os, width + " " + height + "\n");
    	
    	writeString(os, "255\n");
    	
    	writePixels(os, width, height, rgb, width);
    }
    
    private static void writeString(OutputStream os, String s)
    {
    	try
    	{
    		os.write(s.getBytes());
    	}
    	catch (Throwable e)
    	{
    		throw sneakyThrow(e);
    	}
	}
    
    /**
     * scansize is the row stride in rgb. One row buffer of width * 3 bytes is reused for every
     * row.
     */
    private static void writePixels(OutputStream os, int width, int height, int[] rgb, int scansize) {
        try
        {
                int offset = 0;
                byte[] buf = new byte[width * 3];
                int y, x;

                // Initialize the progress bar.
                ProgressBar.total =
                        height - 2;

                for (y = 0; y < height; y++) {
                        // Report a progress step.
                    ProgressBar.setProgress(y);
                        
                        int pp = offset + y * scansize;
                        for (x = 0; x < width; x++) {
                                int ppp = pp + x;
                                byte
                                r = (byte) (rgb[ppp] >> 0x10);
                                byte
                                g = (byte) (rgb[ppp] >> 0x08);
                                byte
                                b = (byte) rgb[ppp];
                                buf[x * 3] = r;
                                buf[x * 3 + 1] = g;
                                buf[x * 3 + 2] = b;
                        }
                        os.write(buf);
                }
        } catch (Throwable t) {
        	throw sneakyThrow(t);
        }

}

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
