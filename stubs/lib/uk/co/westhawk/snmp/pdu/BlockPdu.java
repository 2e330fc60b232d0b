/*
 * Stand-in replacement for the westhawk SNMP library (uk.co.westhawk.snmp), written from the calls
 * that com.hp.webapp.tablerock.SnmpHelper makes, over org.snmp4j:snmp4j. Not the westhawk code.
 *
 * BlockPdu: one blocking request on an SnmpContext: add the OIDs, then getResponseVariableBinding()
 * sends it and waits for the answer.
 */
package uk.co.westhawk.snmp.pdu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.varbind;

public class BlockPdu {

	/** The only request type SnmpHelper uses: 0, a GET. */
	private static final int TYPE_GET = 0;

	private SnmpContext m_context;
	private List m_oids = new ArrayList();
	private int m_errorStatus = 0;
	private String m_failure = null;

	public BlockPdu(SnmpContext context) {
		m_context = context;
	}

	/**
	 * @param type 0 for a GET, the only type there is here
	 * @throws IllegalArgumentException for any other type
	 */
	public void setPduType(int type) {
		if (type != TYPE_GET) {
			throw new IllegalArgumentException("BlockPdu: only type 0 (GET) is supported, not " + type);
		}
	}

	/** Adds an OID in dotted form, e.g. "1.3.6.1.2.1.1.1.0". */
	public void addOid(String oid) {
		m_oids.add(new OID(oid));
	}

	/** The SNMP error-status of the last answer (0: noError); 0 before a request and when none came. */
	public int getErrorStatus() {
		return m_errorStatus;
	}

	/** The last request's error-status as text, or why the request failed when it got no answer. */
	public String getErrorStatusString() {
		if (m_failure != null) {
			return m_failure;
		}
		return PDU.toErrorStatusText(m_errorStatus);
	}

	/**
	 * Sends the GET and waits for the answer.
	 * @return the answer's last variable binding, or null when the answer has none; when the
	 *         error-status is not 0 the binding is whatever the agent sent back
	 * @throws PduException when no answer came in time, when the request has no OID, or when the
	 *                      value is an SNMPv2 exception (noSuchObject, noSuchInstance, endOfMibView)
	 * @throws IOException  when the request cannot be sent (e.g. the context was destroyed)
	 */
	public varbind getResponseVariableBinding() throws PduException, IOException {
		m_errorStatus = 0;
		m_failure = null;
		if (m_oids.isEmpty()) {
			m_failure = "no OID in the request";
			throw new PduException("BlockPdu: " + m_failure);
		}
		PDU request = new PDU();
		request.setType(PDU.GET);
		for (int i = 0; i < m_oids.size(); i++) {
			request.add(new VariableBinding((OID) m_oids.get(i)));
		}
		PDU response;
		try {
			response = m_context.send(request);
		} catch (IOException e) {
			m_failure = "request failed: " + e.getMessage();
			throw e;
		}
		if (response == null) {
			m_failure = "no response from " + m_context + " (timed out)";
			throw new PduException("BlockPdu: " + m_failure);
		}
		m_errorStatus = response.getErrorStatus();
		if (response.size() == 0) {
			return null;
		}
		VariableBinding last = response.get(response.size() - 1);
		if (m_errorStatus == 0 && last.getVariable() instanceof Null && last.isException()) {
			m_failure = last.getOid() + ": " + last.getVariable().toString();
			throw new PduException("BlockPdu: " + m_failure);
		}
		return new varbind(last);
	}
}
