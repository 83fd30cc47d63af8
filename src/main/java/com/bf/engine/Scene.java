package com.bf.engine;

import javax.microedition.lcdui.Graphics;

/**
 * Base for screens run by GameEngine: tick and postTick run on the update thread, updateAsync on
 * the render thread.
 */
public abstract class Scene {

    /**
     * Draws into the off-screen buffer and then blocks until the canvas has shown it. All scenes
     * share the buffer, so one lock keeps the loading and update threads from drawing at once.
     */
    public final void refresh() {
        synchronized (Scene.class) {
            Graphics g = GameEngine.getGraphics();
            draw(g);
            GameEngine.repaintCanvas();
        }
    }

    public void enter() {
        GameEngine.instance.setScene(this);
        refresh();
    }

    /**
     * A true result clears all pressed keys, not only the ones in the mask.
     */
    public static boolean consumePressed(int key) {
        return GameEngine.instance.consumeKeyPressed(key);
    }

    public static boolean isHeld(int key) {
        return GameEngine.instance.isKeyHeld(key);
    }

    protected void onPointerPressed(int x, int y) {
    }

    public void onHide() {
    }

    public abstract void draw(Graphics g);

    public abstract void tick();

    public abstract void postTick();

    public abstract void updateAsync();
    /**
     * These are read once, when the class is first loaded, so the engine's canvas must exist
     * before Scene is first touched.
     */
    public static final int screenWidth = GameEngine.getCanvasWidth();
    public static final int screenHeight = GameEngine.getCanvasHeight();
    public static int gameWidth = GameEngine.getGameWidth();
    public static int gameHeight = GameEngine.getGameHeight();
    /**
     * Centers the game area in the buffer; the buffer is never smaller than the game area, so the
     * offsets are never negative.
     */
    public static int offsetX = (screenWidth - gameWidth) / 2;
    public static int offsetY = (screenHeight - gameHeight) / 2;
}
