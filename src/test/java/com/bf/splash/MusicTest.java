package com.bf.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.bf.audio.SoundManager;
import com.bf.engine.Phone;
import com.bf.settings.AssetTable;

import org.junit.Test;

/** Job 22: background music in the play screens, following the music setting. */
public class MusicTest {
    /**
     * The audio task's state while the music plays. Any other state counts as silence.
     */
    private static final int STARTED = 400;

    private static int state() {
        return SoundManager.getInstance().getAudioTask().getState();
    }

    private static void waitForMusic(final boolean playing) {
        Phone.waitFor(playing ? "the music" : "silence", new Phone.Check() {
            public boolean ok() {
                // True once "playing or not" matches what is awaited, so one check serves both the
                // start and the stop.
                return (state() == STARTED) == playing;
            }
        });
    }

    @Test
    public void playsInPlayWithMusicOnAndStopsWhenTurnedOff() {
        TutorialTest.newGame(true);
        // None in the tutorial, before play.
        Phone.sleep(300);
        assertNotEquals(STARTED, state());

        TutorialTest.newGameInPlayFromTutorial();
        waitForMusic(true);

        // The in-game menu is no play screen; there, the music is turned off.
        Phone.press(Phone.RIGHT_SOFT);
        TutorialTest.waitForScreen(11);
        waitForMusic(false);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(AssetTable.musicEnabled);
        // Up and select resume play. The setting is now off, so play must stay silent.
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        TutorialTest.waitForScreen(4);
        Phone.sleep(500);
        assertNotEquals(STARTED, state());
    }
}
