package com.bf.splash;

import static org.junit.Assert.assertEquals;

import com.bf.config.GameConfig;
import com.bf.engine.Phone;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.GameState;

import org.junit.Test;

/** Job 5: Continue starts play at the saved level. */
public class ContinueTest {

    @Test
    public void continueStartsPlayAtTheSavedLevel() {
        Phone.start();
        Phone.waitFor("the sound prompt", new Phone.Check() {
            public boolean ok() {
                return Phone.scene() == BF_MIDlet.instance.splashScreen && BF_MIDlet.instance.splashScreen.awaitingSoundChoice;
            }
        });
        // Set before the prompt is answered, so the menu built afterwards sees the save.
        GameConfig.getInstance().setLevel(5); // saved by an earlier game
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScene(BF_MIDlet.instance.mainMenu);
        assertEquals(1, GameState.selected); // the cursor starts on Continue

        Phone.selectAndPlay();
        // Play opens at the saved level, and the save is left unchanged.
        assertEquals(5, BF_MIDlet.instance.game.stage);
        assertEquals(5, GameConfig.getInstance().getLevel());
        assertEquals(-1, GameState.state);
        assertEquals(2, GameState.screen); // no tutorial: the stage card
    }
}
