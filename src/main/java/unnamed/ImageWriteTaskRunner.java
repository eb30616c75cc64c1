/*
 * Runs an ImageWriter's save off the UI thread: writes its stored file base, then advances the
 * progress bar.
 */
package unnamed;

final class ImageWriteTaskRunner
    implements Runnable
{

    private final ImageWriter writer;

    ImageWriteTaskRunner(ImageWriter imageWriter)
    {
        writer = imageWriter;
    }

    public final void run()
    {
        ImageWriter.writeTo(writer, ImageWriter.getFileBase(writer));
        ProgressBar.setProgress(ProgressBar.total + 2);
    }
}
