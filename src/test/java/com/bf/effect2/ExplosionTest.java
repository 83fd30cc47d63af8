package com.bf.effect2;

import static com.bf.engine.Phone.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bf.config.GamePreConfig;
import com.bf.engine.Phone;
import com.bf.game.unit.Enemy;
import com.bf.levels.LevelData;
import com.bf.splash.BagTest;
import com.bf.splash.GameScene;
import com.bf.splash.ResultTest;

import org.junit.Test;

/** Job 15's bombs: each kind from the bag damages the enemies in its blast, and only those. */
public class ExplosionTest {

    @Test
    public void everyBombKindDamagesTheEnemiesInItsBlast() {
        GameScene game = ResultTest.play(1);
        int[] kinds = {0, 1, 4, 3, 2}; // the long multi-loop blasts last
        Explosion cannon = (Explosion) get(game, "cannon");
        for (int i = 0; i < kinds.length; i++) {
            int kind = kinds[i];
            Phone.waitFor("the end of the last blast", () -> ((Integer) get(cannon, "state")).intValue() == 0);
            int[] bag = new int[8];
            bag[kind] = 1;
            GamePreConfig.getInstance().setUnlockLevels(bag);
            Enemy near = ResultTest.spawn(new Enemy(2, 0));
            Enemy far = ResultTest.spawn(new Enemy(2, 1));
            Phone.waitFor("the enemies on their lanes", () -> near.x != 0 && far.x != 0);
            BagTest.useFirstItem();
            assertTrue(cannon.isArmed());
            game.cursorX = near.x + 10;
            game.cursorY = near.y - 10;
            Phone.press(Phone.SELECT);
            Phone.waitFor("the blast of bomb " + kind, () -> BagTest.hp(near) < 700);
            assertEquals("bomb " + kind, 700 - LevelData.thresholdTable[kind][2], BagTest.hp(near));
            assertEquals(700, BagTest.hp(far));
            if (kind == 2 || kind == 3) { // these play many loops and hit again on each
                int second = 700 - 2 * LevelData.thresholdTable[kind][2];
                Phone.waitFor("the second loop of bomb " + kind, () -> BagTest.hp(near) <= second);
            }
        }
    }
}
