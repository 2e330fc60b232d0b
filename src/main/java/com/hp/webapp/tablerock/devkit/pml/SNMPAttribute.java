/*
 * Reads, writes and watches a network printer's objects over SNMP. setAddress builds an SNMPv1
 * community target and keeps it as ":::Context". Every get, get-next and set goes through request,
 * which sends on the shared v1 session, or on this attribute's own v3 session once
 * testVersionAccess has put a UserTarget in ":::Context". setTrap starts one timer that re-reads
 * each trapped object and passes changed values to trapsHandler. startPollingAlerts starts another
 * timer that walks the alert table with get-next and fires ":::Alerts" when the table differs from
 * the last one. toObject turns each reply into a Java value according to the object's syntax.
 */
package com.hp.webapp.tablerock.devkit.pml;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.w3c.dom.Document;

/**
 * The objects of a network printer, over SNMP (v1 with the community of
 * SNMPPreferences; v3 with the user that testVersionAccess found the printer
 * takes, from then on). The element ":::Context" is the printer's SNMP target; it
 * is null when the address cannot be reached. Trapped objects and the alert
 * table (":::Alerts") are polled at the device's poll rate.
 */
public class SNMPAttribute extends PrinterObjectAttribute {

	/**
	 * queryDeviceID reads this as a string of semicolon-separated fields.
	 */
	private static final String DEVICE_ID_OID = "1.3.6.1.4.1.11.2.3.9.1.1.7.0";
	/**
	 * The SNMPv3 probe in testVersionAccess asks for this object; only whether a clean answer
	 * comes back matters.
	 */
	private static final String SYS_DESCR_OID = "1.3.6.1.2.1.1.1.0";
	// Printer MIB prtAlertEntry
	private static final String ALERT_TABLE_OID = "1.3.6.1.2.1.43.18.1.1";
	/**
	 * Milliseconds per try. With one retry, a silent printer costs two tries, about 4 s, before
	 * request reports it off.
	 */
	private static final long TIMEOUT = 2000;
	private static final int RETRIES = 1;

	// one SNMPv1 session for every attribute
	private static Snmp m_session = null;

	/**
	 * The address as given; it is used in log messages and as the PersistenceManager key for the
	 * SNMPv3 settings.
	 */
	private String m_address;
	/**
	 * The first setTrap creates it and turnOffTrap cancels it once no object is trapped; both hold
	 * this object's lock.
	 */
	private Timer m_trapTimer = null;
	/**
	 * The last alert table reported. It is null until the first walk, so the first complete walk
	 * always fires an event, even for an empty table.
	 */
	private Object m_alerts = null;
	// the SNMPv3 session and context of the user the printer took
	private Snmp m_v3Session = null;
	/**
	 * Null under SNMPv1. request passes it to DefaultPDUFactory, so every v3 PDU carries the
	 * context the probe succeeded with.
	 */
	private OctetString m_contextName = null;

	/**
	 * An unreachable host leaves ":::Context" unset instead of failing here, so later requests
	 * throw instead.
	 */
	public SNMPAttribute(String address) throws PrinterObjectAttributeException {
		super();
		setAddress(address);
	}

	/**
	 * The attribute of a device whose objects are defined in the file at
	 * objectsFile (relative to the webapp).
	 */
	public SNMPAttribute(Device device, String objectsFile) throws PrinterObjectAttributeException {
		super(device, Preferences.getValue("HomePath") + objectsFile);
		// A non-numeric defaultPollRate makes Integer.valueOf throw NumberFormatException; a
		// missing one leaves m_pollRate unchanged.
		setAddress((String) device.getElement("address"));
		String rate = (String) device.getElement("defaultPollRate");
		if (rate != null)
			m_pollRate = Integer.valueOf(rate);
		// load's failure is reported through getLastError, whose text becomes the exception
		// message.
		if (!load())
			throw new PrinterObjectAttributeException(getLastError());
	}

	/**
	 * When the address resolves, setAddress puts a new v1 target in ":::Context`. The v3 session
	 * and context name are not copied, so the copy uses SNMPv1 until its own testVersionAccess
	 * succeeds.
	 */
	public SNMPAttribute(SNMPAttribute p_attribute) {
		super(p_attribute);
		setAddress(p_attribute.m_address);
	}

	public Attribute duplicate() {
		return new SNMPAttribute(this);
	}

	/**
	 * Any failure, such as an empty host or an unknown name, is only logged and leaves
	 * ":::Context" untouched.
	 */
	protected void setAddress(String p_sIP) {
		m_address = p_sIP;
		try {
			SNMPPreferences prefs = new SNMPPreferences(p_sIP);
			CommunityTarget target = new CommunityTarget(new UdpAddress(InetAddress.getByName(prefs.getHost()),
					prefs.getPort()), new OctetString(prefs.getCommunity()));
			// Version 1 makes request send this target through the shared MPv1 session.
			target.setVersion(SnmpConstants.version1);
			target.setTimeout(TIMEOUT);
			target.setRetries(RETRIES);
			setInternalElement(":::Context", target);
		} catch (Exception e) {
			DebugOutput.println("SNMPAttribute: no SNMP context for " + p_sIP + ": " + e, 3);
		}
	}

	/**
	 * Objects are addressed by their SNMP OID, not their PML one.
	 */
	protected String getOid(PrinterObject p_object) {
		return p_object.getSnmpOid();
	}

	protected Object getValue(String p_sOID, int p_nClassType) throws PrinterObjectAttributeException {
		// request has already thrown on any error status, including a v3 exception value, so the
		// first binding holds a real value.
		PDU response = request(PDU.GET, new VariableBinding(new OID(p_sOID)));
		return toObject(response.get(0).getVariable(), p_nClassType);
	}

	/**
	 * The object that follows the OID: {its OID, its value}; null past the last one.
	 */
	protected Object[] getNextValue(String p_sOID) throws PrinterObjectAttributeException {
		PDU response = request(PDU.GETNEXT, new VariableBinding(new OID(p_sOID)));
		// noSuchName means the walk has passed the last object. request lets only this error
		// through, and only for GETNEXT, and it also maps a v3 endOfMibView onto it.
		if (response.getErrorStatus() == PDU.noSuchName)
			return null;
		VariableBinding vb = response.get(0);
		// The OID returned is the next object's, and pollAlerts uses it as the cursor for the
		// following request. A syntax of -1 matches neither BINARY nor REAL, so an OctetString
		// comes back as text.
		return new Object[] { vb.getOid().toDottedString(), toObject(vb.getVariable(), -1) };
	}

	/**
	 * The SNMP type is chosen from the Java value: Integer becomes Integer32, byte[] becomes raw
	 * octets, OBJECT_IDENTIFIER syntax becomes an OID, and anything else is sent as its text. For
	 * example, Float 1.5 is sent as the octets of "1.5".
	 */
	protected void setValue(String p_sOID, Object p_oValue, int p_nClassType) throws PrinterObjectAttributeException {
		Variable var;
		if (p_oValue instanceof Integer)
			var = new Integer32(((Integer) p_oValue).intValue());
		else if (p_oValue instanceof byte[])
			var = new OctetString((byte[]) p_oValue);
		else if (p_nClassType == PrinterObject.OBJECT_IDENTIFIER)
			var = new OID(p_oValue.toString());
		else
			var = new OctetString(p_oValue.toString().getBytes(StandardCharsets.ISO_8859_1));
		request(PDU.SET, new VariableBinding(new OID(p_sOID), var));
	}

	/**
	 * The model (MDL) of the printer's IEEE 1284 device ID; null when the
	 * printer does not tell.
	 */
	public String queryDeviceID() {
		try {
			String deviceId = (String) getValue(DEVICE_ID_OID, PrinterObject.STRING);
			StringTokenizer fields = new StringTokenizer(deviceId, ";");
			while (fields.hasMoreTokens()) {
				// For example, "MFG:X;MDL:Laser 5;CMD:PCL;" yields "Laser 5": the text after the
				// first colon, trimmed.
				String field = fields.nextToken().trim();
				if (field.startsWith("MDL:") || field.startsWith("MODEL:"))
					return field.substring(field.indexOf(':') + 1).trim();
			}
			DebugOutput.println("SNMPAttribute: no model in the device ID of " + m_address + ": " + deviceId, 3);
		} catch (PrinterObjectAttributeException e) {
			DebugOutput.println("SNMPAttribute: queryDeviceID(" + m_address + "): " + e, 3);
		}
		return null;
	}

	/**
	 * Reads the printer with the SNMPv3 user saved for it as "configXML"
	 * (SNMPv3Preferences: Username, AuthenticationPassword (MD5),
	 * PrivacyPassword (DES), SNMPContextName, UseAuthentication, UsePrivacy).
	 * 
	 * @return true when the printer refuses that user or does not answer,
	 *         false when it answers: its objects are then read with that user
	 */
	public boolean testVersionAccess() throws PrinterObjectAttributeException {
		// The settings are stored per address as XML text.
		Object config = PersistenceManager.GetObject("configXML", m_address);
		Target context = (Target) getInternalElement(":::Context");
		// These are checked first, so missing settings count as an error, not as a refusal.
		if (config == null || context == null)
			throw new PrinterObjectAttributeException("SNMPAttribute: no SNMPv3 settings or context for " + m_address);
		Snmp snmp = null;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
					new ByteArrayInputStream(config.toString().getBytes("UTF-8")));
			OctetString user = new OctetString(configValue(doc, "Username"));
			boolean auth = configValue(doc, "UseAuthentication").equals("true");
			boolean priv = configValue(doc, "UsePrivacy").equals("true");

			// Registers the default protocols so that MD5 and DES are available to the USM below.
			SecurityProtocols.getInstance().addDefaultProtocols();
			USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID(new OctetString(
					"Toolbox"))), 0);
			// Any flag that is not exactly "true" leaves its protocol and password null.
			usm.addUser(new UsmUser(user, auth ? AuthMD5.ID : null, auth ? new OctetString(configValue(doc,
					"AuthenticationPassword")) : null, priv ? PrivDES.ID : null, priv ? new OctetString(configValue(
					doc, "PrivacyPassword")) : null));
			MessageDispatcher dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv3(usm));
			// A separate session that handles only MPv3 and listens on its own UDP port. The
			// finally block closes it unless the printer answers.
			snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
			snmp.listen();

			UserTarget target = new UserTarget();
			// Takes the address of the current target, whether that is the v1 one or an earlier v3
			// one.
			target.setAddress(context.getAddress());
			target.setVersion(SnmpConstants.version3);
			target.setSecurityName(user);
			// Privacy takes precedence: UsePrivacy "true" gives AUTH_PRIV whatever
			// UseAuthentication says.
			target.setSecurityLevel(priv ? SecurityLevel.AUTH_PRIV : (auth ? SecurityLevel.AUTH_NOPRIV
					: SecurityLevel.NOAUTH_NOPRIV));
			target.setTimeout(TIMEOUT);
			target.setRetries(RETRIES);
			ScopedPDU pdu = new ScopedPDU();
			pdu.setType(PDU.GET);
			pdu.setContextName(new OctetString(configValue(doc, "SNMPContextName")));
			pdu.add(new VariableBinding(new OID(SYS_DESCR_OID)));

			// This is a synchronous send, and getResponse is null when the retry also times out.
			PDU response = snmp.send(pdu, target).getResponse();
			DebugOutput.println("SNMPAttribute: SNMPv3 answer of " + m_address + ": " + response, 5);
			// A refusal is no answer, a non-RESPONSE PDU such as a report, or any error status.
			boolean refused = response == null || response.getType() != PDU.RESPONSE || response.getErrorStatus() != 0;
			if (!refused) {
				// the finally closes the session of a user taken before
				Snmp taken = m_v3Session;
				// After this swap, the finally block closes the previously taken v3 session
				// instead of the new one. Because ":::Context" is now a UserTarget, request sends
				// on m_v3Session from here on.
				m_v3Session = snmp;
				snmp = taken;
				m_contextName = pdu.getContextName();
				setInternalElement(":::Context", target);
			}
			return refused;
		} catch (IllegalArgumentException e) {
			// a password shorter than USM allows cannot be the printer's
			DebugOutput.println("SNMPAttribute: SNMPv3 user refused: " + e.getMessage(), 3);
			// Counts as a refusal, so the method returns true, not an exception.
			return true;
		} catch (Exception e) {
			LogFile.msg("SNMPAttribute: SNMPv3 test of " + m_address + ": " + e);
			// Any other failure is logged and rethrown, including settings that lack an element
			// (configValue then reaches a null node).
			throw new PrinterObjectAttributeException("SNMPAttribute: SNMPv3 test of " + m_address + ": " + e);
		} finally {
			// Closes either the probe session after a refusal or the replaced v3 session after a
			// success; a close error is only logged.
			try {
				if (snmp != null)
					snmp.close();
			} catch (IOException e) {
				DebugOutput.println("SNMPAttribute: " + e, 5);
			}
		}
	}

	private String configValue(Document doc, String name) {
		// Text of the first element with that tag; if there is no such element, item(0) is null
		// and this throws NullPointerException.
		return doc.getElementsByTagName(name).item(0).getTextContent();
	}

	/**
	 * A trapped object is polled; its change goes to trapsHandler.
	 */
	protected synchronized boolean setTrap(String p_sOID) {
		// Without a target, no timer is started and false is returned.
		if (getInternalElement(":::Context") == null)
			return false;
		// One daemon timer serves every trapped object, and later calls only return true. The poll
		// rate is read once, here; the first poll comes after one period.
		if (m_trapTimer == null) {
			m_trapTimer = new Timer(true);
			m_trapTimer.schedule(new TimerTask() {
				public void run() {
					pollTraps();
				}
			}, getPollRate(), getPollRate());
		}
		return true;
	}

	protected synchronized void turnOffTrap(String p_sOID) {
		// The timer stops only when no trapped object is left.
		if (m_trappedObjects.isEmpty() && m_trapTimer != null) {
			m_trapTimer.cancel();
			m_trapTimer = null;
		}
	}

	private void pollTraps() {
		List trapped;
		synchronized (this) {
			// Copies the entries under the lock, so setTrap and turnOffTrap can run during the
			// slow network reads without disturbing this loop.
			trapped = new ArrayList(m_trappedObjects.entrySet());
		}
		for (Iterator it = trapped.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			TrappedObject trappedobj = (TrappedObject) entry.getValue();
			try {
				Object oValue = getValue((String) entry.getKey(), trappedobj.getSyntax());
				// For example, reading Integer 3 while the TrappedObject holds 2 calls
				// trapsHandler. A failed read is only logged, and that object is tried again on
				// the next tick.
				if (!oValue.equals(trappedobj.getValue()))
					trapsHandler((String) entry.getKey(), oValue);
			} catch (PrinterObjectAttributeException e) {
				DebugOutput.println("SNMPAttribute: polling " + entry.getKey() + ": " + e, 5);
			}
		}
	}

	/**
	 * Walks the printer's alert table at the poll rate and tells the ":::Alerts"
	 * listeners each change: old and new tables (OID -> value).
	 */
	protected synchronized void startPollingAlerts() {
		// A second call leaves the running timer alone.
		if (m_pollingAlertsStarted)
			return;
		// The root of the walk: pollAlerts keeps rows whose OID starts with this root followed by
		// a dot.
		m_pollRequest = ALERT_TABLE_OID;
		m_pollingAlertsTimer = new Timer(true);
		// The first walk runs at once (delay 0), then once every poll period.
		m_pollingAlertsTimer.schedule(new TimerTask() {
			public void run() {
				pollAlerts();
			}
		}, 0, getPollRate());
		m_pollingAlertsStarted = true;
	}

	private void pollAlerts() {
		// Keyed by dotted OID string, so two walks are equal exactly when every row and value
		// match.
		TreeMap table = new TreeMap();
		try {
			Object[] next = getNextValue(m_pollRequest);
			// For example, a GETNEXT on the root returns root+".1.1". That OID becomes the next
			// cursor, and the walk stops at the first OID outside the table or past the last
			// object.
			while (next != null && ((String) next[0]).startsWith(m_pollRequest + ".")) {
				table.put(next[0], next[1]);
				next = getNextValue((String) next[0]);
			}
		} catch (PrinterObjectAttributeException e) {
			DebugOutput.println("SNMPAttribute: polling the alerts of " + m_address + ": " + e, 5);
			// A failed walk is dropped as a whole and m_alerts is kept, so a partly read table is
			// never reported.
			return;
		}
		if (!table.equals(m_alerts)) {
			Object old = m_alerts;
			m_alerts = table;
			// Listeners get the previous table (null the first time) and the new one.
			fireElementChangeEvent(":::Alerts", old, table);
		}
	}

	private int getPollRate() {
		// 5000 ms when no rate was set.
		return m_pollRate == null ? 5000 : m_pollRate.intValue();
	}

	/**
	 * Static and synchronized, so every attribute shares one v1 session, created on first use; it
	 * is never closed here.
	 */
	private static synchronized Snmp getSession() throws IOException {
		if (m_session == null) {
			MessageDispatcher dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv1());
			m_session = new Snmp(dispatcher, new DefaultUdpTransportMapping());
			m_session.listen();
		}
		return m_session;
	}

	private PDU request(int type, VariableBinding vb) throws PrinterObjectAttributeException {
		Target target = (Target) getInternalElement(":::Context");
		if (target == null)
			throw new PrinterObjectAttributeException("SNMPAttribute: no SNMP context for " + m_address);
		// Empty context engine ID; m_contextName is null under SNMPv1.
		PDU pdu = new DefaultPDUFactory(type, new OctetString(), m_contextName).createPDU(target);
		pdu.add(vb);
		ResponseEvent event;
		try {
			// A UserTarget is present only after a successful testVersionAccess, which also sets
			// m_v3Session.
			event = (target instanceof UserTarget ? m_v3Session : getSession()).send(pdu, target);
		} catch (IOException e) {
			throw new PrinterObjectAttributeException("SNMPAttribute: " + m_address + ": " + e);
		}
		PDU response = event.getResponse();
		// A null response means every try timed out, so the printer is treated as off.
		if (response == null)
			throw new PrinterOffException("SNMPAttribute: " + m_address + " does not answer");
		if (response.getErrorStatus() == 0 && response.get(0).isException())
			// SNMPv3 tells noSuchObject, noSuchInstance, endOfMibView in the value
			response.setErrorStatus(PDU.noSuchName);
		// Only GETNEXT may pass noSuchName, as the end of the walk. For example, a v3 GET of a
		// missing object is turned into noSuchName above and throws here.
		if (response.getErrorStatus() != 0 && !(type == PDU.GETNEXT && response.getErrorStatus() == PDU.noSuchName))
			throw new PrinterObjectAttributeException("SNMPAttribute: " + vb.getOid() + " at " + m_address + ": "
					+ response.getErrorStatusText());
		return response;
	}

	/**
	 * The Java value of an SNMP value: Integer, Float (REAL), byte[] (BINARY)
	 * or String.
	 */
	private Object toObject(Variable var, int syntax) {
		if (var instanceof Integer32)
			return new Integer(var.toInt());
		if (var instanceof OctetString) {
			byte[] bytes = ((OctetString) var).getValue();
			if (syntax == PrinterObject.BINARY)
				return bytes;
			if (syntax == PrinterObject.REAL)
				return convertRealUnits(bytes);
			// ISO-8859-1 maps each byte to one char, so the bytes survive unchanged in the String.
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
		// Any other variable, such as an OID, comes back as its toString text.
		return var.toString();
	}
}
