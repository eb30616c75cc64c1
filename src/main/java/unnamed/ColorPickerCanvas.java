/*
 * Shows a full-screen picker that edits the shared Config.red, Config.green, Config.blue and
 * Config.alpha through four sliders. In HSV mode the first three fields hold hue, saturation and
 * value, each scaled to 0-255. A background thread repeats channel steps while keyRepeated has set
 * heldKey, and keyReleased clears it. Leaving through applyColor or the right soft key stops that
 * thread and shows the main screen; in HSV mode the channels are first turned back into RGB.
 */
package unnamed;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;
import Main.Strings;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ColorPickerCanvas extends BaseCanvas implements Runnable {
	private final int topMargin;
	private int screenWidth, screenHeight;
	private boolean running;
	private boolean rgbMode;
	private char[] channelLabels;
	private int heldKey;
	private boolean dragged;
	private int sliderHeight;
	public ColorPickerCanvas() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		running = true;
		rgbMode = true;
		channelLabels = new char[]{'R', 'G', 'B'};
		heldKey = 0;
		topMargin = Config.font.getHeight() + 2;
		// The height below the three bar rows is split into seven slots: four sliders and a
		// preview two slots tall, with one slot left for the gaps. For example, a height of 320
		// with rows of 20 gives (320 - 60) / 7 = 37.
		sliderHeight = (screenHeight - Painter.getRowHeight() * 3) / 7;
		// The thread runs until returnToMenu clears running.
		new Thread(this).start();
	}
	protected final void sizeChanged(int w, int h) {
		screenWidth = getWidth();
		screenHeight = getHeight();
		sliderHeight = (h - Painter.getRowHeight() * 3) / 7;
		super.sizeChanged(w, h);
	}
	public final void paint(Graphics g) {
		g.setColor(Config.backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
		Painter.drawTopBar(g, new StringBuffer().append(Strings.values[9]).append(". ").append(rgbMode ? "RGB" : "HSV").toString());
		g.setFont(Config.font);
		int width = screenWidth - 20;
		for (int i = 0; i < 3; i++) { // paint the slider bars
			// Each bar sits 5 pixels below the one before it. setFromPointer uses the same formula
			// for hit-testing, so the two must change together.
			int top = topMargin + 5 * (i + 1) + i * sliderHeight;
			g.setColor(i == 0 ? 0xFF : 0, i == 1 ? 0xFF : 0, i == 2 ? 0xFF : 0);
			g.drawChar(channelLabels[i], 1, top + topMargin / 2, Graphics.LEFT | Graphics.TOP);
			g.fillRect(10, top, width, sliderHeight);
		}
		// The alpha bar is plain grey when opaque. Otherwise the translucent block is drawn over a
		// checkerboard.
		g.setColor(8355711); // 0x7F7F7F
		int top = topMargin + 20 + 3 * sliderHeight;
		g.drawChar('A', 1, top + topMargin / 2, Graphics.LEFT | Graphics.TOP);
		if (Config.alpha == 0xFF) {
			g.fillRect(10, top, width, sliderHeight);
		} else {
			if (!Config.hideChecker) {
				ColorUtil.drawCheckerboard(new GraphicsAdapter(g, false), 10, top, width, sliderHeight, 4, null);
			}
			ColorUtil.drawColorBlock(g, Config.alpha, 0, 0, 0, top, width, sliderHeight);
		}
		g.setColor(Config.lineColor);
		// The marker x is the value scaled over the bar width, plus the 10-pixel margin. For
		// example, red 128 on a 220-pixel bar gives 128*220/255 = 110, so x = 120.
		int pos = Config.red * width / 255 + 10;
		g.drawLine(pos, (topMargin + 5), pos, (topMargin + 5) + sliderHeight);
		pos = Config.green * width / 255 + 10;
		g.drawLine(pos, (topMargin + 10) + sliderHeight, pos, (topMargin + 10) + (sliderHeight << 1));
		pos = Config.blue * width / 255 + 10;
		g.drawLine(pos, (topMargin + 15) + (sliderHeight << 1), pos, (topMargin + 15) + 3 * sliderHeight);
		pos = Config.alpha * width / 255 + 10;
		g.drawLine(pos, (topMargin + 20) + 3 * sliderHeight, pos, (topMargin + 20) + (sliderHeight << 2));
		int argb;
		if (rgbMode) {
			argb = ColorUtil.argb(Config.alpha, Config.red, Config.green, Config.blue);
		} else { //hsv
			argb = packColor();
		}
		g.setColor(0xFFFFFF);
		// A white frame is drawn one pixel larger than the preview, with a black left half, so a
		// translucent color shows against both.
		g.fillRect(9, (topMargin + 25) + ((sliderHeight << 2)) - 1, screenWidth - 18, (sliderHeight << 1) + 2);
		g.setColor(0x000000);
		g.fillRect(10, (topMargin + 25) + ((sliderHeight << 2)), (screenWidth >> 1) - 5, (sliderHeight << 1));
		ColorUtil.fillColorRect(new GraphicsAdapter(g, false), argb, 10, (topMargin + 25) + ((sliderHeight << 2)), screenWidth - 20, (sliderHeight << 1));
		g.setColor(Config.textColor);
		g.drawString(Integer.toHexString(argb), 5, screenHeight - topMargin - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(new StringBuffer().append("5 - ").append(rgbMode ? "HSV" : "RGB").toString(), screenWidth - 5, screenHeight - topMargin - 2, Graphics.BOTTOM | Graphics.RIGHT);
		Painter.drawBottomBar(g, Strings.values[5], Strings.values[4]);
	}
	public final void run() {
		while (running) {
			// When no key is held, heldKey is 0, which matches no branch, so nothing changes.
			adjustChannel(heldKey);
			if (heldKey != 0) {
				repaint();
			}
			try {
				Thread.sleep(5);
			} catch (Exception ex) {
			}
		}
	}
	public final void keyPressed(int key) {
		super.keyPressed(key);
		if (key == KeyCodes.SOFT_LEFT) {
			applyColor();
		} else if (key == KeyCodes.SOFT_RIGHT) {
			// Leaving in HSV mode converts the channels back, so Config always keeps RGB values
			// outside this screen.
			if (!rgbMode) loadRgb();
			returnToMenu();
		} else if (key == Canvas.KEY_NUM0) {
			// Key 0 swaps the edited color with Palette.backgroundColor: the old background is
			// loaded into the channels.
			int tmp = Palette.backgroundColor;
			if (rgbMode) {
				Palette.backgroundColor = ColorUtil.argb(Config.alpha, Config.red, Config.green, Config.blue);
			} else {
				Palette.backgroundColor = packColor();
			}
			Config.alpha = ColorUtil.channel(tmp, 'a');
			Config.red = ColorUtil.channel(tmp, 'r');
			Config.green = ColorUtil.channel(tmp, 'g');
			Config.blue = ColorUtil.channel(tmp, 'b');
			if (!rgbMode) {
				convertRgbToHsv();
			}
		} else {
			adjustChannel(key);
		}
		repaint();
	}
	private void adjustChannel(int key) {
		if (key == Canvas.KEY_NUM1) { // decrease red
			// Each decrement wraps from 0 to 255, and each increment wraps from 255 to 0.
			if (--Config.red < 0) {
				Config.red = 255;
			}
		} else if (key == Canvas.KEY_NUM2) { // reset red
			Config.red = 0;
		} else if (key == Canvas.KEY_NUM3) { // increase red
			if (++Config.red > 255) {
				Config.red = 0;
			}
		} else if (key == Canvas.KEY_NUM4) { // decrease green
			if (--Config.green < 0) {
				Config.green = 255;
			}
		} else if (key == Canvas.KEY_NUM5) { // RGB vs HSV
			setRgbMode(!rgbMode);
		} else if (key == Canvas.KEY_NUM6) { // increase green
			if (++Config.green > 255) {
				Config.green = 0;
			}
		} else if (key == Canvas.KEY_NUM7) { // decrease blue
			if (--Config.blue < 0) {
				Config.blue = 255;
			}
		} else if (key == Canvas.KEY_NUM8) { // reset blue
			Config.blue = 0;
		} else if (key == Canvas.KEY_NUM9) { // increase blue
			if (++Config.blue > 255) {
				Config.blue = 0;
			}
		} else if (key == Canvas.KEY_STAR) { // decrease alpha
			if (--Config.alpha < 0) {
				Config.alpha = 255;
			}
		} else if (key == Canvas.KEY_POUND) { // increase alpha
			if (++Config.alpha > 255) {
				Config.alpha = 0;
			}
		}
	}
	public final void keyRepeated(int key) {
		heldKey = key == Canvas.KEY_NUM5 ? 0 : key; // the mode switches once per press
	}
	public final void keyReleased(int key) {
		heldKey = 0;
	}
	protected final void pointerPressed(int x, int y) {
		int barHeight = Painter.getRowHeight();
		// A zone twice the row height wide at the bottom right acts as the right soft key, and the
		// same zone at the bottom left acts as the left soft key.
		if (x > screenWidth - (barHeight << 1) && y > screenHeight - barHeight) {
			if (!rgbMode) loadRgb();
			returnToMenu();
		} else if (x < (barHeight << 1) && y > screenHeight - barHeight) {
			applyColor();
		} else {
			setFromPointer(x, y);
		}
	}
	protected final void pointerDragged(int x, int y) {
		// dragged is true only during this call, so dragging through a gap between bars does not
		// toggle the mode.
		dragged = true;
		setFromPointer(x, y);
		dragged = false;
	}
	private void applyColor() {
		if (rgbMode) {
			Palette.foregroundColor = ColorUtil.argb(Config.alpha, Config.red, Config.green, Config.blue);
		} else {
			Palette.foregroundColor = packColor();
			loadRgb();
		}
		Palette.drawer.setColor(Palette.foregroundColor);
		returnToMenu();
	}
	private void returnToMenu() {
		heldKey = 0;
		running = false;
		PPM.display.setCurrent(PPM.host.mainScreen);
	}
	private void setRgbMode(boolean rgb) {
		rgbMode = rgb;
		if (rgbMode) { // RGB mode
			channelLabels = new char[]{'R', 'G', 'B'};
			loadRgb();
		} else { // HSV mode
			channelLabels = new char[]{'H', 'S', 'V'};
			convertRgbToHsv();
		}
	}
	private static void convertRgbToHsv() {
		float[] hsv = ColorUtil.rgbToHsv(Config.red, Config.green, Config.blue, null);
		// The hue is cast to int before scaling, so 180.7 degrees becomes 180*255/360 = 127.
		Config.red = ((int) hsv[0]) * 255 / 360;
		Config.green = (int) (hsv[1] * 255.0F);
		Config.blue = (int) (hsv[2] * 255.0F);
	}
	private static void loadRgb() {
		int argb = packColor();
		Config.red = ColorUtil.channel(argb, 'r');
		Config.green = ColorUtil.channel(argb, 'g');
		Config.blue = ColorUtil.channel(argb, 'b');
	}
	private static int packColor() {
		// This reverses convertRgbToHsv: red*360/255 gives the hue in degrees, green and blue
		// become 0-1, and alpha is ORed into the top byte.
		return (Config.alpha << 24) | ColorUtil.hsvToRgb((Config.red * 360) / 255.0f, Config.green / 255.0f, Config.blue / 255.0f);
	}
	private void setFromPointer(int x, int y) {
		int sliderChannel = -1;
		for (int i = 0; i < 4; i++) {
			int top = topMargin + 5 * (i + 1);
			// The bounds are exclusive, so the 5-pixel gaps and bar edges match no channel and
			// leave sliderChannel at -1.
			if (y > top + i * sliderHeight && y < top + i * sliderHeight + sliderHeight) {
				sliderChannel = i;
				break;
			}
		}
		// Touches in the 10-pixel side margins are ignored.
		if (x < 10 || x > screenWidth - 10) {
			return;
		}
		if (sliderChannel == -1 && !dragged) { // a tap between the bars switches RGB/HSV mode
			setRgbMode(!rgbMode);
		} else {
			x -= 10;
			// For example, on a 240-wide screen x = 120 gives 110*255/220 = 127, and x = 230 gives
			// 255.
			int value = (x * 255) / (screenWidth - 20);
			switch (sliderChannel) {
				case 0:
					Config.red = value;
					break;
				case 1:
					Config.green = value;
					break;
				case 2:
					Config.blue = value;
					break;
				case 3:
					Config.alpha = value;
					break;
			}
		}
		repaint();
	}
}
