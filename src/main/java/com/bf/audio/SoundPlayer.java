/*
 * Plays bundled sounds through MMAPI players kept in a static array indexed by sound id, which
 * lines up with soundNames, volumes and loopCounts. playSound2 clamps and stores the volume,
 * builds the player on first use through createSound2, then rewinds and starts it. stopAll stops
 * and frees every player, so the next play rebuilds it. getState2 reports the state of a player.
 */
package com.bf.audio;

import com.lib.core.game.GameCore;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    private static final String[] soundNames = {"bg.mid",};
    /**
     * Because the array is static, every SoundPlayer instance shares it; a null slot means the
     * player was not yet created or was already released.
     */
    private static Player[] players = new Player[soundNames.length];

    private synchronized InputStream openStream(int id) {
        return getClass().getResourceAsStream("/sound/" + soundNames[id]);
    }

    private synchronized void createSound2(int id) {
        GameCore.log("AudioPlay.java createSound()");
        String mimeType;
        // Every id falls to the default, so all sounds are opened as MIDI.
        switch(id) {
            default:
                mimeType = "audio/midi";
                break;
        }
        try {
            InputStream input = openStream(id);
            if(input != null) {
                players[id] = Manager.createPlayer(input, mimeType);
                // Realizing and prefetching here acquires the player's resources before the first
                // start call instead of during it.
                players[id].realize();
                players[id].prefetch();
                players[id].setLoopCount(loopCounts[id]);
                VolumeControl vol = (VolumeControl) ((Controllable) players[id]).getControl("VolumeControl");
                if(vol != null) {
                    vol.setLevel(volumes[id]);
                }
            } else {
                GameCore.log("AudioPlay.java createSound() [ Error ] : music " + id + " is NULL");
            }
        } catch(IOException ex) {
            ex.printStackTrace();
        } catch(MediaException ex) {
            ex.printStackTrace();
        }
    }

    private synchronized void releaseAll() {
        try {
            for(int i = 0; i < players.length; i++) {
                if(players[i] == null) {
                    continue;
                }
                players[i].stop();
                players[i].deallocate();
                players[i] = null;
            }
        } catch(MediaException ex) {
            ex.printStackTrace();
        } finally {
            System.gc();
        }
    }

    public synchronized void stopAll() {
        releaseAll();
    }

    public synchronized void playSound2(int id, int vol) {
        GameCore.log("AudioPlay.java playSound(" + id + "," + vol + ")");
        if(vol <= 0) {
            return;
        }
        // A volume of 150 is stored as 100. Because volumes is read only at creation, a changed
        // volume reaches an existing player only after stopAll releases it.
        vol = (vol >= 100) ? 100 : vol;
        volumes[id] = vol;
        try {
            if(players[id] == null) {
                createSound2(id);
            }
            players[id].setMediaTime(0);
            players[id].start();
        } catch(MediaException me) {
            GameCore.log("AudioPlay.java playSound() [ Error ] : " + me.getMessage());
        }
    }

    /**
     * These per-id settings are read only in createSound2; a loop count of -1 makes MMAPI repeat
     * the sound indefinitely.
     */
    private static int[] volumes = {100};
    private static int[] loopCounts = {-1};

    public static int getState2(int id) {
        if(players[id] != null) {
            return players[id].getState();
        }
        // -1 matches none of MMAPI's Player state constants, so it marks a sound that has no
        // player.
        return -1;
    }
}
