package com.bf.midlet;

/**
 * Does the work of a change of screen while the loading screen shows, then clears running so the
 * loading screen leaves for the screen that LoadingScreen.screenIndex names.
 */
final class LoadRunnable implements Runnable
{
    /**
     * leaveState runs before running is cleared, so the loading screen stays up until its work is
     * done.
     */
    private final BF_MIDlet midlet;

    LoadRunnable(BF_MIDlet midlet)
    {
        this.midlet = midlet;
    }

    public final void run()
    {
        BF_MIDlet.leaveState(midlet);
        midlet.running = false;
    }
}
