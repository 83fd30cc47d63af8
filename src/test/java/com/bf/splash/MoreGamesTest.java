/*
 * Checks that the menu's "more games" entry sends a request for the device to open the portal
 * address, after which the MIDlet quits.
 */
package com.bf.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bf.engine.Phone;
import com.bf.settings.GameState;

import org.junit.Test;

/** Job 8: the "more games" entry opens the portal link. */
public class MoreGamesTest {

    /**
     * Polls the recorded messages until the emulator's line for the platform request appears;
     * ExitLinkTest reuses it after the last prompt.
     */
    static void waitForLink() {
        Phone.waitFor("the portal link", new Phone.Check() {
            public boolean ok() {
                return Phone.messages.contains(
                        "MIDlet requests that the device handle the following URL: http://portal.example/gamecms/go/jpgd");
            }
        });
    }

    @Test
    public void moreGamesOpensThePortalLink() {
        Phone.toMenu(false);
        Phone.press(Phone.RIGHT);
        assertEquals(2, GameState.selected);
        // Nothing is recorded before the press, so a later match comes from this selection.
        assertTrue(Phone.messages.isEmpty());
        ExitTest.pressLast(Phone.SELECT); // the link is opened, then the MIDlet quits
        waitForLink();
    }
}
