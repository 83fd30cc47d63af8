/*
 * Shows a progress bar and six bobbing sprites while BF_MIDlet.instance.running is true, then
 * switches to the scene chosen by screenIndex. postTick advances progress on a timer while running
 * and snaps it to maxProgress once running is false. draw moves displayProgress toward progress
 * each frame and clips the bar fill to it. The scene leaves only after displayProgress has reached
 * maxProgress, so the bar always fills before the switch, and enter resets both counters for a
 * fresh run.
 */
package com.bf.splash;

import com.bf.assets.ImageCache;
import com.bf.engine.Scene;
import com.bf.levels.Painter;
import com.bf.midlet.BF_MIDlet;
import com.lib.core.game.GameCore;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// "Loading Screen"
public final class LoadingScreen extends Scene {
    private int progress;
    /**
     * Value the bar shows. draw raises it toward progress but never past it, because each step is
     * taken only when the gap is at least that step.
     */
    private int displayProgress;
    /**
     * The bar is scaled as a percentage. The bar width in draw divides by 100, so this should stay
     * in step with that.
     */
    private int maxProgress;
    /**
     * Milliseconds between timed progress steps, measured with System.currentTimeMillis in
     * postTick.
     */
    private int stepIntervalMs;
    private long lastStepTime;
    private long now;
    private Vector items;
    private int frameIds[];
    private int[] spriteIndices;
    private int[] offsets;
    private int[] directions;
    /**
     * Lowest offset a sprite bobs down to; each sprite turns at this value and at 0.
     */
    private int minOffset;
    /**
     * Chooses the screen entered once loading ends: 1 intro, 2 menu, 3 the game. Any other value
     * stays here.
     */
    public static int screenIndex;
    /**
     * Milliseconds between sprite bob steps, measured against GameCore.time in draw.
     */
    private int animIntervalMs;
    private long lastAnimTime;

    @Override
    public final void tick() { }

    @Override
    public final void postTick() {
        // State-based exit to other screens
        if (!BF_MIDlet.instance.running && displayProgress == maxProgress) {
            switch (screenIndex) {
                case 1:
                    BF_MIDlet.instance.splashScreen.enter();
                    break;
                case 2:
                    BF_MIDlet.instance.mainMenu.enter();
                    break;
                case 3:
                    BF_MIDlet.instance.game.enter();
                    break;
                default:
                    break;
            }
        }
        if (BF_MIDlet.instance.running) {
            // Steps stop once progress passes maxProgress - 10, which is 90, and the last stretch
            // is left to the snap once loading ends. Each step adds 9 plus GameCore.random(2)
            // every stepIntervalMs.
            if (progress <= maxProgress - 10) {
                // fake loading bar progress
                now = System.currentTimeMillis();
                if (now - lastStepTime >= stepIntervalMs) {
                    lastStepTime = now;
                    progress += 9 + GameCore.random(2);
                }
            }
        } else {
            progress = maxProgress;
        }
    }

    @Override
    public final void updateAsync() { }

    @Override
    public final void draw(Graphics g) {
        GameCore.beginFrame(g);
        // Catch-up example: with progress snapped to 100 and the display at 37, it goes 47, 57 and
        // so on to 97, then 98, 99, 100. Before the snap it climbs one unit per frame.
        if (displayProgress < progress) {
            if (progress - displayProgress >= 10 && progress == maxProgress) {
                displayProgress += 10;
            } else if (progress - displayProgress >= 5 && progress == maxProgress) {
                displayProgress += 5;
            } else {
                ++displayProgress;
            }
        }
        
        // backdrop
        Painter.fillBackground(g, ImageCache.images[0]);
        
        // draw loading bar frame
        int barX = (screenWidth - ImageCache.images[1].getWidth()) / 2;
        int barY = (screenHeight - ImageCache.images[1].getHeight()) / 2;
        GameCore.digits.drawFrame(g, ImageCache.images[1], barX, barY, 0, 2, 20); // border
        // The fill clip width scales with displayProgress as a percent, so a 200-pixel bar at 45
        // shows 90 pixels. Its height is half the image.
        g.setClip(barX, barY, ImageCache.images[1].getWidth() * displayProgress / 100, ImageCache.images[1].getHeight() / 2);
        GameCore.digits.drawFrame(g, ImageCache.images[1], barX, barY, 1, 2, 20); // fill part
        // The clip is restored so the sprites and text below are not cut to the bar.
        g.setClip(0, 0, screenWidth, screenHeight);
        
        // draw small animated sprites
        boolean fullInterval = false;
        // Offsets advance only on frames where a full animIntervalMs has passed, while the sprites
        // are drawn on every frame.
        if (GameCore.time - lastAnimTime >= animIntervalMs) {
            lastAnimTime = GameCore.time;
            fullInterval = true;
        }
        for (int i = 0; i < spriteIndices.length; ++i) {
            int spacing;
            // The first three sprites are 18 pixels apart and the rest 10 apart, giving x steps of
            // 0, 18, 36, 54, 64 and 74.
            if (i < 3) {
                spacing = i * 18;
            } else {
                spacing = 54 + (i - 3) * 10;
            }
            GameCore.digits.drawFrame(g, ImageCache.images[2], offsetX + 85 + spacing, offsetY + 176 + offsets[i], spriteIndices[i], 4, 3);
            if (fullInterval) {
                // Direction 1 climbs to 0 and direction 0 falls to minOffset. All six start
                // falling from offsets 0 to 5, which puts each at a different phase; the one at 5
                // needs nine steps to reach -4.
                if (directions[i] == 1) {
                    offsets[i]++;
                    if (offsets[i] >= 0) {
                        directions[i] = 0;
                    }
                } else if (directions[i] == 0) {
                    offsets[i]--;
                    if (offsets[i] <= minOffset) {
                        directions[i] = 1;
                    }
                }
            }
        }
        
        // text label
        g.setColor(0, 0xFF, 0); // green
        switch (screenIndex) {
            case 1:
                break;
            case 2:
            case 3:
                GameCore.textBox.drawText(g, "", 5, screenHeight / 2, screenWidth - 10, screenHeight / 2 - 5, 1, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public final void enter() {
        // The counters are reset so a later entry starts the bar from empty. lastStepTime is kept.
        progress = 0;
        displayProgress = 0;
        super.enter();
    }

    public LoadingScreen() {
        progress = 0;
        displayProgress = 0;
        maxProgress = 100;
        stepIntervalMs = 1500;
        items = new Vector();
        frameIds = new int[]{0, 1, 2};
        spriteIndices = new int[]{0, 1, 2, 3, 3, 3};
        offsets = new int[]{0, 1, 2, 3, 4, 5};
        directions = new int[]{0, 0, 0, 0, 0, 0};
        minOffset = -4;
        animIntervalMs = 50;
        // Loads the images draw reads, ImageCache ids 0, 1 and 2, when the scene is built.
        refreshItems();
        // screenIndex is static, so building this scene clears any earlier choice.
        screenIndex = 0;
    }

    private void refreshItems() {
        // The vector is rebuilt only if its size differs from frameIds; its ids are then handed to
        // ImageCache.loadImages.
        if (items.size() != frameIds.length) {
            items.removeAllElements();
            for (int i = 0; i < frameIds.length; i++) {
                items.addElement(new Integer(frameIds[i]));
            }
        }
        ImageCache.loadImages(items);
    }
}
