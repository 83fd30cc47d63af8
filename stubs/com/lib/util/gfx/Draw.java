// Stands in for the missing engine library: image drawing.
package com.lib.util.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws whole images at an anchor; a null image draws nothing. */
public final class Draw {

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        drawTransformed(g, img, x, y, anchor, 0);
    }

    /** transform is one of the MIDP Sprite.TRANS_* values. */
    public static void drawTransformed(Graphics g, Image img, int x, int y, int anchor, int transform) {
        if (img != null) {
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
        }
    }
}
