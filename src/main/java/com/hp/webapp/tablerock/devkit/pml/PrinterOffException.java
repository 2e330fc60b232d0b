package com.hp.webapp.tablerock.devkit.pml;

/**
 * The printer did not answer at all: it is off or unreachable.
 */
public class PrinterOffException extends PrinterObjectAttributeException {

	public PrinterOffException(String message) {
		super(message);
	}
}
