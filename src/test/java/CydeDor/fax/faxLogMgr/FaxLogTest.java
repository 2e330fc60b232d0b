/*
 * Tests the fax log pages, viewing and forwarding a fax, a received fax pulled to the PC, a sent
 * fax uploaded from it, and the scrubber that removes old fax images, all against one printer
 * queued on one PC. start() first deletes the persisted log objects and the printer's fax folder
 * under the web app, so each run begins empty. It then marks the PC as supporting status alerts,
 * enumerates the queue, and takes the PC's Client from the server's Manager. Most tests go through
 * http(), a browser request from the PC, while some reach into the Client's elements to listen for
 * or fire change events. Sort, polling, receive mode and scrubber settings persist between
 * requests, so some tests put back what they change.
 */
package CydeDor.fax.faxLogMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import CydeDor.fax.faxUploadMgr.IncomingFaxFactory;

import com.hp.webapp.tablerock.Manager;
import com.hp.webapp.tablerock.StatusClientConnection;
import com.hp.webapp.tablerock.ToolboxServer;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * The fax log (J30) and the faxes sent from and received to the PC (J31) of
 * the PC 127.0.0.81, whose browser uses the Toolbox, on the all-in-one
 * stand-in 127.0.0.82.
 */
public class FaxLogTest {

	private static final String PC = "127.0.0.81";
	private static final String AIO = "127.0.0.82";
	/**
	 * Log page at category 3, position 4; the log type is appended.
	 */
	private static final String LOG = "/controller/faxLog/" + AIO + "/DeviceContent.jsp?device=" + AIO + "&cat=3&pos=4";
	/**
	 * The same page with the log viewer, ending in logType= so the type can be appended.
	 */
	private static final String PAGE = LOG + "&viewer=/products/CydeDor/fax/syn_app_fax_log.jsp&logType=";
	/**
	 * Viewer for one fax; faxLogID and swFaxLogID are appended.
	 */
	private static final String VIEW = "/controller/faxLog/" + AIO + "/?logAction=view&viewer=/products/CydeDor/fax/syn_app_fax_viewer.jsp&device=" + AIO;
	/**
	 * Pages are written under here, one subfolder per fax, such as received<id> or sent77.
	 */
	private static final File FAXES = new File("src/main/webapp/products/CydeDor/faxes/" + AIO);
	private static ServletContext m_context;
	private static PrinterStandIn m_printer;
	private static Client m_client;

	@BeforeClass
	public static void start() throws Exception {
		m_context = ToolboxServer.start();
		// Persisted names that the log keeps for this printer.
		String[] kept = { "localFaxLogRef", "faxLogScrubber", "sentLog", "receivedLog", "FaxLogChanged" };
		for (int i = 0; i < kept.length; i++) {
			// the data folder may hold another run's
			PersistenceManager.DeleteObject(kept[i], AIO);
		}
		if (FAXES.exists()) {
			// Reverse path order puts each file before its own folder, so folders are already
			// empty when they are deleted.
			Files.walk(FAXES.toPath()).map(p -> p.toFile()).sorted(Collections.reverseOrder()).forEach(File::delete);
		}
		// Stored under the PC's key before the enumeration.
		PersistenceManager.SaveObject(PC + "-SupportsStatusAlerts", Boolean.TRUE);
		m_printer = PrinterStandIn.start(AIO, new File("stubs/printers/CydeDor"));
		EnumerationData.addEnumeration(PC, "Response:Enumerate\n" + ToolboxServer.queue("Fax", "hp LaserJet bfi PCL 6", AIO, true)
				+ "Response:Enumerate\nfinished\n");
		// The Manager is a servlet-context attribute, and its device manager for the PC is the
		// Client whose elements the tests use.
		m_client = (Client) ((Manager) m_context.getAttribute("theManager")).getDeviceManager(PC);
	}

	@AfterClass
	public static void stop() {
		m_printer.stop();
	}

	@Test
	public void sentAndReceivedLogsListThePrintersFaxes() throws Exception {
		String page = http(LOG + "&logType=sent", null);
		assertTrue(page, page.contains("Sent Faxes</div>") && page.contains("<font class=\"mif\" >Fax Log</a>"));
		// The sent log lists 5550123 ahead of 5550101 and leaves out 5550199, which only the
		// received log shows.
		assertTrue(page, before(page, "5550123", "5550101"));
		assertFalse(page, page.contains("5550199"));
		page = http(LOG + "&logType=received", null);
		assertTrue(page, page.contains("5550199</td>") && page.contains("5550142</td>") && !page.contains("5550101"));
	}

	@Test
	public void sortFieldAndOrderAreKeptUntilChanged() throws Exception {
		// The first call sorts by number ascending; the second, with no sort parameters, must keep
		// that order.
		assertTrue(before(http(PAGE + "received&sortColumn=faxNumber&sortOrder=ascending", null), "5550142", "5550199"));
		assertTrue(before(http(PAGE + "received", null), "5550142", "5550199"));
		assertTrue(before(http(PAGE + "received&sortColumn=timeDate&sortOrder=ascending", null), "5550199", "5550142"));
		assertTrue(before(http(PAGE + "received&sortColumn=faxNumber&sortOrder=descending", null), "5550199", "5550142"));
	}

	@Test
	public void refreshAndAutomaticRefreshOnAndOff() throws Exception {
		// With polling off, a new fax appears only after an explicit refresh.
		http(PAGE + "received&logPolling=0", null);
		m_printer.fax("5550777", 1);
		String page = http(PAGE + "received", null);
		assertFalse(page, page.contains("5550777"));
		assertTrue(http(PAGE + "received&logAction=refresh", null).contains("5550777"));

		// With polling on, the loop waits up to 40 × 500 ms = 20 s for the new fax to show without
		// a refresh.
		assertTrue(http(PAGE + "received&logPolling=1", null).contains("Stop refreshing it automatically"));
		m_printer.fax("5550778", 1);
		for (int i = 0; i < 40 && !http(PAGE + "received", null).contains("5550778"); i++) {
			Thread.sleep(500);
		}
		assertTrue(http(PAGE + "received", null).contains("5550778"));

		// device polling switched off: the master switch tells FaxLogSwitch
		((ElementChangeListener) m_client.getElement("DevicePollingMasterSwitchObject"))
				.elementChange(new ElementChangeEvent(this, AIO, null, Boolean.FALSE));
		// After the switch event with false, automatic refresh reads as off again.
		assertTrue(http(PAGE + "received", null).contains("Refresh it automatically"));
	}

	@Test
	public void aFaxReceivedToThePCIsPulledLoggedViewedAndForwarded() throws Exception {
		// Capacity 1: add throws if a second upload arrives before the poll takes the first.
		final BlockingQueue uploaded = new ArrayBlockingQueue(1);
		IncomingFaxFactory receive = (IncomingFaxFactory) m_client.getDevice(AIO).getElement("FaxReceive");
		receive.addElementChangeListener(new ElementChangeListener() {
			public void elementChange(ElementChangeEvent event) {
				uploaded.add(event.getNewValue());
			}
		}, Collections.singleton("FaxUploaded"));
		String tasks = "/controller/faxTask/" + AIO + "/DeviceContent.jsp?faxTaskRequest=/hp/device/settings_fax_tasks.xml"
				+ "&devRequest=/hp/device/set_config.html&device=" + AIO + "&cat=3&pos=2";
		// Mode 1 with this PC as master; the fax that follows must reach the FaxUploaded listener.
		http(tasks, "FaxReceiveMode=1&FaxMasterHostID=" + PC);
		m_printer.fax("5550888", 2);
		// Waits up to 30 s; on timeout poll returns null, and the checks below then throw.
		FaxLogEntry fax = (FaxLogEntry) uploaded.poll(30, TimeUnit.SECONDS);
		// Put back to 0 before the checks, so a failed check still leaves the receive mode off for
		// other tests.
		http(tasks, "FaxReceiveMode=0&FaxMasterHostID=" + PC);
		assertEquals("5550888 2", fax.getFaxNumber() + " " + fax.getNumberOfPages());
		assertEquals("MFPDTF\nThe second page of a fax the hp LaserJet bfi stand-in received.\n",
				new String(Files.readAllBytes(new File(FAXES, "received" + fax.getDeviceFaxLogID() + "/faxPage2").toPath())));
		// After the pull, the printer's upload document no longer lists a FaxJob.
		assertFalse(new String(m_printer.page("/hp/device/fax_upload.xml"), "UTF-8").contains("<FaxJob>"));

		// Viewing the fax sets the read flag that is checked next.
		String page = http(VIEW + "&faxLogID=" + fax.getDeviceFaxLogID() + "&swFaxLogID=0", null);
		assertTrue(page, page.contains("Received Fax") && page.contains("5550888") && page.contains("/Toolbox/" + fax.getURLReference()));
		assertTrue(fax.getFaxReadFlag());

		// A separate status connection; VERSION 1 and one reply line are exchanged first, then the
		// forward's APPNAMENPARAMS line is read from it.
		StatusClientConnection statusClient = new StatusClientConnection(PC);
		statusClient.send("VERSION 1");
		statusClient.readLine();
		http(LOG + "&logType=received&logAction=forward&faxLogID=" + fax.getDeviceFaxLogID(), null);
		String launch = statusClient.nextLine("APPNAMENPARAMS");
		statusClient.close();
		assertTrue(launch, launch.contains("hppgfax.exe"));
		// The parameters arrive URL-encoded, so the expected text is encoded the same way, with
		// spaces becoming +.
		assertTrue(launch, launch.endsWith(URLEncoder.encode("-faxNum 5550888 -numPages 2 -urlRef /Toolbox/" + fax.getURLReference())));
	}

	@Test
	public void aFaxSentFromThePCIsKeptEvenWhenItsPagesComeOutOfOrder() throws Exception {
		// swFaxLogID 77 names the sent fax, and each page is posted as an octet stream.
		String upload = "/controller/faxLog/" + AIO + "/?device=" + AIO + "&swFaxLogID=77&recipient=5551234&pageNum=";
		// Page 2 with job=finished comes first and gets 202, but the log shows nothing until page
		// 1 arrives.
		assertTrue(ToolboxServer.http(PC, upload + "2&job=finished", null, "application/octet-stream", "page two").startsWith("HTTP/1.1 202"));
		assertFalse(http(PAGE + "sent", null).contains("5551234"));
		ToolboxServer.http(PC, upload + "1", null, "application/octet-stream", "page one");
		assertTrue(http(PAGE + "sent", null).contains("<td>5551234</td>\n<td>2</td>"));
		assertEquals("page one", new String(Files.readAllBytes(new File(FAXES, "sent77/faxPage1").toPath())));
		assertEquals("page two", new String(Files.readAllBytes(new File(FAXES, "sent77/faxPage2").toPath())));
		assertTrue(http(VIEW + "&faxLogID=&swFaxLogID=77", null).contains("Sent Fax"));
	}

	@Test
	public void scrubberLimitsAreStored() throws Exception {
		// Both limits are given on the page request; the stored object holds 5 in m_numBytes.
		String page = http(PAGE + "received&Max_Data_Days=30&Max_Data_MB=5", null);
		assertTrue(page, page.contains("name=\"Max_Data_Days\" size=\"4\" value=\"30\""));
		assertEquals(5, ((ScrubberLimits) PersistenceManager.GetObject("faxLogScrubber", AIO)).m_numBytes.intValue());
		// Zero limits are put back for the rest of the run.
		http(PAGE + "received&Max_Data_Days=0&Max_Data_MB=0", null);
	}

	@Test
	public void theScrubberRemovesOnlyImagesPastTheLimits() throws Exception {
		File folder = Files.createTempDirectory("faxes").toFile();
		File old = image(folder, "old.tif", 10, 1000);
		File fresh = image(folder, "new.tif", 0, 1000);
		File other = image(folder, "old.txt", 10, 1000);
		// First argument 5, second 0: only the ten-day-old tif goes, while the new tif and the old
		// txt file stay, so only the given extension is removed.
		new LogDataScrubber(5, 0, folder.getPath(), "tif", null).run();
		assertFalse(old.exists());
		assertTrue(fresh.exists() && other.exists());
		// 1048576 bytes, that is 1 MB, one day old and in a subfolder, so the scan must reach into
		// subfolders.
		File big = image(new File(folder, "fax2"), "big.tif", 1, 1048576);
		// First argument 0, second 1: the 1 MB file goes and the 1000-byte new one stays.
		new LogDataScrubber(0, 1, folder.getPath(), "tif", null).run();
		assertFalse(big.exists());
		assertTrue(fresh.exists());
	}

	@Test
	public void aLogThatCannotBeReadGivesTheErrorPage() throws Exception {
		// A devRequest for a document the printer does not have must give the error page.
		String page = http(LOG + "&logType=received&logAction=refresh&devRequest=/hp/device/nofaxlog.xml", null);
		assertTrue(page, page.contains("The page requested was not found."));
	}

	private static File image(File folder, String name, int daysOld, int size) throws IOException {
		folder.mkdirs();
		File file = new File(folder, name);
		Files.write(file.toPath(), new byte[size]);
		// Backdates by daysOld × 86400000 ms, so 10 days is 864000000 ms; the long literal keeps
		// the product from overflowing int.
		file.setLastModified(System.currentTimeMillis() - daysOld * 86400000L);
		return file;
	}

	private static boolean before(String page, String first, String second) {
		// first must occur past index 0 and before second; if second is missing, indexOf gives -1
		// and the result is false.
		return page.indexOf(first) > 0 && page.indexOf(first) < page.indexOf(second);
	}

	/**
	 * A GET (body null) or a form POST of the PC's browser; the response.
	 */
	private static String http(String path, String body) throws IOException {
		return ToolboxServer.http(PC, path, body);
	}
}
