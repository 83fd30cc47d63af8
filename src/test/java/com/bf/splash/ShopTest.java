package com.bf.splash;

import static com.bf.engine.Phone.get;
import static com.bf.splash.ResultTest.message;
import static org.junit.Assert.assertEquals;

import com.bf.camera.Turret;
import com.bf.config.GamePreConfig;
import com.bf.engine.Phone;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.GameState;

import org.junit.Test;

/** Job 14: the shop, its refusals and the bag-capacity offer. */
public class ShopTest {

    /** Moves the shop cursor down, then confirms the row and the purchase dialog. */
    static void buy(int rowsDown) {
        GameScene game = BF_MIDlet.instance.game;
        for (int i = 0; i < rowsDown; i++) {
            int next = (Integer) get(game, "shopIndex") + 1;
            // Waits for each step, so no two presses meet in one tick.
            ResultTest.press(Phone.DOWN, () -> (Integer) get(game, "shopIndex") == next);
        }
        // State 2 is the purchase dialog; the next press confirms and closes it.
        ResultTest.press(Phone.LEFT_SOFT, () -> GameState.state == 2);
        ResultTest.press(Phone.LEFT_SOFT, () -> GameState.state != 2);
    }

    @Test
    public void job14BuysHealthAHeroKindAttributesHitPointsAShieldAndABagItem() {
        GameScene game = ResultTest.play(1);
        GamePreConfig pre = GamePreConfig.getInstance();
        pre.setStrength(100); // every requirement met
        pre.setIntelligence(100);
        game.gold = 5000;
        game.health = 20;
        // Slot 6 holds as many as the bag does.
        pre.setUnlockLevels(new int[] {0, 0, 0, 0, 0, 0, pre.getBagCapacity(), 0}); // a full bag
        int hitPoints = game.player.health;
        Turret tower = (Turret) get(game, "tower");
        game.cursorX = tower.x; // the cursor's hit box, drawn with it, lies 8 px below it
        game.cursorY = tower.y - 12;
        // -12 + 8 = -4: the top of the hit box once drawn over the tower.
        Phone.waitFor("the cursor on the tower", () -> ((int[]) get(game, "cursorBounds"))[1] == tower.y - 4);
        ResultTest.press(Phone.SELECT, () -> GameState.screen == 5);
        // The shop row is kept between buys, so each count starts from the last row: rows 0, 3, 8,
        // 16, 17 and 18.
        buy(0);
        // Each health bought adds 2: 20 becomes 22.
        assertEquals(22, game.health);
        buy(3);
        assertEquals(230, game.player.boxes[1][2]); // hero kind 3 and its range
        buy(5);
        assertEquals(101, pre.getStrength());
        assertEquals("gamesite.example分享 力量 +1", message());
        buy(8);
        assertEquals(hitPoints + 10, game.player.health);
        buy(1);
        assertEquals(2, game.player.shieldBoost);
        pre.setUnlockLevels(new int[8]); // only a bag item needs room in the bag
        buy(1);
        assertEquals(1, pre.getUnlockLevels()[0]);
        // Health 32, hero kind 800, strength 32, hit points 48, shield 32, bomb 75.
        assertEquals(5000 - 32 - 800 - 32 - 48 - 32 - 75, game.gold);
        ResultTest.press(Phone.RIGHT_SOFT, () -> GameState.screen == 4);
    }

    @Test
    public void refusesAtFullHealthShortGoldUnmetAttributesAndAFullBagThenSellsRoom() {
        GameScene game = ResultTest.play(1);
        GamePreConfig pre = GamePreConfig.getInstance();
        pre.setIntelligence(10); // bag items need 60 and more
        pre.setUnlockLevels(new int[8]);
        // One short of the 75 gold bomb.
        game.gold = 74;
        game.health = 29;
        ResultTest.press('3', () -> GameState.screen == 5);
        buy(0);
        assertEquals("已到极限", message());
        assertEquals(29, game.health);
        // Row 18, counted from row 0.
        buy(18); // one bomb of kind 0 for 75 gold
        assertEquals("余额不足", message());
        game.gold = 5000;
        // Row 18 again. With enough gold, the unmet intelligence is what refuses it, and no gold
        // is taken.
        buy(0);
        assertEquals("智力 不足", message());
        assertEquals(5000, game.gold);
        pre.setIntelligence(60);
        pre.setUnlockLevels(new int[] {0, 0, 0, 0, 0, 0, 10, 0}); // as many as the bag holds
        buy(0);
        assertEquals("背包已满", message());
        assertEquals(3, GameState.state); // the offer of one more slot
        // One short of the 500 a slot costs.
        game.gold = 499;
        ResultTest.press(Phone.LEFT_SOFT, () -> GameState.state == -1);
        assertEquals("余额不足:500", message());
        assertEquals(10, pre.getBagCapacity());
        game.gold = 5000;
        buy(0);
        ResultTest.press(Phone.LEFT_SOFT, () -> GameState.state == -1);
        assertEquals(11, pre.getBagCapacity());
        // 5000 - 500 for the slot.
        assertEquals(4500, game.gold);
        buy(0);
        assertEquals(1, pre.getUnlockLevels()[0]);
        // 4500 - 75 for the bomb, now that the bag has room.
        assertEquals(4425, game.gold);
    }
}
