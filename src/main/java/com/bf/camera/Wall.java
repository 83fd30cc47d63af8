package com.bf.camera;

public final class Wall extends MapObject {
    
    /**
     * Half a tile tall; paired with the y shift in the constructor.
     */
    public int[] bounds = {0, 0, 32, 16};
    
    public Wall(final int activeAni, final int row, final int col) {
        super(activeAni, row, col);
        // Moved down by one full tile from the tile centre.
        y += 32;
    }
}
