/*
 * Lazily builds one shared manager whose constructor starts two SoundTask loops, each on its own
 * thread. getAudioTask hands out the first of them, which callers use to request and stop
 * playback.
 */
package com.bf.audio;

public final class SoundManager {
    private SoundTask audioTask;
    private Thread audioThread;
    private SoundTask worker;
    private Thread workerThread;
    private static SoundManager instance;

    private SoundManager() {
        audioTask = new SoundTask();
        audioThread = new Thread(audioTask);
        audioThread.start();
        worker = new SoundTask();
        workerThread = new Thread(worker);
        workerThread.start();
    }

    public static SoundManager getInstance() {
        if(instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public final SoundTask getAudioTask() {
        return audioTask;
    }
}
