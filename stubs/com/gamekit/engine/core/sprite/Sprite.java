// Stands in for the missing engine library: animated sprite.
package com.gamekit.engine.core.sprite;

import com.lib.core.game.GameCore;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A unit on the map that plays one action of its animation, in one of directionCount directions.
 * <p>
 * /anim/actions.txt holds one line per animation id: the frame count of each action, in action
 * order. The sheet /anim/&lt;id&gt;.png stacks its frames top to bottom: action by action, and
 * within an action direction by direction, each direction frameCount frames long.
 */
public abstract class Sprite {

    private static final int[][] actionFrames = loadActionFrames();
    private static final Image[] sheets = new Image[actionFrames.length];

    public int x;
    public int y;
    public int screenX;
    public int screenY;
    /** [0] body, [1] range: {x, y, w, h} in map pixels. */
    public int[][] boxes;

    public int animation;
    public int action;
    /** The action to return to once an action has played its loops; -1 for none. */
    public int idleAction = -1;
    public int direction;
    public int directionCount = 4;
    /** Frame within the current action and direction. */
    public int frame;
    /** Frames of the current action, per direction. */
    public int frameCount;
    /** First sheet frame of the current action. */
    public int baseFrame;
    public int frameDuration = 100;
    /** True for the one update after a new frame is entered. */
    public boolean frameChanged;
    public boolean animationFinished;
    public boolean mirrored;

    public int health;
    public boolean removed;
    public boolean active;

    /** Loops of the current action still to play; 0 plays it for ever. */
    private int loops;
    private long lastFrameTime;

    public abstract void handleInput();

    public abstract void update();

    /** Sets screenX and screenY from x, y and the view. */
    public abstract void updateScreenPosition();

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Plays action loops times, then the idle action. The action starts from its first frame only
     * when it differs from the current one.
     */
    public void setState(int action, int loops) {
        if (this.action != action) {
            this.action = action;
            frame = 0;
            lastFrameTime = GameCore.time;
            animationFinished = false;
            layout();
        }
        this.loops = loops;
    }

    /** Runs once per update, before it: steps the animation by GameCore.time, then the screen position. */
    public final void animate() {
        layout();
        frameChanged = false;
        if (!animationFinished && GameCore.time - lastFrameTime >= frameDuration) {
            lastFrameTime = GameCore.time;
            frameChanged = true;
            if (frame + 1 < frameCount) {
                frame++;
            } else if (loops == 0 || --loops > 0) {
                frame = 0;
            } else if (idleAction >= 0) {
                action = idleAction;
                frame = 0;
                layout();
            } else {
                // No idle action: stays on the last frame.
                frameChanged = false;
                animationFinished = true;
            }
        }
        updateScreenPosition();
    }

    /** Draws the current frame, bottom-centred on the screen position. */
    public void paint(Graphics g) {
        if (sheets[animation] == null) {
            sheets[animation] = GameCore.loader.loadImage("/anim/", animation + ".png");
        }
        Image sheet = sheets[animation];
        int total = 0;
        for (int i = 0; i < actionFrames[animation].length; i++) {
            total += actionFrames[animation][i] * directionCount;
        }
        int h = sheet.getHeight() / total;
        g.drawRegion(sheet, 0, (baseFrame + direction * frameCount + frame) * h, sheet.getWidth(), h,
                mirrored ? 2 : 0, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    private void layout() {
        baseFrame = 0;
        for (int i = 0; i < action; i++) {
            baseFrame += actionFrames[animation][i] * directionCount;
        }
        frameCount = actionFrames[animation][action];
    }

    private static int[][] loadActionFrames() {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = Sprite.class.getResourceAsStream("/anim/actions.txt");
            int c;
            while ((c = in.read()) != -1) {
                text.append((char) c);
            }
            in.close();
        } catch (Exception e) {
            GameCore.log("actions.txt : " + e);
        }
        Vector rows = new Vector();
        int[] row = new int[16];
        int n = 0;
        int value = -1;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c >= '0' && c <= '9') {
                value = (value < 0 ? 0 : value * 10) + (c - '0');
                continue;
            }
            if (value >= 0) {
                row[n++] = value;
                value = -1;
            }
            if (c == '\n' && n > 0) {
                int[] counts = new int[n];
                System.arraycopy(row, 0, counts, 0, n);
                rows.addElement(counts);
                n = 0;
            }
        }
        int[][] table = new int[rows.size()][];
        rows.copyInto(table);
        return table;
    }
}
