package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.webapp.tablerock.ToolboxServer;
import com.hp.webapp.tablerock.devkit.proxy.ErrorCodesFromProxy;

import standin.PrinterStandIn;

/**
 * A Device's pages read and posted over HTTP (DynXMLAttribute, HttpRequest,
 * Proxy) from a printer stand-in on 127.0.0.5; nothing listens on 127.0.0.6.
 */
public class PrinterHttpTest {

	private static PrinterStandIn m_printer;
	private static Device m_device;

	@BeforeClass
	public static void start() throws Exception {
		ToolboxServer.start();
		m_printer = PrinterStandIn.start("127.0.0.5", new File("stubs/printers/CydeDor"));
		m_device = device("127.0.0.5");
	}

	@AfterClass
	public static void stop() {
		m_printer.stop();
	}

	private static Device device(String address) throws Exception {
		// Builds a network Device from the CydeDor product files with the configured HomePath
		// preference.
		return new Device("CydeDor", address, "1", Preferences.getValue("HomePath"), "NETWORK", null, null);
	}

	@Test
	public void readsAPageAndPostsAForm() {
		// DeviceInformationAttribute already holds its values when first fetched, without an
		// explicit update.
		assertEquals("1", ((Attribute) m_device.getElement("DeviceInformationAttribute")).getElement("FaxFunctionality"));
		Attribute lang = (Attribute) m_device.getElement("DeviceLanguageAttribute");
		// update reads the named page and returns true on success; element names are dotted paths
		// into that page's XML.
		assertTrue(lang.update("Complete", "/hp/device/settings_fax_tasks.xml"));
		assertEquals("0", lang.getElement("FaxForwarding.FaxForwardEnabled"));
		Map form = new HashMap();
		form.put("synthPageName", "/hp/device/set_config.html");
		form.put("FaxForwardEnabled", "1");
		form.put("FaxForwardNumber", "555 0100");
		// The form names the target page in synthPageName next to the field values; reading the
		// settings page again shows the printer kept both fields.
		assertTrue(lang.setMultipleElements(form));
		assertTrue(lang.update("Complete", "/hp/device/settings_fax_tasks.xml"));
		assertEquals("1", lang.getElement("FaxForwarding.FaxForwardEnabled"));
		assertEquals("555 0100", lang.getElement("FaxForwarding.FaxForwardNumber"));
	}

	@Test
	public void missingPageRefusedConnectionAndMovedPage() throws Exception {
		Attribute lang = (Attribute) m_device.getElement("DeviceLanguageAttribute");
		// A page the printer lacks makes update return false and leaves the text of errHttp404 as
		// the last error.
		assertFalse(lang.update("Complete", "/hp/device/missing.xml"));
		assertEquals(ErrorCodesFromProxy.errHttp404.toString(), lang.getLastError());
		Attribute off = (Attribute) device("127.0.0.6").getElement("DeviceInformationAttribute");
		assertEquals(ErrorCodesFromProxy.errConnection.toString(), off.getLastError());
		// doGet on the bare /hp/device path succeeds, and the raw response bytes hold the
		// printer's home page heading.
		HttpRequest moved = new HttpRequest("/hp/device", m_device);
		assertTrue(moved.doGet());
		assertTrue(new String(moved.getResponse(), "UTF-8").contains("<h1>hp LaserJet bfi</h1>"));
	}

	@Test
	public void pollingFiresAllAlertsUntilTheLastListenerLeaves() throws Exception {
		final LinkedBlockingQueue events = new LinkedBlockingQueue();
		ElementChangeListener listener = new ElementChangeListener() {
			public void elementChange(ElementChangeEvent event) {
				events.add(event.getNewValue());
			}
		};
		Attribute lang = (Attribute) m_device.getElement("DeviceLanguageAttribute");
		// The listener is registered for the 'allAlerts' element; each event's new value is an
		// Attribute holding the polled alerts page.
		lang.addElementChangeListener(listener, Collections.singleton("allAlerts"));
		// Polling is set up through ':::' elements: a rate of 100, the page to poll, and the
		// attribute that receives the results. The start command is set after all three.
		lang.setElement(":::PollRate", new Integer(100));
		lang.setElement(":::PollRequest", "/hp/device/alerts.xml");
		lang.setElement(":::PollMap", lang);
		lang.setElement(":::PollingState", ":::StartPolling");
		// The first event reports 0 printer alerts; after raise sets 4 on the printer's alerts
		// page, the next event carries 4.
		assertEquals("0", ((Attribute) events.poll(5, TimeUnit.SECONDS)).getElement("Alerts.PrinterAlerts"));
		m_printer.raise("/hp/device/alerts.xml", "Alerts.PrinterAlerts", 4);
		assertEquals("4", ((Attribute) events.poll(5, TimeUnit.SECONDS)).getElement("Alerts.PrinterAlerts"));

		// With no listener registered, the alert is cleared on the printer; re-adding the listener
		// brings no event within a second, which the test takes as polling having stopped.
		lang.removeElementChangeListener(listener);
		m_printer.clear("/hp/device/alerts.xml", "Alerts.PrinterAlerts", 4);
		lang.addElementChangeListener(listener, Collections.singleton("allAlerts"));
		assertNull(events.poll(1, TimeUnit.SECONDS));
		lang.removeElementChangeListener(listener);
	}
}
