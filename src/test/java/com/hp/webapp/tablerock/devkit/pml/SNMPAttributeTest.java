package com.hp.webapp.tablerock.devkit.pml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.webapp.tablerock.ToolboxServer;
import com.hp.webapp.tablerock.devkit.ClientEnumerator;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * A printer's objects over SNMP from the printer stand-in at 127.0.0.7 (none
 * answers at 127.0.0.8), whose SNMPv3 user is toolbox (authpass1, privpass1).
 */
public class SNMPAttributeTest {

	private static PrinterStandIn m_printer;

	@BeforeClass
	public static void startPrinter() throws Exception {
		ToolboxServer.start();
		m_printer = PrinterStandIn.start("127.0.0.7", new File("stubs/printers/hp_LaserJet_OzFW"));
	}

	@AfterClass
	public static void stopPrinter() throws Exception {
		m_printer.stop();
	}

	private static SNMPAttribute printerObjects(String address) throws Exception {
		Device device = new Device("hp_LaserJet_OzFW", address, "9100", "", "NETWORK", null, null);
		return (SNMPAttribute) device.getElement("MapEmbeddedAttribute");
	}

	@Test
	public void aQueueWithAnUnknownDriverGetsItsModelFromThePrinter() throws Exception {
		EnumerationData.addEnumeration("127.0.7.6", "Response:Enumerate\n" + ToolboxServer.queue("Hall", "Generic PostScript Printer", "127.0.0.7")
				+ "end\nResponse:Enumerate\n" + ToolboxServer.queue("Gone", "Generic PostScript Printer", "127.0.0.8") + "Response:Enumerate\nfinished\n");
		Map devices = new HashMap();
		Map found = new ClientEnumerator("127.0.7.6", null, "", devices).Enumerate(null);
		assertEquals(Collections.singleton("127.0.0.7"), found.keySet());
		assertEquals("products/hp_LaserJet_OzFW", ((Device) devices.get("127.0.0.7")).getElement("baseProductURI"));
		// a USB printer is asked over PML, which needs the native DOT4 library
		assertNull(ClientEnumerator.getModelFromDevice("DIRECT", "USB001"));
	}

	@Test
	public void readsWalksAndSetsObjects() throws Exception {
		SNMPAttribute objects = printerObjects("127.0.0.7");
		// update reads the objects that the status page lists; getElement then returns each one by
		// name, and getDynElement returns one row of a table object by its index suffix.
		assertTrue(objects.update("Complete", "/hp/device/snmpStatus.xml"));
		assertTrue(((String) objects.getElement("SystemDescription")).indexOf("EEPROM Q.24.09") > 0);
		assertEquals("2", objects.getElement("DeviceStatus"));
		assertEquals("Tray 2 low", objects.getDynElement("AlertDescription", "1.1"));

		// getNextElement works like an SNMP get-next: given a name, it returns the OID and value
		// of the first object after it, and passing that OID back returns the next one.
		Object[] next = objects.getNextElement("AlertSeverity");
		assertEquals("1.3.6.1.2.1.43.18.1.1.2.1.1", next[0]);
		assertEquals(new Integer(4), next[1]);
		assertEquals("1.3.6.1.2.1.43.18.1.1.3.1.1", objects.getNextElement((String) next[0])[0]);

		// The write is accepted with no error recorded, and the new value appears after the next
		// update.
		objects.setElement("SystemContact", "Jane at desk 4");
		assertNull(objects.getLastError());
		objects.update("Complete", "/hp/device/snmpStatus.xml");
		assertEquals("Jane at desk 4", objects.getElement("SystemContact"));

		// The printer refuses a write to this object, which leaves res_err_dev_write as the last
		// error.
		objects.setElement("SystemDescription", "changed");
		assertEquals("res_err_dev_write", objects.getLastError());
	}

	@Test
	public void anAbsentPrinterIsNotAvailable() throws Exception {
		SNMPAttribute objects = printerObjects("127.0.0.8");
		assertFalse(objects.update("Complete", "snmpStatus.xml"));
		assertEquals("res_err_device_not_available", objects.getLastError());
	}

	@Test
	public void trapListenersGetOldAndNewValue() throws Exception {
		SNMPAttribute objects = printerObjects("127.0.0.7");
		final List changes = Collections.synchronizedList(new ArrayList());
		ElementChangeListener listener = new ElementChangeListener() {
			public void elementChange(ElementChangeEvent event) {
				changes.add(event.getOldValue() + "->" + event.getNewValue());
			}
		};
		// Adding a listener returns the current values of the watched names, here SystemName
		// before any change.
		assertEquals("NPI7A1150", objects.addElementChangeListener(listener, Collections.singleton("SystemName"))
				.get("SystemName"));
		// The write goes through a separate Device's attribute, so the listener on the first one
		// is told without that attribute writing anything.
		printerObjects("127.0.0.7").setElement("SystemName", "NPI-FLOOR2");
		// Waits up to 120 × 100 ms, 12 seconds, for the event before unregistering.
		for (int i = 0; i < 120 && changes.isEmpty(); i++)
			Thread.sleep(100);
		objects.removeElementChangeListener(listener);
		assertEquals("[NPI7A1150->NPI-FLOOR2]", changes.toString());
		// Writes the original name back so later tests read the value they expect.
		printerObjects("127.0.0.7").setElement("SystemName", "NPI7A1150");
	}

	@Test
	public void snmpV3AccessIsTestedWithTheSavedUser() throws Exception {
		SNMPAttribute objects = new SNMPAttribute("127.0.0.7");
		// The test expects false with the printer's own user and passwords, and true for a wrong
		// authentication password, an unknown user, or the password 'short'.
		PersistenceManager.SaveObject("configXML", configXML("toolbox", "authpass1"), "127.0.0.7");
		assertFalse(objects.testVersionAccess());
		PersistenceManager.SaveObject("configXML", configXML("toolbox", "wrongpass"), "127.0.0.7");
		assertTrue(objects.testVersionAccess());
		PersistenceManager.SaveObject("configXML", configXML("stranger", "authpass1"), "127.0.0.7");
		assertTrue(objects.testVersionAccess());
		PersistenceManager.SaveObject("configXML", configXML("toolbox", "short"), "127.0.0.7");
		assertTrue(objects.testVersionAccess());
		// With no configXML saved for the address, testVersionAccess throws
		// PrinterObjectAttributeException.
		PersistenceManager.DeleteObject("configXML", "127.0.0.7");
		try {
			objects.testVersionAccess();
			fail("no SNMPv3 settings saved");
		} catch (PrinterObjectAttributeException e) {
		}
	}

	/**
	 * SNMPv3 settings for version 3 with authentication and privacy on, a fixed context name and a
	 * fixed privacy password; only the user and the authentication password vary.
	 */
	private static StringBuffer configXML(String user, String authPassword) {
		return new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SNMPv3Preferences><SNMPVersion>3</SNMPVersion>"
				+ "<Username>" + user + "</Username><PrivacyPassword>privpass1</PrivacyPassword>"
				+ "<AuthenticationPassword>" + authPassword + "</AuthenticationPassword>"
				+ "<SNMPContextName>Jetdirect</SNMPContextName><UseAuthentication>true</UseAuthentication>"
				+ "<UsePrivacy>true</UsePrivacy></SNMPv3Preferences>");
	}
}
