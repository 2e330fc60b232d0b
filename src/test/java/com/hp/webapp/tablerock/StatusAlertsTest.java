package com.hp.webapp.tablerock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * Status alerts while printing (J19), alert settings and their page (J20), the alerts
 * summary (J21), the alert dialog tester (J23) and the control panel messages
 * (J16), through status client sockets and printer stand-ins. Printers
 * (hp LaserJet 1300) at 127.0.0.41, .45 and .46, an hp LaserJet 1150 at .42;
 * the PCs are .43, .44, .47, .48 and .49. An hp LaserJet 9055 (alerts read
 * by XMLAlertsHandler2) at 127.0.0.114 and its PC .113.
 */
public class StatusAlertsTest {

	private static final String ALERTS = "/hp/device/alerts.xml";

	private static ServletContext m_context;
	private static List m_printers = new ArrayList();

	@BeforeClass
	public static void start() throws Exception {
		m_context = ToolboxServer.start();
		String[] lj1300 = { "127.0.0.41", "127.0.0.45", "127.0.0.46" };
		for (int i = 0; i < lj1300.length; i++) {
			PersistenceManager.SaveObject("alertsPollRate", "200", lj1300[i]);
			m_printers.add(PrinterStandIn.start(lj1300[i], new File("stubs/printers/zalmeLin")));
		}
		m_printers.add(PrinterStandIn.start("127.0.0.42", new File("stubs/printers/hp_LaserJet_OzFW")));
		PersistenceManager.SaveObject("alertsPollRate", "200", "127.0.0.114");
		m_printers.add(PrinterStandIn.start("127.0.0.114", new File("stubs/printers/jalsaZo")));
	}

	@AfterClass
	public static void stop() {
		for (int i = 0; i < m_printers.size(); i++) {
			((PrinterStandIn) m_printers.get(i)).stop();
		}
	}

	private static PrinterStandIn printer(int i) {
		return (PrinterStandIn) m_printers.get(i);
	}

	@Test
	public void printingShowsThePrintersAlertsUntilItsQueuesAreIdle() throws Exception {
		StatusClient pc = new StatusClient("127.0.0.43");
		pc.send("LOCALE en_US");
		pc.enumerate("Office|127.0.0.41");
		// The alert below is pushed only after the queue is reported as printing.
		pc.send(queue("PRINTING", "Office", "127.0.0.41"));
		printer(0).set(ALERTS, "DeviceReady", "0");
		// Clearing ready and raising entry 4 of the printer alerts gives the alert that the
		// assertions read as a paper jam.
		printer(0).raise(ALERTS, "Alerts.PrinterAlerts", 4);
		// Waits for the first ALERT SHOW and skips anything before it, such as ALERTS_ON_OFF.
		List jam = pc.next("ALERT SHOW");
		assertTrue(jam.contains("Severity=ERROR"));
		assertTrue(jam.contains("NotifyBy=POP-UP_SYSTRAY"));
		assertTrue(jam.contains("PrinterName=Office"));
		assertTrue(jam.contains("DriverName=hp LaserJet 1300"));
		assertTrue(jam.contains("PortName=127.0.0.41"));
		assertTrue(jam.contains("ShortDescription=Paper jam"));
		assertTrue(jam.contains("HelpURLText=Help"));
		assertTrue(jam.contains("Caption=HP Device Alert"));

		String summary = get("127.0.0.43", "/controller/alSummary/AlertsSummary.jsp?alSummary=display");
		assertTrue(summary.contains("Paper jam"));
		// The summary links to the device's alerts page (cat=1, pos=0).
		assertTrue(summary.contains("/Toolbox/controller/device/127.0.0.41/DeviceContent.jsp?device=127.0.0.41&cat=1&pos=0"));

		printer(0).clear(ALERTS, "Alerts.PrinterAlerts", 4);
		// Matches any ALERT, so the next check fails if another SHOW arrives before the retract.
		List retract = pc.next("ALERT");
		assertEquals("ALERT RETRACT", retract.get(0));
		// The second line of a SHOW and of its RETRACT must match, which ties the retract to the
		// shown alert.
		assertEquals(jam.get(1), retract.get(1));

		// Pausing the queue is an alert of its own, and setting the queue idle retracts it as
		// Id=1.
		pc.send(queue("PAUSED", "Office", "127.0.0.41"));
		assertTrue(pc.next("ALERT SHOW").contains("ShortDescription=Print queue paused"));
		pc.send(queue("IDLE", "Office", "127.0.0.41"));
		assertTrue(pc.next("ALERT RETRACT").contains("Id=1"));

		// The device keeps counting as printing after the queue is idle, until the printer is
		// ready again.
		ClientAlertsDevice device = clientAlerts("127.0.0.43").getClientAlertsDevice("127.0.0.41");
		assertTrue(device.isPrinting());
		printer(0).set(ALERTS, "DeviceReady", "1");
		// Polls at most 50 times, 100 ms apart, so it waits about 5 s for the ready state to be
		// read.
		for (int i = 0; i < 50 && device.isPrinting(); i++) {
			Thread.sleep(100);
		}
		assertFalse(device.isPrinting());
		pc.close();
	}

	@Test
	public void aPaperJamOnAPrinterWhoseAlertsAreNamedShowsWithTheModelsTexts() throws Exception {
		StatusClient pc = new StatusClient("127.0.0.113");
		pc.enumerate("Copy room|127.0.0.114|hp LaserJet 9055 PCL 6");
		// Sent with an explicit driver, because queue() always names the 1300 driver.
		pc.send("QUEUE PRINTING", "PrinterName=Copy room", "DriverName=hp LaserJet 9055 PCL 6", "PortName=127.0.0.114");
		// This model's alerts are named flags rather than numbered entries. Setting the flag to 1
		// shows the alert, and removing the key retracts it.
		printer(4).set(ALERTS, "AlertDeviceStatusSupport.PrinterAlerts.PaperJam", "1");
		List jam = pc.next("ALERT SHOW");
		assertTrue(jam.contains("ShortDescription=Paper jam"));
		// The long text comes from the model's own resources.
		assertTrue(jam.contains("LongDescription=Paper is jammed in the hp LaserJet 9055. Open the doors the control panel shows and remove the paper."));
		printer(4).remove(ALERTS, "AlertDeviceStatusSupport.PrinterAlerts.PaperJam");
		assertEquals(jam.get(1), pc.next("ALERT RETRACT").get(1));
		pc.close();
	}

	@Test
	public void alertSettingsChooseTheAlertsAndHowTheyShow() throws Exception {
		StatusClient pc = new StatusClient("127.0.0.44");
		// Declares that the PC supports status alerts before it enumerates.
		pc.send("STATUS ALERTS YES");
		// enumerate returns the ALERTS_ON_OFF line that follows the enumeration.
		assertEquals("ALERTS_ON_OFF ON", pc.enumerate("Desk|127.0.0.45"));
		// the Alerts tab's Set up Status Alerts: no error alerts, supply alerts, the taskbar icon but no pop-up
		String page = ToolboxServer.http("127.0.0.44", "/controller/alPrefs/127.0.0.45/DeviceContent.jsp?alPrefs=display"
				+ "&device=127.0.0.45&cat=1&pos=0", "alertsOnOff=On&supplyAlerts=Yes&alertsNotifySysTrayIcon=Yes&Apply=Apply");
		// The form left out errorAlerts, so the box is drawn without "checked".
		assertTrue(page, page.contains("name=\"errorAlerts\" id=\"errorAlerts\" value=\"Yes\">"));
		assertTrue(page, page.contains("name=\"alertsNotifySysTrayIcon\" id=\"alertsNotifySysTrayIcon\" value=\"Yes\" checked>"));
		assertFalse(page, page.contains("scanToErrorAlerts"));
		// Settings are kept per PC and printer, under the key "PC-printer".
		String kept = (String) PersistenceManager.GetObject("127.0.0.44-127.0.0.45", "127.0.0.45", "127.0.0.44");
		// The kept string joins name^value pairs with "$$". The pop-up option is absent because
		// the form did not send it.
		assertTrue(kept, kept.contains("alertsNotifySysTrayIcon^Yes$$") && !kept.contains("alertsNotifyPopUp"));
		// Consumes the ALERTS_ON_OFF that the settings change pushes, so the next ALERT read is
		// from the printer.
		pc.next("ALERTS_ON_OFF ON");
		pc.send(queue("PRINTING", "Desk", "127.0.0.45"));
		printer(1).raise(ALERTS, "Alerts.PrinterAlerts", 4);
		Thread.sleep(1000);
		// Error alerts are off, so the jam raised a second earlier stays silent. The first ALERT
		// to arrive must be the supply alert, shown on the taskbar icon only.
		printer(1).raise(ALERTS, "Alerts.SPS_Alerts", 1);
		List low = pc.next("ALERT");
		assertEquals("ALERT SHOW", low.get(0));
		assertTrue(low.contains("ShortDescription=Black cartridge low"));
		assertTrue(low.contains("NotifyBy=TASKBAR-ICON"));

		// Waits up to 5 s until the PC's alerts list holds the shown alert, so that switching
		// alerts off has one to retract.
		for (int i = 0; i < 50 && clientAlerts("127.0.0.44").getAlerts().isEmpty(); i++) {
			Thread.sleep(100);
		}
		// the Toolbox Manager's "alerts off" for all the PC's devices
		Client client = ToolboxServer.client("127.0.0.44");
		((SCSystrayIconAlertsOnOff) client.getElement("SystrayIconAlertsOnOff")).elementChange(
				new ElementChangeEvent(this, "SetToolboxAlertsOnOff", null, "Off"));
		// The OFF notice and the retract may arrive in either order, so both are read before
		// either is checked.
		List messages = new ArrayList();
		messages.add(pc.next("").get(0));
		messages.add(pc.next("").get(0));
		assertTrue(messages.toString(), messages.contains("ALERTS_ON_OFF OFF"));
		assertTrue(messages.toString(), messages.contains("ALERT RETRACT"));
		assertTrue(((String) PersistenceManager.GetObject("127.0.0.44-127.0.0.45", "127.0.0.45", "127.0.0.44"))
				.contains("alertsOnOff^Off"));
		printer(1).clear(ALERTS, "Alerts.PrinterAlerts", 4);
		printer(1).clear(ALERTS, "Alerts.SPS_Alerts", 1);
		pc.close();
	}

	@Test
	public void twoPCsPrintingToOnePrinterEachGetTheAlert() throws Exception {
		StatusClient first = new StatusClient("127.0.0.47");
		StatusClient second = new StatusClient("127.0.0.48");
		first.enumerate("Hall|127.0.0.46");
		second.enumerate("Hall 2|127.0.0.46");
		first.send(queue("PRINTING", "Hall", "127.0.0.46"));
		printer(2).raise(ALERTS, "Alerts.PrinterAlerts", 8);
		// The first PC gets the alert as soon as it prints.
		assertTrue(first.next("ALERT SHOW").contains("ShortDescription=Door open"));
		second.send(queue("PRINTING", "Hall 2", "127.0.0.46"));
		// The second PC gets the same printer's alert once its own queue prints, under its own
		// printer name.
		List door = second.next("ALERT SHOW");
		assertTrue(door.contains("ShortDescription=Door open"));
		assertTrue(door.contains("PrinterName=Hall 2"));
		printer(2).clear(ALERTS, "Alerts.PrinterAlerts", 8);
		// Clearing the entry retracts the alert on both PCs.
		first.next("ALERT RETRACT");
		second.next("ALERT RETRACT");
		first.close();
		second.close();
	}

	@Test
	public void aQueuePausedAndResumedBeforePrintingShowsNothing() throws Exception {
		StatusClient pc = new StatusClient("127.0.0.49");
		pc.enumerate("Lobby|127.0.0.46");
		pc.send(queue("PAUSED", "Lobby", "127.0.0.46"));
		pc.send(queue("IDLE", "Lobby", "127.0.0.46"));
		// next("") returns the very next message. A VERSION reply right after the paused and idle
		// queue proves that no ALERT was sent for a queue that never printed.
		pc.send("VERSION 1");
		assertEquals("VERSION 100", pc.next("").get(0));
		pc.close();
	}

	@Test
	public void alertDialogTesterSendsTheModelsAlerts() throws Exception {
		StatusClient pc = new StatusClient("127.0.0.49");
		// A VERSION round trip makes sure the connection is handled before the tester page pushes
		// to it.
		pc.send("VERSION 1");
		pc.next("VERSION");
		get("127.0.0.49", "/controller/alDialogTester/AlertDialogTester.jsp?selLocale=en_US&deviceModel=hp+LaserJet+9055"
				+ "&AlertCategory=PrinterAlertsDiffConnectionStr");
		// Before its alerts, the tester sends the systray texts, whose URL points at the PC's own
		// address.
		assertTrue(pc.next("SYSTRAY_TEXT").contains("DefaultURL=http://127.0.0.49:5225/Toolbox/ToolBox.jsp"));
		// The category gives two alerts: one for a network port and one for a port named LPT1.
		List net = pc.next("ALERT SHOW");
		assertTrue(net.contains("PortName=LPT1"));
		assertTrue(net.contains("LongDescription=The hp LaserJet 9055 does not answer on the network. Check its network cable and that it is on."));
		assertTrue(pc.next("ALERT SHOW").contains("LongDescription=The hp LaserJet 9055 does not answer. Check its cable and that it is on."));

		get("127.0.0.49", "/controller/alDialogTester/AlertDialogTester.jsp?selLocale=en_US&deviceModel=hp+LaserJet+1300");
		pc.next("SYSTRAY_TEXT");
		List shortTexts = new ArrayList();
		for (int i = 0; i < 11; i++) {
			List alert = pc.next("ALERT SHOW");
			shortTexts.add(alert.get(9));
		}
		assertTrue(shortTexts.toString(), shortTexts.contains("ShortDescription=Paper jam"));
		assertTrue(shortTexts.toString(), shortTexts.contains("ShortDescription=Black cartridge low"));
		pc.close();
	}

	@Test
	public void controlPanelMessagesFromThePrintersAlertTable() throws Exception {
		StatusClient pc = new StatusClient("127.0.0.43");
		pc.send("STATUS ALERTS YES");
		pc.enumerate("Lab|127.0.0.42|hp LaserJet 1150 PCL 6");
		String page = get("127.0.0.43", "/controller/device/127.0.0.42/DeviceContent.jsp?device=127.0.0.42&cat=1&pos=2");
		assertTrue(page, page.contains("Tray low on paper"));
		pc.close();
	}

	/**
	 * The ClientAlerts element of the PC's Client.
	 */
	private static ClientAlerts clientAlerts(String pc) {
		return (ClientAlerts) ToolboxServer.client(pc).getElement("ClientAlerts");
	}

	/**
	 * One QUEUE message. The driver is always the 1300 one.
	 */
	private static String[] queue(String status, String printer, String port) {
		return new String[] { "QUEUE " + status, "PrinterName=" + printer, "DriverName=hp LaserJet 1300 PCL 6", "PortName=" + port };
	}

	/**
	 * GETs a page of the Toolbox as a browser on the PC of the address.
	 */
	private static String get(String from, String path) throws IOException {
		// A null body makes the request a GET.
		return ToolboxServer.http(from, path, null);
	}

	/**
	 * A status client connected from a loopback address of its own; a thread
	 * reads what the Toolbox sends, message by message.
	 */
	private static class StatusClient extends StatusClientConnection implements Runnable {

		/**
		 * Messages the reader thread has read, each a list of lines with the first line first.
		 */
		private LinkedBlockingQueue m_messages = new LinkedBlockingQueue();

		StatusClient(String address) throws IOException {
			// A read timeout of 0 means reads never time out. The reader thread may block for
			// good, and next() bounds the wait instead.
			super(address, 0);
			Thread reader = new Thread(this);
			// A daemon thread, so a blocked reader does not keep the test JVM alive.
			reader.setDaemon(true);
			reader.start();
		}

		/**
		 * Sends the queues ("printer name|port[|driver]") and gives the ALERTS_ON_OFF that follows.
		 */
		String enumerate(String... queues) throws Exception {
			// One ENUM DEVICE block per queue, all sent as a single message.
			List lines = new ArrayList();
			for (int i = 0; i < queues.length; i++) {
				String[] queue = queues[i].split("\\|");
				lines.add("ENUM DEVICE");
				lines.add("PrinterName=" + queue[0]);
				// Without a third field, the 1300 driver is used.
				lines.add("DriverName=" + (queue.length > 2 ? queue[2] : "hp LaserJet 1300 PCL 6"));
				lines.add("PortName=" + queue[1]);
				lines.add("PortNumber=9100");
				lines.add("PortType=NETWORK");
				lines.add("isDefault=FALSE");
			}
			send((String[]) lines.toArray(new String[lines.size()]));
			// Returns that message's first line, such as "ALERTS_ON_OFF ON".
			return (String) next("ALERTS_ON_OFF").get(0);
		}

		/**
		 * The next message whose first line starts with the prefix; the ones before it are skipped.
		 */
		List next(String prefix) throws Exception {
			while (true) {
				// Waits at most 20 s for each message and fails with the prefix it waited for.
				List message = (List) m_messages.poll(20, TimeUnit.SECONDS);
				if (message == null) {
					throw new AssertionError("no message " + prefix);
				}
				// Messages that do not match are dropped, so later calls cannot see them.
				if (((String) message.get(0)).startsWith(prefix)) {
					return message;
				}
			}
		}

		public void run() {
			try {
				while (true) {
					List message = new ArrayList();
					String line = readLine();
					message.add(line);
					// ALERT and SYSTRAY_TEXT messages span lines up to an empty line. Every other
					// first line is queued as a message on its own.
					if (line.startsWith("ALERT ") || line.equals("SYSTRAY_TEXT")) {
						while ((line = readLine()).length() > 0) {
							message.add(line);
						}
					}
					m_messages.add(message);
				}
			} catch (IOException e) {
			}
		}
	}
}
