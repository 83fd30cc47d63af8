package com.bf.splash;

import com.bf.engine.Phone;

import org.junit.Test;

/** Job 8: the last prompt's left soft key opens the portal link. */
public class ExitLinkTest {

    @Test
    public void theLastPromptOpensThePortalLink() {
        Phone.toMenu(false);
        ExitTest.toLastPrompt();
        // Opening the link also ends the MIDlet, so the key gets no release.
        ExitTest.pressLast(Phone.LEFT_SOFT);
        MoreGamesTest.waitForLink();
        ExitTest.waitForQuit();
    }
}
