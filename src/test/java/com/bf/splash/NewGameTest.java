package com.bf.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.config.GameConfig;
import com.bf.config.GamePreConfig;
import com.bf.engine.Phone;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.GameState;

import org.junit.Test;

/** Job 4: a new game over a save asks first; going back keeps it, confirming starts afresh. */
public class NewGameTest {

    @Test
    public void newGameOverASaveAsksThenResetsProgressAndStartsLevelZero() {
        Phone.toMenu(false);
        GameConfig.getInstance().setLevel(4); // a saved game
        // A bag larger than 10, stored, so that the reset to 10 after confirming shows.
        GamePreConfig.getInstance().setBagCapacity(14);
        GamePreConfig.getInstance().persist();
        // Row 0 is the new game; Continue is row 1.
        assertEquals(0, GameState.selected);

        Phone.press(Phone.SELECT);
        assertEquals(0, GameState.subState); // the overwrite confirmation
        assertTrue(Phone.scene() == BF_MIDlet.instance.mainMenu && GameState.state == -1);
        // The right soft key backs out of the confirmation; the save must still be on level 4.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.onMenuPage() && GameState.subState == -1);
        assertEquals(4, GameConfig.getInstance().getLevel());

        Phone.press(Phone.SELECT);
        assertEquals(0, GameState.subState);
        // The left soft key confirms: the save is wiped and play opens on stage 0.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScene(BF_MIDlet.instance.game);
        assertEquals(0, GameConfig.getInstance().getLevel());
        assertFalse(GameConfig.getInstance().hasSave());
        assertEquals(10, GamePreConfig.getInstance().getBagCapacity());
        assertEquals(0, BF_MIDlet.instance.game.stage);
        assertEquals(-1, GameState.state); // no dialog over the new game
        assertEquals(0, GameState.screen); // a new player starts on the tutorial pages
    }
}
