/*
 * Menus are kept flat under dotted keys. The navigation methods compute a neighbour's key from an
 * index and look it up, so a caller walks the tree through nextSubMenu and nextSameLevelMenu.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

/**
 * A position (left-navigation button) of a category; its elements "1",
 * "1.1", "1.2", "2", ... are its menus (MenuAttribute).
 */
public class PositionAttribute extends Attribute {

	/**
	 * The number of top-level menus.
	 */
	public Integer getNumMenus() {
		// Counts "1", "2", ... up to the first missing key, so "1.1" and other sub-menus are never
		// counted.
		int n = 0;
		while (getElement(String.valueOf(n + 1)) != null) {
			n++;
		}
		return new Integer(n);
	}

	public boolean hasOtherSameLevelMenu(String index) {
		return getElement(nextSameLevelIndex(index)) != null;
	}

	public boolean hasSubMenu(String index) {
		return getElement(index + ".1") != null;
	}

	public MenuAttribute nextSubMenu(String index) {
		return (MenuAttribute) getElement(index + ".1");
	}

	public MenuAttribute nextSameLevelMenu(String index) {
		return (MenuAttribute) getElement(nextSameLevelIndex(index));
	}

	private static String nextSameLevelIndex(String index) {
		int dot = index.lastIndexOf('.');
		// Only the last part is incremented: "1.2" gives "1.3", and "2" (no dot, so dot is -1)
		// gives "3". A last part that is not a number throws NumberFormatException.
		return index.substring(0, dot + 1) + (Integer.parseInt(index.substring(dot + 1)) + 1);
	}

	public Attribute duplicate() {
		return this;
	}
}
