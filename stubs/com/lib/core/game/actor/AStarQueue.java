// Stands in for the missing engine library: path-finder set-up.
package com.lib.core.game.actor;

/** Keeps the ids it is set up with; nothing in the game searches a path yet. */
public final class AStarQueue {
    public static final AStarQueue instance = new AStarQueue();

    private int[] ids;
    private int count;

    public void init(int[] ids, int count) {
        this.ids = ids;
        this.count = count;
    }
}
