/*
 * Drives one allied soldier unit from keys, timers and the shared game lists. handleInput runs
 * only while the soldier is selected: it turns direction keys into a facing plus the walk action,
 * and handles deselect and the upgrade screen. update does several things in turn, each on its own
 * GameCore.time interval: it takes a collision-checked step, re-anchors the body and range boxes,
 * chooses a target and facing, and adds a missile on the firing frame. updateScreenPosition
 * converts world coordinates to screen coordinates and must run before paint. The game's player,
 * ally, enemy, card and missile lists are shared with the rest of the game through
 * BF_MIDlet.instance.game.
 */
package com.bf.unit.player;

import com.lib.util.gfx.Collision;
import com.lib.util.gfx.Draw;
import com.bf.camera.CardItem;
import com.bf.effect2.Missile;
import com.bf.camera.TileMap;
import com.bf.midlet.BF_MIDlet;
import com.lib.core.game.GameCore;
import com.gamekit.engine.core.sprite.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * Player-steerable soldier: walks one tile step per interval while its box stays clear, and on its
 * own timer fires missiles at the preferred enemy inside its range box.
 */
public final class Soldier extends Sprite {
    /**
     * Amount added to x or y for each successful step; the probe box is also shifted by this
     * amount before the collision test.
     */
    private int moveStep = 3;

    /**
     * Minimum GameCore.time gap between two movement steps.
     */
    private int moveInterval = 10;

    private long lastMoveTime;

    /**
     * Width and height of the body box, boxes[0], which is used for collisions and for touching
     * cards.
     */
    private int boxWidth = 16;

    private int boxHeight = 12;

    /**
     * Range box sizes indexed by soldier type, so a type passed to the constructor must be 0 to 4.
     * boxes[1] uses these sizes when the soldier scans for enemies.
     */
    private int[] rangeWidths = {190, 210, 250, 270, 230};

    private int[] rangeHeights = {190, 210, 250, 270, 230};

    /**
     * The direction keys reset this, so while the player is steering, target selection is held off
     * for a full attack interval.
     */
    private long lastAttackTime;

    /**
     * Index into the per-type LevelData tables: intervals, target kinds, loops, fire frames, shot
     * kinds, offsets and damage.
     */
    public int typeIndex;

    /**
     * Survives between target scans, so missiles can still be fired at it until the next scan
     * replaces or clears it.
     */
    private com.bf.game.unit.Enemy target;

    /**
     * Static, so one selected soldier below level 2 sets it for all soldiers; nothing here clears it.
     */
    public static boolean alertPending = false;

    /**
     * Position of the probe box, which is the body box moved one step ahead in the current
     * direction.
     */
    private int boxX;

    private int boxY;

    /**
     * Tile window around the soldier that is checked for solid cells; the start and span values
     * are clamped to the map.
     */
    private int tileStartX;

    private int tileStartY;

    private int tileSpanX;

    private int tileSpanY;

    /**
     * With radius 1, the window spans (1 << 1) + 1 = 3 tiles in each axis, centred on the
     * soldier's tile.
     */
    private int radius = 1;

    /**
     * Extra reach when moving toward smaller y (direction 0); sideOffset adds reach for moves left
     * or right. A move toward larger y uses moveStep alone.
     */
    private int frontOffset = 8;

    private int sideOffset = 6;

    /**
     * Selects the damage column in soldierDamage, and paint draws level + 1 markers. Upgrading is
     * offered only while this is below 2.
     */
    public int level;

    public boolean selected = false;

    /**
     * Checks the direction-key pairs in a fixed order, and the first held pair wins. Each pair
     * sets a facing and the walk action (1), then returns, which skips the deselect and upgrade
     * checks. Game updates stay paused for as long as a soldier is selected.
     */
    public final void handleInput() {
        if (this.selected) {
            BF_MIDlet.instance.game.paused = true;
            // Direction 0 moves toward smaller y, 4 toward larger y, 2 toward smaller x and 6
            // toward larger x (see the step in update).
            if (com.bf.engine.GameEngine.instance.isKeyHeld(1024) || com.bf.engine.GameEngine.instance.isKeyHeld(4)) {
                this.direction = 0;
                setState(1, 1);
                this.lastAttackTime = GameCore.time;
                return;
            }
            if (com.bf.engine.GameEngine.instance.isKeyHeld(2048) || com.bf.engine.GameEngine.instance.isKeyHeld(256)) {
                this.direction = 4;
                setState(1, 1);
                this.lastAttackTime = GameCore.time;
                return;
            }
            if (com.bf.engine.GameEngine.instance.isKeyHeld(4096) || com.bf.engine.GameEngine.instance.isKeyHeld(16)) {
                this.direction = 2;
                setState(1, 1);
                this.lastAttackTime = GameCore.time;
                return;
            }
            if (com.bf.engine.GameEngine.instance.isKeyHeld(8192) || com.bf.engine.GameEngine.instance.isKeyHeld(64)) {
                this.direction = 6;
                setState(1, 1);
                this.lastAttackTime = GameCore.time;
                return;
            }
            // With no direction key held, a walking soldier returns to its idle action, so
            // movement stops as soon as the keys are released.
            if (this.action == 1)
                setState(this.idleAction, 1);
            // consumeKeyPressed, unlike isKeyHeld, reacts to a press rather than a held key;
            // either key drops the selection.
            if (com.bf.engine.GameEngine.instance.consumeKeyPressed(16384) || com.bf.engine.GameEngine.instance.consumeKeyPressed(32)) {
                this.selected = false;
                return;
            }
            // Hands this soldier to the game as the upgrade subject and switches GameState to 5.
            // The soldier stays selected.
            if (this.level < 2)
                if (com.bf.engine.GameEngine.instance.consumeKeyPressed(32768)) {
                    BF_MIDlet.instance.game.selectedUpgrade = this;
                    com.bf.settings.GameState.state = 5;
                    return;
                }
        }
    }

    public final void update() {
        if (this.selected && this.level < 2)
            alertPending = true;
        // Steps happen only in the walk action and at most once per moveInterval, however often
        // update is called.
        if (GameCore.time - this.lastMoveTime >= this.moveInterval) {
            this.lastMoveTime = GameCore.time;
            switch (this.action) {
                case 1:
                    // The probe starts from the current body box and is shifted ahead. For
                    // example, with boxes[0][1] = 100, moving in direction 0 gives a probe y of
                    // 100 - 3 - 8 = 89.
                    this.boxX = this.boxes[0][0];
                    this.boxY = this.boxes[0][1];
                    switch (this.direction) {
                        case 0:
                            this.boxY = this.boxes[0][1] - this.moveStep - frontOffset;
                            break;
                        case 2:
                            this.boxX = this.boxes[0][0] - this.moveStep - sideOffset;
                            break;
                        case 4:
                            this.boxY = this.boxes[0][1] + this.moveStep;
                            break;
                        case 6:
                            this.boxX = this.boxes[0][0] + this.moveStep + sideOffset;
                            break;
                    }
                    this.tileSpanX = (this.radius << 1) + 1;
                    this.tileSpanY = (this.radius << 1) + 1;
                    // For example, with x = 50 and tileSize 16, tileStartX = 50 / 16 - 1 = 2, so
                    // columns 2 to 4 are checked. If the start is negative, the span grows by that
                    // amount and the start becomes 0: a start of -1 gives span 4.
                    this.tileStartX = this.x / TileMap.instance.tileSize - this.radius;
                    this.tileStartY = this.y / TileMap.instance.tileSize - this.radius;
                    if (this.tileStartX < 0) {
                        this.tileSpanX -= this.tileStartX;
                        this.tileStartX = 0;
                    }
                    if (this.tileStartY < 0) {
                        this.tileSpanY -= this.tileStartY;
                        this.tileStartY = 0;
                    }
                    // Trims the span at the far edge. With 20 columns, start 18 and span 3, the
                    // span becomes 3 - (21 - 20) = 2, covering columns 18 and 19.
                    if (this.tileStartX + this.tileSpanX >= TileMap.instance.columns)
                        this.tileSpanX -= this.tileStartX + this.tileSpanX - TileMap.instance.columns;
                    if (this.tileStartY + this.tileSpanY >= TileMap.instance.rows)
                        this.tileSpanY -= this.tileStartY + this.tileSpanY - TileMap.instance.rows;
                    // Move only if the box ahead stays inside the map and touches no solid tile, the hero or another unit.
                    boolean flag = false;
                    // The labelled block lets a solid tile end the whole check through break
                    // blocked, leaving flag false. A probe that is not fully inside the map pixel
                    // area also leaves flag false.
                    blocked:
                    if (Collision.contains(0, 0, TileMap.instance.mapPixelWidth, TileMap.instance.mapPixelHeight, this.boxX, this.boxY, this.boxes[0][2],
                            this.boxes[0][3])) {
                        for (int row = this.tileStartY; row < this.tileStartY + this.tileSpanY; row++) {
                            for (int col = this.tileStartX; col < this.tileStartX + this.tileSpanX; col++) {
                                // A cell counts as solid when box[4] is non-zero; box[0] to box[3]
                                // hold its rectangle.
                                int[] box = com.engine.core.system.map.MapData.instance.cells[0][row][col];
                                if (box[4] != 0 && Collision.intersects(this.boxX, this.boxY, this.boxes[0][2], this.boxes[0][3], box[0], box[1], box[2], box[3]))
                                    break blocked;
                            }
                        }
                        // Only the hero's body box is tested, and any overlap with it blocks the
                        // step.
                        int[] box = BF_MIDlet.instance.game.player.boxes[0];
                        if (Collision.intersects(this.boxX, this.boxY, this.boxes[0][2], this.boxes[0][3], box[0], box[1], box[2], box[3])) {
                            flag = false;
                        } else {
                            flag = true;
                            // Every ally except this one is tested against its body box; the first
                            // overlap blocks the step.
                            for (int index = 0; index < BF_MIDlet.instance.game.allyUnits.size(); index++) {
                                int[][] boxes = ((Sprite) BF_MIDlet.instance.game.allyUnits.elementAt(index)).boxes;
                                if ((Sprite) BF_MIDlet.instance.game.allyUnits.elementAt(index) != this &&
                                    Collision.intersects(this.boxX, this.boxY, this.boxes[0][2], this.boxes[0][3], boxes[0][0], boxes[0][1], boxes[0][2], boxes[0][3])) {
                                    flag = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (flag) {
                        switch (this.direction) {
                            case 0:
                                this.y -= this.moveStep;
                                break;
                            case 2:
                                this.x -= this.moveStep;
                                break;
                            case 4:
                                this.y += this.moveStep;
                                break;
                            case 6:
                                this.x += this.moveStep;
                                break;
                        }
                        // Cards touched by the body box are armed. boxes[0] still holds the
                        // position from before this step, because it is re-anchored only after the
                        // switch.
                        for (int index = 0; index < BF_MIDlet.instance.game.cards.size(); index++) {
                            CardItem card = (CardItem) BF_MIDlet.instance.game.cards.elementAt(index);
                            if (Collision.intersects(this.boxes[0][0], this.boxes[0][1], this.boxes[0][2], this.boxes[0][3], card.bounds[0], card.bounds[1], card.bounds[2], card.bounds[3]))
                                card.arm();
                        }
                    }
                    break;
            }
        }
        // The body box is anchored at its bottom centre on (x, y), and the range box is centred on
        // (x, y). For example, at x = 100, y = 80 with a 16x12 body, the body box starts at (92,
        // 68). A type 0 range box of 190 starts at (5, -15).
        this.boxes[0][0] = this.x - this.boxes[0][2] / 2;
        this.boxes[0][1] = this.y - this.boxes[0][3];
        this.boxes[1][0] = this.x - this.boxes[1][2] / 2;
        this.boxes[1][1] = this.y - this.boxes[1][3] / 2;
        if (this.selected) {
            // The cursor follows the selected soldier, placed at its x and the top of its body
            // box.
            BF_MIDlet.instance.game.cursorX = this.x;
            BF_MIDlet.instance.game.cursorY = this.boxes[0][1];
        }
        // Target choice runs once per soldierAttackIntervals[typeIndex] ms; between runs the old
        // target is kept for the missile check below.
        if (GameCore.time - this.lastAttackTime >= com.bf.levels.LevelData.soldierAttackIntervals[this.typeIndex]) {
            this.lastAttackTime = GameCore.time;
            // Prefer a marked enemy, then one of this type's listed kinds, then any enemy in range.
            com.bf.game.unit.Enemy priority = null;
            com.bf.game.unit.Enemy typed = null;
            com.bf.game.unit.Enemy any = null;
            // Clearing the target first means an enemy that has left the range box is dropped at
            // the next scan.
            this.target = null;
            for (int index = 0; index < BF_MIDlet.instance.game.enemyUnits.size(); index++) {
                com.bf.game.unit.Enemy candidate = (com.bf.game.unit.Enemy) BF_MIDlet.instance.game.enemyUnits.elementAt(index);
                // An enemy counts as in range when its body box overlaps this soldier's range box,
                // boxes[1].
                if (candidate != null && Collision.intersects(this.boxes[1][0], this.boxes[1][1], this.boxes[1][2], this.boxes[1][3], candidate.boxes[0][0], candidate.boxes[0][1], candidate.boxes[0][2],
                        candidate.boxes[0][3])) {
                    // A marked enemy ends the scan at once, so later enemies are
                    // never considered.
                    if (candidate.marked) {
                        priority = candidate;
                        break;
                    }
                    // any keeps the first enemy in range; typed keeps the first whose type is
                    // listed in soldierTargetTypes for this soldier type.
                    if (any == null)
                        any = candidate;
                    if (typed == null)
                        for (int j = 0; j < com.bf.levels.LevelData.soldierTargetTypes[this.typeIndex].length; j++) {
                            if (candidate.type == com.bf.levels.LevelData.soldierTargetTypes[this.typeIndex][j]) {
                                typed = candidate;
                                break;
                            }
                        }
                }
            }
            // The marked enemy comes first, then the typed one, then any enemy. If no enemy is in
            // range, the target stays null and no attack starts.
            if (priority != null) {
                this.target = priority;
            } else if (typed != null) {
                this.target = typed;
            } else if (any != null) {
                this.target = any;
            }
            if (this.target != null) {
                // Face the target, using a diagonal when it lies roughly on one.
                int dx = this.target.x - this.x;
                int dy = this.target.y - this.y;
                if (dx <= 0 && dy <= 0) {
                    if (dy != 0 && dx != 0 && (dx / dy == 1 || dy / dx == 1)) {
                        this.direction = 1;
                    } else if (dx > dy) {
                        this.direction = 0;
                    } else if (dx < dy) {
                        this.direction = 2;
                    }
                } else if (dx >= 0 && dy <= 0) {
                    if (0 - dy != 0 && dx != 0 && (dx / (0 - dy) == 1 || (0 - dy) / dx == 1)) {
                        this.direction = 7;
                    } else if (dx > 0 - dy) {
                        this.direction = 6;
                    } else if (dx < 0 - dy) {
                        this.direction = 0;
                    }
                } else if (dx <= 0 && dy >= 0) {
                    if (dy != 0 && 0 - dx != 0 && ((0 - dx) / dy == 1 || dy / (0 - dx) == 1)) {
                        this.direction = 3;
                    } else if (0 - dx > dy) {
                        this.direction = 2;
                    } else if (0 - dx < dy) {
                        this.direction = 4;
                    }
                } else if (dx >= 0 && dy >= 0)
                    if (dy != 0 && dx != 0 && (dx / dy == 1 || dy / dx == 1)) {
                        this.direction = 5;
                    } else if (dx > dy) {
                        this.direction = 6;
                    } else if (dx < dy) {
                        this.direction = 4;
                    }
                // The attack action plays the soldierAttackLoops count of the type.
                setState(2, com.bf.levels.LevelData.soldierAttackLoops[this.typeIndex]);
            }
        }
        // frameChanged ensures one missile per pass through the firing frame, even if update runs
        // several times on that frame.
        if (this.target != null &&
            this.action == 2 && this.frame == com.bf.levels.LevelData.soldierFireFrames[this.typeIndex] && this.frameChanged) {
            // The missile starts at the soldier's position plus the type's offset for the current
            // facing. Its damage is looked up by soldier type, the target's type and the soldier's
            // level.
            BF_MIDlet.instance.game.missiles.addElement(new Missile(com.bf.levels.LevelData.soldierShotKinds[this.typeIndex], this.target, this.x + com.bf.levels.LevelData.soldierShotOffsets[this.typeIndex][this.direction][0], this.y + com.bf.levels.LevelData.soldierShotOffsets[this.typeIndex][this.direction][1],
                com.bf.levels.LevelData.soldierDamage[this.typeIndex][this.target.type][this.level]));
        }
    }

    /**
     * Converts world coordinates to screen coordinates by subtracting the tile map's current
     * scroll.
     */
    public final void updateScreenPosition() {
        this.screenX = this.x - TileMap.instance.getScrollX();
        this.screenY = this.y - TileMap.instance.getScrollY();
    }

    public final void paint(Graphics graphics) {
        // Skips drawing, including level markers, when off screen; updateScreenPosition must run
        // first for screenX and screenY to be current.
        if (com.bf.levels.Painter.instance.isOutsideX(this.screenX) ||
            com.bf.levels.Painter.instance.isOutsideY(this.screenY))
            return;
        super.paint(graphics);
        // Draws level + 1 markers, each 5 pixels higher than the last. For example, level 1 draws
        // at screenY and screenY - 5.
        if (this.selected)
            for (int i = 0; i <= this.level; i++)
                Draw.drawImage(graphics, com.bf.assets.ImageCache.images[113], this.screenX + 20, this.screenY - i * 5, 3);
    }

    /**
     * The type must be a valid index into rangeWidths, rangeHeights and LevelData.unitAnimations.
     * Both boxes start at (0, 0) until the first update anchors them to x and y. The soldier
     * starts idle and facing direction 4.
     */
    public Soldier(int type) {
        this.typeIndex = type;
        this.health = 100;
        this.idleAction = 0;
        this.directionCount = 8;
        this.direction = 4;
        this.action = 0;
        this.animation = com.bf.levels.LevelData.unitAnimations[type];
        this.removed = false;
        this.boxes = new int[][] { {0, 0, this.boxWidth, this.boxHeight }, {0, 0, this.rangeWidths[type], this.rangeHeights[type] } };
        this.level = 0;
    }
}
