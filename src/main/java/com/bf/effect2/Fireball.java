/*
 * Moves one shot along a precomputed line of points, from a launch point to an enemy's aim point,
 * and applies its damage on arrival. paint both draws and advances the shot: every 20 ms the index
 * jumps pathStep points. Kinds 4 to 7 also cycle a three-frame animation every 50 ms and lift each
 * point they reach into an arc. On passing the end, the shot spawns an impact effect for kinds 3
 * to 7, removes itself from the game's fireball list and damages the target.
 */
package com.bf.effect2;

import com.lib.core.game.GameCore;
import com.lib.util.gfx.Collision;
import com.lib.util.gfx.Draw;
import com.bf.assets.ImageCache;
import com.bf.camera.TileMap;
import com.bf.config.GamePreConfig;
import com.bf.effect.FrameEffect;
import com.bf.levels.LevelData;
import com.bf.midlet.BF_MIDlet;
import com.bf.game.unit.Enemy;

import javax.microedition.lcdui.Graphics;

public final class Fireball {
    private Enemy target;
    private int originX;
    private int originY;
    private int targetX;
    private int targetY;
    private int damage;
    private int kind;
    /**
     * Points come from Collision.linePath, each read as x at [0] and y at [1]. Kinds 4 to 7
     * rewrite the y values as they fly.
     */
    private short[][] path;
    private int pathIndex;
    private int frameInterval;
    private long lastFrameTick;
    private int pathStep;
    private int frameIndex;
    private int animInterval;
    private long lastAnimTick;

    /**
     * Same flight as Missile, but damage also adds the hero's first attribute, and kinds 4 to 7
     * animate and arc.
     */
    public final void paint(Graphics g) {
        switch (kind) {
            case 0:
                Draw.drawImage(g, ImageCache.images[38], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), 3);
                break;
            case 1:
                Draw.drawImage(g, ImageCache.images[39], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), 3);
                break;
            case 2:
                Draw.drawImage(g, ImageCache.images[40], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), 3);
                break;
            case 3:
                Draw.drawImage(g, ImageCache.images[41], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), 3);
                break;
            case 4:
                GameCore.digits.drawFrame(g, ImageCache.images[42], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), frameIndex, 3, 3);
                break;
            case 5:
                GameCore.digits.drawFrame(g, ImageCache.images[43], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), frameIndex, 3, 3);
                break;
            case 6:
                GameCore.digits.drawFrame(g, ImageCache.images[44], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), frameIndex, 3, 3);
                break;
            case 7:
                GameCore.digits.drawFrame(g, ImageCache.images[45], path[pathIndex][0] - TileMap.instance.getScrollX(), path[pathIndex][1] - TileMap.instance.getScrollY(), frameIndex, 3, 3);
                break;
        }
        switch (kind) {
            case 4:
            case 5:
            case 6:
            case 7:
                if (GameCore.time - lastAnimTick >= animInterval) {
                    lastAnimTick = GameCore.time;
                    frameIndex++;
                    if (frameIndex >= 3) {
                        frameIndex = 0;
                    }
                }
                break;
        }
        // Drawing comes before moving, so the arc lift made below on a new point is first drawn on
        // the next paint.
        if (GameCore.time - lastFrameTick >= frameInterval) {
            lastFrameTick = GameCore.time;
            pathIndex += pathStep;
            // The shot ends at the first step past the last point, not on it. With 40 points and
            // step 4, that is index 40, after 10 steps.
            if (pathIndex >= path.length) {
                // Kinds 3 and 4 spawn effect 0, kinds 5 to 7 spawn effect 1, and kinds 0 to 2
                // spawn none. The effect sits at the aim point fixed at creation.
                switch (kind) {
                    case 3:
                        BF_MIDlet.instance.game.overlays.addElement(new FrameEffect(0, targetX, targetY));
                        break;
                    case 4:
                        BF_MIDlet.instance.game.overlays.addElement(new FrameEffect(0, targetX, targetY));
                        break;
                    case 5:
                        BF_MIDlet.instance.game.overlays.addElement(new FrameEffect(1, targetX, targetY));
                        break;
                    case 6:
                        BF_MIDlet.instance.game.overlays.addElement(new FrameEffect(1, targetX, targetY));
                        break;
                    case 7:
                        BF_MIDlet.instance.game.overlays.addElement(new FrameEffect(1, targetX, targetY));
                        break;
                }
                BF_MIDlet.instance.game.fireballs.removeElement(this);
                // The target takes damage wherever it has moved, since only the path was fixed at
                // launch. With no target, the shot just lands at its end point.
                if (target != null) {
                    target.takeDamage(damage + GamePreConfig.getInstance().getStrength());
                }
            } else {
                switch (kind) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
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

    public Fireball(int kind, Enemy target, int originX, int originY, int damage) {
        this.frameInterval = 20;
        this.animInterval = 50;
        this.kind = kind;
        this.target = target;
        this.originX = originX;
        this.originY = originY;
        // A null target leaves targetX and targetY at 0.
        if (target != null) {
            this.targetX = target.x + LevelData.aimOffsets[target.type][0];
            this.targetY = target.y + LevelData.aimOffsets[target.type][1];
        }
        this.damage = damage;
        this.pathIndex = 0;
        // The path is computed from the aim point as it stands now, so a target that moves later
        // is not followed.
        this.path = Collision.linePath(this.originX, this.originY, this.targetX, this.targetY);
        // Kinds 0 to 3 cover 15 points per step and kinds 4 to 7 only 4. A kind outside 0 to 7
        // keeps pathStep at 0 and never advances.
        switch (this.kind) {
            case 0:
                this.pathStep = 15;
                break;
            case 1:
                this.pathStep = 15;
                break;
            case 2:
                this.pathStep = 15;
                break;
            case 3:
                this.pathStep = 15;
                break;
            case 4:
                this.pathStep = 4;
                break;
            case 5:
                this.pathStep = 4;
                break;
            case 6:
                this.pathStep = 4;
                break;
            case 7:
                this.pathStep = 4;
                break;
        }
    }
}
