package com.bf.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bf.engine.Phone;
import com.bf.engine.Scene;
import com.bf.settings.AssetTable;
import com.bf.splash.LoadingScreen;
import com.bf.splash.SplashScreen;

import org.junit.Test;

/** Jobs 1 and 2: the start, the loading bar, the logo and the sound prompt, the intro. */
public class StartTest {

    @Test
    public void startsThroughTheLoadingBarAndLogoToATouchAnsweredPromptAndTheIntro() {
        Phone.start();
        // The shared MIDlet may still be loading or already on the splash when start returns.
        assertTrue(Phone.scene() instanceof LoadingScreen || Phone.scene() == BF_MIDlet.instance.splashScreen);
        final SplashScreen splash = BF_MIDlet.instance.splashScreen;
        Phone.waitForScene(splash);
        // Loading has handed over to the splash, setting screenIndex to 1.
        assertEquals(1, LoadingScreen.screenIndex);
        Phone.waitFor("the sound prompt", new Phone.Check() {
            public boolean ok() {
                return splash.awaitingSoundChoice && Phone.get(splash, "soundAskImage") != null;
            }
        });
        assertNotNull(Phone.get(splash, "logoImage"));

        // A touch in the bottom-left corner turns music on; the intro then plays to its end.
        Phone.touch(5, Scene.screenHeight - 5);
        // State 2: the prompt is answered and the intro runs.
        assertEquals(2, Phone.get(splash, "state"));
        Phone.waitForScene(BF_MIDlet.instance.mainMenu);
        // Stage at or past the script's length means every intro step ran.
        assertTrue(SplashScreen.stage >= ((int[][]) Phone.get(splash, "script")).length);
        assertTrue(AssetTable.musicEnabled);
        assertTrue(Phone.onMenuPage());
    }
}
