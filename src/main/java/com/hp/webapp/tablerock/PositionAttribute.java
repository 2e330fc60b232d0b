package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

/**
 * A part of a model's layout of pages; its elements are read by name.
 */
public class PositionAttribute extends Attribute {

	public Attribute duplicate() {
		return this;
	}
}
