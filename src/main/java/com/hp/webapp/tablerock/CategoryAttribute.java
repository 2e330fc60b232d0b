package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

import java.util.Set;

/**
 * A category (tab) of a LayoutAttribute; its elements "0".."M-1" are its
 * positions.
 */
public class CategoryAttribute extends Attribute {

	public Integer getNumPositions() {
		return new Integer(LayoutAttribute.countIndexed(this));
	}

	synchronized void removePositions(Set positions) {
		LayoutAttribute.removeIndexed(m_Tree, positions);
	}

	public Attribute duplicate() {
		return this;
	}
}
