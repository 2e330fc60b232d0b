/*
 * Tests the status client's TCP service and the enumeration of a PC's print queues. Each test
 * connects from a loopback address of its own, sends protocol messages, and uses a VERSION round
 * trip to wait until the Toolbox has handled them. The tests then check the PC's Client and the
 * shared device map. They cover the version, systray and icon replies, grouping queues by port,
 * dropping unknown drivers, direct ports, the end of an enumeration, and a message split across
 * reads.
 */
package com.hp.webapp.tablerock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The status client's TCP service (J3) and the enumeration of a PC's print
 * queues into its Client and Devices (J4), through a socket to the webapp's
 * status-client port. Each test is a PC of its own loopback address.
 */
public class StatusClientTest {

	/**
	 * The servlet context, for the shared device map.
	 */
	private static ServletContext m_context;

	@BeforeClass
	public static void startToolbox() throws Exception {
		m_context = ToolboxServer.start();
	}

	@Test
	public void versionSystrayTextAndIcon() throws Exception {
		StatusClientConnection pc = new StatusClientConnection("127.0.4.11");
		pc.send("VERSION 1");
		// VERSION 1 is answered by a single line, with no empty line to read after it.
		assertEquals("VERSION 100", pc.readLine());
		pc.send("LOCALE en_US");
		// The locale is set first, so the systray texts come back in English.
		pc.send("GET SYSTRAY_TEXT");
		assertEquals("SYSTRAY_TEXT", pc.readLine());
		List lines = pc.readMessage();
		assertTrue(lines.contains("HoverText=HP Device Status and Alerts"));
		assertTrue(lines.contains("DefaultURL=http://127.0.0.1:5225/Toolbox/ToolBox.jsp"));
		assertTrue(lines.contains("DialogYes=Yes, start automatically"));
		assertTrue(lines.contains("MenuExit=Exit"));
		assertTrue(lines.contains("CancelButtonText=Cancel"));
		pc.send("GET ICON", "Type=BMP", "DriverName=hp LaserJet 1300 PCL 6");
		// The reply announces 58 bytes of raw data after the line. Only the first byte is read, a
		// 'B', as a BMP file begins.
		assertEquals("BINARY 58", pc.readLine());
		assertEquals('B', pc.m_in.read());
		pc.close();
	}

	@Test
	public void enumerationMakesTheClientAndItsDevices() throws Exception {
		StatusClientConnection pc = new StatusClientConnection("127.0.4.21");
		// Two queues share one port. The last queue names a driver that no model matches.
		pc.send(enumeration(new String[][] {
			{ "Office", "hp LaserJet 1300 PCL 6", "127.0.4.2", "NETWORK", "TRUE" },
			{ "Office Draft", "hp LaserJet 1300 PCL 6", "127.0.4.2", "NETWORK", "FALSE" },
			{ "Lab", "hp LaserJet 1150 PCL 6", "127.0.4.3", "NETWORK", "FALSE" },
			{ "Unknown", "Some Other Printer", "127.0.4.9", "NETWORK", "FALSE" } }));
		// Waits until the enumeration has been handled.
		pc.sync();
		Client client = ToolboxServer.client("127.0.4.21");
		// Ports are the keys, so the two queues on one port give one device. The queue with the
		// unknown driver gives none.
		assertEquals("[127.0.4.2, 127.0.4.3]", ToolboxServer.sorted(client.Enumerate(null)).toString());
		assertEquals("[Office, Office Draft]", ToolboxServer.sorted(client.getFriendlyNames("127.0.4.2")).toString());
		assertEquals("[Lab]", ToolboxServer.sorted(client.getFriendlyNames("127.0.4.3")).toString());
		Map devices = (Map) m_context.getAttribute("devContainer");
		Device device = (Device) devices.get("127.0.4.2");
		// The Client holds the same Device object as the shared map.
		assertSame(device, client.getDevice("127.0.4.2"));
		assertEquals("hp LaserJet 1300", device.getElement("Model"));
		assertEquals(Boolean.TRUE, device.getElement("supportsAlertsSettings"));
		assertEquals("hp LaserJet 1150", ((Device) devices.get("127.0.4.3")).getElement("Model"));
		assertFalse(devices.containsKey("127.0.4.9"));

		// A single ENUM NODEVICE leaves the PC with no devices.
		pc.send("ENUM NODEVICE");
		pc.sync();
		assertFalse(client.Enumerate(null).hasNext());
		pc.close();
	}

	@Test
	public void directPortsAreKeptForThisPCOnly() throws Exception {
		// A direct USB port next to a network port.
		String[][] queues = {
			{ "Desk", "hp LaserJet 1150 PCL 6", "USB007:", "DIRECT", "TRUE" },
			{ "Hall", "hp LaserJet 1300 PCL 6", "127.0.4.4", "NETWORK", "FALSE" } };
		StatusClientConnection thisPC = new StatusClientConnection("127.0.0.1");
		thisPC.send(enumeration(queues));
		thisPC.sync();
		assertEquals("[127.0.4.4, USB007]", ToolboxServer.sorted(ToolboxServer.client("127.0.0.1").Enumerate(null)).toString());
		thisPC.close();
		StatusClientConnection remotePC = new StatusClientConnection("127.0.4.31");
		remotePC.send(enumeration(queues));
		remotePC.sync();
		// The same queues from another PC keep only the network port.
		assertEquals("[127.0.4.4]", ToolboxServer.sorted(ToolboxServer.client("127.0.4.31").Enumerate(null)).toString());
		remotePC.close();
	}

	@Test
	public void enumerationEndsAtABlockWithoutPrinterName() throws Exception {
		StatusClientConnection pc = new StatusClientConnection("127.0.4.32");
		// The second block has no PrinterName, so the enumeration ends there. The third block is
		// not taken even though it is complete.
		pc.send("ENUM DEVICE", "PrinterName=First", "DriverName=hp LaserJet 1300 PCL 6", "PortName=127.0.4.5",
				"PortNumber=9100", "PortType=NETWORK", "isDefault=TRUE",
				"ENUM DEVICE", "DriverName=hp LaserJet 1300 PCL 6", "PortName=127.0.4.6",
				"PortNumber=9100", "PortType=NETWORK", "isDefault=FALSE",
				"ENUM DEVICE", "PrinterName=Third", "DriverName=hp LaserJet 1300 PCL 6", "PortName=127.0.4.7",
				"PortNumber=9100", "PortType=NETWORK", "isDefault=FALSE");
		pc.sync();
		assertEquals("[127.0.4.5]", ToolboxServer.sorted(ToolboxServer.client("127.0.4.32").Enumerate(null)).toString());
		pc.close();
	}

	@Test
	public void messageSplitAcrossReads() throws Exception {
		StatusClientConnection pc = new StatusClientConnection("127.0.4.33");
		// "VERSION 1" and the empty line that ends it arrive in three writes, one of them between
		// '\r' and '\n'. The Toolbox must join them before it answers.
		String[] parts = { "VERS", "ION 1\r\n\r", "\n" };
		for (int i = 0; i < parts.length; i++) {
			pc.m_out.write(parts[i].getBytes("UTF-8"));
			pc.m_out.flush();
			Thread.sleep(200);
		}
		assertEquals("VERSION 100", pc.readLine());
		pc.close();
	}

	/**
	 * The ENUM DEVICE blocks of queues {printer name, driver, port name, port type, isDefault}.
	 */
	private static String[] enumeration(String[][] queues) {
		// Network ports get port number 9100 and other port types get 1. Every block also says it
		// is not shared.
		List lines = new ArrayList();
		for (int i = 0; i < queues.length; i++) {
			lines.add("ENUM DEVICE");
			lines.add("PrinterName=" + queues[i][0]);
			lines.add("DriverName=" + queues[i][1]);
			lines.add("PortName=" + queues[i][2]);
			lines.add("PortNumber=" + (queues[i][3].equals("NETWORK") ? "9100" : "1"));
			lines.add("PortType=" + queues[i][3]);
			lines.add("isDefault=" + queues[i][4]);
			lines.add("isShared=FALSE");
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}
}
