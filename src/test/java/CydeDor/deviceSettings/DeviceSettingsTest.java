/*
 * Tests that device settings saved from one printer to a file can be restored to a second printer
 * through the server's settings controller. start() runs the server and two printers from the same
 * stub folder, and registers both as queues of one PC. It also finds the category position whose
 * element carries an xmlTreeURL, and every request path built later includes that position. The
 * save test needs a display: a background thread waits for the server's FileDialog, fills in the
 * folder and name, and fires Save, while the main thread sends the save request. The restore step
 * posts the saved text as a multipart upload, and the refusal test checks that bad uploads reach
 * the target printer with no posts.
 */
package CydeDor.deviceSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.ToolboxServer;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * Device settings (J13) of the PC 127.0.0.33's all-in-ones 127.0.0.31 and
 * 127.0.0.32: saved from one to a file through the server's Save dialog (on
 * its X display; the test presses Save), restored to the other.
 */
public class DeviceSettingsTest {

	/**
	 * Client address whose enumeration lists both printer queues and under which the browser
	 * session runs.
	 */
	private static final String PC = "127.0.0.33";
	/**
	 * Printer document holding the fax forwarding values that the tests set on one printer and
	 * read back from the other.
	 */
	private static final String FAX_TASKS = "/hp/device/settings_fax_tasks.xml";
	private static PrinterStandIn m_from;
	private static PrinterStandIn m_to;
	private static ToolboxServer.Browser m_browser;
	/**
	 * Position in category 1 of the element that has an xmlTreeURL, found in start(); it is null
	 * until then, and every settings path depends on it.
	 */
	private static String m_position;

	@BeforeClass
	public static void start() throws Exception {
		ToolboxServer.start();
		m_from = PrinterStandIn.start("127.0.0.31", new File("stubs/printers/CydeDor"));
		m_to = PrinterStandIn.start("127.0.0.32", new File("stubs/printers/CydeDor"));
		// One enumeration response per queue, then a finished marker, so both printers appear as
		// queues of the one PC.
		EnumerationData.addEnumeration(PC, "Response:Enumerate\n" + ToolboxServer.queue("Fax A", "hp LaserJet bfi PCL 6", "127.0.0.31") + "Response:Enumerate\n"
				+ ToolboxServer.queue("Fax B", "hp LaserJet bfi PCL 6", "127.0.0.32") + "Response:Enumerate\nfinished\n");
		// Shared by every request() call, so all requests run in one session.
		m_browser = new ToolboxServer.Browser(PC, true);
		// the Advanced button of the settings file: its cat=1&pos=
		Device device = new Device("CydeDor", "127.0.0.31", "1", Preferences.getValue("HomePath"), "NETWORK", null, null);
		// Element "1" of the layout is the category that cat=1 names in the request paths.
		CategoryAttribute category = (CategoryAttribute) ((LayoutAttribute) device.getElement("SynthesizerAttribute")).getElement("1");
		// Scans positions 0, 1, 2 and so on until one has an xmlTreeURL element; there is no upper
		// bound, so such an element must exist.
		for (int pos = 0; m_position == null; pos++) {
			if (((Attribute) category.getElement(String.valueOf(pos))).getElement("xmlTreeURL") != null) {
				m_position = String.valueOf(pos);
			}
		}
	}

	@AfterClass
	public static void stop() {
		m_from.stop();
		m_to.stop();
	}

	@Test
	public void settingsSavedFromOnePrinterAreRestoredToAnother() throws Exception {
		// Skipped rather than failed on a headless JVM, where a FileDialog cannot be shown.
		Assume.assumeFalse("the Save dialog needs an X display (xvfb-run)", GraphicsEnvironment.isHeadless());
		// Set before any dialog appears; in the JDK's X11 toolkit this turns off the GTK file
		// dialog.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
		// These three values on the source printer must appear in the saved file and then on the
		// target.
		m_from.set(FAX_TASKS, "FaxForwarding.FaxForwardEnabled", "1");
		m_from.set(FAX_TASKS, "FaxForwarding.FaxForwardNumber", "555 0199");
		m_from.set("/hp/device/config.xml", "PrintQuality.EconoMode", "On");
		// The Advanced page comes first, and its form must post to the save action at the same
		// position.
		String form = request("/controller/synthesizer/127.0.0.31/servlet.controller?synthesizer=Advanced.jsp&advDevice=127.0.0.31&cat=1&pos="
				+ m_position + "&menu=0", null);
		assertTrue(form, form.contains("action=\"servlet.controller?deviceSettings=save&advDevice=127.0.0.31&cat=1&pos=" + m_position + "&menu=0\""));
		File file = new File("target/device-settings/faxB.tbx").getAbsoluteFile();
		file.getParentFile().mkdirs();
		// Removes the file left by an earlier run, so the read below sees only this save.
		file.delete();
		// Must start before the save request, because that request brings up the dialog the
		// watcher is polling for.
		pressSaveIn(file.getParent(), "faxB");
		request(settings("save", "127.0.0.31"), null);
		// Read as UTF-8 and posted back unchanged as the restore upload.
		String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("<Setting name=\"FaxForwardNumber\">555 0199</Setting>"));

		String page = request(settings("restore", "127.0.0.32"), saved);
		assertEquals("1", m_to.value(FAX_TASKS, "FaxForwarding.FaxForwardEnabled"));
		assertEquals("555 0199", m_to.value(FAX_TASKS, "FaxForwarding.FaxForwardNumber"));
		assertEquals("On", m_to.value("/hp/device/config.xml", "PrintQuality.EconoMode"));
		assertTrue(page, page.contains("The settings were restored to the device."));
	}

	@Test
	public void aFileThatIsNotASettingsFileIsRefused() throws Exception {
		// Post count before the uploads; if it is equal afterwards, neither bad file reached the
		// printer.
		int posts = m_to.posts().size();
		String page = request(settings("restore", "127.0.0.32"), "FaxForwardNumber=555 0100");
		assertTrue(page, page.contains("The file is not a device settings file."));
		// Still refused: a DeviceSettings root with a Setting element is not enough to pass.
		page = request(settings("restore", "127.0.0.32"), "<DeviceSettings><Setting name=\"FaxForwardNumber\">1</Setting></DeviceSettings>");
		assertTrue(page, page.contains("The file is not a device settings file."));
		assertEquals(posts, m_to.posts().size());
	}

	private static String settings(String option, String address) {
		return "/controller/synthesizer/" + address + "/servlet.controller?deviceSettings=" + option + "&advDevice=" + address
				+ "&cat=1&pos=" + m_position + "&menu=0";
	}

	/**
	 * Chooses folder/name in the Save dialog when it shows, and presses Save.
	 */
	private static void pressSaveIn(final String folder, final String name) {
		// Runs apart from the test thread, which is busy in the save request, and polls every 100
		// ms.
		new Thread("Save dialog") {
			public void run() {
				try {
					while (true) {
						for (Window window : Window.getWindows()) {
							// Only a visible FileDialog that already has children, so saveButton()
							// has something to search.
							if (window instanceof FileDialog && window.isShowing() && window.getComponentCount() > 0) {
								final FileDialog dialog = (FileDialog) window;
								// Components are touched on the event dispatch thread;
								// invokeAndWait returns once the Save event has been dispatched.
								EventQueue.invokeAndWait(new Runnable() {
									public void run() {
										dialog.setDirectory(folder);
										dialog.setFile(name);
										Button save = saveButton(dialog);
										// Fires the button's action directly instead of a click;
										// if no Save button is found, save is null and the
										// resulting exception lands in the catch below.
										save.dispatchEvent(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, save.getActionCommand()));
									}
								});
								return;
							}
						}
						Thread.sleep(100);
					}
				} catch (Exception e) {
					// Errors are only printed, so a failure here shows up later, when the saved
					// file is read.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Depth-first search for a Button labelled Save; a match nested inside an earlier component
	 * wins, and null means none was found.
	 */
	private static Button saveButton(Container container) {
		for (Component component : container.getComponents()) {
			Button button = (component instanceof Container) ? saveButton((Container) component) : null;
			if (component instanceof Button && ((Button) component).getLabel().equals("Save")) {
				button = (Button) component;
			}
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	/**
	 * GETs a Toolbox path in the test's session, or POSTs a file to it as a form upload.
	 */
	private static String request(String path, String file) throws Exception {
		// A null file gives a GET; otherwise the body is one part named settingsFile between tbx
		// boundaries, with the file text after a blank line.
		return m_browser.get(path, "multipart/form-data; boundary=tbx", (file == null) ? null
				: "--tbx\r\nContent-Disposition: form-data; name=\"settingsFile\"; filename=\"a.tbx\"\r\n\r\n" + file + "\r\n--tbx--\r\n");
	}
}
