package com.bf.engine;

import com.bf.midlet.BF_MIDlet;
import com.bf.settings.GameState;

import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts BF_MIDlet the way the host does (MicroEmulator's headless host, record stores in memory,
 * the system class loader so a test sees the MIDlet's statics) and presses the phone's keys.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Messages the host showed, such as a link the MIDlet asked it to open. */
    public static final Vector messages = new Vector();

    /**
     * The headless host starts once per JVM; every test after that shares the one MIDlet and its
     * statics.
     */
    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            started = true;
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable throwable) {
                    messages.addElement(text);
                }
            });
            // With the system class loader, BF_MIDlet's statics are the same ones the tests read.
            Headless.main(new String[] {"--usesystemclassloader", "com.bf.midlet.BF_MIDlet"});
        }
        // This wait runs on every call, because the MIDlet may not have set its first scene yet.
        waitFor("the MIDlet", new Check() {
            public boolean ok() {
                return BF_MIDlet.instance != null && GameEngine.getScene(GameEngine.instance) != null;
            }
        });
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, Check check) {
        // Polls every 20 ms and gives up after 20 seconds with an AssertionError, which fails the
        // test.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static Scene scene() {
        return GameEngine.getScene(GameEngine.instance);
    }

    public static void waitForScene(final Scene scene) {
        waitFor(scene.getClass().getName(), new Check() {
            public boolean ok() {
                return scene() == scene;
            }
        });
    }

    /** Presses and releases a key as the canvas gets it, letting the update loop see it. */
    public static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        // The key stays down for 150 ms so at least one update frame sees it held. After release,
        // 100 ms pass before the next step.
        sleep(150);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        sleep(100);
    }

    /** Holds a key down for the given time, as a player keeping it pressed. */
    public static void hold(int code, long ms) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        sleep(100);
    }

    public static void touch(int x, int y) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        sleep(100);
    }

    public static void sleep(long ms) {
        try {
            // An interrupt is swallowed, so the sleep may end early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Starts the MIDlet, answers the sound prompt and waits for the main menu. */
    public static void toMenu(boolean music) {
        start();
        waitFor("the sound prompt", new Check() {
            public boolean ok() {
                return scene() == BF_MIDlet.instance.splashScreen && BF_MIDlet.instance.splashScreen.awaitingSoundChoice;
            }
        });
        press(music ? LEFT_SOFT : RIGHT_SOFT);
        waitForScene(BF_MIDlet.instance.mainMenu);
    }

    /** From the main menu, starts the entry at the cursor and waits for play to be ready. */
    public static void selectAndPlay() {
        press(SELECT);
        waitForScene(BF_MIDlet.instance.game);
    }

    /** Reads a field that the game keeps to itself. */
    public static Object get(Object owner, String name) {
        try {
            // Only fields declared on the runtime class itself are found. A field from a
            // superclass fails as an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a field that the game keeps to itself, to arrange a test's precondition. */
    public static void set(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static boolean onMenuPage() {
        // State -1 is the menu page with nothing opened over it; the help and about pages set 4
        // and 5.
        return scene() == BF_MIDlet.instance.mainMenu && GameState.state == -1;
    }
}
