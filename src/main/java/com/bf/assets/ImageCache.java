/*
 * Keeps one shared table of images indexed by numeric id. loadImages fills empty slots through the
 * core loader, using the id as the file name. releaseImages clears the requested slots, except for
 * a fixed set of protected ids, and then requests garbage collection.
 */
package com.bf.assets;

import com.lib.core.game.GameCore;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Loads images from /pic/ by id and releases them again; ids 0, 1 and 2 are never released. */
public final class ImageCache {
	private static final int[] keepIds = {
		0, 1, 2
	};
	/**
	 * Built lazily from keepIds on the first release, so that contains() can compare Integer
	 * objects against the requested ids.
	 */
	private static final Vector keptIds = new Vector();

	public static final Image[] images = new Image[300];
	public static final int[] menuTitleIds = { 8, 9, 10, 11, 12, 13, 14 };
	public static final int[] tutorialPageIds = { 52, 53, 54, 55 };
	public static final int[] stageImageIds = { 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67 };	
	public static final int[] specialUnitIds = { 89, 90, 91 };
	public static final int[] minimapIds = { 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131};

	public static void loadImages(Vector vector) {
		for(int i = 0; i < vector.size(); i++) {
			int temp = ((Integer)vector.elementAt(i)).intValue();
			// Slots that are already filled are skipped, so asking twice for one id reuses the
			// first image; ids must be 0 to 299 or the array access throws.
			if(images[temp] == null) {
				images[temp] = GameCore.loader.loadImage("/pic/","" + temp + ".png");
			}
		}
	}

	public static void releaseImages(Vector vector) {
		// The list is rebuilt only when its size differs from keepIds, which in practice means
		// only on the first call.
		if(keptIds.size() != keepIds.length) {
			keptIds.removeAllElements();
			for(int i = 0; i < keepIds.length; i++) {
				keptIds.addElement(new Integer(keepIds[i]));
			}
		}

		for(int i = 0; i < vector.size(); i++) {
			int keepId = ((Integer)vector.elementAt(i)).intValue();
			if(!keptIds.contains(new Integer(keepId))) {
				images[keepId] = null;
			}
		}
		System.gc();
	}
}
