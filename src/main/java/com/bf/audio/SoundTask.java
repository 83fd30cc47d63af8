/*
 * Runs a polling loop for one SoundPlayer on whatever thread runs it. requestPlay raises a
 * volatile flag, run clears the flag and plays the sound, and stop drops any pending request and
 * stops every player.
 */
package com.bf.audio;

public final class SoundTask implements Runnable {
    private boolean running;
    private volatile boolean playRequested;
    private int volume;
    private int soundIndex;
    private SoundPlayer player;

    public SoundTask() {
        running = false;
        playRequested = false;
        volume = 0;
        player = new SoundPlayer();
        running = true;
    }

    public final synchronized void stop() {
        playRequested = false;
        player.stopAll();
    }

    // The arguments are ignored: always the first sound at full volume.
    public final synchronized void requestPlay(int soundIndex, int loopCount) {
        this.volume = 100;
        this.soundIndex = 0;
        playRequested = true;
    }

    public final void run() {
        while(running) {
            long startTick = System.currentTimeMillis();
            // The request is cleared before playing, so one made during playSound2 is kept for
            // the next step.
            if(playRequested) {
                playRequested = false;
                try {
                    player.playSound2(soundIndex, volume);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            long duration = System.currentTimeMillis() - startTick;
            try {
                // Pads each pass to at least 50 ms: a pass taking 12 ms sleeps 38 ms, and one over
                // 50 ms doesn't sleep at all. An interrupt only cuts the sleep short.
                if(duration < 50L) {
                    Thread.sleep(50L - duration);
                }
            } catch(InterruptedException ex) {
            }
        }
    }

    public final int getState() {
        // Reports the player state for the last requested index, or -1 before any player exists.
        return SoundPlayer.getState2(soundIndex);
    }
}
