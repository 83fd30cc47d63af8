/*
 * Base for map objects tied to one tile: stores its row and column and derives the centre pixel
 * from TileMap's tile size.
 */
package com.bf.camera;

public abstract class MapObject {
    
    public int row;      //所在行索引
    public int col;      //所在列索引
    public int x;   //X中心点象素坐标
    public int y;   //Y中心点象素坐标
    
    public MapObject(final int activeAni, final int row, final int col) {
        this.row = row;
        this.col = col;
        x = TileMap.instance.halfTile + (col * TileMap.instance.tileSize);
        y = TileMap.instance.halfTile + (row * TileMap.instance.tileSize);
    }
}
