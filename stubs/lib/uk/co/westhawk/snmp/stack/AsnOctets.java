/*
 * Stand-in replacement for the westhawk SNMP library (uk.co.westhawk.snmp), written from the calls
 * that com.hp.webapp.tablerock.SnmpHelper makes, over org.snmp4j:snmp4j. Not the westhawk code.
 *
 * AsnOctets: an OCTET STRING value (for example sysDescr). toDisplayString() gives its text.
 */
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.OctetString;

public class AsnOctets extends AsnObject {

	AsnOctets(OctetString value) {
		super(value);
	}

	/**
	 * The octets as text. snmp4j shows a string of printable characters as such and anything else
	 * as hex octets separated by ':', so a sysDescr comes back as the device sent it.
	 */
	public String toDisplayString() {
		return ((OctetString) m_value).toString();
	}
}
