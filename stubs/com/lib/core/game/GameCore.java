// Stands in for the missing engine library: clock, random, log, frame start, image loader, text and sprite-sheet frames.
package com.lib.core.game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore {

    /** Time of the current tick in ms, set by the update loop. */
    public static long time;
    public static boolean debugEnabled = true;

    public static final Loader loader = new Loader();
    public static final Frames digits = new Frames();
    public static final TextFont font = new TextFont();
    public static final TextBox textBox = new TextBox();

    private static final Random rnd = new Random();
    private static int screenWidth;
    private static int screenHeight;

    /** 0..n-1 */
    public static int random(int n) {
        return rnd.nextInt(n);
    }

    /** a..b-1 */
    public static int randomBetween(int a, int b) {
        return a + rnd.nextInt(b - a);
    }

    public static void log(String s) {
        if (debugEnabled) {
            System.out.println(s);
        }
    }

    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /** Whole-screen clip, cleared to black, default font and colour. */
    public static void beginFrame(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getDefaultFont());
    }

    /** Reads images from the jar. */
    public static final class Loader {
        private int mode;
        private String[] files; // name, size, name, size...

        public void init(int mode, String[] files) {
            this.mode = mode;
            this.files = files;
        }

        public Image loadImage(String dir, String name) {
            try {
                return Image.createImage(dir + name);
            } catch (Exception e) {
                log("loadImage " + dir + name + " : " + e);
                return null;
            }
        }
    }

    /** Sprite sheets whose frames are stacked top to bottom; digit strips hold 0..9. */
    public static final class Frames {

        public void drawFrame(Graphics g, Image img, int x, int y, int frame, int frameCount, int anchor) {
            if (img != null) {
                int h = img.getHeight() / frameCount;
                g.drawRegion(img, 0, frame * h, img.getWidth(), h, 0, x, y, anchor);
            }
        }

        /** The digits of value, gap px apart, the whole row placed at the anchor. */
        public void drawDigits(Graphics g, Image img, int value, int x, int y, int gap, int anchor) {
            drawValue(g, img, value, x, y, gap, 1, anchor);
        }

        /** As drawDigits, padded with leading zeros to at least minDigits digits. */
        public void drawValue(Graphics g, Image img, int value, int x, int y, int gap, int minDigits, int anchor) {
            if (img == null) {
                return;
            }
            String s = String.valueOf(value);
            while (s.length() < minDigits) {
                s = "0" + s;
            }
            int w = img.getWidth();
            int h = img.getHeight() / 10;
            int rowWidth = s.length() * (w + gap) - gap;
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= rowWidth / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= rowWidth;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= h / 2;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= h;
            }
            for (int i = 0; i < s.length(); i++) {
                drawFrame(g, img, x + i * (w + gap), y, s.charAt(i) - '0', 10, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Outlined strings in the Graphics' font; colours are {r, g, b}. */
    public static final class TextFont {

        public int lineHeight(Graphics g) {
            return g.getFont().getHeight();
        }

        public void drawString(Graphics g, String text, int x, int y, int anchor, int[] color, int[] outline) {
            g.setColor(outline[0], outline[1], outline[2]);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.setColor(color[0], color[1], color[2]);
            g.drawString(text, x, y, anchor);
        }
    }

    /**
     * Wrapped text in a box: '*' starts a new line, lines break at the box width, text taller than
     * the box is clipped and scrolls by whole lines. Each call names a slot that keeps its own
     * layout {first line shown, lines that fit, line step, line count}.
     */
    public static final class TextBox {
        private final int[][] layouts = new int[5][4];

        /** Plain text in the current colour, gap extra px between lines. */
        public void drawText(Graphics g, String text, int x, int y, int w, int h, int gap, int slot) {
            drawText(g, text, x, y, w, h, null, null, gap, slot);
        }

        /** Outlined text; a null colour draws plain text in the current colour. */
        public void drawText(Graphics g, String text, int x, int y, int w, int h, int[] color, int[] outline, int gap, int slot) {
            Font f = g.getFont();
            Vector lines = wrap(f, text, w);
            int[] layout = layouts[slot];
            layout[2] = f.getHeight() + gap;
            layout[3] = lines.size();
            layout[1] = h / layout[2];
            if (layout[0] > layout[3] - layout[1]) {
                layout[0] = layout[3] - layout[1];
            }
            if (layout[0] < 0) {
                layout[0] = 0;
            }
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            g.clipRect(x, y, w, h);
            for (int i = layout[0]; i < layout[3] && i <= layout[0] + layout[1]; i++) {
                String line = (String) lines.elementAt(i);
                int ly = y + (i - layout[0]) * layout[2];
                if (color == null) {
                    g.drawString(line, x, ly, Graphics.TOP | Graphics.LEFT);
                } else {
                    font.drawString(g, line, x, ly, Graphics.TOP | Graphics.LEFT, color, outline);
                }
            }
            g.setClip(cx, cy, cw, ch);
        }

        public void drawTextPlain(Graphics g, String text, int x, int y, int w, int h, int slot) {
            drawText(g, text, x, y, w, h, null, null, 0, slot);
        }

        public void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int[] color, int[] outline, int slot) {
            drawText(g, text, x, y, w, h, color, outline, 0, slot);
        }

        /** One line running right to left across w, 50 px a second, then again (gap and slot do nothing on one line). */
        public void drawBanner(Graphics g, String text, int x, int y, int w, int[] color, int[] outline, int gap, int slot) {
            int run = w + g.getFont().stringWidth(text);
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            g.clipRect(x, y, w, g.getFont().getHeight());
            font.drawString(g, text, x + w - (int) (time / 20 % run), y, Graphics.TOP | Graphics.LEFT, color, outline);
            g.setClip(cx, cy, cw, ch);
        }

        /** Moves every box's text by dy lines (dx: text never moves sideways). */
        public void scroll(int dx, int dy) {
            for (int i = 0; i < layouts.length; i++) {
                layouts[i][0] += dy;
            }
        }

        public int[] getLayout(int slot) {
            return layouts[slot];
        }

        /** A new page starts at its first line. */
        public void reset() {
            for (int i = 0; i < layouts.length; i++) {
                layouts[i][0] = 0;
            }
        }

        private static Vector wrap(Font f, String text, int w) {
            Vector lines = new Vector();
            StringBuffer line = new StringBuffer();
            int lineWidth = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                int cw = f.charWidth(c);
                if (c == '*' || lineWidth + cw > w && line.length() > 0) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                    lineWidth = 0;
                    if (c == '*') {
                        continue;
                    }
                }
                line.append(c);
                lineWidth += cw;
            }
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            return lines;
        }
    }
}
