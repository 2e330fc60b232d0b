/*
 * A checked exception that carries only an optional message.
 */
package com.hp.webapp.tablerock.devkit;

public class DeviceConstructorException extends Exception {

	public DeviceConstructorException() {
		super();
	}

	public DeviceConstructorException(String message) {
		super(message);
	}
}
