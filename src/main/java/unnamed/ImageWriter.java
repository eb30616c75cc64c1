package unnamed;

import Main.PPM;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ImageWriter
{

    /**
     * Screen that every error alert switches back to once its two-second timeout ends.
     */
    private Displayable owner;
    private String path;
    /**
     * Directory plus name with no extension; writeImage appends the extension that matches the
     * format.
     */
    private String fileBase;
    /**
     * Image to encode: the first two constructors take Main.Config.savedImage, the third an
     * explicit frame.
     */
    private Image image;
    /**
     * Refreshed from Main.Config.saveQuality on every writeImage call; its meaning depends on the
     * format.
     */
    private int quality;

    /**
     * Asynchronous save: the splash and a progress bar with total 1 and value 0 are set up and the
     * main screen is made current before the write thread starts.
     */
    public ImageWriter(Displayable displayable, String name, byte flag)
    {
        owner = displayable;
        image = Main.Config.savedImage;
        fileBase = Main.Config.lastDirectory + name;
        PPM.host.mainScreen.showingSplash = true;
        ProgressBar.total = 1;
        ProgressBar.value = 0;
        ProgressBar.label = Main.Strings.values[149];
        PPM.display.setCurrent(PPM.host.mainScreen);
        (new Thread(new ImageWriteTaskRunner(this))).start();
    }

    /**
     * Synchronous save on the calling thread; the given screen is shown only after writeImage has
     * returned.
     */
    public ImageWriter(Displayable displayable, String name)
    {
        owner = displayable;
        image = Main.Config.savedImage;
        fileBase = Main.Config.lastDirectory + name;
        writeImage(fileBase);
        PPM.display.setCurrent(displayable);
    }

    /**
     * Used for archive extraction. The name is a full path without an extension, and an error
     * alert returns to the given screen.
     */
    public ImageWriter(Displayable displayable, String name, Image source)
    {
        owner = displayable;
        image = source;
        fileBase = name;
        writeImage(fileBase);
    }

    /**
     * Dispatches on Main.Config.saveFormat: 0 JPG, 1 BMP, 2 PNG, 3 GIF89, 4 GIF87, 5 PPM. Any
     * other value writes nothing. Each branch creates a new file, and FileConnection.create throws
     * an IOException when the file already exists, so that case ends in the error alert.
     */
    private void writeImage(String s)
    {
        quality = Main.Config.saveQuality;
        path = (new StringBuffer()).append("file://").append(s).toString();
        switch(Main.Config.saveFormat)
        {
        default:
            break;

        case 0: // '\0'
            Image jpegSource = image;
            int jpegQuality = quality;
            String jpegPath = path;
            int q = jpegQuality;
            Image mi = jpegSource;
            String jpegTarget = jpegPath;
            ImageWriter jpegWriter = this;
            try
            {
                FileConnection connection = null;
                (connection = (FileConnection)Connector.open((new StringBuffer()).append(jpegTarget).append(".jpg").toString())).create();
                DataOutputStream stream = connection.openDataOutputStream();
                // The encoder gets the quality taken from saveQuality, which the save screen keeps
                // within 1 to 100 for JPG.
                JpegEncoder encoder = new JpegEncoder(q);
                encoder.encode(mi, stream);
                stream.close();
                connection.close();
                System.gc();
            }
            catch(Exception ecc)
            {
                // The alert shows the exception text for 2000 ms, then the display switches to the
                // owner screen; every other branch reports failures the same way.
                Alert alert = new Alert("Error", ecc.toString(), null, AlertType.ERROR);
                alert.setTimeout(2000);
                PPM.display.setCurrent(alert, jpegWriter.owner);
                ecc.printStackTrace();
            }
            break;

        case 4: // '\004'
            writeGif(image, quality, path, 87);
            break;

        case 3: // '\003'
            writeGif(image, quality, path, 89);
            break;

        case 2: // '\002'
            Image localImage2 = image;
            String localString2 = path;
            Image mi2 = localImage2;
            String pngTarget = localString2;
            ImageWriter localImageWriter2 = this;
            FileConnection fc2 = null;
            DataOutputStream fos2 = null;
            try
            {
                fc2 = (FileConnection)Connector.open((new StringBuffer()).append(pngTarget).append(".png").toString());
                fc2.create();
                fos2 = fc2.openDataOutputStream();
                // A saveQuality below 20 selects PngEncoder, whose flag is true only at 0, the
                // value the save screen stores for PNG. A value of 20 or more selects
                // FastPngEncoder.
                if(Main.Config.saveQuality < 20)
                    new PngEncoder().encode(fos2, mi2, Main.Config.saveQuality == 0);
                else
                    new FastPngEncoder().encode(mi2, fos2);
                fos2.flush();
            }
            catch(Exception ecc)
            {
                Alert alert = new Alert("Error", ecc.toString(), null, AlertType.ERROR);
                alert.setTimeout(2000);
                PPM.display.setCurrent(alert, localImageWriter2.owner);
                ecc.printStackTrace();
            }
            finally
            {
                // Both closes run after success and after failure; the null checks cover a failure
                // before the connection or stream was opened.
                try
                {
                    if(fos2 != null) { fos2.close(); }
                    if(fc2 != null) { fc2.close(); }
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
            break;

        case 1: // '\001'
            Image localImage1 = image;
            String localString1 = path;
            Image mi3 = localImage1;
            String bmpTarget = localString1;
            ImageWriter me = this;
            // A value of 8 is the save screen's 8-bit choice and goes through PaletteBmpWriter on
            // a stream opened here. Any other value, 24 from the save screen, passes the full .bmp
            // path to BmpWriter instead of a stream.
            if (Main.Config.saveQuality == 8) {
                try {
                    FileConnection connection = (FileConnection) Connector.open((new StringBuffer()).append(bmpTarget).append(".bmp").toString());
                    connection.create();
                    DataOutputStream stream = connection.openDataOutputStream();
                    new PaletteBmpWriter(mi3, stream);
                    stream.close();
                    connection.close();
                    System.gc();
                } catch (Exception ex) {
                    Alert alert = new Alert("Error", ex.toString(), null, AlertType.ERROR);
                    alert.setTimeout(2000);
                    PPM.display.setCurrent(alert, me.owner);
                    ex.printStackTrace();
                }
            } else {
                try {
                    BmpWriter writer = new BmpWriter();
                    writer.save(mi3, (new StringBuffer()).append(bmpTarget).append(".bmp").toString());
                } catch (Exception ex) {
                    Alert alert = new Alert("Error", ex.toString(), null, AlertType.ERROR);
                    alert.setTimeout(2000);
                    PPM.display.setCurrent(alert, me.owner);
                    ex.printStackTrace();
                }
            }
            break;

        case 5: // '\005'
            Image ppmSource = image;
            String ppmPath = path;
            Image mi4 = ppmSource;
            String ppmTarget = ppmPath;
            ImageWriter ppmWriter = this;
            Exception ppmError;
            try
            {
                FileConnection connection;
                (connection = (FileConnection)Connector.open((new StringBuffer()).append(ppmTarget).append(".ppm").toString())).create();
                DataOutputStream stream = connection.openDataOutputStream();
                // PPM output is produced by constructing ImageIo on the image and the opened
                // stream, then flushing and closing.
                new ImageIo(mi4, stream);
                stream.flush();
                stream.close();
                connection.close();
                System.gc();
            }
            catch(Exception exception)
            {
                ppmError = exception;
                Alert alert = new Alert("Error", ppmError.toString(), null, AlertType.ERROR);
                alert.setTimeout(2000);
                PPM.display.setCurrent(alert, ppmWriter.owner);
                ppmError.printStackTrace();
            }
            break;
        }
    }

    // version 89 writes through GifEncoder, any other value through the palette based GifWriter
    private void writeGif(Image source, int gifQuality, String target, int version)
    {
        if(version == 89)
        {
            try
            {
                // Opened in mode 2 (Connector.WRITE) and created as a new .gif file.
                FileConnection connection;
                (connection = (FileConnection)Connector.open((new StringBuffer()).append(target).append(".gif").toString(), 2)).create();
                OutputStream stream = connection.openOutputStream();
                GifEncoder encoder;
                (encoder = new GifEncoder()).start(stream);
                // gifQuality is the saveQuality value, 1 to 100 when it comes from the save
                // screen.
                encoder.setQuality(gifQuality);
                encoder.setTransparent(-10102751);
                encoder.addFrame(source);
                encoder.finish();
                stream.close();
                connection.close();
                System.gc();
            }
            catch(Exception e)
            {
                Alert alert = new Alert("Error", e.toString(), null, AlertType.ERROR);
                alert.setTimeout(2000);
                PPM.display.setCurrent(alert, owner);
                e.printStackTrace();
            }
            return;
        }
        try
        {
            FileConnection connection;
            (connection = (FileConnection)Connector.open((new StringBuffer()).append(target).append(".gif").toString(), 2)).create();
            // For the other version, the image is first passed through ColorUtil.applyPixelMap
            // with 256, and GifWriter writes the result to the connection's output stream;
            // gifQuality is not used on this path.
            GifWriter writer = new GifWriter(ColorUtil.applyPixelMap(source, 256));
            writer.write(connection.openOutputStream());
            connection.close();
        }
        catch(Exception exception1)
        {
            Alert alert1 = new Alert("Error", exception1.toString(), null, AlertType.ERROR);
            alert1.setTimeout(2000);
            PPM.display.setCurrent(alert1, owner);
            exception1.printStackTrace();
        }
    }

    /**
     * Static accessors let ImageWriteTaskRunner read fileBase and call the private writeImage from
     * its thread.
     */
    static String getFileBase(ImageWriter writer)
    {
        return writer.fileBase;
    }

    static void writeTo(ImageWriter writer, String s)
    {
        writer.writeImage(s);
    }

}
