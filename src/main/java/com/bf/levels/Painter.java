/*
 * Draws shared screen decorations from one Painter object: a scrolling tiled background, tiled
 * bars with an icon, bordered panels, a timed pop-up message and a short flash transition.
 * showText arms the message, and drawOverlay animates and expires it on later frames. clearText
 * snapshots the engine's current frame, and drawFooter plays the flash over it. Animations advance
 * by comparing GameCore.time with stored timestamps, so the draw methods must be called every
 * frame for them to progress. The tiling methods change the clip on the Graphics they are given.
 */
package com.bf.levels;

import com.lib.util.gfx.Draw;
import com.lib.core.game.GameCore;

import com.bf.assets.ImageCache;
import com.bf.engine.GameEngine;
import com.bf.engine.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter
{
    /**
     * Every new Painter replaces this static reference, because the constructor also assigns it.
     */
    public static Painter instance = new Painter();

    /**
     * tw and th are the margins used by isOutsideX and isOutsideY; with a 240-pixel-wide screen,
     * any x from -32 to 272 counts as inside.
     */
    private int tw = 32;
    private int th = 32;
    private boolean doFlash = false;
    private int flashInterval = 20;
    private long lastFlash;
    private int flashStep;
    private static Image imgFlashTmp;
    /**
     * With three entries, only step 0 also shows the snapshot (3 / 2 = 1); then come a black frame
     * and one more tiled fill.
     */
    private int flashArgs[] = {
        1, -1, 1
    };
    private int cntX;
    private int cntY;
    /**
     * Caller's clip as x, y, width, height, saved and restored by fillArea on each pass.
     */
    private int tmpClip[] = new int[4];
    private int tileWidth;
    private int tileHeight;
    private int tileCount;

    private int bX;
    private int bY;

    /**
     * Points at dstPoint1 or dstPoint2, whichever of drawCenter or drawBottom ran last.
     */
    private int dstPoint[];
    private int dstPoint1[] = new int[2];
    private int dstPoint2[] = new int[2];
    private int scrollInterval = 25;
    private long lastScroll;
    private int changeX = 1;
    private int changeY = 1;
    /**
     * drawBackground keeps scrollX and scrollY above minus the image size and at most 0.
     */
    private int scrollX = 0;
    private int scrollY = 0;
    private int showTime = 1500;
    private long lastShow;
    private boolean isShow;
    private String text = "";
    private int offset = 0;
    private long lastLetter;
    /**
     * Per-step panel insets as {horizontal, vertical}. drawOverlay shrinks the panel by twice
     * these values, so the panel grows as sss moves from 1 to the last row, where the inset is 0.
     * Row 0 is never used for drawing, since the panel is skipped while sss is 0.
     */
    private int[][] letter = {
        {
            50, 6
        }, {
            30, 4
        }, {
            10, 2
        }, {
            0, 0
        }
    };
    /**
     * Current row of letter; showText resets it to 0 and drawOverlay raises it up to the last row.
     */
    private int sss;

    public Painter()
    {
        instance = this;
    }

    /**
     * The margin of tw pixels on either side means an object partly off screen still counts as
     * inside.
     */
    public final boolean isOutsideX(int x)
    {
        return x > Scene.screenWidth + tw || x < -tw;
    }

    public final boolean isOutsideY(int y)
    {
        return y > Scene.screenHeight + th || y < -th;
    }

    /**
     * Plays one frame of the flash started by clearText and does nothing while no flash is active.
     */
    public final void drawFooter(Graphics g)
    {
        if (doFlash)
        {
            // Steps in the first half of flashArgs also draw the snapshot taken by clearText; the
            // later steps draw only the overlay.
            if (flashStep < flashArgs.length / 2)
            {
                Draw.drawImage(g, imgFlashTmp, Scene.screenWidth / 2, Scene.screenHeight / 2, 3);
            }

            // The clip is widened to the full screen so the overlay covers everything, whatever
            // clip earlier drawing left behind.
            g.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
            // A value of -1 blacks out the whole screen; any other value is passed to fillArea as
            // a repeat count, so 0 draws nothing.
            if (flashArgs[flashStep] == -1)
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
            }
            else
            {
                fillArea(g, flashArgs[flashStep], 0, 0, Scene.screenWidth, Scene.screenHeight);
            }

            // One step per flashInterval ms of GameCore.time; after the last step the flash turns
            // itself off and the index is reset for the next clearText.
            if (GameCore.time - lastFlash >= (long)flashInterval)
            {
                lastFlash = GameCore.time;
                flashStep++;
                if (flashStep >= flashArgs.length)
                {
                    flashStep = 0;
                    doFlash = false;
                }
            }
        }
    }

    /**
     * Copies the engine's current frame into a reusable image so drawFooter can show it during the
     * flash's first step, then restarts the flash at step 0 and resets the text box.
     */
    public final void clearText()
    {
        doFlash = true;
        // The snapshot is rebuilt when it is missing or either dimension differs.
        if (imgFlashTmp == null || GameEngine.getImage().getWidth() != imgFlashTmp.getWidth() || GameEngine.getImage().getHeight() != imgFlashTmp.getHeight())
        {
            imgFlashTmp = Image.createImage(GameEngine.getImage().getWidth(), GameEngine.getImage().getHeight());
        }

        // Drawn at (0, 0) with the top-left anchor, so the snapshot matches the source pixel for
        // pixel.
        imgFlashTmp.getGraphics().drawImage(GameEngine.getImage(), 0, 0, 20);
        flashStep = 0;
        GameCore.textBox.reset();
    }

    /**
     * Tiles ImageCache.images[29] over a regionWidth by regionHeight area and repeats the whole
     * tiling index times; an index of 0 or less draws nothing.
     */
    public final void fillArea(Graphics g, int index, int dstX, int dstY, int regionWidth, int regionHeight)
    {
        for (int i = 0; i < index; i++)
        {
            final Image IMGS = ImageCache.images[29];
            // tiling always starts at the top-left corner
            final int X = 0;
            final int Y = 0;
            final int WIDTH = regionWidth;
            final int HEIGHT = regionHeight;
            final Graphics IMPLEMENTATION = g;
            // The caller's clip is saved before clipping to the region and is put back at the end
            // of each pass.
            tmpClip[0] = IMPLEMENTATION.getClipX();
            tmpClip[1] = IMPLEMENTATION.getClipY();
            tmpClip[2] = IMPLEMENTATION.getClipWidth();
            tmpClip[3] = IMPLEMENTATION.getClipHeight();
            IMPLEMENTATION.setClip(X, Y, WIDTH, HEIGHT);
            tileWidth = IMGS.getWidth();
            tileHeight = IMGS.getHeight();
            // Counts round up so a partial last tile still reaches the edge; for example, a
            // 240-pixel width with 32-pixel tiles gives 7 remainder 16, so 8 columns, and the clip
            // cuts off the overflow.
            cntX = WIDTH / tileWidth;
            cntY = HEIGHT / tileHeight;
            if (WIDTH % tileWidth != 0)
            {
                cntX++;
            }

            if (HEIGHT % tileHeight != 0)
            {
                cntY++;
            }

            for (int j = 0; j < cntY; j++)
            {
                for (int k = 0; k < cntX; k++)
                {
                    Draw.drawImage(IMPLEMENTATION, IMGS, X + k * tileWidth, Y + j * tileHeight, 20);
                }
            }

            IMPLEMENTATION.setClip(tmpClip[0], tmpClip[1], tmpClip[2], tmpClip[3]);
        }
    }

    /**
     * Fills a strip that is width wide and one tile tall, centred on (centerX, centerY), with
     * tileImg. It then draws sourceImg at the strip's left edge and a transformed copy at its
     * right edge. The clip is left at the full screen, not at the caller's earlier clip.
     */
    private void drawTiledBar(Graphics g, Image sourceImg, Image tileImg, int centerX, int centerY, int width)
    {
        // For example, a width of 50 with 16-pixel tiles gives 3 remainder 2, so 4 tiles spanning
        // 64 pixels, which the clip trims to 50.
        tileCount = width / tileImg.getWidth();
        if (width % tileImg.getWidth() != 0)
        {
            tileCount++;
        }

        bX = centerX - width / 2;
        bY = centerY - tileImg.getHeight() / 2;
        g.setClip(bX, bY, width, tileImg.getHeight());
        for (int i = 0; i < tileCount; i++)
        {
            Draw.drawImage(g, tileImg, bX + i * tileImg.getWidth(), bY, 20);
        }

        g.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
        Draw.drawImage(g, sourceImg, centerX - width / 2, centerY - tileImg.getHeight() / 2, 24);
        Draw.drawTransformed(g, sourceImg, centerX + width / 2, centerY - tileImg.getHeight() / 2, 20, 2);
    }

    /**
     * Draws a bar as wide as img, centred on (30, screenHeight - 15), then img centred one pixel
     * above that point.
     */
    public final void drawCenter(Graphics g, Image img)
    {
        dstPoint1[0] = 30;
        dstPoint1[1] = Scene.screenHeight - 15;
        dstPoint = dstPoint1;
        drawTiledBar(g, ImageCache.images[80], ImageCache.images[81], dstPoint[0], dstPoint[1], img.getWidth());
        Draw.drawImage(g, img, dstPoint[0], dstPoint[1] - 1, 3);
    }

    /**
     * Same as drawCenter, but centred at screenWidth - 30 and using its own point array.
     */
    public final void drawBottom(Graphics g, Image img)
    {
        dstPoint2[0] = Scene.screenWidth - 30;
        dstPoint2[1] = Scene.screenHeight - 15;
        dstPoint = dstPoint2;
        drawTiledBar(g, ImageCache.images[80], ImageCache.images[81], dstPoint[0], dstPoint[1], img.getWidth());
        Draw.drawImage(g, img, dstPoint[0], dstPoint[1] - 1, 3);
    }

    /**
     * Tiles img over the screen from the scroll offset, then moves the pattern one pixel left and
     * up, at most once per scrollInterval ms. The two extra columns and rows keep the screen
     * covered at any offset: with a 240-pixel screen and a 64-pixel image, 3 + 2 = 5 columns span
     * 320 pixels, and since scrollX never drops below -63 they reach at least x = 257.
     */
    public final void drawBackground(Graphics g, Image img)
    {
        for (int i = 0; i < Scene.screenWidth / img.getWidth() + 2; i++)
        {
            for (int j = 0; j < Scene.screenHeight / img.getHeight() + 2; j++)
            {
                Draw.drawImage(g, img, scrollX + i * img.getWidth(), scrollY + j * img.getHeight(), 20);
            }
        }

        if (GameCore.time - lastScroll >= (long)scrollInterval)
        {
            lastScroll = GameCore.time;
            scrollX -= changeX;
            scrollY -= changeY;
            // Once a full image has scrolled off, the offset moves back by one image size, which
            // gives the same pattern, so the scroll looks continuous.
            if (scrollX + img.getWidth() <= 0)
            {
                scrollX += img.getWidth();
            }

            if (scrollY + img.getHeight() <= 0)
            {
                scrollY += img.getHeight();
            }
        }
    }

    public final void drawOverlay(Graphics g)
    {
        if (isShow)
        {
            if (sss != 0)
            {
                drawPanel(g, ImageCache.images[100], LevelData.plumColor, LevelData.peachColorRows, Scene.offsetX + 10 + letter[sss][0], Scene.offsetY + Scene.gameHeight / 3 + letter[sss][1], Scene.gameWidth - 20 - (letter[sss][0] << 1), GameCore.font.lineHeight(g) * (GameCore.textBox.getLayout(4)[3] + 1) - (letter[sss][1] << 1), 0);
            }

            // Indents the text by one pixel per border colour row, matching the one-pixel lines
            // drawPanel draws for each row.
            int letterWidth = LevelData.peachColorRows.length;
            // offset holds screenHeight from showText until the last panel step, so until then the
            // text is drawn below the visible area.
            GameCore.textBox.drawText(g, text, Scene.offsetX + 10 + letterWidth, Scene.offsetY + Scene.gameHeight / 3 + GameCore.font.lineHeight(g) / 2 + offset, Scene.gameWidth - 20 - (letterWidth << 1), 10 * GameCore.font.lineHeight(g), LevelData.goldColor, LevelData.brickColor, 1, 4);
            if (sss < letter.length - 1)
            {
                // lastLetter is always set to GameCore.time, so this holds on every call while the
                // clock does not go backwards, and sss advances once per frame. The panel appears
                // at steps 1 to 3, and the text becomes visible on the fifth call after showText.
                if (GameCore.time - lastLetter >= 0L)
                {
                    lastLetter = GameCore.time;
                    sss++;
                }
            }
            else
            {
                offset = 0;
            }

            // The message disappears showTime ms after showText, whatever step the animation
            // has reached.
            if (GameCore.time - lastShow >= (long)showTime)
            {
                isShow = false;
                text = "";
            }
        }
    }

    /**
     * Starts a message; text must not be null, and an empty string leaves the current state
     * unchanged.
     */
    public final void showText(String text)
    {
        if (text.equals(""))
        {
            return;
        }

        isShow = true;
        this.text = text;
        lastShow = GameCore.time;
        // For example, a 30-character text stays on screen for 1500 + 25 * 20 = 2000 ms; texts of
        // 10 characters or fewer stay 1500 ms.
        if (this.text.length() < 10)
        {
            showTime = 1500;
        }
        else
        {
            showTime = 1500 + 25 * (this.text.length() - 10);
        }

        sss = 0;
        // Pushing the text a screen height down hides it while the panel grows.
        offset = Scene.screenHeight;
    }

    /**
     * Fills the interior with the bgRgbArgs colour, places img at the four corners (three of them
     * through drawTransformed), then draws one ring of four lines per outerBorderColor row between
     * the corners. Row 0 sits on the outer edge and each later row one pixel further in; each row
     * holds red, green and blue.
     */
    public final void drawPanel(Graphics g, Image img, int bgRgbArgs[], int outerBorderColor[][], int dstX, int dstY, int regionWidth, int regionHeight, int innerBorderThickness)
    {
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        g.setColor(bgRgbArgs[0], bgRgbArgs[1], bgRgbArgs[2]);
        // The fill is inset by half the corner image on each side and uses the image size as its
        // arc, so its rounded corners lie under the corner images.
        g.fillRoundRect(dstX + imgWidth / 2, dstY + imgHeight / 2, regionWidth - imgWidth + 1, regionHeight - imgHeight + 1, imgWidth, imgHeight);
        int colorCount = 0;

        int x = dstX;
        int y = dstY;
        int width = regionWidth;
        int height = regionHeight;

        int imgWidth1 = img.getWidth();
        int imgHeight1 = img.getHeight();
        Draw.drawImage(g, img, x, y, 20);
        Draw.drawTransformed(g, img, x + width, y, 24, 2);
        Draw.drawTransformed(g, img, x, y + height, 36, 1);
        Draw.drawTransformed(g, img, x + width, y + height, 40, 3);
        for (int i = 0; i < outerBorderColor.length; i++)
        {
            int r0 = outerBorderColor[i][0];
            int g0 = outerBorderColor[i][1];
            int b0 = outerBorderColor[i][2];
            g.setColor(r0, g0, b0);
            g.drawLine(x + i + colorCount, y + imgHeight1, x + i + colorCount, y + height - imgHeight1);
            g.drawLine(x + imgWidth1, y + i + colorCount, x + width - imgWidth1, y + i + colorCount);
            g.drawLine(x + width - i - 1 - colorCount, y + imgHeight1, x + width - i - 1 - colorCount, y + height - imgHeight1);
            g.drawLine(x + imgWidth1, y + height - i - 1 - colorCount, x + width - imgWidth1, y + height - i - 1 - colorCount);
        }
    }

    /**
     * Draws img four times, all at the screen centre: once with Draw.drawImage and three times
     * with Draw.drawTransformed, each call with its own anchor and transform code.
     */
    public static void fillBackground(Graphics g, Image img)
    {
        Draw.drawImage(g, img, Scene.screenWidth / 2, Scene.screenHeight / 2, 40);
        Draw.drawTransformed(g, img, Scene.screenWidth / 2, Scene.screenHeight / 2, 36, 2);
        Draw.drawTransformed(g, img, Scene.screenWidth / 2, Scene.screenHeight / 2, 20, 3);
        Draw.drawTransformed(g, img, Scene.screenWidth / 2, Scene.screenHeight / 2, 24, 1);
    }
}
