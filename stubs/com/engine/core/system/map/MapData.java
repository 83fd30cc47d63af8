// Stands in for the missing engine library: level map.
package com.engine.core.system.map;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The map of the current level, read by loadLevel from /map/<id>.txt: one text line per row of
 * tiles, one character per tile. A tile's value in tiles is its character, which the static
 * decoders turn into a tile image, a looping animation, a trigger animation and a marker:
 * '.' grass, ',' road, '#' rock (solid), 'G' barracks gate, 'S' shop tower, 'B' base, 'C' card
 * (grass with the card drawn over it as a trigger animation).
 */
public final class MapData {

    public static MapData instance = new MapData();

    /** Pixel size of one square tile; the cells are laid out with it. */
    private static final int TILE_SIZE = 32;

    /** tiles[row][col]: the tile's character from the map file. */
    public int[][] tiles;
    /** Tile art, /map/tile<i>.png. */
    public Image[] images;
    /** clips[c] = {image index, Sprite.TRANS_* transform}. */
    public int[][] clips = {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 0}};
    /** Clip of each tile image index. */
    public int[] tileClips = {0, 1, 2, 3, 4, 5};
    /** animations[a][frame] = {clip, dx, dy, clip, dx, dy...}; no tile of this tile set loops. */
    public int[][][] animations = {};
    /**
     * triggerAnimations[t][animation][frame] = {clip, dx, dy...}; the animation is chosen per tile
     * by TileMap.animTicks: the card lies face up (0), is armed (1), and is gone once it pays (2).
     */
    public int[][][][] triggerAnimations = {{{{6, 0, 0}}, {{6, 0, 0}}, {{}}}};
    /** cells[0][row][col] = {x, y, w, h, solid}: the tile's rectangle in map pixels. */
    public int[][][][] cells;

    private static final String TILE_CHARS = ".,#GSBC";
    private static final int[] TILE_INDEX = {0, 1, 2, 3, 4, 5, 0};
    private static final int[] TRIGGER_INDEX = {-1, -1, -1, -1, -1, -1, 0};
    private static final int[] MARKER_TYPE = {-1, -1, -1, 0, 1, 2, 3};
    private static final int[] SOLID = {0, 0, 1, 0, 0, 0, 0};

    private MapData() {
    }

    /** Index of the tile image drawn for value, or -1 for none. */
    public static int getTileIndex(int value) {
        int i = TILE_CHARS.indexOf(value);
        return i < 0 ? -1 : TILE_INDEX[i];
    }

    /** Index into animations for value, or -1 when the tile does not loop. */
    public static int getAnimIndex(int value) {
        return -1;
    }

    /** Index into triggerAnimations for value, or -1 when the tile has none. */
    public static int getTriggerIndex(int value) {
        int i = TILE_CHARS.indexOf(value);
        return i < 0 ? -1 : TRIGGER_INDEX[i];
    }

    /** 0 barracks gate, 1 shop tower, 2 base, 3 card, -1 none. */
    public static int markerType(int value) {
        int i = TILE_CHARS.indexOf(value);
        return i < 0 ? -1 : MARKER_TYPE[i];
    }

    public void loadLevel(int id) {
        Vector lines = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream("/map/" + id + ".txt");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    if (line.length() > 0) {
                        lines.addElement(line.toString());
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("map " + id + ": " + e.getMessage());
        }

        tiles = new int[lines.size()][];
        cells = new int[1][lines.size()][][];
        for (int row = 0; row < tiles.length; row++) {
            String text = (String) lines.elementAt(row);
            tiles[row] = new int[text.length()];
            cells[0][row] = new int[text.length()][];
            for (int col = 0; col < text.length(); col++) {
                tiles[row][col] = text.charAt(col);
                int i = TILE_CHARS.indexOf(text.charAt(col));
                cells[0][row][col] = new int[]{col * TILE_SIZE, row * TILE_SIZE, TILE_SIZE, TILE_SIZE, i < 0 ? 0 : SOLID[i]};
            }
        }

        if (images == null) {
            images = new Image[7];
            try {
                for (int i = 0; i < images.length; i++) {
                    images[i] = Image.createImage("/map/tile" + i + ".png");
                }
            } catch (IOException e) {
                throw new RuntimeException("tile art: " + e.getMessage());
            }
        }
    }
}
