package com.bf.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bf.engine.Phone;
import com.bf.settings.GameState;
import com.lib.core.game.GameCore;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEFontManager;

/** Job 7: the help and about pages; up/down scroll the text, back returns to the menu. */
public class HelpAboutTest {

    static int firstLine() {
        Phone.sleep(100); // one frame lays the text out again
        return GameCore.textBox.getLayout(0)[0];
    }

    @Test
    public void helpTextScrollsAndBackReturnsThenAboutOpensAndReturns() {
        Phone.start();
        // A phone whose default font is wider (16 px glyphs): the help text is taller than its box.
        J2SEFontManager fonts = (J2SEFontManager) DeviceFactory.getDevice().getFontManager();
        // Set before the menu is built, so the help text is laid out in the wider font.
        fonts.setFont("system", "plain", "medium", fonts.createSystemFont("SansSerif", "plain", 16, false));
        Phone.toMenu(false);
        // From entry 0, three presses of RIGHT reach 4, because Continue (1) is skipped without a
        // save.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(4, GameState.selected);
        Phone.press(Phone.SELECT);
        assertEquals(4, GameState.state);
        int[] layout = GameCore.textBox.getLayout(0);
        assertTrue(layout[3] > layout[1]);
        assertEquals(0, firstLine());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Each DOWN scrolls one line and each UP scrolls one back.
        assertEquals(2, firstLine());
        Phone.press(Phone.UP);
        assertEquals(1, firstLine());
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.onMenuPage());

        Phone.press(Phone.SELECT); // opened again, the page starts at its first line
        assertEquals(0, firstLine());
        Phone.press(Phone.RIGHT_SOFT);
        // About is the entry right of help.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals(5, GameState.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.onMenuPage());
        // Back from about leaves the cursor on about.
        assertEquals(5, GameState.selected);
    }
}
