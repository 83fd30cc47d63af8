/*
 * Walks the simulated phone from the main menu into settings and back three times, checking that
 * the music flag changes only when LEFT_SOFT confirms the choice and that each confirm returns to
 * the menu page.
 */
package com.bf.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.engine.Phone;
import com.bf.settings.AssetTable;
import com.bf.settings.GameState;

import org.junit.Test;

/** Job 6: settings toggle the music; the choice is kept when confirmed. */
public class SettingsTest {

    @Test
    public void settingsToggleMusicAndKeepItWhenConfirmed() {
        Phone.toMenu(true);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(3, GameState.selected);
        Phone.press(Phone.SELECT);
        assertEquals(3, GameState.state);
        Phone.press(Phone.LEFT_SOFT); // confirmed untouched: kept
        assertTrue(AssetTable.musicEnabled);
        assertTrue(Phone.onMenuPage());

        Phone.press(Phone.SELECT);
        // DOWN alone leaves musicEnabled unchanged; only the confirm applies it.
        Phone.press(Phone.DOWN);
        assertTrue(AssetTable.musicEnabled); // not yet confirmed
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(AssetTable.musicEnabled);

        Phone.press(Phone.SELECT);
        // After three UP presses the confirm turns music back on.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(AssetTable.musicEnabled);
        assertTrue(Phone.onMenuPage());
    }
}
