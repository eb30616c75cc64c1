package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Runs the real MIDlet in MicroEmulator's headless host, once per test JVM (surefire forks one JVM per
 * test class), with a temporary home folder that holds the emulator's file-system roots c/ and e/.
 */
final class Emulator {
    static File home;

    /** Starts the MIDlet with the given JAD attribute lines, and waits for its first screen. */
    static void start(String... attributes) throws Exception {
        home = File.createTempFile("ppm", "home");
        home.delete();
        new File(home, ".microemulator/filesystem/c").mkdirs();
        new File(home, ".microemulator/filesystem/e").mkdirs();
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
        File jad = new File(home, "ppm.jad");
        StringBuilder text = new StringBuilder("MIDlet-1: PPM, , Main.PPM\nMIDlet-Name: PPM\nMIDlet-Vendor: PPM\nMIDlet-Version: 2.1\n");
        for (String line : attributes) {
            text.append(line).append('\n');
        }
        FileOutputStream out = new FileOutputStream(jad);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "--propertiesjad", jad.getPath(), "Main.PPM"});
        waitFor(LanguageCanvas.class);
    }

    /** Starts the MIDlet, picks the language at that place in the list and the first theme: the main menu shows. */
    static void startTo(int language, String... attributes) throws Exception {
        start(attributes);
        for (int i = 0; i < language; i++) {
            press(-2);
        }
        press(-5);
        waitFor(ThemeCanvas.class);
        press(-5);
        waitFor(MenuCanvas.class);
    }

    /** Starts the MIDlet in English and takes New at the size it offers: the editor shows. */
    static void startToEditor() throws Exception {
        startTo(0);
        press(-5);
        waitFor(SizeInputCanvas.class);
        press(-6);
        waitFor(Palette.class);
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable shown = current();
            if (type.isInstance(shown)) {
                return type.cast(shown);
            }
            Thread.sleep(25);
        }
        throw new AssertionError("expected " + type.getSimpleName() + " but " + current() + " is shown");
    }

    /** Presses a key on the shown canvas in the device's event thread, between two frames, as the device does. */
    static void press(final int keyCode) throws Exception {
        final Displayable shown = current();
        serially(new Callable<Object>() {
            public Object call() throws Exception {
                Emulator.call(shown, "keyPressed", keyCode);
                Emulator.call(shown, "keyReleased", keyCode);
                return null;
            }
        });
        Thread.sleep(30);
    }

    /** Runs an input in the device's event thread and waits for it. */
    static Object serially(final Callable<Object> input) throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    result[0] = input.call();
                } catch (Exception e) {
                    result[1] = e;
                }
                done.countDown();
            }
        });
        done.await();
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return result[0];
    }

    static void press(int... keyCodes) throws Exception {
        for (int key : keyCodes) {
            press(key);
        }
    }

    private static void call(Object target, String name, int keyCode) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, int.class);
                method.setAccessible(true);
                method.invoke(target, keyCode);
                return;
            } catch (NoSuchMethodException e) {
                // declared higher up
            }
        }
    }

    /** Paints the shown canvas into an image of the screen's size, as the device does. */
    static Image paint() throws Exception {
        Displayable shown = current();
        Image screen = Image.createImage(shown.getWidth(), shown.getHeight());
        for (Class<?> type = shown.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("paint", Graphics.class);
                method.setAccessible(true);
                method.invoke(shown, screen.getGraphics());
                return screen;
            } catch (NoSuchMethodException e) {
                // declared higher up
            }
        }
        throw new AssertionError("no paint in " + shown);
    }

    /** Chooses a command of the shown form, as its soft key does. */
    static void command(Command command) throws Exception {
        Displayable shown = current();
        Field listener = Displayable.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((CommandListener) listener.get(shown)).commandAction(command, shown);
        Thread.sleep(30);
    }

    /** The value of a field of any object (a screen's private state, read as the screen reads it). */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new AssertionError("no field " + name);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** A file in the emulator's root c/. */
    static File file(String path) {
        return new File(home, ".microemulator/filesystem/c/" + path);
    }
}
