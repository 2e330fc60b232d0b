/*
 * Tests reading, editing, deleting and importing fax phone book entries on three printers, each
 * used by its own tests and queued on one PC whose single browser session makes every request.
 * book() sends a GET when its form string starts with & and a form POST otherwise, and
 * importFile() posts a multipart body holding the file kind and the file. Results are checked by
 * reading entry fields straight from the printer's phone book document, where a removed entry
 * reads as an empty string.
 */
package CydeDor.fax.faxPhoneBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.ToolboxServer;
import com.hp.webapp.tablerock.devkit.EnumerationData;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * The fax phone book of a CydeDor printer stand-in, through the faxPhoneBook
 * and faxPhoneBookImport controllers (J32, J33), from a PC's browser session.
 * Each test has its own printer.
 */
public class FaxPhoneBookTest {

	private static final String PC = "127.0.0.92";
	private static final String BOOK = "/hp/device/fax_phonebook.xml";
	/**
	 * Index i matches the i-th address in start(), so index 1 is the import printer and index 2
	 * the last one.
	 */
	private static PrinterStandIn[] m_printers = new PrinterStandIn[3];
	private static ToolboxServer.Browser m_browser;

	@BeforeClass
	public static void start() throws Exception {
		ToolboxServer.start();
		String[] printers = { "127.0.0.91", "127.0.0.93", "127.0.0.94" };
		StringBuffer enumeration = new StringBuffer();
		for (int i = 0; i < printers.length; i++) {
			m_printers[i] = PrinterStandIn.start(printers[i], new File("stubs/printers/CydeDor"));
			// Each queue's response ends with an end line; the finished line is added after the
			// loop.
			enumeration.append("Response:Enumerate\n" + ToolboxServer.queue("Fax " + i, "hp LaserJet bfi PCL 6", printers[i]) + "end\n");
		}
		PersistenceManager.SaveObject(PC + "-SupportsStatusAlerts", Boolean.TRUE);
		EnumerationData.addEnumeration(PC, enumeration + "Response:Enumerate\nfinished\n");
		m_browser = new ToolboxServer.Browser(PC, true);
	}

	@AfterClass
	public static void stop() {
		for (int i = 0; i < m_printers.length; i++)
			m_printers[i].stop();
	}

	private static String book(String printer, String form) throws Exception {
		String path = "/controller/faxPhoneBook/" + printer + "/DeviceContent.jsp?device=" + printer + "&cat=3&pos=0";
		// A leading & appends the string to the query as a GET, for example &refresh=true;
		// anything else, such as deleteAll=true, is posted as the form.
		return form.startsWith("&") ? m_browser.get(path + form) : m_browser.get(path, form);
	}

	private static String importFile(String printer, String type, String file) throws Exception {
		// Opening of each multipart part; two parts follow, faxPhoneBookType and then
		// faxPhoneBookInfo with the file, between b15 boundaries.
		String part = "--b15\r\nContent-Disposition: form-data; name=\"";
		return m_browser.get("/controller/faxPhoneBookImport/" + printer + "/DeviceContent.jsp?device=" + printer + "&cat=3&pos=0",
				"multipart/form-data; boundary=b15", part + "faxPhoneBookType\"\r\n\r\n" + type + "\r\n" + part
						+ "faxPhoneBookInfo\"; filename=\"book\"\r\n\r\n" + file + "\r\n--b15--\r\n");
	}

	@Test
	public void phoneBookReadEditedAndDeleted() throws Exception {
		String p = "127.0.0.91";
		PrinterStandIn printer = m_printers[0];
		// refresh=true reads the book from the printer; the page must show its starting entries.
		assertTrue(book(p, "&refresh=true").contains("<td>Head office</td>\n<td>555 0100</td>"));
		assertTrue(m_browser.get("/controller/faxPhoneBook/" + p + "/DeviceTextMap.jsp?refresh=true&device=" + p + "&cat=3&pos=0&textMap=true")
				.contains("<td>Warehouse</td>\n<td>555 0142</td>"));
		book(p, "individual=new&Entry_Num=5&Contact_Name=Sales&Fax_Number=555+0200");
		assertEquals("Sales", printer.value(BOOK, "Entry5.Name"));
		book(p, "individual=edit&editEntry=5&Entry_Num=5&Contact_Name=Sales&Fax_Number=555+0201");
		assertEquals("555 0201", printer.value(BOOK, "Entry5.Number"));
		// Changing Entry_Num while editing entry 5 moves it: entry 5 is emptied and entry 6 holds
		// it.
		book(p, "individual=edit&editEntry=5&Entry_Num=6&Contact_Name=Sales&Fax_Number=555+0201");
		assertEquals("", printer.value(BOOK, "Entry5.Name"));
		assertEquals("555 0201", printer.value(BOOK, "Entry6.Number"));
		// Group of entries 1 and 6; the check expects the first and sixth characters of Group to
		// be 1.
		book(p, "group=new&Entry_Num=10&Contact_Name=All&Select_Entry=1&Select_Entry=6");
		assertTrue(printer.value(BOOK, "Entry10.Group").startsWith("100001000"));
		book(p, "group=edit&editEntry=10&Entry_Num=10&Contact_Name=Two&Select_Entry=2");
		// Type reads 1 for this group entry, while an imported individual entry later reads 0.
		assertEquals("1", printer.value(BOOK, "Entry10.Type"));
		assertTrue(printer.value(BOOK, "Entry10.Group").startsWith("01000"));
		// A non-numeric entry number is refused with an error.
		assertTrue(book(p, "individual=new&Entry_Num=abc&Contact_Name=Carl").contains("Invalid Entry Data"));
		// One tab-separated line per entry holding number, name, fax number and a fourth field,
		// which is 2 for group Two, followed by a blank line.
		assertEquals("1\tHead office\t555 0100\t\n2\tWarehouse\t555 0142\t\n6\tSales\t555 0201\t\n10\tTwo\t\t2\n\n",
				book(p, "&getPhoneBookList=true"));
		// Deletes entries 1 and 6 only, so entry 2 stays.
		book(p, "deleteEntries=true&Select_Entry=1&Select_Entry=6");
		assertEquals("", printer.value(BOOK, "Entry1.Name"));
		assertEquals("Warehouse", printer.value(BOOK, "Entry2.Name"));
		book(p, "deleteAll=true");
		assertEquals("", printer.value(BOOK, "Entry2.Name"));
		assertEquals("", printer.value(BOOK, "Entry10.Name"));
	}

	@Test
	public void importedFilesOfEachKindShownAndAdded() throws Exception {
		String p = "127.0.0.93";
		// A header row, then one contact whose name fields are joined as Ann Lee; the row offers 3
		// as its number.
		String page = importFile(p, "msOutlook", "\"First Name\",\"Middle Name\",\"Last Name\",\"Business Fax\"\r\n\"Ann\",\"\",\"Lee\",\"555 0301\"\r\n");
		assertTrue(page, page.contains("value=\"3\">3</td>\n<td><input type=\"text\" name=\"importEntryName\" size=\"30\" value=\"Ann Lee\">"));
		assertTrue(page.contains("value=\"555 0301\""));
		page = importFile(p, "outlookExpress", "Name,E-mail Address,Business Fax\r\nBob Stone,bob@example.com,555 0302\r\n");
		assertTrue(page.contains("value=\"Bob Stone\""));
		page = importFile(p, "vCard", "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Carl Day\r\nTEL;WORK;FAX:555 0303\r\nEND:VCARD\r\n");
		assertTrue(page.contains("value=\"Carl Day\"") && page.contains("value=\"555 0303\""));
		book(p, "individual=newMulti&importEntryID=3&importEntryName=Carl+Day&importEntryNumber=555+0303");
		assertEquals("Carl Day", m_printers[1].value(BOOK, "Entry3.Name"));
		assertEquals("0", m_printers[1].value(BOOK, "Entry3.Type"));
	}

	@Test
	public void firstFreeEntryNumber() throws Exception {
		book("127.0.0.94", "individual=new&Entry_Num=4&Contact_Name=Four&Fax_Number=555+0400");
		book("127.0.0.94", "&refresh=true");
		// Entry 4 is taken, and after the refresh the new-entry form proposes 3.
		assertTrue(book("127.0.0.94", "&individual=newUI").contains("name=\"Entry_Num\" size=\"4\" value=\"3\">"));
	}

	@Test
	public void importedEntryWithAnEmptyNameOrNumberLeftOut() throws Exception {
		// Three imported rows, of which only row 7 has both a name and a number; 8 lacks a number
		// and 9 a name, and neither is stored.
		book("127.0.0.94", "individual=newMulti&importEntryID=7&importEntryName=Dan&importEntryNumber=555+0700"
				+ "&importEntryID=8&importEntryName=Eve&importEntryNumber=&importEntryID=9&importEntryName=&importEntryNumber=555+0900");
		assertEquals("Dan", m_printers[2].value(BOOK, "Entry7.Name"));
		assertEquals("", m_printers[2].value(BOOK, "Entry8.Name"));
		assertEquals("", m_printers[2].value(BOOK, "Entry9.Number"));
	}

	@Test
	public void fileOfAnUnknownKindRefused() throws Exception {
		// An unknown file kind gives an error and no import rows.
		String page = importFile("127.0.0.93", "lotusNotes", "Name,Business Fax\r\nFay,555 0500\r\n");
		assertFalse(page, page.contains("importEntryName"));
		assertTrue(page, page.contains("class=\"error\""));
	}
}
