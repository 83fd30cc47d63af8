/*
 * Runs one level of a real-time defense game on a Java ME canvas: loading, tutorial and intro
 * screens, the play field, the shop, barracks, bag and pause menus, and the win, defeat and final
 * result panels. tick reads keys, first for any modal dialog and otherwise for the current screen,
 * and turns purchases into changes to gold, health, the player, the spawn queue or the persistent
 * GamePreConfig values. postTick moves and animates the units and decides win or defeat, while
 * updateAsync runs the enemy wave state machine and releases queued soldiers at the base. draw
 * paints the map, effects, cursor, screen content and dialog overlays in that order. All of these
 * share GameState.state (the open dialog, -1 for none) and GameState.screen (the screen chosen by
 * setState), and load, which calls initLevel, must run before the others because it creates the
 * player, the weapon effect and the map structures they use.
 */
package com.bf.splash;

import com.bf.assets.ImageCache;
import com.bf.camera.Barrack;
import com.bf.camera.CardItem;
import com.bf.camera.MapObject;
import com.bf.camera.TileMap;
import com.bf.camera.Turret;
import com.bf.camera.Wall;
import com.bf.config.GameConfig;
import com.bf.config.GamePreConfig;
import com.bf.effect.FrameEffect;
import com.bf.engine.GameEngine;
import com.bf.engine.Scene;
import com.bf.levels.GameStrings;
import com.bf.levels.LevelData;
import com.bf.levels.PathData;
import com.bf.levels.Painter;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.AssetTable;
import com.bf.settings.GameState;
import com.bf.game.unit.Enemy;
import com.bf.effect2.Chaser;
import com.bf.effect2.Explosion;
import com.bf.effect2.Fireball;
import com.bf.effect2.Missile;
import com.bf.unit.player.Soldier;
import com.lib.core.game.GameCore;
import com.lib.core.game.actor.AStarQueue;
import com.gamekit.engine.core.sprite.Sprite;
import com.engine.core.system.map.MapData;
import com.lib.util.gfx.Collision;
import com.lib.util.gfx.Draw;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Control flows through two static selectors: GameState.state picks a modal dialog (0 to 5, -1
 * when none is open), and while one is open postTick and updateAsync return early, so the field is
 * frozen. GameState.screen is written only by setState and picks which screen tick, postTick,
 * updateAsync and draw serve.
 */
public final class GameScene extends Scene {
    /**
     * stage indexes every per-stage table used here (PathData, ImageCache, GameStrings). gold is
     * checked before every purchase in this class and reduced only after the check passes.
     */
    public int stage, gold;
    /**
     * Value drawn in the HUD; renderHud moves it toward gold a few units per frame, so spending
     * shows at once and income counts up.
     */
    private int shownGold;
    /**
     * Lives of the defended side. initLevel sets it from stamina, the first shop entry adds 2, and
     * postTick ends the level in defeat once it reaches 0 or below.
     */
    public int health;
    /**
     * Set to the wave count in initLevel and lowered by one each time a wave's countdown expires
     * in updateAsync; shown in the HUD.
     */
    private int wavesLeft;
    public int enemiesLeft;
    /**
     * Five counters for the result panels; initLevel creates them zeroed and renderPanel and
     * renderRating show one row per entry.
     */
    public int[] unitStats;
    /**
     * Working copy of the music flag while the settings sub-menu is open; setSubState(1) loads it
     * from AssetTable and tick writes it back only on confirm.
     */
    private boolean musicEnabled;
    public Chaser player;
    /**
     * allyUnits holds Soldier objects and enemyUnits holds Enemy objects; both are cast to those
     * types in checkHits, renderHud and updateAsync, so nothing else may be added.
     */
    public Vector allyUnits, enemyUnits;
    public Vector missiles;
    public Vector fireballs;
    public Vector overlays;
    /**
     * Area weapon: bag items 0 to 4 arm it with a type, and while it is armed a fire press aims it
     * at the cursor instead of selecting something.
     */
    private Explosion cannon;
    /**
     * Clicking gate opens the barracks screen and clicking tower opens the shop; both are created
     * from map markers in initLevel and their bounds are re-centred every play tick in postTick.
     */
    private Barrack gate;
    private Turret tower;
    /**
     * Spawn point of the level: the cursor and player start on it, and queued soldiers appear on
     * it once its bounds hold no friendly unit.
     */
    private Wall base;
    public Vector cards;
    /**
     * Target of the upgrade dialog (state 5); it is not set in this class, and with it null the
     * dialog closes without charging.
     */
    public Soldier selectedUpgrade;
    /**
     * Cleared at the start of each play tick before the units handle input; if any of them sets
     * it, cursor movement, firing and hit checks are skipped for that tick.
     */
    public boolean paused;
    private int pulseRadius;
    /**
     * Cursor position in map pixels, kept between 0 and the map's pixel width and height; the view
     * is centred on it each play tick.
     */
    public int cursorX, cursorY;
    /**
     * Cursor hit box as {x, y, width, height}. draw refreshes x and y from the cursor each frame,
     * so checkHits uses the position from the last drawn frame.
     */
    private int[] cursorBounds;
    private int cursorOffset;
    private boolean hovering;
    /**
     * Cursor acceleration: moveStep starts at moveStepMin and grows by one per tick while a
     * direction is held, up to moveStepMax; hoverBaseOffset spreads the cursor brackets while over
     * a target.
     */
    private int hoverBaseOffset, moveStepMin, moveStepMax, moveStep;
    /**
     * Set by a fire press when the weapon is not armed and resolved by checkHits in the same tick;
     * checkHits always clears it so a click never carries into the next tick.
     */
    private boolean clickPending;
    private int pulseInterval;
    private long lastPulseTime;
    /**
     * Ping-pong offsets 0,1,2,3,2,1 added to the bracket spread while hovering, stepped every
     * pulseInterval ms.
     */
    private int[] pulseFrames;
    private int pulseIndex, spinIndex;
    private int[] spinFrames;
    private int spinInterval;
    private long lastSpinTime;
    /**
     * Index into ImageCache.specialUnitIds parsed from the stage note in load, or -1 when the note
     * is blank, in which case setState skips the screen 3 briefing.
     */
    private int specialUnitIndex;
    public boolean timeFrozen;
    /**
     * freezeDuration is the length of one freeze in ms. freezeRemaining is the total window
     * measured from freezeStart, so a second freeze while frozen lengthens the same window instead
     * of restarting it.
     */
    private int freezeDuration, freezeRemaining;
    private long freezeStart;
    /**
     * imageIds is the list handed to ImageCache.loadImages and releaseImages; imageIdList is the
     * fixed base set, to which load appends the stage-dependent ids.
     */
    private Vector imageIds;
    private int[] imageIdList;
    /**
     * Per-level copy of PathData.waveTables[stage], indexed [wave][group][field]: field 0 is the
     * enemy type (also the index into LevelData.spawnDelays) and field 1 the count still to spawn,
     * which updateAsync lowers as it spawns.
     */
    private int[][][] waves;
    /**
     * countdownStart is the number of one-second steps before each wave; waveDelay holds the spawn
     * delay of the current group, read afresh every tick.
     */
    private int countdownStart, waveDelay;
    private long lastWaveTime;
    /**
     * countdown is -1 before a wave's countdown begins; waveState is 0 while counting down, 1
     * while spawning and 2 while waiting for the field to empty.
     */
    private int countdown, waveState;
    private boolean waveFinished;
    /**
     * waveIndex picks the wave, groupIndex the group within it, and spawnIndex the row of
     * PathData.spawnPoints[stage] in use, advanced once per cleared wave.
     */
    private int waveIndex, groupIndex, spawnIndex;
    private int gunFrameInterval;
    /**
     * Diameters of the pulsing ring drawn on the minimap at spawn points during a countdown;
     * gunFrame indexes it and wraps every gunFrameInterval ms.
     */
    private int[] ringSizes;
    private long lastGunFrameTime;
    private int gunFrame;
    /**
     * Vertical offsets of the wave banner, one per frame at shakeInterval ms, so a full banner run
     * lasts 25 frames, about 750 ms, before postTick clears shakeActive.
     */
    private int[] shakeOffsets;
    private boolean shakeActive;
    private int shakeInterval, shakeFrame;
    private long lastShakeTime;
    private int shakeDirection;
    /**
     * shakeImages is picked by shakeDirection: 0 at a wave start, 1 when the last wave has
     * finished spawning; shakePosition is the banner's base point.
     */
    private int[] shakeImages, shakePosition;
    /**
     * spriteRows picks the icon frame for each unitStats row; slideOffsets is the horizontal
     * slide-in of the result panels, overshooting and settling at 0 on the last entry.
     */
    private int[] spriteRows, slideOffsets;
    private int hintIndex;
    private long lastHintTime;
    private int hintInterval;
    private boolean rewardGiven;
    private int inventoryIndex;
    private int[] inventoryItems;
    /**
     * Bag grid: five slots per row and fifteen per page, so a page shows three rows;
     * inventoryScroll is the first slot index shown and always moves by whole rows.
     */
    private int inventoryRowSize, inventoryPageSize, inventoryScroll;
    /**
     * Shop and barracks lists show five rows at a time; each scroll value is the index of the top
     * visible row.
     */
    private int shopIndex, shopVisibleRows, shopScroll;
    private int barracksIndex, barracksVisibleRows, barracksScroll;
    /**
     * Minimum gap in ms between two soldiers leaving spawnQueue at the base.
     */
    private int enqueueDelay;
    private long lastEnqueueTime;
    private Vector spawnQueue;
    /**
     * Top HUD panel slides between offset 0 (shown) and panelClosedOffset (hidden) in steps of
     * panelScrollStep every panelScrollInterval ms; panelOpen is the target.
     */
    private int panelScrollInterval;
    private long lastPanelScrollTime;
    private int panelScrollStep, panelOffset, panelClosedOffset;
    private boolean panelOpen;
    /**
     * Bottom banner slides between 0 and bannerOpenOffset; unlike the top panel, bottomBarOpen
     * true means slide back to 0 and false means slide down out of view.
     */
    private int bannerTimerInterval;
    private long lastBannerTime;
    private int bannerStep, bannerOffset, bannerOpenOffset;
    private boolean bottomBarOpen;
    /**
     * While flashActive the HUD shield icon jitters by up to a few pixels until flashDuration ms
     * after flashStart.
     */
    private int flashDuration;
    private long flashStart;
    private boolean flashActive;
    /**
     * introState 0 shows the timed stage splash and 1 the stage description that accepts confirm;
     * introStep indexes GameStrings.tutorialTexts on screen 1.
     */
    private int introState;
    private int introDelay;
    private long introStart;
    private int introStep;
    private int tutorialPage, tutorialPageCount;

    /**
     * Sets only level-independent values; everything tied to a stage (player, weapon, waves, gold,
     * health, map structures) is created in initLevel on each load.
     */
    public GameScene() {
        gold = 0;
        shownGold = gold;
        allyUnits = new Vector();
        enemyUnits = new Vector();
        missiles = new Vector();
        fireballs = new Vector();
        overlays = new Vector();
        cards = new Vector();
        paused = false;
        pulseRadius = 15;
        cursorBounds = new int[]{0, 0, 2, 10};
        cursorOffset = 8;
        hovering = false;
        hoverBaseOffset = 5;
        moveStepMin = 1;
        moveStepMax = 10;
        moveStep = moveStepMin;
        clickPending = false;
        pulseInterval = 50;
        pulseFrames = new int[]{0, 1, 2, 3, 2, 1};
        spinFrames = new int[]{0, 1, 2, 3, 2, 1};
        spinInterval = 20;
        timeFrozen = false;
        freezeDuration = 10000;
        imageIds = new Vector();
        imageIdList = new int[]{0, 11, 12, 15, 16, 19, 20, 21, 22, 23, 24, 25, 26, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
            51, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109,
            110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 132, 133, 134, 135, 136, 137, 138};
        countdownStart = 25;
        countdown = -1;
        gunFrameInterval = 50;
        ringSizes = new int[]{3, 7, 11, 15, 19, 23};
        shakeOffsets = new int[]{21, 47, 82, 120, 164, 208, 173, 198, 180, 189, 183, 183, 183, 183, 183, 183, 183, 183, 199, 225, 253, 280, 315, 354, 403};
        shakeActive = false;
        shakeInterval = 30;
        shakeImages = new int[]{136, 137};
        shakePosition = new int[2];
        spriteRows = new int[]{0, 0, 0, 1, 1};
        slideOffsets = new int[]{-260, -226, -191, -155, -117, -78, -38, -2, 32, -27, 1, 9, -11, 2, -4, 0};
        hintInterval = 50;
        rewardGiven = false;
        inventoryRowSize = 5;
        inventoryPageSize = 15;
        inventoryScroll = 0;
        shopVisibleRows = 5;
        barracksVisibleRows = 5;
        enqueueDelay = 1000;
        spawnQueue = new Vector();
        panelScrollInterval = 20;
        panelScrollStep = 10;
        panelOffset = 0;
        panelClosedOffset = -70;
        panelOpen = true;
        bannerTimerInterval = 20;
        bannerStep = 10;
        bannerOffset = 0;
        bannerOpenOffset = 50;
        bottomBarOpen = true;
        flashDuration = 2500;
        flashActive = false;
        introDelay = 1500;
        tutorialPageCount = 4;
    }

    /**
     * One input step per frame. A dialog in GameState.state takes all input and returns; only with
     * no dialog (state -1) does the current screen read keys. Key masks 32768 and 65536 act as
     * accept and dismiss in every dialog, and dismissing only sets the state back to -1.
     */
    public final void tick() {
        switch (GameState.state) {
            case 0:
                // Accepting dialog 0, the quit prompt opened from the pause menu, leaves the level
                // and returns to the main menu.
                if (consumePressed(32768)) {
                    GameState.state = -1;
                    returnToMenu();
                    return;
                } else if (consumePressed(65536)) {
                    GameState.state = -1;
                    return;
                }
                break;
            case 1:
                if (consumePressed(32768)) {
                    GameState.state = -1;

                    // The price is found through barracksUnits, so barracksIndex is a list
                    // position rather than a unit type. The new soldier is not placed at once: it
                    // waits in spawnQueue until updateAsync finds the base clear.
                    if (gold >= LevelData.unitPrices[LevelData.barracksUnits[barracksIndex]]) {
                        // Shows the success message after the purchase.
                        spawnQueue.addElement(new Soldier(barracksIndex));
                        gold -= LevelData.unitPrices[LevelData.barracksUnits[barracksIndex]];
                        Painter.instance.showText("gamesite.example分享");
                    } else {
                        // The refusal message; nothing is charged or queued.
                        Painter.instance.showText("余额不足");
                    }

                    return;
                } else if (consumePressed(65536)) {
                    GameState.state = -1;
                    return;
                }
                break;
            case 2:
                if (consumePressed(32768)) {
                    GameState.state = -1;

                    // Gold is checked first; only then are the attribute requirements checked, so
                    // a player short of both sees just the gold message.
                    if (gold >= LevelData.unitPrices[LevelData.shopItems[shopIndex]]) {
                        String bonusStr = "";
                        String shopText = "";
                        boolean canAfford = true;
                        int[] levels = null;

                        // Each of the four attributes with a nonzero requirement is compared with
                        // the stored GamePreConfig value, and every failing attribute name is
                        // appended. For example requirements {0, 5, 0, 3} with intelligence 4 and
                        // stamina 3 list only attribute name 1.
                        for (int i = 0; i < 4; ++i) {
                            if (LevelData.itemRequirements[LevelData.shopItems[shopIndex]][i] == 0) {
                                continue;
                            }

                            if ((i == 0) && (GamePreConfig.getInstance().getStrength() >= LevelData.itemRequirements[LevelData.shopItems[shopIndex]][0])) {
                                continue;
                            }

                            if ((i == 1) && (GamePreConfig.getInstance().getIntelligence() >= LevelData.itemRequirements[LevelData.shopItems[shopIndex]][1])) {
                                continue;
                            }

                            if ((i == 2) && (GamePreConfig.getInstance().getAgility() >= LevelData.itemRequirements[LevelData.shopItems[shopIndex]][2])) {
                                continue;
                            }

                            if ((i == 3) && (GamePreConfig.getInstance().getStamina() >= LevelData.itemRequirements[LevelData.shopItems[shopIndex]][3])) {
                                continue;
                            }

                            // canAfford ends up false here whenever any requirement fails, even
                            // though the gold check already passed.
                            canAfford = false;
                            shopText = new StringBuffer().append(shopText).append(GameStrings.attributeNames[i]).append(" ").toString();
                        }

                        if (!shopText.equals("")) {
                            shopText = new StringBuffer().append(shopText).append("不足").toString();
                        }

                        // The first shop entry raises health by 2 and is refused above 28, so
                        // buying at 28 reaches 30 and further purchases are refused.
                        if (shopIndex == 0) {
                            if (health > 28) {
                                canAfford = false;
                                shopText = "已到极限";
                            }
                        }

                        // Total items held (the sum of the unlock counts) against the bag
                        // capacity. When the bag is full a bag item (rows 18 to 25) is refused
                        // and the capacity-purchase dialog (state 3) opens instead.
                        int totalBonus = 0;
                        int[] bonusLevels = GamePreConfig.getInstance().getUnlockLevels();

                        for (int i = 0; i < bonusLevels.length; ++i) {
                            totalBonus += bonusLevels[i];
                        }

                        // Here the bag-full test compares shopIndex itself with 18 to 25, and it
                        // replaces the requirements message with the bag-full one. Setting state 3
                        // immediately opens the capacity dialog, overriding the -1 set at the
                        // start of this branch.
                        if (shopIndex >= 18 && shopIndex <= 25 && totalBonus >= GamePreConfig.getInstance().getBagCapacity()) {
                            canAfford = false;
                            shopText = "背包已满";
                            GameState.state = 3;
                        }

                        // Any accumulated refusal message is shown before the purchase is applied,
                        // so a refused purchase shows only the reason.
                        if (!shopText.equals("")) {
                            Painter.instance.showText(shopText);
                        }

                        if (canAfford) {
                            // Entries 16 and 17 act on the player directly (16 adds 10 health, 17
                            // starts a shield only when none is running), 8 to 15 raise a stored
                            // attribute by 1 or 3, 18 to 25 add one item to the bag, 0 adds lives
                            // and 1 to 7 pass an item number to player.applyItem (entries 5 and 6
                            // swap numbers 6 and 5).
                            switch (shopIndex) {
                                default:
                                    break;
                                case 16:
                                    player.health += 10;
                                    break;
                                case 17:
                                    if (player.shieldBoost == 0) {
                                        player.shieldBoost = 2;
                                        player.shieldStart = GameCore.time;
                                    }

                                    break;
                                case 8:
                                    GamePreConfig.getInstance().setStrength(GamePreConfig.getInstance().getStrength() + 1);

                                    bonusStr = new StringBuffer().append(bonusStr).append(" ").append(GameStrings.attributeNames[0]).append(" +1").toString();
                                    break;
                                case 9:
                                    GamePreConfig.getInstance().setStrength(GamePreConfig.getInstance().getStrength() + 3);

                                    bonusStr = new StringBuffer().append(bonusStr).append(" ").append(GameStrings.attributeNames[0]).append(" +3").toString();
                                    break;
                                case 10:
                                    GamePreConfig.getInstance().setIntelligence(GamePreConfig.getInstance().getIntelligence() + 1);

                                    bonusStr = new StringBuffer().append(bonusStr).append(" ").append(GameStrings.attributeNames[1]).append(" +1").toString();
                                    break;
                                case 11:
                                    GamePreConfig.getInstance().setIntelligence(GamePreConfig.getInstance().getIntelligence() + 3);

                                    bonusStr = new StringBuffer().append(bonusStr).append(" ").append(GameStrings.attributeNames[1]).append(" +3").toString();
                                    break;
                                case 12:
                                    GamePreConfig.getInstance().setAgility(GamePreConfig.getInstance().getAgility() + 1);

                                    bonusStr = new StringBuffer().append(bonusStr).append(" ").append(GameStrings.attributeNames[2]).append(" +1").toString();
                                    break;
                                case 13:
                                    GamePreConfig.getInstance().setAgility(GamePreConfig.getInstance().getAgility() + 3);

                                    bonusStr = new StringBuffer().append(bonusStr).append(" ").append(GameStrings.attributeNames[2]).append(" +3").toString();
                                    break;
                                case 14:
                                    GamePreConfig.getInstance().setStamina(GamePreConfig.getInstance().getStamina() + 1);

                                    bonusStr = new StringBuffer().append(bonusStr).append(" ").append(GameStrings.attributeNames[3]).append(" +1").toString();
                                    break;
                                case 15:
                                    GamePreConfig.getInstance().setStamina(GamePreConfig.getInstance().getStamina() + 3);

                                    bonusStr = new StringBuffer().append(bonusStr).append(" ").append(GameStrings.attributeNames[3]).append(" +3").toString();
                                    break;
                                // getUnlockLevels returns the bag counts indexed by item number;
                                // the array is incremented in place and written back through
                                // setUnlockLevels below, since levels is non-null only for these
                                // eight cases.
                                case 18:
                                    int[] tempLevels = GamePreConfig.getInstance().getUnlockLevels();
                                    levels = tempLevels;
                                    tempLevels[0]++;

                                    break;
                                case 19:
                                    tempLevels = GamePreConfig.getInstance().getUnlockLevels();
                                    levels = tempLevels;
                                    tempLevels[1]++;

                                    break;
                                case 20:
                                    tempLevels = GamePreConfig.getInstance().getUnlockLevels();
                                    levels = tempLevels;
                                    tempLevels[2]++;

                                    break;
                                case 21:
                                    tempLevels = GamePreConfig.getInstance().getUnlockLevels();
                                    levels = tempLevels;
                                    tempLevels[3]++;

                                    break;
                                case 22:
                                    tempLevels = GamePreConfig.getInstance().getUnlockLevels();
                                    levels = tempLevels;
                                    tempLevels[4]++;

                                    break;
                                case 23:
                                    tempLevels = GamePreConfig.getInstance().getUnlockLevels();
                                    levels = tempLevels;
                                    tempLevels[5]++;

                                    break;
                                case 24:
                                    tempLevels = GamePreConfig.getInstance().getUnlockLevels();
                                    levels = tempLevels;
                                    tempLevels[6]++;

                                    break;
                                case 25:
                                    tempLevels = GamePreConfig.getInstance().getUnlockLevels();
                                    levels = tempLevels;
                                    tempLevels[7]++;

                                    break;
                                case 0:
                                    health += 2;

                                    break;
                                case 1:
                                    player.applyItem(1);

                                    break;
                                case 2:
                                    player.applyItem(2);

                                    break;
                                case 3:
                                    player.applyItem(3);

                                    break;
                                case 4:
                                    player.applyItem(4);

                                    break;
                                case 5:
                                    player.applyItem(6);

                                    break;
                                case 6:
                                    player.applyItem(5);

                                    break;
                                case 7:
                                    player.applyItem(7);
                            }

                            if (levels != null) {
                                GamePreConfig.getInstance().setUnlockLevels(levels);
                            }

                            // Gold is deducted only after the effect is applied, and only when
                            // canAfford held.
                            gold -= LevelData.unitPrices[LevelData.shopItems[shopIndex]];

                            // bonusStr is non-empty only for attribute purchases, so the success
                            // message is extended with lines such as an attribute name followed by
                            // +1.
                            Painter.instance.showText(new StringBuffer().append("gamesite.example分享").append(bonusStr).toString());
                        }
                    } else {
                        Painter.instance.showText("余额不足");
                    }

                    return;
                } else if (consumePressed(65536)) {
                    GameState.state = -1;
                    return;
                }
                break;
            case 3:
                if (consumePressed(32768)) {
                    GameState.state = -1;

                    // The capacity dialog costs a fixed 500 gold and adds one bag slot.
                    if (gold >= 500) {
                        gold -= 500;
                        GamePreConfig.getInstance().setBagCapacity(GamePreConfig.getInstance().getBagCapacity() + 1);
                        Painter.instance.showText("gamesite.example分享");
                    } else {
                        Painter.instance.showText("余额不足:500");
                    }

                    return;
                } else if (consumePressed(65536)) {
                    GameState.state = -1;
                    return;
                }
                // falls through
            case 4:
                // Accepting the use dialog (state 4) consumes the selected bag item through
                // useInventoryItem, which also returns to the play screen.
                if (consumePressed(32768)) {
                    GameState.state = -1;
                    useInventoryItem();
                    return;
                } else if (consumePressed(65536)) {
                    GameState.state = -1;
                    return;
                }
                break;
            case 5:
                if (consumePressed(32768)) {
                    // Upgrades have no level cap here; the cost comes from upgradeCosts by the
                    // soldier's typeIndex. The dialog closes whether or not the upgrade succeeds.
                    if (selectedUpgrade != null) {
                        if (gold >= LevelData.upgradeCosts[selectedUpgrade.typeIndex]) {
                            gold -= LevelData.upgradeCosts[selectedUpgrade.typeIndex];
                            ++(selectedUpgrade.level);

                            Painter.instance.showText("升级成功");
                        } else {
                            Painter.instance.showText("余额不足");
                        }
                    }

                    GameState.state = -1;

                    return;
                } else if (consumePressed(65536)) {
                    GameState.state = -1;
                    return;
                }
                break;
            default:
                switch (GameState.screen) {
                    case 0:
                        if (consumePressed(32768)) {
                            // Tutorial slides: accept advances a page, and passing the last page
                            // (tutorialPageCount) moves on to screen 1.
                            tutorialPage++;

                            if (tutorialPage >= tutorialPageCount) {
                                setState(1);
                            }

                            return;
                        } else if (consumePressed(65536)) {
                            // Dismiss skips the remaining slides, but only before the last page;
                            // on the last page only accept continues.
                            if (tutorialPage < (tutorialPageCount - 1)) {
                                setState(1);
                            }

                            return;
                        }
                        break;
                    case 1:
                        if (consumePressed(32768)) {
                            // Accept steps through tutorialTexts; past the last text introStep is
                            // reset to 0 so screen 1 can be reused, and the stage intro opens.
                            introStep++;

                            if (introStep >= GameStrings.tutorialTexts.length) {
                                introStep = 0;
                                setState(2);
                            }

                            return;
                        } else if (consumePressed(65536)) {
                            setState(2);

                            return;
                        }
                        break;
                    case 2:
                        // Screen 2 ignores input while introState is 0; draw moves it to 1 after
                        // introDelay ms, and only then does accept continue to the briefing.
                        switch (introState) {
                            case 1:
                                if (consumePressed(32768)) {
                                    setState(3);
                                }

                                break;
                            default:
                                break;
                        }

                        return;
                    case 3:
                        if (consumePressed(32768)) {
                            setState(4);

                            return;
                        }
                        break;
                    case 4:
                        // Play screen. Inputs go to the player first, then allies, then enemies,
                        // so any of them can set paused and block the cursor code below for this
                        // tick.
                        paused = false;

                        player.handleInput();

                        int elementNum;

                        for (elementNum = 0; elementNum < allyUnits.size(); ++elementNum) {
                            ((Sprite) allyUnits.elementAt(elementNum)).handleInput();
                        }

                        for (elementNum = 0; elementNum < enemyUnits.size(); ++elementNum) {
                            ((Sprite) enemyUnits.elementAt(elementNum)).handleInput();
                        }

                        if (!paused) {
                            elementNum = 0;

                            // Each direction accepts two key masks. The cursor moves by moveStep
                            // and is clamped to the map in pixels. A diagonal uses the same step
                            // on both axes.
                            if (Scene.isHeld(1024) || Scene.isHeld(4)) {
                                elementNum = 1;
                                cursorY -= moveStep;

                                if (cursorY < 0) {
                                    cursorY = 0;
                                }
                            }

                            if (Scene.isHeld(2048) || Scene.isHeld(256)) {
                                elementNum = 1;
                                cursorY += moveStep;

                                if (cursorY >= TileMap.instance.mapPixelHeight) {
                                    cursorY = TileMap.instance.mapPixelHeight;
                                }
                            }

                            if (Scene.isHeld(4096) || Scene.isHeld(16)) {
                                elementNum = 1;
                                cursorX -= moveStep;

                                if (cursorX < 0) {
                                    cursorX = 0;
                                }
                            }

                            if (Scene.isHeld(8192) || Scene.isHeld(64)) {
                                elementNum = 1;
                                cursorX += moveStep;

                                if (cursorX >= TileMap.instance.mapPixelWidth) {
                                    cursorX = TileMap.instance.mapPixelWidth;
                                }
                            }

                            // Acceleration: while any direction is held moveStep goes 1, 2, 3 up
                            // to 10 over successive ticks; a tick with no direction resets it to
                            // 1. Since the step is read before the increment, the first held tick
                            // moves 1 pixel and the tenth and later ones move 10.
                            if (elementNum != 0) {
                                ++moveStep;

                                if (moveStep >= moveStepMax) {
                                    moveStep = moveStepMax;
                                }
                            } else {
                                moveStep = moveStepMin;
                            }

                            // With the weapon armed, a fire press fires at the cursor and selects
                            // nothing; otherwise the click is recorded and checkHits below
                            // resolves it before the tick ends.
                            if (consumePressed(16384) || consumePressed(32)) {
                                if (cannon.isArmed()) {
                                    cannon.fireAt(cursorX, cursorY);
                                } else {
                                    clickPending = true;
                                }
                            }

                            // Mask 1 opens the bag screen; returning here skips checkHits, so any
                            // click recorded above stays pending.
                            if (consumePressed(1)) {
                                setState(7);

                                return;
                            }

                            checkHits();
                        }

                        // These keys work even while paused: 2 opens the barracks, 8 the shop,
                        // 65536 the pause menu, and accept shortens a running countdown to zero.
                        if (consumePressed(2)) {
                            setState(6);

                            return;
                        } else if (consumePressed(8)) {
                            setState(5);

                            return;
                        } else if (consumePressed(32768)) {
                            // Setting countdown to 0 does not start the wave at once;
                            // updateAsync's next one-second step takes it to -1, so the wave
                            // starts within about a second.
                            if (countdown > 0) {
                                countdown = 0;
                            }

                            return;
                        } else if (consumePressed(65536)) {
                            setState(11);

                            return;
                        }

                        break;
                    case 5:
                        // Each nested test is reached only when the earlier ones fail, so the
                        // priority is up, down, accept, dismiss, and later masks are not tested in
                        // a tick where an earlier one matched.
                        if (!consumePressed(1024) && !consumePressed(4)) {
                            if (!consumePressed(2048) && !consumePressed(256)) {
                                if (consumePressed(32768)) {
                                    // The last two shop entries cannot be bought; accept on them
                                    // only shows a message and opens no dialog.
                                    if (shopIndex < (LevelData.shopItems.length - 2)) {
                                        GameState.state = 2;
                                    } else {
                                        Painter.instance.showText("非购买型");
                                    }
                                } else if (consumePressed(65536)) {
                                    setState(4);
                                }
                            } else {
                                moveShopCursor(1);
                            }
                        } else {
                            moveShopCursor(-1);
                        }

                        return;
                    case 6:
                        if (!consumePressed(1024) && !consumePressed(4)) {
                            if (!consumePressed(2048) && !consumePressed(256)) {
                                if (consumePressed(32768)) {
                                    // Accept opens the barracks purchase dialog for barracksIndex;
                                    // the purchase itself happens in tick's dialog 1 branch.
                                    GameState.state = 1;

                                    return;
                                } else if (consumePressed(65536)) {
                                    setState(4);

                                    return;
                                }
                            } else {
                                moveBarracksCursor(1);
                            }
                        } else {
                            moveBarracksCursor(-1);
                        }

                        return;
                    case 7:
                        // Up and down move a whole row (inventoryRowSize), left and right one
                        // slot; moveInventoryCursor wraps across all bag slots.
                        if (!consumePressed(1024) && !consumePressed(4)) {
                            if (!consumePressed(2048) && !consumePressed(256)) {
                                if (!consumePressed(4096) && !consumePressed(16)) {
                                    if (!consumePressed(8192) && !consumePressed(64)) {
                                        if (consumePressed(32768)) {
                                            // The use dialog opens only on an occupied slot, i.e.
                                            // an index inside the inventoryItems list built when
                                            // the bag opened.
                                            if ((inventoryItems != null) && (inventoryIndex < inventoryItems.length)) {
                                                GameState.state = 4;
                                            }
                                        } else if (consumePressed(65536)) {
                                            setState(4);
                                        }
                                    } else {
                                        moveInventoryCursor(1);
                                    }
                                } else {
                                    moveInventoryCursor(-1);
                                }
                            } else {
                                moveInventoryCursor(inventoryRowSize);
                            }
                        } else {
                            moveInventoryCursor(-inventoryRowSize);
                        }

                        return;
                    case 8:
                        // Win screen: during the intro campaign the stored level advances by one;
                        // the stats are persisted and the next level is loaded by startLoading and
                        // openScreen.
                        if (consumePressed(32768)) {
                            if (!GameConfig.getInstance().isIntroDone()) {
                                GameConfig.getInstance().setLevel(GameConfig.getInstance().getLevel() + 1);
                            }

                            GamePreConfig.getInstance().persist();

                            BF_MIDlet.instance.startLoading();

                            openScreen(0);
                        }

                        return;
                    case 9:
                        // Defeat screen: accept reloads, dismiss leaves for the main menu.
                        if (consumePressed(32768)) {
                            BF_MIDlet.instance.startLoading();

                            openScreen(0);
                        } else if (consumePressed(65536)) {
                            returnToMenu();
                        }

                        return;
                    case 10:
                        // Final panel of the intro campaign: marks the intro done and persists, so
                        // later loads pick random stages and doubled wave counts.
                        if (consumePressed(32768)) {
                            GameConfig.getInstance().markIntroDone(true);
                            GamePreConfig.getInstance().persist();

                            returnToMenu();
                        }

                        return;
                    case 11:
                        switch (GameState.subState) {
                            default:
                                if (!consumePressed(1024) && !consumePressed(4)) {
                                    if (!consumePressed(2048) && !consumePressed(256)) {
                                        if (consumePressed(16384) || consumePressed(32)) {
                                            // The highlighted entry (0 to 3) becomes the
                                            // sub-state: 0 resumes play, 1 opens music settings, 2
                                            // opens help and 3 opens the quit dialog (see
                                            // setSubState).
                                            setSubState(GameState.cursor);
                                        }
                                    } else {
                                        cycleIndex(1);
                                    }
                                } else {
                                    cycleIndex(-1);
                                }

                                return;
                            case 1:
                                if (consumePressed(32768)) {
                                    // The toggled value is applied to AssetTable.musicEnabled only on
                                    // confirm. Leaving any other way keeps the old setting.
                                    if (musicEnabled) {
                                        AssetTable.musicEnabled = true;
                                    } else {
                                        AssetTable.musicEnabled = false;
                                    }

                                    setSubState(-1);
                                } else if (consumePressed(1024) || consumePressed(4) || consumePressed(2048) || consumePressed(256)) {
                                    musicEnabled = !musicEnabled;
                                }

                                return;
                            case 2:
                                if (!consumePressed(1024) && !consumePressed(4)) {
                                    if (!consumePressed(2048) && !consumePressed(256)) {
                                        if (consumePressed(65536)) {
                                            setSubState(-1);
                                        }
                                    } else {
                                        // Help text scrolls one line per press through the shared
                                        // text box.
                                        GameCore.textBox.scroll(0, 1);
                                    }
                                } else {
                                    GameCore.textBox.scroll(0, -1);
                                }

                                return;
                            case 0:
                                return;
                            case 3:
                                return;
                        }
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Starts the main menu and clears the pending state values so it opens on its default state.
     */
    private static void returnToMenu() {
        BF_MIDlet.instance.startGame();

        GameState.pendingState = -1;
        GameState.pendingFlag = 0;

        BF_MIDlet.instance.mainMenu.setState(-1);
    }

    /**
     * Resolves the cursor box against the player, allies, enemies, gate and tower in that order.
     * hovering is set by any overlap, but a pending click is taken by the first overlapping object
     * only: the player starts chasing, an ally becomes selected, an enemy's mark is toggled, the
     * gate opens the barracks and the tower opens the shop.
     */
    private void checkHits() {
        hovering = false;

        boolean hitFound = false;
        int i;

        if (Collision.intersects(cursorBounds[0], cursorBounds[1], cursorBounds[2], cursorBounds[3], player.boxes[0][0], player.boxes[0][1], player.boxes[0][2], player.boxes[0][3])) {
            hovering = true;

            if (clickPending) {
                hitFound = true;

                clickPending = false;
                player.chasing = true;
            }
        }

        for (i = 0; i < allyUnits.size(); ++i) {
            Soldier soldier = (Soldier) allyUnits.elementAt(i);

            if (Collision.intersects(cursorBounds[0], cursorBounds[1], cursorBounds[2], cursorBounds[3], soldier.boxes[0][0], soldier.boxes[0][1], soldier.boxes[0][2], soldier.boxes[0][3])) {
                hovering = true;

                if (clickPending) {
                    hitFound = true;

                    clickPending = false;
                    soldier.selected = true;
                }
            }

            // Once a click has been taken, each loop stops after its current element; later
            // objects still set hovering but receive no click because clickPending is already
            // false.
            if (hitFound) {
                break;
            }
        }

        for (i = 0; i < enemyUnits.size(); ++i) {
            Enemy enemyEntity = (Enemy) enemyUnits.elementAt(i);

            if (Collision.intersects(cursorBounds[0], cursorBounds[1], cursorBounds[2], cursorBounds[3], enemyEntity.boxes[0][0], enemyEntity.boxes[0][1], enemyEntity.boxes[0][2], enemyEntity.boxes[0][3])) {
                hovering = true;

                if (clickPending) {
                    hitFound = true;
                    clickPending = false;
                    enemyEntity.marked = !enemyEntity.marked;
                }
            }

            if (hitFound) {
                break;
            }
        }

        if (Collision.intersects(cursorBounds[0], cursorBounds[1], cursorBounds[2], cursorBounds[3], gate.bounds[0], gate.bounds[1], gate.bounds[2], gate.bounds[3])) {
            hovering = true;

            if (clickPending) {
                clickPending = false;
                setState(6);
            }
        }

        if (Collision.intersects(cursorBounds[0], cursorBounds[1], cursorBounds[2], cursorBounds[3], tower.bounds[0], tower.bounds[1], tower.bounds[2], tower.bounds[3])) {
            hovering = true;

            if (clickPending) {
                clickPending = false;
                setState(5);
            }
        }

        // Drops a click that hit nothing so it cannot act on a later tick.
        if (clickPending) {
            clickPending = false;
        }
    }

    /**
     * Scrolls the map every frame, then does nothing while a dialog is open. On screen 1 only the
     * player animates; on screen 4 all units, the weapon, the structures, the cards and the banner
     * are updated and the level end is checked; screens 8 and 10 advance the slide-in.
     */
    public final void postTick() {
        TileMap.instance.updateScroll();

        switch (GameState.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return;
            default:
                switch (GameState.screen) {
                    default:
                        break;
                    case 1:
                        player.animate();
                        player.update();
                        break;
                    case 4:
                        player.animate();
                        player.update();
                        int i;

                        for (i = 0; i < allyUnits.size(); ++i) {
                            ((Sprite) allyUnits.elementAt(i)).animate();
                            ((Sprite) allyUnits.elementAt(i)).update();
                        }

                        for (i = 0; i < enemyUnits.size(); ++i) {
                            ((Sprite) enemyUnits.elementAt(i)).animate();
                            ((Sprite) enemyUnits.elementAt(i)).update();
                        }

                        updateScroll();

                        cannon.update();

                        // Recomputes the structure hit boxes from their positions each tick: gate
                        // and tower are centred on their point, the base is bottom-centred. A base
                        // at (100, 200) with bounds width 20 and height 30 gets the box (90, 170,
                        // 20, 30).
                        gate.bounds[0] = (gate.x - (gate.bounds[2] / 2));
                        gate.bounds[1] = (gate.y - (gate.bounds[3] / 2));
                        tower.bounds[0] = (tower.x - (tower.bounds[2] / 2));
                        tower.bounds[1] = (tower.y - (tower.bounds[3] / 2));
                        base.bounds[0] = (base.x - (base.bounds[2] / 2));
                        base.bounds[1] = (base.y - base.bounds[3]);

                        for (i = 0; i < cards.size(); ++i) {
                            ((CardItem) cards.elementAt(i)).update();
                        }

                        // Advances the wave banner one offset every shakeInterval ms; after the
                        // last of the 25 offsets it stops and resets to frame 0.
                        if ((shakeActive) && (GameCore.time - lastShakeTime >= shakeInterval)) {
                            lastShakeTime = GameCore.time;
                            ++shakeFrame;

                            if (shakeFrame >= shakeOffsets.length) {
                                shakeFrame = 0;
                                shakeActive = false;
                            }
                        }

                        // Ends a freeze once the window from freezeStart has passed. When no
                        // freeze is running freezeRemaining is 0, so this only keeps timeFrozen
                        // false.
                        if (GameCore.time - freezeStart >= freezeRemaining) {
                            freezeRemaining = 0;
                            timeFrozen = false;
                        }

                        // Two arrivals in one tick can step past 0, so 0 or below is defeat. It
                        // returns before the win check, so losing the last life is never a win.
                        if (health <= 0) {
                            setState(9);
                            return;
                        }
                        // wavesLeft counts the waves not yet started and enemiesLeft the enemies
                        // still queued in the current wave. The level is won when both are 0. On
                        // stored level 11 of the intro campaign the final panel (screen 10) is
                        // shown instead of the normal result.
                        if ((wavesLeft == 0) && (enemiesLeft == 0)) {
                            if ((!GameConfig.getInstance().isIntroDone()) && (GameConfig.getInstance().getLevel() == 11)) {
                                setState(10);
                            } else {
                                setState(8);
                            }
                            return;
                        }

                        break;
                    case 8:
                    case 10:
                        // Steps the result panel's slide-in every hintInterval ms and stops on the
                        // last slideOffsets entry, where the offset is 0.
                        if ((hintIndex + 1 < slideOffsets.length) && (GameCore.time - lastHintTime >= hintInterval)) {
                            lastHintTime = GameCore.time;
                            hintIndex++;
                        }
                }

                return;
        }
    }

    /**
     * Centres the view on the cursor and hides the top panel when the cursor is within 70 pixels
     * of the view top, and the bottom banner when it is within 50 pixels of the view bottom, so
     * the HUD never covers the cursor.
     */
    private void updateScroll() {
        TileMap.instance.setViewPosition(cursorX - (Scene.screenWidth / 2), cursorY - (Scene.screenHeight / 2), true);

        if (cursorY - TileMap.instance.getScrollY() < 70) {
            panelOpen = false;
        } else {
            panelOpen = true;
        }

        if (cursorY - TileMap.instance.getScrollY() > Scene.screenHeight - 50) {
            bottomBarOpen = false;
        } else {
            bottomBarOpen = true;
        }
    }

    /**
     * Runs the timed side of play on screen 4 only: the wave state machine (countdown, spawning,
     * waiting for the field to empty) and the release of queued soldiers at the base. Like
     * postTick it returns at once while a dialog is open, so both timers stop then.
     */
    public final void updateAsync() {
        TileMap.instance.updateAnimTimer();

        switch (GameState.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return;
            default:
                switch (GameState.screen) {
                    default:
                        break;
                    case 4:
                        int i;

                        Soldier currentSoldier;

                        for (i = 0; i < allyUnits.size(); ++i) {
                            allyUnits.elementAt(i);
                        }

                        for (i = 0; i < enemyUnits.size(); ++i) {
                            enemyUnits.elementAt(i);
                        }

                        // Stops for good once waveFinished is set after the last wave's enemies
                        // are gone.
                        if (!waveFinished) {
                            switch (waveState) {
                                default:
                                    break;
                                case 0:
                                    // -1 marks a wave whose countdown has not begun. It is seeded
                                    // with countdownStart and lowered once per 1000 ms; from 25 it
                                    // takes 26 steps to reach -1 again, which starts spawning.
                                    if (countdown == -1) {
                                        countdown = countdownStart;
                                    }

                                    if (GameCore.time - lastWaveTime >= 1000L) {
                                        lastWaveTime = GameCore.time;
                                        --countdown;

                                        if (countdown == -1) {
                                            waveState = 1;
                                            groupIndex = 0;
                                            enemiesLeft = 0;

                                            // enemiesLeft becomes the total number of enemies in
                                            // this wave, e.g. groups {type, 3} and {type, 5} give
                                            // 8.
                                            for (i = 0; i < waves[waveIndex].length; i++) {
                                                enemiesLeft += waves[waveIndex][i][1];
                                            }

                                            // The wave now counts as started; the banner is shown
                                            // with direction 0.
                                            --wavesLeft;
                                            startTransition(0);
                                        }
                                    }

                                    break;
                                case 1:
                                    // Each group spawns one enemy per waveDelay ms, the delay
                                    // belonging to that group's enemy type.
                                    waveDelay = LevelData.spawnDelays[waves[waveIndex][groupIndex][0]];
                                    if (GameCore.time - lastWaveTime >= waveDelay) {
                                        lastWaveTime = GameCore.time;
                                        if (waves[waveIndex][groupIndex][1] != 0) {
                                            // While spawnIndex is inside the spawn point table,
                                            // the second Enemy argument is a random value between
                                            // fields 2 and 3 of the current spawn point row. After
                                            // the table is used up it is drawn from
                                            // GameCore.random over the stage's polyline count.
                                            if (spawnIndex < PathData.spawnPoints[stage].length) {
                                                waves[waveIndex][groupIndex][1]--;
                                                Enemy enemyEntity = new Enemy(waves[waveIndex][groupIndex][0], GameCore.randomBetween(PathData.spawnPoints[stage][spawnIndex][2], PathData.spawnPoints[stage][spawnIndex][3]));

                                                enemyEntity.active = true;

                                                enemyUnits.addElement(enemyEntity);
                                            } else {
                                                waves[waveIndex][groupIndex][1]--;
                                                Enemy enemyEntity = new Enemy(waves[waveIndex][groupIndex][0], GameCore.random(PathData.polylines[stage].length));

                                                enemyEntity.active = true;

                                                enemyUnits.addElement(enemyEntity);
                                            }
                                        } else {
                                            // An emptied group costs one more delay before the
                                            // next group starts. After the last group the machine
                                            // waits for the field to clear, and if no waves remain
                                            // the banner runs with direction 1.
                                            ++groupIndex;
                                            if (groupIndex >= waves[waveIndex].length) {
                                                waveState = 2;
                                                if (wavesLeft == 0) {
                                                    startTransition(1);
                                                }
                                            }
                                        }
                                    }

                                    break;
                                case 2:
                                    // The next countdown starts only when every enemy is gone.
                                    // spawnIndex moves to the next spawn point row per wave until
                                    // it equals the table length, which switches spawning to the
                                    // random-polyline branch.
                                    if (enemyUnits.size() == 0) {
                                        waveState = 0;
                                        if (spawnIndex < PathData.spawnPoints[stage].length) {
                                            ++spawnIndex;
                                        }
                                        ++waveIndex;
                                        if (waveIndex >= waves.length) {
                                            waveFinished = true;
                                        }
                                    }

                            }
                        }

                        // Queued soldiers leave one at a time, first in first out, no faster than
                        // enqueueDelay, and only while the base box overlaps neither the player
                        // nor any ally, so new units do not stack on top of each other.
                        if (spawnQueue.size() > 0) {
                            boolean baseIsClear = true;

                            if (Collision.intersects(base.bounds[0], base.bounds[1], base.bounds[2], base.bounds[3], player.boxes[0][0], player.boxes[0][1], player.boxes[0][2], player.boxes[0][3])) {
                                baseIsClear = false;
                            } else {
                                for (i = 0; i < allyUnits.size(); ++i) {
                                    currentSoldier = (Soldier) allyUnits.elementAt(i);

                                    if (Collision.intersects(base.bounds[0], base.bounds[1], base.bounds[2], base.bounds[3], currentSoldier.boxes[0][0], currentSoldier.boxes[0][1], currentSoldier.boxes[0][2], currentSoldier.boxes[0][3])) {
                                        baseIsClear = false;

                                        break;
                                    }
                                }
                            }

                            if ((baseIsClear) && (GameCore.time - lastEnqueueTime >= enqueueDelay)) {
                                lastEnqueueTime = GameCore.time;

                                Soldier queuedSoldier = (Soldier) spawnQueue.elementAt(0);

                                queuedSoldier.active = true;
                                queuedSoldier.setPosition(base.x, base.y);

                                allyUnits.addElement(queuedSoldier);
                                spawnQueue.removeElementAt(0);
                            }
                        }

                        break;
                }

                return;
        }
    }

    /**
     * Paints back to front: map, missiles, fireballs, overlays, weapon, wave banner, cursor, the
     * current screen's content, the dialog backdrop and title, then the shared overlay and footer.
     * Animation timers for the cursor, panels, intro splash and minimap rings are advanced here,
     * so they run at frame rate.
     */
    public final void draw(Graphics graphic) {
        GameCore.beginFrame(graphic);

        TileMap.instance.paint(graphic);

        int i;

        for (i = 0; i < missiles.size(); ++i) {
            ((Missile) missiles.elementAt(i)).paint(graphic);
        }

        for (i = 0; i < fireballs.size(); ++i) {
            ((Fireball) fireballs.elementAt(i)).paint(graphic);
        }

        for (i = 0; i < overlays.size(); ++i) {
            ((FrameEffect) overlays.elementAt(i)).paint(graphic);
        }

        cannon.paint(graphic);

        if (shakeActive) {
            // The banner sits at shakePosition moved down by the current shakeOffsets entry;
            // shakePosition[1] is -20, so the first frames start near the top edge.
            Draw.drawImage(graphic, ImageCache.images[shakeImages[shakeDirection]], shakePosition[0], shakePosition[1] + shakeOffsets[shakeFrame], 3);
        }

        // Armed-weapon cursor. The red box shows the blast size of the item that armed the weapon.
        if (cannon.isArmed()) {
            graphic.setColor(255, 0, 0);
            graphic.drawRect(cursorX - (cannon.blastSizes[cannon.type][0] / 2) - TileMap.instance.getScrollX(), cursorY - (cannon.blastSizes[cannon.type][1] / 2) - TileMap.instance.getScrollY(), cannon.blastSizes[cannon.type][0], cannon.blastSizes[cannon.type][1]);
            // The aim marker bobs upward by the current spinFrames entry, which is stepped every
            // spinInterval ms.
            Draw.drawImage(graphic, ImageCache.images[51], cursorX - TileMap.instance.getScrollX(), cursorY - TileMap.instance.getScrollY() - spinFrames[spinIndex], 33);

            if (GameCore.time - lastSpinTime >= spinInterval) {
                lastSpinTime = GameCore.time;

                ++spinIndex;

                if (spinIndex >= spinFrames.length) {
                    spinIndex = 0;
                }
            }
        } else {
            // Four corner brackets around the cursor, spread 2 pixels when idle, pulseRadius (15)
            // while paused, and 5 plus the current pulse (5 to 8) while hovering a target.
            int pulseOffset = 2;

            if (paused) {
                pulseOffset = pulseRadius;
            } else if (hovering) {
                pulseOffset = hoverBaseOffset + pulseFrames[pulseIndex];
            }

            Draw.drawImage(graphic, ImageCache.images[30], cursorX - pulseOffset - TileMap.instance.getScrollX(), cursorY - pulseOffset - TileMap.instance.getScrollY(), 40);
            Draw.drawTransformed(graphic, ImageCache.images[30], cursorX + pulseOffset - TileMap.instance.getScrollX(), cursorY - pulseOffset - TileMap.instance.getScrollY(), 36, 2);
            Draw.drawTransformed(graphic, ImageCache.images[30], cursorX - pulseOffset - TileMap.instance.getScrollX(), cursorY + pulseOffset - TileMap.instance.getScrollY(), 24, 1);
            Draw.drawTransformed(graphic, ImageCache.images[30], cursorX + pulseOffset - TileMap.instance.getScrollX(), cursorY + pulseOffset - TileMap.instance.getScrollY(), 20, 3);

            // The hit box follows the cursor here, not in tick: x is centred on cursorX and y
            // starts cursorOffset below it. With the cursor at (100, 50) the box becomes (99, 58,
            // 2, 10).
            cursorBounds[0] = (cursorX - (cursorBounds[2] / 2));
            cursorBounds[1] = cursorY + cursorOffset;

            if (GameCore.time - lastPulseTime >= pulseInterval) {
                lastPulseTime = GameCore.time;
                ++pulseIndex;
                if (pulseIndex >= pulseFrames.length) {
                    pulseIndex = 0;
                }
            }
        }

        switch (GameState.screen) {
            case 0:
                Painter.fillBackground(graphic, ImageCache.images[0]);
                Draw.drawImage(graphic, ImageCache.images[ImageCache.tutorialPageIds[tutorialPage]], screenWidth / 2, screenHeight / 2, 33);

                graphic.setColor(LevelData.textColor[0], LevelData.textColor[1], LevelData.textColor[2]);
                GameCore.textBox.drawTextPlain(graphic, GameStrings.introPages[tutorialPage], offsetX + 10, offsetY + gameHeight / 2 + 5, gameWidth - 20, 125, 0);

                // The last tutorial page shows a single prompt; earlier pages show both the centre
                // and bottom prompts, matching tick, where dismiss only works before the last
                // page.
                if (tutorialPage >= tutorialPageCount - 1) {
                    Painter.instance.drawCenter(graphic, ImageCache.images[75]);

                    break;
                }

                Painter.instance.drawCenter(graphic, ImageCache.images[96]);
                Painter.instance.drawBottom(graphic, ImageCache.images[97]);

                break;
            case 1:
                renderHud(graphic);

                // Each tutorialTexts step draws its panel at a fixed place, with an arrow image
                // pointing at a HUD part for steps 1 to 5 and a speech bubble over a map object
                // for steps 7 to 11. The panel height comes from the line count of the text box
                // layout.
                switch (introStep) {
                    default:
                        break;
                    case 0:
                        Draw.drawImage(graphic, ImageCache.images[69], screenWidth / 2, offsetY + gameHeight / 3, 33);

                        Painter.instance.drawPanel(graphic, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, offsetX + 10, offsetY + gameHeight / 3, gameWidth - 20, (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(graphic) + 1, 0);
                        GameCore.font.drawString(graphic, "新手教程", screenWidth / 2, offsetY + gameHeight / 3, 33, LevelData.titleColor, LevelData.titleOutlineColor);

                        GameCore.textBox.drawText(graphic, GameStrings.tutorialTexts[introStep], offsetX + 20, offsetY + gameHeight / 3 + GameCore.font.lineHeight(graphic) / 2, gameWidth - 40, gameHeight, LevelData.textColor, LevelData.textOutlineColor, 1, 0);

                        break;
                    case 1:
                        Painter.instance.drawPanel(graphic, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, 5, 65, gameWidth - 40, (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(graphic), 0);

                        Draw.drawTransformed(graphic, ImageCache.images[134], 20, 66, 33, 3);
                        GameCore.textBox.drawText(graphic, GameStrings.tutorialTexts[introStep], 15, 65 + GameCore.font.lineHeight(graphic) / 2, gameWidth - 60, gameHeight, LevelData.textColor, LevelData.textOutlineColor, 1, 0);

                        break;
                    case 2:
                        Painter.instance.drawPanel(graphic, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, 5, 65, gameWidth - 40, (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(graphic), 0);

                        Draw.drawTransformed(graphic, ImageCache.images[134], 50, 66, 33, 3);
                        GameCore.textBox.drawText(graphic, GameStrings.tutorialTexts[introStep], 15, 65 + GameCore.font.lineHeight(graphic) / 2, gameWidth - 60, gameHeight, LevelData.textColor, LevelData.textOutlineColor, 1, 0);

                        break;
                    case 3:
                        Painter.instance.drawPanel(graphic, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, 5, 65, gameWidth - 40, (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(graphic), 0);

                        Draw.drawTransformed(graphic, ImageCache.images[134], 80, 66, 33, 3);
                        GameCore.textBox.drawText(graphic, GameStrings.tutorialTexts[introStep], 15, 65 + GameCore.font.lineHeight(graphic) / 2, gameWidth - 60, gameHeight, LevelData.textColor, LevelData.textOutlineColor, 1, 0);

                        break;
                    case 4:
                        Painter.instance.drawPanel(graphic, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, 5, 80, gameWidth - 40, (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(graphic), 0);

                        Draw.drawTransformed(graphic, ImageCache.images[134], 35, 81, 33, 3);
                        GameCore.textBox.drawText(graphic, GameStrings.tutorialTexts[introStep], 15, 80 + GameCore.font.lineHeight(graphic) / 2, gameWidth - 60, gameHeight, LevelData.textColor, LevelData.textOutlineColor, 1, 0);

                        break;
                    case 5:
                        Painter.instance.drawPanel(graphic, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, screenWidth - 5 - (gameWidth - 40), 80, gameWidth - 40, (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(graphic), 0);

                        Draw.drawTransformed(graphic, ImageCache.images[134], screenWidth - 5 - (gameWidth - 40) + 175, 81, 33, 3);
                        GameCore.textBox.drawText(graphic, GameStrings.tutorialTexts[introStep], screenWidth - 5 - (gameWidth - 40) + 10, 80 + GameCore.font.lineHeight(graphic) / 2, gameWidth - 60, gameHeight, LevelData.textColor, LevelData.textOutlineColor, 1, 0);

                        break;
                    case 6:
                        Draw.drawImage(graphic, ImageCache.images[69], screenWidth / 2, offsetY + gameHeight / 3, 33);

                        Painter.instance.drawPanel(graphic, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, offsetX + 10, offsetY + gameHeight / 3, gameWidth - 20, (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(graphic), 0);
                        GameCore.font.drawString(graphic, "新手教程", screenWidth / 2, offsetY + gameHeight / 3, 33, LevelData.titleColor, LevelData.titleOutlineColor);

                        GameCore.textBox.drawText(graphic, GameStrings.tutorialTexts[introStep], offsetX + 20, offsetY + gameHeight / 3 + GameCore.font.lineHeight(graphic) / 2, gameWidth - 40, gameHeight, LevelData.textColor, LevelData.textOutlineColor, 1, 0);

                        break;
                    case 7:
                        drawBubble(graphic, cursorX, cursorY, GameStrings.tutorialTexts[introStep]);

                        break;
                    case 8:
                        drawBubble(graphic, player.x, player.y, GameStrings.tutorialTexts[introStep]);

                        break;
                    case 9:
                        drawBubble(graphic, tower.x, tower.y, GameStrings.tutorialTexts[introStep]);

                        break;
                    case 10:
                        drawBubble(graphic, gate.x, gate.y, GameStrings.tutorialTexts[introStep]);

                        break;
                    case 11:
                        // Step 11 points at the first card and is skipped when the level has none.
                        if (cards.size() > 0) {
                            MapObject card = (CardItem) cards.elementAt(0);

                            drawBubble(graphic, card.x, card.y, GameStrings.tutorialTexts[introStep]);
                        }

                        break;
                    case 12:
                        Draw.drawImage(graphic, ImageCache.images[69], screenWidth / 2, offsetY + gameHeight / 3, 33);

                        Painter.instance.drawPanel(graphic, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, offsetX + 10, offsetY + gameHeight / 3, gameWidth - 20, (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(graphic), 0);
                        GameCore.font.drawString(graphic, "新手教程", screenWidth / 2, offsetY + gameHeight / 3, 33, LevelData.titleColor, LevelData.titleOutlineColor);

                        GameCore.textBox.drawText(graphic, GameStrings.tutorialTexts[introStep], offsetX + 20, offsetY + gameHeight / 3 + GameCore.font.lineHeight(graphic) / 2, gameWidth - 40, gameHeight, LevelData.textColor, LevelData.textOutlineColor, 1, 0);
                }

                Painter.instance.drawCenter(graphic, ImageCache.images[77]);
                Painter.instance.drawBottom(graphic, ImageCache.images[97]);

                break;
            case 2:
                switch (introState) {
                    case 0:
                        Painter.fillBackground(graphic, ImageCache.images[0]);
                        Draw.drawImage(graphic, ImageCache.images[ImageCache.stageImageIds[stage]], Scene.screenWidth / 2, Scene.screenHeight / 2 - 30, 3);

                        graphic.setColor(198, 143, 78);

                        graphic.fillRect(offsetX, Scene.screenHeight / 2 - 15, Scene.gameWidth, 30);

                        Draw.drawImage(graphic, ImageCache.images[98], Scene.screenWidth / 2, Scene.screenHeight / 2, 3);

                        GameCore.digits.drawFrame(graphic, ImageCache.images[99], Scene.screenWidth / 2, Scene.screenHeight / 2, stage, 12, 3);

                        // introStart 0 means the splash timer has not started; the first frame
                        // stores the time, and after introDelay ms the timer is reset and
                        // introState becomes 1, which is what lets tick accept confirm.
                        if (introStart == 0L) {
                            introStart = GameCore.time;
                        } else if (GameCore.time - introStart >= introDelay) {
                            introStart = 0L;
                            introState = 1;
                        }

                        break;
                    case 1:
                        drawFill(graphic);
                        Draw.drawImage(graphic, ImageCache.images[ImageCache.stageImageIds[stage]], Scene.screenWidth / 2, Scene.screenHeight / 2 - 90, 3);

                        GameCore.textBox.drawTextBox(graphic, GameStrings.stageDescriptions[stage], Scene.offsetX + 40, Scene.offsetY + 90, 160, 170, LevelData.textColor, LevelData.textOutlineColor, 0);

                        Painter.instance.drawCenter(graphic, ImageCache.images[77]);
                        break;
                    default:
                        break;
                }

                break;
            case 3:
                // Briefing: the special unit portrait named by the stage note, beside the second
                // note text. setState skips this screen when the stage has no special unit.
                Draw.drawImage(graphic, ImageCache.images[ImageCache.specialUnitIds[specialUnitIndex]], Scene.offsetX, Scene.offsetY + 210, 36);
                Painter.instance.drawPanel(graphic, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, Scene.offsetX + 10, Scene.offsetY + 210, 220, 70, 0);

                GameCore.textBox.drawTextBox(graphic, GameStrings.stageNotes[stage][1], Scene.offsetX + 10 + 8, Scene.offsetY + 210 + 8, 204, 54, LevelData.textColor, LevelData.textOutlineColor, 0);
                Painter.instance.drawCenter(graphic, ImageCache.images[77]);

                break;
            case 8:
                renderRating(graphic);

                break;
            case 10:
                renderPanel(graphic);

                break;
            case 4:
                renderHud(graphic);

                if (bottomBarOpen) {
                    // Slides the bottom banner one step per bannerTimerInterval toward 0 when it
                    // should show, or toward bannerOpenOffset when the cursor is near the bottom.
                    if (bannerOffset != 0) {
                        if (GameCore.time - lastBannerTime >= bannerTimerInterval) {
                            lastBannerTime = GameCore.time;
                            bannerOffset -= bannerStep;

                            if (bannerOffset < 0) {
                                bannerOffset = 0;
                            }
                        }
                    }
                } else if (bannerOffset != bannerOpenOffset) {
                    if (GameCore.time - lastBannerTime >= bannerTimerInterval) {
                        lastBannerTime = GameCore.time;
                        bannerOffset += bannerStep;

                        if (bannerOffset > bannerOpenOffset) {
                            bannerOffset = bannerOpenOffset;
                        }
                    }
                }

                // Soldier.alertPending is a one-frame flag: it is cleared as soon as it is drawn,
                // and the wave countdown is hidden on that frame.
                if (Soldier.alertPending) {
                    Soldier.alertPending = false;
                    Painter.instance.drawCenter(graphic, ImageCache.images[83]);
                } else if (countdown > 0) {
                    Painter.instance.drawCenter(graphic, ImageCache.images[109]);
                    Draw.drawImage(graphic, ImageCache.images[79], 30, screenHeight - 40 + bannerOffset, 3);

                    GameCore.digits.drawDigits(graphic, ImageCache.images[95], countdown, 30, screenHeight - 40 + bannerOffset, 0, 3);
                }

                if (!paused) {
                    Draw.drawImage(graphic, ImageCache.images[88], screenWidth / 2, screenHeight - 15 + bannerOffset, 3);
                }

                Painter.instance.drawBottom(graphic, ImageCache.images[82]);

                break;
            case 6:
                renderBarracks(graphic);

                break;
            case 7:
                renderInventory(graphic);

                break;
            case 5:
                drawFrame(graphic);

                GameCore.font.drawString(graphic, "商  店", screenWidth / 2, screenHeight / 2 - 127 - GameCore.font.lineHeight(graphic) / 2, 17, LevelData.titleColor, LevelData.titleOutlineColor);

                GameCore.digits.drawFrame(graphic, ImageCache.images[108], screenWidth / 2 - 58, screenHeight / 2 - 85, LevelData.shopItems[shopIndex], 33, 3);

                String shopDesc = GameStrings.itemTexts[LevelData.shopItems[shopIndex]][1];
                String shopRequirements = "";

                // Builds the requirement line from every nonzero attribute requirement, as
                // attribute name followed by amount, and appends it to the description after a
                // separator.
                for (i = 0; i < 4; ++i) {
                    if (LevelData.itemRequirements[LevelData.shopItems[shopIndex]][i] != 0) {
                        shopRequirements = new StringBuffer().append(shopRequirements).append(GameStrings.attributeNames[i]).append(LevelData.itemRequirements[LevelData.shopItems[shopIndex]][i]).toString();
                    }
                }

                if (!shopRequirements.equals("")) {
                    shopDesc = new StringBuffer().append(shopDesc).append("*").append("需要:").append(shopRequirements).toString();
                }

                GameCore.textBox.drawTextBox(graphic, shopDesc, screenWidth / 2 - 35, screenHeight / 2 - 105, 115, 45, LevelData.textColor, LevelData.textOutlineColor, 0);

                GameCore.font.drawString(graphic, "名 称", screenWidth / 2 - 50, screenHeight / 2 - 50, 17, LevelData.titleColor, LevelData.titleOutlineColor);
                GameCore.font.drawString(graphic, "价 格", screenWidth / 2 + 50, screenHeight / 2 - 50, 17, LevelData.titleColor, LevelData.titleOutlineColor);

                // Keeps the selection inside the five visible rows: with shopIndex 7 and
                // shopScroll 0, shopScroll becomes 7 + 1 - 5 = 3, showing rows 3 to 7. Moving back
                // above the top makes the selected row the new top.
                if (shopIndex + 1 - shopVisibleRows > shopScroll) {
                    shopScroll = shopIndex + 1 - shopVisibleRows;
                } else if (shopIndex < shopScroll) {
                    shopScroll = shopIndex;
                }

                GameCore.font.drawString(graphic, new StringBuffer().append("持有金额:").append(gold).toString(), screenWidth / 2, screenHeight / 2 + 87, 17, LevelData.titleColor, LevelData.titleOutlineColor);

                for (i = 0; i < shopVisibleRows; i++) {
                    int width = screenWidth / 2;
                    int height = (screenHeight / 2 - 20) + i * 23;

                    if (i + shopScroll == shopIndex) {
                        Draw.drawImage(graphic, ImageCache.images[71], width, height, 3);

                        GameCore.font.drawString(graphic, GameStrings.itemTexts[LevelData.shopItems[i + shopScroll]][0], (width - 62), height - GameCore.font.lineHeight(graphic) / 2, 20, LevelData.selectedColor, LevelData.selectedOutlineColor);

                        GameCore.font.drawString(graphic, new StringBuffer().append(LevelData.unitPrices[LevelData.shopItems[i + shopScroll]]).append("").toString(), width + 62, (height - GameCore.font.lineHeight(graphic) / 2), 24, LevelData.selectedColor, LevelData.selectedOutlineColor);
                    } else {
                        Draw.drawImage(graphic, ImageCache.images[72], width, height, 3);

                        GameCore.font.drawString(graphic, GameStrings.itemTexts[LevelData.shopItems[i + shopScroll]][0], (width - 62), height - GameCore.font.lineHeight(graphic) / 2, 20, LevelData.normalColor, LevelData.textOutlineColor);

                        GameCore.font.drawString(graphic, new StringBuffer().append(LevelData.unitPrices[LevelData.shopItems[i + shopScroll]]).append("").toString(), width + 62, (height - GameCore.font.lineHeight(graphic) / 2), 24, LevelData.normalColor, LevelData.textOutlineColor);
                    }
                }
                // Scrollbar thumb position: the index times the free track length (track image
                // height minus thumb height) over the last index, so the first entry sits at the
                // top and the last at the bottom.
                int yOffset = shopIndex * (ImageCache.images[73].getHeight() - ImageCache.images[74].getHeight()) / (LevelData.shopItems.length - 1);

                Draw.drawImage(graphic, ImageCache.images[73], screenWidth / 2 + 75, screenHeight / 2 - 25, 20);
                Draw.drawImage(graphic, ImageCache.images[74], screenWidth / 2 + 75, screenHeight / 2 - 25 + yOffset, 20);
                Painter.instance.drawCenter(graphic, ImageCache.images[110]);
                Painter.instance.drawBottom(graphic, ImageCache.images[78]);

                break;
            case 9:
                graphic.setColor(255, 224, 245);

                graphic.fillRect(0, screenHeight / 2 - 25, screenWidth, 50);

                Draw.drawImage(graphic, ImageCache.images[115], screenWidth / 2, screenHeight / 2, 3);

                Painter.instance.drawCenter(graphic, ImageCache.images[77]);
                Painter.instance.drawBottom(graphic, ImageCache.images[78]);

                break;
            case 11:
                renderMenu(graphic);

                break;
            default:
                break;
        }

        // Dialog backdrop: states 0 to 4 use a short panel, state 5 a taller one to make room for
        // the upgrade cost line, with the accept and dismiss icons placed accordingly.
        switch (GameState.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                Painter.instance.fillArea(graphic, 1, 0, 0, Scene.screenWidth, Scene.screenHeight);
                Painter.instance.drawPanel(graphic, ImageCache.images[100], LevelData.plumColor, LevelData.peachColorRows, Scene.screenWidth / 2 - 100, Scene.screenHeight / 2 - 50, 200, 55, 0);

                Draw.drawImage(graphic, ImageCache.images[75], Scene.screenWidth / 2 - 75, Scene.screenHeight / 2 - 12, 3);

                Draw.drawImage(graphic, ImageCache.images[76], Scene.screenWidth / 2 + 75, Scene.screenHeight / 2 - 12, 3);

                break;
            case 5:
                Painter.instance.fillArea(graphic, 1, 0, 0, Scene.screenWidth, Scene.screenHeight);

                Painter.instance.drawPanel(graphic, ImageCache.images[100], LevelData.plumColor, LevelData.peachColorRows, Scene.screenWidth / 2 - 100, Scene.screenHeight / 2 - 50, 200, 80, 0);

                Draw.drawImage(graphic, ImageCache.images[75], Scene.screenWidth / 2 - 75, Scene.screenHeight / 2 + 13, 3);
                Draw.drawImage(graphic, ImageCache.images[76], Scene.screenWidth / 2 + 75, Scene.screenHeight / 2 + 13, 3);
                break;
            default:
                break;
        }

        // Dialog title image per state; the barracks and shop purchase dialogs (1 and 2) share
        // one.
        switch (GameState.state) {
            case 0:
                Draw.drawImage(graphic, ImageCache.images[111], screenWidth / 2, screenHeight / 2 - 33, 3);

                break;
            case 1:
            case 2:
                Draw.drawImage(graphic, ImageCache.images[112], screenWidth / 2, screenHeight / 2 - 33, 3);

                break;
            case 3:
                Draw.drawImage(graphic, ImageCache.images[114], screenWidth / 2, screenHeight / 2 - 33, 3);

                break;
            case 4:
                Draw.drawImage(graphic, ImageCache.images[118], screenWidth / 2, screenHeight / 2 - 33, 3);

                break;
            case 5:
                Draw.drawImage(graphic, ImageCache.images[138], screenWidth / 2, screenHeight / 2 - 33, 3);

                if (selectedUpgrade != null) {
                    GameCore.font.drawString(graphic, new StringBuffer().append("升级金额:").append(LevelData.upgradeCosts[selectedUpgrade.typeIndex]).toString(), screenWidth / 2, screenHeight / 2 - 5 - GameCore.font.lineHeight(graphic) / 2, 17, LevelData.textColor, LevelData.textOutlineColor);
                }
                break;
            default:
                break;
        }

        Painter.instance.drawOverlay(graphic);
        Painter.instance.drawFooter(graphic);
    }

    /**
     * Starts the banner only when none is running, so a second request during a run is ignored
     * rather than restarting it.
     */
    private void startTransition(int direction) {
        if (!shakeActive) {
            shakeActive = true;
            shakeDirection = direction;
            shakeFrame = 0;
            shakePosition[0] = (Scene.screenWidth / 2);

            shakePosition[1] = -20;
        }
    }

    /**
     * Pause menu by sub-state: 1 is the music toggle (image pair depends on the working copy), 2
     * the help text, 0 and 3 draw nothing, and any other value the four-entry list. Each entry
     * uses frame i when highlighted and frame i + 4 otherwise.
     */
    private void renderMenu(Graphics g) {
        switch (GameState.subState) {
            case 0:
                break;
            case 1:
                Draw.drawImage(g, ImageCache.images[19], Scene.screenWidth / 2, Scene.screenHeight / 2, 10);
                Draw.drawTransformed(g, ImageCache.images[19], Scene.screenWidth / 2, Scene.screenHeight / 2, 6, 2);

                Draw.drawImage(g, ImageCache.images[26], Scene.screenWidth / 2, Scene.screenHeight / 2 - 120, 10);
                Draw.drawTransformed(g, ImageCache.images[26], Scene.screenWidth / 2, Scene.screenHeight / 2 - 120, 6, 2);
                Draw.drawImage(g, ImageCache.images[ImageCache.menuTitleIds[3]], Scene.screenWidth / 2, Scene.screenHeight / 2 - 120, 3);

                int upperImage;
                int lowerImage;

                if (musicEnabled) {
                    upperImage = 24;
                    lowerImage = 23;
                } else {
                    upperImage = 22;
                    lowerImage = 25;
                }

                Draw.drawImage(g, ImageCache.images[upperImage], Scene.screenWidth / 2, Scene.screenHeight / 2 - 10, 3);
                Draw.drawImage(g, ImageCache.images[lowerImage], Scene.screenWidth / 2, Scene.screenHeight / 2 + 10, 3);
                Draw.drawTransformed(g, ImageCache.images[15], Scene.screenWidth / 2, Scene.screenHeight / 2 - 30, 3, 5);
                Draw.drawTransformed(g, ImageCache.images[15], Scene.screenWidth / 2, Scene.screenHeight / 2 + 30, 3, 6);

                Draw.drawImage(g, ImageCache.images[20], Scene.offsetX + LevelData.margin, Scene.offsetY + Scene.gameHeight - LevelData.margin, 36);

                break;
            case 2:
                g.setColor(255, 255, 255);

                Draw.drawImage(g, ImageCache.images[19], Scene.screenWidth / 2, Scene.screenHeight / 2, 10);
                Draw.drawTransformed(g, ImageCache.images[19], Scene.screenWidth / 2, Scene.screenHeight / 2, 6, 2);

                Draw.drawImage(g, ImageCache.images[26], Scene.screenWidth / 2, Scene.screenHeight / 2 - 120, 10);
                Draw.drawTransformed(g, ImageCache.images[26], Scene.screenWidth / 2, Scene.screenHeight / 2 - 120, 6, 2);
                Draw.drawImage(g, ImageCache.images[ImageCache.menuTitleIds[4]], Scene.screenWidth / 2, Scene.screenHeight / 2 - 120, 3);

                GameCore.textBox.drawText(g, "全局键:*导航键上/数字键2为上方向;*导航键左/数字键4为左方向;*导航键右/数字键6为右方向;*导航键下/数字键8为下方向;*游戏键:*左软键为时间跳过键;*右软键为菜单键;*数字键[0]为背包;*数字键[1]为兵营;*数字键[3]为商店;*选择人物时,按数字键5号为确定,放弃当前选择人物时,再次按数字键5号确定", Scene.offsetX + 22, Scene.offsetY + 72, 195, 215, 2, 0);

                Draw.drawImage(g, ImageCache.images[21], Scene.offsetX + Scene.gameWidth - LevelData.margin, Scene.offsetY + Scene.gameHeight - LevelData.margin, 40);

                break;
            case 3:
                break;
            default:
                Painter.instance.drawPanel(g, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, offsetX + 40, offsetY + gameHeight / 4, gameWidth - 80, gameHeight / 2, 0);

                Draw.drawImage(g, ImageCache.images[133], screenWidth / 2, screenHeight / 2 - 55, 3);
                for (int i = 0; i < 4; i++) {
                    if (GameState.cursor == i) {
                        GameCore.digits.drawFrame(g, ImageCache.images[135], screenWidth / 2, screenHeight / 2 - 20 + i * 23, i, 8, 3);
                    } else {
                        GameCore.digits.drawFrame(g, ImageCache.images[135], screenWidth / 2, screenHeight / 2 - 20 + i * 23, i + 4, 8, 3);
                    }
                }

                break;
        }
    }

    /**
     * Final panel of the intro campaign, laid out like renderRating but with a different title
     * image and no reward.
     */
    private void renderPanel(Graphics graphic) {
        drawFill(graphic);

        Draw.drawImage(graphic, ImageCache.images[102], screenWidth / 2 - 70 + slideOffsets[hintIndex], screenHeight / 2 - 95, 3);

        Draw.drawImage(graphic, ImageCache.images[103], screenWidth / 2 + slideOffsets[hintIndex], screenHeight / 2 - 80, 3);

        // Rating frame is health / 5 capped at 6: health 23 gives 4, and 30 or more gives 6.
        int healthRating = health / 5;

        if (healthRating > 6) {
            healthRating = 6;
        }

        GameCore.digits.drawFrame(graphic, ImageCache.images[104], screenWidth / 2 + 30 + slideOffsets[hintIndex], screenHeight / 2 - 80, healthRating, 7, 3);

        int offsetX = screenWidth / 2 + slideOffsets[hintIndex];
        int offsetY = screenHeight / 2 - 45;

        for (int i = 0; i < unitStats.length; i++) {
            GameCore.digits.drawFrame(graphic, ImageCache.images[119], offsetX - 50, offsetY + i * 30, spriteRows[i], 2, 3);

            GameCore.font.drawString(graphic, GameStrings.statNames[i], offsetX, offsetY + i * 30 - GameCore.font.lineHeight(graphic) / 2, 17, LevelData.textColor, LevelData.textOutlineColor);

            GameCore.font.drawString(graphic, new StringBuffer().append("").append(unitStats[i]).toString(), offsetX + 50, offsetY + i * 30 - GameCore.font.lineHeight(graphic) / 2, 17, LevelData.textColor, LevelData.textOutlineColor);
        }

        Painter.instance.drawCenter(graphic, ImageCache.images[77]);
    }

    /**
     * Win screen. Every element slides in by the current slideOffsets entry, and the top rating
     * also grants a bonus for the next level.
     */
    private void renderRating(Graphics graphic) {
        drawFill(graphic);

        Draw.drawImage(graphic, ImageCache.images[101], screenWidth / 2 - 70 + slideOffsets[hintIndex], screenHeight / 2 - 95, 3);

        Draw.drawImage(graphic, ImageCache.images[103], screenWidth / 2 + slideOffsets[hintIndex], screenHeight / 2 - 80, 3);

        int healthRating = health / 5;

        if (healthRating > 6) {
            healthRating = 6;
        }

        GameCore.digits.drawFrame(graphic, ImageCache.images[104], screenWidth / 2 + 30 + slideOffsets[hintIndex], screenHeight / 2 - 80, healthRating, 7, 3);

        // rewardGiven keeps the reward to once per visit, since draw runs every frame; setState(8)
        // clears it. The bonus is stored in GamePreConfig and taken by the next initLevel.
        if ((!rewardGiven) && (healthRating == 6)) {
            rewardGiven = true;
            Painter.instance.showText("评价 A 奖励*下局 +200 金");
            GamePreConfig.getInstance().setBonusGold(200);
        }

        int offsetX = screenWidth / 2 + slideOffsets[hintIndex];
        int offsetY = screenHeight / 2 - 45;

        for (int i = 0; i < unitStats.length; i++) {
            GameCore.digits.drawFrame(graphic, ImageCache.images[119], offsetX - 50, offsetY + i * 30, spriteRows[i], 2, 3);

            GameCore.font.drawString(graphic, GameStrings.statNames[i], offsetX, offsetY + i * 30 - GameCore.font.lineHeight(graphic) / 2, 17, LevelData.textColor, LevelData.textOutlineColor);

            GameCore.font.drawString(graphic, new StringBuffer().append("").append(unitStats[i]).toString(), offsetX + 50, offsetY + i * 30 - GameCore.font.lineHeight(graphic) / 2, 17, LevelData.textColor, LevelData.textOutlineColor);
        }

        Painter.instance.drawCenter(graphic, ImageCache.images[77]);
    }

    /**
     * Wraps through every bag slot up to capacity (getBagCapacity), including empty ones. Moving by
     * ±inventoryRowSize steps one row up or down.
     */
    private void moveInventoryCursor(int movement) {
        inventoryIndex += movement;

        // Wrapping ignores columns: with capacity 15, moving down from slot 13 gives 18, which
        // wraps to slot 0; moving up from slot 2 gives -3, which wraps to the last slot.
        if (inventoryIndex >= GamePreConfig.getInstance().getBagCapacity()) {
            inventoryIndex = 0;
        }

        if (inventoryIndex < 0) {
            inventoryIndex = GamePreConfig.getInstance().getBagCapacity() - 1;
        }
    }

    /**
     * inventoryItems holds one item number per owned item, and each number both selects the effect
     * and indexes the unlock counts. After the effect the matching count is lowered (not below 0),
     * stored, and play resumes.
     */
    private void useInventoryItem() {
        if ((inventoryItems != null) && (inventoryIndex < inventoryItems.length)) {
            switch (inventoryItems[inventoryIndex]) {
                default:
                    break;
                case 7:
                    // Raises every current ally by one level, capped at 2; soldiers still in
                    // spawnQueue are not affected.
                    for (int i = 0; i < allyUnits.size(); i++) {
                        Soldier unit = (Soldier) allyUnits.elementAt(i);

                        ++unit.level;
                        if (unit.level > 2) {
                            unit.level = 2;
                        }
                    }

                    Painter.instance.showText("所有兵力等级提升");

                    break;
                case 6:
                    // Queues two level-2 soldiers of barracks type 0 and moves the cursor to the
                    // base where they will appear.
                    Soldier soldier1 = new Soldier(0);
                    soldier1.level = 2;
                    spawnQueue.addElement(soldier1);

                    Soldier soldier2 = new Soldier(0);
                    soldier2.level = 2;
                    spawnQueue.addElement(soldier2);

                    cursorX = base.x;
                    cursorY = base.y;

                    break;
                case 5:
                    // Freezing again while frozen adds another freezeDuration to the running
                    // window instead of restarting it.
                    if (timeFrozen) {
                        freezeRemaining += freezeDuration;
                    } else {
                        timeFrozen = true;
                        freezeRemaining = freezeDuration;
                        freezeStart = GameCore.time;
                    }

                    Painter.instance.showText("时间已经暂停");

                    break;
                case 0:
                    cannon.arm(0);

                    break;
                case 1:
                    cannon.arm(1);

                    break;
                case 2:
                    cannon.arm(2);

                    break;
                case 3:
                    cannon.arm(3);

                    break;
                case 4:
                    cannon.arm(4);
            }

            // The inventoryItems array is not rebuilt here; setState(7) rebuilds it from the
            // stored counts the next time the bag opens.
            int[] inventoryLevels = GamePreConfig.getInstance().getUnlockLevels();
            int[] levels = inventoryLevels;
            inventoryLevels[inventoryItems[inventoryIndex]]--;
            if (levels[inventoryItems[inventoryIndex]] < 0) {
                levels[inventoryItems[inventoryIndex]] = 0;
            }

            GamePreConfig.getInstance().setUnlockLevels(levels);
            setState(4);
        }
    }

    /**
     * Bag screen: the selected item's icon and text, the four stored attributes, and a grid of
     * capacity slots with the owned items packed in order from slot 0.
     */
    private void renderInventory(Graphics g) {
        drawFrame(g);

        GameCore.font.drawString(g, "背  包", screenWidth / 2, screenHeight / 2 - 127 - GameCore.font.lineHeight(g) / 2, 17, LevelData.titleColor, LevelData.titleOutlineColor);

        if ((inventoryItems != null) && (inventoryIndex < inventoryItems.length)) {
            GameCore.digits.drawFrame(g, ImageCache.images[108], screenWidth / 2 - 58, screenHeight / 2 - 85, LevelData.itemIcons[inventoryItems[inventoryIndex]], 33, 3);

            GameCore.textBox.drawTextBox(g, new StringBuffer().append(GameStrings.itemTexts[LevelData.itemIcons[inventoryItems[inventoryIndex]]][0]).append(GameStrings.itemTexts[LevelData.itemIcons[inventoryItems[inventoryIndex]]][1]).toString(), screenWidth / 2 - 35, screenHeight / 2 - 105, 115, 45, LevelData.textColor, LevelData.textOutlineColor, 0);
        }

        GameCore.font.drawString(g, new StringBuffer().append(GameStrings.attributeNames[0]).append(":").append(GamePreConfig.getInstance().getStrength()).toString(), screenWidth / 2 - 40, screenHeight / 2 - 40 - GameCore.font.lineHeight(g) / 2, 17, LevelData.textColor, LevelData.textOutlineColor);

        GameCore.font.drawString(g, new StringBuffer().append(GameStrings.attributeNames[1]).append(":").append(GamePreConfig.getInstance().getIntelligence()).toString(), screenWidth / 2 + 40, screenHeight / 2 - 40 - GameCore.font.lineHeight(g) / 2, 17, LevelData.textColor, LevelData.textOutlineColor);

        GameCore.font.drawString(g, new StringBuffer().append(GameStrings.attributeNames[2]).append(":").append(GamePreConfig.getInstance().getAgility()).toString(), screenWidth / 2 - 40, screenHeight / 2 - 10 - GameCore.font.lineHeight(g) / 2, 17, LevelData.textColor, LevelData.textOutlineColor);

        GameCore.font.drawString(g, new StringBuffer().append(GameStrings.attributeNames[3]).append(":").append(GamePreConfig.getInstance().getStamina()).toString(), screenWidth / 2 + 40, screenHeight / 2 - 10 - GameCore.font.lineHeight(g) / 2, 17, LevelData.textColor, LevelData.textOutlineColor);

        // Scrolls one row per drawn frame, so after a wrap from the last slot to slot 0 the page
        // climbs back over several frames until the selection is visible.
        if (inventoryIndex >= inventoryScroll + inventoryPageSize) {
            inventoryScroll += inventoryRowSize;
        }

        if (inventoryIndex < inventoryScroll) {
            inventoryScroll -= inventoryRowSize;
        }

        // Slots shown on this page: capacity minus the first shown slot, capped at one page of 15.
        int itemCount = GamePreConfig.getInstance().getBagCapacity() - inventoryScroll;

        if (itemCount > inventoryPageSize) {
            itemCount = inventoryPageSize;
        }

        for (int i = inventoryScroll; i < itemCount + inventoryScroll; i++) {
            // Rows are counted from the top of the page and drawn 32 pixels apart (row shifted
            // left by 5), columns 30 pixels apart.
            int row = i / inventoryRowSize - inventoryScroll / inventoryRowSize;
            int col = i % inventoryRowSize;

            if (inventoryIndex == i) {
                Draw.drawImage(g, ImageCache.images[107], offsetX + 55 + col * 30, offsetY + 185 + (row << 5), 3);
            } else {
                Draw.drawImage(g, ImageCache.images[116], offsetX + 55 + col * 30, offsetY + 185 + (row << 5), 3);
            }

            if ((inventoryItems != null) && (i < inventoryItems.length)) {
                GameCore.digits.drawFrame(g, ImageCache.images[108], offsetX + 55 + col * 30, offsetY + 185 + (row << 5), LevelData.itemIcons[inventoryItems[i]], 33, 3);
            }
        }

        // Row count is capacity / 5 rounded up: a capacity of 12 gives 3 rows.
        int rows = GamePreConfig.getInstance().getBagCapacity();

        rows /= inventoryRowSize;

        if (GamePreConfig.getInstance().getBagCapacity() % inventoryRowSize != 0) {
            rows++;
        }

        int yOffset = ImageCache.images[73].getHeight() - ImageCache.images[74].getHeight();

        // Thumb position by row: with 3 rows and the cursor on slot 7 (row 1), the thumb sits
        // halfway down the track; it is clamped to the track end.
        yOffset = inventoryIndex / inventoryRowSize * yOffset / (rows - 1);

        if (yOffset > ImageCache.images[73].getHeight() - ImageCache.images[74].getHeight()) {
            yOffset = ImageCache.images[73].getHeight() - ImageCache.images[74].getHeight();
        }

        Draw.drawImage(g, ImageCache.images[73], screenWidth / 2 + 73, screenHeight / 2, 20);

        Draw.drawImage(g, ImageCache.images[74], screenWidth / 2 + 73, screenHeight / 2 + yOffset, 20);

        if ((inventoryItems != null) && (inventoryIndex < inventoryItems.length)) {
            Painter.instance.drawCenter(g, ImageCache.images[117]);
        }

        Painter.instance.drawBottom(g, ImageCache.images[78]);
    }

    /**
     * Wraps around both ends of the shop list.
     */
    private void moveShopCursor(int movement) {
        shopIndex += movement;

        if (shopIndex < 0) {
            shopIndex = LevelData.shopItems.length - 1;
        } else if (shopIndex >= LevelData.shopItems.length) {
            shopIndex = 0;
        }
    }

    /**
     * Wraps around both ends of the barracks list.
     */
    private void moveBarracksCursor(int movement) {
        barracksIndex += movement;

        if (barracksIndex < 0) {
            barracksIndex = LevelData.barracksUnits.length - 1;
        } else if (barracksIndex >= LevelData.barracksUnits.length) {
            barracksIndex = 0;
        }
    }

    /**
     * Barracks screen; the list, scroll window and scrollbar work as on the shop screen, with
     * barracksIndex mapped through LevelData.barracksUnits to the unit type.
     */
    private void renderBarracks(Graphics g) {
        drawFrame(g);

        GameCore.font.drawString(g, "兵  营", screenWidth / 2, screenHeight / 2 - 127 - GameCore.font.lineHeight(g) / 2, 17, LevelData.titleColor, LevelData.titleOutlineColor);

        GameCore.font.drawString(g, new StringBuffer().append("称号:").append(GameStrings.itemTexts[LevelData.barracksUnits[barracksIndex]][0]).append(" ").append("等级:").append(1).toString(), screenWidth / 2 + 23, screenHeight / 2 - 96 - GameCore.font.lineHeight(g) / 2, 17, LevelData.textColor, LevelData.textOutlineColor);

        GameCore.textBox.drawTextBox(g, GameStrings.itemTexts[LevelData.barracksUnits[barracksIndex]][1], screenWidth / 2 - 35, screenHeight / 2 - 75 - GameCore.font.lineHeight(g) / 2, 115, 30, LevelData.textColor, LevelData.textOutlineColor, 0);

        GameCore.digits.drawFrame(g, ImageCache.images[108], screenWidth / 2 - 58, screenHeight / 2 - 85, LevelData.barracksUnits[barracksIndex], 33, 3);

        GameCore.font.drawString(g, "名 称", screenWidth / 2 - 50, screenHeight / 2 - 50, 17, LevelData.titleColor, LevelData.titleOutlineColor);
        GameCore.font.drawString(g, "价 格", screenWidth / 2 + 50, screenHeight / 2 - 50, 17, LevelData.titleColor, LevelData.titleOutlineColor);

        if (barracksIndex + 1 - barracksVisibleRows > barracksScroll) {
            barracksScroll = barracksIndex + 1 - barracksVisibleRows;
        } else if (barracksIndex < barracksScroll) {
            barracksScroll = barracksIndex;
        }

        GameCore.font.drawString(g, new StringBuffer().append("持有金额:").append(gold).toString(), screenWidth / 2, screenHeight / 2 + 87, 17, LevelData.titleColor, LevelData.titleOutlineColor);

        for (int i = 0; i < barracksVisibleRows; i++) {
            int width = screenWidth / 2;
            int height = (screenHeight / 2 - 20) + i * 23;

            if (i + barracksScroll == barracksIndex) {
                Draw.drawImage(g, ImageCache.images[71], width, height, 3);

                GameCore.font.drawString(g, GameStrings.itemTexts[LevelData.barracksUnits[i + barracksScroll]][0], (width - 62), height - GameCore.font.lineHeight(g) / 2, 20, LevelData.selectedColor, LevelData.selectedOutlineColor);

                GameCore.font.drawString(g, new StringBuffer().append(LevelData.unitPrices[LevelData.barracksUnits[i + barracksScroll]]).append("").toString(), width + 62, (height - GameCore.font.lineHeight(g) / 2), 24, LevelData.selectedColor, LevelData.selectedOutlineColor);
            } else {
                Draw.drawImage(g, ImageCache.images[72], width, height, 3);

                GameCore.font.drawString(g, GameStrings.itemTexts[LevelData.barracksUnits[i + barracksScroll]][0], (width - 62), height - GameCore.font.lineHeight(g) / 2, 20, LevelData.normalColor, LevelData.textOutlineColor);

                GameCore.font.drawString(g, new StringBuffer().append(LevelData.unitPrices[LevelData.barracksUnits[i + barracksScroll]]).append("").toString(), width + 62, (height - GameCore.font.lineHeight(g) / 2), 24, LevelData.normalColor, LevelData.textOutlineColor);
            }
        }

        int yOffset = barracksIndex * (ImageCache.images[73].getHeight() - ImageCache.images[74].getHeight()) / (LevelData.barracksUnits.length - 1);

        Draw.drawImage(g, ImageCache.images[73], screenWidth / 2 + 75, screenHeight / 2 - 25, 20);
        Draw.drawImage(g, ImageCache.images[74], screenWidth / 2 + 75, screenHeight / 2 - 25 + yOffset, 20);

        Painter.instance.drawCenter(g, ImageCache.images[110]);
        Painter.instance.drawBottom(g, ImageCache.images[78]);
    }

    /**
     * Starts a flashDuration-long jitter of the HUD shield icon.
     */
    public final void startFlash() {
        flashActive = true;

        flashStart = GameCore.time;
    }

    /**
     * Top HUD: slides the panel one step per interval toward its target, then draws gold, lives,
     * waves left, enemies left and the minimap with structures, units, cards, the view rectangle
     * and spawn rings.
     */
    private void renderHud(Graphics graphic) {
        if (panelOpen) {
            if (panelOffset != 0) {
                if (GameCore.time - lastPanelScrollTime >= panelScrollInterval) {
                    lastPanelScrollTime = GameCore.time;
                    panelOffset += panelScrollStep;

                    if (panelOffset > 0) {
                        panelOffset = 0;
                    }
                }
            }
        } else if (panelOffset != panelClosedOffset) {
            if (GameCore.time - lastPanelScrollTime >= panelScrollInterval) {
                lastPanelScrollTime = GameCore.time;
                panelOffset -= panelScrollStep;

                if (panelOffset < panelClosedOffset) {
                    panelOffset = panelClosedOffset;
                }
            }
        }

        Draw.drawImage(graphic, ImageCache.images[79], 20, 20 + panelOffset, 3);
        Draw.drawImage(graphic, ImageCache.images[84], 20, 20 + panelOffset, 3);

        // the shown gold counts up towards the real amount
        if (shownGold < gold) {
            // Gold 288 rising to 300 shows 293, 298, 299, 300: steps of 5 while more than 5 short,
            // then 1. A drop shows at once.
            int difference = gold - shownGold;

            if (difference > 5) {
                shownGold += 5;
            } else {
                ++shownGold;
            }
        } else if (shownGold > gold) {
            shownGold = gold;
        }

        GameCore.digits.drawValue(graphic, ImageCache.images[92], shownGold, 20, 40 + panelOffset, 0, 4, 3);

        int flashOffsetX = 0;
        int flashOffsetY = 0;

        if (flashActive) {
            if (GameCore.time - flashStart >= flashDuration) {
                flashActive = false;
            }

            flashOffsetX = GameCore.random(3);
            flashOffsetY = GameCore.random(3);
        }

        Draw.drawImage(graphic, ImageCache.images[85], flashOffsetX + 15, flashOffsetY + 55 + panelOffset, 3);

        Draw.drawImage(graphic, ImageCache.images[105], 30, 55 + panelOffset, 3);

        int healthImageId = 93;

        // At 10 lives or fewer the lives digits use a different image.
        if (health <= 10) {
            healthImageId = 94;
        }

        GameCore.digits.drawDigits(graphic, ImageCache.images[healthImageId], health, 35, 55 + panelOffset, 1, 6);

        Draw.drawImage(graphic, ImageCache.images[79], 50, 20 + panelOffset, 3);
        Draw.drawImage(graphic, ImageCache.images[86], 50, 20 + panelOffset, 3);

        GameCore.digits.drawDigits(graphic, ImageCache.images[95], wavesLeft, 50, 40 + panelOffset, 0, 3);

        Draw.drawImage(graphic, ImageCache.images[79], 80, 20 + panelOffset, 3);
        Draw.drawImage(graphic, ImageCache.images[87], 80, 20 + panelOffset, 3);

        GameCore.digits.drawDigits(graphic, ImageCache.images[95], enemiesLeft, 80, 40 + panelOffset, 0, 3);

        int mapX = Scene.screenWidth - 60;
        int mapY = 3 + panelOffset;

        Draw.drawImage(graphic, ImageCache.images[132], mapX, mapY, 20);
        // The stage minimap is centred inside the frame image, and map positions are divided by 16
        // from there on.
        mapX += (ImageCache.images[132].getWidth() - ImageCache.images[ImageCache.minimapIds[stage]].getWidth()) / 2;
        mapY += (ImageCache.images[132].getHeight() - ImageCache.images[ImageCache.minimapIds[stage]].getHeight()) / 2;

        Draw.drawImage(graphic, ImageCache.images[ImageCache.minimapIds[stage]], mapX, mapY, 20);

        // minimap is drawn at 1/16 of the map size
        int pointX = mapX + tower.x / 16;
        int pointY = mapY + tower.y / 16;

        graphic.setColor(80, 12, 16);
        graphic.drawRect(pointX, pointY, 2, 2);
        graphic.setColor(10, 170, 36);
        graphic.drawRect(mapX + gate.x / 16, mapY + gate.y / 16, 2, 2);

        graphic.setColor(0, 255, 0);
        for (int i = 0; i < allyUnits.size(); i++) {
            Sprite unit = (Soldier) allyUnits.elementAt(i);

            pointX = mapX + unit.x / 16;
            pointY = mapY + unit.y / 16;

            graphic.drawLine(pointX, pointY, pointX + 1, pointY);
            graphic.drawLine(pointX, pointY + 1, pointX + 1, pointY + 1);
        }

        graphic.setColor(255, 0, 0);
        for (int i = 0; i < enemyUnits.size(); i++) {
            Sprite enemyUnit = (Enemy) enemyUnits.elementAt(i);

            pointX = mapX + enemyUnit.x / 16;
            pointY = mapY + enemyUnit.y / 16;

            graphic.drawLine(pointX, pointY, pointX, pointY);
        }
        graphic.setColor(0, 255, 0);

        graphic.drawRect(mapX + player.x / 16, mapY + player.y / 16, 2, 2);
        graphic.setColor(255, 255, 0);
        for (int i = 0; i < cards.size(); i++) {
            MapObject item = (CardItem) cards.elementAt(i);

            pointX = mapX + item.x / 16;
            pointY = mapY + item.y / 16;

            graphic.drawLine(pointX, pointY, pointX + 1, pointY);
            graphic.drawLine(pointX, pointY + 1, pointX + 1, pointY + 1);
        }

        graphic.setColor(200, 0, 0);

        // View rectangle on the minimap: the scroll position and screen size divided by 16,
        // widened by a margin.
        graphic.drawRect(mapX + TileMap.instance.getScrollX() / 16 - 1, mapY + TileMap.instance.getScrollY() / 16 - 1, screenWidth / 16 + 4, screenHeight / 16 + 4);

        // During a countdown a ring pulses on the spawn point of the next wave; once spawnIndex
        // has passed the table, rings are drawn on every spawn point.
        switch (waveState) {
            case 0:
                graphic.setColor(255, 255, 0);
                if (spawnIndex < PathData.spawnPoints[stage].length) {
                    pointX = mapX + PathData.spawnPoints[stage][spawnIndex][0] / 16;
                    pointY = mapY + PathData.spawnPoints[stage][spawnIndex][1] / 16;

                    graphic.drawArc(pointX - ringSizes[gunFrame] / 2, pointY - ringSizes[gunFrame] / 2, ringSizes[gunFrame], ringSizes[gunFrame], 0, 360);
                } else {
                    for (int i = 0; i < spawnIndex; i++) {
                        pointX = mapX + PathData.spawnPoints[stage][i][0] / 16;
                        pointY = mapY + PathData.spawnPoints[stage][i][1] / 16;

                        graphic.drawArc(pointX - ringSizes[gunFrame] / 2, pointY - ringSizes[gunFrame] / 2, ringSizes[gunFrame], ringSizes[gunFrame], 0, 360);
                    }
                }

                if (GameCore.time - lastGunFrameTime >= gunFrameInterval) {
                    lastGunFrameTime = GameCore.time;
                    gunFrame++;

                    if (gunFrame >= ringSizes.length) {
                        gunFrame = 0;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Moves the view so the target is centred, then converts the target to screen coordinates. A
     * target in the lower half gets its panel and arrow above it, otherwise below; the panel's
     * left edge is kept at 0 or more.
     */
    private static void drawBubble(Graphics g, int tx, int ty, String text) {
        TileMap.instance.setViewPosition(tx - (Scene.screenWidth / 2), ty - (Scene.screenHeight / 2), false);

        tx -= TileMap.instance.getScrollX();
        ty -= TileMap.instance.getScrollY();

        if (ty > Scene.screenHeight / 2) {
            int recordX = 0;

            if (tx - (Scene.gameWidth - 40) / 2 < 0) {
                recordX = 0;
            } else {
                recordX = tx - (Scene.gameWidth - 40) / 2;
            }

            int recordY = ty - (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(g) - ImageCache.images[134].getHeight() - 15;

            Painter.instance.drawPanel(g, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, recordX, recordY, gameWidth - 40, (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(g), 0);

            Draw.drawImage(g, ImageCache.images[134], tx, ty - 16, 33);
            GameCore.textBox.drawText(g, text, recordX + 10, recordY + GameCore.font.lineHeight(g) / 2, gameWidth - 60, gameHeight, LevelData.textColor, LevelData.textOutlineColor, 1, 0);
        } else {
            int recordX = 0;

            if (tx - (Scene.gameWidth - 40) / 2 < 0) {
                recordX = 0;
            } else {
                recordX = tx - (Scene.gameWidth - 40) / 2;
            }

            int recordY = ty + ImageCache.images[134].getHeight() + 15;

            Painter.instance.drawPanel(g, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor, recordX, recordY, gameWidth - 40, (GameCore.textBox.getLayout(0)[3] + 1) * GameCore.font.lineHeight(g), 0);

            Draw.drawTransformed(g, ImageCache.images[134], tx, ty + 16, 17, 3);
            GameCore.textBox.drawText(g, text, recordX + 10, recordY + GameCore.font.lineHeight(g) / 2, gameWidth - 60, gameHeight, LevelData.textColor, LevelData.textOutlineColor, 1, 0);
        }
    }

    private static void drawFill(Graphics graphic) {
        Painter.fillBackground(graphic, ImageCache.images[68]);
    }

    /**
     * Common frame of the shop, barracks and bag screens: background, header images and the item
     * icon slot.
     */
    private void drawFrame(Graphics graphic) {
        Draw.drawImage(graphic, ImageCache.images[69], screenWidth / 2, screenHeight / 2 - 129, 3);

        drawFill(graphic);

        Draw.drawImage(graphic, ImageCache.images[70], screenWidth / 2, screenHeight / 2 - 82, 3);

        Draw.drawImage(graphic, ImageCache.images[107], screenWidth / 2 - 58, screenHeight / 2 - 85, 3);
    }

    /**
     * Builds a level for the current stage. The map must be initialised before the marker scan
     * below, and the cursor and player are placed last, on the base found by that scan.
     */
    private void initLevel() {
        TileMap.instance.initLevel(stage);

        AStarQueue.instance.init(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 11);

        player = new Chaser();
        cannon = new Explosion();

        // Deep copy of the stage's wave table, because updateAsync lowers the counts in field 1
        // while spawning; the PathData table stays intact for later loads.
        waves = new int[PathData.waveTables[stage].length][][];
        for (int i = 0; i < waves.length; i++) {
            waves[i] = new int[PathData.waveTables[stage][i].length][];

            for (int j = 0; j < waves[i].length; j++) {
                waves[i][j] = new int[PathData.waveTables[stage][i][j].length];

                for (int k = 0; k < waves[i][j].length; k++) {
                    // after the intro every group spawns twice as many units
                    if ((GameConfig.getInstance().isIntroDone()) && (k == 1)) {
                        // A count of 4 in PathData becomes 8 after the intro; the enemy type in
                        // field 0 is copied unchanged.
                        waves[i][j][k] = (PathData.waveTables[stage][i][j][k] << 1);
                    } else {
                        waves[i][j][k] = PathData.waveTables[stage][i][j][k];
                    }
                }
            }
        }

        spawnIndex = 0;
        waveState = 0;
        waveFinished = false;
        waveIndex = 0;

        // Starting gold is 300 plus any bonus earned by an A rating, which is cleared so it
        // applies to one level only.
        gold = 300 + GamePreConfig.getInstance().getBonusGold();
        GamePreConfig.getInstance().setBonusGold(0);

        // Stamina 40 gives 20 lives; an odd stamina rounds down.
        health = GamePreConfig.getInstance().getStamina() / 2;
        // One countdown per wave, so wavesLeft starts at the number of waves.
        wavesLeft = waves.length;

        unitStats = new int[5];

        // Scans every tile for markers: type 0 places the gate, 1 the tower, 2 the base and 3 adds
        // a card. For types 0 to 2 a later marker replaces an earlier one, while cards accumulate.
        for (int i = 0; i < TileMap.instance.rows; i++) {
            for (int j = 0; j < TileMap.instance.columns; j++) {
                int markerType = MapData.markerType(MapData.instance.tiles[i][j]);

                if (markerType >= 0) {
                    switch (markerType) {
                        default:
                            break;
                        case 0:
                            gate = new Barrack(markerType, i, j);
                            break;
                        case 1:
                            tower = new Turret(markerType, i, j);
                            break;
                        case 2:
                            base = new Wall(markerType, i, j);
                            break;
                        case 3:
                            cards.addElement(new CardItem(markerType, i, j));
                    }
                }
            }
        }

        cursorX = base.x;
        cursorY = base.y;

        player.setPosition(cursorX, cursorY);
        player.active = true;
    }

    /**
     * Resets the dialog, menu cursor and sub-state, then enters screen 0; setState then redirects
     * to later screens when the tutorial does not apply.
     */
    public final void openScreen(int screenId) {
        GameState.state = -1;
        GameState.cursor = 0;

        setSubState(-1);
        setState(0);
    }

    /**
     * Runs the per-screen setup for the requested screen, then records it in GameState.screen.
     * Redirects call setState again and return, so only the final screen is recorded: after the
     * intro, setState(0) passes to 1 and then to 2, and screen 2 is stored.
     */
    private void setState(int state) {
        switch (state) {
            default:
                break;
            case 3:
                // Without a special unit for this stage the briefing is skipped straight to play.
                if (specialUnitIndex == -1) {
                    setState(4);

                    return;
                }

                Painter.instance.clearText();

                break;
            case 0:
                if ((GameConfig.getInstance().isIntroDone()) || (GameConfig.getInstance().getLevel() != 0)) {
                    setState(1);

                    return;
                }
                tutorialPage = 0;

                Painter.instance.clearText();

                break;
            case 1:
                if ((GameConfig.getInstance().isIntroDone()) || (GameConfig.getInstance().getLevel() != 0)) {
                    setState(2);

                    return;
                }
                // Centres the view on the cursor before the tutorial draws its panels over the
                // play field.
                updateScroll();
                introStep = 0;

                Painter.instance.clearText();

                break;
            case 2:
                introState = 0;

                Painter.instance.clearText();

                break;
            case 6:
                barracksIndex = 0;
                barracksScroll = 0;

                Painter.instance.clearText();

                break;
            case 4:
                Painter.instance.clearText();

                break;
            case 7:
                // Flattens the stored counts into one entry per owned item: counts {2, 0, 1} give
                // [0, 0, 2]. The cursor is pulled back to the last item when it points past the
                // list; with an empty bag the list is null and the cursor is 0.
                int[] levels = GamePreConfig.getInstance().getUnlockLevels();
                int total = 0;

                for (int i = 0; i < levels.length; i++) {
                    total += levels[i];
                }

                if (inventoryIndex >= total) {
                    inventoryIndex = total - 1;

                    if (inventoryIndex < 0) {
                        inventoryIndex = 0;
                    }
                }

                if (total == 0) {
                    inventoryItems = null;
                } else {
                    inventoryItems = new int[total];

                    int index = 0;

                    for (int i = 0; i < levels.length; i++) {
                        for (int k = 0; k < levels[i]; k++) {
                            inventoryItems[(index++)] = i;
                        }
                    }
                }

                Painter.instance.clearText();

                break;
            case 5:
                // The shop and barracks always reopen at their first entry.
                shopIndex = 0;
                shopScroll = 0;

                Painter.instance.clearText();

                break;
            case 8:
                // Restarts the slide-in and allows the rating reward again.
                rewardGiven = false;
                hintIndex = 0;

                Painter.instance.clearText();

                break;
            case 9:
                Painter.instance.clearText();

                break;
            case 11:
                setSubState(-1);
                GameState.cursor = 0;

                Painter.instance.clearText();

                break;
            case 10:
                hintIndex = 0;

                Painter.instance.clearText();
        }

        GameState.screen = state;
    }

    /**
     * Applies a pause-menu choice. 0 resumes play and stores -1 so the menu reopens on the list; 3
     * opens the quit dialog and leaves the sub-state unchanged; 1 loads the current music setting
     * into the working copy.
     */
    private void setSubState(int subState) {
        switch (subState) {
            case 0:
                setState(4);

                subState = -1;

                break;
            case 3:
                GameState.state = 0;
                return;
            case 1:
                musicEnabled = AssetTable.musicEnabled;
                break;
            default:
                break;
        }

        GameState.subState = subState;
    }

    /**
     * Wraps the pause-menu cursor over its four entries, 0 to 3.
     */
    private static void cycleIndex(int offset) {
        GameState.cursor += offset;

        if (GameState.cursor < 0) {
            GameState.cursor = 3;
        }
        if (GameState.cursor > 3) {
            GameState.cursor = 0;
        }
    }

    /**
     * Opens the pause menu from the play screen only; the key reset keeps held keys from acting in
     * the menu.
     */
    public final void openMenu() {
        switch (GameState.screen) {
            default:
                break;
            case 4:
                GameEngine.instance.resetKeys();

                setState(11);
        }
    }

    /**
     * Prepares a level: clears all unit and effect lists and the spawn queue, picks the stage,
     * builds the image list, loads the images and then calls initLevel.
     */
    public final void load() {
        enemyUnits.removeAllElements();
        missiles.removeAllElements();
        allyUnits.removeAllElements();
        overlays.removeAllElements();
        cards.removeAllElements();
        fireballs.removeAllElements();
        spawnQueue.removeAllElements();

        if (GameConfig.getInstance().isIntroDone()) {
            // After the intro campaign, the stage is GameCore.randomBetween(1, 12); during it, the
            // stored level number is used.
            stage = GameCore.randomBetween(1, 12);
        } else {
            stage = GameConfig.getInstance().getLevel();
        }

        // Each load appends at least the stage image and minimap ids, so after the first load the
        // size differs from the base list and the list is rebuilt from imageIdList on each load.
        if (imageIds.size() != imageIdList.length) {
            imageIds.removeAllElements();

            for (int i = 0; i < imageIdList.length; i++) {
                imageIds.addElement(new Integer(imageIdList[i]));
            }
        }

        // The tutorial slide images are added only for the first level of the intro campaign,
        // which is where setState shows them.
        if ((!GameConfig.getInstance().isIntroDone()) && (GameConfig.getInstance().getLevel() == 0)) {
            for (int i = 0; i < ImageCache.tutorialPageIds.length; i++) {
                imageIds.addElement(new Integer(ImageCache.tutorialPageIds[i]));
            }
        }

        imageIds.addElement(new Integer(ImageCache.stageImageIds[stage]));
        specialUnitIndex = -1;
        // A blank first stage note means no special unit; otherwise the trimmed note is parsed as
        // an index into ImageCache.specialUnitIds.
        if (!GameStrings.stageNotes[stage][0].trim().equals("")) {
            specialUnitIndex = Integer.parseInt(GameStrings.stageNotes[stage][0].trim());

            imageIds.addElement(new Integer(ImageCache.specialUnitIds[specialUnitIndex]));
        }

        imageIds.addElement(new Integer(ImageCache.minimapIds[stage]));

        ImageCache.loadImages(imageIds);

        initLevel();
    }

    public final void unload() {
        // Releases the same ids that load passed to loadImages.
        ImageCache.releaseImages(imageIds);
    }

    public final void onHide() {
        // Hiding the scene during play opens the pause menu.
        openMenu();
    }
}
