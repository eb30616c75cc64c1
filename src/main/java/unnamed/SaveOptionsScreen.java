/*
 * Full-screen canvas where the user picks an output format (JPG, BMP, PNG, GIF89, GIF87) and,
 * depending on it, a JPG or GIF89 quality of 1 to 100 or a BMP depth of 24 or 8 bits. Saving
 * stores the choice in Main.Config.saveFormat and saveQuality. A SaveTaskRunner thread then calls
 * extractImages, which either writes every image of a PsdReader-loaded file into a new folder
 * through ImageWriter or hands off to ImageTools.exportFrames, and finally shows the parent
 * browser. The static extracting, statusText, currentIndex and totalCount fields are written by
 * that thread and read by paint to draw progress. The soft-right key or the bottom-right corner
 * returns to the browser without saving.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveOptionsScreen extends BaseCanvas
{

    /**
     * Each index here equals the saveFormat code that ImageWriter switches on; 3 and 4 map to its
     * GIF versions 89 and 87.
     */
    private static final String formatNames[] = {
        "JPG", "BMP", "PNG", "GIF89", "GIF87"
    };
    private int screenWidth;
    private int screenHeight;
    private int formatIndex;
    /**
     * BMP depth choice, which startSave turns into a saveQuality of 24 or 8.
     */
    private boolean use24Bits;
    private boolean extractArchive;
    /**
     * JPG/GIF89 quality, kept within 1 to 100 by the wraparound in keyPressed.
     */
    private int quality;
    /**
     * Cached pixel width of the quality text, recomputed on every change and used to size its
     * highlight box.
     */
    private int qualityTextWidth;
    private int rowHeight;
    private String folderPath;
    private String fileName;
    private FileBrowser parent;
    /**
     * Shared with the save thread: while true, paint draws only the progress view.
     */
    public static boolean extracting = false;
    /**
     * Progress label, current frame index and frame total read by paint during extraction; every
     * new screen resets them.
     */
    public static String statusText;
    public static int currentIndex;
    public static int totalCount;

    public SaveOptionsScreen(FileBrowser browser, String folder, String name, boolean extract)
    {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        folderPath = folder;
        fileName = name;
        extractArchive = extract;
        formatIndex = Main.Config.saveFormat;
        quality = Main.Config.saveQuality;
        // After a BMP or PNG save saveQuality holds the bit depth or 0, not a quality.
        if(formatIndex == 1 || formatIndex == 2)
            quality = 85;
        // PPM, the export screen's sixth format, is not listed here.
        if(formatIndex >= formatNames.length)
            formatIndex = 0;
        use24Bits = true;
        totalCount = 0;
        currentIndex = 0;
        statusText = "";
        parent = browser;
        qualityTextWidth = Main.Config.font.stringWidth(String.valueOf(quality));
        rowHeight = Painter.getRowHeight() - 2;
    }

    public final void paint(Graphics g)
    {
        setFullScreenMode(true);
        g.setColor(Main.Config.backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(extracting)
        {
            // Calling repaint right after drawing keeps the progress view refreshing while the
            // save thread updates the static counters.
            Painter.drawProgress(g, currentIndex, totalCount, statusText);
            repaint();
            return;
        }
        g.setFont(Main.Config.font);
        int highlightWidth = Main.Config.font.stringWidth(formatNames[formatIndex]) + 2;
        Painter.drawBottomBar(g, Main.Strings.values[5], Main.Strings.values[4]);
        Painter.drawTopBar(g, Main.Strings.values[131]);
        g.setColor(0);
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        // Row i starts a quarter of the height above the centre. For example, height 320 and
        // rowHeight 18 put row 0 at y 80 and row 2 at y 116. Rows 5 and 6, below the five formats,
        // hold the quality label and value.
        int topOffset = screenHeight / 4;
        // Unselected formats are drawn in black; the selected one is drawn after its highlight box
        // so that its white text stays on top.
        for(int index = 0; index < formatNames.length; index++)
            if(index != formatIndex)
                g.drawString(formatNames[index], centerX, centerY - topOffset + index * rowHeight, 17);

        g.setColor(Main.Config.selectionColor);
        g.fillRect(centerX - highlightWidth / 2 - 1, centerY - topOffset + formatIndex * rowHeight, highlightWidth + 1, rowHeight);
        g.setColor(Main.Config.borderColor);
        g.drawRect(centerX - highlightWidth / 2 - 1, centerY - topOffset + formatIndex * rowHeight, highlightWidth + 1, rowHeight);
        g.setColor(16777215);
        g.drawString(formatNames[formatIndex], centerX, centerY - topOffset + formatIndex * rowHeight, 17);
        // BMP shows its depth in row 6, and the box is always sized for the "24 bits" text.
        if(formatIndex == 1)
        {
            g.setColor(Main.Config.selectionColor);
            int bitsWidth = Main.Config.font.stringWidth((new StringBuffer()).append(String.valueOf(24)).append(" bits").toString());
            g.fillRect(centerX - bitsWidth / 2 - 1, centerY - topOffset + 6 * rowHeight, bitsWidth + 1, rowHeight);
            g.setColor(16777215);
            if(use24Bits)
                g.drawString((new StringBuffer()).append(String.valueOf(24)).append(" bits").toString(), centerX, centerY - topOffset + 6 * rowHeight, 17);
            else
                g.drawString((new StringBuffer()).append(String.valueOf(8)).append(" bits").toString(), centerX, centerY - topOffset + 6 * rowHeight, 17);
        } else
        if(formatIndex == 0 || formatIndex == 3)
        {
            // Only JPG and GIF89 have a quality, with its label in row 5 and the boxed value in
            // row 6; PNG and GIF87 show nothing below the list.
            g.setColor(Main.Config.selectionColor);
            g.fillRect(centerX - qualityTextWidth / 2 - 1, centerY - topOffset + 6 * rowHeight, qualityTextWidth + 1, rowHeight);
            g.setColor(Main.Config.borderColor);
            g.drawRect(centerX - qualityTextWidth / 2 - 1, centerY - topOffset + 6 * rowHeight, qualityTextWidth + 1, rowHeight);
            g.drawString(Main.Strings.values[57] + ":", centerX, centerY - topOffset + 5 * rowHeight, 17);
            g.setColor(16777215);
            g.drawString(String.valueOf(quality), centerX, centerY - topOffset + 6 * rowHeight, 17);
        }
    }

    /**
     * SOFT_RIGHT goes back to the browser, and SOFT_LEFT or FIRE saves. UP and DOWN (game actions
     * 1 and 6) cycle the format with wraparound. LEFT and RIGHT (2 and 5) change the quality for
     * JPG/GIF89 or flip the BMP depth. Every path ends in repaint.
     */
    public final void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
        int gameAction = getGameAction(keyCode);
        if(keyCode == Main.KeyCodes.SOFT_RIGHT)
            parent.show(false);
        else
        if(keyCode != Main.KeyCodes.SOFT_LEFT && gameAction != Canvas.FIRE)
        {
            if(gameAction == 1)
            {
                formatIndex--;
                if(formatIndex < 0)
                    formatIndex = formatNames.length - 1;
            } else
            if(gameAction == 6)
            {
                formatIndex++;
                if(formatIndex > formatNames.length - 1)
                    formatIndex = 0;
            } else
            if(gameAction == 2 && (formatIndex == 0 || formatIndex == 3))
            {
                // For example, 1 becomes 0 and wraps to 100; below, 100 becomes 101 and wraps to
                // 1.
                quality--;
                if(quality <= 0)
                    quality = 100;
                qualityTextWidth = Main.Config.font.stringWidth(String.valueOf(quality));
            } else
            if(gameAction == 5 && (formatIndex == 0 || formatIndex == 3))
            {
                quality++;
                if(quality > 100)
                    quality = 1;
                qualityTextWidth = Main.Config.font.stringWidth(String.valueOf(quality));
            } else
            if((gameAction == 2 || gameAction == 5) && formatIndex == 1)
                use24Bits = !use24Bits;
        } else
        {
            startSave();
        }
        repaint();
    }

    /**
     * Commits the choice before the thread starts so that ImageWriter reads it. BMP stores its
     * depth, PNG stores 0, which selects PngEncoder with its flag set, and JPG and GIF store the
     * quality.
     */
    private void startSave()
    {
        Main.Config.saveQuality = quality;
        Main.Config.saveFormat = formatIndex;
        if(formatIndex == 1)
            Main.Config.saveQuality = use24Bits ? 24 : 8;
        else
        if(formatIndex == 2)
            Main.Config.saveQuality = 0;
        (new Thread(new SaveTaskRunner(this))).start();
        System.gc();
    }

    protected final void pointerPressed(int x, int y)
    {
        // Touch targets are the bottom bar's corners, each twice the row height wide. For example,
        // with row height 20 on a 240 by 320 screen, x below 40 and y above 300 saves, and x above
        // 200 in that strip goes back.
        int barHeight = Painter.getRowHeight();
        if(x < barHeight << 1 && y > screenHeight - barHeight)
        {
            startSave();
            return;
        }
        if(x > screenWidth - (barHeight << 1) && y > screenHeight - barHeight)
            parent.show(false);
    }

    public final void keyRepeated(int keyCode)
    {
        // A held save key starts one save only.
        if(keyCode == Main.KeyCodes.SOFT_LEFT || getGameAction(keyCode) == Canvas.FIRE)
            return;
        keyPressed(keyCode);
    }

    /**
     * Runs on the save thread. For an archive, a folder is created beside the file and image i is
     * written as folder/folderName/(i + 1) plus the format's extension; otherwise the frames are
     * exported through ImageTools.
     */
    static void extractImages(SaveOptionsScreen screen)
    {
        if(screen.extractArchive)
        {
            String folder = screen.folderPath;
            String name = screen.fileName;
            try
            {
                extracting = true;
                statusText = Main.Strings.values[149];
                FileConnection archiveFile;
                InputStream input = (archiveFile = (FileConnection)Connector.open((new StringBuffer()).append("file://").append(folder).append(name).toString())).openInputStream();
                PsdReader archive = new PsdReader();
                archive.load(input);
                int count;
                totalCount = count = archive.getImageCount();
                // target folder: file name without its extension, remaining dots replaced
                String folderName = name.substring(0, name.length() - 4).replace('.', '_');
                // With name "my.scan.psd", folderName is "my_scan", so frames go to my_scan/1,
                // my_scan/2 and so on. A name shorter than four characters makes substring throw,
                // ending extraction through the catch.
                FileConnection folderConnection;
                (folderConnection = (FileConnection)Connector.open((new StringBuffer()).append("file://").append(folder).append(folderName).toString())).mkdir();
                folderConnection.close();
                for(int index = 0; index < count; index++)
                {
                    // Set before each frame is decoded, so the progress view shows how many are
                    // done.
                    currentIndex = index;
                    Image frame = archive.getImage(index);
                    // Synchronous ImageWriter: a failed frame shows an alert that returns to this
                    // screen, and the loop moves on to the next index.
                    new ImageWriter(screen, folder + folderName + "/" + (index + 1), frame);
                }

                extracting = false;
                statusText = "";
                input.close();
                archiveFile.close();
                return;
            }
            catch(Exception exception)
            {
                // Any failure, such as an unreadable archive or a folder that cannot be created,
                // clears the progress state so that paint leaves the progress view; SaveTaskRunner
                // then still shows the browser.
                exception.printStackTrace();
                extracting = false;
                statusText = "";
                return;
            }
        } else
        {
            ImageTools.exportFrames(screen, screen.folderPath, screen.fileName);
            return;
        }
    }

    /**
     * Accessor that SaveTaskRunner uses to reach the private parent.
     */
    static FileBrowser getParent(SaveOptionsScreen screen)
    {
        return screen.parent;
    }
}
