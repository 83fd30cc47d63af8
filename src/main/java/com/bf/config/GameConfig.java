/*
 * Persists the player's progress as a single RMS record of five ints: continue flag, level, score,
 * coins and intro flag. The record is read once, when the singleton is first built. The
 * constructor opens or creates the store, reads record 1 if any records exist, and otherwise
 * writes a fresh record through save(true). setLevel, markIntroDone and reset each rewrite record
 * 1 through save(false), and reset also resets GamePreConfig. RMS and stream failures are
 * collected as text and logged rather than thrown.
 */
package com.bf.config;

import com.lib.core.game.GameCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameConfig {
	private String recordStoreName = "HSGDGAMECONFIG";
	private static RecordStore recordStore = null;
	private static GameConfig instance = null;
	/**
	 * 0 after the first write or a reset, 1 after any other save; hasSave reports whether it is
	 * positive.
	 */
	private int continueFlag = 0;
	private int level = 0;
	private int score = 0;
	private int coins = 200;
	private int introDone = 0;
	/**
	 * Makes the next save write continueFlag 0; that save then clears it.
	 */
	private boolean resetPending = false;

	private GameConfig() {
		String errors = "";
		try {
			if(recordStore == null) {
				recordStore = RecordStore.openRecordStore(recordStoreName, true);
			}
			int numRecords = recordStore.getNumRecords();
			// Only record 1 is read, in the same order that save writes. If reading stops partway,
			// the fields read so far keep their stored values and the rest keep their defaults.
			if(numRecords > 0) {
				try {
					ByteArrayInputStream iS = new ByteArrayInputStream(recordStore.getRecord(1));
					DataInputStream dIS = new DataInputStream(iS);
					continueFlag = dIS.readInt();
					level = dIS.readInt();
					score = dIS.readInt();
					coins = dIS.readInt();
					introDone = dIS.readInt();
					dIS.close();
					iS.close();
				} catch (RecordStoreNotOpenException e) {
					errors += e.getMessage() + "\n";
				} catch (InvalidRecordIDException e) {
					errors += e.getMessage() + "\n";
				} catch (RecordStoreException e) {
					errors += e.getMessage() + "\n";
				} catch (IOException e) {
					errors += e.getMessage() + "\n";
				}
			} else {
				// In a newly created store, addRecord assigns record id 1, which later
				// setRecord(1, ...) calls overwrite.
				save(true);
			}
		} catch (RecordStoreFullException e) {
			errors += e.getMessage() + "\n";
		} catch (RecordStoreNotFoundException e) {
			errors += e.getMessage() + "\n";
		} catch (RecordStoreException e) {
			errors += e.getMessage() + "\n";
		} finally {
			if(!errors.trim().equals("")) {
				GameCore.log("GAMECONFIG.java RMS : " + errors);
			}
		}
	}

	public static GameConfig getInstance() {
		if(instance == null) {
			instance = new GameConfig();
		}
		return instance;
	}

	private void save(boolean empty) {
		String errors = "";
		try {
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			DataOutputStream dOS = new DataOutputStream(oS);
			// A first write forces the reset path, so a new store holds continueFlag 0 and hasSave
			// is false until a later save.
			if(empty) {
				resetPending = true;
			}
			if(resetPending) {
				continueFlag = 0;
				resetPending = false;
			} else {
				// Any ordinary save marks a game in progress; for example, setLevel(3) writes
				// continueFlag 1.
				continueFlag = 1;
			}
			dOS.writeInt(continueFlag);
			dOS.writeInt(level);
			dOS.writeInt(score);
			dOS.writeInt(coins);
			dOS.writeInt(introDone);
			byte[] data = oS.toByteArray();
			// A new record is appended only for the first write; later saves overwrite record 1 in
			// place.
			if(empty) {
				recordStore.addRecord(data, 0 , data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
			dOS.close();
			oS.close();
		} catch (IOException e) {
			errors += e.getMessage() + "\n";
		} catch (RecordStoreNotOpenException e) {
			errors += e.getMessage() + "\n";
		} catch (RecordStoreFullException e) {
			errors += e.getMessage() + "\n";
		} catch (RecordStoreException e) {
			errors += e.getMessage() + "\n";
		} finally {
			// Runs whether or not the write succeeded, so the logged values are the in-memory
			// ones, not necessarily what was stored.
			GameCore.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
			GameCore.log(continueFlag + "");
			GameCore.log(level + "");
			GameCore.log(score + "");
			GameCore.log(coins + "");
			GameCore.log(introDone + "");
			GameCore.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
			if(!errors.trim().equals("")) {
				GameCore.log("GAMECONFIG.java save : " + errors);
			}
		}
	}

	public final void reset() {
		try {
			level = 0;
			score = 0;
			coins = 200;
			introDone = 0;
			// Set before the save below, so the record gets continueFlag 0 and hasSave turns
			// false.
			resetPending = true;
			save(false);
			// The companion store is reset after this one has been written.
			GamePreConfig gpc = GamePreConfig.getInstance();
			gpc.reset();
		} catch(Exception e) {
			GameCore.log(e.getMessage());
		}
	}

	public final boolean hasSave() {
		return continueFlag > 0;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
		// Each level change is written to the store immediately.
		save(false);
	}

	public final boolean isIntroDone() {
		return introDone == 1;
	}

	// The argument is ignored; the flag is always set.
	public final void markIntroDone(boolean done) {
		introDone = 1;
		save(false);
	}
}
