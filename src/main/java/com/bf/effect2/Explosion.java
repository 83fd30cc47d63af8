/*
 * Animates one reusable area blast that moves from idle (state 0) to armed (1) to active (2) and
 * back to idle. A caller arms it with a type, then fires it at a world point, which picks that
 * type's frame table, drop offsets, pass count and damage frame. update steps one frame every 20
 * ms of GameCore.time, damages every overlapping enemy when the damage frame is reached, and
 * returns the blast to idle after its last pass. paint draws it only while it is active.
 */
package com.bf.effect2;

import com.lib.core.game.GameCore;
import com.lib.util.gfx.Collision;
import com.bf.assets.ImageCache;
import com.bf.camera.TileMap;
import com.bf.levels.LevelData;
import com.bf.midlet.BF_MIDlet;
import com.bf.game.unit.Enemy;

import javax.microedition.lcdui.Graphics;

public final class Explosion {
    private int state;
    public int type;
    private int originX;
    private int originY;
    private int frameInterval;
    private int frameIndex;
    private long lastFrameTick;
    private int[] frames;
    private int[] frameOffsets;
    private int loopsLeft;
    private int loopCount;
    private boolean finished;
    /**
     * Width and height of the square damage area for each type, centred on the origin.
     */
    public int[][] blastSizes = {{32, 32}, {48, 48}, {32, 32}, {64, 64}, {32, 32},};
    private int[] framesA;
    private int[] offsetsA;
    private int loopsA;
    private int countA;
    private int[] framesB;
    private int[] offsetsB;
    private int loopsB;
    private int countB;
    private int[] framesC;
    private int loopsC;
    private int countC;
    private int[] framesD;
    private int loopsD;
    private int countD;
    private int[] framesE;
    private int loopsE;
    private int countE;

    /**
     * Arming works only from idle, so a blast that is already armed or playing refuses and returns
     * false.
     */
    public final boolean arm(int type) {
        if (this.state == 0) {
            this.type = type;
            this.state = 1;
            return true;
        }
        return false;
    }

    public final boolean fireAt(int originX, int originY) {
        if (isArmed()) {
            this.originX = originX;
            this.originY = originY;
            this.state = 2;
            this.frameIndex = 0;
            this.lastFrameTick = GameCore.time;
            // A type outside 0 to 4 leaves the tables from the previous firing in place.
            switch (type) {
                case 0:
                    frames = framesA;
                    frameOffsets = offsetsA;
                    loopsLeft = loopsA;
                    loopCount = countA;
                    break;
                case 1:
                    frames = framesB;
                    frameOffsets = offsetsB;
                    loopsLeft = loopsB;
                    loopCount = countB;
                    break;
                case 2:
                    frames = framesC;
                    frameOffsets = null;
                    loopsLeft = loopsC;
                    loopCount = countC;
                    break;
                case 3:
                    frames = framesD;
                    frameOffsets = null;
                    loopsLeft = loopsD;
                    loopCount = countD;
                    break;
                case 4:
                    frames = framesE;
                    frameOffsets = null;
                    loopsLeft = loopsE;
                    loopCount = countE;
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Damage applies each time frameIndex reaches loopCount, once per pass through the frames.
     */
    public final void update() {
        if (isActive()) {
            if (!finished && frameIndex > 0) {
                if (frameIndex - 1 == loopCount) {
                    finished = true;
                }
            }
            if (GameCore.time - lastFrameTick >= frameInterval) {
                lastFrameTick = GameCore.time;
                frameIndex++;
                // The check comes after the increment, so a damage frame of 0 would never hit.
                // With type 2 (9 frames, 15 passes, damage frame 2), enemies are hit 15 times.
                if (frameIndex == loopCount) {
                    finished = false;
                    // damage every enemy whose hit box overlaps the blast area
                    for (int i = 0; i < BF_MIDlet.instance.game.enemyUnits.size(); i++) {
                        Enemy enemy = (Enemy) BF_MIDlet.instance.game.enemyUnits.elementAt(i);
                        // Example: type 3 at origin (100, 200) tests a 64 by 64 box with its
                        // corner at (68, 168) against the enemy's first hit box. The damage amount
                        // is looked up by bomb type and enemy type.
                        if (Collision.intersects(originX - blastSizes[type][0] / 2, originY - blastSizes[type][1] / 2, blastSizes[type][0], blastSizes[type][1], enemy.boxes[0][0], enemy.boxes[0][1], enemy.boxes[0][2], enemy.boxes[0][3])) {
                            enemy.takeDamage(LevelData.bombDamage[type][enemy.type]);
                        }
                    }
                }
                // After the last frame the pass counter drops by one; at zero the blast goes idle
                // and can be armed again.
                if (frameIndex >= frames.length) {
                    frameIndex = 0;
                    loopsLeft--;
                    if (loopsLeft <= 0) {
                        state = 0;
                    }
                }
            }
        }
    }

    public final void paint(Graphics g) {
        if (isActive()) {
            // Types 0 and 1 add the drop offset, so the sprite starts 50 px above the origin and
            // lands on frame 3, the same frame on which damage applies.
            switch (type) {
                case 0:
                    // The number after the frame index is one more than the highest value in that
                    // type's frame table.
                    GameCore.digits.drawFrame(g, ImageCache.images[47], originX - TileMap.instance.getScrollX(), originY - TileMap.instance.getScrollY() + frameOffsets[frameIndex], frames[frameIndex], 6, 33);
                    break;
                case 1:
                    GameCore.digits.drawFrame(g, ImageCache.images[48], originX - TileMap.instance.getScrollX(), originY - TileMap.instance.getScrollY() + frameOffsets[frameIndex], frames[frameIndex], 6, 33);
                    break;
                case 2:
                    GameCore.digits.drawFrame(g, ImageCache.images[49], originX - TileMap.instance.getScrollX(), originY - TileMap.instance.getScrollY(), frames[frameIndex], 9, 33);
                    break;
                case 3:
                    // Type 3 draws three copies: one 15 px above the origin and two 10 px to
                    // either side.
                    GameCore.digits.drawFrame(g, ImageCache.images[49], originX - TileMap.instance.getScrollX(), originY - TileMap.instance.getScrollY() - 15, frames[frameIndex], 9, 33);
                    GameCore.digits.drawFrame(g, ImageCache.images[49], originX - TileMap.instance.getScrollX() + 10, originY - TileMap.instance.getScrollY(), frames[frameIndex], 9, 33);
                    GameCore.digits.drawFrame(g, ImageCache.images[49], originX - TileMap.instance.getScrollX() - 10, originY - TileMap.instance.getScrollY(), frames[frameIndex], 9, 33);
                    break;
                case 4:
                    GameCore.digits.drawFrame(g, ImageCache.images[50], originX - TileMap.instance.getScrollX(), originY - TileMap.instance.getScrollY(), frames[frameIndex], 5, 33);
                    break;
            }
        }
    }

    public final boolean isArmed() {
        return state == 1;
    }

    private boolean isActive() {
        return state == 2;
    }

    public Explosion() {
        // Frames advance at most every 20 ms, so type 0's 8 frames take at least 160 ms.
        this.frameInterval = 20;
        this.finished = false;
        // Types 0 and 1 repeat image 0 for three frames while the offsets close the drop, then
        // play images 1 to 5.
        this.framesA = new int[]{
            0, 0, 0, 1, 2, 3, 4, 5
        };
        this.offsetsA = new int[]{
            -50, -25, -10, 0, 0, 0, 0, 0
        };
        this.loopsA = 1;
        this.countA = 3;
        this.framesB = new int[]{
            0, 0, 0, 1, 2, 3, 4, 5
        };
        this.offsetsB = new int[]{
            -50, -25, -10, 0, 0, 0, 0, 0
        };
        this.loopsB = 1;
        this.countB = 3;
        this.framesC = new int[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8
        };
        this.loopsC = 15;
        this.countC = 2;
        this.framesD = new int[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8
        };
        this.loopsD = 12;
        this.countD = 2;
        // Type 4 plays images 0 to 4 and back down to 2 once, with damage on frame 2.
        this.framesE = new int[]{
            0, 1, 2, 3, 4, 3, 2
        };
        this.loopsE = 1;
        this.countE = 2;
    }
}
