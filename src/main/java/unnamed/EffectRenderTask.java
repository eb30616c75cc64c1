/*
 * A background job started by EffectCanvas.startEffect: it applies the effect already loaded with
 * pixels and stores its image as the owner's preview, repainting before and after.
 */
package unnamed;

final class EffectRenderTask implements Runnable {

    private final EffectCanvas owner;

    EffectRenderTask(EffectCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.repaint();
        owner.effect.apply();
        owner.previewImage = owner.effect.toImage();
        owner.repaint();
    }
}
