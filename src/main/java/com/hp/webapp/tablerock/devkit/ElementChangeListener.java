package com.hp.webapp.tablerock.devkit;

import java.util.EventListener;

/**
 * Told by an ElementChangeHandler when an element it listens to changes.
 */
public interface ElementChangeListener extends EventListener {

	public void elementChange(ElementChangeEvent event);
}
