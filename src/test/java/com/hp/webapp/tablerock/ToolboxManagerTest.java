package com.hp.webapp.tablerock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * The Toolbox Manager (J24-J26): the Toolbox registers with it and takes its
 * posts at /toolboxRegistryCommunicator, publishes its PCs' devices to it, and
 * launches programs on a PC through the status client or through it. The
 * manager stand-in runs beside the Toolbox all along; the Toolbox knows of it
 * only in a test that asks (ManagerQuery), and forgets it after each test.
 * A PC's alerts are published too (the PC 127.0.0.111, its printer at .112).
 */
public class ToolboxManagerTest {

	/**
	 * The Toolbox's context, which holds the manager flag and the status client monitor.
	 */
	private static ServletContext m_context;
	private static ServletContext m_manager;

	@BeforeClass
	public static void startToolboxAndManager() throws Exception {
		m_context = ToolboxServer.start();
		m_manager = ToolboxServer.startManager();
	}

	/**
	 * Runs after each test, so the next test starts with the Toolbox sending nothing to the
	 * manager until it asks again.
	 */
	@After
	public void forgetTheManager() {
		m_context.setAttribute("ToolboxManager", Boolean.FALSE);
	}

	@Test
	public void registersWhenTheManagerAnswersAndTakesItsEnumeration() throws Exception {
		askForTheManager();
		assertEquals(Boolean.TRUE, m_context.getAttribute("ToolboxManager"));
		// An empty second text matches any registration record.
		String registration = received("toolboxRegistry reqType=registerToolbox", "");
		// The registration gives the URL where the Toolbox takes the manager's posts, and lists
		// the models it supports.
		assertTrue(registration.contains("ToolboxURL=http://localhost:5225/Toolbox/toolboxRegistryCommunicator"));
		assertTrue(registration.contains("<model name=\"zalmeLin\">"));

		assertTrue(managerPost("reqType=devEnum&clientAddress=127.0.0.61&body=" + enc(enumeration("127.0.0.62", "127.0.0.63"))).endsWith(": 200"));
		assertEquals("[127.0.0.62, 127.0.0.63]", ToolboxServer.sorted(ToolboxServer.client("127.0.0.61").Enumerate(null)).toString());
	}

	@Test
	public void localeStatusAlertsAndQueueFromTheManager() throws Exception {
		askForTheManager();
		managerPost("reqType=locale&clientAddress=127.0.0.61&body=LOCALE+fr_FR");
		managerPost("reqType=statusAlertsSupport&clientAddress=127.0.0.61&body=STATUS+ALERTS+NO");
		String queue = "Queue=PRINTING\nPrinterName=Lab\nDriverName=hp LaserJet 1150 PCL 6\nPortName=127.0.0.62\n";
		managerPost("reqType=queueStatus&clientAddress=127.0.0.61&body=" + enc(queue));
		StatusClientMonitor monitor = (StatusClientMonitor) m_context.getAttribute("StatClientMonitor");
		// The "fr_FR" text becomes Locale.FRANCE.
		assertEquals(Locale.FRANCE, monitor.getStatusClientData("127.0.0.61", "-Locale"));
		// STATUS ALERTS NO is kept as Boolean.FALSE.
		assertEquals(Boolean.FALSE, monitor.getStatusClientData("127.0.0.61", "-SupportsStatusAlerts"));
		// The queue status body is kept as sent.
		assertEquals(queue, monitor.getStatusClientData("127.0.0.61", "-QueueStatus"));
	}

	@Test
	public void bodyWithoutContentLength() throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(
				"http://localhost:5225/Toolbox/toolboxRegistryCommunicator?reqType=devEnum&clientAddress=127.0.0.65").openConnection();
		post.setDoOutput(true);
		// Chunked streaming sends no Content-Length, so the servlet must read the body to its end.
		post.setChunkedStreamingMode(16);
		OutputStream out = post.getOutputStream();
		out.write(enumeration("127.0.0.66", "127.0.0.67").getBytes("UTF-8"));
		out.close();
		assertEquals(200, post.getResponseCode());
		assertEquals("[127.0.0.66, 127.0.0.67]", ToolboxServer.sorted(ToolboxServer.client("127.0.0.65").Enumerate(null)).toString());
	}

	@Test
	public void deviceListPublishedToTheManager() throws Exception {
		StatusClientConnection pc = new StatusClientConnection("127.0.0.68");
		// send ends every string with CRLF and adds the empty line after them all. Both blocks in
		// this one string are therefore one message.
		pc.send("ENUM DEVICE\r\nPrinterName=Lab\r\nDriverName=hp LaserJet 1150 PCL 6\r\nPortName=127.0.0.62\r\nPortType=NETWORK\r\n"
				+ "ENUM DEVICE\r\nPrinterName=Office\r\nDriverName=hp LaserJet 1300 PCL 6\r\nPortName=127.0.0.63\r\nPortType=NETWORK");
		// The VERSION reply shows that the enumeration has been handled.
		pc.send("VERSION 1");
		pc.readLine();
		// Waits for this PC's device list among the records.
		String list = received("deviceRegistry xmlParserType=devInfoType", "<Client address=\"127.0.0.68\">");
		assertTrue(list.contains("<DevAddress>127.0.0.62</DevAddress>"));
		assertTrue(list.contains("<DevAddress>127.0.0.63</DevAddress>"));
		// The callback URL is the device's DeviceContent page, URL-encoded.
		assertTrue(list.contains("<CallBackURL>" + enc("http://127.0.0.1:5225/Toolbox/controller/device/127.0.0.63/DeviceContent.jsp?device=127.0.0.63&cat=0&pos=0") + "</CallBackURL>"));
		assertTrue(list.contains("<FriendlyName>Office</FriendlyName>"));

		StatusClientConnection otherPC = new StatusClientConnection("127.0.0.69");
		otherPC.send("ENUM DEVICE\r\nPrinterName=Hall\r\nDriverName=hp LaserJet 1300 PCL 6\r\nPortName=127.0.0.66\r\nPortType=NETWORK");
		otherPC.send("VERSION 1");
		otherPC.readLine();
		assertTrue(received("deviceRegistry xmlParserType=devInfoType", "<Client address=\"127.0.0.69\">").contains("127.0.0.66"));
		// Each PC's list holds only its own devices, so the second PC's printer must not show in
		// the first PC's record.
		assertFalse(received("deviceRegistry xmlParserType=devInfoType", "<Client address=\"127.0.0.68\">").contains("127.0.0.66"));
		otherPC.close();
		pc.close();
	}

	@Test
	public void currentAlertsPublishedToTheManager() throws Exception {
		PersistenceManager.SaveObject("alertsPollRate", "200", "127.0.0.112");
		PrinterStandIn printer = PrinterStandIn.start("127.0.0.112", new File("stubs/printers/zalmeLin"));
		try {
			StatusClientConnection pc = new StatusClientConnection("127.0.0.111");
			pc.send("ENUM DEVICE\r\nPrinterName=Office\r\nDriverName=hp LaserJet 1300 PCL 6\r\nPortName=127.0.0.112\r\nPortType=NETWORK");
			// After the enumeration, the first line sent to the PC is the alerts switch.
			assertEquals("ALERTS_ON_OFF ON", pc.readLine());
			assertTrue(received("deviceRegistry xmlParserType=alertSettingsType", "<Device address=\"127.0.0.112\">")
					.contains("<AlertState>On</AlertState>"));
			// The printer alert below is reported only while the queue prints.
			pc.send("QUEUE PRINTING\r\nPrinterName=Office\r\nDriverName=hp LaserJet 1300 PCL 6\r\nPortName=127.0.0.112");
			printer.raise("/hp/device/alerts.xml", "Alerts.PrinterAlerts", 4);
			// The manager gets the PC's current alerts, and the paper jam must be among them.
			String alerts = received("deviceRegistry xmlParserType=alertInfoType&clientName=127.0.0.111", "<ShortDescription>Paper jam</ShortDescription>");
			assertTrue(alerts.contains("<PortName>127.0.0.112</PortName>"));
			printer.clear("/hp/device/alerts.xml", "Alerts.PrinterAlerts", 4);
			pc.close();
		} finally {
			printer.stop();
		}
	}

	@Test
	public void launchesGoToTheStatusClientWithoutTheManager() throws Exception {
		StatusClientConnection pc = new StatusClientConnection("127.0.0.64");
		// The VERSION round trip makes the connection known to the Toolbox before the launch.
		pc.send("VERSION 1");
		pc.readLine();
		// The flag is false, so the launch goes to the status client. Its line holds the
		// URL-encoded program path, then the parameters with the space encoded as '+'.
		assertTrue(NativeAppLauncher.launchNativeApp("127.0.0.64", "hppgfax.exe", "-numPages 2"));
		assertEquals("APPNAMENPARAMS " + enc("C:\\Program Files\\Hewlett-Packard\\Toolbox\\bin\\hppgfax.exe") + " -numPages+2", pc.readLine());
		// The default browser launch sends DEFBROWSERURL with the URL-encoded address.
		NativeAppLauncher.launchDefaultWebBrowser("127.0.0.64", "http://localhost:5225/Toolbox/ToolBox.jsp");
		assertEquals("DEFBROWSERURL " + enc("http://localhost:5225/Toolbox/ToolBox.jsp"), pc.readLine());
		pc.close();
	}

	@Test
	public void launchesGoToTheManagerWhenItAnswers() throws Exception {
		askForTheManager();
		// With the manager found, the scan launch is posted to the manager for that PC instead.
		NativeAppLauncher.launchScanApp("127.0.0.69", "/dest 1");
		assertNotNull(received("toolboxRegistry reqType=LaunchNativeAppExe&ClientAddress=127.0.0.69"
				+ "&AppNameAndParameters=APPNAMENPARAMS C:\\Program Files\\Hewlett-Packard\\Toolbox\\bin\\hpscan.exe /dest 1", ""));
	}

	private static void askForTheManager() {
		new ManagerQuery("http://localhost:5225/ToolboxManager/deviceRegistry?Status=exists", false).sendRequestToToolboxManager(m_context);
	}

	/**
	 * The latest record the manager stand-in kept that starts with the text
	 * and holds the other.
	 */
	private static String received(String start, String holding) throws InterruptedException {
		List received = (List) m_manager.getAttribute("received");
		// Tries 50 times, 100 ms apart, so it waits about 5 s before failing with all the records.
		for (int tries = 0; tries < 50; tries++) {
			synchronized (received) {
				// Searched from newest to oldest, so the latest matching record is returned.
				for (int i = received.size() - 1; i >= 0; i--) {
					String record = (String) received.get(i);
					// Each record starts with "== " and then the request line.
					if (record.startsWith("== " + start) && record.contains(holding)) {
						return record;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the manager did not receive " + start + ", but " + received);
	}

	/**
	 * What the manager stand-in's post page answers to the form.
	 */
	private static String managerPost(String form) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:5225/ToolboxManager/post.jsp").openConnection();
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = post.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) {
			answer.write(c);
		}
		// Trimmed, so the caller can test how the answer ends.
		return answer.toString("UTF-8").trim();
	}

	/**
	 * The enumeration text of two printers, as the status client monitor builds it.
	 */
	private static String enumeration(String first, String second) {
		// Each printer comes in a "Response:Enumerate" block, and a block holding only "finished"
		// ends the text.
		return "Response:Enumerate\nPrinterName=Lab\nDriverName=hp LaserJet 1150 PCL 6\nPortName=" + first + "\nPortNumber=9100\nPortType=NETWORK\n"
				+ "end\nResponse:Enumerate\nPrinterName=Office\nDriverName=hp LaserJet 1300 PCL 6\nPortName=" + second + "\nPortNumber=9100\nPortType=NETWORK\n"
				+ "Response:Enumerate\nfinished\n";
	}

	/**
	 * URL-encodes as a form value, with spaces encoded as '+'.
	 */
	private static String enc(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}
}
