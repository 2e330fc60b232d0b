package com.hp.webapp.tablerock.devkit.pml;

/**
 * An SNMP request could not be made or was not answered.
 */
public class SNMPException extends Exception {

	public SNMPException(String message) {
		super(message);
	}
}
