package com.hp.webapp.tablerock;

import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.devkit.EnumerationData;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

import standin.PrinterStandIn;

/**
 * The instant support page (J15) of the PC 127.0.0.35's all-in-one
 * 127.0.0.34, from its Advanced pages: the report built from the printer's
 * instant support page.
 */
public class InstantSupportTest {

	/**
	 * Address of the PC. Both the enumeration and the browser use it, so the request comes from
	 * the PC that owns the printer.
	 */
	private static final String PC = "127.0.0.35";
	private static PrinterStandIn m_printer;
	private static ToolboxServer.Browser m_browser;

	@BeforeClass
	public static void start() throws Exception {
		ToolboxServer.start();
		m_printer = PrinterStandIn.start("127.0.0.34", new File("stubs/printers/CydeDor"));
		// One "Response:Enumerate" block lists the queue, and a second block holding only
		// "finished" ends the enumeration for this PC.
		EnumerationData.addEnumeration(PC, "Response:Enumerate\n" + ToolboxServer.queue("Support AIO", "hp LaserJet bfi PCL 6", "127.0.0.34", true)
				+ "Response:Enumerate\nfinished\n");
		// Built after the enumeration is registered, so its requests come from a PC that already
		// lists the printer.
		m_browser = new ToolboxServer.Browser(PC, true);
	}

	@AfterClass
	public static void stop() {
		m_printer.stop();
	}

	@Test
	public void reportHoldsThePrintersEventLogTraysAndSupplies() throws Exception {
		m_printer.set("/hp/device/instant_support.xml", "Supply1_Percent_Remaining", "41");
		String page = m_browser.get("/controller/synthesizer/127.0.0.34/servlet.controller?synthesizer=Advanced.jsp&advDevice=127.0.0.34"
				+ "&cat=0&pos=1&menu=0&devRequest=/hp/device/instant_support.xml&urlType=GET_POST");
		assertTrue(page, page.contains("<FORM ACTION=\"https://www.vendor.example/post-embed/myprinter\" METHOD=\"POST\">"));
		// The report sits in a hidden field's VALUE with its tags escaped. Unescaping &lt; and
		// &gt; lets the checks below match raw tags.
		String report = page.substring(page.indexOf("NAME=\"XML_string\" VALUE=\"")).replace("&lt;", "<").replace("&gt;", ">");
		assertTrue(report, report.contains("<Printers><XML_Version>1.0</XML_Version><Printer_Number>C9999A</Printer_Number>"));
		assertTrue(report, report.contains("<Event_Log><Max_Event_Log_Entries>50</Max_Event_Log_Entries><Number_Of_Events>2</Number_Of_Events>"
				+ "<Event><Event_Number>2</Event_Number><Event_Code>79.00.01</Event_Code><Page_Count>14877</Page_Count>"
				+ "<Description>Critical firmware error</Description></Event><Event><Event_Number>1</Event_Number>"
				+ "<Event_Code>13.0A.01</Event_Code><Page_Count>15102</Page_Count><Description>Paper jam in the paper path</Description></Event></Event_Log>"));
		assertTrue(report, report.contains("<Paper_Trays_and_Options><Default_Paper_Size>LETTER</Default_Paper_Size><Paper_Trays>"
				+ "<Tray><Tray_Number>1</Tray_Number><Size>LETTER</Size></Tray><Tray><Tray_Number>2</Tray_Number><Size>A4</Size></Tray></Paper_Trays>"
				+ "<Output_Bins><Bin><Bin_Number>1</Bin_Number><Name>Face-down bin</Name><Capacity>125</Capacity></Bin></Output_Bins>"));
		// The trailing quote checks that the attribute value ends right after </Printers>.
		assertTrue(report, report.contains("<Supplies><Supply><Supply_Number>1</Supply_Number><Name>Black print cartridge</Name>"
				+ "<Part_Number>Q2613A</Part_Number><Percent_Remaining>41</Percent_Remaining></Supply></Supplies></Printers>\""));
		// Cuts from "<Printers>" through the end of "</Printers>" (11 characters) and parses it. A
		// report that is not well-formed throws and fails the test.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(report.substring(report.indexOf("<Printers>"),
				report.indexOf("</Printers>") + 11))));
	}
}
