/*
 * Full-screen dialog for the width and height of a new canvas, plus a transparency flag box. Focus
 * cycles over the width field (0), the height field (1) and the flag box (2). Digit keys type into
 * the focused field, and FIRE on the box toggles the flag. submit parses both texts and, only when
 * both are positive, shows the main screen, clears the selection, copies the flag into
 * Palette.transparentMode and calls initCanvas. Both fields start with the screen size.
 */
package unnamed;

import Main.PPM;
import Main.Config;
import Main.Strings;
import Main.KeyCodes;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class SizeInputCanvas extends BaseCanvas {
	private Displayable parent;

	/**
	 * inputWidth and inputHeight are the pixel widths of the width box and the height box, fixed
	 * from the default texts.
	 */
	private int canvasWidth, canvasHeight, // Размер экрана
		focusIndex,  // Окошко, на которое наведен курсор
		parsedWidth, parsedHeight, // Введенные размеры
		inputWidth, inputHeight; // Ширина окошек ввода ширины и высоты (в пикселях)
	private int fieldHeight; // Размер окошка ввода в пикселях
	private String widthText, heightText; // Текст в окошках ввода ширины и высоты
	/**
	 * A fresh field is overwritten by the next digit instead of being appended to.
	 */
	private boolean widthFresh, heightFresh; // Свежесть текста в окошках
	private boolean transparent = Palette.transparentMode; // the flag box; applied on submit
	
	public SizeInputCanvas(Displayable parent) {
        this.setFullScreenMode(true);

		// Размер экрана
		canvasWidth = this.getWidth();
		canvasHeight = this.getHeight();

		// По умолчанию размеры экрана
		parsedWidth = canvasWidth;
		parsedHeight = canvasHeight;

		// Выбор первого окошка ввода
		focusIndex = 0;

		// Все текстовые фильды свежие
		heightFresh = true;
		widthFresh = true;

		// Задаем стандартные размеры и считаем их ширину
		widthText = String.valueOf(parsedWidth);
		heightText = String.valueOf(parsedHeight);
		// Measured once here, so boxes keep this width even when later text is shorter or longer;
		// the flag box also uses inputWidth.
		inputWidth = Config.smallFont.stringWidth(widthText) + 2;
		inputHeight = Config.smallFont.stringWidth(heightText) + 2;
		fieldHeight = Painter.getRowHeight() - 2;
		this.parent = parent;
	}

	protected final void sizeChanged(int newWidth, int newHeight) {
		canvasWidth = newWidth;
		canvasHeight = newHeight;
	}

	protected final void paint(Graphics g) {
        this.setFullScreenMode(true);
		// Фон
		g.setColor(Config.backgroundColor);
		g.fillRect(0, 0, canvasWidth, canvasHeight);

		// Заголовок
		Painter.drawTopBar(g, Strings.values[53]);

		// Нижняя панель
		Painter.drawBottomBar(g, Strings.values[5], Strings.values[4]);

		// Окошко с текущим параметром подсвечиваем
		g.setColor(Config.selectionColor);
		// The width box is centred a quarter of the screen left of centre and the height box a
		// quarter right; e.g. width 240 centres them at x 60 and x 180, with the flag box centred
		// at 120.
		int CANVAS_X_CENTER = canvasWidth / 2;
		int CANVAS_Y_CENTER = canvasHeight / 2;
		int CANVAS_X_QUART = canvasWidth / 4;
		int FIELD_HEIGHT_HALF = fieldHeight / 2;
		int INPUTS_WIDTH_HALFING = inputWidth / 2;
		// The focus highlight is filled before the frames so that the frames draw over it.
		if (focusIndex == 0)
			g.fillRect(
				CANVAS_X_CENTER - CANVAS_X_QUART - INPUTS_WIDTH_HALFING - 1,
				CANVAS_Y_CENTER - FIELD_HEIGHT_HALF,
				inputWidth + 1,
				fieldHeight
			);
		else if (focusIndex == 1)
			g.fillRect(
				CANVAS_X_CENTER + CANVAS_X_QUART - inputHeight / 2 - 1,
				CANVAS_Y_CENTER - FIELD_HEIGHT_HALF,
				inputHeight + 1,
				fieldHeight
			);
		else if (focusIndex == 2)
			g.fillRect(
				CANVAS_X_CENTER - INPUTS_WIDTH_HALFING - 1,
				CANVAS_Y_CENTER + 3 * fieldHeight,
				inputWidth + 1,
				fieldHeight);

		// Окошки для воода
		g.setColor(Config.frameColor);
		g.drawRect(
			CANVAS_X_CENTER - CANVAS_X_QUART - INPUTS_WIDTH_HALFING - 1,
			CANVAS_Y_CENTER - FIELD_HEIGHT_HALF,
			inputWidth + 1,
			fieldHeight
		);
		g.drawRect(
			CANVAS_X_CENTER + CANVAS_X_QUART - inputHeight / 2 - 1,
			CANVAS_Y_CENTER - FIELD_HEIGHT_HALF,
			inputHeight + 1,
			fieldHeight
		);
		// Флажок
		if (transparent)
			g.fillRect(
				CANVAS_X_CENTER - INPUTS_WIDTH_HALFING,
				CANVAS_Y_CENTER + 3 * fieldHeight + 1,
				inputWidth - 1,
				fieldHeight - 2
			);
		else
			g.drawRect(
				CANVAS_X_CENTER - INPUTS_WIDTH_HALFING - 1,
				CANVAS_Y_CENTER + 3 * fieldHeight,
				inputWidth + 1,
				fieldHeight
			);
		g.setFont(Config.smallFont);
		g.drawString(
				widthText,
				CANVAS_X_CENTER - CANVAS_X_QUART - INPUTS_WIDTH_HALFING + 1,
				CANVAS_Y_CENTER - FIELD_HEIGHT_HALF,
				Graphics.LEFT | Graphics.TOP
		);
		g.drawString(
				heightText,
				CANVAS_X_CENTER + CANVAS_X_QUART - inputHeight / 2 + 1,
				CANVAS_Y_CENTER - FIELD_HEIGHT_HALF,
				Graphics.LEFT | Graphics.TOP
		);
		// Пометка с текущим параметром
		g.setColor(Config.labelColor);
		g.drawString(
				Strings.values[54],
				CANVAS_X_CENTER - CANVAS_X_QUART,
				CANVAS_Y_CENTER - 2 * fieldHeight,
				Graphics.HCENTER | Graphics.TOP
		);
		g.drawString(
				Strings.values[55],
				CANVAS_X_CENTER + CANVAS_X_QUART,
				CANVAS_Y_CENTER - 2 * fieldHeight,
				Graphics.HCENTER | Graphics.TOP
		);
		g.drawString(Strings.values[167],
				CANVAS_X_CENTER,
				CANVAS_Y_CENTER + 2 * fieldHeight - 2,
				Graphics.HCENTER | Graphics.TOP
		);
	}

	public final void keyPressed(int keyCode) {
    	super.keyPressed(keyCode);
		int action = getGameAction(keyCode);
		// The number keys 2, 4, 5, 6 and 8 can also map to game actions; excluding them lets those
		// keys type digits.
		boolean right = action == RIGHT && keyCode != KEY_NUM6,
				up = action == UP && keyCode != KEY_NUM2,
				left = action == LEFT && keyCode != KEY_NUM4,
				down = action == DOWN && keyCode != KEY_NUM8,
				fire = action == FIRE && keyCode != KEY_NUM5;

		if (right || up) {
			++focusIndex;
			if (focusIndex > 2) focusIndex = 0;
		} else if (left || down) {
			--focusIndex;
			if (focusIndex < 0) focusIndex = 2;
		} else if (fire && focusIndex == 2) {
			transparent = !transparent;
		} else if (keyCode == KeyCodes.SOFT_RIGHT) {
			PPM.display.setCurrent(parent);
		} else if (keyCode != KeyCodes.SOFT_LEFT && !fire) {
			// Ловим только цифры
			if (keyCode >= 48 && keyCode <= 57) {
				if (focusIndex == 0) {
					if (widthFresh) {
						widthText = String.valueOf(keyCode - 48);
						widthFresh = false;
					} else widthText += String.valueOf(keyCode - 48);
				} else if (focusIndex == 1) {
					if (heightFresh) {
						heightText = String.valueOf(keyCode - 48);
						heightFresh = false;
					} else heightText += String.valueOf(keyCode - 48);
				}
				// После трёх цифр следующая цифра начинает ввод заново
				if (widthText.length() == 3) widthFresh = true;
				if (heightText.length() == 3) heightFresh = true;
			}
		} else submit();
		repaint();
	}

	private void submit() {
		parsedWidth = Integer.parseInt(widthText);
		parsedHeight = Integer.parseInt(heightText);
		if (parsedWidth > 0 && parsedHeight > 0) {
			PPM.display.setCurrent(PPM.host.mainScreen);
			Palette.clearSelection();
			// The flag reaches Palette only here, so leaving with the right soft key discards a
			// toggle.
			Palette.transparentMode = transparent;
			PPM.host.mainScreen.initCanvas(parsedWidth, parsedHeight);
		}
	}


	protected final void pointerPressed(int x, int y) {
		int barHeight = Painter.getRowHeight();
		// A tap in the bottom bar within two row heights of the left edge submits, the same area
		// on the right goes back, and any other tap moves focus forward; e.g. a row height of 20
		// makes each area 40 pixels wide.
		if (x < barHeight << 1 && y > canvasHeight - barHeight)
			submit();
		else if (x > canvasWidth - (barHeight << 1) && y > canvasHeight - barHeight)
			PPM.display.setCurrent(parent);
		else {
			// else just increase the focusIndex
			++focusIndex;
			if (focusIndex > 2) focusIndex = 0;
		}
		repaint();
	}

}
