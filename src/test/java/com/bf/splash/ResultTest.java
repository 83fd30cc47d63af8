package com.bf.splash;

import static com.bf.engine.Phone.get;
import static com.bf.engine.Phone.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bf.config.GameConfig;
import com.bf.config.GamePreConfig;
import com.bf.engine.Phone;
import com.bf.game.unit.Enemy;
import com.bf.levels.Painter;
import com.bf.levels.PathData;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.GameState;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 18, 19 and 20: the win, the loss and the end of the campaign; the win and lose checks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest {
    /**
     * The first play opens the menu with Phone.toMenu. Later ones quit the running game back to
     * it.
     */
    private static boolean started;

    /** From the menu or play, stores the level and plays it through Continue up to the play screen. */
    public static GameScene play(int level) {
        if (!started) {
            started = true;
            Phone.toMenu(false);
        } else if (Phone.scene() == BF_MIDlet.instance.game && GameState.screen == 4) {
            press(Phone.RIGHT_SOFT, () -> GameState.screen == 11); // in-game menu
            // Up from row 0 wraps round to the last row, quit.
            press(Phone.UP, () -> GameState.cursor == 3); // its last row, quit
            // State 0 is the quit confirmation; the left soft key below confirms it.
            press(Phone.SELECT, () -> GameState.state == 0);
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.waitFor("the main menu", Phone::onMenuPage);
        // Stored before Continue, so that Continue plays this level.
        GameConfig.getInstance().setLevel(level);
        // Continue is row 1.
        while (GameState.selected != 1) {
            Phone.press(Phone.RIGHT);
        }
        Phone.selectAndPlay();
        toPlayScreen();
        // Enemies left carries over from the last level until the first wave sets it: none yet.
        BF_MIDlet.instance.game.enemiesLeft = 0;
        return BF_MIDlet.instance.game;
    }

    /** Presses a key and waits for what it does, so that no two presses meet in one tick. */
    public static void press(int key, Phone.Check done) {
        Phone.press(key);
        Phone.waitFor("key " + key, done);
    }

    /** Passes the stage card (and the special-unit note) with the confirm key. */
    public static void toPlayScreen() {
        Phone.waitFor("the play screen", () -> {
            boolean inGame = Phone.scene() == BF_MIDlet.instance.game;
            if (inGame && (GameState.screen == 2 || GameState.screen == 3)) {
                // Pressed on every poll, so a stage card and then a special-unit note are both
                // passed.
                Phone.press(Phone.LEFT_SOFT);
            }
            return inGame && GameState.screen == 4;
        });
    }

    public static void waitForScreen(int screen) {
        Phone.waitFor("screen " + screen, () -> GameState.screen == screen);
    }

    /** The message Painter.showText put up last (cleared when it has been shown). */
    public static String message() {
        return (String) get(Painter.instance, "text");
    }

    /** Adds an enemy as a wave does: it walks its lane and counts among the enemies left. */
    public static Enemy spawn(Enemy enemy) {
        enemy.active = true;
        // Counted, so no win is seen while it still walks.
        BF_MIDlet.instance.game.enemiesLeft++;
        BF_MIDlet.instance.game.enemyUnits.addElement(enemy);
        return enemy;
    }

    /** Puts an enemy on the last point of its lane, one step from costing a life. */
    static Enemy toPathEnd(Enemy enemy, int lane) {
        // The lane's points as {x, y}, indexed by stage and lane.
        int[][] path = PathData.polylines[BF_MIDlet.instance.game.stage][lane];
        set(enemy, "pathStep", path.length - 1);
        enemy.setPosition(path[path.length - 1][0], path[path.length - 1][1]);
        return enemy;
    }

    @Test
    public void aRatingBonusOnlyFromThirtyHealthAndAlsoAboveIt() {
        GameScene game = play(1);
        // One below 30: no bonus.
        game.health = 29;
        set(game, "wavesLeft", 0); // every wave over and nobody left: a win
        waitForScreen(8);
        // A bonus that stays 0 gives nothing to wait for, so a short wait has to do.
        Phone.sleep(500);
        assertEquals(0, GamePreConfig.getInstance().getBonusGold());
        // The left soft key on the win screen goes on to the next level.
        Phone.press(Phone.LEFT_SOFT);
        toPlayScreen();
        // 300 gold: the first win paid no bonus.
        assertEquals(300, game.gold);
        // Above 30 still earns the A rating's 200.
        game.health = 40;
        set(game, "wavesLeft", 0);
        waitForScreen(8);
        Phone.waitFor("the A rating", () -> GamePreConfig.getInstance().getBonusGold() == 200);
        Phone.press(Phone.LEFT_SOFT);
        toPlayScreen();
    }

    @Test
    public void checksWinOnlyWhenTheLastWaveIsOverAndLossAtZeroOrBelow() {
        GameScene game = play(1);
        Enemy last = spawn(new Enemy(0, 0));
        set(game, "wavesLeft", 0); // the last wave is out, its last enemy still walks
        Phone.sleep(500);
        // No win while an enemy of the last wave still walks.
        assertEquals(4, GameState.screen);
        // The shop stops play, so the enemy can be put at its lane's end without moving meanwhile.
        press('3', () -> GameState.screen == 5); // play stands still while the shop is open
        toPathEnd(last, 0);
        game.health = 1;
        // Closing the shop lets play run and the enemy arrive.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the last arrival", () -> game.health < 1);
        Phone.sleep(300);
        assertEquals("the last enemy took the last life", 9, GameState.screen);
        // The left soft key retries the level.
        Phone.press(Phone.LEFT_SOFT);
        toPlayScreen();
        game.health = 1;
        press('3', () -> GameState.screen == 5);
        spawn(toPathEnd(new Enemy(0, 0), 0)); // two arrivals in one tick, a walker between them
        spawn(new Enemy(0, 0));
        spawn(toPathEnd(new Enemy(0, 1), 1));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("two arrivals", () -> game.health < 1);
        Phone.sleep(300);
        // 1 - 2 = -1. Both arrivals count in the same tick, and the loss is checked after them.
        assertEquals(-1, game.health);
        assertEquals(9, GameState.screen);
        // The right soft key leaves the loss screen for the main menu.
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void job18WinShowsTheKillsPaysTheARatingAndSavesTheNextLevel() {
        GameScene game = play(1);
        GamePreConfig.getInstance().setStrength(1000); // a hero whose fireball kills at once
        Enemy last = spawn(new Enemy(0, 0));
        set(game, "wavesLeft", 0); // the last wave is out, its last enemy walks
        // Once it has moved off (0, 0), it stands on its lane.
        Phone.waitFor("the enemy on its lane", () -> last.x != 0);
        // The hero on the enemy, so its fireball hits.
        game.player.setPosition(last.x, last.y);
        waitForScreen(8);
        // Set back, so that later tests meet a normal hero.
        GamePreConfig.getInstance().setStrength(10);
        // The one kill counted.
        assertEquals(1, game.unitStats[0]);
        Phone.waitFor("the A rating", () -> GamePreConfig.getInstance().getBonusGold() == 200);
        assertEquals("评价 A 奖励*下局 +200 金", message());
        Phone.press(Phone.LEFT_SOFT);
        // The next level is saved before play starts on it.
        assertEquals(2, GameConfig.getInstance().getLevel());
        toPlayScreen();
        assertEquals(2, game.stage);
        // 300 + 200: the bonus is paid into the next level's gold, then spent.
        assertEquals(500, game.gold);
        assertEquals(0, GamePreConfig.getInstance().getBonusGold());
    }

    @Test
    public void job19LosesTheLastLifeThenRetriesOrGoesBackToTheMenu() {
        GameScene game = play(1);
        game.health = 1;
        spawn(toPathEnd(new Enemy(0, 0), 0));
        waitForScreen(9);
        // Exactly 0 is already a loss.
        assertEquals(0, game.health);
        Phone.press(Phone.LEFT_SOFT);
        toPlayScreen();
        assertEquals(1, game.stage);
        // A retry plays the same stage again with full health.
        assertEquals(30, game.health);
        game.health = 1;
        spawn(toPathEnd(new Enemy(0, 0), 0));
        waitForScreen(9);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", Phone::onMenuPage);
    }

    @Test
    public void job20TheLastLevelEndsTheCampaignThenStagesAreRandomAndWavesDoubled() {
        // Level 11 is the last of the campaign.
        GameScene game = play(11);
        set(game, "wavesLeft", 0); // every wave over and nobody left
        waitForScreen(10);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", Phone::onMenuPage);
        assertTrue(GameConfig.getInstance().isIntroDone());
        assertEquals(1, GameState.selected); // Continue
        Phone.selectAndPlay();
        toPlayScreen();
        assertTrue(game.stage >= 1 && game.stage <= 11);
        int[][][] waves = (int[][][]) get(game, "waves");
        // Waves are doubled after the campaign: a table entry of 3 becomes 6.
        assertEquals(2 * PathData.waveTables[game.stage][0][0][1], waves[0][0][1]);
    }
}
