package com.hp.webapp.tablerock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;
import standin.SmtpStandIn;

/**
 * E-mail alerts (J22): the e-mail alerts page of an all-in-one that keeps the
 * addresses itself (printer stand-ins 127.0.0.51-53) and of a LaserJet 1300
 * whose addresses the Toolbox keeps (127.0.0.54), for the PC 127.0.0.55; the
 * mails go to an SMTP stand-in. An all-in-one (127.0.0.58, PC 127.0.0.59) keeps
 * a mistyped port.
 */
public class EmailAlertsTest {

	private static final String PC = "127.0.0.55";
	/**
	 * Path of the alert settings and alert bits on each PrinterStandIn.
	 */
	private static final String ALERTS = "/hp/device/alerts.xml";
	private static SmtpStandIn m_smtp;
	private static List m_printers = new ArrayList();
	private static ToolboxServer.Browser m_browser;

	@BeforeClass
	public static void start() throws Exception {
		ToolboxServer.start();
		m_smtp = SmtpStandIn.start(0, new File("target/test-data/smtp"));
		PersistenceManager.SaveObject(PC + "-SupportsStatusAlerts", Boolean.TRUE);
		StringBuffer queues = new StringBuffer();
		for (int i = 51; i <= 54; i++) {
			// The poll rate is stored per device before the enumeration that names it is added.
			PersistenceManager.SaveObject("alertsPollRate", "200", "127.0.0." + i);
			// Addresses below .54 get the bfi driver name and .54 the 1300 one, matching the stub
			// models started below; for example, i=51 gives "hp LaserJet bfi PCL 6".
			queues.append("Response:Enumerate\n" + ToolboxServer.queue("Printer " + i, "hp LaserJet " + (i < 54 ? "bfi" : "1300") + " PCL 6", "127.0.0." + i));
		}
		EnumerationData.addEnumeration(PC, queues + "Response:Enumerate\nfinished\n");
		m_printers.add(printer("127.0.0.51", "CydeDor"));
		m_printers.add(printer("127.0.0.53", "CydeDor"));
		m_printers.add(printer("127.0.0.54", "zalmeLin"));
		// One browser as the PC is shared by all tests through post.
		m_browser = new ToolboxServer.Browser(PC, false);
	}

	@AfterClass
	public static void stop() {
		for (int i = 0; i < m_printers.size(); i++) {
			((PrinterStandIn) m_printers.get(i)).stop();
		}
		m_smtp.stop();
	}

	private static PrinterStandIn printer(String address, String model) throws Exception {
		return PrinterStandIn.start(address, new File("stubs/printers/" + model));
	}

	@Test
	public void settingsGoToThePrinterAndItsAlertIsMailed() throws Exception {
		// TestEmail=true sends a test mail through the posted server at once.
		String page = save("127.0.0.51", "EmailAddr1=alice@example.com&EmailAddr2=&PaperJamAlertAddr1=on&TestEmail=true");
		assertTrue(page, page.contains("name=\"SMTP_Server\" value=\"127.0.0.1:" + m_smtp.getPort() + "\""));
		assertTrue(page, page.contains("name=\"DomainName\" value=\"example.com\""));
		assertTrue(page, page.contains("name=\"EmailAddr1\" value=\"alice@example.com\""));
		assertTrue(page, page.contains("name=\"PaperJamAlertAddr1\" checked"));
		PrinterStandIn printer = (PrinterStandIn) m_printers.get(0);
		// Checking the paper-jam box for the first address stores 4, the same bit raised below to
		// bring the paper-jam mail.
		assertEquals("4", printer.value(ALERTS, "AlertsEnabled.EmailAddress1Alerts"));
		assertTrue(mails("alice@example.com", 1).get(0).contains("Subject: Toolbox test e-mail"));

		// The second mail is the alert, so mails waits for a count of 2 and takes index 1.
		printer.raise(ALERTS, "Alerts.PrinterAlerts", 4);
		printer.raise(ALERTS, "Alerts.EmailAlerts", 4);
		String alert = mails("alice@example.com", 2).get(1);
		assertTrue(alert, alert.contains("Subject: HP Device Alert Event: Paper jam"));
		assertTrue(alert, alert.contains("Printer address: 127.0.0.51"));
	}

	@Test
	public void settingsSavedBeforeThePrinterAnswersTakeWhenSavedAgain() throws Exception {
		// The first save goes to an address with no printer yet. After the printer starts, the
		// same save again reaches it, and bit 16 brings an out-of-paper mail.
		save("127.0.0.52", "EmailAddr1=bob@example.com&EmailAddr2=&PaperOutAlertAddr1=on");
		PrinterStandIn printer = printer("127.0.0.52", "CydeDor");
		m_printers.add(printer);
		save("127.0.0.52", "EmailAddr1=bob@example.com&EmailAddr2=&PaperOutAlertAddr1=on");
		printer.raise(ALERTS, "Alerts.EmailAlerts", 16);
		assertTrue(mails("bob@example.com", 1).get(0).contains("Subject: HP Device Alert Event: Out of paper"));
	}

	@Test
	public void emptyServerOrAddressSendsNoTestEmail() throws Exception {
		// Posted without save, so the server and domain are empty; the page keeps the empty server
		// and no test mail goes to the first address.
		String page = post("127.0.0.53", "SMTP_Server=&DomainName=&EmailAddr1=carol@example.com&EmailAddr2=&TestEmail=true");
		assertTrue(page, page.contains("name=\"SMTP_Server\" value=\"\""));
		// With a server but an empty first address, the test mail goes to the second one.
		save("127.0.0.53", "EmailAddr1=&EmailAddr2=dave@example.com&TestEmail=true");
		assertEquals(1, mails("dave@example.com", 1).size());
		assertEquals(0, mails("carol@example.com", 0).size());
	}

	@Test
	public void toolboxKeepsTheAddressesOfAPersistenceDevice() throws Exception {
		// For this printer the addresses are kept in PersistenceManager under its address, not on
		// the printer.
		String page = post("127.0.0.54", "SMTP_Server=mail.example.com&DomainName=example.com&EmailAddr1=erin@example.com"
				+ "&EmailAddr2=&EmailAddr3=&EmailAddr4=frank@example.com&SuppliesDest4=on&Apply=Apply");
		assertEquals("mail.example.com", PersistenceManager.GetObject("SMTPServer", "127.0.0.54"));
		assertEquals("frank@example.com", PersistenceManager.GetObject("EmailAddress4", "127.0.0.54"));
		// The SuppliesDest4 box is stored as CartridgeLowDest4 = "checked" in the AlertOptions
		// map.
		assertEquals("checked", ((HashMap) PersistenceManager.GetObject("AlertOptions", "127.0.0.54")).get("CartridgeLowDest4"));
		assertTrue(page, page.contains("name=\"EmailAddr1\" value=\"erin@example.com\""));
		assertTrue(page, page.contains("name=\"SuppliesDest4\" checked"));
	}

	@Test
	public void storedSettingsMonitorAPrinterFromItsEnumeration() throws Exception {
		// .56 is outside the set-up enumeration; its settings are stored first, and it then
		// enumerates as a queue of another PC, .57.
		String address = "127.0.0.56";
		PrinterStandIn printer = printer(address, "CydeDor");
		m_printers.add(printer);
		printer.set(ALERTS, "EmailAddress1", "gina@example.com");
		printer.set(ALERTS, "AlertsEnabled.EmailAddress1Alerts", "4");
		PersistenceManager.SaveObject("alertsPollRate", "200", address);
		PersistenceManager.SaveObject("SMTPServer", "127.0.0.1:" + m_smtp.getPort(), address);
		PersistenceManager.SaveObject("EmailServerLocale", java.util.Locale.ENGLISH, address);
		PersistenceManager.SaveObject("EmailAlertsOn", Boolean.TRUE, address);
		EnumerationData.addEnumeration("127.0.0.57", "Response:Enumerate\n" + ToolboxServer.queue("Printer 56", "hp LaserJet bfi PCL 6", address)
				+ "Response:Enumerate\nfinished\n");
		((Manager) ToolboxServer.start().getAttribute("theManager")).getDeviceManager("127.0.0.57").Enumerate(null);
		// Bit 4 on the printer leads to a paper-jam mail through the stored SMTP server.
		printer.raise(ALERTS, "Alerts.EmailAlerts", 4);
		assertTrue(mails("gina@example.com", 1).get(0).contains("Subject: HP Device Alert Event: Paper jam"));
	}

	@Test
	public void aMistypedPortStoredLeavesThePageUsable() throws Exception {
		m_printers.add(printer("127.0.0.58", "CydeDor"));
		PersistenceManager.SaveObject("127.0.0.59-SupportsStatusAlerts", Boolean.TRUE);
		// A port with letters is stored before the enumeration of PC .59, whose page must still
		// show the value and the Apply button.
		PersistenceManager.SaveObject("SMTPServer", "127.0.0.1:25x5", "127.0.0.58");
		PersistenceManager.SaveObject("EmailServerLocale", java.util.Locale.ENGLISH, "127.0.0.58");
		PersistenceManager.SaveObject("EmailAlertsOn", Boolean.TRUE, "127.0.0.58");
		EnumerationData.addEnumeration("127.0.0.59", "Response:Enumerate\n" + ToolboxServer.queue("Printer 58", "hp LaserJet bfi PCL 6", "127.0.0.58")
				+ "Response:Enumerate\nfinished\n");
		String page = new ToolboxServer.Browser("127.0.0.59", true).get("/controller/device/127.0.0.58/DeviceContent.jsp?device=127.0.0.58&cat=1&pos=2");
		assertTrue(page, page.contains("name=\"SMTP_Server\" value=\"127.0.0.1:25x5\"") && page.contains("value=\"Apply\""));
	}

	/** The settings of a printer that keeps its addresses: the SMTP stand-in and the fields. */
	private static String save(String printer, String fields) throws IOException {
		// Fills in the SMTP server with its real port and the domain before the given fields.
		return post(printer, "SMTP_Server=127.0.0.1:" + m_smtp.getPort() + "&DomainName=example.com&" + fields);
	}

	/** Posts the e-mail alerts form of the printer and follows to the page it shows again. */
	private static String post(String printer, String form) throws IOException {
		// emailAlertDevice names the printer whose settings the form carries.
		HttpURLConnection post = m_browser.open("/controller/emailAlerts/" + printer + "/emailAlerts.jsp?cat=1&pos=2",
				"emailAlertDevice=" + printer + "&" + form);
		String location = post.getHeaderField("Location");
		// Without a redirect, the response itself is the page. Otherwise everything up to and
		// including "/Toolbox" (8 characters) is cut, so .../Toolbox/controller/x becomes
		// /controller/x.
		return (location == null) ? ToolboxServer.read(post) : m_browser.get(location.substring(location.indexOf("/Toolbox") + 8));
	}

	/** The mails to the address once count of them (or all within 20 s) have come. */
	private static List<String> mails(String to, int count) throws InterruptedException {
		List<String> mails = new ArrayList<String>();
		// Keeps polling until count mails to the address are found or 20 s pass, and may return
		// fewer.
		for (long end = System.currentTimeMillis() + 20000; mails.size() < count && System.currentTimeMillis() < end;) {
			// The list is cleared on each pass, so only the latest waitForMessages result counts.
			mails.clear();
			for (String mail : m_smtp.waitForMessages(Integer.MAX_VALUE, 200)) {
				// Matching the header with its CRLF keeps an address that merely starts with this
				// one from counting.
				if (mail.contains("X-Envelope-To: " + to + "\r\n")) {
					mails.add(mail);
				}
			}
		}
		return mails;
	}
}
