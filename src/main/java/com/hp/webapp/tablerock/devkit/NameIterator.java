package com.hp.webapp.tablerock.devkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Iterates the names of a collection that start with a prefix (all of them
 * for a null prefix), in the collection's order.
 */
public class NameIterator implements Iterator {

	private Iterator m_names;

	public NameIterator(String prefix, Collection names) {
		ArrayList matching = new ArrayList();
		Iterator it = names.iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			if (prefix == null || name.startsWith(prefix)) {
				matching.add(name);
			}
		}
		m_names = matching.iterator();
	}

	public boolean hasNext() {
		return m_names.hasNext();
	}

	public Object next() {
		return m_names.next();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
