/*
 * Walks the hero, then a soldier, onto the two cards of level 0's map by key presses and checks
 * what each card does when it turns. Before each walk, the game's shared Random is reseeded so
 * that the card's draw is known. Both tests use the one game from HeroTest.game() and run in name
 * order, so a_ takes the first card and b_ the last. The gold card pays 25; the skull card pays
 * nothing and lowers each soldier's level.
 */
package com.bf.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.effect2.HeroTest;
import com.bf.engine.Phone;
import com.bf.splash.GameScene;
import com.bf.unit.player.Soldier;
import com.lib.core.game.GameCore;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 16: cards on level 0's map, at row 8 column 4 and at row 12 column 10. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardTest {

    /** Seeds the game's random numbers so that the next card draws (or does not draw) the 1 in 5 skull. */
    private static void nextCard(boolean skull) throws Exception {
        Field field = GameCore.class.getDeclaredField("rnd");
        field.setAccessible(true);
        int seed = 0;
        // Tries seeds 0, 1, 2, ... until the first nextInt(5) matches the wanted case, where 4 is
        // the skull. This holds only if turning the card is the next draw from rnd.
        while ((new Random(seed).nextInt(5) == 4) != skull) {
            seed++;
        }
        ((Random) field.get(null)).setSeed(seed);
    }

    /**
     * Phone.waitFor fails with an AssertionError after 20 seconds if the card is still in the
     * list.
     */
    private static void waitForCardGone(final MapObject card) {
        Phone.waitFor("the card paid", new Phone.Check() {
            public boolean ok() {
                return !HeroTest.game().cards.contains(card);
            }
        });
    }

    @Test
    public void a_heroWalkedOntoACardArmsItAndItPaysGold() throws Exception {
        GameScene game = HeroTest.game();
        CardItem card = (CardItem) game.cards.elementAt(0);
        assertEquals(8, card.row);
        int gold = game.gold;
        // Cells are 32 px, so x 144 lies in column 4 (128 to 160), and holding UP walks the hero
        // up to row 8 (y 256 to 288).
        HeroTest.takeHeroAt(144, 330);
        nextCard(false);
        Phone.hold(Phone.UP, 2000);
        // SELECT releases the hero, as it does in HeroTest.
        Phone.press(Phone.SELECT);
        waitForCardGone(card);
        assertEquals(2, TileMap.instance.animTicks[8][4]);
        assertEquals(gold + 25, game.gold);
    }

    @Test
    public void b_aSkullCardLowersEverySoldierLevelButNotBelowZero() throws Exception {
        GameScene game = HeroTest.game();
        CardItem card = (CardItem) game.cards.lastElement();
        assertEquals(12, card.row);
        // The walker starts at x 336, which is column 10 (320 to 352), and holding UP brings it to
        // row 12 (y 384 to 416). The other soldier stays at column 1, away from the card.
        Soldier walker = new Soldier(0);
        walker.level = 1;
        walker.setPosition(336, 460);
        Soldier other = new Soldier(1);
        other.setPosition(48, 460);
        game.allyUnits.addElement(walker);
        game.allyUnits.addElement(other);
        int gold = game.gold;
        Phone.sleep(200);
        // The soldier is taken by clicking its hit box, like the hero.
        HeroTest.click(walker.boxes[0]);
        assertTrue(walker.selected);
        nextCard(true);
        Phone.hold(Phone.UP, 2000);
        Phone.press(Phone.SELECT);
        assertFalse(walker.selected);
        waitForCardGone(card);
        // The skull reaches every soldier, including one that never touched the card.
        assertEquals(0, walker.level);
        assertEquals(0, other.level);
        assertEquals(gold, game.gold);
    }
}
