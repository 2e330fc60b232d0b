package com.hp.webapp.tablerock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.ToolboxServer.Browser;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.net.HttpURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Toolbox pages of a PC whose status client enumerated two printers: the
 * home page (J5), a device's pages (J6), its text-only page and the "always
 * text only" setting (J7), and the controller's routing rules.
 */
public class ToolboxPagesTest {

	/**
	 * Address of the PC whose printers the pages list; both the home URL and the stored
	 * enumeration are keyed by it.
	 */
	private static final String PC = "127.0.7.1";
	/**
	 * The PC's home page, a getClient request of the clientMgr moniker.
	 */
	private static final String HOME = "/controller/clientMgr/servlet.controller?clientMgr=getClient&clientAddress=" + PC;

	@BeforeClass
	public static void enumerateThePrintersOfThePC() throws Exception {
		ToolboxServer.start();
		// Marks the PC as supporting status alerts in the persisted objects, under a key built
		// from its address, before its enumeration is added.
		PersistenceManager.SaveObject(PC + "-SupportsStatusAlerts", Boolean.TRUE);
		// Two 'Response:Enumerate' blocks with one queue each, the first closed by 'end', then a
		// last block saying 'finished'; queue writes the name, driver and network port lines of
		// each.
		EnumerationData.addEnumeration(PC, "Response:Enumerate\n" + ToolboxServer.queue("Office LaserJet", "hp LaserJet 1300 PCL 6", "127.0.0.9")
				+ "end\nResponse:Enumerate\n" + ToolboxServer.queue("Lab LaserJet", "hp LaserJet 1150 PCL 6", "127.0.0.10")
				+ "Response:Enumerate\nfinished\n");
	}

	@Test
	public void homePageListsThePrintersOfThePC() throws Exception {
		String page = new Browser().get(HOME);
		// Each printer links to its Status tab (cat=0, pos=0) under the device moniker and its own
		// address.
		assertTrue(page, page.contains("<a href=\"/Toolbox/controller/device/127.0.0.9/DeviceContent.jsp?device=127.0.0.9&cat=0&pos=0\""));
		// The model column shows the driver name without its trailing ' PCL 6'.
		assertTrue(page, page.contains("Office LaserJet</a></td><td>hp LaserJet 1300</td>"));
		assertTrue(page, page.contains("<a href=\"/Toolbox/controller/device/127.0.0.10/DeviceContent.jsp?device=127.0.0.10&cat=0&pos=0\""));
		assertTrue(page, page.contains("Lab LaserJet</a></td><td>hp LaserJet 1150</td>"));
		assertTrue(page, page.contains("/Toolbox/controller/about/AboutToolbox.jsp?about=true\" title=\"Displays the software version of the Toolbox\"><font class=\"hlf\">About the Toolbox</font></a>"));

		HttpURLConnection tray = new Browser().open("/ToolBox.jsp");
		assertEquals(302, tray.getResponseCode());
		assertTrue(tray.getHeaderField("Location").endsWith(
				"/Toolbox/controller/clientMgr/servlet.controller?clientMgr=getClient&clientAddress=127.0.0.1"));
	}

	@Test
	public void devicePageShowsTabsButtonsAndContent() throws Exception {
		Browser browser = new Browser();
		browser.get(HOME);
		String page = browser.get("/controller/device/127.0.0.9/DeviceContent.jsp?device=127.0.0.9&cat=0&pos=0");
		assertTrue(page, page.contains("hp Toolbox - Office LaserJet"));
		// At cat=0 the Status tab is the selected one, and it links to this same page.
		assertTrue(page, page.contains("<td class=\"hpTabSelected\"><a href=\"/Toolbox/controller/device/127.0.0.9/DeviceContent.jsp?device=127.0.0.9&cat=0&pos=0\" title=\"The status of the device and its supplies\">Status</a></td>"));
		assertTrue(page, page.contains("cat=2&pos=0\" title=\"How to use the device\">Documentation</a>"));
		// The Advanced button opens a new window through launchNew, with category 1.
		assertTrue(page, page.contains("launchNew('servlet.controller?synthesizer=Advanced.jsp&advDevice=127.0.0.9&cat=1&pos=0');"));
		assertTrue(page, page.contains("<font class=\"mif\" >Supplies Status</a>"));
		assertTrue(page, page.contains("shows its status on its control panel"));
		// The graphic page also offers the device's text-only page, which the next test opens for
		// 127.0.0.10.
		assertTrue(page, page.contains("/Toolbox/controller/device/127.0.0.9/DeviceTextMap.jsp?device=127.0.0.9&textMap=true"));

		// cat=2 is the Documentation tab: its menu holds User Guide in place of the Status tab's
		// Supplies Status.
		page = browser.get("/controller/device/127.0.0.9/DeviceContent.jsp?device=127.0.0.9&cat=2&pos=0");
		assertTrue(page, page.contains("<font class=\"mif\" >User Guide</a>"));
		assertFalse(page, page.contains("Supplies Status</a>"));
		assertTrue(page, page.contains("The user guide of the hp LaserJet 1300"));
	}

	@Test
	public void textOnlyPageAndTheAlwaysTextOnlySetting() throws Exception {
		Browser browser = new Browser();
		browser.get(HOME);
		String page = browser.get("/controller/device/127.0.0.10/DeviceTextMap.jsp?device=127.0.0.10&textMap=true");
		String device = "/Toolbox/controller/device/127.0.0.10/DeviceTextMap.jsp?device=127.0.0.10";
		// Every menu entry stays on the text-only page with textMap=true: Status entries at cat 0,
		// positions 0 and 1, the alert preferences under the alPrefs moniker at cat 1, and
		// Documentation at cat 2.
		assertTrue(page, page.contains(device + "&cat=0&pos=0&textMap=true"));
		assertTrue(page, page.contains(device + "&cat=0&pos=1&textMap=true"));
		assertTrue(page, page.contains("/Toolbox/controller/alPrefs/127.0.0.10/DeviceTextMap.jsp?alPrefs=display&device=127.0.0.10&cat=1&pos=0&textMap=true"));
		assertTrue(page, page.contains(device + "&cat=2&pos=0&textMap=true"));
		assertTrue(page, page.contains("launchNew('servlet.controller?synthesizer=Advanced.jsp&advDevice=127.0.0.10&cat=1&pos=0');"));
		// Links of the synthesizer moniker that render one device request (devRequest) in text
		// form, one for each category.
		String advanced = "/Toolbox/controller/synthesizer/127.0.0.10/servlet.controller?synthesizer=DeviceTextMap.jsp&advDevice=127.0.0.10&device=127.0.0.10";
		assertTrue(page, page.contains(advanced + "&cat=0&pos=0&menu=0&devRequest=/hp/device/static.xml"));
		assertTrue(page, page.contains(advanced + "&cat=1&pos=0&menu=0&devRequest=/hp/device/config.xml"));
		// While always-text-only is off, the page offers a way back to the graphic Status page.
		assertTrue(page, page.contains("/Toolbox/controller/device/127.0.0.10/DeviceContent.jsp?device=127.0.0.10&cat=0&pos=0\" title=\"Returns to view the\">Graphics page</a>"));

		HttpURLConnection always = browser.open("/controller/device/127.0.0.10/servlet.controller?alwaysTextOnly=DeviceTextMap.jsp"
				+ "&device=127.0.0.10&textMap=true&alwaysTextOnlyCheckbox=on");
		assertEquals(302, always.getResponseCode());
		assertTrue(always.getHeaderField("Location"), always.getHeaderField("Location")
				.endsWith("/Toolbox/controller/device/127.0.0.10/DeviceTextMap.jsp?param=nouse&device=127.0.0.10&textMap=true"));
		assertEquals("true", PersistenceManager.GetObject("alwaysTextOnly", "127.0.0.10", "127.0.0.1"));
		page = browser.get("/controller/device/127.0.0.10/DeviceTextMap.jsp?param=nouse&device=127.0.0.10&textMap=true");
		// Now the checkbox is rendered checked and the link back to the graphic page is gone.
		assertTrue(page, page.contains("value=\"on\" checked>"));
		assertFalse(page, page.contains("Graphics page</a>"));
		// With the setting on, the home page links this device straight to its text-only page.
		assertTrue(browser.get(HOME).contains("<a href=\"/Toolbox/controller/device/127.0.0.10/DeviceTextMap.jsp?device=127.0.0.10&textMap=true\""));

		// The same request without alwaysTextOnlyCheckbox stores "false"; asking for the response
		// code is what sends it.
		browser.open("/controller/device/127.0.0.10/servlet.controller?alwaysTextOnly=DeviceTextMap.jsp&device=127.0.0.10&textMap=true").getResponseCode();
		assertEquals("false", PersistenceManager.GetObject("alwaysTextOnly", "127.0.0.10", "127.0.0.1"));
	}

	@Test
	public void controllerRoutes() throws Exception {
		Browser browser = new Browser();
		browser.get(HOME);
		String page = browser.get("/controller/about/AboutToolbox.jsp?about=true");
		assertTrue(page, page.contains("The Toolbox shows the status of your printers"));
		// The About page goes back through a JavaScript goBack() call.
		assertTrue(page, page.contains("JavaScript:goBack();"));
		page = browser.get("/controller/device/127.0.0.99/DeviceContent.jsp?device=127.0.0.99&cat=0&pos=0");
		assertTrue(page, page.contains("The device is not valid."));
		// A moniker the controller does not know yields the not-found page.
		page = browser.get("/controller/nosuchmoniker/127.0.0.9/DeviceContent.jsp?device=127.0.0.9");
		assertTrue(page, page.contains("The page requested was not found."));
		// A file path under a moniker is served as a static file, here a GIF with its image
		// content type.
		HttpURLConnection image = browser.open("/controller/device/127.0.0.9/images/help.gif");
		assertEquals(200, image.getResponseCode());
		assertEquals("image/gif", image.getContentType());
	}
}
