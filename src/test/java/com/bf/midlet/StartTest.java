package com.bf.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bf.engine.Phone;
import com.bf.settings.AssetTable;
import com.bf.splash.LoadingScreen;

import org.junit.Test;

/** Jobs 1 and 2: the start, the loading bar and the sound prompt. */
public class StartTest {

    @Test
    public void startsThroughTheLoadingBarToTheSoundPromptAndKeepsMusicOn() {
        Phone.start();
        assertTrue(Phone.scene() instanceof LoadingScreen || Phone.scene() == BF_MIDlet.instance.splashScreen);
        Phone.waitForScene(BF_MIDlet.instance.splashScreen);
        assertEquals(1, LoadingScreen.screenIndex);
        Phone.toMenu(true);
        assertTrue(AssetTable.ready);
        assertTrue(Phone.onMenuPage());
    }
}
