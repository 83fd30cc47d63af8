/*
 * Gives the wave's first enemy exactly lethal damage in two hits, then follows it through dying to
 * its removal. The kill pays gold and counts a kill only when the dying animation ends, not at the
 * fatal hit.
 */
package com.bf.game.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bf.effect2.HeroTest;
import com.bf.engine.Phone;
import com.bf.levels.LevelData;
import com.bf.splash.GameScene;

import org.junit.Test;

/** Damage and the dying animation. */
public class EnemyTest {

    @Test
    public void theHitThatEmptiesHealthStartsDyingAndTheDeadAreRemovedAfterTheirAnimationForGold() {
        final GameScene game = HeroTest.game();
        // The countdown is skipped; the wave's first enemy walks down from the spawn point.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("an enemy on its path", new Phone.Check() {
            public boolean ok() {
                // y > 16 waits until the enemy has left the spawn point and is walking its path.
                return game.enemyUnits.size() > 0 && ((Enemy) game.enemyUnits.elementAt(0)).y > 16;
            }
        });
        final Enemy enemy = (Enemy) game.enemyUnits.elementAt(0);
        int kills = game.unitStats[enemy.type];
        int gold = game.gold;
        // One hit short of enemyHealth leaves 1 hp, so action stays 0; the last point then
        // switches it to 1.
        enemy.takeDamage(LevelData.enemyHealth - 1);
        assertEquals(0, enemy.action);
        enemy.takeDamage(1);
        assertEquals(1, enemy.action);
        int y = enemy.y;
        Phone.sleep(300);
        assertTrue(game.enemyUnits.contains(enemy));
        assertEquals(gold, game.gold);
        Phone.waitFor("the enemy removed", new Phone.Check() {
            public boolean ok() {
                return !game.enemyUnits.contains(enemy);
            }
        });
        assertTrue(enemy.animationFinished);
        // y is unchanged, so a dying enemy no longer moves.
        assertEquals(y, enemy.y);
        assertEquals(gold + LevelData.rewards[enemy.type], game.gold);
        assertEquals(kills + 1, game.unitStats[enemy.type]);
    }
}
