package com.bf.splash;

import static com.bf.engine.Phone.get;
import static com.bf.engine.Phone.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bf.engine.Phone;
import com.bf.midlet.BF_MIDlet;

import org.junit.Test;

/** The loading bar: it leaves only once loading is over (running false) and the bar is full. */
public class LoadingScreenTest {

    static int bar(LoadingScreen s) {
        return ((Integer) get(s, "displayProgress")).intValue();
    }

    @Test
    public void theBarFillsAndTheScreenLeavesOnlyWhenLoadingIsOverAndTheBarIsFull() throws Exception {
        Phone.toMenu(false);
        final BF_MIDlet midlet = BF_MIDlet.instance;
        final LoadingScreen loading = (LoadingScreen) get(midlet, "loadingScreen");

        // Loading already over: the bar runs up to full first, then the menu comes back.
        LoadingScreen.screenIndex = 2;
        loading.enter();
        // The bar climbs in steps; right after enter it is not yet full.
        assertTrue(bar(loading) < 100);
        Phone.waitForScene(midlet.mainMenu);
        assertEquals(100, bar(loading));

        // Still loading: the bar creeps up to the step progress and the screen stays.
        midlet.running = true;
        loading.enter();
        Phone.sleep(2000);
        assertSame(loading, Phone.scene());
        int progress = ((Integer) get(loading, "progress")).intValue();
        // After 2 seconds of loading, the step progress lies between 9 and 40.
        assertTrue(progress >= 9 && progress <= 40);
        // The bar never runs ahead of the step progress.
        assertTrue(bar(loading) > 0 && bar(loading) <= progress);
        set(loading, "progress", 100); // steps may reach the end while loading runs
        Phone.waitFor("a full bar", new Phone.Check() {
            public boolean ok() {
                return bar(loading) == 100;
            }
        });
        // A full bar alone does not end the screen while running is true.
        Phone.sleep(500);
        assertSame(loading, Phone.scene());
        // Only clearing running lets it go back to the menu.
        midlet.running = false;
        Phone.waitForScene(midlet.mainMenu);
    }
}
