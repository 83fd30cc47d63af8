/*
 * Two tests run in name order and share the static soldier. The first buys a barracks unit, waits
 * for it to spawn once the hero leaves the base, then steers and upgrades it. The second moves
 * that same soldier near the spawn point and waits for its missiles to kill an enemy, so it needs
 * the first to have run.
 */
package com.bf.unit.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.effect2.Chaser;
import com.bf.effect2.HeroTest;
import com.bf.engine.Phone;
import com.bf.levels.LevelData;
import com.bf.settings.GameState;
import com.bf.splash.GameScene;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 13: the barracks, the queue at the base, steering, upgrading and the soldiers' missiles. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoldierTest {

    private static Soldier soldier;

    @Test
    public void a_aBoughtSoldierWaitsForTheBaseToClearThenIsSteeredAndUpgraded() {
        final GameScene game = HeroTest.game();
        Chaser hero = game.player;
        int baseX = hero.x, baseY = hero.y, gold = game.gold;
        Phone.press('1');
        assertEquals(6, GameState.screen);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, GameState.state);
        Phone.press(Phone.LEFT_SOFT);
        // The first barracks unit's price is taken off, so the expected gold also holds for the
        // upgrade check.
        gold -= LevelData.unitPrices[LevelData.barracksUnits[0]];
        assertEquals(gold, game.gold);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameState.screen);

        // The hero stands on the base, so the soldier stays queued until the hero walks off.
        Phone.sleep(500);
        assertEquals(0, game.allyUnits.size());
        // Clicking the hero's body box sets chasing, and holding LEFT walks it off the base so the
        // queued soldier can appear.
        HeroTest.click(hero.boxes[0]);
        assertTrue(hero.chasing);
        Phone.hold(Phone.LEFT, 1200);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the soldier at the base", new Phone.Check() {
            public boolean ok() {
                return game.allyUnits.size() == 1;
            }
        });
        // The soldier spawns exactly where the hero stood on the base.
        soldier = (Soldier) game.allyUnits.elementAt(0);
        assertEquals(baseX, soldier.x);
        assertEquals(baseY, soldier.y);

        Phone.sleep(200);
        HeroTest.click(soldier.boxes[0]);
        assertTrue(soldier.selected);
        Phone.hold(Phone.RIGHT, 500);
        assertTrue(soldier.x > baseX);
        // The first LEFT_SOFT opens the upgrade dialog (state 5), and the second confirms it,
        // setting level 1 and charging upgradeCosts[0].
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameState.state);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, soldier.level);
        assertEquals(gold - LevelData.upgradeCosts[0], game.gold);
        Phone.press(Phone.SELECT);
        assertFalse(soldier.selected);
    }

    @Test
    public void b_aSoldierFiresMissilesThatKillAnEnemyInRange() {
        final GameScene game = HeroTest.game();
        // The soldier stands by the stage's spawn point, out of the hero's range; the countdown is
        // skipped.
        soldier.setPosition(304, 120);
        Phone.press(Phone.LEFT_SOFT);
        final boolean[] fired = new boolean[1];
        Phone.waitFor("an enemy killed", new Phone.Check() {
            public boolean ok() {
                // The OR makes fired sticky, so a missile seen on any poll counts even if it is
                // gone once unitStats[0] records the kill.
                fired[0] |= game.missiles.size() > 0;
                return game.unitStats[0] > 0;
            }
        });
        assertTrue(fired[0]);
    }
}
