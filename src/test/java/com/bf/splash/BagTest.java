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
import com.bf.settings.GameState;
import com.bf.unit.player.Soldier;

import java.util.Vector;

import org.junit.Test;

/** Job 15: the bag and its items. */
public class BagTest {

    /** Opens the bag, selects the first item and confirms its use. */
    public static void useFirstItem() {
        ResultTest.press('0', () -> GameState.screen == 7);
        ResultTest.press(Phone.LEFT_SOFT, () -> GameState.state == 4);
        ResultTest.press(Phone.LEFT_SOFT, () -> GameState.screen == 4);
    }

    public static int hp(Enemy enemy) {
        return ((Integer) get(enemy, "hp")).intValue();
    }

    @Test
    public void job15UsesABombFreezeReinforcementsAndLevelUp() {
        GameScene game = ResultTest.play(1);
        GamePreConfig.getInstance().setUnlockLevels(new int[] {1, 0, 0, 0, 0, 1, 1, 1});
        Enemy enemy = ResultTest.spawn(new Enemy(0, 0));
        Phone.waitFor("the enemy on its lane", () -> enemy.x != 0);

        useFirstItem();
        assertTrue(((Explosion) get(game, "cannon")).isArmed());
        game.cursorX = enemy.x + 10;
        game.cursorY = enemy.y - 10;
        Phone.press(Phone.SELECT);
        Phone.waitFor("the blast", () -> hp(enemy) < 700);
        assertEquals(200, hp(enemy));

        useFirstItem();
        assertTrue(game.timeFrozen);
        assertEquals("时间已经暂停", ResultTest.message());
        int x = enemy.x;
        Phone.sleep(500);
        assertEquals(x, enemy.x);

        useFirstItem();
        assertEquals(((Wall) get(game, "base")).x, game.cursorX);
        Vector queue = (Vector) get(game, "spawnQueue");
        assertEquals(2, queue.size());
        assertEquals(2, ((Soldier) queue.elementAt(1)).level);

        Soldier rookie = new Soldier(0);
        Soldier veteran = new Soldier(0);
        veteran.level = 2;
        game.allyUnits.addElement(rookie);
        game.allyUnits.addElement(veteran);
        useFirstItem();
        assertEquals(1, rookie.level);
        assertEquals(2, veteran.level);
        assertArrayEquals(new int[8], GamePreConfig.getInstance().getUnlockLevels());
    }
}
