/*
 * Shows a scaled preview image with a crosshair cursor, samples the pixel under the cursor into
 * the shared Config red, green and blue channels, and saves the resulting colour either to a
 * gradient slot or to the foreground colour. The cursor moves on single key presses, on held keys
 * polled by a background thread started in the constructor, and on pointer events, and each of
 * these asks for a repaint. paint samples again only when the cursor differs from the last sampled
 * position. close stores the cursor in Config.savedX and savedY, stops the polling thread and
 * shows the screen it came from, so the next picker opens at the same spot.
 */
package unnamed;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;
import Main.Strings;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColorPickerScreen extends BaseCanvas implements Runnable {
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Set by keyRepeated and cleared by keyReleased or close; while it is non-zero, run moves the
	 * cursor one pixel on each pass of its loop.
	 */
	private int heldKey;
	/**
	 * The polling loop in run checks this after each sleep, so clearing it in close ends the
	 * thread within one pass.
	 */
	private boolean running;
	private int cursorX;
	private int cursorY;
	// The cursor position last sampled into the channels; -1 samples again at the next paint.
	private int sampledX = -1;
	private int sampledY;
	/**
	 * Font height plus 2 pixels of padding
	 */
	private int labelHeight;
	/**
	 * Painter row height; the preview is drawn at (5, margin + 2), so subtracting that offset from
	 * the cursor gives preview pixel coordinates.
	 */
	private int margin;
	private Image previewImage;
	private Displayable returnScreen;
	/**
	 * When true, saveColor writes into Config.gradientColors[slotIndex] instead of the foreground
	 * colour, and the zero-key swap is ignored.
	 */
	private boolean selectingSlot;
	private byte slotIndex;

	public ColorPickerScreen() {
		this.setFullScreenMode(true);
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.returnScreen = PPM.host.mainScreen;
		this.running = true;
		this.selectingSlot = false;
		this.heldKey = 0;
		// These channels are sampled again on the paint after the cursor moves, so they hold the
		// colour under the cursor, or the stored colour that the zero key swapped in.
		Config.blue = 0;
		Config.green = 0;
		Config.red = 0;
		this.labelHeight = Config.font.getHeight() + 2;
		this.cursorX = Config.savedX;
		this.cursorY = Config.savedY;

		// A saved position of (0, 0) counts as unset and centres the cursor; on a 240x320 screen
		// it starts at (120, 160).
		if ((this.cursorX == 0) && (this.cursorY == 0)) {
			this.cursorX = this.screenWidth / 2;
			Config.savedX = this.cursorX;
			this.cursorY = this.screenHeight / 2;
			Config.savedY = this.cursorY;
		}

		this.previewImage = new ImageIo().loadImage(1);
		this.margin = Painter.getRowHeight();
		// The preview takes the screen width minus 10 (5 pixels each side), which matches the
		// horizontal cursor range 5 to screenWidth - 6, and the height left after four margins and
		// one label line.
		ImageScaler sc = new ImageScaler(this.screenWidth - 10, this.screenHeight - (this.margin * 4) - this.labelHeight);
		sc.setMode((byte) 1);
		sc.setKeepAlpha(false);
		this.previewImage = sc.scale(this.previewImage);
		// Started only after previewImage is set, because run reads its height when moving the
		// cursor.
		Thread nt = new Thread(this);
		nt.start();
	}

	/**
	 * this() has already started the polling thread before the slot fields below are assigned.
	 */
	public ColorPickerScreen(Displayable d, byte slotIndex) {
		this();
		this.returnScreen = d;
		this.slotIndex = slotIndex;
		this.selectingSlot = true;
	}

	protected final void sizeChanged(int i, int j) {
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();

		if ((this.cursorX == 0) && (this.cursorY == 0)) {
			this.cursorX = i / 2;
			Config.savedX = this.cursorX;
			this.cursorY = j / 2;
			Config.savedY = this.cursorY;
		}

		this.previewImage = new ImageIo().loadImage(1);
		ImageScaler sc = new ImageScaler(i - 10, j - (this.margin * 4) - this.labelHeight);
		sc.setMode((byte) 1);
		sc.setKeepAlpha(false);
		this.previewImage = sc.scale(this.previewImage);
		// The rescaled preview can hold different pixels at the same position, so this forces the
		// next paint to sample again.
		this.sampledX = -1;
		super.sizeChanged(i, j);
	}

	public final void paint(Graphics g) {
		g.setColor(Config.backgroundColor);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		Painter.drawTopBar(g, Strings.values[9] + ". " + Strings.values[45] + ".");
		g.setFont(Config.font);
		g.drawImage(this.previewImage, 5, this.margin + 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		g.drawLine(this.cursorX + 1, this.cursorY, this.cursorX + 4, this.cursorY);
		g.drawLine(this.cursorX - 4, this.cursorY, this.cursorX - 1, this.cursorY);
		g.drawLine(this.cursorX, this.cursorY - 4, this.cursorX, this.cursorY - 1);
		g.drawLine(this.cursorX, this.cursorY + 1, this.cursorX, this.cursorY + 4);
		// The pixel is read on every paint, but the channels are overwritten only when the cursor
		// has moved, so a colour swapped in by the zero key stays until the next move.
		int k = ColorUtil.pixelAt(this.previewImage, this.cursorX - 5, this.cursorY - this.margin - 2);
		if (this.cursorX != this.sampledX || this.cursorY != this.sampledY) {
			Config.red = ColorUtil.channel(k, 'r');
			Config.green = ColorUtil.channel(k, 'g');
			Config.blue = ColorUtil.channel(k, 'b');
			this.sampledX = this.cursorX;
			this.sampledY = this.cursorY;
		}
		int boxh = this.labelHeight + (this.margin / 2);
		int x = 10;
		// The swatch sits three label heights above the bottom, and the hex text below is drawn
		// one label row higher, at four label heights.
		int y = this.screenHeight - this.labelHeight * 3;
		int w = this.screenWidth - 18;
		int h = boxh;
		g.setColor(0xffffff);
		g.fillRect(x - 1, y - 1, w + 2, h + 2);
		g.setColor(0);
		g.fillRect(x, y, (this.screenWidth / 2) - 9, h);

		ColorUtil.drawColorBlock(g, Config.alpha, Config.red, Config.green, Config.blue, y, w, h);
		g.setColor(Config.textColor);
		// Integer.toHexString drops leading zeros, so alpha 0xFF with red 0x12, green 0x34, blue
		// 0x56 shows "ff123456".
		g.drawString(Integer.toHexString(ColorUtil.argb(Config.alpha, Config.red, Config.green, Config.blue)), 10, this.screenHeight - (this.labelHeight << 2), Graphics.TOP | Graphics.LEFT);
		Painter.drawBottomBar(g, Strings.values[5], Strings.values[4]);
	}

	public final void run() {
		int i = 0;

		// With a 5 ms sleep, a held key moves the cursor at most about 200 pixels a second,
		// wrapping exactly as keyPressed does.
		do {
			if (this.heldKey != 0) {
				i = this.getGameAction(this.heldKey);

				if (i == Canvas.UP) {
					this.cursorY--;

					// Vertical movement wraps: stepping above the preview's top row (margin + 2)
					// jumps to its bottom row (margin + 1 + height), and the DOWN branch does the
					// reverse.
					if (this.cursorY < (this.margin + 2)) {
						this.cursorY = this.margin + 1 + this.previewImage.getHeight();
					}
				} else if (i == Canvas.DOWN) {
					this.cursorY++;

					if (this.cursorY > (this.margin + 1 + this.previewImage.getHeight())) {
						this.cursorY = this.margin + 2;
					}
				} else if (i == Canvas.LEFT) {
					this.cursorX--;

					if (this.cursorX < 5) {
						this.cursorX = this.screenWidth - 6;
					}
				} else if (i == Canvas.RIGHT) {
					this.cursorX++;

					if (this.cursorX > (this.screenWidth - 6)) {
						this.cursorX = 5;
					}
				}

				this.repaint();
			}

			try {
				Thread.sleep(5L);
			}
			catch (Exception ex) {
			}
		}
		while (this.running);
	}

	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		int i1 = this.getGameAction(keyCode);

		// Soft keys are tested by raw key code before game actions, so they save or close even if
		// the device also maps them to a direction.
		if (keyCode == KeyCodes.SOFT_LEFT) {
			this.saveColor();
		} else if (keyCode == KeyCodes.SOFT_RIGHT) {
			this.close();
		} else if (i1 == Canvas.UP) {
			this.cursorY--;

			if (this.cursorY < (this.margin + 2)) {
				this.cursorY = this.margin + 1 + this.previewImage.getHeight();
			}
		} else if (i1 == Canvas.DOWN) {
			this.cursorY++;

			if (this.cursorY > (this.margin + 1 + this.previewImage.getHeight())) {
				this.cursorY = this.margin + 2;
			}
		} else if (i1 == Canvas.LEFT) {
			this.cursorX--;

			if (this.cursorX < 5) {
				this.cursorX = this.screenWidth - 6;
			}
		} else if (i1 == Canvas.RIGHT) {
			this.cursorX++;

			if (this.cursorX > (this.screenWidth - 6)) {
				this.cursorX = 5;
			}
		} else if ((keyCode == Canvas.KEY_NUM0) && !this.selectingSlot) {
			int temp = Palette.backgroundColor;
			Palette.backgroundColor = ColorUtil.argb(Config.alpha, Config.red, Config.green, Config.blue);
			Config.alpha = ColorUtil.channel(temp, 'a');
			Config.red = ColorUtil.channel(temp, 'r');
			Config.green = ColorUtil.channel(temp, 'g');
			Config.blue = ColorUtil.channel(temp, 'b');
		}

		this.repaint();
	}

	protected final void pointerDragged(int x, int y) {
		this.setCursor(x, y);
		this.repaint();
	}

	protected final void pointerPressed(int x, int y) {
		// The bottom-right corner, 2 * margin wide and margin high, closes and the bottom-left
		// corner saves; with margin 20 on a 240x320 screen, a tap at x > 200 and y > 300 closes.
		if ((x > (this.screenWidth - (this.margin << 1))) && (y > (this.screenHeight - this.margin))) {
			this.close();
		} else if ((x < (this.margin << 1)) && (y > (this.screenHeight - this.margin))) {
			this.saveColor();
		} else {
			this.setCursor(x, y);
		}

		this.repaint();
	}

	protected final void pointerReleased(int x, int y) {
		this.setCursor(x, y);
		this.repaint();
	}

	/**
	 * The first press is handled by keyPressed; continuous movement starts only once the platform
	 * reports repeats.
	 */
	public final void keyRepeated(int i) {
		this.heldKey = i;
	}

	public final void keyReleased(int i) {
		this.heldKey = 0;
	}

	private void saveColor() {
		if (this.selectingSlot) {
			Config.gradientColors[this.slotIndex] = ColorUtil.argb(Config.alpha,
					Config.red,
					Config.green,
					Config.blue);
		} else {
			Palette.foregroundColor = ColorUtil.argb(Config.alpha,
					Config.red,
					Config.green,
					Config.blue);
			// Keeps the drawer's colour in step with the new foreground colour.
			Palette.drawer.setColor(Palette.foregroundColor);
		}

		this.close();
	}

	private void close() {
		this.heldKey = 0;
		Config.savedX = this.cursorX;
		Config.savedY = this.cursorY;
		this.running = false;
		PPM.display.setCurrent(this.returnScreen);
	}

	/**
	 * Unlike key movement, pointer input clamps to the preview rectangle instead of wrapping.
	 */
	private void setCursor(int x, int y) {
		this.cursorX = x;
		this.cursorY = y;

		if (this.cursorY < (this.margin + 2)) {
			this.cursorY = this.margin + 2;
		} else if (this.cursorY > (this.margin + 1 + this.previewImage.getHeight())) {
			this.cursorY = this.margin + 1 + this.previewImage.getHeight();
		}

		if (this.cursorX < 5) {
			this.cursorX = 5;
		} else if (this.cursorX > (this.screenWidth - 6)) {
			this.cursorX = this.screenWidth - 6;
		}
	}
}
