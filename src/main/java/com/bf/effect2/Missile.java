/*
 * Carries one shot along a precomputed line, from a launch point to an enemy's aim point, and
 * applies its fixed damage on arrival. paint draws the shot and then moves it, jumping pathStep
 * points every 20 ms. Kinds 2 and 3 also animate over three frames every 50 ms and arc upward, and
 * on arrival they spawn an impact effect. The missile then removes itself from the game's missile
 * list.
 */
package com.bf.effect2;

import com.lib.core.game.GameCore;
import com.lib.util.gfx.Collision;
import com.lib.util.gfx.Draw;
import com.bf.assets.ImageCache;
import com.bf.camera.TileMap;
import com.bf.effect.FrameEffect;
import com.bf.levels.LevelData;
import com.bf.midlet.BF_MIDlet;
import com.bf.game.unit.Enemy;

import javax.microedition.lcdui.Graphics;

public final class Missile {
    private Enemy target;
    private int originX;
    private int originY;
    private int targetX;
    private int targetY;
    private int damage;
    private int kind;
    private short[][] path;
    private int pathIndex;
    private int frameInterval;
    private long lastFrameTick;
    private int pathStep;
    private int frameIndex;
    private int animInterval;
    private long lastAnimTick;

    public final void paint(Graphics g) {
        // Kinds 0, 1 and 4 draw a still image; kinds 2 and 3 draw frame frameIndex from a
        // three-frame strip.
        switch (kind) {
            case 0:
                Draw.drawImage(g, ImageCache.images[32], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), 3);
                break;
            case 1:
                Draw.drawImage(g, ImageCache.images[33], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), 3);
                break;
            case 2:
                GameCore.digits.drawFrame(g, ImageCache.images[34], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), frameIndex, 3, 3);
                break;
            case 3:
                GameCore.digits.drawFrame(g, ImageCache.images[35], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), frameIndex, 3, 3);
                break;
            case 4:
                Draw.drawImage(g, ImageCache.images[36], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), 3);
                break;
        }
        switch (kind) {
            case 2:
            case 3:
                if (GameCore.time - lastAnimTick >= animInterval) {
                    lastAnimTick = GameCore.time;
                    frameIndex++;
                    if (frameIndex >= 3) {
                        frameIndex = 0;
                    }
                }
                break;
        }
        if (GameCore.time - lastFrameTick >= frameInterval) {
            lastFrameTick = GameCore.time;
            pathIndex += pathStep;
            // With step 15 and a 50-point path, the missile is drawn at 0, 15, 30 and 45 and ends
            // at the fourth step, when the index reaches 60.
            if (pathIndex >= path.length) {
                switch (kind) {
                    case 2:
                        BF_MIDlet.instance.game.overlays.addElement(new FrameEffect(0, targetX, targetY));
                        break;
                    case 3:
                        BF_MIDlet.instance.game.overlays.addElement(new FrameEffect(0, targetX, targetY));
                        break;
                }
                BF_MIDlet.instance.game.missiles.removeElement(this);
                // A missile launched without a target flies to (0, 0) and deals no damage.
                if (target != null) {
                    target.takeDamage(damage);
                }
            } else {
                switch (kind) {
                    case 2:
                    case 3:
                        // lift the shot along an arc: rising in the first half, falling in the second
                        if (pathIndex <= path.length / 2) {
                            path[pathIndex][1] -= ((pathIndex / pathStep) * 5);
                        } else {
                            path[pathIndex][1] -= (((path.length / 2 - (pathIndex - path.length / 2)) / pathStep) * 5);
                        }
                        break;
                }
            }
        }
    }

    public Missile(int kind, Enemy target, int originX, int originY, int damage) {
        this.frameInterval = 20;
        this.animInterval = 50;
        this.kind = kind;
        this.target = target;
        this.originX = originX;
        this.originY = originY;
        // The aim point is read once here; the path doesn't follow a target that moves later.
        if (target != null) {
            this.targetX = target.x + LevelData.aimOffsets[target.type][0];
            this.targetY = target.y + LevelData.aimOffsets[target.type][1];
        }
        this.damage = damage;
        this.pathIndex = 0;
        this.path = Collision.linePath(this.originX, this.originY, this.targetX, this.targetY);
        // Kinds 2 and 3 move 4 points per step, slower than the 15 of the other kinds. An unlisted
        // kind keeps pathStep at 0 and stays put.
        switch (this.kind) {
            case 0:
                this.pathStep = 15;
                break;
            case 1:
                this.pathStep = 15;
                break;
            case 2:
                this.pathStep = 4;
                break;
            case 3:
                this.pathStep = 4;
                break;
            case 4:
                this.pathStep = 15;
                break;
        }
    }
}
