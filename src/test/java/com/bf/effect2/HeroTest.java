package com.bf.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.engine.Phone;
import com.bf.game.unit.Enemy;
import com.bf.splash.GameScene;
import com.bf.splash.TutorialTest;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Job 12: the hero is clicked, walked (not into rock) and released; it throws fireballs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroTest {

    private static GameScene game;

    /** Once per class: a new game on level 0, its tutorial and stage screens skipped. */
    public static GameScene game() {
        if (game == null) {
            game = TutorialTest.newGameInPlay(false);
        }
        return game;
    }

    /** Moves the cursor with the arrows until its hit box (2 x 10, 8 px below it) is on box, then clicks. */
    public static void click(int[] box) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            int dx = box[0] + box[2] / 2 - game().cursorX;
            // The 13 is the centre of the cursor's hit box: 8 px below the cursor plus half of its
            // 10 px height.
            int dy = box[1] + box[3] / 2 - (game().cursorY + 13);
            // Half the width minus 1 keeps the 2-px-wide hit box entirely inside the target.
            boolean onX = Math.abs(dx) < box[2] / 2 - 1;
            // dy may exceed half the target's height by 4, because the 10-px hit box still
            // overlaps then.
            if (onX && Math.abs(dy) < box[3] / 2 + 4) {
                break;
            }
            assertTrue("cursor not on target", System.currentTimeMillis() < end);
            // Aligns x first, then y. Shorter holds near the target keep the accelerating cursor
            // from overshooting.
            int d = Math.abs(onX ? dy : dx);
            int key = onX ? (dy > 0 ? Phone.DOWN : Phone.UP) : (dx > 0 ? Phone.RIGHT : Phone.LEFT);
            Phone.hold(key, d > 60 ? 600 : d > 30 ? 400 : 150);
        }
        Phone.sleep(150);
        Phone.press(Phone.SELECT);
    }

    /** Places the hero (a precondition), then takes control of it by clicking it. */
    public static Chaser takeHeroAt(int x, int y) {
        Chaser hero = game().player;
        hero.setPosition(x, y);
        Phone.sleep(200);
        click(hero.boxes[0]);
        assertTrue(hero.chasing);
        return hero;
    }

    /** Holds 5 for several update ticks: control changes once, at the press, and stays so. */
    private static void holdFive(Chaser hero, boolean taken) {
        // Press and release are sent separately so the key stays down across several ticks.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed('5');
        Phone.sleep(150);
        for (int i = 0; i < 8; i++) {
            assertEquals(taken, hero.chasing);
            Phone.sleep(50);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased('5');
        Phone.sleep(100);
    }

    @Test
    public void a_heroIsTakenWalkedAndReleasedAndItsFireballsKillAnEnemyInRange() {
        Chaser hero = game().player;
        int startX = hero.x;
        click(hero.boxes[0]);
        assertTrue(hero.chasing);
        Phone.hold(Phone.LEFT, 700);
        assertTrue(hero.x < startX - 10);
        assertEquals(hero.x, game().cursorX);
        // The first hold releases control and the second takes it back. Each toggles only once.
        holdFive(hero, false);
        holdFive(hero, true);
        Phone.press(Phone.SELECT);
        assertFalse(hero.chasing);
        int x = hero.x;
        Phone.hold(Phone.LEFT, 300);
        // Once the hero is released, the arrows move the cursor and not the hero.
        assertEquals(x, hero.x);

        // The hero stands by the stage's spawn point; the countdown is skipped.
        hero.setPosition(304, 120);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("an enemy", new Phone.Check() {
            public boolean ok() {
                return game().enemyUnits.size() > 0;
            }
        });
        final Enemy first = (Enemy) game().enemyUnits.elementAt(0);
        Phone.waitFor("a fireball", new Phone.Check() {
            public boolean ok() {
                return game().fireballs.size() > 0;
            }
        });
        Phone.waitFor("the enemy killed", new Phone.Check() {
            public boolean ok() {
                return !game().enemyUnits.contains(first);
            }
        });
        assertEquals(1, game().unitStats[0]);
    }

    @Test
    public void b_heroStopsShortOfARockCell() {
        // Level 0's map has rock at row 11, column 9: x 288 to 320, y 352 to 384.
        Chaser hero = takeHeroAt(250, 376);
        Phone.hold(Phone.RIGHT, 1500);
        Phone.press(Phone.SELECT);
        // The hero stops at 274, short of the rock's left edge at 288.
        assertEquals(274, hero.x);
        assertEquals(376, hero.y);
    }
}
