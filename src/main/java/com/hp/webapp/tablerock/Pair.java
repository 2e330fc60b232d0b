package com.hp.webapp.tablerock;

/**
 * A position of a layout: its category (tab) and position (button) indexes.
 */
public class Pair {

	public int cat;
	public int pos;

	public Pair(int cat, int pos) {
		this.cat = cat;
		this.pos = pos;
	}
}
