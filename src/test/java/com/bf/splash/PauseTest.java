package com.bf.splash;

import static org.junit.Assert.assertEquals;

import com.bf.engine.Phone;
import com.bf.settings.GameState;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Job 23: pausing the app or hiding the canvas during play opens the in-game menu. */
public class PauseTest {

    @Test
    public void pauseAndHideOpenTheMenuInPlayOnly() {
        TutorialTest.newGame(false);
        // Before play (the tutorial) a pause changes nothing.
        MIDletBridge.getMIDletAccess().pauseApp();
        // A pause that changes nothing sends no event to wait for, so a short wait has to do.
        Phone.sleep(200);
        assertEquals(0, GameState.screen);

        TutorialTest.newGameInPlayFromTutorial();
        MIDletBridge.getMIDletAccess().pauseApp();
        TutorialTest.waitForScreen(11);
        // Row 0 of the in-game menu resumes play.
        Phone.press(Phone.SELECT);
        TutorialTest.waitForScreen(4);

        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Displayable canvas = display.getCurrent();
        // Any other displayable hides the game canvas. The canvas is made current again
        // afterwards.
        display.setCurrent(new Form("other"));
        TutorialTest.waitForScreen(11);
        display.setCurrent(canvas);
    }
}
