package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.pml.SNMPAttribute;
import com.hp.webapp.tablerock.devkit.pml.SNMPPreferences;

import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * How the Toolbox talks to the device of a request. A device whose objects
 * are read over SNMP (element "MapEmbeddedAttribute") needs SNMPv3
 * credentials when its agent does not answer SNMPv1 but speaks SNMPv3. The
 * browser is then sent to the SNMPv3 page (SNMPv3Authentication.jsp), which
 * hands the credentials to ProcessSNMPv3Settings; when the printer takes
 * them (SNMPAttribute.testVersionAccess), that sends the browser back to the
 * request noted here (setPrevRequestInfo), and the device needs no credentials
 * any more: its SNMPAttribute reads it with that user.
 */
public class DeviceAttributeContextManager {

	private static final String SYS_DESCR_OID = "1.3.6.1.2.1.1.1.0";
	private static final long TIMEOUT = 2000;

	private HttpServletRequest m_request;
	private Device m_device;

	public DeviceAttributeContextManager(HttpServletRequest request, Device device) {
		m_request = request;
		m_device = device;
	}

	public boolean isSNMPv3Required() {
		if (m_device == null || !(m_device.getElement("MapEmbeddedAttribute") instanceof SNMPAttribute)) {
			return false;
		}
		if (((SNMPAttribute) m_device.getElement("MapEmbeddedAttribute")).getInternalElement(":::Context") instanceof UserTarget) {
			// the printer took the SNMPv3 user given on the SNMPv3 page
			return false;
		}
		return !answers(false) && answers(true);
	}

	/**
	 * Notes the request, for ProcessSNMPv3Settings to come back to.
	 */
	public void setPrevRequestInfo() {
		m_request.getSession().setAttribute("RedirectPath", m_request.getRequestURI());
		m_request.getSession().setAttribute("RedirectQuery", query());
	}

	public String getSNMPv3AuthenticationLink() {
		String address = (String) m_device.getElement("address");
		return "/controller/SNMPv3Authentication/" + address + "?SNMPv3Authentication=SNMPv3Authentication.jsp&osDev=" + address;
	}

	private String query() {
		return (m_request.getQueryString() == null) ? "" : m_request.getQueryString();
	}

	/**
	 * Whether the device's agent answers an SNMPv1 GET (with the community of
	 * SNMPPreferences), or SNMPv3 engine discovery.
	 */
	private boolean answers(boolean v3) {
		Snmp snmp = null;
		try {
			SNMPPreferences prefs = new SNMPPreferences((String) m_device.getElement("address"));
			UdpAddress agent = new UdpAddress(InetAddress.getByName(prefs.getHost()), prefs.getPort());
			SecurityProtocols.getInstance().addDefaultProtocols();
			MessageDispatcher dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv1());
			dispatcher.addMessageProcessingModel(new MPv3(new USM(SecurityProtocols.getInstance(),
					new OctetString(MPv3.createLocalEngineID()), 0)));
			snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
			snmp.listen();
			if (v3) {
				return snmp.discoverAuthoritativeEngineID(agent, TIMEOUT) != null;
			}
			CommunityTarget target = new CommunityTarget(agent, new OctetString(prefs.getCommunity()));
			target.setTimeout(TIMEOUT);
			PDU pdu = new PDU();
			pdu.add(new VariableBinding(new OID(SYS_DESCR_OID)));
			return snmp.send(pdu, target).getResponse() != null;
		} catch (Exception e) {
			DebugOutput.println("DeviceAttributeContextManager: SNMP" + (v3 ? "v3" : "v1") + " of " + m_device.getElement("address")
					+ ": " + e, 3);
			return false;
		} finally {
			try {
				if (snmp != null) {
					snmp.close();
				}
			} catch (Exception e) {
				DebugOutput.println("DeviceAttributeContextManager: " + e, 5);
			}
		}
	}
}
