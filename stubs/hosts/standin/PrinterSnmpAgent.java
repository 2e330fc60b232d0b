/*
 * Stand-in for the printer's SNMP agent (its Jetdirect), over org.snmp4j:snmp4j. Not HP code.
 *
 * It listens on UDP port 161 of the printer's loopback address and answers GET, GETNEXT and SET
 * of the printer's stored values: SNMPv1 and SNMPv2c with its community, SNMPv3 (USM, HMAC-MD5
 * authentication, CBC-DES privacy) with the one user it is started with. Requests with another
 * community are dropped, as agents do; an unknown SNMPv3 user or a wrong password gets the USM
 * report. SET changes the stored value (in memory) of a writable object of the same type.
 *
 * The values are the printer folder's snmp.properties (e.g. stubs/printers/hp_LaserJet_OzFW/),
 * one object a line:  <OID>=[rw ]<TYPE>:<value>
 * with TYPE STRING, INTEGER, OID or TIMETICKS, and "rw " for a writable object.
 *
 * Start (needs the snmp4j jar that Maven fetched, and the right to bind port 161):
 *   java -cp ~/.m2/repository/org/snmp4j/snmp4j/2.8.18/snmp4j-2.8.18.jar \
 *       stubs/hosts/standin/PrinterSnmpAgent.java <address> <printer folder> [community v3user authPassword privPassword]
 * Without them, the community is "public" and the SNMPv3 user "toolbox" (passwords authpass1, privpass1).
 * PrinterStandIn starts the agent of its printer this way.
 * Test API: start(address, folder[, community, v3User, authPassword, privPassword]), stop(address).
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class PrinterSnmpAgent implements CommandResponder {

	private static final Map AGENTS = new HashMap();

	private final String m_address;
	private final String m_community;
	private final TreeMap m_values = new TreeMap();
	private final Set m_writable = new HashSet();
	private final Snmp m_snmp;

	public static synchronized PrinterSnmpAgent start(String address, String folder) throws IOException {
		return start(address, folder, "public", "toolbox", "authpass1", "privpass1");
	}

	/**
	 * Starts the agent of the printer at address (stopping the one already there).
	 * @param v3User the SNMPv3 user, null for none
	 */
	public static synchronized PrinterSnmpAgent start(String address, String folder, String community,
			String v3User, String authPassword, String privPassword) throws IOException {
		stop(address);
		PrinterSnmpAgent agent = new PrinterSnmpAgent(address, folder, community, v3User, authPassword, privPassword);
		AGENTS.put(address, agent);
		return agent;
	}

	public static synchronized void stop(String address) {
		PrinterSnmpAgent agent = (PrinterSnmpAgent) AGENTS.remove(address);
		try {
			if (agent != null) {
				agent.m_snmp.close();
			}
		} catch (IOException e) {
			System.out.println("PrinterSnmpAgent " + address + ": " + e);
		}
	}

	private PrinterSnmpAgent(String address, String folder, String community, String v3User,
			String authPassword, String privPassword) throws IOException {
		m_address = address;
		m_community = community;
		Properties values = new Properties();
		InputStream in = new FileInputStream(new File(folder, "snmp.properties"));
		values.load(in);
		in.close();
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			OID oid = new OID((String) entry.getKey());
			String value = (String) entry.getValue();
			if (value.startsWith("rw ")) {
				m_writable.add(oid);
				value = value.substring(3);
			}
			m_values.put(oid, toVariable(value.substring(0, value.indexOf(':')), value.substring(value.indexOf(':') + 1)));
		}

		USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(),
				new OctetString(MPv3.createLocalEngineID(new OctetString("printer " + address))), 0);
		if (v3User != null) {
			usm.addUser(new OctetString(v3User), new UsmUser(new OctetString(v3User), AuthMD5.ID,
					new OctetString(authPassword), PrivDES.ID, new OctetString(privPassword)));
		}
		MessageDispatcher dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		m_snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(address), 161)));
		m_snmp.addCommandResponder(this);
		m_snmp.listen();
		System.out.println("PrinterSnmpAgent: " + address + ":161 answers " + m_values.size() + " objects of " + folder
				+ " (community " + community + (v3User == null ? "" : ", SNMPv3 user " + v3User) + ")");
	}

	private static Variable toVariable(String type, String text) {
		if (type.equals("INTEGER")) {
			return new Integer32(Integer.parseInt(text.trim()));
		} else if (type.equals("OID")) {
			return new OID(text.trim());
		} else if (type.equals("TIMETICKS")) {
			return new TimeTicks(Long.parseLong(text.trim()));
		}
		return new OctetString(text);
	}

	public void processPdu(CommandResponderEvent event) {
		PDU request = event.getPDU();
		boolean v1 = event.getSecurityModel() == SecurityModel.SECURITY_MODEL_SNMPv1;
		if (request == null || (event.getSecurityModel() != SecurityModel.SECURITY_MODEL_USM
				&& !new String(event.getSecurityName()).equals(m_community))) {
			return;
		}
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		synchronized (this) {
			for (int i = 0; i < response.size() && response.getErrorStatus() == 0; i++) {
				VariableBinding vb = response.get(i);
				Variable stored = (Variable) m_values.get(vb.getOid());
				int error = 0;
				if (request.getType() == PDU.GET) {
					if (stored != null) {
						vb.setVariable(stored);
					} else if (v1) {
						error = PDU.noSuchName;
					} else {
						vb.setVariable(Null.noSuchObject);
					}
				} else if (request.getType() == PDU.GETNEXT) {
					OID next = (OID) m_values.higherKey(vb.getOid());
					if (next != null) {
						vb.setOid(next);
						vb.setVariable((Variable) m_values.get(next));
					} else if (v1) {
						error = PDU.noSuchName;
					} else {
						vb.setVariable(Null.endOfMibView);
					}
				} else if (request.getType() == PDU.SET) {
					if (stored == null || !m_writable.contains(vb.getOid())) {
						error = v1 ? PDU.noSuchName : PDU.notWritable;
					} else if (stored.getSyntax() != vb.getVariable().getSyntax()) {
						error = v1 ? PDU.badValue : PDU.wrongType;
					}
				} else {
					error = PDU.genErr;
				}
				if (error != 0) {
					response = (PDU) request.clone();
					response.setType(PDU.RESPONSE);
					response.setErrorStatus(error);
					response.setErrorIndex(i + 1);
				}
			}
			if (request.getType() == PDU.SET && response.getErrorStatus() == 0) {
				for (int i = 0; i < request.size(); i++) {
					m_values.put(request.get(i).getOid(), request.get(i).getVariable());
				}
			}
		}
		System.out.println("PrinterSnmpAgent " + m_address + ": " + PDU.getTypeString(request.getType()) + " "
				+ request.getVariableBindings() + " -> " + response.getErrorStatusText());
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.out.println("PrinterSnmpAgent " + m_address + ": cannot answer: " + e);
		}
		event.setProcessed(true);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2 && args.length != 6) {
			System.out.println("usage: PrinterSnmpAgent <address> <printer folder> [community v3user authPassword privPassword]");
			return;
		}
		if (args.length == 2) {
			start(args[0], args[1]);
		} else {
			start(args[0], args[1], args[2], args[3], args[4], args[5]);
		}
		Thread.currentThread().join();
	}
}
