/*
 * Persists character attributes, bag capacity, a per-level unlock list and bonus gold as one RMS
 * record, kept in a store separate from GameConfig's. The singleton constructor reads record 1, or
 * writes the defaults as the first record when the store is empty. Unlike GameConfig, the setters
 * change only memory: callers must call persist to write record 1, while reset writes immediately.
 * The unlock list is stored as one comma-separated string, and getUnlockLevels and setUnlockLevels
 * convert it to and from an int array.
 */
package com.bf.config;

import com.lib.core.game.GameCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GamePreConfig {
	private String recordStoreName = "HSGDGAMEPRECONFIG";
	private static RecordStore recordStore = null;
	private static GamePreConfig instance = null;
	private int strength = 10;
	private int intelligence = 10;
	private int agility = 10;
	private int stamina = 60;
	private int bagCapacity = 10;
	/**
	 * Eight comma-separated zeros; getUnlockLevels turns this default into an int array of eight
	 * zeros.
	 */
	private String unlockLevelsText = "0,0,0,0,0,0,0,0";
	private int bonusGold = 0;

	private GamePreConfig() {
		String errors = "";
		try {
			if(recordStore == null) {
				recordStore = RecordStore.openRecordStore(recordStoreName, true );
			}
			int numRecords = recordStore.getNumRecords();
			// Fields are read in exactly the order save writes them, with readUTF matching the
			// writeUTF for the unlock string.
			if(numRecords > 0) {
				try {
					ByteArrayInputStream iS = new ByteArrayInputStream(recordStore.getRecord(1));
					DataInputStream dIS = new DataInputStream(iS);
					strength = dIS.readInt();
					intelligence = dIS.readInt();
					agility = dIS.readInt();
					stamina = dIS.readInt();
					bagCapacity = dIS.readInt();
					unlockLevelsText = dIS.readUTF();
					bonusGold = dIS.readInt();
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
				// The first write appends the defaults, which in a new store become record 1.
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
				GameCore.log("GAMEPRECONFIG.java RMS : " + errors);
			}
		}
	}

	public static GamePreConfig getInstance() {
		if(instance==null) {
			instance = new GamePreConfig();
		}
		return instance;
	}

	private void save(boolean empty) {
		String errors = "";
		try {
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			DataOutputStream dOS = new DataOutputStream(oS);
			dOS.writeInt(strength);
			dOS.writeInt(intelligence);
			dOS.writeInt(agility);
			dOS.writeInt(stamina);
			dOS.writeInt(bagCapacity);
			// writeUTF stores a two-byte length followed by modified UTF-8 bytes, and it fails
			// with an exception if the encoding exceeds 65535 bytes.
			dOS.writeUTF(unlockLevelsText);
			dOS.writeInt(bonusGold);
			byte[] data = oS.toByteArray();
			// A new record is appended only on the first write; every other save overwrites record
			// 1.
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
			// These lines log the in-memory values whether or not the write succeeded.
			GameCore.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
			GameCore.log(strength + "");
			GameCore.log(intelligence + "");
			GameCore.log(agility + "");
			GameCore.log(stamina + "");
			GameCore.log(bagCapacity + "");
			GameCore.log(unlockLevelsText + "");
			GameCore.log(bonusGold + "");
			GameCore.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
			if(!errors.trim().equals("")) {
				GameCore.log("GAMEPRECONFIG.java save : " + errors);
			}
		}
	}

	// Restores the default values and saves them.
	public final void reset() {
		try {
			strength = 10;
			intelligence = 10;
			agility = 10;
			stamina = 60;
			bagCapacity = 10;
			unlockLevelsText = "0,0,0,0,0,0,0,0";
			bonusGold = 0;
			save(false);
		} catch(Exception e) {
			GameCore.log(e.getMessage());
		}
	}

	public final int getStrength() {
		return strength;
	}

	/**
	 * Like the other setters here, this does not save; the value reaches the store only on persist
	 * or reset.
	 */
	public final void setStrength(int strength) {
		this.strength = strength;
	}

	public final int getIntelligence() {
		return intelligence;
	}

	public final void setIntelligence(int intelligence) {
		this.intelligence = intelligence;
	}

	public final int getAgility() {
		return agility;
	}

	public final void setAgility(int agility) {
		this.agility = agility;
	}

	public final int getStamina() {
		return stamina;
	}

	public final void setStamina(int stamina) {
		this.stamina = stamina;
	}

	public final int getBagCapacity() {
		return bagCapacity;
	}

	public final void setBagCapacity(int bagCapacity) {
		this.bagCapacity = bagCapacity;
	}

	// Splits the comma-separated stored string into an int array.
	public final int[] getUnlockLevels() {
		String inString = unlockLevelsText;
		String delim = ",";
		String tempString = inString;
	    Vector result = new Vector();
	    int i = 0;
	    int pos = 0;
	    int delimLength = delim.length();
	    // The condition holds while another comma exists at or after position i; each pass takes
	    // the text between i and that comma.
	    while(tempString.indexOf(delim, i) >= i)
	    {
	      pos = tempString.indexOf(delim, i);
	      // Two adjacent commas produce an empty entry, and Integer.parseInt then throws
	      // NumberFormatException on it.
	      if(pos == i)
	        result.addElement("");
	      else
	        result.addElement(tempString.substring(i, pos));
	      // Skips past the comma so that the next search starts at the following field.
	      i = pos + delimLength;
	    }
	    // Adds the text after the last comma; a trailing comma or an empty string adds "" instead.
	    // For example, "3,0,1" yields "3", "0" and "1", giving {3, 0, 1}.
	    if(i < tempString.length())
	      result.addElement(tempString.substring(i));
	    else
	      result.addElement("");
	    String list[] = new String[result.size()];
	    result.copyInto(list);
	    int[] levelsArray = new int[ list.length];
	  	for(int k=0; k<levelsArray.length; k++) {
	  		levelsArray[k] = Integer.parseInt(list[k]);
	  	}
	    return levelsArray;
	}

	public final void setUnlockLevels(int[] levelsArray) {
		String unlockLevelsString = "";
		// Joins the values with commas and none after the last; for example, {1, 2, 3} becomes
		// "1,2,3". An empty array gives "", which getUnlockLevels reads back as one "" entry and
		// fails to parse.
		for(int j=0; j<levelsArray.length; j++) {
			if(j<(levelsArray.length-1)) {
				unlockLevelsString +=levelsArray[j] + ",";
			} else {
				unlockLevelsString +=levelsArray[j] + "";
			}
		}
		// Only the in-memory text changes; persist is needed to store it.
		unlockLevelsText = unlockLevelsString;
	}

	public final int getBonusGold() {
		return bonusGold;
	}

	public final void setBonusGold(int bonusGold) {
		this.bonusGold = bonusGold;
	}

	// Writes the current values to the record store.
	public final void persist() {
		// Overwrites record 1 with all current fields, including any setter changes made since the
		// last save.
		save(false);
	}
}
