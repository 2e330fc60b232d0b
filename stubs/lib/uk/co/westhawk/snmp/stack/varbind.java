/*
 * Stand-in replacement for the westhawk SNMP library (uk.co.westhawk.snmp), written from the calls
 * that com.hp.webapp.tablerock.SnmpHelper makes, over org.snmp4j:snmp4j. Not the westhawk code.
 *
 * varbind: one variable binding (OID and value) of a response.
 */
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class varbind {

	private AsnObject m_value;

	/**
	 * Wraps an snmp4j binding. Used by uk.co.westhawk.snmp.pdu.BlockPdu, which is in another
	 * package, hence public.
	 */
	public varbind(VariableBinding binding) {
		Variable v = binding.getVariable();
		if (v instanceof OctetString) {
			m_value = new AsnOctets((OctetString) v);
		} else {
			m_value = new AsnObject(v);
		}
	}

	public AsnObject getValue() {
		return m_value;
	}
}
