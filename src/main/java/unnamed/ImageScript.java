/*
 * Runs a small drawing script and returns the image it produces. The stream is decoded byte by
 * byte through Windows1251, split on ';' into commands, and each command is split on spaces into
 * arguments. render executes the commands in order against shared state: the current image, a
 * GraphicsAdapter on it, two colors and a stroke width. Commands that replace the image also
 * replace the adapter, so later drawing lands on the new image. Coordinates may be plain integers
 * or the words w and h, meaning the current image's width and height. The static approxAtan, power
 * and log give approximate math without floating-point library calls.
 */
package unnamed;

import Main.PPM;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageScript
{
	/**
	 * Trimmed commands in script order; empty chunks between semicolons are already dropped.
	 */
	private String[] commands;
	/**
	 * Stays null until create, keep or open runs, so one of them must come before any drawing
	 * command.
	 */
	private Image image = null;
	private GraphicsAdapter canvas;
	private int color1;
	private int color2;
	private int strokeWidth;

	public ImageScript(InputStream inputStream)
	{
		// "create 10 20; color1 ff0000" becomes {"create 10 20", "color1 ff0000"}.
		commands = split(readAll(inputStream), ';');
		strokeWidth = 1;
		color1 = 0x000000;
		color2 = 0xffffff;
	}

	public final Image render()
	{
		String[] lines = commands;
		ImageScript self = this;
		for (int commandNumber = 0; commandNumber < lines.length; commandNumber++)
		{
			String command = lines[commandNumber];
				if (startsWithIgnoreCase(command, "create"))
				{
					String[] parts = split(command, ' ');
					// Here w and h refer to the previous image, so a first create needs plain
					// numbers.
					int width = self.parseCoord(parts[1]);
					int height = self.parseCoord(parts[2]);
					// Releasing the old image first lets it be reclaimed before the new one is
					// allocated.
					self.image = null;
					self.image = Image.createImage(width, height);
					self.canvas = new GraphicsAdapter(self.image.getGraphics(), false);
				}
				else if (startsWithIgnoreCase(command, "keep"))
				{
					try
					{
						self.image = Palette.currentLayer.toImage(true);
					}
					catch (Exception e)
					{
						// If copying the layer fails, the main canvas is set up at screen size and
						// the copy is tried once more; a second failure propagates out of render.
						PPM.host.mainScreen.initCanvas(PPM.host.mainScreen.getWidth(),
								PPM.host.mainScreen.getHeight());
						self.image = Palette.currentLayer.toImage(true);
					}
					self.canvas = new GraphicsAdapter(self.image.getGraphics(), false);
				}
				else if (startsWithIgnoreCase(command, "color1"))
				{
					self.color1 = parseColor(command);
				}
				else if (startsWithIgnoreCase(command, "color2"))
				{
					self.color2 = parseColor(command);
				}
				else
				{
					String[] parts = split(command, ' ');
					if (startsWithIgnoreCase(command, "drawrect"))
					{
						self.canvas.setColor(self.color1);
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						int width = self.parseCoord(parts[3]);
						int height = self.parseCoord(parts[4]);
						self.canvas.drawRect(x, y, width, height);
					}
					else if (startsWithIgnoreCase(command, "fillrect"))
					{
						self.canvas.setColor(self.color1);
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						int width = self.parseCoord(parts[3]);
						int height = self.parseCoord(parts[4]);
						self.canvas.fillRect(x, y, width, height);
					}
					else if (startsWithIgnoreCase(command, "line"))
					{
						self.canvas.setColor(self.color1);
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						int x2 = self.parseCoord(parts[3]);
						int y2 = self.parseCoord(parts[4]);
						// The color is passed in as well, besides being set on the canvas.
						ColorUtil.drawBrushLine(self.canvas, x, y, x2, y2,
								self.strokeWidth, self.color1);
					}
					else if (startsWithIgnoreCase(command, "open"))
					{
						// Copied into a new mutable image, since in MIDP only mutable images allow
						// getGraphics.
						Image loaded = ImageTools.loadImage("", parts[1]);
						self.image = Image.createImage(loaded.getWidth(), loaded.getHeight());
						self.canvas = new GraphicsAdapter(self.image.getGraphics(), false);
						self.canvas.drawImage(loaded, 0, 0);
					}
					else if (startsWithIgnoreCase(command, "getcolor1"))
					{
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						// Samples the image itself, so it sees everything drawn so far.
						self.color1 = ColorUtil.pixelAt(self.image, x, y);
					}
					else if (startsWithIgnoreCase(command, "getcolor2"))
					{
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						self.color2 = ColorUtil.pixelAt(self.image, x, y);
					}
					else if (startsWithIgnoreCase(command, "stroke"))
					{
						// Stroke takes a plain integer; w and h are not accepted.
						self.strokeWidth = Integer.parseInt(parts[1].trim());
					}
					else if (startsWithIgnoreCase(command, "drawarc"))
					{
						self.canvas.setColor(self.color1);
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						int width = self.parseCoord(parts[3]);
						int height = self.parseCoord(parts[4]);
						int startAngle = self.parseCoord(parts[5]);
						// Angles also go through parseCoord, so w and h are accepted there.
						int arcAngle = self.parseCoord(parts[6]);
						ColorUtil.drawThickArc(self.canvas, x, y, width, height,
								startAngle, arcAngle, self.strokeWidth);
					}
					else if (startsWithIgnoreCase(command, "fillarc"))
					{
						self.canvas.setColor(self.color1);
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						int width = self.parseCoord(parts[3]);
						int height = self.parseCoord(parts[4]);
						int startAngle = self.parseCoord(parts[5]);
						int arcAngle = self.parseCoord(parts[6]);
						self.canvas.fillArc(x, y, width, height, startAngle, arcAngle);
					}
					else if (startsWithIgnoreCase(command, "fordrawrect"))
					{
						self.canvas.setColor(self.color1);
						String variable = parts[1];
						int start = self.parseCoord(parts[2]);
						int finish = self.parseCoord(parts[3]);
						int step = self.parseCoord(parts[4]);
						// Inclusive loop: "fordrawrect i 0 30 10 i 0 5 5" draws squares at x = 0,
						// 10, 20 and 30. Only the first occurrence of the variable in each
						// argument is replaced.
						for (int i = start; i <= finish; i += step)
						{
							int x = self.parseCoord(replaceWith(parts[5], variable, i));
							int y = self.parseCoord(replaceWith(parts[6], variable, i));
							int width = self.parseCoord(replaceWith(parts[7], variable, i));
							int height = self.parseCoord(replaceWith(parts[8], variable, i));
							self.canvas.drawRect(x, y, width, height);
						}
					}
					else if (startsWithIgnoreCase(command, "forline"))
					{
						self.canvas.setColor(self.color1);
						String variable = parts[1];
						int start = self.parseCoord(parts[2]);
						int finish = self.parseCoord(parts[3]);
						int step = self.parseCoord(parts[4]);
						for (int i = start; i <= finish; i += step)
						{
							int x = self.parseCoord(replaceWith(parts[5], variable, i));
							int y = self.parseCoord(replaceWith(parts[6], variable, i));
							int width = self.parseCoord(replaceWith(parts[7], variable, i));
							int height = self.parseCoord(replaceWith(parts[8], variable, i));
							// The last two arguments are the line's end point, passed as x2 and
							// y2.
							ColorUtil.drawBrushLine(self.canvas, x, y, width, height, self.strokeWidth, self.color1);
						}
					}
					else if (startsWithIgnoreCase(command, "fillarea"))
					{
						self.canvas.setColor(self.color1);
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						// floodFill returns a separate image, which is copied into a fresh mutable
						// image with a new canvas so later commands draw on the filled result.
						Image tempImg = ColorUtil.floodFill(self.image, x, y, self.color1, 0, false, 1);
						Image temp = Image.createImage(tempImg.getWidth(), tempImg.getHeight());
						self.canvas = new GraphicsAdapter(temp.getGraphics(), false);
						self.canvas.drawImage(tempImg, 0, 0);
						self.image = temp;
					}
					else if (startsWithIgnoreCase(command, "fillbg"))
					{
						self.canvas.setColor(self.color1);
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						
						Image tempImg =
								ColorUtil.floodFill(self.image, x, y, self.color1, self.color2, true, 1);
						
						Image temp = Image.createImage(tempImg.getWidth(), tempImg.getHeight());
						self.canvas = new GraphicsAdapter(temp.getGraphics(), false);
						self.canvas.drawImage(tempImg, 0, 0);
						self.image = temp;
					}
					else if (startsWithIgnoreCase(command, "grad"))
					{
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						int width = self.parseCoord(parts[3]);
						int height = self.parseCoord(parts[4]);
						// Types 0 to 8 pick a gradient filled from color1 and color2; any other
						// value draws nothing.
						int type = self.parseCoord(parts[5]);
						int[] colors = { self.color1, self.color2 };
						if (type == 0)
						{
							ColorUtil.gradientHorizontal(self.canvas, colors, x, y, width, height);
						}
						else if (type == 1)
						{
							ColorUtil.gradientVertical(self.canvas, colors, x, y, width, height);
						}
						else if (type == 2)
						{
							ColorUtil.fillCircleGradient(self.canvas, colors, x, y, width, height);
						}
						else if (type == 3)
						{
							ColorUtil.fillRectGradient(self.canvas, colors, x, y, width, height);
						}
						else if (type == 4)
						{
							ColorUtil.fillEllipseGradient(self.canvas, colors, x, y, width, height);
						}
						else if (type == 5)
						{
							ColorUtil.fillArcGradientRight(self.canvas, colors, x, y, width, height);
						}
						else if (type == 6)
						{
							ColorUtil.fillArcGradientDown(self.canvas, colors, x, y, width, height);
						}
						else if (type == 7)
						{
							ColorUtil.fillRectGradientRight(self.canvas, colors, x, y, width, height);
						}
						else if (type == 8)
						{
							ColorUtil.fillRectGradientDown(self.canvas, colors, x, y, width, height);
						}
					}
					else if (startsWithIgnoreCase(command, "cell"))
					{
						int x = self.parseCoord(parts[1]);
						int y = self.parseCoord(parts[2]);
						int width = self.parseCoord(parts[3]);
						int height = self.parseCoord(parts[4]);
						int distance = self.parseCoord(parts[5]);
						int[] colors = { self.color1, self.color2 };
						ColorUtil.drawCheckerboard(self.canvas, x, y, width, height, distance, colors);
					}
				}

		}
		// Null if the script never created, kept or opened an image.
		return self.image;
	}
	
	/**
	 * Reads the second word as hex. Six digits or fewer get full alpha, so "ff0000" gives
	 * 0xFFFF0000, while "80ff0000" stays 0x80FF0000. parseLong accepts values above 0x7FFFFFFF,
	 * and the int cast keeps the low 32 bits.
	 */
	private static int parseColor(String command)
	{
		String hex;
		int color = (int) Long.parseLong(hex = split(command, ' ')[1].trim(), 16);
		if (hex.length() < 7)
			color = 0xff000000 | color;
		return color;
	}
	
	/**
	 * Replaces only the first place the variable appears, e.g. ("w", "w", 64) gives "64"; with no
	 * match, s comes back unchanged.
	 */
	private static String replaceWith(String s, String variable, int replacement)
	{
		for (int i = 0; i < s.length(); i++)
		{
			int matches = 0;
			for (int k = 0; k < variable.length(); k++)
			{
				if (s.charAt(i + k) == variable.charAt(k))
					matches++;
				else
					break;
			}
			if (matches == variable.length())
			{
				return s.substring(0, i) + replacement + s.substring(i + matches);
			}
		}
		return s;
	}
	
	/**
	 * With a 120x80 image, "w" gives 120 and "h" gives 80. Other text throws NumberFormatException
	 * out of render, as does w or h while no image exists.
	 */
	private int parseCoord(String coord)
	{
		try
		{
			return Integer.parseInt(coord.trim());
		}
		catch (NumberFormatException e)
		{
			String coord2 = coord.trim();
			coord2 = replaceWith(coord2, "h", image.getHeight());
			coord2 = replaceWith(coord2, "w", image.getWidth());
			return Integer.parseInt(coord2);
		}
	}

	/**
	 * Only string is lower-cased, so value must already be lower case, as every caller passes it.
	 */
	private static boolean startsWithIgnoreCase(String string, String value)
	{
		return string.toLowerCase().startsWith(value);
	}

	/**
	 * A read error is printed and whatever was read so far is returned; the stream is closed only
	 * when reading reaches the end.
	 */
	private static String readAll(InputStream inputStream)
	{
		StringBuffer buf = new StringBuffer();
		try
		{
			int i;
			while ((i = inputStream.read()) != -1)
			{
				buf.append(Windows1251.decode((byte) i));
			}
			inputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return buf.toString();
	}

	/**
	 * Consecutive or trailing delimiters produce no entry, so "a;;b;" gives {"a", "b"}. Each chunk
	 * is trimmed.
	 */
	private static String[] split(String s, char delim)
	{
		Vector chunks = new Vector();

		int ch = 0;
		StringBuffer chunk = new StringBuffer();
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			if ((ch = s.charAt(i)) == delim)
			{
				if (chunk.length() > 0)
				{
					chunks.addElement(chunk.toString().trim());
					chunk = new StringBuffer();
				}
				continue;
			}
			chunk.append((char) ch);
		}

		if (chunk.length() > 0)
		{
			chunks.addElement(chunk.toString().trim());
		}

		String[] ret = new String[chunks.size()];
		chunks.copyInto(ret);
		return ret;
	}

	/**
	 * Leaves commands null, so only the static helpers work on an instance made this way.
	 */
	public ImageScript()
	{
	}
	
	
    /**
     * Approximates the arc tangent of x; i.e. the inverse of the
     * function tan(). The tangent of the return value is about x.
     *
     * @param x The number whose arctangent is to be computed.
     */
    public static double approxAtan(double x)
    {
        final double SQRT3 = 1.7320508075688772;
        final double PI_DIV6 = Math.PI / 6.0;
        final double PI_DIV2 = Math.PI / 2.0;

        double y,y2;
        boolean chg_sgn,hi_val;
        int l;

        // If x is less than 0, return -atan(-x)
        chg_sgn = false;
        if( x < 0.0 ) {
            chg_sgn = true;
            x = -x;
        }

        //  If x is greater than 1, return pi/2 - atan(1.0/x)
        hi_val = false;
        if( x > 1.0 ) {
            hi_val = true;
            x = 1.0/x;
        }

        //  While x is greater than pi/12, replace it by tan(atan(x) - pi/6)
        //  and count the steps in l.
        l = 0;
        // Each pass subtracts pi/6 from the angle. For x = 1, two passes give about -0.268, the
        // polynomial gives about -0.2618, and adding 2 * pi/6 yields about 0.785, which is pi/4.
        while( x > PI_DIV6/2.0 )
        {
            l += 1;
            x  = ((SQRT3 * x - 1.0) * (1.0 / (x + SQRT3)));
        }

        //  Compute the arctangent of the modified argument.
        y2 = x*x;
        y = (0.55913709 / (y2 + 1.4087812) + 0.60310579 - y2 * 0.05160454) * x;

        //  Add the total of the multiples of pi/6 to the result.
        //  then take the negative if necessary..
        while( l > 0 ){
            l--;
            y += PI_DIV6;
        }

        if( hi_val  ) y = PI_DIV2 - y;
        if( chg_sgn ) y = -y;

        return y;
    } /* approxAtan() */
    
    /**
     * Whole-number exponents use repeated multiplication, so power(2, -3) gives 1/8. Other
     * exponents use exp(y ln x), with the exponential as a series of 48 terms after the 1.
     * Negative x with a fractional y gives NaN.
     */
    public static double power(double x, double y)
    {
    	// if second is a special number
    	if (y == 0.0) return 1;
    	if (y == 1.0) return x;

    	// because log(0) is undefined
    	if (x == 0.0) return 0.0;

    	// pow(1, y) is always 1
    	if (x == 1.0) return 1.0;

    	boolean negative;
    	// if power is a whole number
    	if (y == (long) Math.floor(y))
    	{
    		// if power is negative, make it positive
    		if (negative = y < 0) y = -y;

    		// y > 0
    		double result = x;
    		// repeatedly multiply number by itself
    		for (long i = 1; i < y; i++) result *= x;
    		// possibly do division by calculated power
    		return negative ? 1 / result : result;
    	}

    	// if hypothetical result is Double.NaN (Not a Number)
    	double log_x;
    	// NaN is the only value not equal to itself, so this catches x below zero. For x above 1
    	// the log is taken of 1/x, which keeps log's argument at 1 or less.
    	if (!((log_x = x > 0 ? (x > 1.0 ? -log(1.0 / x) : log(x)) : Double.NaN) == log_x)) return Double.NaN;

    	// result - start from 1, add each of the terms calculated below
    	double result = 1.0;
    	// t - repeatedly multiply this by log(x) * y / k
    	double t;
    	// if hypothetical multiplication result is zero return 1
    	if ((t = log_x * y) == 0) return result;
    	// the series below is computed for a positive t, the result is inverted afterwards
    	boolean invert_result;
    	// The series is summed for |t| because e^-t equals 1/e^t.
    	if (invert_result = t < 0) t = -t;
    	// the way taylor series works, the next term is equal to the previous one 
    	// multiplied by x / k
    	double next_term = t;
    	for (long k = 2; k < 50; k++) {
    		result += next_term;
    		next_term *= t / k;
    	}
    	// if we decided to invert the result
    	return invert_result ? 1.0 / result : result;
    }
    
    /**
     * power only calls this with x strictly between 0 and 1. x is doubled into (1, 2] and halved
     * back, then ln is taken as 2 times the odd series in (x-1)/(x+1). For example, 0.25 doubles
     * three times to 2.0 and is halved to 1.0 with power_of_two 2, so the series is 0 and the
     * result is -2 ln 2, about -1.386.
     */
    private static double log(double x)
    {
     // if x is negative or zero return Double.NaN (Not a Number)
     if (!(x > 0)) return Double.NaN;

     // the result
     double result = 0;

     // double x until it is greater than 1, counting the doublings
     int power_of_two = 0;
     while(x > 0 && x <= 1)
     {
      x *= 2;
      power_of_two++;
     }
     x /= 2;
     power_of_two--;
     
     double y = (x - 1) / (x + 1);
     double y_square = y * y;
     double next_term = y;
     
     for (long i = 1; i < 50; i += 2) {
    	 result += next_term / i;
    	 next_term *= y_square;
	}
     
     result *= 2;
     
     // now compensate for the doublings of x
     double ln2 = 0.6931471805599453;
     for (int i = 0; i < power_of_two; i++) result -= ln2;
     return result;
    }
}
