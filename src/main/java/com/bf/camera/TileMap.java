/*
 * Keeps a camera over a tile map and paints the visible part of it each frame. setViewPosition
 * clamps a requested scroll target to the map, or centres a map smaller than the screen.
 * updateScroll then eases the scroll toward that target and recomputes the range of tile columns
 * and rows to draw, and updateAnimTimer decides whether tile animations step this frame. paint
 * draws base tiles, then all ally units, then row by row the player and enemy units sorted by
 * their bottom edge, followed by looping and trigger-driven tile animations. initLevel must run
 * first, since it loads MapData and allocates the per-cell counters and per-row lists the other
 * methods use, and the shared instance is read by MapObject for tile size and written by CardItem
 * through animTicks.
 */
package com.bf.camera;

import com.bf.engine.Scene;
import com.bf.midlet.BF_MIDlet;
import com.lib.core.game.GameCore;
import com.engine.core.system.map.MapData;
import com.gamekit.engine.core.sprite.Sprite;
import com.lib.util.gfx.Draw;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileMap {

    /**
     * Set by setViewPosition and consumed by the next updateScroll; a later call with snap false
     * before that update cancels the jump.
     */
    private boolean snapPending;   //是否立即对齐视角坐标
    private int scrollX;           //X轴游戏卷屏象素坐标
    /**
     * targetX and targetY are written only by setViewPosition and initLevel; updateScroll moves
     * scrollX and scrollY toward them.
     */
    private int targetX;           //X轴目的游戏卷屏象素坐标
    private int scrollY;           //Y轴游戏卷屏象素坐标
    private int targetY;           //Y目的轴游戏卷屏象素坐标
    
    /**
     * halfTile is derived from this only at construction and in initLevel, so the two must be
     * changed together.
     */
    public int tileSize = 32;              //方格的象素值
    public int halfTile = tileSize / 2;    //方格一半的象素值
    /**
     * Set by initLevel from the loaded tile array: columns is the length of row 0, and the pixel
     * sizes are counts times tileSize, e.g. 20 columns give 640 pixels.
     */
    public int columns;             //横向方格个数
    public int rows;                //竖向方格个数
    public int mapPixelWidth;       //游戏世界像素宽
    public int mapPixelHeight;      //游戏世界像素高
    
    /**
     * tileId, frames, frameIndex, animFrames and animIndex are scratch values that paint rewrites
     * for each cell before reading them.
     */
    private int tileId;             //指定方格所读出的内容(低位为方格图象索引,高位为方格动画索引)
    private int[][] frames;         //指定方格的动画
    private int frameIndex;         //当前帧索引
    private int[][][] animFrames;   //指定方格动画的动画
    private int animIndex;          //当前方格动画帧索引
    /**
     * Per-cell frame of the looping tile animation; only cells inside the drawn range advance, so
     * off-screen animations pause where they were.
     */
    private int[][] frameTicks;     //动画索引数组
    /**
     * Per-cell state choosing which trigger animation paint plays; all zero after initLevel, and
     * CardItem writes 1 when armed and 2 once triggered.
     */
    public int[][] animTicks;       //触发索引数组
    /**
     * Frame within the trigger animation selected by animTicks, advanced and wrapped like
     * frameTicks.
     */
    private int[][] animFrameTicks; //方格动画帧索引数组
    
    private boolean animEnabled = true;    //是否进行方格动画绘制
    /**
     * Minimum gap in GameCore.time between two animation steps; see updateAnimTimer.
     */
    private int animInterval = 200;        //方格动画间隔
    private long lastAnimTime;      //最后一次动画时间
    /**
     * Set by updateAnimTimer and read by paint, so it stays true for every paint until the next
     * updateAnimTimer call.
     */
    private boolean animTick;       //是否进行一次动画更新
    
    /**
     * Ordered largest to smallest; updateScroll takes a step only when the remaining distance
     * exceeds it, and the final 1 lets the scroll land exactly on the target.
     */
    private int[] scrollSteps;        //游戏卷屏象素坐标递加量
    /**
     * Extra tiles drawn past each screen edge, trimmed where the map ends.
     */
    private int tileMargin = 3;     //方格冗余
    /**
     * Screen size in whole tiles, rounded up in initLevel: a 240 pixel wide screen holds 7 full
     * tiles plus a partial one, so 8.
     */
    private int viewColumns;        //当前显示横向个总方格个数
    private int viewRows;           //当前显示竖向总方格个数

    /**
     * firstColumn and visibleColumns, like the row pair below, give the range paint draws, from
     * firstColumn up to but not including firstColumn + visibleColumns, kept inside 0..columns by
     * updateScroll.
     */
    private int firstColumn;        //当前界面左边起始方格索引
    private int visibleColumns;     //当前界面可见横向方格个数
    private int firstRow;           //当前界面上方起始方格索引
    private int visibleRows;        //当前界面可见竖向方格个数

    /**
     * Start true so the first updateScroll after initLevel computes the drawn range even if the
     * view never moves.
     */
    private boolean redrawX = true;        //是否重绘X
    private boolean redrawY = true;        //是否重绘Y
    
    /**
     * One list per map row, refilled on each paint: ally units go in rowObjects, and the player
     * and enemy units in rowSprites, by the row of their first box's bottom pixel.
     */
    private Vector[] rowObjects;    //各排地形对象
    private Vector[] rowSprites;    //各排精灵
    
    /**
     * Units whose row index falls above row 0 or past the last row; paint draws these once for
     * every visible row.
     */
    private Vector leftObjects;     //左边超界地理对象
    private Vector rightObjects;    //右边超界地理对象
    private Vector leftSprites;     //左边超界精灵
    private Vector rightSprites;    //右边超界精灵
    
    /**
     * The constructor also assigns itself here, so any later TileMap replaces the instance that
     * MapObject and CardItem read.
     */
    public static TileMap instance = new TileMap();
    
    /**
    更新视角对象
     */
    public final void updateScroll() {
        
        // A pending snap is applied first, so the easing below sees zero distance and the drawn
        // range is rebuilt from the new position.
        if (snapPending) {
            snapPending = false;
            scrollX = targetX;
            scrollY = targetY;
            redrawX = true;
            redrawY = true;
        }
        
        // Each axis moves by the largest step smaller than the remaining distance, falling to 1,
        // so it never overshoots. Example: scrollX 0 toward 58 moves 50, then 5 at distance 8,
        // then 1, 1, 1 at distances 3, 2, 1, landing on 58 after five calls.
        if (targetX > scrollX) {
            final int xDistance = targetX - scrollX;
            if (xDistance > scrollSteps[0]) {
                scrollX += scrollSteps[0];
            } else if (xDistance > scrollSteps[1]) {
                scrollX += scrollSteps[1];
            } else if (xDistance > scrollSteps[2]) {
                scrollX += scrollSteps[2];
            } else {
                scrollX += scrollSteps[3];
            }
            redrawX = true;
        } else if (targetX < scrollX) {
            final int xDistance = scrollX - targetX;
            if (xDistance > scrollSteps[0]) {
                scrollX -= scrollSteps[0];
            } else if (xDistance > scrollSteps[1]) {
                scrollX -= scrollSteps[1];
            } else if (xDistance > scrollSteps[2]) {
                scrollX -= scrollSteps[2];
            } else {
                scrollX -= scrollSteps[3];
            }
            redrawX = true;
        }
        
        // The vertical axis eases the same way on its own, so a diagonal move can finish on one
        // axis before the other.
        if (targetY > scrollY) {
            final int yDistance = targetY - scrollY;
            if (yDistance > scrollSteps[0]) {
                scrollY += scrollSteps[0];
            } else if (yDistance > scrollSteps[1]) {
                scrollY += scrollSteps[1];
            } else if (yDistance > scrollSteps[2]) {
                scrollY += scrollSteps[2];
            } else {
                scrollY += scrollSteps[3];
            }
            redrawY = true;
        } else if (targetY < scrollY) {
            final int yDistance = scrollY - targetY;
            if (yDistance > scrollSteps[0]) {
                scrollY -= scrollSteps[0];
            } else if (yDistance > scrollSteps[1]) {
                scrollY -= scrollSteps[1];
            } else if (yDistance > scrollSteps[2]) {
                scrollY -= scrollSteps[2];
            } else {
                scrollY -= scrollSteps[3];
            }
            redrawY = true;
        }
        
        // Start from the column under the left screen edge and widen by tileMargin on each side,
        // clamped to the map. Example: 20 columns, viewColumns 8, scrollX 320 gives column 10,
        // moved to 7 with 11 columns; the right margin would reach 21, so 3 minus the overflow of
        // 1 is added, giving 13 columns ending at 20.
        if (redrawX) {
            redrawX = false;
            // Integer division truncates toward zero, so a small negative centring scroll such as
            // -8 still gives column 0.
            firstColumn = scrollX / tileSize;
            visibleColumns = viewColumns;

            if (firstColumn - tileMargin >= 0) {
                visibleColumns += tileMargin;
                firstColumn -= tileMargin;
            } else {
                visibleColumns += firstColumn;
                firstColumn = 0;
            }

            if (firstColumn + visibleColumns + tileMargin < columns) {
                visibleColumns += tileMargin;
            } else {
                visibleColumns += tileMargin - ((firstColumn + visibleColumns + tileMargin) - columns);
            }
        }
        
        if (redrawY) {
            redrawY = false;

            // Rows use the same margin and clamping as columns.
            firstRow = scrollY / tileSize;
            visibleRows = viewRows;
            if (firstRow - tileMargin >= 0) {
                visibleRows += tileMargin;
                firstRow -= tileMargin;
            } else {
                visibleRows += firstRow;
                firstRow = 0;
            }

            if (firstRow + visibleRows + tileMargin < rows) {
                visibleRows += tileMargin;
            } else {
                visibleRows += tileMargin - ((firstRow + visibleRows + tileMargin) - rows);
            }
        }
    }
    
    /**
    更新动画计时器
     */
    public final void updateAnimTimer() {
        // Cleared on every call, so animations step at most once per interval however often this
        // runs: after a step at time 1000, calls at 1150 and 1210 set the flag only at 1210.
        animTick = false;
        if (animEnabled && ((GameCore.time - lastAnimTime) >= animInterval)) {
            // Takes the current time rather than adding the interval, so a late call pushes later
            // steps back instead of catching up.
            lastAnimTime = GameCore.time;
            animTick = true;
        }
    }
    
    /**
    重新设置视角对象位置
    @param xPos X
    @param yPos Y
    @param snap 如果snap为true,立即跳转;否则以一定速度移动.
     */
    public final void setViewPosition(final int xPos, final int yPos, final boolean snap) {
        snapPending = snap;
        
        // A map no wider than the screen gets a negative target that centres it: screen 240 and
        // map 160 give -40, so column 0's centre lands at 16 + 40 = 56 on screen. Otherwise the
        // target is clamped to 0..mapPixelWidth - screenWidth.
        if (Scene.screenWidth >= mapPixelWidth) {
            targetX = -(Scene.screenWidth - mapPixelWidth) / 2;
        } else if (xPos < 0) {
            targetX = 0;
        } else if (xPos > mapPixelWidth - Scene.screenWidth) {
            targetX = mapPixelWidth - Scene.screenWidth;
        } else {
            targetX = xPos;
        }
        
        // Heights follow the same rule as widths.
        if (Scene.screenHeight >= mapPixelHeight) {
            targetY = -(Scene.screenHeight - mapPixelHeight) / 2;
        } else if (yPos < 0) {
            targetY = 0;
        } else if (yPos > mapPixelHeight - Scene.screenHeight) {
            targetY = mapPixelHeight - Scene.screenHeight;
        } else {
            targetY = yPos;
        }
    }
    
    /**
    X轴游戏卷屏象素坐标
    @return 横向卷屏象素坐标
     */
    public final int getScrollX() {
        // Negative when a map narrower than the screen is centred; see setViewPosition.
        return scrollX;
    }
    
    /**
    Y轴游戏卷屏象素坐标
    @return 纵向卷屏象素坐标
     */
    public final int getScrollY() {
        return scrollY;
    }
    
    /**
     绘制当前可见区域的地形方格、对象和精灵
     */
    public final void paint(final Graphics g) {
        //绘制方格
        for (int y = firstRow; y < firstRow + visibleRows; y++) {
            for (int x = firstColumn; x < firstColumn + visibleColumns; x++) {
                // Base tiles are drawn first, each at its tile centre minus the scroll; a negative
                // index from getTileIndex leaves the cell empty.
                tileId = MapData.getTileIndex(MapData.instance.tiles[y][x]);
                if (tileId >= 0) {
                    Draw.drawTransformed(g, MapData.instance.images[MapData.instance.clips[MapData.instance.tileClips[tileId]][0]], halfTile + (x * tileSize) - scrollX, halfTile + (y * tileSize) - scrollY, 3, MapData.instance.clips[MapData.instance.tileClips[tileId]][1]);
                }
            }
        }
        //将对象加入到vector
        {
            final int startRow = 0;
            // Every row list is emptied and refilled each paint, so the lists hold only units
            // present this frame.
            final int endRow = rowObjects.length;
            for (int y = startRow; y < endRow; y++) {
                rowObjects[y].removeAllElements();
            }
            leftObjects.removeAllElements();
            rightObjects.removeAllElements();
            
            for (int i = 0; i < BF_MIDlet.instance.game.allyUnits.size(); i++) {
                final Sprite object = (Sprite) BF_MIDlet.instance.game.allyUnits.elementAt(i);
                // The row key is the bottom pixel of the first box: y 40 with height 24 ends at
                // pixel 63, row 1, while height 25 ends at 64, row 2. Division truncates toward
                // zero, so bottoms from -31 to -1 still land in row 0 and only -32 and below go to
                // the left list.
                final int index = (object.boxes[0][1] + object.boxes[0][3] - 1) / tileSize;
                
                // Every row list is cleared first, so an object off screen is listed once and
                // only visible rows are painted.
                if (index < 0) {
                    leftObjects.addElement(object);
                } else if (index >= rowObjects.length) {
                    rightObjects.addElement(object);
                } else {
                    rowObjects[index].addElement(object);
                }
            }
        }
        //将精灵加入到vector
        {
            final int startRow = 0;
            final int endRow = rowSprites.length;
            for (int y = startRow; y < endRow; y++) {
                rowSprites[y].removeAllElements();
            }
            leftSprites.removeAllElements();
            rightSprites.removeAllElements();
            
            {
                // The player is added only when its row index is below rowSprites.length; unlike
                // enemy units it never goes into the left or right lists.
                final int index = (BF_MIDlet.instance.game.player.boxes[0][1] + BF_MIDlet.instance.game.player.boxes[0][3] - 1) / tileSize;
                if (index < rowSprites.length) {
                    rowSprites[index].addElement(BF_MIDlet.instance.game.player);
                }
            }
            
            for (int i = 0; i < BF_MIDlet.instance.game.enemyUnits.size(); i++) {
                final Sprite sprite = (Sprite) BF_MIDlet.instance.game.enemyUnits.elementAt(i);
                final int index = (sprite.boxes[0][1] + sprite.boxes[0][3] - 1) / tileSize;
                
                if (index < 0) {
                    leftSprites.addElement(sprite);
                } else if (index >= rowSprites.length) {
                    rightSprites.addElement(sprite);
                } else {
                    rowSprites[index].addElement(sprite);
                }
            }
        }
        //绘制带有逻辑的对象
        for (int y = firstRow; y < firstRow + visibleRows; y++) {
            // Ally units are all painted before any enemy, player or tile animation, so those
            // cover them; the out-of-range lists sit inside the row loop, so a unit in them is
            // drawn visibleRows times.
            for (int j = 0; j < leftObjects.size(); j++) {
                final Sprite object = (Sprite) leftObjects.elementAt(j);
                object.paint(g);
            }
            Vector vector = rowObjects[y];
            // Sorting by bottom edge paints units lower in the row later, so they appear in front.
            sortVector(vector);
            for (int j = 0; j < vector.size(); j++) {
                final Sprite object = (Sprite) vector.elementAt(j);
                object.paint(g);
            }
            for (int j = 0; j < rightObjects.size(); j++) {
                final Sprite object = (Sprite) rightObjects.elementAt(j);
                object.paint(g);
            }
        }
        //绘制观察区域
        for (int y = firstRow; y < firstRow + visibleRows; y++) {
            //绘制精灵
            {
                // For each visible row, enemy units and the player come first, then that row's
                // animated and trigger tiles, so those tiles cover units of their own and earlier
                // rows but not later ones.
                for (int j = 0; j < leftSprites.size(); j++) {
                    final Sprite object = (Sprite) leftSprites.elementAt(j);
                    object.paint(g);
                }
                Vector vector = rowSprites[y];
                sortVector(vector);
                for (int j = 0; j < vector.size(); j++) {
                    final Sprite object = (Sprite) vector.elementAt(j);
                    object.paint(g);
                }
                for (int j = 0; j < rightSprites.size(); j++) {
                    final Sprite object = (Sprite) rightSprites.elementAt(j);
                    object.paint(g);
                }
            }
            //绘制可动画方格
            for (int x = firstColumn; x < firstColumn + visibleColumns; x++) {
                // Each animation frame is a flat list of triples, a clip index then x and y
                // offsets from the tile centre, so the loop steps by 3.
                tileId = MapData.getAnimIndex(MapData.instance.tiles[y][x]);
                if (tileId >= 0) {
                    frames = MapData.instance.animations[tileId];
                    frameIndex = frameTicks[y][x];
                    for (int i = 0; i < frames[frameIndex].length; i += 3) {
                        Draw.drawTransformed(g, MapData.instance.images[MapData.instance.clips[frames[frameIndex][i]][0]], frames[frameIndex][i + 1] + halfTile + (x * tileSize) - scrollX, frames[frameIndex][i + 2] + halfTile + (y * tileSize) - scrollY, 3, MapData.instance.clips[frames[frameIndex][i]][1]);
                    }
                    // Frames advance only on a timer tick and only for cells drawn here, wrapping
                    // after the last: with 4 frames the index runs 0, 1, 2, 3, 0.
                    if (animTick) {
                        frameTicks[y][x]++;
                        if (frameTicks[y][x] >= frames.length) {
                            frameTicks[y][x] = 0;
                        }
                    }
                }
            }
            //绘制可触动画方格
            for (int x = firstColumn; x < firstColumn + visibleColumns; x++) {
                tileId = MapData.getTriggerIndex(MapData.instance.tiles[y][x]);
                if (tileId >= 0) {
                    animFrames = MapData.instance.triggerAnimations[tileId];
                    // animTicks picks which of the cell's trigger animations plays and
                    // animFrameTicks picks the frame inside it; CardItem changes the first, this
                    // loop the second.
                    animIndex = animTicks[y][x];
                    frameIndex = animFrameTicks[y][x];
                    for (int i = 0; i < animFrames[animIndex][frameIndex].length; i += 3) {
                        Draw.drawTransformed(g, MapData.instance.images[MapData.instance.clips[animFrames[animIndex][frameIndex][i]][0]], animFrames[animIndex][frameIndex][i + 1] + halfTile + (x * tileSize) - scrollX, animFrames[animIndex][frameIndex][i + 2] + halfTile + (y * tileSize) - scrollY, 3, MapData.instance.clips[animFrames[animIndex][frameIndex][i]][1]);
                    }
                    if (animTick) {
                        animFrameTicks[y][x]++;
                        // Wraps against the length of the selected animation, not the whole set.
                        if (animFrameTicks[y][x] >= animFrames[animIndex].length) {
                            animFrameTicks[y][x] = 0;
                        }
                    }
                }
            }
        }
    }
    
    private void sortVector(final Vector vector) {
        // quickSort reads the middle element before anything else, so it is called only when the
        // list has an element.
        if (vector.size() > 0) {
            quickSort(vector, 0, vector.size() - 1);
        }
    }
    
    private void quickSort(final Vector vector, int i, int j) {
        // Partitions on the key boxes[0][1] + boxes[0][3] of the middle element, swapping pairs
        // from both ends until the indices cross, then recurses on each side within the original
        // bounds n and m. Example keys 64, 32, 48: pivot 32, indices 0 and 1 swap to 32, 64, 48,
        // then the call on 1..2 gives 32, 48, 64. Equal keys can be swapped, so their input order
        // is not kept.
        int n = i;
        int m = j;
        final Sprite pivotobj = (Sprite) vector.elementAt((i + j) / 2);
        final int pivot = pivotobj.boxes[0][1] + pivotobj.boxes[0][3];
        do {
            while (((Sprite) vector.elementAt(i)).boxes[0][1] + ((Sprite) vector.elementAt(i)).boxes[0][3] - pivot < 0 && i < m) i++;
            while (((Sprite) vector.elementAt(j)).boxes[0][1] + ((Sprite) vector.elementAt(j)).boxes[0][3] - pivot > 0 && j > n) j--;
            if (i <= j) {
                final Object temp = vector.elementAt(i);
                vector.setElementAt(vector.elementAt(j), i);
                vector.setElementAt(temp, j);
                
                i++;
                j--;
            }
        } while (i <= j);
        if (i < m) quickSort(vector, i, m);
        if (j > n) quickSort(vector, n, j);
    }
    
    public final void initLevel(final int levelID) {
        // Must run before updateScroll or paint, which index the arrays and lists allocated here;
        // the reset range and true redraw flags make the first updateScroll rebuild the drawn area
        // from scroll 0.
        snapPending = false;
        scrollX = 0;        //X轴游戏卷屏象素坐标
        targetX = 0;        //X轴目的游戏卷屏象素坐标
        scrollY = 0;        //Y轴游戏卷屏象素坐标
        targetY = 0;        //Y目的轴游戏卷屏象素坐标
        
        tileSize = 32;      //方格的象素值
        halfTile = tileSize / 2;      //方格一半的象素值
        columns = 0;        //横向方格个数
        rows = 0;           //竖向方格个数
        mapPixelWidth = 0;  //游戏世界像素宽
        mapPixelHeight = 0; //游戏世界像素高
        
        tileId = 0;      //指定方格所读出的内容
        frameIndex = 0;        //当前帧索引
        animIndex = 0;      //当前方格动画帧索引
        animEnabled = true;    //是否进行方格动画绘制
        animInterval = 200;      //方格动画间隔
        lastAnimTime = 0;  //最后一次动画时间
        animTick = false;       //是否进行一次动画更新
        
        frames = null;       //指定方格的动画
        animFrames = null;   //指定方格动画的动画
        frameTicks = null;     //动画索引数组
        animTicks = null;       //触发索引数组
        animFrameTicks = null; //方格动画帧索引数组
        
        tileMargin = 3;        //方格冗余
        viewColumns = 0;       //当前显示横向个总方格个数
        viewRows = 0;          //当前显示竖向总方格个数
        firstColumn = 0;       //当前界面左边起始方格索引
        visibleColumns = 0;    //当前界面可见横向方格个数
        firstRow = 0;          //当前界面上方起始方格索引
        visibleRows = 0;       //当前界面可见竖向方格个数
        redrawX = true;       //是否重绘X
        redrawY = true;       //是否重绘Y

        // Everything below is sized from the tile array loaded here; columns comes from row 0, so
        // a level needs at least one row.
        MapData.instance.loadLevel(levelID);

        columns = MapData.instance.tiles[0].length;
        rows = MapData.instance.tiles.length;
        mapPixelWidth = columns * tileSize;
        mapPixelHeight = rows * tileSize;
        // Fresh arrays start at 0, so each cell begins at frame 0 and trigger state 0, dropping
        // states CardItem set on the previous level.
        frameTicks = new int[rows][columns];
        animTicks = new int[rows][columns];
        animFrameTicks = new int[rows][columns];
        rowObjects = new Vector[rows];
        rowSprites = new Vector[rows];
        
        leftObjects = new Vector();
        rightObjects = new Vector();
        leftSprites = new Vector();
        rightSprites = new Vector();
        
        for (int i = 0; i < rows; i++) {
            rowObjects[i] = new Vector();
            rowSprites[i] = new Vector();
        }
        // The screen size is read only here, so a later change to Scene.screenWidth or
        // screenHeight is not seen until the next initLevel.
        viewColumns = Scene.screenWidth / tileSize;
        if (Scene.screenWidth % tileSize != 0) {
            viewColumns++;
        }
        viewRows = Scene.screenHeight / tileSize;
        if (Scene.screenHeight % tileSize != 0) {
            viewRows++;
        }
    }
    
    public TileMap() {
        // Set only here, not in initLevel, so the steps carry over between levels.
        scrollSteps = new int[]{50, 5, 3, 1};
        instance = this;
    }
}
