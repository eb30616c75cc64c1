/*
 * Collects a target width, height and interpolation mode, then rescales with ImageScaler either
 * the current layer (mode 0) or the current history snapshot (mode 1). focusField selects one of
 * four controls: 0 width, 1 height, 2 the keep-ratio checkbox, 3 the interpolation list. Direction
 * keys move focus or, while the list is open, cycle its entries, and digit keys edit the focused
 * number. Fire toggles the checkbox or list or applies; the left soft key or a bottom-left tap
 * applies, and the right one returns. applyResize reads the typed text at the moment of applying.
 */
package unnamed;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;
import Main.Strings;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** холст масштабирования  */
public final class ResizeCanvas extends BaseCanvas{
	
	/** размер холста */
	private int canvasWidth, canvasHeight;
	/** центр холста и отступ полей от центра */
	private int centerX, centerY;
	private int spacing;
	/** ширина полей ввода и списка режимов */
	private int widthFirstValue, widthSecondValue;
	private int modeBoxWidth;
	/** высота строки */
	private int rowHeight;
	/*** 
	 * целевая и исходная ширина и высота
	 */
	private int targetWidth, targetHeight, sourceWidth, sourceHeight;
	/** текст полей ввода */
	private String widthText, heightText;
	/** текущее поле и выбранный режим интерполяции */
	private byte focusField = 0;
	private byte interpolationIndex = 0;
	/** флаги ввода и состояния чекбоксов */
	private boolean resetWidthOnDigit = true;
	private boolean resetHeightOnDigit = true;
	private boolean modeOpen = false;
	private boolean keepRatio = false;
	/** экран возврата */
	private Displayable returnScreen;
	/** заголовок окна масштабирования */
	private String title;
	/** источник изображения: 0 - буфер изображения, 1 - выбранное изображение из списка */
	private int mode;
	/** названия методов интерполяции */	
	private String[] interpolationNames = {"Nearest Neighbour","Bresenham", "Bilinear"};

	/**
	 * Конструктор холста масштабирования
	 * @param title заголовок окна
	 * @param returnScreen холст возврата
	 */
	public ResizeCanvas(Displayable returnScreen, String title,int mode) { 
		
		setFullScreenMode(true);
		/** определяем ширину и высоту  */
		if (mode == 0) {
			// Source and target start equal, so the fields show the current size; any other mode
			// leaves both at 0.
			sourceWidth = targetWidth = Palette.currentLayer.width;
			sourceHeight = targetHeight = Palette.currentLayer.height;
		} else if(mode == 1) {
			sourceWidth = targetWidth = Palette.snapshots[Palette.historyIndex].getWidth();
			sourceHeight = targetHeight = Palette.snapshots[Palette.historyIndex].getHeight();
		}
		this.mode = mode;
		/** размер экрана */
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		/** центр экрана */
		centerX = canvasWidth / 2;
		centerY = canvasHeight / 2;
		// The width field sits a quarter of the screen left of centre, and the height field a
		// quarter right.
		spacing = canvasWidth/4;
		/** заголовок */
		this.title = title;	
		/** присваиваем изначальные заначения полям ввода */
		widthText = String.valueOf(targetWidth);
		heightText = String.valueOf(targetHeight);
		/** размеры полей ввода */
		rowHeight = Painter.getRowHeight() - 2;
		// Box widths are measured once from the initial text and do not grow as digits are typed.
		widthFirstValue = Config.font.stringWidth(widthText) + 2;
		widthSecondValue = Config.font.stringWidth(heightText) + 2;
		modeBoxWidth = Config.font.stringWidth(interpolationNames[0]) + 2;
		/** рассчитываем оптимальную ширину списка */
		for (int i = 0; i < interpolationNames.length; i++) {
			// Keeps the widest name, so any entry fits the list box.
			final int temp = Config.font.stringWidth(interpolationNames[i]) + 2;
			if (temp > modeBoxWidth) {
				modeBoxWidth = temp;
			}
		}
		this.returnScreen = returnScreen;
	}
	/**
	 * Only the canvas size is reread; centre and spacing keep their constructor values.
	 */
	protected final void sizeChanged(int w,int h){
		/** размер холста */
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		super.sizeChanged(w,h);
	}
	protected final void paint(Graphics g) {
		
		setFullScreenMode(true);
	
		/** заливка фона */
		g.setColor(Config.backgroundColor);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		/** рисуем заголовок */
		Painter.drawTopBar(g, title);


		/** рисуем нижние кнопки */
		Painter.drawBottomBar(g, Strings.values[5], Strings.values[4]);
		/** выделение текущего для редактирования поля */
		g.setColor(Config.selectedColor);
		// The focused control is filled with the selection colour first, so the border and text
		// drawn next sit on top of it.
		if (focusField == 0) {
			g.fillRect(centerX - spacing - widthFirstValue / 2 - 1, 
				centerY - rowHeight / 2, widthFirstValue + 1, rowHeight);
			
		}
		else if (focusField == 1) {
			g.fillRect(centerX + spacing - widthSecondValue / 2 - 1, 
				centerY - rowHeight / 2, widthSecondValue + 1, rowHeight);
		}else if (focusField == 2) {
			g.fillRect(centerX - widthSecondValue / 2 - 1, 
				centerY + 2*rowHeight, widthSecondValue + 1,rowHeight);
		}else if (focusField == 3) {
			g.fillRect(centerX - modeBoxWidth / 2 - 1, centerY - 3*rowHeight,
				modeBoxWidth + 1, rowHeight);
				
		}
			/** рисуем чекбоксы и списки */
		g.setColor(Config.borderColor);
		g.drawRect(centerX - spacing - widthFirstValue / 2 - 1, 
			centerY - rowHeight / 2, widthFirstValue + 1, rowHeight);
		g.drawRect(centerX + spacing - widthSecondValue / 2 - 1, 
			centerY - rowHeight / 2, widthSecondValue + 1, rowHeight);
		// A checked box and an open list are drawn filled, otherwise only outlined; the checkbox
		// reuses the height field's width.
		if (keepRatio) {
			g.fillRect(centerX - widthSecondValue / 2 - 1, 
				centerY + 2*rowHeight, widthSecondValue + 1, rowHeight);
		} else {
			g.drawRect(centerX - widthSecondValue / 2 - 1, 
				centerY + 2*rowHeight, widthSecondValue + 1, rowHeight);
		}
		if (modeOpen) {
			g.fillRect(centerX - modeBoxWidth / 2 - 1, centerY - 3*rowHeight,
				modeBoxWidth + 1, rowHeight);
		} else {
			g.drawRect(centerX - modeBoxWidth / 2 - 1, centerY - 3*rowHeight,
				modeBoxWidth + 1, rowHeight);
		}
		/** рисуем строки */

		g.setFont(Config.font);
		g.drawString(widthText, centerX - spacing - widthFirstValue / 2 + 1, centerY - rowHeight/2, Graphics.TOP | Graphics.LEFT);
		g.drawString(heightText, centerX + spacing - widthSecondValue / 2 + 1, centerY - rowHeight/2, Graphics.TOP | Graphics.LEFT);
		g.drawString(interpolationNames[interpolationIndex], centerX - modeBoxWidth / 2 + 1, centerY - 3*rowHeight, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x000000);
		/** подписываем чекбоксы и списки */
		g.drawString(Strings.values[54], centerX - spacing,centerY - 2*rowHeight, Graphics.TOP | Graphics.HCENTER);	
		g.drawString(Strings.values[55], centerX + spacing,centerY - 2*rowHeight, Graphics.TOP | Graphics.HCENTER);	
		g.drawString(Strings.values[109], centerX,centerY + rowHeight - 4, Graphics.TOP | Graphics.HCENTER);	
		g.drawString(Strings.values[158], centerX,centerY - 4*rowHeight - 4, Graphics.TOP | Graphics.HCENTER);	
	}

	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		int gameAction = getGameAction(keyCode);
		// Number keys are excluded because getGameAction commonly maps 2, 4, 6 and 8 to
		// directions, and they must reach the digit branch. Left and down step backwards, up and
		// right forwards.
		if ((gameAction == LEFT && keyCode != KEY_NUM4) || (gameAction == DOWN && keyCode != KEY_NUM8)) {
			 if (modeOpen) {
                interpolationIndex--;

                if (interpolationIndex < 0) {
                    interpolationIndex = (byte)(interpolationNames.length - 1);
                }
	        } else {
	        	focusField--;
				// Focus wraps across the four controls, 0 to 3.
				if (focusField < 0) focusField = 3;
	        }
		} else if ((gameAction == UP && keyCode != KEY_NUM2) || (gameAction == RIGHT && keyCode != KEY_NUM6)) {
			 if (modeOpen) {
                interpolationIndex++;

                if (interpolationIndex >= interpolationNames.length) {
                    interpolationIndex = 0;
                }
	        } else {
	        	focusField++;
				if (focusField > 3) focusField = 0;
	        }
		} else if (keyCode == KeyCodes.SOFT_RIGHT) {
			PPM.display.setCurrent(returnScreen);
		} else if (keyCode == KeyCodes.SOFT_LEFT) {
			applyResize();
		} else if (gameAction == FIRE && keyCode != KEY_NUM5) {
			// Excluding 5 keeps it a digit. Fire on the checkbox or list only toggles it and
			// returns; on a number field it applies.
			if (focusField == 2) {
				keepRatio = !keepRatio;
				repaint();
				return;
			} else if (focusField == 3) {
				modeOpen = !modeOpen;
				repaint();
				return;
			} else {
				applyResize();
			}
		} else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			/** вносим значение с клавы  */
			/** в зависимости от текущего поля */

			if (focusField == 0) {

				// The first digit after a reset replaces the field text, and later ones append.
				if (resetWidthOnDigit) {
					widthText = String.valueOf(keyCode - KEY_NUM0);
					resetWidthOnDigit = false;
				} else {
					widthText = widthText + String.valueOf(keyCode - KEY_NUM0);
				}
				// With keepRatio the other side follows integer division by the source ratio: for
				// a 200x100 source, width 50 gives height 50*100/200 = 25.
				if (keepRatio) {
					targetHeight = (Integer.parseInt(widthText) * sourceHeight /
						sourceWidth);
					heightText = String.valueOf(targetHeight);
				}
			} else if (focusField == 1) {

				if (resetHeightOnDigit) {
					heightText = String.valueOf(keyCode - KEY_NUM0);
					resetHeightOnDigit = false;
				} else {
					heightText = heightText + String.valueOf(keyCode - KEY_NUM0);
				}
				if (keepRatio) {
					targetWidth = (Integer.parseInt(heightText) * sourceWidth /
						sourceHeight);
					widthText = String.valueOf(targetWidth);
				}
			}  

			/** после трёх цифр следующая цифра начинает ввод заново */
			if (widthText.length() == 3) {
				// Once a field holds three characters, the next digit starts it over, so typed
				// entries stay at three digits; a three-character derived value also arms the
				// other field.
				resetWidthOnDigit = true;
			} 
			if (heightText.length() == 3) {
				resetHeightOnDigit = true;
			}
		}
		repaint();
	}
	protected final void pointerPressed(int xpoint,int ypoint){
		final int barHeight = Painter.getRowHeight();
		// Hot zones are two bar heights wide at the left and right ends of the bottom bar; other
		// taps are ignored.
		if(xpoint < (barHeight<<1)  && ypoint > (canvasHeight - barHeight)){
			applyResize();
			return;
		} else if( xpoint > canvasWidth - (barHeight<<1) && ypoint > (canvasHeight - barHeight)){
			PPM.display.setCurrent(returnScreen);
			return;
		}

	}

	/** масштабирование изображения по введённым размерам */
	private void applyResize() {

		targetWidth = Integer.parseInt(widthText);
		targetHeight = Integer.parseInt(heightText);
		
		// A typed 0 or 00 parses to zero and is rejected without leaving the canvas.
		if (targetWidth <= 0 || targetHeight <= 0) {
			return;
		}

		ImageScaler scaler;
		scaler = new ImageScaler(targetWidth, targetHeight);
		scaler.setMode(interpolationIndex);
		scaler.setKeepAlpha(true);

		if(mode==0){

		// The layer is first turned into an Image with toImage(true) for the scaler, and the
		// result goes to Palette.setImage.
		Palette.setImage(scaler.scale(Palette.currentLayer.toImage(true)));

		}else if(mode ==1){
			// Replaces the current snapshot in place in the history array.
			Palette.snapshots[Palette.historyIndex] = scaler.scale(Palette.snapshots[Palette.historyIndex]);
			PPM.display.setCurrent(PPM.host.mainScreen);
		}
		PPM.display.setCurrent(PPM.host.mainScreen);
	}

}
