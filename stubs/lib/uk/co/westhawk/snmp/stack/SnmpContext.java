/*
 * Stand-in replacement for the westhawk SNMP library (uk.co.westhawk.snmp), written from the calls
 * that com.hp.webapp.tablerock.SnmpHelper makes, over org.snmp4j:snmp4j. Not the westhawk code.
 *
 * SnmpContext: an SNMPv1 session with one host: its address, port, transport and community.
 */
package uk.co.westhawk.snmp.stack;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpContext {

	/** How long one try waits for the answer, in milliseconds. */
	private static final long TIMEOUT = 2000;
	/** Tries after the first one. */
	private static final int RETRIES = 1;

	private Address m_address;
	private Snmp m_snmp;
	private String m_community = "public";

	/**
	 * Opens a session with host:port.
	 * @param host       the host's name or address literal
	 * @param port       the SNMP port (161 for an agent)
	 * @param socketType "Standard" or "UDP" (also null or "") for UDP, "TCP" for SNMP over TCP;
	 *                   the case does not matter
	 * @throws IOException when the host is unknown, the socket type is not one of the above or
	 *                     the local socket cannot be opened
	 */
	public SnmpContext(String host, int port, String socketType) throws IOException {
		if (host == null || host.trim().length() == 0) {
			throw new IOException("SnmpContext: no host given");
		}
		if (port <= 0 || port > 65535) {
			throw new IOException("SnmpContext: bad port " + port);
		}
		InetAddress inetAddress = InetAddress.getByName(host.trim());
		TransportMapping transport;
		if (socketType == null || socketType.length() == 0
			|| socketType.equalsIgnoreCase("Standard") || socketType.equalsIgnoreCase("UDP")) {
			m_address = new UdpAddress(inetAddress, port);
			transport = new DefaultUdpTransportMapping();
		} else if (socketType.equalsIgnoreCase("TCP")) {
			m_address = new TcpAddress(inetAddress, port);
			transport = new DefaultTcpTransportMapping();
		} else {
			throw new IOException("SnmpContext: unknown socket type " + socketType);
		}
		m_snmp = new Snmp(transport);
		m_snmp.listen();
	}

	public void setCommunity(String community) {
		m_community = community;
	}

	/** Closes the session; later requests fail with an IOException. Calling it again does nothing. */
	public void destroy() {
		Snmp snmp = m_snmp;
		m_snmp = null;
		if (snmp != null) {
			try {
				snmp.close();
			} catch (IOException e) {
				// closing: nothing left to do
			}
		}
	}

	/**
	 * Sends request as SNMPv1 with this context's community and waits for the answer.
	 * Used by uk.co.westhawk.snmp.pdu.BlockPdu, which is in another package, hence public.
	 * @return the response PDU, or null when none came in time
	 */
	public PDU send(PDU request) throws IOException {
		Snmp snmp = m_snmp;
		if (snmp == null) {
			throw new IOException("SnmpContext: destroyed");
		}
		CommunityTarget target = new CommunityTarget();
		target.setAddress(m_address);
		target.setCommunity(new OctetString(m_community == null ? "" : m_community));
		target.setVersion(SnmpConstants.version1);
		target.setTimeout(TIMEOUT);
		target.setRetries(RETRIES);
		ResponseEvent event = snmp.send(request, target);
		if (event == null) {
			return null;
		}
		if (event.getError() != null) {
			Exception e = event.getError();
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new IOException("SnmpContext: " + e.toString(), e);
		}
		return event.getResponse();
	}

	public String toString() {
		return "SnmpContext[" + m_address + ", community " + m_community + "]";
	}
}
