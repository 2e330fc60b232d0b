/*
 * Stand-in replacement for the westhawk SNMP library (uk.co.westhawk.snmp), written from the calls
 * that com.hp.webapp.tablerock.SnmpHelper makes, over org.snmp4j:snmp4j. Not the westhawk code.
 *
 * AsnObject: the value of a variable binding in a response. SnmpHelper uses it as a type only and
 * casts it to AsnOctets; values of other SNMP types come back as a plain AsnObject.
 */
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.Variable;

public class AsnObject {

	Variable m_value;

	AsnObject(Variable value) {
		m_value = value;
	}

	public String toString() {
		return String.valueOf(m_value);
	}
}
