/*
 * Runs the save screen's extraction or export off the UI thread, then shows its parent browser.
 */
package unnamed;

final class SaveTaskRunner
    implements Runnable
{

    private final SaveOptionsScreen owner;

    SaveTaskRunner(SaveOptionsScreen screen)
    {
        owner = screen;
    }

    public final void run()
    {
        SaveOptionsScreen.extractImages(owner);
        SaveOptionsScreen.getParent(owner).show(true);
    }
}
