/*
 * Drives a ToolboxServer's scan-to pages as the browser of one PC, against a PrinterStandIn
 * all-in-one, and checks both the returned HTML and the printer's scanto.xml. Class set-up starts
 * the server and the printer, opens the PC's StatusClientConnection, and then turns device scan-to
 * monitoring on. Every test shares that one server, printer and connection through static fields.
 * Most tests add destinations with post and check them with onPrinter, which only counts entries
 * carrying this PC's HostID. The disconnect test closes the shared status connection and reopens
 * it through connect before it ends.
 */
package CydeDor.scanto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.StatusClientConnection;
import com.hp.webapp.tablerock.ToolboxServer;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * The scan-to destinations (J35), scan settings (J36), the scan program
 * launched from the printer's front panel (J37), the archive folder chosen in
 * the server's dialog (J38, with a display) and the destinations' removal
 * (ScanToCleanup) of the PC 127.0.0.101, whose status client and browser use
 * the Toolbox, on the all-in-one stand-in 127.0.0.102; the device status test
 * page (J39).
 */
public class ScanToTest {

	/**
	 * Address that the status client and all browser requests come from; the printer also records
	 * it as the HostID of each destination this PC adds.
	 */
	private static final String PC = "127.0.0.101";
	private static final String AIO = "127.0.0.102";
	/**
	 * Scan-to destinations page for category 2, position 0. The form's requestType picks the
	 * action, as these tests use it: 0 add, 1 delete, 2 open for edit, 3 update, 5 browse for a
	 * folder, 7 monitoring switch.
	 */
	private static final String SCANTO = "/controller/scanTo/" + AIO + "/ScanToDest.jsp?device=" + AIO + "&cat=2&pos=0";
	private static PrinterStandIn m_printer;
	private static Client m_client;
	private static StatusClientConnection m_statusClient;

	@BeforeClass
	public static void start() throws Exception {
		// The server starts before the printer and the status connection, and monitoring is
		// switched on last, after connect has enumerated the all-in-one for this PC.
		ToolboxServer.start();
		m_printer = PrinterStandIn.start(AIO, new File("stubs/printers/CydeDor"));
		connect();
		m_client = ToolboxServer.client(PC);
		post(SCANTO, "requestType=7&monitorDeviceScanTo=On");
	}

	/**
	 * The PC's status client connects and enumerates the all-in-one.
	 */
	private static void connect() throws IOException {
		m_statusClient = new StatusClientConnection(PC, 7000);
		// Each argument is sent as one line. PortName carries the all-in-one's address, which is
		// what ties this queue to the PrinterStandIn started on that address.
		m_statusClient.send("STATUS ALERTS YES", "", "ENUM DEVICE", "PrinterName=Office AIO", "DriverName=hp LaserJet bfi PCL 6", "PortName=" + AIO,
				"PortNumber=9100", "PortType=NETWORK", "isDefault=TRUE", "isShared=FALSE", "", "VERSION 1");
		// Waits for the line answering VERSION, so connect returns only after the server has
		// replied to the whole message.
		fromToolbox("VERSION");
	}

	@AfterClass
	public static void stop() throws IOException {
		m_statusClient.close();
		m_printer.stop();
	}

	@Test
	public void aDestinationChosenOnThePrinterLaunchesTheScanProgram() throws Exception {
		// Adds a folder destination whose printer name is Front and whose target is C:\Front, with
		// %5C decoding to a backslash.
		post(SCANTO, "requestType=0&scanToType=1&entryName=Folder&destTarget=C:%5CFront&displayAs=Front&nwHostName5=");
		String launch = null;
		// a choice made before the Toolbox first reads the printer's notifications counts as the start
		for (int i = 0; launch == null && i < 3; i++) {
			// Up to three tries: each press of Front is followed by a wait for an APPNAMENPARAMS
			// line, and fromToolbox's null on a timeout keeps the loop going.
			m_printer.chooseScanTo("Front");
			launch = fromToolbox("APPNAMENPARAMS ");
		}
		// The launch line arrives URL-encoded, so it is decoded as UTF-8 before backslashes and
		// quotes are compared literally.
		launch = URLDecoder.decode(launch, "UTF-8");
		// The folder appears as the /OutFile argument with a trailing backslash; the match stops
		// at /Res, so the resolution value itself is not checked.
		assertTrue(launch, launch.contains("\\hpscan.exe  /Dest 2 /OutFile \"C:\\Front\\\" /Res "));
		assertTrue(launch, launch.endsWith(" /Hide 255 /TwainSrc \"hp LaserJet bfi TWAIN\""));
	}

	@Test
	public void destinationsAddedEditedAndDeletedOnThePrinter() throws Exception {
		// The returned page lists the new entry as a selectable checkbox, and the printer's XML
		// lists it under this PC's HostID.
		String page = post(SCANTO, "requestType=0&scanToType=1&entryName=Folder&destTarget=C:%5CScans&displayAs=Scans&nwHostName5=");
		assertTrue(page, page.contains("<input type=\"checkbox\" name=\"selectEntry\" value=\"Scans\""));
		assertTrue(onPrinter("Scans"));
		// A plain GET of the device content page for the same category and position lists the
		// entry as well.
		page = post("/controller/device/" + AIO + "/DeviceContent.jsp?device=" + AIO + "&cat=2&pos=0", null);
		assertTrue(page, page.contains("name=\"selectEntry\" value=\"Scans\""));
		// A GET with requestType=2 opens the entry for editing and shows its stored target, with
		// the backslash decoded.
		page = post(SCANTO + "&requestType=2&displayAs=Scans", null);
		assertTrue(page, page.contains("name=\"destTarget\" size=\"40\" value=\"C:\\Scans\""));
		// oldDisplayAs names the entry being replaced, and + decodes to a space. Renaming Scans to
		// Scans 2 must drop the old name from the printer rather than add the new one beside it.
		post(SCANTO, "requestType=3&oldDisplayAs=Scans&lastScanToType=1&entryName=Folder&destTarget=D:%5CScans&displayAs=Scans+2&nwHostName5=");
		assertFalse(onPrinter("Scans"));
		assertTrue(onPrinter("Scans 2"));
		post(SCANTO, "requestType=1&entriesToDelete=Scans+2");
		assertFalse(onPrinter("Scans 2"));
	}

	@Test
	public void aDuplicateNameIsRefused() throws Exception {
		post(SCANTO, "requestType=0&scanToType=0&entryName=Mail&destTarget=a%40example.com&displayAs=Mail&nwHostName5=");
		// A second add with the same display name but another address is refused on the page.
		String page = post(SCANTO, "requestType=0&scanToType=0&entryName=Mail&destTarget=b%40example.com&displayAs=Mail&nwHostName5=");
		assertTrue(page, page.contains("A destination of this name exists already."));
		// The stored entry keeps the first address; the map for this device and PC is keyed by
		// display name.
		assertEquals("a@example.com", ((ScanToEntryInfo) ScanToDestProcessData.getScanToEntryInfoMap(AIO, PC).get("Mail")).getDestination());
	}

	@Test
	public void monitoringOffRemovesThePCsDestinationsAndOnPutsThemBack() throws Exception {
		post(SCANTO, "requestType=0&scanToType=1&entryName=Folder&destTarget=C:%5CMonitored&displayAs=Monitored&nwHostName5=");
		// Switching monitoring off with false disables the page's checkboxes and removes the PC's
		// destination from the printer; switching it back On restores it without a new add.
		String page = post(SCANTO, "requestType=7&monitorDeviceScanTo=false");
		assertTrue(page, page.contains("<input type=\"checkbox\" name=\"selectEntry\" disabled >"));
		assertFalse(onPrinter("Monitored"));
		post(SCANTO, "requestType=7&monitorDeviceScanTo=On");
		assertTrue(onPrinter("Monitored"));
	}

	@Test
	public void aNetworkedPCsEntriesKeepTheirHostPrefix() throws Exception {
		// A non-empty nwHostName5 makes the printer show the name as DESK:Net, while the lookup
		// further down shows that ScanToDestProcessData keys the entry by the bare name Net.
		post(SCANTO, "requestType=0&scanToType=1&entryName=Folder&destTarget=C:%5CNet&displayAs=Net&nwHostName5=DESK");
		assertTrue(onPrinter("DESK:Net"));
		// The edit page takes the prefixed name and puts the prefix back into the five-character
		// host field.
		String page = post(SCANTO + "&requestType=2&displayAs=DESK:Net", null);
		assertTrue(page, page.contains("name=\"nwHostName5\" maxlength=\"5\" value=\"DESK\""));
		// The colon in oldDisplayAs is URL-encoded as %3A. After the update, the printer still
		// shows the same prefixed name, and the stored target becomes E:\Net.
		post(SCANTO, "requestType=3&oldDisplayAs=DESK%3ANet&lastScanToType=1&entryName=Folder&destTarget=E:%5CNet&displayAs=Net&nwHostName5=DESK");
		assertTrue(onPrinter("DESK:Net"));
		assertEquals("E:\\Net", ((ScanToEntryInfo) ScanToDestProcessData.getScanToEntryInfoMap(AIO, PC).get("Net")).getDestination());
		// Adding Net again for the same host returns a page that still lists the prefixed DESK:Net
		// entry.
		page = post(SCANTO, "requestType=0&scanToType=1&entryName=Folder&destTarget=C:%5CNet&displayAs=Net&nwHostName5=DESK");
		assertTrue(page, page.contains("name=\"selectEntry\" value=\"DESK:Net\">"));
	}

	@Test
	public void scanSettingsAreSaved() throws Exception {
		// scanToType=3 posts the e-mail and folder settings in one form, each value paired with
		// its index in its select list. The two keys name the objects stored for this PC and
		// device.
		String page = post("/controller/scanToScanSettings/" + AIO + "/ScanToScanSettings.jsp?device=" + AIO + "&cat=2&pos=1",
				"scanToType=3&scanToEmailKey=SCANTOEMAIL-" + PC + "-" + AIO + "&scanToFolderKey=SCANTOARCHIVE-" + PC + "-" + AIO
				+ "&emailScanRes=300&emailScanResIndex=1&emailBitDepth=8&emailBitDepthIndex=1&emailOutFileType=PDF&emailOutFileTypeIndex=0"
				+ "&emailScanToSize=A4&emailScanToSizeIndex=1&folderScanRes=600&folderScanResIndex=2&folderBitDepth=24&folderBitDepthIndex=0"
				+ "&folderOutFileType=TIF&folderOutFileTypeIndex=2&folderScanToSize=Letter&folderScanToSizeIndex=0");
		// The folder half's 600 comes back as the selected option.
		assertTrue(page, page.contains("<option value=\"600\" selected>"));
		// Read back under the key SCANTOEMAIL-PC-AIO for this device and PC. The e-mail half kept
		// 300, 8 and A4, apart from the folder half's 600, 24 and Letter.
		ScanToScanSettingsData email = (ScanToScanSettingsData) PersistenceManager.GetObject("SCANTOEMAIL-" + PC + "-" + AIO, AIO, PC);
		assertEquals("300 8 A4", email.getScanResolution() + " " + email.getBitDepth() + " " + email.getScanToSize());
	}

	@Test
	public void aDisconnectRemovesThePCsDestinationsAndTheEnumerationPutsThemBack() throws Exception {
		post(SCANTO, "requestType=0&scanToType=1&entryName=Folder&destTarget=C:%5CGone&displayAs=Gone&nwHostName5=");
		assertTrue(onPrinter("Gone"));
		m_statusClient.close();
		// Waits at most 50 × 100 ms = 5 s for the closed connection to take the destination off
		// the printer. The next check then requires that no destination of this PC's HostID is
		// left at all.
		for (int i = 0; onPrinter("Gone") && i < 50; i++) {
			Thread.sleep(100);
		}
		assertFalse(new String(m_printer.page("/hp/device/scanto.xml"), "UTF-8").contains("HostID=\"" + PC + "\""));
		// Reconnecting enumerates the all-in-one again, which brings the destination back and
		// leaves m_statusClient open for the other tests and for stop.
		connect();
		assertTrue(onPrinter("Gone"));
	}

	@Test
	public void archiveFolderChosenInTheServersDialog() throws Exception {
		// On a headless JVM the test is skipped rather than failed.
		Assume.assumeFalse("the folder dialog needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
		// A one-element array lets the anonymous thread hand its page back to the test.
		final String[] page = new String[1];
		// The post blocks until the server's folder dialog is answered, so it runs on its own
		// thread while the test drives the dialog.
		Thread browser = new Thread() {
			public void run() {
				try {
					page[0] = post(SCANTO, "requestType=5&scanToType=1&entryName=Folder&displayAs=Archive&nwHostName5=");
				} catch (IOException e) {
					// An I/O error becomes the page text, so the assertion below shows it as its
					// message.
					page[0] = e.toString();
				}
			}
		};
		browser.start();
		final JFileChooser chooser = folderDialog();
		final File folder = new File("src").getAbsoluteFile();
		// The chooser is changed on the event dispatch thread; invokeAndWait returns once the
		// selection has been approved.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(folder);
				chooser.approveSelection();
			}
		});
		// Waits at most 10 s for the browser thread. The chosen absolute path must come back as
		// the destTarget value.
		browser.join(10000);
		assertTrue(page[0], page[0].contains("name=\"destTarget\" size=\"40\" value=\"" + folder + "\""));
	}

	/**
	 * The folder dialog on the server's display, once it shows.
	 */
	private static JFileChooser folderDialog() throws InterruptedException {
		// Tries 100 times, sleeping 100 ms between tries (about 10 s). The sleep sits in the
		// update part, so it runs only after a pass that found nothing.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				// Matches a showing JDialog whose content pane's first component is a
				// JFileChooser, which is how JFileChooser's own dialogs are built.
				if (windows[w].isShowing() && windows[w] instanceof JDialog
						&& ((JDialog) windows[w]).getContentPane().getComponent(0) instanceof JFileChooser) {
					return (JFileChooser) ((JDialog) windows[w]).getContentPane().getComponent(0);
				}
			}
		}
		throw new AssertionError("no folder dialog");
	}

	@Test
	public void deviceStatusMessagesSteppedThrough() throws Exception {
		// Message 57 shows its two codes and links to its neighbours 56 and 58.
		String page = post("/products/CydeDor/deviceStatusTest/DeviceStatusTest.jsp?messageID=57", null);
		assertTrue(page, page.contains("Message 57: -13864, -13868"));
		assertTrue(page, page.contains("messageID=56\">Previous") && page.contains("messageID=58\">Next"));
		// At 88 the Next link goes round to message 0.
		page = post("/products/CydeDor/deviceStatusTest/DeviceStatusTest.jsp?messageID=88", null);
		assertTrue(page, page.contains("Message 88: 0</p>") && page.contains("messageID=0\">Next"));
	}

	/**
	 * The next line from the Toolbox to the PC's status client that starts so; null when none comes.
	 */
	private static String fromToolbox(String start) throws IOException {
		// A SocketTimeoutException, when no matching line comes within the connection's read
		// timeout, becomes null, which the launch loop treats as a reason to try again. Other
		// IOExceptions propagate.
		try {
			return m_statusClient.nextLine(start);
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	private boolean onPrinter(String name) throws Exception {
		// Reads the printer's current scanto.xml on each call and matches the exact Destination
		// text under this PC's HostID. An entry of another host does not count, and because </
		// must follow, Scans does not match Scans 2.
		return new String(m_printer.page("/hp/device/scanto.xml"), "UTF-8").contains("<Destination HostID=\"" + PC + "\">" + name + "</");
	}

	/**
	 * A GET (form null) or a form POST of the PC's browser; the page's text.
	 */
	static String post(String path, String form) throws IOException {
		// A null form gives a GET; otherwise the form string is posted as this PC.
		return ToolboxServer.http(PC, path, form);
	}
}
