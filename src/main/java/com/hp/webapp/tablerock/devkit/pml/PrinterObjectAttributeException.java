package com.hp.webapp.tablerock.devkit.pml;

/**
 * A printer object could not be read or written.
 */
public class PrinterObjectAttributeException extends Exception {

	public PrinterObjectAttributeException(String message) {
		super(message);
	}
}
