/*
 * Full-screen canvas that owns the off-screen image all scenes draw into and copies it to the
 * display on each paint. Key events update the engine's key masks, pointer presses go to the
 * current scene, and hideNotify goes to its onHide.
 */
package com.bf.engine;

import com.lib.core.game.GameCore;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas {

    private final GameEngine engine;
    private Image buffer;
    private Graphics bufferGraphics;
    private int bufferWidth;
    private int bufferHeight;

    GameCanvas(GameEngine engine) {
        this.engine = engine;
        setFullScreenMode(true);
        repaint();
        // Read after setFullScreenMode, so the size covers the full-screen area.
        this.bufferWidth = getWidth();
        this.bufferHeight = getHeight();
        // The configured size is a floor: on a 176-wide screen with 240 configured, the buffer is
        // 240 wide and only its left part fits on screen.
        if (this.bufferWidth < GameEngine.getMinWidth()) {
            this.bufferWidth = GameEngine.getMinWidth();
        }
        if (this.bufferHeight < GameEngine.getMinHeight()) {
            this.bufferHeight = GameEngine.getMinHeight();
        }

        this.buffer = Image.createImage(bufferWidth, bufferHeight);
        // GameCore is given the buffer size, not the screen size.
        GameCore.setScreenSize(bufferWidth, bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        this.bufferGraphics.setFont(f);

    }

    public final int getBufferWidth() {
        return this.bufferWidth;
    }

    public final int getBufferHeight() {
        return this.bufferHeight;
    }

    protected final void paint(Graphics g) {
        // Guards a paint that arrives before the constructor has created the buffer.
        if (buffer != null) {
            GameCore.beginFrame(g);
            g.drawImage(buffer, 0, 0, 0);
        }
    }

    public final Graphics getBufferGraphics() {
        return this.bufferGraphics;
    }

    protected final void keyRepeated(int key) {
        super.keyRepeated(key);
    }

    protected final void keyPressed(int key) {
        GameEngine.pressKey(engine, key);
    }

    protected final void keyReleased(int key) {
        GameEngine.releaseKey(engine, key);
    }

    protected final void pointerDragged(int x, int y) {
    }

    protected final void pointerPressed(int x, int y) {
        Scene currentScene = GameEngine.getScene(engine);
        currentScene.onPointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
    }

    protected final void hideNotify() {
        GameEngine.hideScene(engine);
    }

    protected final void showNotify() {
    }

    public final Image getBuffer() {
        return buffer;
    }
}
