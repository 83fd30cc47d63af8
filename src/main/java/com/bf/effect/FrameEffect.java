/*
 * Plays a one-shot sprite animation at a fixed world position: each paint draws the current entry
 * of the frame sequence chosen by kind, shifted by the tile map's scroll, then steps the frame
 * once frameDelay ms of GameCore.time have passed. Past the last entry, the effect removes itself
 * from the game's overlays.
 */
package com.bf.effect;

import com.lib.core.game.GameCore;
import com.bf.assets.ImageCache;
import com.bf.camera.TileMap;
import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;

public final class FrameEffect {

    private static final int COIN_EFFECT = 0;
    private static final int EXPLODE_EFFECT = 1;
    private int kind;
    private int posX;
    private int posY;
    private long lastFrameTime;
    private int frame;
    private int[] frameSequenceA = { 1, 0, 1, 2, 3, 4 };
    private int[] frameSequenceB = { 0, 1, 2, 3 };
    private int frameCount;
    private int frameDelay = 20;

    public FrameEffect(int kind, int posX, int posY) {
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
    }

    public final void paint(Graphics g) {
        switch (kind) {
        case COIN_EFFECT:
            GameCore.digits.drawFrame(g,
                    ImageCache.images[37],
                    posX - TileMap.instance.getScrollX(),
                    posY - TileMap.instance.getScrollY(),
                    frameSequenceA[frame], 5, 3);
            // frameCount is set here on each paint, so a kind other than 0 or 1 leaves it 0 and
            // the first step removes the effect.
            frameCount = frameSequenceA.length;
            break;
        case EXPLODE_EFFECT:
            GameCore.digits.drawFrame(g,
                    ImageCache.images[46],
                    posX - TileMap.instance.getScrollX(),
                    posY - TileMap.instance.getScrollY(),
                    frameSequenceB[frame], 4, 3);
            frameCount = frameSequenceB.length;
            break;
        }
        // lastFrameTime starts at 0, so the first paint steps at once; with the 6-entry coin
        // sequence, removal follows the sixth step, at least 100 ms later.
        if (GameCore.time - lastFrameTime >= frameDelay) {
            lastFrameTime = GameCore.time;
            frame++;
            if (frame >= frameCount) {
                BF_MIDlet.instance.game.overlays.removeElement(this);
            }
        }
    }
}
