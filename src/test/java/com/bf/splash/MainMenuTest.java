package com.bf.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bf.config.GameConfig;
import com.bf.engine.Phone;
import com.bf.engine.Scene;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.GameState;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 3: the main menu's seven entries, Continue only with a save, the banner after the campaign. */
public class MainMenuTest {

    /** The top 20 rows of the menu as it draws now (into an image of our own: a whole frame). */
    static int[] top() {
        // draw paints a whole frame; the 20-row image keeps only the top rows.
        Image img = Image.createImage(Scene.screenWidth, 20);
        BF_MIDlet.instance.mainMenu.draw(img.getGraphics());
        int[] px = new int[Scene.screenWidth * 20];
        img.getRGB(px, 0, Scene.screenWidth, 0, 0, Scene.screenWidth, 20);
        return px;
    }

    /** Pixels of the top rows unlike the backdrop (at the bottom right corner). */
    static int bannerPixels(int[] px) {
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            // The array's last pixel, the bottom right, serves as the backdrop colour.
            if (px[i] != px[px.length - 1]) {
                n++;
            }
        }
        return n;
    }

    static int cursorAfter(int key) {
        Phone.press(key);
        return GameState.selected;
    }

    @Test
    public void leftAndRightCycleTheEntriesAndTheBannerRunsAfterTheCampaign() {
        Phone.toMenu(false);
        assertEquals(0, GameState.selected);
        // Without a save, Continue (1) is skipped: RIGHT goes 2 to 6, then wraps to 0.
        int[] right = {2, 3, 4, 5, 6, 0};
        for (int i = 0; i < right.length; i++) {
            assertEquals(right[i], cursorAfter(Phone.RIGHT));
        }
        // LEFT from 0 wraps to 6.
        assertEquals(6, cursorAfter(Phone.LEFT));
        assertEquals(0, cursorAfter(Phone.RIGHT));
        assertEquals(2, cursorAfter(Phone.RIGHT));
        assertEquals(0, cursorAfter(Phone.LEFT));
        // No banner before the campaign is done.
        assertEquals(0, bannerPixels(top()));

        GameConfig.getInstance().markIntroDone(true); // the campaign is done (and saved)
        // With the campaign saved as done, Continue is reachable.
        assertEquals(1, cursorAfter(Phone.RIGHT));
        assertEquals(0, cursorAfter(Phone.LEFT));
        final int[][] first = new int[1][];
        Phone.waitFor("the banner", new Phone.Check() {
            public boolean ok() {
                first[0] = top();
                // More than 20 differing pixels counts as the banner; a few stray pixels do not.
                return bannerPixels(first[0]) > 20;
            }
        });
        Phone.waitFor("the banner to move", new Phone.Check() {
            public boolean ok() {
                // A frame unlike the first shows the banner moving.
                return !Arrays.equals(top(), first[0]);
            }
        });
        assertTrue(Phone.onMenuPage());
    }
}
