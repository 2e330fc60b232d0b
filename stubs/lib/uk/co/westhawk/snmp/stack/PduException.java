/*
 * Stand-in replacement for the westhawk SNMP library (uk.co.westhawk.snmp), written from the calls
 * that com.hp.webapp.tablerock.SnmpHelper makes, over org.snmp4j:snmp4j. Not the westhawk code.
 *
 * PduException: a request got no usable answer (no response in time, or the answer could not be
 * used, e.g. a noSuchObject value).
 */
package uk.co.westhawk.snmp.stack;

public class PduException extends Exception {

	public PduException(String message) {
		super(message);
	}
}
