package com.bf.settings;

/**
 * Shared screen state read by the menu and the game scene: state is the open page or dialog (-1
 * none), subState its overlay or submenu, screen the game scene's screen, selected the menu entry
 * and cursor the in-game menu row.
 */
public final class GameState {
    public static int state = -1;
    public static int subState = -1;
    public static int screen;
    public static int selected;
    public static int cursor;
    /**
     * pendingState starts at -1, the same "none" value that state and subState use.
     */
    public static int pendingState = -1;
    public static int pendingFlag;
}
