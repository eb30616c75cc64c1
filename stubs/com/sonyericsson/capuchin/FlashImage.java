// Stand-in for the phone's Flash (SWF) renderer: reads the data, draws a grey box marked "SWF".
package com.sonyericsson.capuchin;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A Flash image that is not played: it is drawn as a grey box with the text "SWF".
 */
public final class FlashImage {

    private FlashImage() {
    }

    /** Reads the whole stream; the second argument is not used. */
    public static FlashImage createImage(InputStream in, Object sync) throws IOException {
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
        }
        return new FlashImage();
    }

    public void render(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x808080);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        g.drawString("SWF", x + width / 2, y + (height - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
