/*
 * Opens the camera on a form and lets the user take one still picture and import it. The
 * constructor builds the form and starts a thread whose run realizes the capture player and puts
 * its viewfinder at form index 0. A snapshot then replaces that item and closes the player, so
 * only one picture can be taken per screen. The save command is added only after a successful
 * capture and hands the picture to Palette.
 */
package unnamed;

import Main.PPM;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class SnapshotScreen implements Runnable, CommandListener {
    private Form form = new Form(Main.Strings.values[6]);
    private Command saveCommand;
    private Command snapshotCommand;
    private Command backCommand;
    private ChoiceGroup encodings = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
    private Player player;
    private VideoControl videoControl;
    private Image snapshotImage;

    public SnapshotScreen() {
        String property;
        // The property lists encodings separated by single spaces, so "encoding=jpeg encoding=png"
        // gives two choices. Without the property, one choice named "default" is offered.
        if ((property = System.getProperty("video.snapshot.encodings")) != null) {
            int start = 0;
            int count = 0;
            int nextSpace;
            for (; (nextSpace = property.indexOf(" ", start)) != -1; start = nextSpace + 1) {
                encodings.append(property.substring(start, nextSpace), null);
            }

            // The text after the last space is appended here, because the loop only adds parts
            // that end at a space.
            encodings.append(property.substring(start), null);
        } else {
            encodings.append("default", null);
        }

        backCommand = new Command(Main.Strings.values[4], Command.BACK, 1);
        snapshotCommand = new Command(Main.Strings.values[7], Command.OK, 1);
        saveCommand = new Command(Main.Strings.values[8], Command.SCREEN, 1);
        form.append(encodings);
        form.addCommand(backCommand);
        form.addCommand(snapshotCommand);
        form.setCommandListener(this);
        // The form is first shown by run once the player is realized, not by the constructor.
        new Thread(this).start();
    }

    public final void run() {
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            videoControl = (VideoControl) player.getControl("VideoControl");
            if (videoControl != null) {
                // Mode 0 is USE_GUI_PRIMITIVE, which returns an Item that the form can hold.
                form.insert(0, (Item) videoControl.initDisplayMode(0, null));
                videoControl.setDisplayFullScreen(true);
            }

            // Without a video control the form has no viewfinder, but its back command still
            // closes the camera.
            PPM.display.setCurrent(form);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // The camera is released and the error shown on the form.
            closePlayer();
            form.append(e.toString());
            PPM.display.setCurrent(form);
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            closePlayer();
            PPM.display.setCurrent(PPM.host.mainScreen);
        }

        if (command == snapshotCommand) {
            try {
                String string = encodings.getString(encodings.getSelectedIndex());
                byte[] snapshot = videoControl.getSnapshot(string);
                snapshotImage = Image.createImage(snapshot, 0, snapshot.length);
                // Layout 3 is LAYOUT_CENTER. set(0) replaces the viewfinder with the still
                // picture.
                ImageItem item = new ImageItem("", snapshotImage, 3, "");
                form.set(0, item);
                form.addCommand(saveCommand);
            } catch (Exception e) {
                // A failed capture, including a missing video control, is only logged, and save is
                // not added.
                e.printStackTrace();
            }

            // The player is closed whether or not the capture worked.
            closePlayer();
        }

        if (command == saveCommand) {
            Palette.setImage(snapshotImage);
            PPM.display.setCurrent(PPM.host.mainScreen);
        }

    }

    private void closePlayer() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }

            // Clearing player makes later calls skip the stop and close.
            player = null;
        }

        System.gc();
    }
}
