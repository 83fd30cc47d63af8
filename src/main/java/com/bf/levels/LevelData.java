package com.bf.levels;

/**
 * Holds only static, mutable tables; every array is shared, so writing to an element changes it
 * for every reader.
 */
public final class LevelData {

    public static int margin = 12;

    // Common color arrays (with three elements)
    public static int[] titleColor = {255, 201, 38};
    public static int[] selectedColor = {225, 198, 61};
    public static int[] titleOutlineColor = {126, 29, 20};
    public static int[] paleYellowColor = {225, 225, 146};
    public static int[] maroonColor = {126, 29, 20};
    public static int[] goldColor = {225, 198, 61};
    public static int[] brickColor = {126, 29, 20};
    public static int[] textColor = {255, 255, 146};
    public static int[] textOutlineColor = {126, 29, 20};
    public static int[] normalColor = {115, 139, 113};
    public static int[] selectedOutlineColor = {38, 90, 13};
    public static int[] whiteColor = {255, 255, 255};
    public static int[] panelFillColor = {106, 26, 64};
    public static int[] plumColor = {106, 26, 64};
    public static int[] redPaint = {255, 0, 0};
    public static int[] blackColor = {0, 0, 0};

    // Other arrays for level configuration
    public static int enemyHealth = 700;
    /**
     * Five entries, one per enemy type: the ms between two spawns of a group of that type.
     */
    public static int[] spawnDelays = {1500, 1500, 2500, 4000, 4000};
    public static int[] heroAttackIntervals = {800, 1000, 2000, 4000, 3000, 3000, 3000, 3000};
    public static int[] heroAttackLoops = {1,1,3,1,1,1,1,1};
    public static int[] heroFireFrames = {1,1,1,1,5,5,5,5};
    public static int[] heroShotKinds = {0,1,2,3,4,5,6,7};

    public static int[] unitAnimations = {1, 2, 3, 4, 5};
    public static int[] enemyAnimations = {6, 7, 8, 9, 10};
    public static int[][] enemySpeeds = {{40, 1}, {40, 1}, {20, 1}, {20, 1}, {20, 1}};
    public static int[][] aimOffsets = {{0, -10}, {0, -10}, {0, -15}, {0, -20}, {0, -20}};
    /**
     * Each outline has exactly eight {x, y} points, with y negative meaning above the origin.
     */
    public static int[][][] heroShotOffsets = {
        {{0, -44}, {-19, -26}, {-24, -16}, {-20, -6}, {1, -7}, {21, -7}, {25, -16}, {21, -26}},
        {{6, -27}, {-10, -34}, {-17, -25}, {-13, -24}, {8, 15}, {13, -23}, {17, -27}, {12, -34}},
        {{3, -16}, {-13, -11}, {-16, -20}, {-11, -6}, {-7, -6}, {11, -6}, {16, -19}, {13, -8}}
    };
    /**
     * Eight rows, one per hero kind as in heroAttackIntervals and the other hero tables, of five
     * values, one per enemy type; heroTargetTypes lists enemy types the same way.
     */
    public static int[][] heroDamage = {
        {250, 200, 8, 12, 8}, {250, 200, 33, 25, 25}, {500, 300, 50, 20, 30}, {250, 250, 250, 200, 100},
        {250, 200, 16, 62, 33}, {500, 400, 66, 50, 33}, {250, 250, 33, 25, 16}, {250, 250, 33, 25, 16}
    };
    public static int[][] heroTargetTypes = {{0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}};
    public static int[][] bombDamage = {
        {500, 300, 66, 50, 33}, {500, 500, 100, 83, 50}, {500, 200, 66, 50, 33},
        {500, 300, 250, 80, 125}, {500, 500, 500, 500, 500}
    };
    public static int[] soldierAttackIntervals = {800, 1000, 2000, 2000, 2000};
    public static int[] soldierAttackLoops = {1, 1, 1, 1, 3};
    public static int[] soldierFireFrames = {1, 1, 5, 4, 1};
    public static int[] soldierShotKinds = {0, 1, 2, 3, 4};
    /**
     * Five outlines of eight {x, y} points each, one row per soldierShotKinds entry, matching their
     * lengths of five.
     */
    public static int[][][] soldierShotOffsets = {
        {{0, -36}, {-15, -32}, {-20, -28}, {-22, -20}, {2, -11}, {19, -24}, {17, -28}, {17, -29}},
        {{3, -42}, {-22, -28}, {-30, -18}, {-20, -6}, {2, 10}, {22, -5}, {31, -18}, {22, -28}},
        {{8, -18}, {-11, -10}, {-19, -16}, {-11, -6}, {-6, -5}, {10, -11}, {16, -14}, {12, -9}},
        {{8, -34}, {-8, -32}, {-18, -21}, {-13, -9}, {0, 0}, {14, -11}, {20, -21}, {8, -33}},
        {{4, -43}, {-19, -24}, {-24, -14}, {-20, -5}, {2, 7}, {21, -5}, {25, -14}, {21, -25}}
    };
    /**
     * Indexed as [soldier type][enemy type][level]: five, five and three entries; every
     * innermost array has length three.
     */
    public static int[][][] soldierDamage = {
        {{250, 300, 500}, {200, 250, 250}, {8, 16, 25}, {12, 15, 19}, {8, 10, 12}},
        {{250, 300, 500}, {500, 500, 500}, {16, 33, 50}, {12, 15, 19}, {8, 10, 12}},
        {{250, 300, 350}, {200, 250, 300}, {16, 25, 33}, {62, 83, 100}, {33, 41, 50}},
        {{250, 250, 250}, {200, 250, 300}, {50, 55, 60}, {38, 45, 50}, {50, 55, 62}},
        {{250, 300, 500}, {200, 250, 300}, {33, 41, 50}, {12, 20, 38}, {8, 12, 16}}
    };
    /**
     * Five rows, one per type; each lists indices into a five-column row such as those of
     * heroDamage.
     */
    public static int[][] soldierTargetTypes = {{0, 1, 2}, {0, 1, 2}, {3, 4}, {3, 4}, {0, 1, 2}};
    public static int[] barracksUnits = {0, 1, 2, 3, 4};
    public static int[] shopItems = {
        5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32
    };
    /**
     * These values fall inside the 5 to 32 range covered by shopItems.
     */
    public static int[] itemIcons = {23, 24, 25, 26, 27, 28, 29, 30};
    public static int[] rewards = {2, 3, 15, 20, 25};
    public static int[]  upgradeCosts = {25, 25, 75, 75, 100};

    /**
     * Thirty-three entries, the same count as itemRequirements rows, so both can share one index; the
     * last two are zero.
     */
    public static final int[] unitPrices = {
        75, 95, 100, 150, 120, 32, 128, 240, 800, 360, 22, 72, 48, 32, 48, 50, 78, 28, 65, 128, 280, 48, 32, 75, 128, 95, 168, 348, 290, 240, 240, 0, 0
    };

    /**
     * Thirty-three rows of four values, indexed alongside unitPrices; most rows are all zero.
     */
    public static final int[][] itemRequirements = {
        {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
        {50, 0, 0, 0}, {74, 0, 0, 0}, {62, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
        {0, 0, 0, 0}, {80, 0, 0, 0}, {70, 0, 0, 0}, {0, 60, 0, 0}, {0, 70, 0, 0}, {0, 60, 0, 0}, {0, 78, 0, 0}, {0, 82, 0, 0}, {0, 90, 0, 0},
        {60, 70, 0, 0}, {0, 65, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}
    };

    // Color values built during class initialization but never used
    static {
        // These locals go out of scope when the static block ends, so nothing outside this
        // initializer can read them.
        int[][] thresholdParams = {
            {228, 255, 150},
            {228, 255, 150},
            {220, 225, 119},
            {220, 225, 119},
            {213, 255, 89},
            {213, 255, 89},
            {209, 255, 74},
            {209, 255, 74},
            {203, 255, 45}
        };
        int[] darkGreyColor = {79, 68, 68};
        int[] creamColor = {255, 225, 146};
        int[] paleCreamColor = {255, 238, 170};
        int[] tealColor = {51, 114, 128};
    }

    /**
     * Eight rows of RGB triples; the first row equals panelFillColor, yet it is a separate array from
     * it.
     */
    public static int[][] panelEdgeColor = {
        {106, 26, 64},
        {233, 140, 103},
        {233, 140, 103},
        {73, 3, 51},
        {54, 17, 36},
        {108, 19, 66},
        {73, 3, 51},
        {108, 19, 66}
    };

    /**
     * A single RGB triple kept as a one-row table, so callers index it as peachColorRows[0].
     */
    public static int[][] peachColorRows = {
        {255, 151, 116}
    };
}
