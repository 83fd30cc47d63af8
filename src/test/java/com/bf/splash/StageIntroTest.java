package com.bf.splash;

import static org.junit.Assert.assertEquals;

import com.bf.config.GameConfig;
import com.bf.engine.Phone;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.GameState;

import org.junit.Test;

/** Job 10: the stage card, the stage description and the special-unit note before play. */
public class StageIntroTest {

    @Test
    public void cardThenDescriptionThenTheNoteOfAStageWithASpecialUnit() {
        Phone.toMenu(false);
        // A saved game on stage 2, whose stage note names a special unit.
        GameConfig.getInstance().setLevel(2);
        // Continue, row 1, plays the saved stage.
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameState.selected);
        Phone.selectAndPlay();
        GameScene game = BF_MIDlet.instance.game;
        TutorialTest.waitForScreen(2);
        assertEquals(2, game.stage);
        // The card's timed splash takes no key.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, GameState.screen);

        TutorialTest.passStageCard(game);
        TutorialTest.waitForScreen(3);
        // Stage 2 names a special unit, so its note screen comes next; stage 0 shows -1 and skips
        // it.
        assertEquals(0, Phone.get(game, "specialUnitIndex"));
        Phone.press(Phone.LEFT_SOFT);
        TutorialTest.waitForScreen(4);
    }
}
