/*
 * A checked exception with an optional message, declared by DeviceEnumerator and EnumerationData.
 */
package com.hp.webapp.tablerock.devkit;

public class EnumerationException extends Exception {

	public EnumerationException() {
		super();
	}

	public EnumerationException(String message) {
		super(message);
	}
}
