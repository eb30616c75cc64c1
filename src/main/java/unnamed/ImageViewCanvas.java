/*
 * Shows an image centred full screen on black and pans it with the direction keys while it is
 * larger than the screen. Star toggles between a screen-fitted copy and the original, and pound
 * cycles the colour painted behind the image in Palette.transparentMode. Fire, the soft keys or a
 * tap leave the canvas. updateLayout recaches the image size and recentres it after every scale or
 * screen change.
 */
package unnamed;

import Main.KeyCodes;
import Main.PPM;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** отображающий канвас для изображений */
public final class ImageViewCanvas extends BaseCanvas{

	/** размер экрана */
	private int mWidth,mHeight;
	/** позиция изображения(координаты его центра */
	private int mCentreX,mCentreY;
	/** Изображение */
	private Image myImage,mOriginalImage;
	/** холст для возврата */
	private Displayable returnScreen = null;
	/** ширина и высота изображения */
	private int mImageWidth, mImageHeight;
	/** шаг */
	private int xStep,yStep;
	/** возможные значения цветов заднего фона отображающего холста */
	private int[] backgroundColors = {0xCCCCCC,0xFF00FF,0x444444,0x00EEEE,0x000000};
	/** номер цвета отображающего холста */
	private int colorIndex = 0;	
	/** конструктор */
	public ImageViewCanvas(Image image){

		 // Set before reading the size, so getWidth and getHeight report the whole display.
		 setFullScreenMode(true);

		/** размер холста */
		mWidth = getWidth();
		mHeight = getHeight();
		/** Изображение */	
		mOriginalImage = image;	
		myImage = mOriginalImage;
		/** размеры и позиция изображения, шаг перемещения */
		updateLayout();
		xStep = 10;
		yStep = 10;	
	}
	private void updateLayout(){
		/** ширина и высота изображения */
		mImageWidth = myImage.getWidth();
		mImageHeight = myImage.getHeight();
		/** координаты центра отображаемого изображения */
		mCentreX = mWidth/2;
		mCentreY = mHeight/2;
	}
	/**
	 * конструктор 
	 * @param imageRef объект отображаемого изображения
	 * @param returnScreen холст для возврата
	 */
	public ImageViewCanvas(Image imageRef, Displayable returnScreen) {
		this(imageRef);
		this.returnScreen = returnScreen;
	}
	/** отрисовка*/
	public final void paint(Graphics g){
		setFullScreenMode(true);
		/** заливка фона */
		g.setColor(0x000000);
		g.fillRect(0, 0, mWidth, mHeight);
		/** отрисовка фона под изображением */
		if(Palette.transparentMode){
			// Only the image rectangle gets the chosen colour, so the image's transparent pixels
			// show it while the rest of the screen stays black.
			g.setColor(backgroundColors[colorIndex]);
			g.fillRect(mCentreX - myImage.getWidth()/2, mCentreY - myImage.getHeight()/2, myImage.getWidth(), myImage.getHeight());
		}
		/** отрисовка */
		g.drawImage(myImage, mCentreX, mCentreY, Graphics.HCENTER	| Graphics.VCENTER);
		
	}

	protected final void sizeChanged(int w, int h){
		mWidth = getWidth();
		mHeight = getHeight();
		updateLayout();
		super.sizeChanged(w, h);
	}
	/** обработка нажатий */
	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		int gameAction = getGameAction(keyCode);
		
		int mIW = mImageWidth/2;
		int mIH = mImageHeight/2;

		/** клавиши управления */
		if(gameAction  == UP && mCentreY < mIH){
			// Up pans only while the top edge is above the screen, that is, while the centre is
			// less than half the image height. The step is clamped to stop that edge at 0: with
			// half height 100, centre 95 and step 10, the result is 100. An image no taller than
			// the screen never pans.
			mCentreY = (mCentreY + yStep < mIH) ? mCentreY + yStep : mCentreY + (mIH - mCentreY);
		} else if (gameAction  == DOWN && mCentreY > mHeight - mIH) {
			mCentreY = (mCentreY - yStep > mHeight - mIH) ? mCentreY - yStep : mCentreY + (mHeight - mIH - mCentreY);
		} else if (gameAction  == LEFT && mCentreX < mIW) {
			mCentreX = (mCentreX + xStep < mIW) ? mCentreX + xStep : mCentreX + (mIW - mCentreX);
		} else if (gameAction  == RIGHT && mCentreX > mWidth - mIW) {
			mCentreX = (mCentreX - xStep > mWidth - mIW) ? mCentreX - xStep : mCentreX + (mWidth - mIW - mCentreX);
		} else if (gameAction  == FIRE || keyCode == KeyCodes.SOFT_LEFT || keyCode == KeyCodes.SOFT_RIGHT){
			if( returnScreen != null){
				if(gameAction  == FIRE){
					Palette.setImage(myImage);
					PPM.display.setCurrent(PPM.host.mainScreen);
				} else{
					PPM.display.setCurrent(returnScreen);
				}
			}
			else{
				PPM.display.setCurrent(PPM.host.mainScreen);
			}
		/** масштабировать */
		} else if(keyCode == KEY_STAR) {
 
			/** проверка, возможно ли масштабирование */
			if(mImageHeight > mHeight || mImageWidth > mWidth) {   
				// After one fit the image no longer exceeds the screen, so the next star press
				// takes the restore branch.
				int newWidth, newHeight;
				// Cross-multiplied ratios pick the limiting side: 400x800 on a 240x320 screen
				// gives 192000 > 128000, so the height becomes 320 and the width 400*320/800 =
				// 160.
				if(mImageHeight * mWidth > mImageWidth * mHeight) {
					newWidth = mImageWidth * mHeight / mImageHeight;
					newHeight = mHeight;
				} else {
					newWidth = mWidth; 
					newHeight = mImageHeight * mWidth / mImageWidth;
				}
				/** масштабирование */
				ImageScaler scaler;
				scaler = new ImageScaler(newWidth, newHeight);
				scaler.setMode((byte) 1);
				scaler.setKeepAlpha(true);
				myImage = scaler.scale(myImage);
			/** возвращаемся к изначальному размеру */
			} else if (mOriginalImage.getHeight() != mImageHeight ) {
				myImage = mOriginalImage;
			}else {
				return;
			}
			updateLayout();
		/** поменять цвет */
		} else if (keyCode == KEY_POUND) {

			colorIndex++;
			if(colorIndex > backgroundColors.length - 1) colorIndex = 0;
		
		}
		repaint();
	
	}
	/** обработка повтора нажатий */
	public final void keyRepeated(int keyCode){
		// Held keys keep panning, and star and pound also toggle again on each repeat.
		keyPressed(keyCode);
	}
	protected final void pointerPressed(int x,int y){
		if( returnScreen != null){
			PPM.display.setCurrent(returnScreen);
		}
		else{
			PPM.display.setCurrent(PPM.host.mainScreen);
		}
	
	}

	
}
