/*
 * Tests the fax settings page, the fax setup wizard, the fax receive tasks and the fax pop-ups,
 * each through a StatusClient that acts as a PC. Each StatusClient announces one printer queue
 * over the status protocol and sends browser requests with its own session cookie. Two printers
 * are started, one per StatusClient, so the pop-up tests use a printer apart from the others. The
 * fax header file in the web app's defaults is read before the tests and written back after them,
 * because the settings and wizard tests change it. Tests change shared printer state, so some
 * checks read the printer's current value instead of a fixed one.
 */
package CydeDor.fax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.StatusClientConnection;
import com.hp.webapp.tablerock.ToolboxServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * The fax settings (J27), the fax setup wizard (J28), the fax receive settings
 * and tasks (J29) of the all-in-one stand-in 127.0.0.72, used by the PC
 * 127.0.0.71 (its status client and browser); the fax pop-ups (J34) of the
 * all-in-one 127.0.0.73 at the PC 127.0.0.74.
 */
public class FaxTest {

	private static final String TASKS = "/hp/device/settings_fax_tasks.xml";
	private static final String GENERAL = "/hp/device/settings_fax_general.xml";
	private static PrinterStandIn m_aio;
	private static PrinterStandIn m_popUpAio;
	private static StatusClient m_pc;
	private static StatusClient m_popUpPC;
	/**
	 * The settings tests write this file; m_faxHeaderBefore holds its bytes from before the run.
	 */
	private static Path m_faxHeader = Paths.get("src/main/webapp/defaults/faxHeader.txt");
	private static byte[] m_faxHeaderBefore;

	@BeforeClass
	public static void start() throws Exception {
		ToolboxServer.start();
		// Saved before any test runs, so that stop() can put it back.
		m_faxHeaderBefore = Files.readAllBytes(m_faxHeader);
		m_aio = PrinterStandIn.start("127.0.0.72", new File("stubs/printers/CydeDor"));
		m_popUpAio = PrinterStandIn.start("127.0.0.73", new File("stubs/printers/CydeDor"));
		m_pc = new StatusClient("127.0.0.71", "127.0.0.72");
		m_popUpPC = new StatusClient("127.0.0.74", "127.0.0.73");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Written back first, so the file is restored even if closing a connection throws.
		Files.write(m_faxHeader, m_faxHeaderBefore);
		m_pc.close();
		m_popUpPC.close();
		m_aio.stop();
		m_popUpAio.stop();
	}

	@Test
	public void faxSettingsShowAndSetThePrintersValuesAndTheFaxHeader() throws Exception {
		// GET of the general settings page; its input must show the printer's company name.
		String page = m_pc.http("/controller/device/127.0.0.72/products/CydeDor/fax/faxSynth.jsp?synth=faxGeneral&devRequest=" + GENERAL
				+ "&device=127.0.0.72&cat=3&pos=1", null);
		assertTrue(page, page.contains("name=\"FaxCompanyName\" value=\"Acme Office\""));
		// POST to the page at position 1; a + in a form body decodes to a space, so 555+0110
		// reaches the header file as 555 0110.
		page = m_pc.http(synth("faxGeneral", 1, ""), "Name=Front+Desk&FaxCompanyName=Acme&FaxNumber=555+0110&PhoneNumber=555+0111&RingsToAnswer=3");
		assertTrue(page, page.contains("The settings were sent to the device."));
		assertEquals("Front Desk 3", m_aio.value(GENERAL, "Name") + " " + m_aio.value(GENERAL, "RingsToAnswer"));
		// Documents the POST does not target still read the printer's starting values.
		assertEquals("Head office 5550101", m_aio.value("/hp/device/fax_phonebook.xml", "Entry1.Name") + " " + m_aio.value("/hp/device/faxlog.xml", "Fax.FaxNumber"));
		// The header file keeps one key=value per line for name, company and fax number.
		assertTrue(new String(Files.readAllBytes(m_faxHeader), "UTF-8").contains("Name=Front Desk\nFaxCompanyName=Acme\nFaxNumber=555 0110\n"));
	}

	@Test
	public void setupWizardFinishSendsItsValues() throws Exception {
		// Set to 1 so that the 0 read at the end shows the wizard's finish step also sent
		// ReceiveToPC.
		m_aio.set(TASKS, "ReceiveToPC", "1");
		String page = m_pc.http("/controller/device/127.0.0.72/products/CydeDor/fax/faxSynth.jsp?synth=faxSetup&devRequest=" + GENERAL
				+ "&device=127.0.0.72&cat=3&pos=3", null);
		// The rings field must show whatever the printer holds now, which an earlier test may have
		// changed.
		assertTrue(page, page.contains("name=\"RingsToAnswer\" value=\"" + m_aio.value(GENERAL, "RingsToAnswer") + "\""));
		// Each step posts the previous step's fields and asks for the next page through
		// altContent: rings, then finish, then done.
		page = m_pc.http(synth("faxSetup", 3, "fax/faxSetup/faxSetupRings.jsp"), "seenUI=1&Name=Wizard&FaxCompanyName=W&FaxNumber=555+0120&PhoneNumber=555+0121&RingsToAnswer=5");
		assertTrue(page, page.contains("name=\"seenRP\""));
		// RingsToAnswer 2 here replaces the 5 given in the first step; the final check expects 2.
		page = m_pc.http(synth("faxSetup", 3, "fax/faxSetup/faxSetupFinish.jsp"), "seenRP=1&RingsToAnswer=2");
		assertTrue(page, page.contains("<td>Wizard</td>"));
		// finished=true sends the collected values; the checks expect Name Wizard, rings 2 and
		// ReceiveToPC 0 on the printer.
		page = m_pc.http(synth("faxSetup", 3, "fax/faxSetup/faxSetupDone.jsp"), "finished=true");
		assertTrue(page, page.contains("The fax settings were sent to the device."));
		assertEquals("Wizard 2 0", m_aio.value(GENERAL, "Name") + " " + m_aio.value(GENERAL, "RingsToAnswer") + " " + m_aio.value(TASKS, "ReceiveToPC"));
		assertTrue(new String(Files.readAllBytes(m_faxHeader), "UTF-8").contains("Name=Wizard\n"));
	}

	@Test
	public void setupWizardStepBackAndCancel() throws Exception {
		// Post count before the wizard; going back and cancelling must send nothing to the
		// printer.
		int posts = m_aio.posts().size();
		String step1 = synth("faxSetup", 3, "fax/faxSetup/faxSetup.jsp");
		// thisURL carries step one's path with & escaped as %26, so it stays one form value; the
		// page must offer a goBack button aimed at that path.
		String page = m_pc.http(synth("faxSetup", 3, "fax/faxSetup/faxSetupRings.jsp"), "seenUI=1&Name=Back&thisURL=" + step1.replace("&", "%26"));
		assertTrue(page, page.contains("name=\"goBack\" value=\"true\" formaction=\"" + step1 + "\""));
		// Going back keeps the Name entered in the first step.
		page = m_pc.http(step1, "goBack=true&RingsToAnswer=4");
		assertTrue(page, page.contains("name=\"Name\" value=\"Back\""));
		// After the cancel, the finish page shows an empty name cell and no back button, so the
		// collected values were dropped.
		page = m_pc.http(synth("faxSetup", 3, "fax/faxSetup/faxSetupDone.jsp"), "canceled=true");
		assertTrue(page, page.contains("The fax setup was canceled"));
		page = m_pc.http(synth("faxSetup", 3, "fax/faxSetup/faxSetupFinish.jsp"), "seenRP=1");
		assertTrue(page, page.contains("<td></td>") && !page.contains("name=\"goBack\""));
		assertEquals(posts, m_aio.posts().size());
	}

	@Test
	public void receiveSettingsAndFaxTasksOnThePrinter() throws Exception {
		String tasks = "/controller/faxTask/127.0.0.72/DeviceContent.jsp?faxTaskRequest=" + TASKS
				+ "&devRequest=/hp/device/set_config.html&device=127.0.0.72&cat=3&pos=2";
		// Receive mode 2 with a forward number must leave forwarding enabled on the printer with
		// that number.
		String page = m_pc.http(tasks, "FaxReceiveMode=2&FaxForwardNumber=555+0130&FaxMasterHostID=127.0.0.71");
		assertEquals("1 555 0130", m_aio.value(TASKS, "FaxForwarding.FaxForwardEnabled") + " " + m_aio.value(TASKS, "FaxForwarding.FaxForwardNumber"));
		assertTrue(page, page.contains("name=\"FaxReceiveMode\" value=\"2\" checked"));
		// A one-page fax arrives at the printer; the second argument is the page count, as the log
		// tests show.
		m_aio.fax("555-0131", 1);
		// The printed count before button 1, which must raise it by exactly one.
		String printed = m_aio.value("/hp/device/notifications.xml", "FaxPrinted");
		m_pc.http(tasks, "ButtonPressValue=1");
		assertEquals(Integer.parseInt(printed) + 1, Integer.parseInt(m_aio.value("/hp/device/notifications.xml", "FaxPrinted")));
		m_pc.http(tasks, "ButtonPressValue=2");
		assertEquals("0", m_aio.value(TASKS, "StoredFaxes"));
		// The app button makes the server send this PC's status connection an APPNAMENPARAMS line
		// ending in the fax program's name and a space.
		m_pc.http(tasks, "FaxAppButtonPressValue=99");
		assertTrue(m_pc.nextLine("APPNAMENPARAMS").endsWith("hppgfax.exe "));
	}

	@Test
	public void aFaxPrintedOnThePrinterIsAPopUpWhenAsked() throws Exception {
		// Mode 0 with this PC as master and the printed-fax message switched on.
		m_popUpPC.http(popUpTasks(), "FaxReceiveMode=0&FaxMasterHostID=127.0.0.74&DisplayMessageFaxPrinted=1");
		m_popUpAio.fax("555-0140", 2);
		// Blocks until an ALERT SHOW message for this printer arrives.
		String popUp = m_popUpPC.popUp("127.0.0.73");
		assertTrue(popUp, popUp.contains("Severity=NOTIFICATION\r\n") && popUp.contains("ShortDescription=Fax Printed\r\n"));
	}

	@Test
	public void twoSavesOfDifferentPopUpChoicesBothStay() throws Exception {
		m_popUpPC.http(popUpTasks(), "FaxReceiveMode=0&FaxMasterHostID=127.0.0.74&DisplayMessageFaxPrinted=1");
		// The second save adds DisplayMessageFaxActivity; both pop-ups must still arrive, so the
		// second save keeps the first choice.
		m_popUpPC.http(popUpTasks(), "FaxReceiveMode=0&FaxMasterHostID=127.0.0.74&DisplayMessageFaxPrinted=1&DisplayMessageFaxActivity=1");
		m_popUpAio.fax("555-0150", 3);
		// Two pop-ups are read in turn, and the check accepts them in either order.
		String popUps = m_popUpPC.popUp("127.0.0.73") + m_popUpPC.popUp("127.0.0.73");
		assertTrue(popUps, popUps.contains("ShortDescription=Fax Printed") && popUps.contains("ShortDescription=Fax Activity"));
	}

	private static String popUpTasks() {
		return "/controller/faxTask/127.0.0.73/DeviceContent.jsp?faxTaskRequest=" + TASKS
				+ "&devRequest=/hp/device/set_config.html&device=127.0.0.73&cat=3&pos=2";
	}

	/**
	 * The page of a fax dispatchee that shows or takes the printer's values.
	 */
	private static String synth(String moniker, int pos, String altContent) {
		// For example, faxSetup at 3 with altContent fax/faxSetup/faxSetupDone.jsp gives
		// /Toolbox/controller/faxSetup/…/servlet.controller?faxSetup=DeviceContent.jsp&…&pos=3&altContent=fax/faxSetup/faxSetupDone.jsp;
		// an empty altContent adds nothing.
		return "/Toolbox/controller/" + moniker + "/127.0.0.72/servlet.controller?" + moniker
				+ "=DeviceContent.jsp&synthesizer=DeviceContent.jsp&advDevice=127.0.0.72&devRequest=/hp/device/set_config.html&cat=3&pos=" + pos
				+ (altContent.length() > 0 ? "&altContent=" + altContent : "");
	}

	/**
	 * A PC: its status client, with the one printer of its queue, and its browser.
	 */
	private static class StatusClient extends StatusClientConnection {

		private String m_address;
		/**
		 * Session cookie from the last Set-Cookie seen, sent with each later request; null until
		 * the first one.
		 */
		private String m_cookie;

		StatusClient(String address, String printer) throws IOException {
			super(address, 30000);
			m_address = address;
			// Asks for alerts, enumerates one queue whose port is the printer, then sends VERSION
			// 1 and waits for the VERSION reply, so the connection is ready before any test.
			send("STATUS ALERTS YES", "", "ENUM DEVICE", "PrinterName=Fax " + printer, "DriverName=hp LaserJet bfi PCL 6", "PortName=" + printer,
					"PortNumber=9100", "PortType=NETWORK", "isDefault=TRUE", "isShared=FALSE", "", "VERSION 1");
			nextLine("VERSION");
		}

		/**
		 * The next pop-up (ALERT SHOW) of the printer: its lines.
		 */
		String popUp(String printer) throws IOException {
			StringBuffer message = new StringBuffer();
			// Skips ALERT SHOW messages of other printers; blocks while no matching message
			// arrives.
			while (message.indexOf("PortName=" + printer + "\r\n") < 0) {
				// Cleared each round, so only the matching message is returned.
				message.setLength(0);
				nextLine("ALERT SHOW");
				for (String line : readMessage()) {
					message.append(line).append("\r\n");
				}
			}
			return message.toString();
		}

		/**
		 * A GET (form null) or a form POST of the PC's browser; the page's text.
		 */
		String http(String path, String form) throws IOException {
			// A /Toolbox prefix (8 characters) is stripped, so /Toolbox/controller/x is sent as
			// /controller/x.
			String page = ToolboxServer.http(m_address, path.startsWith("/Toolbox") ? path.substring(8) : path, m_cookie, ToolboxServer.Browser.FORM, form);
			int cookie = page.indexOf("Set-Cookie: ");
			// A Set-Cookie found at index 0 is ignored; the value runs from after the 12
			// characters of "Set-Cookie: " up to the next ';', so "Set-Cookie: id=abc; Path=/"
			// gives id=abc.
			if (cookie > 0) {
				m_cookie = page.substring(cookie + 12, page.indexOf(';', cookie));
			}
			return page;
		}
	}
}
