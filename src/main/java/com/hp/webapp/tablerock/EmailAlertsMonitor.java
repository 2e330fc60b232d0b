/*
 * Sends email when a device's alerts handler reports an email alert, and keeps that device's SMTP
 * settings in PersistenceManager, keyed by the device address. The constructor reloads saved
 * settings and passes them to setSMTPInfo or setEmailInfo. Those setters save the settings again,
 * build an SMTPMail for the server and register this object as the "emailAlerts" listener on the
 * DeviceAlertsHandler. elementChange then mails each fired alert. stopMonitoring drops the mail
 * object and the listener when the server is blank or alerts are off, and sendTestEMail sends
 * through the same mail object.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class EmailAlertsMonitor implements ElementChangeListener, IAlertsConstants, IHWEPConstants {

	/**
	 * Persistence keys. Every value is saved and read under one of these together with
	 * m_devAddress, so each device keeps its own settings.
	 */
	public final String SMTP_SERVER = new String("SMTPServer");
	public final String SMTP_DOMAIN = new String("SMTPDomain");
	public final String EMAIL_STRINGFACTORY = new String("EmailStringFactory");
	public final String EMAIL_SERVERLOCALE = "EmailServerLocale";
	public final String EMAIL_ALERTS_ON = "EmailAlertsOn";
	public final String EMAIL_ADDR1 = "EmailAddress1";
	public final String EMAIL_ADDR2 = "EmailAddress2";
	public final String EMAIL_ADDR3 = "EmailAddress3";
	public final String EMAIL_ADDR4 = "EmailAddress4";
	public final String ALERT_OPTIONS = "AlertOptions";
	
	/**
	 * Source of the email alert events; it is fetched from the device once and used both to
	 * register and to remove this listener.
	 */
	private DeviceAlertsHandler m_deviceAlerts;
	/**
	 * Trimmed server currently in use, or empty when not monitoring. The setters compare against
	 * it to decide whether to rebuild the mail object and register again.
	 */
	private String m_smtpServer;
	private SMTPMail m_mail;
	/**
	 * Sender used for every mail: the local host name, or a fixed fallback name when the host
	 * can't be resolved.
	 */
	private String m_fromAddress;
	private String m_smtpDomain;
	private String m_devAddress;
	private StringFactory m_sf;
	private java.util.Locale m_serverLocale;
	/**
	 * Whether the last registration counts as active. It is cleared when the handler reports
	 * AlertsSystemState, so the same settings make a fresh registration attempt next time.
	 */
	private boolean m_alertsOn;

	public EmailAlertsMonitor(Device deviceObj)
	{
		DebugOutput.println(toString() + " - Entering constructor", 1);
		String smtpServer;
		String smtpDomain;
		String addr1, addr2, addr3, addr4;
		m_smtpServer = "";
		m_smtpDomain = "";
		m_sf = new StringFactory("GlobalStrings", Locale.GERMAN);// default string factory uses German
		m_deviceAlerts = (DeviceAlertsHandler) deviceObj.getElement("DeviceAlertsHandler");
		// The device address scopes every persistence read and write below, so it must be set
		// before them.
		m_devAddress = (String) deviceObj.getElement("Address");
		Boolean emailAlertsOnOBJ = null;
		m_alertsOn = false;
		Boolean persistanceEmail = (Boolean) deviceObj.getElement("persistenceEmail");
		try {
			m_fromAddress =  InetAddress.getLocalHost().getHostName();
		} catch(UnknownHostException ex) {
			m_fromAddress = "hp Toolbox";
			DebugOutput.println("UnknowsHostException caught in EmailAlertsMonitor Constructor", 1);
			DebugOutput.printStackTrace(ex, 1);
			LogFile.msg ("EmailAlertsMonitor: " + ex.toString());
		}

		// set up stored stuff
		emailAlertsOnOBJ = (Boolean)  PersistenceManager.GetObject(EMAIL_ALERTS_ON, m_devAddress);
		smtpServer = (String) PersistenceManager.GetObject(SMTP_SERVER, m_devAddress);
		smtpDomain = (String) PersistenceManager.GetObject(SMTP_DOMAIN, m_devAddress);
		m_serverLocale = (java.util.Locale) PersistenceManager.GetObject(EMAIL_SERVERLOCALE, m_devAddress);
		addr1 = (String) PersistenceManager.GetObject(EMAIL_ADDR1, m_devAddress);
		addr2 = (String) PersistenceManager.GetObject(EMAIL_ADDR2,m_devAddress);
		addr3 = (String) PersistenceManager.GetObject(EMAIL_ADDR3,m_devAddress);
		addr4 = (String) PersistenceManager.GetObject(EMAIL_ADDR4,m_devAddress);
		HashMap alertOptions = (HashMap)  PersistenceManager.GetObject(ALERT_OPTIONS, m_devAddress);
		// Saved settings are applied only when a non-empty server and a locale were stored;
		// otherwise the monitor starts idle with an empty server and domain. The persistenceEmail
		// element picks the setter, and the chosen setter writes the values back to persistence.
		if (smtpServer != null && false == smtpServer.equals("") && m_serverLocale != null) {
			if(!persistanceEmail.booleanValue()) setSMTPInfo(smtpServer, smtpDomain, m_serverLocale, emailAlertsOnOBJ.booleanValue());
			else setEmailInfo(smtpServer, smtpDomain, m_serverLocale, addr1, addr2, addr3, addr4, alertOptions, emailAlertsOnOBJ.booleanValue());
		}
		
		DebugOutput.println(toString() + " - Exiting constructor", 1);
	}
	/**
	 * Shorthand that always turns email alerts on.
	 */
	public void setSMTPInfo(String smtpServer, String domain, java.util.Locale serverLocale)
	{
		setSMTPInfo(smtpServer, domain, serverLocale, true);
	}
	
	/**
	 * Null inputs are replaced with defaults (empty domain, empty server, German locale) before
	 * saving, so the values persisted here are never null. The server is saved untrimmed; only the
	 * comparison and the mail object use the trimmed form.
	 */
	public void setSMTPInfo(String smtpServer, String domain, java.util.Locale serverLocale, boolean emailAlertsOn)
	{
		DebugOutput.println(toString() + " - Entering setSMTPInfo(String smtpServer, String domain)", 1);
		if (domain == null)  
			domain = new String("");
		m_smtpDomain = domain;
		if (smtpServer == null) {
			DebugOutput.println("smtpServer is null", 1);
			smtpServer = new String("");
		}
		if (null == serverLocale) {
			DebugOutput.println("Locale is null", 1);
			serverLocale = Locale.GERMAN;
		}

		// if we made it this far, we're storing the new information and 
		// setting it on the monitor
		
		// store the new stuff in persistence
		PersistenceManager.SaveObject(SMTP_SERVER, smtpServer, m_devAddress);
		PersistenceManager.SaveObject(SMTP_DOMAIN, domain, m_devAddress);
		PersistenceManager.SaveObject(EMAIL_SERVERLOCALE, serverLocale, m_devAddress);
		PersistenceManager.SaveObject(EMAIL_ALERTS_ON, new Boolean(emailAlertsOn), m_devAddress);

		try
		{
			// If an SMTP server is set and alerts are on, listen for email alerts.
			// Otherwise stop monitoring.

			smtpServer = smtpServer.trim();
			// A server that is blank after trimming, such as "  ", stops monitoring just as
			// switching alerts off does.
			if (smtpServer.equals("") || !emailAlertsOn)
			{
				DebugOutput.println(toString() + " - Stopping monitoring for Email Alerts", 1);
				stopMonitoring();
			}
			else
			{
				// if the values have changed for smtp or email on/off, then we need 
				// to reset the mail object and reestablish listening for Email alerts
				if (!smtpServer.equals(m_smtpServer) || m_alertsOn != emailAlertsOn)  
				{
					// Example: with "mail" already active and alerts on, a repeat call with
					// "mail", true skips this block and keeps the existing registration. After
					// stopMonitoring, m_smtpServer is empty, so the same server registers again.
					m_smtpServer = smtpServer;
					// m_serverLocale is updated only on this path. A call that changes just the
					// locale saves it to persistence but leaves the in-memory value until the
					// server or the on/off state changes.
					m_alertsOn = emailAlertsOn;

					// set up SMTPMail, and start listening for alerts
					m_serverLocale = serverLocale;
					// The new SMTPMail replaces any previous one; elementChange and sendTestEMail
					// send through whichever one is current.
					m_mail = new SMTPMail(smtpServer);
					HashSet names = new HashSet();
					names.add("emailAlerts");
					// Only the AlertsSystemState entry of the returned map is inspected, below.
					Map registration = m_deviceAlerts.addElementChangeListener(this, names);
					// not registered while the device information is missing: the next settings try again
					if (registration != null && registration.get("AlertsSystemState") != null) m_alertsOn = false;
				}
			}
		}
		catch (ElementChangeListenerException ex)
		{
			// Registration failures are only logged, and the caller gets no indication of them.
			DebugOutput.println("ElementChangeListenerException caught in EmailAlertsMonitor.setSMTPInfo()", 1);
			DebugOutput.printStackTrace(ex, 1);
			LogFile.msg ("EmailAlertsMonitor: " + ex.toString());
		}
		finally
		{
			DebugOutput.println(toString() + " - Exiting setSMTPInfo(String smtpServer, String domain)", 1);
		}
	}

	/**
	 * Works like setSMTPInfo, but each nullable argument is saved only when it is non-null, so a
	 * null keeps the previously stored value. The four addresses and alertOptions are only
	 * persisted; this class reads them back just in its constructor. The on/off flag and
	 * alertOptions are saved on every call.
	 */
	public void setEmailInfo(String smtpServer, String domain, java.util.Locale serverLocale, String addr1, String addr2, String addr3, String addr4, HashMap alertOptions, boolean emailAlertsOn)
	{

		if (smtpServer != null)  
			PersistenceManager.SaveObject(SMTP_SERVER, smtpServer, m_devAddress);
		if (domain != null) {
			PersistenceManager.SaveObject(SMTP_DOMAIN, domain, m_devAddress);
			m_smtpDomain = domain;
		}
		if (null != serverLocale) {
			PersistenceManager.SaveObject(EMAIL_SERVERLOCALE, serverLocale, m_devAddress);
		}
		if (addr1 != null) {
			PersistenceManager.SaveObject(EMAIL_ADDR1, addr1, m_devAddress);
		}
		if (addr2 != null) {
			PersistenceManager.SaveObject(EMAIL_ADDR2, addr2, m_devAddress);
		}
		if (addr3 != null) {
			PersistenceManager.SaveObject(EMAIL_ADDR3, addr3, m_devAddress);
		}
		if (addr4 != null) {
			PersistenceManager.SaveObject(EMAIL_ADDR4, addr4, m_devAddress);
		}
		PersistenceManager.SaveObject(EMAIL_ALERTS_ON, new Boolean(emailAlertsOn), m_devAddress);
		PersistenceManager.SaveObject(ALERT_OPTIONS, alertOptions, m_devAddress);
		try
		{
			// If an SMTP server is set and alerts are on, listen for email alerts.
			// Otherwise stop monitoring.

			if (smtpServer == null) {
				// Unlike in setSMTPInfo, a null server is not saved here, yet it still stops
				// monitoring.
				smtpServer = "";
			}
			else smtpServer = smtpServer.trim();
			if (smtpServer.equals("") || !emailAlertsOn)
			{
				stopMonitoring();
			}
			else
			{
				// if the values have changed for smtp or email on/off, then we need 
				// to reset the mail object and reestablish listening for Email alerts
				if (!smtpServer.equals(m_smtpServer) || m_alertsOn != emailAlertsOn)  
				{
					// Same change test as setSMTPInfo. Here the locale kept in memory can become
					// null, because a null argument is not replaced by a default.
					m_smtpServer = smtpServer;
					m_alertsOn = emailAlertsOn;

					// set up SMTPMail, and start listening for alerts
					m_serverLocale = serverLocale;
					m_mail = new SMTPMail(smtpServer);
					HashSet names = new HashSet();
					names.add("emailAlerts");
					Map registration = m_deviceAlerts.addElementChangeListener(this, names);
					// not registered while the device information is missing: the next settings try again
					if (registration != null && registration.get("AlertsSystemState") != null) m_alertsOn = false;
				}
			}
		}
		catch (ElementChangeListenerException ex)
		{
			DebugOutput.println("ElementChangeListenerException caught in EmailAlertsMonitor.setEmailInfo()", 1);
			DebugOutput.printStackTrace(ex, 1);
			LogFile.msg ("EmailAlertsMonitor: " + ex.toString());
		}
	}
	
	/**
	 * Returns the German-default factory built in the constructor; the field is never reassigned
	 * afterwards.
	 */
	public StringFactory getStringFactory() {
		return m_sf;
	}
	/**
	 * Holds the locale the constructor read from persistence, replaced when a setter rebuilds the
	 * mail object; it can be null.
	 */
	public java.util.Locale getServerLocale() {
		return m_serverLocale;
	}

	public String getSMTPServer()
	{
		DebugOutput.println(toString() + " - getSMTPServer:  Returning SMTP Server", 1);
		return m_smtpServer;
	}
	
	public String getSMTPDomain()
	{
		DebugOutput.println(toString() + " - getSMTPDomain:  Returning SMTP Domain", 1);
		return m_smtpDomain;
	}
	

	/**
	 * Nulling m_mail makes sendTestEMail refuse to send until a setter rebuilds it. m_alertsOn is
	 * left unchanged here.
	 */
	private void stopMonitoring()
	{
		DebugOutput.println(toString() + " - Entering stopMonitoring()", 1);
		m_smtpServer = new String("");
		m_mail = null;
		m_deviceAlerts.removeElementChangeListener(this);
		DebugOutput.println(toString() + " - Exiting stopMonitoring()", 1);
	}
	
	/**
	 * Subject and body come from the caller's StringFactory, not m_sf, so the text follows
	 * whatever locale that factory was built for. mailTo is a single recipient.
	 */
	public void sendTestEMail(String mailTo, StringFactory sf)
	{
		DebugOutput.println(toString() + " - Entering sendTestEMail(String mailTo)", 1);
		try
		{
			// Checks run in order: empty recipient, then no mail object (the state before any
			// setter registers or after stopMonitoring), then a missing factory.
			if (null == mailTo || mailTo.length() == 0) {
				DebugOutput.println("Empty email address.  Ignoring request to send test email.", 1);
			}
			else if (null == m_smtpServer || null == m_mail) {
				DebugOutput.println("Trying to send test email when smtpServer or mail object is null", 1);
			}
			else {
				if (null == sf) {
					DebugOutput.println("Can't send test email because StringFactory is null.", 1);
					LogFile.msg("EmailAlertsMonitor: null String Factory");
				}
				else {
					String subject = sf.getString("res_test_email_subj");
					String email_body = sf.getString("res_test_email_body");
					// Send failures arrive as SMTPException and are only logged.
					m_mail.sendMail(m_fromAddress, mailTo, subject, email_body);
				}
			}
		}
		catch (SMTPException ex)
		{
			DebugOutput.println("SMTPException caught in EmailAlertsMonitor.sendTestEmail()", 1);
			DebugOutput.printStackTrace(ex, 1);
			LogFile.msg ("EmailAlertsMonitor: " + ex.toString());
		}
		finally
		{
			DebugOutput.println(toString() + " - Exiting sendTestEMail(String mailTo)", 1);
		}
		
	}
	
	/**
	 * Called by the alerts handler for the registered "emailAlerts" name. Each event's new value
	 * carries the recipient, subject and message, so this class adds only the sender.
	 */
	public void elementChange(ElementChangeEvent event)
	{
		DebugOutput.println(toString() + " - Entering elementChange(ElementChangeEvent event)", 1);
		try
		{
			// If this method is being called, an email alert has changed.  All we need to do in here is 
			// look at the ElementChangeEvent value associated with the alert and decide the state of the
			// alert.  If the alert is fired, then we need to send the mail
			EmailAlertInfo alert = (EmailAlertInfo)event.getNewValue();
			if (null == alert) {
				DebugOutput.println("alert object returned in getNewValue is null", 1);
			}
			else if (alert.getStatus() == 0) { // status 0: alert cleared
				DebugOutput.println("Ignoring alert cleared notification", 1);
			}
			else {
				String smtpTo = alert.getEmailAddress();
				String mailText = alert.getEmailMessage();
				String subject = alert.getSubject();
				m_mail.sendMail(m_fromAddress, smtpTo, subject, mailText);
			}
		}
		catch (SMTPException ex)
		{
			DebugOutput.println("SMTPException caught in EmailAlertsMonitor.elementChange()", 1);
			DebugOutput.printStackTrace(ex, 1);
			LogFile.msg ("EmailAlertsMonitor: " + ex.toString());
		}
		finally
		{
			DebugOutput.println(toString() + " - Exiting elementChange(ElementChangeEvent event)", 1);
		}
	}

	/**
	 * Constant name used as the prefix of the debug lines above.
	 */
	public String toString()
	{
		return (new String("EmailAlertsMonitor"));
	}

}
