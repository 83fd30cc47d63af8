/*
 * Singleton that reads the startup config, owns the canvas and key state, and drives the current
 * Scene from two threads. The constructor parses the config before building the canvas, which
 * sizes its buffer from the parsed width and height. start() must run before setScene(), as it
 * fetches the Display that setScene uses. Canvas key callbacks set bits in three masks under the
 * class lock; the update loop ticks the scene, clears seen edges, redraws and syncs music, while
 * the render loop calls updateAsync at the same pace.
 */
package com.bf.engine;

import com.lib.core.game.GameCore;
import com.bf.audio.SoundManager;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.GameState;
import com.bf.settings.AssetTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameEngine {

    public static final GameEngine instance = new GameEngine();
    private Display display;
    private GameCanvas canvas;
    private Scene currentScene;
    /**
     * Picks keyToMask's table for direction and soft keys; only 0, 1 and 2 have one, so any other
     * value maps just the fixed keys.
     */
    private int inputMode = 0;
    /**
     * Held keeps keys currently down; pressed and released collect edges until the update loop
     * clears them after a tick.
     */
    private int heldKeys;
    private int pressedKeys;
    private int releasedKeys;
    /**
     * Target ms per pass of each loop: 50 allows up to 20 passes a second, 66 about 15.
     */
    private int frameDelayMs = 50;
    private long renderStartMs;
    private long renderElapsedMs;
    private long updateElapsedMs;
    private Thread updateThread;
    private Thread renderThread;
    /**
     * Zero until the config supplies values; the canvas uses them as its buffer floor.
     */
    private static int gameWidthConfig;
    private static int gameHeightConfig;

    private GameEngine() {
        String buffer = "";
        InputStream inputStream = null;
        try {
            inputStream = getClass().getResourceAsStream("/bf_config.ini");
            // Read to the end of the stream: available() may give less than the whole file.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = inputStream.read()) != -1) {
                bytes.write(b);
            }
            byte[] data = bytes.toByteArray();
            buffer = new String(data);
        } catch (Exception e) {
            // a missing or unreadable config keeps the defaults
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            // The text must be width,height,inputMode,debug with a comma after every field, the
            // fourth included, and no spaces: for "240,320,1,0" the last indexOf is -1, substring
            // throws, and none of the values is applied, since the assignments come after all four
            // parses.
            if (!buffer.equals("")) { // read start config
                int width = Integer.parseInt(buffer.substring(0,
                        buffer.indexOf(",")));
                buffer = buffer.substring(buffer.indexOf(",") + 1);
                int height = Integer
                        .parseInt(buffer.substring(0, buffer.indexOf(",")));
                buffer = buffer.substring(buffer.indexOf(",") + 1);
                int inputMode = Integer.parseInt(buffer.substring(0,
                        buffer.indexOf(",")));
                buffer = buffer.substring(buffer.indexOf(",") + 1);
                int debugMode = Integer.parseInt(buffer.substring(0,
                        buffer.indexOf(",")));
                gameWidthConfig = width;
                gameHeightConfig = height;
                this.inputMode = inputMode;
                // Any debug value other than 0 leaves GameCore.debugEnabled unchanged.
                if (debugMode == 0) {
                    GameCore.debugEnabled = false;
                }
            }
        } catch (Exception e) {
            GameCore.log("initStartConfig error :" + e.getMessage());
        }
        // Must follow parsing; if it failed, the floors are 0 and the buffer takes the screen
        // size.
        canvas = new GameCanvas(this);
    }

    public final void resetKeys() {
        pressedKeys = 0;
        heldKeys = 0;
        releasedKeys = 0;
    }

    // The argument is ignored; the delay is always set to 66 ms.
    public final void setSlowFrameRate(int mode) {
        frameDelayMs = 66;
    }

    /**
     * Repeated calls refresh the Display but start each thread once; the update thread gets
     * priority 10 (maximum), the render thread 5 (normal).
     */
    public final void start(MIDlet midlet) {
        instance.display = Display.getDisplay(midlet);
        if (instance.updateThread == null) {
            instance.updateThread = new UpdateThread(this);
            instance.updateThread.setPriority(10);
            instance.updateThread.start();
        }
        if (instance.renderThread == null) {
            instance.renderThread = new RenderThread(this);
            instance.renderThread.setPriority(5);
            instance.renderThread.start();
        }
    }

    /**
     * A hit clears every pending press, not just mask: with presses 4 and 16 pending,
     * consumeKeyPressed(4) is true and a following consumeKeyPressed(16) is false.
     */
    public final boolean consumeKeyPressed(int mask) {
        boolean pressed = (pressedKeys & mask) != 0;
        if (pressed) {
            pressedKeys = 0;
        }
        return pressed;
    }

    /**
     * True when any bit of mask is held, so a combined mask means any of those keys.
     */
    public final boolean isKeyHeld(int mask) {
        return (mask & heldKeys) != 0;
    }

    // Maps a raw key code to its bit in the key state; the direction and
    // soft keys depend on the configured input mode.
    private int keyToMask(int code) {
        // Fixed codes are checked first and map the same in every mode: 48 to 57 give bits 0 to 9
        // (49 gives 2), and the others bits 17 to 21.
        switch (code) {
        case -11:
            return 2097152;
        case -10:
            return 1048576;
        case -8:
            return 131072;
        case 35:
            return 524288;
        case 42:
            return 262144;
        case 48:
            return 1;
        case 49:
            return 2;
        case 50:
            return 4;
        case 51:
            return 8;
        case 52:
            return 16;
        case 53:
            return 32;
        case 54:
            return 64;
        case 55:
            return 128;
        case 56:
            return 256;
        case 57:
            return 512;
        }
        // Mode tables use bits 10 to 16; an unmatched code yields 0, so pressKey and releaseKey
        // then change nothing.
        switch (inputMode) {
        case 0:
            switch (code) {
            case 1:
                return 1024;
            case 2:
                return 4096;
            case 5:
                return 8192;
            case 6:
                return 2048;
            case 8:
                return 16384;
            case 9:
                return 32768;
            case 10:
                return 65536;
            }
            break;
        case 1:
            switch (code) {
            case -22:
            case -7:
                return 65536;
            case -21:
            case -6:
                return 32768;
            case -5:
                return 16384;
            case -4:
                return 8192;
            case -3:
                return 4096;
            case -2:
                return 2048;
            case -1:
                return 1024;
            }
            break;
        case 2:
            switch (code) {
            case -22:
                return 65536;
            case -21:
                return 32768;
            case -20:
                return 16384;
            case -6:
                return 2048;
            case -5:
                return 8192;
            case -2:
                return 4096;
            case -1:
                return 1024;
            }
            break;
        }
        return 0;
    }

    public static int getCanvasWidth() {
        return instance.canvas.getBufferWidth();
    }

    public static int getCanvasHeight() {
        return instance.canvas.getBufferHeight();
    }

    /**
     * Acts only on a change: shows the canvas and clears held and pressed bits so keys from the
     * old scene don't carry over; pending releases stay.
     */
    final void setScene(Scene scene) {
        if (instance.currentScene != scene) {
            instance.currentScene = scene;
            instance.display.setCurrent(instance.canvas);
            heldKeys = 0;
            pressedKeys = 0;
        }
    }

    /**
     * serviceRepaints blocks until the queued paint has run, so callers return only after the
     * buffer reaches the screen.
     */
    static void repaintCanvas() {
        instance.canvas.repaint();
        instance.canvas.serviceRepaints();
    }

    public static Graphics getGraphics() {
        return instance.canvas.getBufferGraphics();
    }

    public static int getGameWidth() {
        return gameWidthConfig;
    }

    public static int getGameHeight() {
        return gameHeightConfig;
    }

    public static Image getImage() {
        return instance.canvas.getBuffer();
    }

    /**
     * Each pass stamps GameCore.time, runs the scene and then keeps music in step with the
     * option; any exception ends the loop for good.
     */
    static void runUpdateLoop(GameEngine engine) {
        try {
            while (true) {
                // One stamp per pass, so everything timed on GameCore.time in the pass, such as
                // FrameEffect's steps, sees the same clock.
                GameCore.time = System.currentTimeMillis();
                if (engine.currentScene != null) {
                    int pressedBefore = engine.pressedKeys;
                    int releasedBefore = engine.releasedKeys;
                    engine.currentScene.tick();
                    // Cleared between tick and postTick, so edge events are seen by one tick only,
                    // and postTick never sees them; a key that arrives during tick is kept for the
                    // next one.
                    synchronized (GameEngine.class) {
                        engine.pressedKeys &= ~pressedBefore;
                        engine.releasedKeys &= ~releasedBefore;
                    }
                    engine.currentScene.postTick();
                    // refresh waits for the canvas paint, so drawing time counts in
                    // updateElapsedMs and shortens the next sleep.
                    engine.currentScene.refresh();
                    BF_MIDlet midlet = BF_MIDlet.instance;
                    boolean musicState;
                    switch (GameState.screen) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        musicState = true;
                        break;
                    default:
                        musicState = false;
                        break;
                    }
                    if (musicState) {
                        if (midlet.musicOn != AssetTable.musicEnabled) {
                            midlet.musicOn = AssetTable.musicEnabled;
                            if (midlet.musicOn) {
                                SoundManager.getInstance().getAudioTask().requestPlay(0, 100);
                            } else {
                                SoundManager.getInstance().getAudioTask().stop();
                            }
                        }
                        // restart the music once it has stopped playing
                        if (midlet.musicOn
                                && SoundManager.getInstance().getAudioTask().getState() == 300) {
                            SoundManager.getInstance().getAudioTask().requestPlay(0, 100);
                        }
                    } else if (midlet.musicOn) {
                        midlet.musicOn = false;
                        SoundManager.getInstance().getAudioTask().stop();
                    }
                }
                engine.updateElapsedMs = System.currentTimeMillis() - GameCore.time;
                // With a 50 ms delay, a 30 ms pass sleeps 20 ms and a 70 ms pass sleeps 1 ms; lost
                // time is never made up.
                Thread.sleep(Math.max(1L, engine.frameDelayMs - engine.updateElapsedMs));
            }
        } catch (Exception e) {
            e.printStackTrace();
            repaintCanvas();
        }
    }

    /**
     * Paced like the update loop but on its own thread, so updateAsync can run while tick or draw
     * are running; it neither draws nor stamps GameCore.time.
     */
    static void runRenderLoop(GameEngine engine) {
        try {
            while (true) {
                engine.renderStartMs = System.currentTimeMillis();
                if (engine.currentScene != null) {
                    engine.currentScene.updateAsync();
                }
                engine.renderElapsedMs = System.currentTimeMillis() - engine.renderStartMs;
                Thread.sleep(Math.max(1L, engine.frameDelayMs - engine.renderElapsedMs));
            }
        } catch (Exception e) {
            e.printStackTrace();
            repaintCanvas();
        }
    }

    static int getMinWidth() {
        return gameWidthConfig;
    }

    static int getMinHeight() {
        return gameHeightConfig;
    }

    /**
     * Shares the class lock with the update loop's edge clearing, so no bit is lost between read
     * and write; keys with no scene are dropped.
     */
    static synchronized void pressKey(GameEngine engine, int code) {
        if (engine.currentScene != null) {
            int mask = engine.keyToMask(code);
            engine.heldKeys |= mask;
            engine.pressedKeys |= mask;
        }
    }

    /**
     * A press and release before one tick leave both edges set while isKeyHeld is false, so tick
     * still sees the press.
     */
    static synchronized void releaseKey(GameEngine engine, int code) {
        if (engine.currentScene != null) {
            engine.heldKeys &= ~engine.keyToMask(code);
            int mask = engine.keyToMask(code);
            engine.releasedKeys |= mask;
        }
    }

    static Scene getScene(GameEngine engine) {
        return engine.currentScene;
    }

    static void hideScene(GameEngine engine) {
        if (engine.currentScene != null) {
            engine.currentScene.onHide();
        }
    }
}
