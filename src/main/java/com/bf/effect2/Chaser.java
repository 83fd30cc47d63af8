/*
 * Chaser is a sprite-based unit that the player can walk around while chasing is true, and that
 * otherwise finds and shoots enemies within its range box. handleInput turns held keys into a
 * facing and walking action 4, and update then moves the unit at most once every moveInterval
 * milliseconds. Before each step, update tests a probe box against the map bounds, nearby blocking
 * tiles and ally units. update also expires the shield boost, rebuilds both boxes from x and y,
 * and picks and faces a target at each kind's attack interval. It adds a Fireball to the shared
 * game list on that kind's fire frame. kind, set by applyItem, indexes every LevelData hero table
 * used here and splits the kinds into three groups: 0–2, 3 and 4–7.
 */
package com.bf.effect2;

import com.bf.engine.GameEngine;
import com.bf.camera.CardItem;
import com.bf.camera.TileMap;
import com.bf.levels.LevelData;
import com.bf.levels.Painter;
import com.bf.midlet.BF_MIDlet;
import com.bf.game.unit.Enemy;
import com.lib.core.game.GameCore;
import com.gamekit.engine.core.sprite.Sprite;
import com.engine.core.system.map.MapData;
import com.lib.util.gfx.Collision;

import javax.microedition.lcdui.Graphics;

public final class Chaser extends Sprite
{
    /**
     * While true, handleInput reads keys and pauses the game, and update moves the game cursor
     * onto this unit each call.
     */
    public boolean chasing;
    /**
     * Step length per move; update also offsets the probe box by the same amount.
     */
    private int clearance;
    /**
     * Minimum gap in GameCore.time milliseconds between two movement steps.
     */
    private int moveInterval;
    private long lastMoveTime;
    /**
     * Width and height of the main collision box, boxes[0], built in the constructor.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Range box sizes indexed by kind; applyItem copies one pair into boxes[1], which is the box
     * used to find enemies.
     */
    private int[] frameWidths;
    private int[] frameHeights;
    /**
     * Time of the last target pick; direction key handling also stamps it, which holds back
     * retargeting.
     */
    private long lastTargetTime;
    /**
     * Current target; it is kept between picks and only cleared or replaced when a new pick runs.
     */
    private Enemy target;
    /**
     * Index from 0 to 7 into the LevelData hero tables, frameWidths and frameHeights.
     */
    private int kind;
    public int attacking;
    /**
     * Added to clearance for both the probe offset and the step, so a boost makes the unit move
     * faster.
     */
    public int shieldBoost;
    private int shieldDuration;
    public long shieldStart;
    /**
     * Top-left corner of the probe box, which has the main box's size and is placed where the box
     * would be after one step.
     */
    private int probeX;
    private int probeY;
    /**
     * Top-left tile and size in tiles of the window of map cells checked for blocking surfaces.
     */
    private int tileX;
    private int tileY;
    private int tileCountX;
    private int tileCountY;
    /**
     * Tiles checked on each side of the unit's own tile; with 1 the window is 3 by 3.
     */
    private int probeRadius;
    /**
     * Extra probe lead used only for up, left and right steps; down steps get no extra lead.
     */
    private int offsetY;
    private int offsetX;

    public final void handleInput()
    {
        if(this.chasing) {
            // Pauses the game on every call while chasing, even when no key is held.
            BF_MIDlet.instance.game.paused = true;
            // Held key bits steer up, down, left and right; the last check gives up control.
            if(GameEngine.instance.isKeyHeld(1024) || GameEngine.instance.isKeyHeld(4)) {
                this.direction = 0;
                // Action 4 is the walking action that update's movement switch handles.
                this.setState(4, 1);
                // Stamping the time here means retargeting in update waits until keys have been
                // released for a full attack interval.
                this.lastTargetTime = GameCore.time;
            } else if(GameEngine.instance.isKeyHeld(2048)
                    || GameEngine.instance.isKeyHeld(256)) {
                this.direction = 4;
                this.setState(4, 1);
                this.lastTargetTime = GameCore.time;
            } else if(GameEngine.instance.isKeyHeld(4096)
                    || GameEngine.instance.isKeyHeld(16)) {
                this.direction = 2;
                this.setState(4, 1);
                this.lastTargetTime = GameCore.time;
            } else if(GameEngine.instance.isKeyHeld(8192)
                    || GameEngine.instance.isKeyHeld(64)) {
                this.direction = 6;
                this.setState(4, 1);
                this.lastTargetTime = GameCore.time;
            } else {
                // Only a walking unit drops back to its idle action, so an attack animation
                // already playing is left alone.
                if(this.action == 4) {
                    this.setState(this.idleAction, 1);
                }
                // Leaving chasing is only checked when no direction key is held. The key press is
                // consumed, so a single press ends chasing once.
                if(GameEngine.instance.consumeKeyPressed(16384)
                        || GameEngine.instance.consumeKeyPressed(32)) {
                    this.chasing = false;
                }
            }
        }
    }

    public final void setState(int charFrame, int direction)
    {
        // Maps the attack actions 5, 6 and 7 to idle actions 0, 1 and 2. The unit then returns to
        // the idle pose of its own attack family. Other actions leave idleAction unchanged.
        super.setState(charFrame, direction);
        switch(charFrame) {
        case 5:
            this.idleAction = 0;
            break;
        case 6:
            this.idleAction = 1;
            break;
        case 7:
            this.idleAction = 2;
            break;
        }
    }

    public final void update()
    {
        // Movement is throttled to one step per moveInterval milliseconds of GameCore.time; targeting
        // and firing below still run every call.
        if(GameCore.time - this.lastMoveTime >= this.moveInterval) {
            this.lastMoveTime = GameCore.time;
            switch(this.action) {
            case 4:
                // The probe starts at the main box's current corner, and one axis is then pushed
                // in the facing direction.
                this.probeX = this.boxes[0][0];
                this.probeY = this.boxes[0][1];
                switch(this.direction) {
                case 0:
                    // Example: clearance 3, no boost and offsetY 8 put the probe 11 pixels above
                    // the box. Directions other than 0, 2, 4 and 6 leave the probe where it is.
                    this.probeY =
                            (this.boxes[0][1]) - (this.clearance + this.shieldBoost) - this.offsetY;
                    break;
                case 2:
                    this.probeX =
                            (this.boxes[0][0]) - (this.clearance + this.shieldBoost) - this.offsetX;
                    break;
                case 4:
                    this.probeY =
                            (this.boxes[0][1]) + (this.clearance + this.shieldBoost);
                    break;
                case 6:
                    this.probeX =
                            (this.boxes[0][0]) + (this.clearance + this.shieldBoost) + this.offsetX;
                    break;
                }
                // The window is centred on the tile that holds the unit's x and y.
                this.tileCountX = (this.probeRadius << 1) + 1;
                this.tileCountY = (this.probeRadius << 1) + 1;
                this.tileX =
                        this.x / TileMap.instance.tileSize - this.probeRadius;
                this.tileY =
                        this.y / TileMap.instance.tileSize - this.probeRadius;
                // The window start is clamped at 0 so the cell indices are never negative.
                if(this.tileX < 0) {
                    this.tileCountX -= this.tileX;
                    this.tileX = 0;
                }
                if(this.tileY < 0) {
                    this.tileCountY -= this.tileY;
                    this.tileY = 0;
                }
                // After this, the tile window ends at the last column; with 20 columns, tileX 18
                // and a count of 3, the count drops to 2.
                if(this.tileX + this.tileCountX >= TileMap.instance.columns) {
                    this.tileCountX -=
                            this.tileX + this.tileCountX - TileMap.instance.columns;
                }
                if(this.tileY + this.tileCountY >= TileMap.instance.rows) {
                    this.tileCountY -=
                            this.tileY + this.tileCountY - TileMap.instance.rows;
                }
                boolean canMove = false;
                // A probe that does not fit inside the map's pixel area leaves canMove false, so
                // the unit cannot step off the map.
                if(Collision.contains(0, 0, TileMap.instance.mapPixelWidth,
                        TileMap.instance.mapPixelHeight, this.probeX,
                        this.probeY, this.boxes[0][2], this.boxes[0][3])) {
                    canMove = true;
                    for(int row = this.tileY; row < this.tileY
                            + this.tileCountY; row++) {
                        for(int col = this.tileX; col < this.tileX
                                + this.tileCountX; col++) {
                            // Only layer 0 cells are checked; a cell with a nonzero fifth value is
                            // treated as a blocking rectangle in its first four values.
                            int surface[] =
                                    MapData.instance.cells[0][row][col];
                            if(surface[4] != 0) {
                                if(Collision.intersects(this.probeX, this.probeY,
                                        this.boxes[0][2], this.boxes[0][3],
                                        surface[0], surface[1], surface[2],
                                        surface[3])) {
                                    canMove = false;
                                    break;
                                }
                            }
                        }
                        // Breaks out of the row loop once a blocking tile has been found.
                        if(!canMove) {
                            break;
                        }
                    }
                    if(canMove) {
                        // Ally units block the step through their main boxes in the same way.
                        for(int x = 0; x < BF_MIDlet.instance.game.allyUnits.size(); x++) {
                            int box[][] =
                                    ((Sprite) BF_MIDlet.instance.game.allyUnits.elementAt(x)).boxes;
                            if(Collision.intersects(this.probeX, this.probeY,
                                    this.boxes[0][2], this.boxes[0][3],
                                    box[0][0], box[0][1], box[0][2],
                                    box[0][3])) {
                                canMove = false;
                                break;
                            }
                        }
                        if(canMove) {
                            // The step length is clearance plus any active shieldBoost,
                            // matching the probe offset used above.
                            switch(this.direction) {
                            case 0:
                                this.y -=
                                        this.clearance + this.shieldBoost;
                                break;
                            case 2:
                                this.x -=
                                        this.clearance + this.shieldBoost;
                                break;
                            case 4:
                                this.y +=
                                        this.clearance + this.shieldBoost;
                                break;
                            case 6:
                                this.x +=
                                        this.clearance + this.shieldBoost;
                                break;
                            }
                            // Cards are tested against boxes[0] before it is rebuilt, so this
                            // check uses the box position from before this step.
                            for(int m = 0; m < BF_MIDlet.instance.game.cards.size(); m++) {
                                CardItem card =
                                        (CardItem) BF_MIDlet.instance.game.cards.elementAt(m);
                                if(Collision.intersects(this.boxes[0][0], this.boxes[0][1],
                                        this.boxes[0][2], this.boxes[0][3],
                                        card.bounds[0], card.bounds[1],
                                        card.bounds[2],
                                        card.bounds[3])) {
                                    // Each overlapping card is armed; several cards can be armed
                                    // by one step.
                                    card.arm();
                                }
                            }
                        }
                    }
                }
            }
        }
        // A shield boost lasts shieldDuration milliseconds after shieldStart, then drops
        // to zero.
        if(this.shieldBoost != 0) {
            if(GameCore.time - this.shieldStart >= this.shieldDuration) {
                this.shieldBoost = 0;
            }
        }
        // The main box is anchored bottom-centre on the world point, the range box is centred on
        // it; both are rebuilt every update from x and y.
        this.boxes[0][0] = this.x - this.boxes[0][2] / 2;
        this.boxes[0][1] = this.y - this.boxes[0][3];
        this.boxes[1][0] = this.x - this.boxes[1][2] / 2;
        this.boxes[1][1] = this.y - this.boxes[1][3] / 2;
        if(this.chasing) {
            BF_MIDlet.instance.game.cursorX = this.x;
            BF_MIDlet.instance.game.cursorY = this.boxes[0][1];
        }
        // Retargets only once the kind's heroAttackIntervals entry has passed since
        // the last pick; steering in handleInput also stamps lastTargetTime, so holding a
        // direction key postpones targeting.
        if(GameCore.time - this.lastTargetTime >= LevelData.heroAttackIntervals[this.kind]) {
            this.lastTargetTime = GameCore.time;
            // The scan keeps three candidates, with a marked enemy first, then a group match, then
            // the first enemy in range. Null entries in enemyUnits are skipped.
            Enemy nearest = null;
            Enemy group = null;
            Enemy threat = null;
            // The old target is dropped on every pick, so no enemy in range means no target and no
            // shot.
            this.target = null;
            for(int i = 0; i < BF_MIDlet.instance.game.enemyUnits.size(); i++) {
                Enemy enemy =
                        (Enemy) BF_MIDlet.instance.game.enemyUnits.elementAt(i);
                if(enemy != null) {
                    if(Collision.intersects(this.boxes[1][0], this.boxes[1][1],
                            this.boxes[1][2], this.boxes[1][3], enemy.boxes[0][0],
                            enemy.boxes[0][1], enemy.boxes[0][2],
                            enemy.boxes[0][3])) {
                        // A marked enemy wins outright and ends the scan; otherwise
                        // the first overlapping enemy and the first one whose type is in this
                        // kind's group list are remembered.
                        if(enemy.marked) {
                            threat = enemy;
                            break;
                        }
                        if(nearest == null) {
                            nearest = enemy;
                        }
                        if(group == null) {
                            for(int t = 0; t < LevelData.heroTargetTypes[this.kind].length; t++) {
                                if(enemy.type == LevelData.heroTargetTypes[this.kind][t]) {
                                    group = enemy;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if(threat != null) {
                this.target = threat;
            } else if(group != null) {
                this.target = group;
            } else if(nearest != null) {
                this.target = nearest;
            }
            if(this.target != null) {
                int distanceX =
                        this.target.x - this.x;
                int distanceY =
                        this.target.y - this.y;
                // Face the target: diagonal when both offsets are about equal, else the dominant axis.
                if(distanceX <= 0 && distanceY <= 0) {
                    if(distanceY == 0 || distanceX == 0
                            || (distanceX / distanceY != 1
                                    && distanceY / distanceX != 1)) {
                        if(distanceX > distanceY) {
                            this.direction = 0;
                        } else if(distanceX < distanceY) {
                            this.direction = 2;
                        }
                    } else {
                        this.direction = 1;
                    }
                } else if(distanceX >= 0 && distanceY <= 0) {
                    // Same test with dy negated; up-right diagonals give 7, and otherwise right
                    // (6) or up (0) wins.
                    if(0 - distanceY == 0 || distanceX == 0
                            || (distanceX / (0 - distanceY) != 1
                                    && (0 - distanceY) / distanceX != 1)) {
                        if(distanceX > 0 - distanceY) {
                            this.direction = 6;
                        } else if(distanceX < 0 - distanceY) {
                            this.direction = 0;
                        }
                    } else {
                        this.direction = 7;
                    }
                } else if(distanceX <= 0 && distanceY >= 0) {
                    // Same test with dx negated; down-left diagonals give 3, and otherwise left
                    // (2) or down (4) wins.
                    if(distanceY == 0 || 0 - distanceX == 0
                            || ((0 - distanceX) / distanceY != 1
                                    && distanceY / (0 - distanceX) != 1)) {
                        if(0 - distanceX > distanceY) {
                            this.direction = 2;
                        } else if(0 - distanceX < distanceY) {
                            this.direction = 4;
                        }
                    } else {
                        this.direction = 3;
                    }
                } else if(distanceX >= 0 && distanceY >= 0) {
                    // Both offsets are non-negative here; down-right diagonals give 5, and
                    // otherwise right (6) or down (4) wins.
                    if(distanceY == 0 || distanceX == 0
                            || (distanceX / distanceY != 1
                                    && distanceY / distanceX != 1)) {
                        if(distanceX > distanceY) {
                            this.direction = 6;
                        } else if(distanceX < distanceY) {
                            this.direction = 4;
                        }
                    } else {
                        this.direction = 5;
                    }
                }
                // Each kind group starts its own attack action, 5, 6 or 7, with the second
                // argument taken from heroAttackLoops for the kind. setState then links that
                // action back to the group's idle action.
                switch(this.kind) {
                case 0:
                case 1:
                case 2:
                    this.setState(5,
                            LevelData.heroAttackLoops[this.kind]);
                    break;
                case 3:
                    this.setState(6,
                            LevelData.heroAttackLoops[this.kind]);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    this.setState(7,
                            LevelData.heroAttackLoops[this.kind]);
                    break;
                }
            }
        }
        // A shot is fired only while the group's attack action plays, on the kind's fire frame and
        // only when that frame has just begun. This gives one Fireball per pass through the
        // animation rather than one per update.
        switch(this.kind) {
        case 0:
        case 1:
        case 2:
            if(this.target != null && this.action == 5) {
                if(this.frame == LevelData.heroFireFrames[this.kind]) {
                    if(this.frameChanged) {
                        // The spawn point is offset by the group's row of heroShotOffsets for the
                        // current direction, and damage is looked up by kind and by the target's
                        // type.
                        BF_MIDlet.instance.game.fireballs.addElement(new Fireball(
                                LevelData.heroShotKinds[this.kind],
                                this.target, this.x
                                        + LevelData.heroShotOffsets[0][this.direction][0],
                                this.y
                                        + LevelData.heroShotOffsets[0][this.direction][1],
                                LevelData.heroDamage[this.kind][this.target.type]));
                    }
                }
            }
            break;
        case 3:
            if(this.target != null && this.action == 6) {
                if(this.frame == LevelData.heroFireFrames[this.kind]) {
                    if(this.frameChanged) {
                        BF_MIDlet.instance.game.fireballs.addElement(new Fireball(
                                LevelData.heroShotKinds[this.kind],
                                this.target, this.x
                                        + LevelData.heroShotOffsets[1][this.direction][0],
                                this.y
                                        + LevelData.heroShotOffsets[1][this.direction][1],
                                LevelData.heroDamage[this.kind][this.target.type]));
                    }
                }
            }
            break;
        case 4:
        case 5:
        case 6:
        case 7:
            if(this.target != null && this.action == 7) {
                if(this.frame == LevelData.heroFireFrames[this.kind]) {
                    if(this.frameChanged) {
                        BF_MIDlet.instance.game.fireballs.addElement(new Fireball(
                                LevelData.heroShotKinds[this.kind],
                                this.target, this.x
                                        + LevelData.heroShotOffsets[2][this.direction][0],
                                this.y
                                        + LevelData.heroShotOffsets[2][this.direction][1],
                                LevelData.heroDamage[this.kind][this.target.type]));
                    }
                }
            }
            break;
        }
    }

    public final void updateScreenPosition()
    {
        // The screen position is the world position less the map's current scroll.
        this.screenX = this.x - TileMap.instance.getScrollX();
        this.screenY = this.y - TileMap.instance.getScrollY();
    }

    public final void paint(Graphics g)
    {
        // Drawing happens only when Painter reports the screen position inside both the horizontal
        // and vertical limits.
        if(!Painter.instance.isOutsideX(this.screenX)) {
            if(!Painter.instance.isOutsideY(this.screenY)) {
                super.paint(g);
                return;
            }
        }
    }

    public final void applyItem(int frame)
    {
        // The frame argument becomes the new kind. It selects the group's base action 0, 1 or 2
        // and also sets that as the idle action.
        switch(frame) {
        case 0:
        case 1:
        case 2:
            this.idleAction = 0;
            this.setState(0, 1);
            break;
        case 3:
            this.idleAction = 1;
            this.setState(1, 1);
            break;
        case 4:
        case 5:
        case 6:
        case 7:
            this.idleAction = 2;
            this.setState(2, 1);
            break;
        }
        // A new range box is created with a zero corner; update puts it in place on its next box
        // rebuild. Kind 0 gets 210 by 210.
        this.boxes[1] =
                (new int[] {
                        0, 0, this.frameWidths[frame],
                        this.frameHeights[frame]});
        this.kind = frame;
    }

    public Chaser()
    {
        this.chasing = false;
        this.clearance = 3;
        // At least 10 ms pass between moves, so at 3 pixels per step the top speed is around 300
        // pixels per second.
        this.moveInterval = 10;
        this.frameWidth = 16;
        this.frameHeight = 12;
        this.frameWidths =
                (new int[] {
                        210, 210, 210, 230, 250, 250,
                        250, 250});
        this.frameHeights =
                (new int[] {
                        210, 210, 210, 230, 250, 250,
                        250, 250});
        this.target = null;
        this.attacking = 0;
        this.shieldBoost = 0;
        // A shield boost lasts 20 seconds of GameCore.time.
        this.shieldDuration = 20000;
        this.shieldStart = 0L;
        this.probeRadius = 1;
        this.offsetY = 8;
        this.offsetX = 6;
        this.frameDuration = 100;
        // Eight directions, 0 to 7, as used by the facing logic in update.
        this.directionCount = 8;
        this.direction = 4;
        this.baseFrame = 0;
        this.mirrored = false;
        // boxes[0] is the 16 by 12 main box; boxes[1] starts empty until applyItem sizes it.
        this.boxes =
                (new int[][] {
                        {
                                0, 0, this.frameWidth,
                                this.frameHeight
                        }, new int[] {0, 0, 0, 0}
                });
        // applyItem needs boxes and the size tables in place, so it must run after they are built.
        this.applyItem(0);
        // Resets attacking after applyItem runs.
        this.attacking = 0;
    }
}
