package com.hp.webapp.tablerock;

/**
 * An e-mail that the SMTP server did not take.
 */
public class SMTPException extends Exception {

	public SMTPException(String message) {
		super(message);
	}
}
