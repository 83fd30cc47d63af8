/*
 * Walks an enemy sprite along the waypoint list for the current stage and lane, moving on one axis
 * at a time and never past the next waypoint. update handles walking (action 0), where passing the
 * last waypoint costs the player one health point. It also handles dying (action 1), where the
 * finished death animation pays the reward. After either, update recomputes the hit box that
 * blasts test against. takeDamage drives the switch to dying, and paint draws the sprite, a mark
 * and a health bar from the screen position set by updateScreenPosition.
 */
package com.bf.game.unit;

import com.lib.core.game.GameCore;
import com.gamekit.engine.core.sprite.Sprite;
import com.lib.util.gfx.Draw;
import com.bf.assets.ImageCache;
import com.bf.camera.TileMap;
import com.bf.levels.LevelData;
import com.bf.levels.PathData;
import com.bf.levels.Painter;
import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Sprite {
    public int type;
    public boolean marked;
    private int boxWidth;
    private int boxHeight;
    private int yOffset;
    private int moveSpeed;
    private int moveInterval;
    private long lastMoveTick;
    private int hp;
    private int barWidth;
    private int barHeight;
    private int barMargin;
    private int lane;
    private int pathStep;

    public final void handleInput() {
    }

    public final void update() { //move
        if (action == 0) {
            // On the first update, the enemy snaps to the first waypoint and starts heading for
            // the second.
            if (pathStep == 0) {
                x = PathData.polylines[BF_MIDlet.instance.game.stage][lane][pathStep][0];
                y = PathData.polylines[BF_MIDlet.instance.game.stage][lane][pathStep][1];
                pathStep++;
            }
            int distance = 0;
            // Horizontal distance is closed before vertical, so a diagonal segment is walked as an
            // L: first along x, then along y.
            if (x > PathData.polylines[BF_MIDlet.instance.game.stage][lane][pathStep][0]) {
                direction = 2;
                distance = x - PathData.polylines[BF_MIDlet.instance.game.stage][lane][pathStep][0];
            } else if (x < PathData.polylines[BF_MIDlet.instance.game.stage][lane][pathStep][0]) {
                direction = 3;
                distance = PathData.polylines[BF_MIDlet.instance.game.stage][lane][pathStep][0] - x;
            } else if (y > PathData.polylines[BF_MIDlet.instance.game.stage][lane][pathStep][1]) {
                direction = 0;
                distance = y - PathData.polylines[BF_MIDlet.instance.game.stage][lane][pathStep][1];
            } else if (y < PathData.polylines[BF_MIDlet.instance.game.stage][lane][pathStep][1]) {
                direction = 1;
                distance = PathData.polylines[BF_MIDlet.instance.game.stage][lane][pathStep][1] - y;
            } else {
                // Both coordinates match, so the waypoint is reached. distance stays 0, which
                // makes the step below 0 for this call.
                pathStep++;
                // Passing the last waypoint removes the enemy, costs one health point and counts
                // the enemy as gone.
                if (pathStep >= PathData.polylines[BF_MIDlet.instance.game.stage][lane].length) {
                    BF_MIDlet.instance.game.enemyUnits.removeElement(this);
                    BF_MIDlet.instance.game.health--;
                    BF_MIDlet.instance.game.enemiesLeft--;
                    BF_MIDlet.instance.game.startFlash();
                }
            }
            int reduce;
            // Clamps the step so the enemy stops exactly on the waypoint: speed 3 with 2 px left
            // gives reduce 1 and a 2 px move.
            if (moveSpeed > distance) {
                reduce = moveSpeed - distance;
            } else {
                reduce = 0;
            }
            // Moves are gated by this enemy's own interval. A time freeze skips the move but still
            // uses up the tick.
            if (GameCore.time - lastMoveTick >= moveInterval) {
                lastMoveTick = GameCore.time;
                switch (action) {
                    case 0:
                        if (!BF_MIDlet.instance.game.timeFrozen) {
                            switch (direction) {
                                case 0: //di chuyển từ dưới lên trên
                                    y -= (moveSpeed - reduce);
                                    break;
                                case 1:  //di chuyển từ trên xuống dưới
                                    y += (moveSpeed - reduce);
                                    break;
                                case 2: //đi từ phải sang trái
                                    x -= (moveSpeed - reduce);
                                    break;
                                case 3: //đi từ trái sang phải
                                    x += (moveSpeed - reduce);
                                    break;
                            }
                            break;
                        }
                        break;
                }
            }
        } else if (action == 1) {
            // A finished death animation removes the enemy, adds its type's reward to gold and
            // counts the kill in unitStats.
            if (animationFinished) {
                BF_MIDlet.instance.game.enemyUnits.removeElement(this);
                BF_MIDlet.instance.game.gold += LevelData.rewards[type];
                BF_MIDlet.instance.game.enemiesLeft--;
                BF_MIDlet.instance.game.unitStats[type]++;
            }
        }
        // The box is centred on x with its bottom raised by yOffset: a 20 by 20 box at x 100, y 80
        // for type 2 has its corner at (90, 58).
        boxes[0][0] = (x - boxes[0][2] / 2); //x hit
        boxes[0][1] = (y - boxes[0][3] - yOffset); //y hit
    }

    public final void updateScreenPosition() {
        screenX = (x - TileMap.instance.getScrollX());
        screenY = (y - TileMap.instance.getScrollY());
    }

    public final void paint(Graphics g) {
        // Sprites outside the painter's visible range on either axis are skipped, health bar
        // included.
        if (!Painter.instance.isOutsideX(screenX) && !Painter.instance.isOutsideY(screenY)) {
            super.paint(g);
            if (marked) {
                Draw.drawImage(g, ImageCache.images[31], screenX, screenY - boxes[0][3] / 2, 3);
            }
            drawHealthBar(g);
        }
    }

    private boolean isAlive() {
        return hp != 0;
    }

    private void drawHealthBar(Graphics g) {
        // The bar shows only once damaged, since full hp equals LevelData.enemyHealth, and only for
        // types 2 to 4.
        if (isAlive() && hp < LevelData.enemyHealth) {
            switch (type) {
                case 2:
                case 3:
                case 4:
                    g.setColor(LevelData.blackColor[0], LevelData.blackColor[1], LevelData.blackColor[2]);
                    // A black frame, 1 px wider on each side, sits behind a red fill scaled to hp:
                    // if enemyHealth is 60, then at 30 hp the 20 px bar shows 10 px of red.
                    g.fillRect(screenX - barMargin - barWidth / 2, screenY - barMargin, barWidth + (barMargin << 1), barHeight + (barMargin << 1));
                    g.setColor(LevelData.redPaint[0], LevelData.redPaint[1], LevelData.redPaint[2]);
                    g.fillRect(screenX - barWidth / 2, screenY, (barWidth * hp / LevelData.enemyHealth), barHeight);
                    break;
            }
        }
    }

    /**
     * The hit that brings hp to 0 clamps it there and switches to dying state 1.
     */
    public final void takeDamage(int i) {
        if (isAlive()) {
            hp -= i;
            if (hp <= 0) {
                hp = 0;
                setState(1, 1);
            }
        } else if (action != 1) {
            setState(1, 1);
            return;
        }
    }

    public Enemy(int type, int lane) {
        this.marked = false;
        this.boxWidth = 20;
        this.boxHeight = 20;
        this.moveSpeed = 2;
        this.moveInterval = 20;
        this.barWidth = 20;
        this.barHeight = 6;
        this.barMargin = 1;
        this.type = type;
        this.frameDuration = 150;
        this.frame = 0;
        this.frameCount = 4;
        this.direction = 1;
        this.action = 0;
        this.animation = LevelData.enemyAnimations[type];
        this.mirrored = false;
        this.boxes = new int[][]{
            {0, 0, boxWidth, boxHeight}
        };
        this.yOffset = type;
        // These LevelData values replace the defaults set above; the random extra lets enemies of
        // one type step at different rates.
        this.moveInterval = LevelData.enemySpeeds[type][0] + GameCore.random(40);
        this.moveSpeed = LevelData.enemySpeeds[type][1];
        pathStep = 0;
        hp = LevelData.enemyHealth;
        this.lane = lane;
    }
}
