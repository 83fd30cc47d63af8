package com.bf.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bf.engine.Phone;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.GameState;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8: Exit asks first, then the last prompt's right soft key quits. */
public class ExitTest {

    /** From the menu page: the exit confirmation, confirmed, reaches the last prompt. */
    static void toLastPrompt() {
        // Exit is entry 6. LEFT from entry 0 wraps to it; a cursor already there is left alone.
        if (GameState.selected != 6) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(6, GameState.selected);
        Phone.press(Phone.SELECT);
        // subState 1 is the exit confirmation; 2 is the last prompt.
        assertEquals(1, GameState.subState);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, GameState.subState);
    }

    /** Presses a key that ends the MIDlet: no release follows, as nothing is left to get it. */
    static void pressLast(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    static void waitForQuit() {
        Phone.waitFor("the MIDlet to be destroyed", new Phone.Check() {
            public boolean ok() {
                // Done once the host's current MIDlet is no longer this instance.
                return MIDletBridge.getCurrentMIDlet() != BF_MIDlet.instance;
            }
        });
    }

    @Test
    public void exitAsksThenTheLastPromptQuits() {
        Phone.toMenu(false);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        assertEquals(1, GameState.subState);
        Phone.press(Phone.RIGHT_SOFT); // not now
        assertTrue(Phone.onMenuPage() && GameState.subState == -1);

        toLastPrompt();
        // The MIDlet still runs before the last key.
        assertTrue(MIDletBridge.getCurrentMIDlet() == BF_MIDlet.instance);
        pressLast(Phone.RIGHT_SOFT);
        waitForQuit();
        // Quitting with the right soft key opens no link, so the host shows no message.
        assertTrue(Phone.messages.isEmpty());
    }
}
