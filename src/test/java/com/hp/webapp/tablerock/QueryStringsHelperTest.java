package com.hp.webapp.tablerock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.webapp.tablerock.devkit.Device;

import java.io.File;
import java.net.URLDecoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * The header button's action: only for a Jetdirect whose EEPROM version (in
 * the printer's sysDescr, over SNMP) the model's UI configuration lists.
 */
public class QueryStringsHelperTest {

	private static PrinterStandIn m_supported;
	private static PrinterStandIn m_other;

	@BeforeClass
	public static void startPrinters() throws Exception {
		ToolboxServer.start();
		m_supported = PrinterStandIn.start("127.0.0.7", new File("stubs/printers/lanteMex")); // EEPROM V.29.20
		m_other = PrinterStandIn.start("127.0.0.8", new File("stubs/printers/hp_LaserJet_OzFW")); // EEPROM Q.24.09
	}

	@AfterClass
	public static void stopPrinters() throws Exception {
		m_supported.stop();
		m_other.stop();
	}

	@Test
	public void theButtonActionIsBuiltForASupportedJetdirectOnly() throws Exception {
		// The arguments are the model, the address and port 9100, then the Toolbox port and
		// context path that prefix the action path.
		QueryStringsHelper supported = new QueryStringsHelper(new Device("lanteMex", "127.0.0.7", "9100", "", "NETWORK",
				null, null), "5225", "/Toolbox");
		assertTrue(supported.isQueryStringCapableJetDirect());
		// The path is URL-encoded, so it is decoded before its tail is compared.
		assertTrue(URLDecoder.decode(supported.mountButtonActionPath(), "UTF-8").endsWith(
				":5225/Toolbox/controller/proxy/127.0.0.7/DeviceContent.jsp?param=nouse&device=127.0.0.7&cat=0&pos=0"));

		// The model name is the same as above and only the address differs. The result therefore
		// rests on what the printer at that address reports.
		QueryStringsHelper other = new QueryStringsHelper(new Device("lanteMex", "127.0.0.8", "9100", "", "NETWORK", null,
				null), "5225", "/Toolbox");
		assertFalse(other.isQueryStringCapableJetDirect());
	}
}
