package unnamed;

/**
 * This class is responsible for running
 * a specified effect.
 */
final class EffectThread implements Runnable
{
    // declarations
    private final EffectPreviewCanvas canvas;

    /**
     * Constructor.
     */
    EffectThread(EffectPreviewCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * Run the effect and show the result.
     */
    public final void run()
    {
        // This runs on its own thread. The first repaint comes before apply, and the second
        // comes after toImage has replaced the shown image.
        canvas.repaint();
        EffectPreviewCanvas.getEffect(canvas).apply();
        EffectPreviewCanvas.setShownImage(canvas, EffectPreviewCanvas.getEffect (canvas).toImage() );
        canvas.repaint();
    }
}
