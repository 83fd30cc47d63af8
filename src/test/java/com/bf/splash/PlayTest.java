package com.bf.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.camera.TileMap;
import com.bf.engine.Phone;
import com.bf.game.unit.Enemy;
import com.bf.settings.GameState;
import com.lib.core.game.GameCore;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Job 11 (play on stage 0: cursor, view, HUD, waves, enemies) and the rules it rests on. The
 * tests share one game, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Shared by the tests, which run in name order; built on first use.
     */
    private static GameScene game;

    private static GameScene game() {
        if (game == null) {
            game = TutorialTest.newGameInPlay(false);
        }
        return game;
    }

    private static void waitFor(String what, final String field, final int value) {
        Phone.waitFor(what, new Phone.Check() {
            public boolean ok() {
                // Phone.get gives the field boxed, so equals compares it with the autoboxed int.
                return Phone.get(game, field).equals(value);
            }
        });
    }

    /** Holds keys together until the check holds, then a little longer, then lets go. */
    private static void holdUntil(String what, Phone.Check check, int... codes) {
        for (int i = 0; i < codes.length; i++) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(codes[i]);
        }
        Phone.waitFor(what, check);
        // Held past the check so the cursor keeps pushing at the edge, which shows that it stops
        // there.
        Phone.sleep(300);
        for (int i = 0; i < codes.length; i++) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(codes[i]);
        }
        // Lets the release reach the game before the next step.
        Phone.sleep(100);
    }

    /** Play stops while the in-game menu is open; a set-up made there is seen whole. */
    private static void openMenu() {
        Phone.press(Phone.RIGHT_SOFT);
        TutorialTest.waitForScreen(11);
    }

    private static void resume() {
        // Resume is row 0. With the cursor elsewhere, select would pick another row.
        assertEquals(0, GameState.cursor);
        Phone.press(Phone.SELECT);
        Phone.waitFor("play again", new Phone.Check() {
            public boolean ok() {
                return GameState.screen != 11;
            }
        });
    }

    /** An enemy of lane 0 standing on the given point of the lane, heading for the next one. */
    private static Enemy enemyOn(int step, int x, int y) {
        Enemy enemy = new Enemy(0, 0);
        Phone.set(enemy, "pathStep", step);
        enemy.setPosition(x, y);
        enemy.active = true;
        return enemy;
    }

    @Test
    public void a_cursorViewHudCountdownSkipAndEnemiesWalkingToTheBase() {
        game();
        // Stage 0 starts with 300 gold, 30 health and 3 waves.
        assertEquals(300, game.gold);
        assertEquals(30, game.health);
        assertEquals(3, Phone.get(game, "wavesLeft"));
        // The HUD is drawn: its gold counts up to the real amount.
        Phone.waitFor("the HUD's gold", new Phone.Check() {
            public boolean ok() {
                return Phone.get(game, "shownGold").equals(300);
            }
        });

        // The cursor moves and the view stays centred on it.
        final int x0 = game.cursorX;
        Phone.hold(Phone.RIGHT, 400);
        assertTrue(game.cursorX > x0);
        Phone.waitFor("the view on the cursor", new Phone.Check() {
            public boolean ok() {
                // The view is centred on the cursor: scroll is the cursor minus half a screen.
                // With a 240 px wide screen, cursor 200 gives scroll 80.
                return TileMap.instance.getScrollX() == game.cursorX - GameScene.screenWidth / 2;
            }
        });

        // The countdown runs; the left soft key skips it and the first wave (3 enemies) starts.
        int countdown = (Integer) Phone.get(game, "countdown");
        // Read while it runs, so it is already below its start of 25.
        assertTrue("countdown " + countdown, countdown > 0 && countdown <= 25);
        Phone.press(Phone.LEFT_SOFT);
        waitFor("the first wave", "waveState", 1);
        assertEquals(3, game.enemiesLeft);
        // Starting a wave uses one of the waves left: 3 becomes 2.
        assertEquals(2, Phone.get(game, "wavesLeft"));

        // Its first enemy starts on lane 0's first point (304, 16) and walks down it.
        Phone.waitFor("an enemy walking", new Phone.Check() {
            public boolean ok() {
                return game.enemyUnits.size() > 0 && ((Enemy) game.enemyUnits.elementAt(0)).y > 20;
            }
        });
        assertEquals(304, ((Enemy) game.enemyUnits.elementAt(0)).x);

        // One reaching the base costs a health point.
        openMenu();
        // Lane 0's point 5, at the base: the next step costs a life.
        Enemy arriving = enemyOn(5, 176, 368);
        game.enemyUnits.addElement(arriving);
        resume();
        Phone.waitFor("the arrival", new Phone.Check() {
            public boolean ok() {
                return game.health == 29;
            }
        });
        assertFalse(game.enemyUnits.contains(arriving));
        // GameCore.time advances with the updates. A rise shows play goes on after the arrival.
        long time = GameCore.time;
        Phone.sleep(200);
        assertTrue("the update loop runs on", GameCore.time > time);
    }

    @Test
    public void b_cursorSpeedsUpWhileHeldUpToItsTopStepAndStaysOnTheMap() {
        game();
        holdUntil("the top left corner", new Phone.Check() {
            public boolean ok() {
                return game.cursorX <= 0 && game.cursorY <= 0;
            }
        }, Phone.UP, Phone.LEFT);
        assertEquals(0, game.cursorX);
        assertEquals(0, game.cursorY);
        // Letting go drops the speed back to the slowest step.
        waitFor("the step back to 1 on release", "moveStep", 1);

        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.RIGHT);
        Phone.waitFor("the first step", new Phone.Check() {
            public boolean ok() {
                return game.cursorX > 0;
            }
        });
        // The first step is small, at most 3 px; speed comes only from holding.
        assertTrue("first step " + game.cursorX, game.cursorX <= 3);
        int top = 0;
        // 75 samples 20 ms apart, about 1.5 s of holding, long enough to reach the top step of 10.
        for (int i = 0; i < 75; i++) {
            top = Math.max(top, (Integer) Phone.get(game, "moveStep"));
            Phone.sleep(20);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Phone.RIGHT);
        assertEquals(10, top);

        final int width = TileMap.instance.mapPixelWidth;
        final int height = TileMap.instance.mapPixelHeight;
        holdUntil("the bottom right corner", new Phone.Check() {
            public boolean ok() {
                return game.cursorX >= width && game.cursorY >= height;
            }
        }, Phone.DOWN, Phone.RIGHT);
        // The cursor stops at the map's pixel size itself, not one short of it.
        assertEquals(width, game.cursorX);
        assertEquals(height, game.cursorY);
    }

    @Test
    public void c_countdownStepsOncePerSecondAndAWaveCountsAllItsGroups() {
        game();
        openMenu();
        game.enemyUnits.removeAllElements();
        // Waiting with no countdown. The countdown read below starts afresh at 23 to 25.
        Phone.set(game, "waveState", 0);
        Phone.set(game, "countdown", -1);
        // The last wave of stage 0: groups of 3 and 2.
        Phone.set(game, "waveIndex", 2);
        resume();
        Phone.sleep(300);
        int first = (Integer) Phone.get(game, "countdown");
        assertTrue("countdown " + first, first <= 25 && first >= 23);
        Phone.sleep(2000);
        int steps = first - (Integer) Phone.get(game, "countdown");
        // At one step a second, 2 s gives 2 steps; 1 to 3 allows for timing slack.
        assertTrue(steps + " steps in 2 s", steps >= 1 && steps <= 3);

        int waves = (Integer) Phone.get(game, "wavesLeft");
        Phone.press(Phone.LEFT_SOFT);
        waitFor("the last wave", "waveState", 1);
        // 3 + 2: both groups of the wave count at once.
        assertEquals(5, game.enemiesLeft);
        assertEquals(waves - 1, Phone.get(game, "wavesLeft"));
    }

    @Test
    public void d_enemyTurnsAtEachPoint() {
        game();
        openMenu();
        game.enemyUnits.removeAllElements();
        // Four px above lane 0's second point (304, 144); the third is (80, 144).
        final Enemy walker = enemyOn(1, 304, 140);
        game.enemyUnits.addElement(walker);
        resume();
        Phone.waitFor("the turn", new Phone.Check() {
            public boolean ok() {
                // Moving left shows it turned toward the third point, (80, 144).
                return walker.x < 300;
            }
        });
        // Still on the corner's row: the turn keeps y at 144.
        assertEquals(144, walker.y);
    }

    @Test
    public void e_unitsOffScreenAreListedOnceForDrawing() {
        game();
        openMenu();
        game.enemyUnits.removeAllElements();
        // The view follows the cursor down to the bottom of the map.
        game.cursorY = TileMap.instance.mapPixelHeight; // the view at the bottom: rows 0 to 2 off screen
        game.enemyUnits.addElement(enemyOn(1, 304, 16));
        resume();
        Phone.waitFor("the view at the bottom", new Phone.Check() {
            public boolean ok() {
                return TileMap.instance.getScrollY() == TileMap.instance.mapPixelHeight - GameScene.screenHeight;
            }
        });
        // Gives the drawing lists time to be rebuilt for the new view.
        Phone.sleep(500);
        Vector[] rows = (Vector[]) Phone.get(TileMap.instance, "rowSprites");
        int listed = 0;
        for (int i = 0; i < rows.length; i++) {
            listed += rows[i].size();
        }
        // Each unit at most once. A unit listed again for each row it spans would push the count
        // past this.
        assertTrue(listed + " listed", listed <= 1 + game.enemyUnits.size()); // the hero and the enemy
    }
}
