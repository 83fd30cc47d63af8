package com.bf.splash;

import static org.junit.Assert.assertEquals;

import com.bf.engine.Phone;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.GameState;

import org.junit.Test;

/** Job 9: the tutorial pages and the guided intro of a new player on level 0. */
public class TutorialTest {

    static void waitForScreen(final int screen) {
        Phone.waitFor("screen " + screen, new Phone.Check() {
            public boolean ok() {
                // State -1 means no dialog over the screen, so a key pressed after this reaches
                // the screen itself.
                return GameState.screen == screen && GameState.state == -1;
            }
        });
    }

    /** A new game from the main menu: the tutorial's first page. */
    static GameScene newGame(boolean music) {
        Phone.toMenu(music);
        Phone.selectAndPlay();
        waitForScreen(0);
        return BF_MIDlet.instance.game;
    }

    /** Waits for the stage card's description (after its timed splash) and moves on. */
    static void passStageCard(final GameScene game) {
        waitForScreen(2);
        Phone.waitFor("the stage description", new Phone.Check() {
            public boolean ok() {
                // Keys pressed during the card's timed splash are ignored, so the press waits for
                // the description.
                return Phone.get(game, "introState").equals(1);
            }
        });
        Phone.press(Phone.LEFT_SOFT);
    }

    /** A new game on level 0, tutorial and guided intro skipped, in play (screen 4). */
    public static GameScene newGameInPlay(boolean music) {
        newGame(music);
        return newGameInPlayFromTutorial();
    }

    /** From the tutorial's first page, skips the tutorial and the guided intro into play. */
    static GameScene newGameInPlayFromTutorial() {
        GameScene game = BF_MIDlet.instance.game;
        // The first skip leaves the tutorial pages for the guided intro; the second leaves that
        // for the stage card.
        Phone.press(Phone.RIGHT_SOFT);
        waitForScreen(1);
        Phone.press(Phone.RIGHT_SOFT);
        passStageCard(game);
        waitForScreen(4);
        return game;
    }

    @Test
    public void pagesAdvanceAndSkipThenTheGuidedIntroAdvancesAndSkips() {
        GameScene game = newGame(false);
        assertEquals(0, Phone.get(game, "tutorialPage"));
        // Three advances: from page 0 to page 3, the last.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(3, Phone.get(game, "tutorialPage"));
        assertEquals(0, GameState.screen);
        // On the last page the skip key does nothing; only advancing leaves.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameState.screen);
        Phone.press(Phone.LEFT_SOFT);
        waitForScreen(1);

        // The guided intro: each advance shows the next text, skip goes to the stage card.
        assertEquals(0, Phone.get(game, "introStep"));
        // Two advances: from text 0 to text 2.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, Phone.get(game, "introStep"));
        Phone.press(Phone.RIGHT_SOFT);
        waitForScreen(2);

        // Stage 0 has no special unit: its card leads straight to play, past the note screen.
        assertEquals(-1, Phone.get(game, "specialUnitIndex"));
        passStageCard(game);
        waitForScreen(4);
    }
}
