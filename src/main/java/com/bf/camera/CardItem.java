package com.bf.camera;

import com.bf.unit.player.Soldier;
import com.bf.levels.Painter;
import com.bf.midlet.BF_MIDlet;
import com.lib.core.game.GameCore;

public final class CardItem extends MapObject {
    /**
     * Number of update calls while armed before the card resolves.
     */
    private int triggerCount = 2;
    private int hits;
    public int[] bounds = {0, 0, 32, 32};
    
    public CardItem(final int activeAni, final int row, final int col) {
        super(activeAni, row, col);
    }
        
    public final void update() {
        // Centre the bounds on x, y each update, so they follow any change to the
        // position.
        bounds[0] = x - (bounds[2] / 2);
        bounds[1] = y - (bounds[3] / 2);
        // State 1 means armed; setting 2 below ends counting, so the card resolves only once.
        if (TileMap.instance.animTicks[row][col] == 1) {
            hits++;
            if (hits >= triggerCount) {
                TileMap.instance.animTicks[row][col] = 2;
                // One chance in five (value 4 of 0..4, assuming GameCore.random(n) returns 0..n-1)
                // lowers every soldier level by one, with a minimum of 0; otherwise 25 gold is
                // given.
                if (GameCore.random(5) == 4) {
                    for (int i = 0; i < BF_MIDlet.instance.game.allyUnits.size(); i++) {
                        Soldier soldier = (Soldier)BF_MIDlet.instance.game.allyUnits.elementAt(i);
                        soldier.level--;
                        if (soldier.level < 0) {
                            soldier.level = 0;
                        }
                    }
                    Painter.instance.showText("<骷髅卡>*所有兵力降等级");
                } else {
                    BF_MIDlet.instance.game.gold += 25;
                    Painter.instance.showText("<金钱卡>*奖励25金");
                }
                // Removes the card from the game card list after it resolves.
                BF_MIDlet.instance.game.cards.removeElement(this);
            }
        }
    }
    
    public final void arm() {
        // Arms the card; update counts hits only in this state.
        TileMap.instance.animTicks[row][col] = 1;
    }
}
