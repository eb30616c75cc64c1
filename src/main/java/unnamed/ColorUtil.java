/*
 * Static helpers that recolour, blend and draw pixels for MIDP images and a GraphicsAdapter
 * canvas. The Image methods follow one pattern: they copy the pixels out with getRGB into a
 * row-major ARGB int array (index y * width + x), change that array, and return a new Image from
 * createRGBImage. The int[] helpers applyAlpha, replaceColor and replaceValue change the array
 * they are given and return it. The gradient painters load the colours into a ColorGradient, build
 * it to a size, then paint lines or shrinking shapes, each with getColor of its size. The only
 * shared state is the read-only SHIFTS and MASKS tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColorUtil {

	/**
	 * Paired by index with MASKS (0 alpha, 1 red, 2 green, 3 blue): (c & MASKS[i]) >>> SHIFTS[i]
	 * yields that channel as 0..255, as blendShading does.
	 */
	private static int[] SHIFTS = new int[]{24, 16, 8, 0};
	private static int[] MASKS = new int[]{0xff000000, 0x00ff0000, 0x0000ff00, 0x000000ff};

	// Conversión a escala de grises
	// 0 = r, g y b con el valor promedio
	// 10 = nada
	public static Image toGrayscale(Image img, int channel)
	{
		int rgb;
		int width = img.getWidth();
		int height = img.getHeight();
		int[] sprite = new int[ width * height ];

		img.getRGB( sprite, 0, width, 0, 0, width, height);

		// Channel 10 returns an unchanged copy, channel 0 averages the colour, and any other value
		// rebuilds each pixel as it was.
		if (channel != 10)
		{
			for (int i = 0; i < sprite.length ; i++)
			{
				// The unsigned shift keeps alpha in 0..255 even when its top bit is set.
				int a = ( sprite[i] >>> 24 );
				int r = ( sprite[i] >> 16 ) & 0x000000FF;
				int g = ( sprite[i] >> 8 ) & 0x000000FF;
				int b = sprite[i] & 0x000000FF;

				if (channel == 0)
				{
					// Integer division truncates: r=200, g=100, b=1 sums to 301, and each channel
					// becomes 100.
					rgb = (r + g + b);
					r = rgb / 3;
					g = rgb / 3;
					b = rgb / 3;
				}
				
				sprite[i] = a << 24 | r << 16 | g << 8 | b;
			}
		}

		return Image.createRGBImage(sprite, width, height, true);
	}

	public static Image applyPixelMap( Image img, int paletteSize )
	{
		int width = img.getWidth();
		int height = img.getHeight();
		int[] sprite = new int[ width * height ];

		img.getRGB( sprite, 0, width, 0, 0, width, height);

		// Transposes the pixels into [x][y] for Quantizer.quantize. After the call, the entries of
		// sprite2 are read as indexes into the returned pixel_map.
		int[][] sprite2 = new int[ width ] [ height ];

		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				sprite2 [ x ] [ y ] = sprite[ y * width + x];

		Quantizer quantizer = new Quantizer();
		int [] pixel_map = quantizer.quantize( sprite2, paletteSize );

		int[] new_sprite = new int[ width * height ];

		// o is the row and i the column, so the result is row-major again.
		for (int o = 0; o < height; o++)
			for (int i = 0; i < width; i++)
				new_sprite [ ( o * width ) + i ] = pixel_map [ sprite2 [ i ] [ o ] ];

		// processAlpha is false, so the quantized image is opaque.
		return Image.createRGBImage(new_sprite, img.getWidth(), img.getHeight(), false );
	}
	
	/**
	 * Transforma un color de espacio HSV a RGB
	 *
	 * @param	hue H
	 * @param saturation Saturación, equivalente al S
	 * @param	value Luminicencia, equivalente al V
	 */
	public static int hsvToRgb(float hue,float saturation, float value) {

		// Zero saturation is a grey of value alone; value 1 gives 255 in all three channels.
		if (saturation == 0) {
			int v = (int)(value * 255);
			if (v > 255) v = 255;
			return (v << 16) | (v << 8) | v;
		}

		// h is the 60-degree sector, and hue 360 wraps to sector 0. With hue 90, s 1, v 1: h=1,
		// f=0.5, q=0.5, so r=127, g=255, b=0, giving 0x7FFF00.
		int h = (int)((hue / 60) % 6);
		float f = (float) ((hue / 60) - Math.floor(hue / 60));
		float p = value * (1 - saturation);
		float q = value * (1 - f * saturation);
		float t = value * (1 - (1 - f) * saturation);

		float r, g, b;
		r = g = b = 0f;

			switch (h) {
			case 0: r = value; g = t; b = p; break;
			case 1: r = q; g = value; b = p; break;
			case 2: r = p; g = value; b = t; break;
			case 3: r = p; g = q; b = value; break;
			case 4: r = t; g = p; b = value; break;
			case 5: r = value; g = p; b = q; break;
		}
		int ir = (int)(r * 255);
		int ig = (int)(g * 255);
		int ib = (int)(b * 255);

		if (ir > 255) ir = 255;
		if (ig > 255) ig = 255;
		if (ib > 255) ib = 255;

		// The alpha byte of the result is always zero.
		return (ir << 16) | (ig << 8) | ib;
	}

	public static float[] rgbToHsv(int r, int g, int b, float[] hsv) {

		// A given hsv array is filled and returned, so callers in a loop can reuse one array, as
		// blend does.
		if (hsv == null) hsv = new float[3];

		float Hue = 0, Saturation, Cmax = 0, Cmin = 0;
		float R, G, B;
		R = (float) r / 255;
		G = (float) g / 255;
		B = (float) b / 255;
		
		// When R equals G, Cmax takes G's value, and the Cmax == R test below still matches.
		if (R > G) { Cmax = R; Cmin = G; }
		else { Cmax = G; Cmin = R; }

		if (B > Cmax) Cmax = B;
		if (B < Cmin) Cmin = B;

		if (Cmax == Cmin) Hue = 0;
		else if ((Cmax == R)&&(G >= B)) {
			// Example: 255,128,0 gives R=1, G≈0.502, Cmax=1, Cmin=0, so hue ≈ 30.1, saturation 1
			// and value 1.
			Hue = 60 * ((G - B) / (Cmax - Cmin));
		}
		else if ((Cmax == R)&&(G < B)) {
			// Adding 360 keeps the hue non-negative when blue exceeds green.
			Hue = 60 * ((G - B) / (Cmax - Cmin)) + 360;
		}
		else if (Cmax == G) {
			Hue = 60 * ((B - R) / (Cmax - Cmin)) + 120;
		}
		else if (Cmax == B) {
			Hue = 60 * ((R - G) / (Cmax - Cmin)) + 240;
		}
		if (Cmax == 0) {
			Saturation = 0;
		}
		else  {
			Saturation = (Cmax - Cmin) / Cmax;
		}
		// A grey therefore comes back with hue -1, which callers such as blend test for.
		if (Saturation == 0.0f) Hue = -1.0f;

		hsv[0] = Hue;
		hsv[1] = Saturation;
		hsv[2] = Cmax;
		return hsv;
	}

	public static int channel(int actual, char c) {

		// Any char other than r, g, b or a returns the whole colour unchanged.
		if (c == 'r') return ( actual >> 16 ) & 0x000000FF;  
		else if (c == 'g') return ( actual >> 8 ) & 0x000000FF;  
		else if (c == 'b') return actual & 0x000000FF; 
		else if (c == 'a') return (actual >>> 24);
		else return actual;
	}
	
	public static int argb(int a, int r, int g, int b) {
		// No channel is masked, so each value must already be within 0..255 or its bits spill into
		// the neighbouring channel.
		return a << 24 | r << 16 | g << 8 | b;
	}
	
	public static boolean hasTranslucentPixels(int[] pixels) {
		for (int i = 0; i < pixels.length; i++) {
			// Alpha 0xfd, 0xfe and 0xff all count as opaque. An empty array gives false.
			if ((pixels[i] >>> 24) < 0xfd) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Suma "alpha" al canal alfa de cada pixel, limitado a 0~255.
	 * La imagen de origen no se modifica.
	 */
	public static Image adjustAlpha(Image src, int alpha){

		int w = src.getWidth();
		int h = src.getHeight();
		int[] data = new int[w * h];
		src.getRGB(data, 0, w, 0, 0, w, h);
		
		for (int i = 0; i < data.length; i++) {
			int alphaChannel = data[i] >>> 24;
			// Example: alpha -100 turns 128 into 28 and 50 into 0, while the colour bits stay.
			alphaChannel += alpha;
			if (alphaChannel > 255) {
				alphaChannel = 255;
			} else if (alphaChannel < 0) {
				alphaChannel = 0;
			}
			data[i] = alphaChannel << 24 | (data[i] & 0xffffff);
		}
		
		return Image.createRGBImage(data, w, h, true);
	}
	
	/**
	 * Retorna el color en un punto de la imagen.
	 */
	public static int pixelAt(Image src, int x, int y) {
		int[] data = new int[1];
		// Reads a 1 x 1 region, so one int suffices whatever the scan length.
		src.getRGB(data, 0, src.getWidth(), x, y, 1, 1);
		return data[0];
	}
	
	/**
	 * Retorna el color en un N punto de un array de datos
	 * de una imagen.
	 *
	 * @param data Array, convertir una imagen con
	 * java.getRGB(data, offset, w, x, y, width, height);
	 * @param width del array.
	 */
	public static int pixelAt(int[] data, int width, int x, int y) {
		// width must be the scan length used when the array was filled.
		return data[y * width + x];
	}
	
	/**
	 * Elimina el color "254 0 253".
	 */
	public static Image removeKeyColor(Image src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] data = new int[w * h];
		src.getRGB(data, 0, w, 0, 0, w, h);
		
		for(int i = 0; i < data.length; i++) {
			// Only the colour bits are compared, so the key colour matches at any alpha, and it
			// becomes fully transparent black.
			if ((data[i] & 0x00ffffff) == 0xfe00fd) {
				data[i] = 0x0;
			}
		}
		
		return Image.createRGBImage(data, w, h, true);
	}
	
	/**
	 * Mueve el canal alfa al 120, haciendolo translucido.
	 */
	public static Image makeTranslucent(Image src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] data = new int[w * h];
		src.getRGB(data, 0, w, 0, 0, w, h);
		
		for (int i = 0; i < data.length; i++) {
			// Alpha is set, not added, so fully transparent pixels become partly visible too.
			data[i] = 0x78 << 24 | (data[i] & 0x00ffffff);
		}
		
		return Image.createRGBImage(data, w, h, true);
	}
	
	/**
	 * Modifica el canal alfa de un array de datos.
	 *
	 * @param rgb Datos, convertir una imagen con
	 * java.getRGB(data, offset, w, x, y, width, height);
	 * @param alpha Mover canal alfa a "alpha".
	 */
	public static int[] applyAlpha(int[] rgb, int alpha) {
		// Shifted once before the loop. alpha should lie in 0..255.
		alpha <<= 24;
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = alpha | (rgb[i] & 0x00ffffff);
		}
		return rgb;
	}
	
	/**
	 * Cambia el canal alfa de los pixeles de un color dado.
	 *
	 * @param rgb
	   @param find Color (r, g, b) a buscar.
	   @param replace Nuevo valor del canal alfa.
	 */
	public static int[] replaceColor(int[] rgb, int find, int replace) {
		
		int r_f = channel(find, 'r');
		int g_f = channel(find, 'g');
		int b_f = channel(find, 'b');
		
		for (int i = 0; i < rgb.length; i++) {
			int r = ( rgb[i] >> 16 ) & 0x000000FF; 
			int g = ( rgb[i] >> 8 ) & 0x000000FF; 
			int b =   rgb[i] & 0x000000FF ;
			// The alphas of find and of the pixels are ignored. Matching pixels keep their colour
			// and only take replace as their alpha.
			if ((r == r_f) && (g == g_f) && (b == b_f)) {
				rgb[i] = (replace << 24) | (r << 16) | (g << 8) | b;
			}
		}
		
		return rgb; 
	}

	// Intercambia dos colores usando un color temporal.
	public static Image replaceColors(Image src, int find, int replace) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] rgb = new int[w * h];
		src.getRGB(rgb, 0, w, 0, 0, w, h);
		// replaceValue compares whole ARGB values, so the alphas of find and replace must match
		// too. A becomes the marker, B becomes A, then the marker becomes B. A pixel that already
		// equals the marker also ends up as replace.
		int m = argb(0, 101, 102, 103);
		rgb = replaceValue(rgb, find, m);
		rgb = replaceValue(rgb, replace, find);
		rgb = replaceValue(rgb, m, replace);
		return Image.createRGBImage(rgb, w, h, true);
	}
	
	/**
	 * Escala una imagen.
	 * Si falla, retorna la imagen original.
	 *
	 * @param img Imagen a escalar.
	 * @param filter Algoritmo a utilizar.
	 */
	public static Image scaleImage(Image img, int in_w, int in_h, int out_w, int out_h, boolean keepAlpha, int filter) {
		try {
         // Only Exceptions are caught; an Error such as OutOfMemoryError still propagates.
         ImageScaler s = new ImageScaler(out_w, out_h); s.setMode((byte) filter); s.setKeepAlpha(keepAlpha); Image newimg = s.scale(img);
			System.gc();
			return newimg;
		} catch(Exception e) {
		  e.printStackTrace();
		}
		return img;
	}

	private static int[] replaceValue(int data[], int actual, int replace) {
		for (int i = 0; i < data.length; i++) {
			// Exact 32-bit match, alpha included; the array is changed in place.
			if (data[i] == actual) {
				data[i] = replace;
			}
		}
		return data;
	}

	public static long roundToLong(final double value) {
		// Halves round upward: 2.5 gives 3, and -2.5 gives -2.
		return (long) Math.floor(value + 0.5d);
	}
	
	public static void gradientHorizontal(GraphicsAdapter canvas, int[] rgb, int x, int y, int w, int h) {
		int w_, h_;
		ColorGradient palette = new ColorGradient();
		for (int i1 = 0; i1 < rgb.length; i1++) {
			palette.addPoint(rgb[i1]);
		}
		
		palette.build(w);
		
		w_ = x + w;
		h_ = y + h;
		
		for (int i1 = x; i1 < w_; i1++) {
			// Columns run from getColor(w) at the left down to getColor(1) at the right: with
			// x=10, w=4, columns 10..13 get 4, 3, 2, 1. Each line spans rows y to y+h-1.
			drawColoredLine(palette.getColor(w_-i1), i1, y, i1, h_-1, canvas);
		}
	}
	
	public static void gradientVertical(GraphicsAdapter canvas, int[] rgb, int x, int y, int w, int h) {
		int w_, h_;
		ColorGradient palette = new ColorGradient();
		for (int i1 = 0; i1 < rgb.length; i1++) {
			palette.addPoint(rgb[i1]);
		}
		
		palette.build(h);
		
		w_ = x + w;
		h_ = y + h;
		
		for (int i1 = y; i1 < h_; i1++) {
			// Rows take getColor(h) at the top down to getColor(1) at the bottom.
			drawColoredLine(palette.getColor(h_-i1), x, i1, w_-1, i1, canvas);
		}
	}
	
	
	public static void fillCircleGradient(GraphicsAdapter canvas, int[] rgb, int x, int y, int w, int h) {
		ColorGradient palette = new ColorGradient();
		for (int i1 = 0; i1 < rgb.length; i1++) {
			palette.addPoint(rgb[i1]);
		}
		int diameter = w > h ? w : h;
		
		palette.build(diameter);
		
		int value;
		while ((w > 0) && (h > 0)) {
			
			// The larger side picks the colour. With w=6, h=4: a 6x4 oval in getColor(6), then a
			// 4x2 oval one pixel in with getColor(4), then h reaches 0 and the loop stops.
			value = w > h ? w : h;
			canvas.setColor(palette.getColor(value));
			canvas.fillArc(x, y, w, h, 0, 360);
			
			// Shrinking by 2 while moving by 1 keeps each ring centred on the first one.
			w -= 2;
			h -= 2;
			
			x++;
			y++;
		}
	}
	
	public static void fillRectGradient(GraphicsAdapter canvas, int[] rgb, int x, int y, int w, int h) {
		
		ColorGradient palette = new ColorGradient();
		for (int i1 = 0; i1 < rgb.length; i1++) {
			palette.addPoint(rgb[i1]);
		}
		int diameter = w > h ? w : h;
		
		palette.build(diameter);
		
		int value;
		
		while ((w > 0) && (h > 0)) {
			
			// Same stepping as fillCircleGradient, with rectangles: each one is 2 smaller and 1
			// further in.
			value = w > h ? w : h;
			canvas.setColor(palette.getColor(value));
			canvas.fillRect(x, y, w, h);
			
			w -= 2;
			h -= 2;
			
			x++;
			y++;
		}
	}
	
	public static void fillEllipseGradient(GraphicsAdapter canvas, int[] rgb, int x, int y, int w, int h) {
		ColorGradient palette = new ColorGradient();
		for (int i1 = 0; i1 < rgb.length; i1++) {
			palette.addPoint(rgb[i1]);
		}
		int diameter = w > h ? w : h;
		
		palette.build(diameter);
		
		while ((w > 0) && (h > 0)) {
			
			// Width and height shrink together, so the rings stay centred in the area.
			canvas.setColor(palette.getColor(w));
			canvas.fillArc(x, y, w, h, 0, 360);
			
			w -= 2;
			h -= 2;
			
			x++;
			y++;
		}
	}
	
	public static void fillArcGradientRight(GraphicsAdapter canvas, int[] rgb, int x, int y, int w, int h) {
		
		ColorGradient palette = new ColorGradient();
		for (int i1 = 0; i1 < rgb.length; i1++) {
			palette.addPoint(rgb[i1]);
		}
		
		// The palette is built to w, because only the width shrinks below.
		palette.build(w);
		
		// h never changes, so only w ends the loop: each oval keeps the full height and is 2
		// narrower, centred horizontally.
		while ((w > 0) && (h > 0)) {
			
			canvas.setColor(palette.getColor(w));
			canvas.fillArc(x, y, w, h, 0, 360);
			
			w -= 2;
			
			x++;
		}
	}
	
	public static void fillArcGradientDown(GraphicsAdapter canvas, int[] rgb, int x, int y, int w, int h) {
		
		ColorGradient palette = new ColorGradient();
		for (int i1 = 0; i1 < rgb.length; i1++) {
			palette.addPoint(rgb[i1]);
		}
		
		palette.build(h);
		
		// Only the height shrinks, so the ovals keep the full width and are centred vertically.
		while ((h > 0)) {
			
			canvas.setColor(palette.getColor(h));
			canvas.fillArc(x, y, w, h, 0, 360);
			
			h -= 2;
			
			y++;
		}
	}
	
	public static void fillRectGradientRight(GraphicsAdapter canvas, int[] rgb, int x, int y, int w, int h) {
		
		ColorGradient palette = new ColorGradient();
		for (int i1 = 0; i1 < rgb.length; i1++) {
			palette.addPoint(rgb[i1]);
		}
		
		palette.build(w);
		
		// The rectangles keep their height and are nested horizontally around the centre.
		while (w > 0) {
			
			canvas.setColor(palette.getColor(w));
			canvas.fillRect(x, y, w, h);
			
			w -= 2;
			
			x++;
		}
	}
	
	public static void fillRectGradientDown(GraphicsAdapter canvas, int[] rgb, int x, int y, int w, int h) {
		
		ColorGradient palette = new ColorGradient();
		for (int i1 = 0; i1 < rgb.length; i1++) {
			palette.addPoint(rgb[i1]);
		}
		
		palette.build(h);
		
		while (h > 0) {
			
			canvas.setColor(palette.getColor(h));
			canvas.fillRect(x, y, w, h);
			
			h -= 2;
			
			y++;
		}
	}
	
	public static void drawColorBlock(Graphics g, int a, int r, int g_, int b, int y, int w, int h) {
		int[] b_ = new int[w * h];
		int c = (a << 24) | (r << 16) | (g_ << 8) | b;
		for (int i = 0; i < b_.length; i++) {
			b_[i] = c;
		}
		// The block is always drawn at x = 10 and anchored top-left at y. Here g is the Graphics
		// and g_ is the green channel.
		g.drawImage(Image.createRGBImage(b_, w, h, true), 10, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public static void fillColorRect(GraphicsAdapter canvas, int argb, int x, int y, int w, int h) {
		canvas.setColor(argb);
		// A colour with alpha of at least 0xfd goes to fillRect on a canvas that is not soft.
		// Otherwise a w x h buffer of the colour goes through drawRGB, so its alpha is kept.
		// setColor runs in both cases, so the canvas keeps this colour afterwards.
		if (!canvas.soft && !hasTranslucentPixels(new int[]{ argb })) {
			canvas.fillRect(x, y, w, h);
			return;
		}
		int[] buffer = new int[w * h];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = argb;
		}
		canvas.drawRGB(buffer, w, x, y, w, h);
	}
	
	public static void drawCheckerboard(GraphicsAdapter canvas, int x, int y, int width, int height, int size, int[] color) {
		if (color == null) {
			color = new int[] { -16777216, -1 };
		}
		
		// The clip and colour are saved here and restored at the end, so the caller's state is
		// unchanged.
		int clipX = canvas.getClipX();
		int clipY = canvas.getClipY();
		int clipWidth = canvas.getClipWidth();
		int clipHeight = canvas.getClipHeight();
		int savedColor = canvas.getColor();
		
		canvas.setClip(x, y, width, height);
		
		canvas.setColor(color[0]);
		canvas.fillRect(x, y, width, height);
		
		// size must be positive, or these divisions throw. A size that does not divide the side
		// adds one more cell: width 10 and size 4 become 14, so rows=4 and the cells start at x-4,
		// x, x+4 and x+8.
		if (width / size * size != width) width += size;
		if (height / size * size != height) height +=  size;
		
		int rows = width / size + 1;
		int colls = height / size + 1;
		
		int i, j;
		// The grid starts one cell before x,y, so the cell at x,y has i=j=1 and keeps color[0].
		// Cells with an odd i+j get color[1], and the clip cuts off the cells that lie outside.
		int x_ = x - size;
		int y_ = y - size;
		canvas.setColor(color[1]);
		for (j = 0; j < colls; j++) {
			for (i = 0; i < rows; i++) {
				if ((j + i) % 2 == 1) {
					canvas.fillRect(x_ + i * size, y_ + j * size, size, size);
				}
			}
		}
		
		canvas.setClip(clipX, clipY, clipWidth, clipHeight);
		canvas.setColor(savedColor);
	}

	// Mezcla los colores begin y end en los pixeles del color target.
	public static Image blendShading(Image src, int target, int radius, int offset, int begin, int end) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] data = new int[w * h];
		src.getRGB(data, 0, w, 0, 0, w, h);
		int pos = -1;
		int dist;
		double[] f = new double[2];
		int[] c = new int[2];
		double a = 0d;
		double r = 0d;
		double g = 0d;
		double b = 0d;
		double fSum;
		int x, y;
		// f[1] grows with x+y: f[1] = (x+y)*radius/max and f[0] = 1-f[1]. So the shade moves
		// diagonally from begin at the top-left toward end.
		double max = radius * radius + offset * offset;
		c[0] = begin;
		c[1] = end;

		dist = radius;

		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				// Only pixels exactly equal to target, alpha included, are recoloured.
				if (data[y * w + x] != target) {
					continue;
				}
				pos = y * w + x;
				f[0] = max - ( x * dist + y * dist );
				f[1] = ( x * dist + y * dist );
				f[0] /= max;
				f[1] /= max;
				a = 0.0f;
				r = 0.0f;
				g = 0.0f;
				b = 0.0f;
				for (int i = 0; i < c.length; i++) {
					int color = c[i];
					// Each colour counts by its weight times its own alpha, so a transparent end
					// adds nothing to the hue.
					double _a = f[i] * ((color & MASKS[0]) >>> SHIFTS[0]) / 255d;
					a += _a;
					r += ((color & MASKS[1]) >>> SHIFTS[1]) * _a / 255d;
					g += ((color & MASKS[2]) >>> SHIFTS[2]) * _a / 255d;
					b += ((color & MASKS[3]) >>> SHIFTS[3]) * _a / 255d;
				}

				if (a <= 0d) {
					data[pos] = argb(0, 0, 0, 0);
				} else {
					// Example: radius 2, offset 0 gives max 4. At (1,0) both weights are 0.5, so
					// opaque black and white give a=1 and channels 127: 0xFF7F7F7F. Weights beyond
					// 0..1 far from the origin are caught by clampToByte.
					fSum = 255 * a;
					data[pos] = argb(clampToByte(fSum),
					 clampToByte((r / a) * 255d), clampToByte((g / a) * 255d), clampToByte((b / a) * 255d));
				}
			}
		}
		return Image.createRGBImage(data, w, h, true);
	}
	
	public static Image gradientRecolor(Image src, int target, int begin, int end, boolean isHorizontal) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] data = new int[w * h];
		src.getRGB(data, 0, w, 0, 0, w, h);
		
		
		int begin_a = channel(begin, 'a');
		int begin_r = channel(begin, 'r');
		int begin_g = channel(begin, 'g');
		int begin_b = channel(begin, 'b');
		// Differences can be negative. Each result lies between the begin and end values, so the
		// channels stay within 0..255.
		int desc_a = channel(end, 'a') - begin_a;
		int desc_r = channel(end, 'r') - begin_r;
		int desc_g = channel(end, 'g') - begin_g;
		int desc_b = channel(end, 'b') - begin_b;
		
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				if (data[y * w + x] == target) {
					int a, r, g, b;
					if (isHorizontal) {
						// At x=0 this gives begin and at x=w-1 it gives end. With w=5, red 0 to
						// 100, x=2 gives -200/4+100 = 50. A width of 1 (or a height of 1 below)
						// divides by zero when target occurs.
						a = begin_a + (x - w + 1) * desc_a / (w - 1) + desc_a;
						r = begin_r + (x - w + 1) * desc_r / (w - 1) + desc_r;
						g = begin_g + (x - w + 1) * desc_g / (w - 1) + desc_g;
						b = begin_b + (x - w + 1) * desc_b / (w - 1) + desc_b;
					} else {
						a = begin_a + (y - h + 1) * desc_a / (h - 1) + desc_a;
						r = begin_r + (y - h + 1) * desc_r / (h - 1) + desc_r;
						g = begin_g + (y - h + 1) * desc_g / (h - 1) + desc_g;
						b = begin_b + (y - h + 1) * desc_b / (h - 1) + desc_b;
					}
					// Only pixels exactly equal to target are replaced.
					data[y * w + x] = (a << 24) | (r << 16) | (g << 8) | b;
				}
			}
		}
		
		return Image.createRGBImage(data, w, h, true);
	}
	
	public static void drawColoredLine(int argb, int x, int y, int x1, int y1, GraphicsAdapter canvas) {
		// The canvas keeps this colour after the line.
		canvas.setColor(argb);
		canvas.drawLine(x, y, x1, y1);
	}
	
	public static void drawCenteredArc(GraphicsAdapter canvas, int x, int y, int x1, int y1, int startAngle, int arcAngle, int lines, boolean fill) {
		int xDiff = x1 - x;
		int yDiff = y1 - y;
		// The radius is the distance to (x1,y1), truncated: from (0,0) to (3,4) it is 5, which
		// gives the square -5,-5,10,10.
		int wide = (int) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
		
		if (fill) {
			canvas.fillArc(x-wide, y-wide, wide << 1, wide << 1, startAngle, arcAngle);
			return;
		}
		
		for (int i0 = 0; i0 < lines; i0++) {
			// Each arc is one pixel further in with a box 2 smaller, so lines arcs give a band
			// lines pixels thick.
			canvas.drawArc(x-wide+i0, y-wide+i0, (wide<<1)-(i0<<1), (wide<<1)-(i0<<1), startAngle, arcAngle);
		}
	}
	
	public static void drawThickArc(GraphicsAdapter canvas, int x, int y, int w, int h, int startAngle, int arcAngle, int lines) {
		for (int i = 0; i < lines; i++) {
			canvas.drawArc(x + i, y + i, w - (i << 1), h - (i << 1), startAngle, arcAngle);
		}
	}
	
	public static void drawBrushLine(GraphicsAdapter canvas, int x1, int y1, int x2, int y2, int width, int argb) {
		
		
		int deltaX = Math.abs(x2 - x1);

		int deltaY = Math.abs(y2 - y1);

		byte xsign = (byte) (x2 < x1 ? -1 : 1);

		byte ysign = (byte) (y2 < y1 ? -1 : 1);

		int x = x1;

		int y = y1;

		if (deltaY <= deltaX) {

			// Bresenham: d is the decision term, started at 2dy-dx. When d>0, the minor axis steps
			// and d gains 2(dy-dx); otherwise d gains 2dy.
			int d = (deltaY << 1) - deltaX;

			int d1 = deltaY << 1;

			int d2 = ((deltaY - deltaX) << 1);

			// Each stamp is a square of side width/2+1 whose corner is width/2 up and left of the
			// point. Width 4 covers x-2..x. The first stamp covers the start, so a zero-length
			// line still draws once.
			fillColorRect(canvas, argb, x - width / 2, y - width / 2, width / 2 + 1, width / 2 + 1);

			for (int i = 1; i <= deltaX; i++) {

				x += xsign;

				if (d > 0) {

					d += d2;

					y += ysign;

				}
				else {

					d += d1;

 				}

				fillColorRect(canvas, argb, x - width / 2, y - width / 2, width / 2 + 1, width / 2 + 1);
			}
		} else {
			// Same scheme with the axes swapped, for lines steeper than 45 degrees.
			int d = (deltaX << 1) - deltaY;

			int d1 = deltaX << 1;

			int d2 = ((deltaX - deltaY) << 1);

			fillColorRect(canvas, argb, x - width / 2, y - width / 2, width / 2 + 1, width / 2 + 1);

			for (int i = 1; i <= deltaY; i++) {
				y += ysign;
				if (d > 0) {
					d += d2;
					x += xsign;
				}
				else {
					d += d1;
				}
				fillColorRect(canvas, argb, x - width / 2, y - width / 2, width / 2 + 1, width / 2 + 1);
			}
		}
	}

	public static void drawBezierCurve(GraphicsAdapter canvas, int[] xPoints, int[] yPoints) {
		double oldX = xPoints[0], oldY = yPoints[0];

		// Samples t in steps of 0.025. The sums expand P0(1-t)^3 + 3P1 t(1-t)^2 + 3P2 t^2(1-t) +
		// P3 t^3, so both arrays need at least four entries.
		for (double t = 0.025; t <= 1.025d; t += 0.025) {
			double x = xPoints[0] +
					t * (-xPoints[0] * 3 + t * (3 * xPoints[0] - xPoints[0] * t))
					+ t * (3 * xPoints[1] + t * (-6 * xPoints[1] + xPoints[1] * 3 * t))
					+ t * t * (xPoints[2] * 3 - xPoints[2] * 3 * t)
					+ xPoints[3] * t * t * t;

			double y = yPoints[0] +
					t * (-yPoints[0] * 3 + t * (3 * yPoints[0] - yPoints[0] * t))
					+ t * (3 * yPoints[1] + t * (-6 * yPoints[1] + yPoints[1] * 3 * t))
					+ t * t * (yPoints[2] * 3 - yPoints[2] * 3 * t)
					+ yPoints[3] * t * t * t;

			// Each segment is a brush line in the canvas's current colour and the configured pen
			// size, with its ends truncated to ints.
			drawBrushLine(canvas, (int) oldX, (int) oldY, (int) x, (int) y, Main.Config.penSize, canvas.getColor());
 

			oldX = x;
			oldY = y;
        }
    }
    
	
	private static int clampToByte(double value) {
		// The value is truncated toward zero before clamping: -0.5 gives 0, 255.9 gives 255 and
		// 300 gives 255.
		int round = (int) value;
		if (round < 0) {
			return 0;
		} else if (round >= 256) {
			return 255;
		} else {
			return round;
		}
	}
	
	/**
	 * Fills from (x, y) with fill; see FloodFill.floodFill.
	 */
	public static Image floodFill(Image img, int x, int y, int fill, int boundary, boolean useBoundary, int tolerance) {
		// FloodFill.floodFill takes tolerance before useBoundary, the reverse of this method's
		// order.
		return new FloodFill().floodFill(img, x, y, fill, boundary, tolerance, useBoundary);
	}

	/**
	 * Blends over onto under, two images of one size, pixel by pixel. The mode is an index into
	 * Palette.blendModeNames. With keepAlpha the alpha of under is kept, otherwise the result is
	 * opaque.
	 */
	public static Image blend(Image under, Image over, int mode, boolean keepAlpha) {
		int w = under.getWidth();
		int h = under.getHeight();
		int[] dst = new int[w * h];
		// Both arrays use under's size, so over must be at least as large as under.
		int[] src = new int[w * h];
		under.getRGB(dst, 0, w, 0, 0, w, h);
		over.getRGB(src, 0, w, 0, 0, w, h);
		float[] hsvU = new float[3];
		float[] hsvO = new float[3];
		for (int i = 0; i < dst.length; i++) {
			int u = dst[i];
			int o = src[i];
			int oa = o >>> 24;
			int c;
			if (mode == 0) {
				// Mode 0 takes over's colour whatever its alpha; mode 15 gives black.
				c = o;
			} else if (mode == 15) {
				c = 0;
			} else if (mode == 17) {
				// nextInt(255) is 0..254, so over wins with a chance of about oa/255: always when
				// oa is 255 and never when it is 0.
				c = Main.Config.random.nextInt(255) < oa ? o : u;
			} else if (mode == 18) {
				// Scales under toward black by oa/255: red 200 with oa 128 becomes 100.
				c = blendMix(0, u, oa);
			} else {
				if (mode >= 8 && mode <= 11) {
					// Hue, saturation, value, or hue and saturation are taken from over.
					rgbToHsv(channel(u, 'r'), channel(u, 'g'), channel(u, 'b'), hsvU);
					rgbToHsv(channel(o, 'r'), channel(o, 'g'), channel(o, 'b'), hsvO);
					if (mode == 8 || mode == 11) hsvU[0] = hsvO[0];
					if (mode == 9 || mode == 11) hsvU[1] = hsvO[1];
					if (mode == 10) hsvU[2] = hsvO[2];
					// A grey has hue -1, and the result is then grey too.
					c = hsvU[0] < 0 ? hsvToRgb(0, 0, hsvU[2]) : hsvToRgb(hsvU[0], hsvU[1], hsvU[2]);
				} else {
					c = blendChannel(channel(u, 'r'), channel(o, 'r'), mode) << 16
							| blendChannel(channel(u, 'g'), channel(o, 'g'), mode) << 8
							| blendChannel(channel(u, 'b'), channel(o, 'b'), mode);
				}
				// The mode's result is mixed into under by over's alpha, so an over alpha of 0
				// leaves under unchanged.
				c = blendMix(u, c, oa);
			}
			dst[i] = (keepAlpha ? u & 0xff000000 : 0xff000000) | (c & 0x00ffffff);
		}
		return Image.createRGBImage(dst, w, h, true);
	}

	/**
	 * One channel of the modes that work channel by channel; a is under, b is over.
	 */
	private static int blendChannel(int a, int b, int mode) {
		switch (mode) {
			// Modes 2 through 7 are min, max, clamped add, clamped subtract, absolute difference
			// and multiply.
			case 2: return a < b ? a : b;
			case 3: return a > b ? a : b;
			case 4: return a + b > 255 ? 255 : a + b;
			case 5: return a - b < 0 ? 0 : a - b;
			case 6: return a > b ? a - b : b - a;
			case 7: return a * b / 255;
			// Mode 12 inverts, multiplies and inverts again: 128 and 128 give 255 - 127*127/255 =
			// 192.
			case 12: return 255 - (255 - a) * (255 - b) / 255;
			case 13: return (a + b) / 2;
			// Mode 14 branches on under: below 128 it multiplies, otherwise it screens. 64 and 200
			// give 2*64*200/255 = 100.
			case 14: return a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255;
			case 16: return a + b - 2 * a * b / 255;
			default: return b;
		}
	}

	/**
	 * Moves each channel of from toward to by amount / 255, so the over alpha weighs the result.
	 */
	private static int blendMix(int from, int to, int amount) {
		// Integer division truncates toward zero, toward from: 200 toward 100 by 128 gives 200 -
		// 50 = 150. The result has no alpha bits.
		int r = channel(from, 'r') + (channel(to, 'r') - channel(from, 'r')) * amount / 255;
		int g = channel(from, 'g') + (channel(to, 'g') - channel(from, 'g')) * amount / 255;
		int b = channel(from, 'b') + (channel(to, 'b') - channel(from, 'b')) * amount / 255;
		return r << 16 | g << 8 | b;
	}

}
