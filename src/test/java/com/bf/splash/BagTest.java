package com.bf.splash;

import static com.bf.engine.Phone.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bf.camera.Wall;
import com.bf.config.GamePreConfig;
import com.bf.effect2.Explosion;
import com.bf.engine.Phone;
import com.bf.game.unit.Enemy;
import com.bf.levels.LevelData;
import com.bf.settings.GameState;
import com.bf.unit.player.Soldier;

import java.util.Vector;

import org.junit.Test;

/** Job 15: the bag and its items. */
public class BagTest {

    /** Opens the bag, moves the cursor right over the given number of slots and confirms the item's use. */
    public static void useItem(int moves) {
        // '0' opens the bag (screen 7). Each RIGHT moves the cursor one slot.
        ResultTest.press('0', () -> GameState.screen == 7);
        for (int i = 0; i < moves; i++) {
            Phone.press(Phone.RIGHT);
        }
        // The first left soft key asks for confirmation (state 4); the second uses the item and
        // returns to play (screen 4).
        ResultTest.press(Phone.LEFT_SOFT, () -> GameState.state == 4);
        ResultTest.press(Phone.LEFT_SOFT, () -> GameState.screen == 4);
    }

    public static int hp(Enemy enemy) {
        return ((Integer) get(enemy, "hp")).intValue();
    }

    @Test
    public void job15UsesBombsFreezeLevelUpAndReinforcements() {
        GameScene game = ResultTest.play(1);
        // One each of five items. The bag lists only non-zero entries, so after a use the next
        // item sits at slot 0. All eight entries are zero at the end.
        GamePreConfig.getInstance().setUnlockLevels(new int[] {1, 0, 0, 1, 0, 1, 1, 1});
        Enemy enemy = ResultTest.spawn(new Enemy(0, 0));
        Enemy far = ResultTest.spawn(new Enemy(0, 1));
        Phone.waitFor("the enemies on their lanes", () -> enemy.x != 0 && far.x != 0);

        Explosion cannon = (Explosion) get(game, "cannon");
        useItem(0);
        assertTrue(cannon.isArmed());
        game.cursorX = enemy.x + 10;
        game.cursorY = enemy.y - 10;
        Phone.press(Phone.SELECT);
        // Both enemies start at 700 hp. The one in the blast drops to 200; the far one is
        // untouched.
        Phone.waitFor("the blast", () -> hp(enemy) < 700);
        assertEquals(200, hp(enemy));
        assertEquals(700, hp(far));

        // The last bomb stays armed while the bag, rebuilt without bombs, is opened and closed. This
        // multi-loop bomb hits again on its next loop, and only what is in its blast.
        Phone.waitFor("the end of the blast", () -> get(cannon, "state").equals(0));
        useItem(0);
        ResultTest.press('0', () -> GameState.screen == 7);
        ResultTest.press(Phone.RIGHT_SOFT, () -> GameState.screen == 4);
        assertTrue(cannon.isArmed());
        game.cursorX = far.x + 10;
        game.cursorY = far.y - 10;
        Phone.press(Phone.SELECT);
        Phone.waitFor("the first loop", () -> hp(far) < 700);
        // The first loop deals bombDamage[3][0]; the second brings the far enemy to 0 and misses
        // the other.
        assertEquals(700 - LevelData.bombDamage[3][0], hp(far));
        Phone.waitFor("the second loop", () -> hp(far) == 0);
        assertEquals(200, hp(enemy));

        useItem(0);
        assertTrue(game.timeFrozen);
        assertEquals("时间已经暂停", ResultTest.message());
        int x = enemy.x;
        Phone.sleep(500);
        // Frozen time: no movement in 500 ms.
        assertEquals(x, enemy.x);

        // The level up is the last of two items; afterwards the cursor rests on the one left.
        Soldier rookie = new Soldier(0);
        Soldier veteran = new Soldier(0);
        veteran.level = 2;
        game.allyUnits.addElement(rookie);
        game.allyUnits.addElement(veteran);
        useItem(1);
        // The rookie rises from 0 to 1; the veteran at 2 is not raised.
        assertEquals(1, rookie.level);
        assertEquals(2, veteran.level);

        useItem(0);
        assertEquals(((Wall) get(game, "base")).x, game.cursorX);
        Vector queue = (Vector) get(game, "spawnQueue");
        assertEquals(2, queue.size());
        assertEquals(2, ((Soldier) queue.elementAt(1)).level);
        // Every item has been used once, so all eight entries are back to zero.
        assertArrayEquals(new int[8], GamePreConfig.getInstance().getUnlockLevels());
    }
}
