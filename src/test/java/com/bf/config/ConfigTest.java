package com.bf.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.engine.Phone;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 21 and the rules of the two record stores: what is saved, reset and reported as a save. */
public class ConfigTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start(); // the host's record stores
    }

    /** Record 1 of GameConfig's store: continueFlag, level, score, coins, introDone. */
    static int[] stored() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("HSGDGAMECONFIG", false); // not closed: shared
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        int[] v = new int[5];
        for (int i = 0; i < 5; i++) {
            v[i] = in.readInt();
        }
        return v;
    }

    /** As in a new run: the next getInstance() reads the record store again. */
    static void forget() throws Exception {
        for (Class c : new Class[] {GameConfig.class, GamePreConfig.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void progressIsKeptInTheRecordStoresAcrossRuns() throws Exception {
        GameConfig.getInstance().setLevel(7);
        GameConfig.getInstance().markIntroDone(true);
        GamePreConfig pre = GamePreConfig.getInstance();
        pre.setStrength(11);
        pre.setIntelligence(13);
        pre.setAgility(12);
        pre.setStamina(64);
        pre.setBagCapacity(12);
        pre.setUnlockLevels(new int[] {1, 0, 2, 0, 0, 0, 3, 0});
        pre.setBonusGold(200);
        // GamePreConfig needs persist, but GameConfig setters are written to the store at once, as
        // stored() shows below.
        pre.persist();

        forget();
        assertEquals(7, GameConfig.getInstance().getLevel());
        assertTrue(GameConfig.getInstance().isIntroDone());
        assertTrue(GameConfig.getInstance().hasSave());
        pre = GamePreConfig.getInstance();
        assertEquals(11, pre.getStrength());
        assertEquals(13, pre.getIntelligence());
        assertEquals(12, pre.getAgility());
        assertEquals(64, pre.getStamina());
        assertEquals(12, pre.getBagCapacity());
        assertArrayEquals(new int[] {1, 0, 2, 0, 0, 0, 3, 0}, pre.getUnlockLevels());
        assertEquals(200, pre.getBonusGold());
    }

    @Test
    public void saveResetAndHasSaveRules() throws Exception {
        GameConfig config = GameConfig.getInstance();
        // Resets first, so the result does not depend on what the other test left in the shared
        // stores.
        config.reset();
        assertFalse(config.hasSave());
        // After a reset the record holds continueFlag 0, level 0, score 0, coins 200 and introDone
        // 0.
        assertArrayEquals(new int[] {0, 0, 0, 200, 0}, stored());

        config.setLevel(3); // any save after the reset is a save to continue
        assertTrue(config.hasSave());
        // setLevel writes the record at once and sets continueFlag to 1.
        assertArrayEquals(new int[] {1, 3, 0, 200, 0}, stored());

        GamePreConfig.getInstance().setStamina(70); // in memory only until persist
        forget();
        // 60 is the default stamina. The 70 was never persisted, so a fresh load brings 60 back.
        assertEquals(60, GamePreConfig.getInstance().getStamina());
        GamePreConfig.getInstance().setStamina(70);
        GamePreConfig.getInstance().persist();
        // Sets introDone so the reset below can be seen to clear it.
        GameConfig.getInstance().markIntroDone(true);

        GameConfig.getInstance().reset(); // also resets GamePreConfig, in its store
        assertFalse(GameConfig.getInstance().isIntroDone());
        assertArrayEquals(new int[] {0, 0, 0, 200, 0}, stored());
        forget();
        assertFalse(GameConfig.getInstance().hasSave());
        // Stamina 70 was persisted before the reset, yet a fresh load gives the default 60, so the
        // reset also rewrote that store.
        assertEquals(60, GamePreConfig.getInstance().getStamina());
    }
}
