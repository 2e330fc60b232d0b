package com.hp.webapp.tablerock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.ToolboxServer.Browser;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Base64;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterSnmpAgent;
import standin.PrinterStandIn;

/**
 * A PC's printers' Advanced pages (J8), their own web pages through the proxy
 * (J9), a demo page printed (J10), the polling master switch (J11), the
 * SNMPv3 page (J12), the date and time (J14) and the advanced index pages
 * (J18) and their text-only pages' content (J7), with printer stand-ins on 127.0.0.22-27.
 */
public class AdvancedPagesTest {

	private static final String PC = "127.0.0.21";
	private static final String[][] PRINTERS = { { "127.0.0.22", "zalmeLin", "hp LaserJet 1300 PCL 6" },
			{ "127.0.0.23", "hp_LaserJet_OzFW", "hp LaserJet 1150 PCL 6" }, { "127.0.0.24", "lanteMex", "hp color LaserJet 4650 PCL 6" },
			{ "127.0.0.25", "hp_LaserJet_OzFW", "hp LaserJet 1150 PCL 6" }, { "127.0.0.26", "jalsaZo", "hp LaserJet 9055 PCL 6" },
			{ "127.0.0.27", "jalbeVo", "hp LaserJet 9065 PCL 6" } };
	private static final String SYNTH = "/controller/synthesizer/%s/servlet.controller?synthesizer=%s&advDevice=%1$s&cat=%s&pos=%s&menu=%s";
	private static PrinterStandIn[] m_printers = new PrinterStandIn[PRINTERS.length];
	private static ServletContext m_context;

	@BeforeClass
	public static void enumerateAndStartThePrinters() throws Exception {
		m_context = ToolboxServer.start();
		// Marks the PC as supporting status alerts before its enumeration is added.
		PersistenceManager.SaveObject(PC + "-SupportsStatusAlerts", Boolean.TRUE);
		StringBuffer queues = new StringBuffer();
		for (int i = 0; i < PRINTERS.length; i++) {
			m_printers[i] = PrinterStandIn.start(PRINTERS[i][0], new File("stubs/printers/" + PRINTERS[i][1]));
			// Each queue is preceded by a Response:Enumerate header line, and the whole
			// enumeration ends with a finished block.
			queues.append("Response:Enumerate\n" + ToolboxServer.queue("Printer " + i, PRINTERS[i][2], PRINTERS[i][0]));
		}
		EnumerationData.addEnumeration(PC, queues + "Response:Enumerate\nfinished\n");
		// a Jetdirect that answers only SNMPv3
		PrinterSnmpAgent.start("127.0.0.25", "stubs/printers/hp_LaserJet_OzFW", "private", "toolbox", "authpass1", "privpass1");
	}

	@AfterClass
	public static void stopThePrinters() {
		for (int i = 0; i < m_printers.length; i++) {
			m_printers[i].stop();
		}
	}

	@Test
	public void advancedPageShowsThePrintersSettingsAndPostsAChange() throws Exception {
		Browser browser = new Browser(PC, false);
		// open leaves the redirect unfollowed, so the test reads the Location header itself.
		HttpURLConnection button = browser.open(String.format(SYNTH, "127.0.0.22", "Advanced.jsp", "1", "0", "1"), null);
		// Cuts the server's base URL off the Location, leaving a path that the Browser can
		// request.
		String page = browser.get(button.getHeaderField("Location").substring("http://localhost:5225/Toolbox".length()), null);
		assertTrue(page, page.contains("name=\"PaperHandling.DefaultPaperSize\" value=\"Letter\""));
		assertTrue(page, page.contains("Print Quality</a>"));
		// The form's action keeps the synthesizer parameters and adds devRequest for config.xml,
		// so a post of the form reaches the printer's configuration.
		assertTrue(page, page.contains("action=\"servlet.controller?synthesizer=Advanced.jsp&advDevice=127.0.0.22&cat=1&pos=0&menu=1"
				+ "&devRequest=/hp/device/config.xml&urlType=GET_POST"));

		String action = String.format(SYNTH, "127.0.0.22", "Advanced.jsp", "1", "0", "1") + "&devRequest=/hp/device/config.xml&urlType=GET_POST";
		// Posting Copies=3 to that action changes the printer's value, and the returned page shows
		// it.
		page = browser.get(action, "PaperHandling.Copies=3");
		assertEquals("3", m_printers[0].value("/hp/device/config.xml", "PaperHandling.Copies"));
		assertTrue(page, page.contains("name=\"PaperHandling.Copies\" value=\"3\""));
	}

	@Test
	public void textOnlyLinksShowTheirContentAboveTheMap() throws Exception {
		Browser browser = new Browser(PC, false);
		// On the text-only map page, the supplies message of the 1300 model is placed above the
		// map's links.
		String page = browser.get("/controller/device/127.0.0.22/DeviceTextMap.jsp?device=127.0.0.22&cat=0&pos=1&textMap=true", null);
		assertTrue(page, page.contains("Use genuine supplies for the hp LaserJet 1300"));
		assertTrue(page, page.indexOf("Use genuine supplies") < page.indexOf("Device Information</a>"));
		// With devRequest for static.xml, the device values table takes that message's place,
		// still above the map.
		page = browser.get(String.format(SYNTH, "127.0.0.22", "DeviceTextMap.jsp", "0", "0", "0")
				+ "&device=127.0.0.22&devRequest=/hp/device/static.xml&urlType=GET_POST&textMap=true&layout=adv", null);
		assertTrue(page, page.contains("PrinterAlertsSupport.PrintEnginePaperJam</font></td><td><font class=\"if\">4</font>"));
		assertFalse(page, page.contains("Use genuine supplies"));
		assertTrue(page, page.indexOf("id=\"deviceValues\"") < page.indexOf("Device Information</a>"));
	}

	@Test
	public void printersOwnPagesThroughTheProxy() throws Exception {
		Browser browser = new Browser(PC, false);
		// The path after the address goes to the printer's own page.
		assertTrue(browser.get("/controller/proxy/127.0.0.22/hp/device/index.html", null).contains("hp LaserJet 1300"));
		// A post through the proxy changes the printer's value and redirects to the config XML,
		// served as text/xml.
		HttpURLConnection post = browser.open("/controller/proxy/127.0.0.22/hp/device/config.xml", "PrintQuality.EconoMode=On");
		assertEquals("On", m_printers[0].value("/hp/device/config.xml", "PrintQuality.EconoMode"));
		HttpURLConnection config = browser.open(post.getHeaderField("Location").substring("http://localhost:5225/Toolbox".length()), null);
		assertTrue(config.getContentType().startsWith("text/xml"));
		assertTrue(ToolboxServer.read(config).contains("<EconoMode>On</EconoMode>"));

		// A page the printer lacks yields the server's not-found text.
		String missing = browser.get("/controller/proxy/127.0.0.22/hp/device/missing.html", null);
		assertTrue(missing, missing.contains("The page requested was not found."));
	}

	@Test
	public void demoPagePrintedOnThePrinter() throws Exception {
		Browser browser = new Browser(PC, false);
		// printStreamFile names the file to send and printStreamDevice the printer. %1$s is used
		// three times, so format takes a single address.
		String print = "/controller/synthesizer/%s/servlet.controller?printStream=Advanced.jsp&printStreamFile=/defaults/demopage.txt"
				+ "&printStreamDevice=%1$s&advDevice=%1$s&cat=0&pos=0&menu=0";
		HttpURLConnection printed = browser.open(String.format(print, "127.0.0.22"), null);
		assertTrue(printed.getHeaderField("Location").contains("/Toolbox/controller/device/127.0.0.22/Advanced.jsp?printStream="));
		// The redirect may come before the printer has the data, so the test waits up to 50 × 100
		// ms = 5 s for any bytes.
		for (int wait = 0; wait < 50 && m_printers[0].printed().length == 0; wait++) {
			Thread.sleep(100);
		}
		// ISO-8859-1 maps each byte to one char, so the printed bytes compare exactly.
		assertTrue(new String(m_printers[0].printed(), "ISO-8859-1").startsWith("hp Toolbox demo page"));

		String unknown = browser.get(String.format(print, "127.0.0.29"), null);
		assertTrue(unknown, unknown.contains("The device is not valid."));
	}

	@Test
	public void pollingMasterSwitchTurnsTheAlertsOff() throws Exception {
		Browser browser = new Browser(PC, false);
		// Posting DevicePollingMasterSwitch=0 checks the off button on the returned page.
		String page = browser.get("/controller/synthesizer/127.0.0.22/servlet.controller?deviceMasterSettings=Advanced.jsp"
				+ "&advDevice=127.0.0.22&cat=1&pos=1&menu=0", "DevicePollingMasterSwitch=0");
		assertTrue(page, page.contains("id=\"pollingOff\" value=\"0\" checked>"));
		Client client = ToolboxServer.client(PC);
		// The client's attributes hold per-device maps keyed by address; turning polling off also
		// sets that printer's alerts to Off.
		Map polling = (Map) ((Attribute) client.getElement("DevicePollingMasterSwitchObject")).getElement("127.0.0.22");
		assertEquals(Boolean.FALSE, polling.get("turnOnOffDevicePolling"));
		Map alerts = (Map) ((Attribute) client.getElement("AlertsSettingsAttrib")).getElement("127.0.0.22");
		assertEquals("Off", alerts.get("alertsOnOff"));
	}

	@Test
	public void snmpV3OnlyPrinterAsksForCredentials() throws Exception {
		Browser browser = new Browser(PC, false);
		// Instead of the Advanced page, the SNMPv3-only printer redirects to the authentication
		// form for its address.
		HttpURLConnection page = browser.open(String.format(SYNTH, "127.0.0.25", "Advanced.jsp", "0", "0", "0"), null);
		String location = page.getHeaderField("Location");
		assertTrue(location, location.endsWith(
				"/Toolbox/controller/SNMPv3Authentication/127.0.0.25?SNMPv3Authentication=SNMPv3Authentication.jsp&osDev=127.0.0.25"));
		String form = browser.get(location.substring("http://localhost:5225/Toolbox".length()), null);
		assertTrue(form, form.contains("name=\"PrivacyPassword\""));

		String settings = "/controller/SNMPv3Settings/127.0.0.25/servlet.controller?SNMPv3Settings=SNMPv3Authentication.jsp";
		String user = "osDev=127.0.0.25&Username=toolbox&AuthenticationPassword=authpass1&PrivacyPassword=";
		// An empty privacy password comes back with the SNMPv3SettingsError flag on the redirect.
		assertTrue(browser.open(settings, user).getHeaderField("Location").endsWith("&SNMPv3SettingsError=true"));
		// A wrong privacy password redirects to a page with the wrong-credentials message.
		location = browser.open(settings, user + "wrongpass").getHeaderField("Location");
		assertTrue(browser.get(location.substring("http://localhost:5225/Toolbox".length()), null).contains("The SNMPv3 user name or password is wrong."));
		// asked again after the refusal
		location = browser.open(String.format(SYNTH, "127.0.0.25", "Advanced.jsp", "0", "0", "0"), null).getHeaderField("Location");
		assertTrue(location, location.endsWith("/SNMPv3Authentication/127.0.0.25?SNMPv3Authentication=SNMPv3Authentication.jsp&osDev=127.0.0.25"));
		// The right password redirects back to the Advanced page that was first asked for.
		location = browser.open(settings, user + "privpass1").getHeaderField("Location");
		assertTrue(location, location.endsWith(String.format(SYNTH, "127.0.0.25", "Advanced.jsp", "0", "0", "0")));
		// That page now answers with a redirect rather than the credentials form, and static.xml
		// is read through SNMPv3 right after.
		assertEquals(302, browser.open(location.substring("http://localhost:5225/Toolbox".length()), null).getResponseCode());
		assertTrue(browser.get(String.format(SYNTH, "127.0.0.25", "Advanced.jsp", "0", "0", "0")
				+ "&devRequest=/hp/device/static.xml&urlType=GET_POST", null).contains("id=\"deviceValues\""));
		// the printer's objects read with the user it took: the Control Panel Messages of its alert table
		String messages = browser.get("/controller/device/127.0.0.25/DeviceContent.jsp?device=127.0.0.25&cat=1&pos=2", null);
		assertTrue(messages, messages.contains("Tray low on paper"));
	}

	@Test
	public void dateAndTimeSetOnThePrinter() throws Exception {
		Browser browser = new Browser(PC, false);
		// Posts a date and time to the printer's date_time.xml along with the synthesizer
		// parameters.
		HttpURLConnection set = browser.open("/controller/synthesizer/127.0.0.22/servlet.controller?dateTimeSetup=Advanced.jsp"
				+ "&synthesizer=Advanced.jsp&advDevice=127.0.0.22&cat=1&pos=2&menu=0&devRequest=/hp/device/date_time.xml&urlType=GET_POST",
				"DateandTime=1&DateYear=2021&DateMonth=06&DateDay=15&Hour=14&Minute=30&HourType=1&AMPM=0");
		// The printer stores the value as year, month, day, hour, minute and seconds: 2021, 06,
		// 15, 14, 30 and 00 give 20210615143000.
		assertEquals("20210615143000", m_printers[0].value("/hp/device/date_time.xml", "DateTimeValue"));
		String page = browser.get(set.getHeaderField("Location").substring("http://localhost:5225/Toolbox".length()), null);
		// The year option is matched with its line break before selected, so the page's whitespace
		// matters.
		assertTrue(page, page.contains("<option value=2021\nselected"));
		assertTrue(page, page.contains("<option value=\"14\" selected>"));
	}

	@Test
	public void advancedIndexPagesOfTheThreeModels() throws Exception {
		Browser browser = new Browser(PC, false);
		// Address and stub model pairs, read two at a time.
		String[] models = { "127.0.0.24", "lanteMex", "127.0.0.26", "jalsaZo", "127.0.0.27", "jalbeVo" };
		for (int i = 0; i < models.length; i += 2) {
			// The synthesizer path is the model's own advanced index page under products/.
			String page = browser.get(String.format(SYNTH, models[i], "products/" + models[i + 1] + "/advanced/index.jsp", "0", "0", "0")
					+ "&devRequest=/hp/device/static.xml&urlType=GET_POST", null);
			assertTrue(page, page.contains("hp LaserJet Formula1"));
			assertTrue(page, page.contains("face=Arial>Device Information</FONT>"));
			assertTrue(page, page.contains("PrinterAlertsSupport.PrintEnginePaperJam"));
			// Each index page links back into Advanced.jsp for its own address at cat=2, pos=0.
			assertTrue(page, page.contains("servlet.controller?device=" + models[i] + "&synthesizer=Advanced.jsp&cat=2&pos=0"));
		}
	}

	@Test
	public void passwordSetOnAPostOnlyPageLocksTheSettings() throws Exception {
		Browser browser = new Browser(PC, false);
		String password = String.format(SYNTH, "127.0.0.23", "Advanced.jsp", "1", "2", "0") + "&devRequest=/hp/device/set_config.html";
		// Fetched as GET_POST, the page yields the not-found text with the unreachable-device
		// note; as POST_ONLY, the password post goes through.
		assertTrue(browser.get(password + "&urlType=GET_POST", null).contains("The page requested was not found.</p>\n<p id=\"additionalInfo\">The device could not be reached"));
		String page = browser.get(password + "&urlType=POST_ONLY", "SecurityPassword=secret");
		assertTrue(page, page.contains("name=\"SecurityPassword\""));
		assertEquals("secret", m_printers[1].value("/hp/device/security.xml", "SecurityPassword"));
		try {
			HttpURLConnection locked = browser.open(password + "&urlType=POST_ONLY", null);
			// Once the printer has a password, the page answers 401 with a Basic challenge.
			assertEquals(401, locked.getResponseCode());
			assertEquals("Basic realm=\"hp Toolbox\"", locked.getHeaderField("WWW-Authenticate"));
			// Basic credentials are admin:secret in ISO-8859-1, Base64-encoded; with them the same
			// request gets 200.
			browser.setAuthorization("Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes("ISO-8859-1")));
			assertEquals(200, browser.open(password + "&urlType=POST_ONLY", null).getResponseCode());
		} finally {
			// Puts NOT_SET back even when an assertion fails, so other tests on the shared printer
			// are not locked out.
			m_printers[1].set("/hp/device/security.xml", "SecurityPassword", "NOT_SET");
		}
	}

}
