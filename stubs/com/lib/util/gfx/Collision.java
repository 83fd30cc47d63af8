// Stands in for the missing engine library: rectangle tests and the points of a straight line.
package com.lib.util.gfx;

public final class Collision {

    /** True when the two rectangles overlap (touching edges do not). */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** True when the inner rectangle lies wholly inside the outer one. */
    public static boolean contains(int ox, int oy, int ow, int oh, int ix, int iy, int iw, int ih) {
        return ix >= ox && iy >= oy && ix + iw <= ox + ow && iy + ih <= oy + oh;
    }

    /** Every point {x, y} from (x0, y0) to (x1, y1), both ends included (Bresenham). */
    public static short[][] linePath(int x0, int y0, int x1, int y1) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        short[][] path = new short[Math.max(dx, dy) + 1][];
        for (int i = 0; i < path.length; i++) {
            path[i] = new short[] { (short) x0, (short) y0 };
            int e2 = err * 2;
            if (e2 > -dy) {
                err -= dy;
                x0 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y0 += sy;
            }
        }
        return path;
    }
}
