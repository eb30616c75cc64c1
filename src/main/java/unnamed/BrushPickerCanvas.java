/*
 * A full-screen picker that shows the current brush number, its name and a scaled preview of its
 * mask, and steps through brush files loaded from resources. Keys change the shared
 * Palette.brushIndex and Palette.brushMask directly, so the brush is already chosen when the
 * screen hands back to the main screen. The right soft key reloads the index remembered at
 * construction. Paint only reads the name and mask that loadBrush last stored.
 */
package unnamed;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;
import Main.Strings;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BrushPickerCanvas extends BaseCanvas {

    /**
     * The accent colour is forced fully opaque, so the brush cells draw solid whatever alpha the
     * configured value carries.
     */
    private final int accentColor;

    private int canvasWidth;
    private int canvasHeight;

    /**
     * Empty until the first loadBrush, so the first paint shows only the number and a dot.
     */
    private String name = "";
    /**
     * The brush index on entry, restored by the right soft key.
     */
    private int startIndex;

    public BrushPickerCanvas() {
        // Because & binds tighter than |, only the low 24 bits of Config.accentRgb are kept and
        // the alpha byte is set to 0xFF.
        accentColor = 0xFF000000 | Config.accentRgb & 0xFFFFFF;
        setFullScreenMode(true);
        startIndex = Palette.brushIndex;
        canvasWidth = getWidth();
        canvasHeight = getHeight();
    }

    public final void paint(Graphics g) {
        setFullScreenMode(true);
        g.setColor(Config.backgroundColor);
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        // Номер и имя кисти
        Painter.drawTopBar(g, Palette.brushIndex + ". " + name);
        Painter.drawBottomBar(g, Strings.values[5], Strings.values[47]);
        // Рисуем кисть

        g.setColor(accentColor);
        // Index 0 has no resource and loadBrush returns early for it, so nothing is drawn for it.
        if (Palette.brushIndex != 0) {
            drawBrush(g);
        }
    }

    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        int gameAction = getGameAction(keyCode);
        if (gameAction == Canvas.RIGHT) {
            // There is no upper bound here; a missing file makes loadBrush fail and step back to
            // the last index that loads.
            Palette.brushIndex += 1;
            loadBrush();
        } else if (gameAction == Canvas.LEFT) {
            // Left stops at 0, and the step from 1 to 0 skips loadBrush because index 0 has no
            // file to read.
            if (Palette.brushIndex > 1) {
                Palette.brushIndex -= 1;
                loadBrush();
            }else if(Palette.brushIndex == 1){
                Palette.brushIndex -= 1;
            }
        } else if (gameAction == Canvas.FIRE || keyCode == '5') {
            PPM.display.setCurrent(PPM.host.mainScreen);
        } else if (keyCode == KeyCodes.SOFT_LEFT) {
            PPM.display.setCurrent(PPM.host.mainScreen);
        } else if (keyCode == KeyCodes.SOFT_RIGHT) {
            // Reloading makes the mask match the restored index before the main screen uses it.
            Palette.brushIndex = startIndex;
            loadBrush();
            PPM.display.setCurrent(PPM.host.mainScreen);
        }

        repaint();
    }

    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    private void drawBrush(Graphics g) {
        int s = Config.cellSize;
        int h =  canvasHeight - 2 * Painter.getRowHeight();

        // Because && binds tighter than ||, the s > 1 floor only guards the height test. Example:
        // a mask 40 wide with cell size 8 on a 240-wide canvas gives 320, then 280, then 240,
        // which fits, so s stops at 6.
        while (Palette.brushMask.length * s > canvasWidth || Palette.brushMask[0].length * s > h && s > 1) {
            s--;
        }

        int w = Palette.brushMask.length * s;
        int patternH = Palette.brushMask[0].length * s;

        // Centres the pattern horizontally, and vertically in the band between the top and bottom
        // bars.
        int x = canvasWidth / 2 - w / 2;
        int y = Painter.getRowHeight() + h / 2 - patternH / 2;
        // rendering
        for (int i = 0; i < Palette.brushMask.length; i++) {
            for (int j = 0; j < Palette.brushMask[0].length; j++) {
                // The mask is indexed [column][row], and only the value 1 paints a cell.
                if (Palette.brushMask[i][j] == 1) {
                    g.fillRect(x + i * s, y + j * s, s, s);
                }
            }
        }
    }

    private void loadBrush() {
        try {
            if (Palette.brushIndex == 0) return;
            // Resource layout: a UTF name, a short width, a short height, then width*height bytes,
            // column by column.
            DataInputStream r = new DataInputStream(getClass().getResourceAsStream("/brushes/" + String.valueOf(Palette.brushIndex) + ".ppb"));
            this.name = r.readUTF();
            int patternWidth = r.readShort();
            int patternHeight = r.readShort();
            Palette.brushMask = new byte[patternWidth][patternHeight];
            for (int i = 0; i < patternWidth; i++) {
                for (int j = 0; j < patternHeight; j++) {
                    Palette.brushMask[i][j] = r.readByte();
                }
            }
            r.close();
        } catch (Exception e) {
            // On failure: error name, fallback pattern, then the previous index loaded again.
            this.name = Config.errorText;
            Palette.brushMask = Config.fallbackPattern;
            // The recursion ends once a file reads or the index reaches 0. At 0 the early return
            // leaves the error name and fallback mask, which paint does not draw.
            Palette.brushIndex--;
            loadBrush();
        }
    }
}
