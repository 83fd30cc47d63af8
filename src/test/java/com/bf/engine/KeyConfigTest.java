/*
 * Checks which key bits GameEngine sets for each key code under its three input modes, and that
 * bf_config.ini gives a 240 x 320 game area, centred on the screen, with mode 1. Without the file,
 * a fresh copy of the engine's classes starts with a game size of 0.
 */
package com.bf.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** Job 24 and GameEngine's three key layouts: bf_config.ini sets the screen size and the layout. */
public class KeyConfigTest {

    /** The key bits a key code sets, as the canvas passes the press on. */
    static int bits(int code) {
        // Keys are reset before and after, so a bit left from an earlier press never counts toward
        // this code.
        GameEngine engine = GameEngine.instance;
        engine.resetKeys();
        GameEngine.pressKey(engine, code);
        int bits = 0;
        // The shift walks all 32 bits: after 1 << 31, one more shift gives 0 and ends the loop.
        for (int bit = 1; bit != 0; bit <<= 1) {
            if (engine.isKeyHeld(bit)) {
                bits |= bit;
            }
        }
        GameEngine.releaseKey(engine, code);
        engine.resetKeys();
        return bits;
    }

    static void check(int[][] codeAndBits) {
        for (int i = 0; i < codeAndBits.length; i++) {
            assertEquals("key code " + codeAndBits[i][0], codeAndBits[i][1], bits(codeAndBits[i][0]));
        }
    }

    /** Sets the input mode, giving back the one before. */
    static int setMode(int mode) throws Exception {
        // inputMode is private, so it is set by reflection. The old value is returned so that a
        // finally block can restore it.
        Field f = GameEngine.class.getDeclaredField("inputMode");
        f.setAccessible(true);
        int old = f.getInt(GameEngine.instance);
        f.setInt(GameEngine.instance, mode);
        return old;
    }

    @Test
    public void configFileSetsTheScreenSizeAndInputModeOne() {
        Phone.start();
        assertEquals(240, Scene.gameWidth);
        assertEquals(320, Scene.gameHeight);
        // The offsets centre the game area; a 320-wide screen, for example, gives offsetX (320 -
        // 240) / 2 = 40.
        assertEquals((Scene.screenWidth - 240) / 2, Scene.offsetX);
        assertEquals((Scene.screenHeight - 320) / 2, Scene.offsetY);
        assertTrue(GameEngine.getCanvasWidth() >= 240 && GameEngine.getCanvasHeight() >= 320);
        // In mode 1, codes -1 to -7 set bits 1024 to 65536, -21 and -22 repeat the bits of -6 and
        // -7, 53 ('5') sets 32, and 9 sets nothing.
        check(new int[][] {{-1, 1024}, {-2, 2048}, {-3, 4096}, {-4, 8192}, {-5, 16384}, {-6, 32768}, {-7, 65536},
            {-21, 32768}, {-22, 65536}, {53, 32}, {9, 0}});
    }

    /** Without bf_config.ini the engine starts on its defaults: no configured size. */
    @Test
    public void aMissingConfigFileKeepsTheDefaults() throws Exception {
        Phone.start(); // the host a canvas needs
        URL classes = GameEngine.class.getProtectionDomain().getCodeSource().getLocation();
        // This loader defines the com.bf.engine.Game classes itself, so their static setup runs
        // again, while every other class comes from the parent and stays shared with the test.
        ClassLoader noConfig = new URLClassLoader(new URL[] {classes}, GameEngine.class.getClassLoader()) {
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.bf.engine.Game")) { // GameEngine and its canvas, loaded afresh
                    synchronized (getClassLoadingLock(name)) {
                        Class c = findLoadedClass(name);
                        // findLoadedClass stops a class from being defined twice by this loader.
                        return c != null ? c : findClass(name);
                    }
                }
                return super.loadClass(name, resolve);
            }

            public URL getResource(String name) {
                // Hiding only the ini file makes the fresh engine start as if the file were
                // missing.
                return name.equals("bf_config.ini") ? null : super.getResource(name);
            }
        };
        // Passing true runs the fresh class's static initialiser, which is where the missing file
        // takes effect.
        Class engine = Class.forName(GameEngine.class.getName(), true, noConfig);
        assertEquals(0, engine.getMethod("getGameWidth").invoke(null));
        assertEquals(0, engine.getMethod("getGameHeight").invoke(null));
        assertTrue((Integer) engine.getMethod("getCanvasWidth").invoke(null) > 0);
    }

    @Test
    public void inputModesZeroAndTwoMapTheirOwnCodes() throws Exception {
        Phone.start();
        int configured = setMode(0);
        try {
            // In mode 0, codes 1, 6, 2, 5, 8, 9 and 10 set the seven bits, the arrow codes set
            // nothing, 50 ('2') sets 4, and -8 sets 131072.
            check(new int[][] {{1, 1024}, {6, 2048}, {2, 4096}, {5, 8192}, {8, 16384}, {9, 32768}, {10, 65536},
                {-1, 0}, {-6, 0}, {50, 4}, {-8, 131072}});
            setMode(2);
            // In mode 2, '#' (35) and '*' (42) get bits of their own, 524288 and 262144.
            check(new int[][] {{-1, 1024}, {-6, 2048}, {-2, 4096}, {-5, 8192}, {-20, 16384}, {-21, 32768},
                {-22, 65536}, {-3, 0}, {-7, 0}, {35, 524288}, {42, 262144}});
        } finally {
            setMode(configured);
        }
    }
}
