/*
 * A checked exception with an optional message. ElementChangeHandler.addElementChangeListener
 * declares it.
 */
package com.hp.webapp.tablerock.devkit;

public class ElementChangeListenerException extends Exception {

	public ElementChangeListenerException() {
		super();
	}

	public ElementChangeListenerException(String message) {
		super(message);
	}
}
