/*
 * Map object centred on its tile, carrying a 32 by 32 bounds array.
 */
package com.bf.camera;

public final class Barrack extends MapObject {
    
    public int[] bounds = {0, 0, 32, 32};
    
    public Barrack(final int activeAni, final int row, final int col) {
        super(activeAni, row, col);
    }
}
