package com.bf.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bf.engine.Phone;
import com.bf.levels.Painter;
import com.bf.settings.AssetTable;
import com.bf.settings.GameState;
import com.lib.core.game.GameCore;

import org.junit.Test;

/** Job 17: the in-game menu on the right soft key: resume, music, help, quit. */
public class GameMenuTest {

    @Test
    public void resumeMusicToggleHelpAndQuitThroughTheDialogToTheMainMenu() {
        TutorialTest.newGameInPlay(false);
        Phone.press(Phone.RIGHT_SOFT);
        // Screen 11 is the in-game menu.
        TutorialTest.waitForScreen(11);
        assertEquals(-1, GameState.subState);

        // Music (row 1): a direction key flips it, the left soft key keeps the choice.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(1, GameState.subState);
        // One flip must leave music on, and the left soft key keeps that choice.
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(-1, GameState.subState);
        assertTrue(AssetTable.musicEnabled);

        // Help (row 2), closed with the right soft key.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(2, GameState.subState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(-1, GameState.subState);

        // Resume (row 0).
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        TutorialTest.waitForScreen(4);

        // Quit: up from the first row wraps to row 3; the dialog's "no" stays, "yes" leaves.
        Phone.press(Phone.RIGHT_SOFT);
        TutorialTest.waitForScreen(11);
        Phone.press(Phone.UP);
        assertEquals(3, GameState.cursor);
        Phone.press(Phone.SELECT);
        // State 0 is the quit dialog; "no" returns to state -1 and keeps screen 11.
        assertEquals(0, GameState.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(-1, GameState.state);
        assertEquals(11, GameState.screen);
        Phone.press(Phone.SELECT);
        assertEquals(0, GameState.state);
        // A message still up, as after a purchase, is drawn on over the main menu.
        Painter.instance.showText("所有兵力等级提升");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", new Phone.Check() {
            public boolean ok() {
                return Phone.onMenuPage();
            }
        });
        // A rising GameCore.time shows the leftover message did not stop the update loop.
        long time = GameCore.time;
        Phone.sleep(200);
        assertTrue("the update loop runs on", GameCore.time > time);
    }
}
