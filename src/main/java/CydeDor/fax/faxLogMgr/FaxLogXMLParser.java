/*
 * Fetches a device's fax log page over HTTP, parses it with DOM and turns each fax element into a
 * FaxLogEntry placed by its device log number. Callers check getLastError, which stays null on
 * success, before reading the container; the container is left empty when the page cannot be
 * fetched.
 */
package CydeDor.fax.faxLogMgr;

import CydeDor.fax.IFaxConstants;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a device's fax log, the XML page xmlRequest:
 * <pre>
 * &lt;FaxLog&gt;
 *   &lt;Fax&gt;&lt;FaxLogID&gt;1&lt;/FaxLogID&gt;&lt;FaxType&gt;sent|received&lt;/FaxType&gt;&lt;TimeDate&gt;yyyyMMddHHmmss&lt;/TimeDate&gt;
 *     &lt;FaxNumber/&gt;&lt;Result/&gt;&lt;Pages/&gt;&lt;SWFaxLogID&gt;0&lt;/SWFaxLogID&gt;&lt;/Fax&gt; ...
 * &lt;/FaxLog&gt;
 * </pre>
 * The container holds the faxes at index FaxLogID - 1, then the ones the
 * device has not numbered yet (FaxLogID 0).
 */
public class FaxLogXMLParser implements IFaxConstants
{
	/**
	 * Index i holds the fax whose FaxLogID is i + 1, and numbers missing from the log leave null
	 * slots.
	 */
	protected List m_faxLogContainer = new Vector();
	protected String m_lastError;

	public FaxLogXMLParser(Device device, String xmlRequest)
	{
		HttpRequest request = new HttpRequest(xmlRequest, device);
		if (!request.doGet())
		{
			m_lastError = request.getLastError();
			return;
		}
		try
		{
			Element log = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(request.getResponseStream()).getDocumentElement();
			List pending = new Vector();
			for (Node n = log.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				Element fax = (Element) n;
				FaxLogEntry entry = new FaxLogEntry();
				entry.setDeviceFaxLogID(text(fax, "FaxLogID"));
				entry.setSentFaxFlag(text(fax, "FaxType").equals("sent"));
				entry.setTimeDate(text(fax, "TimeDate"));
				entry.setFaxNumber(text(fax, "FaxNumber"));
				entry.setResultCode(text(fax, "Result"));
				// An empty or missing Pages value makes new Integer throw, which ends the whole
				// parse in the catch below.
				entry.setNumberOfPages(new Integer(text(fax, "Pages")));
				entry.setSWFaxLogID(text(fax, "SWFaxLogID"));
				entry.setDeviceAddress((String) device.getElement("address"));
				// Example: IDs 3 then 1 give [null, null, e3] after the first, then [e1, null,
				// e3]; a repeated ID replaces the earlier entry.
				int id = Integer.parseInt(entry.getDeviceFaxLogID());
				if (id == 0)
				{
					pending.add(entry);
				}
				else
				{
					while (m_faxLogContainer.size() < id)
					{
						m_faxLogContainer.add(null);
					}
					m_faxLogContainer.set(id - 1, entry);
				}
			}
			// Unnumbered faxes go after every numbered slot, in the order the page lists them.
			m_faxLogContainer.addAll(pending);
			DebugOutput.println("FaxLogXMLParser: " + m_faxLogContainer.size() + " faxes in the log of " + device.getElement("address"), 3);
		}
		catch (Exception e)
		{
			// Any parse or conversion failure is logged and reported as res_err_dev_read; entries
			// placed before it stay in the container.
			LogFile.msg("FaxLogXMLParser: the fax log " + xmlRequest + " of " + device.getElement("address") + " cannot be read: " + e);
			m_lastError = "res_err_dev_read";
		}
	}

	/**
	 * Returns the trimmed text of the first descendant with that tag, or "" when there is none, so
	 * a missing FaxType counts as received.
	 */
	private static String text(Element fax, String tag)
	{
		NodeList nodes = fax.getElementsByTagName(tag);
		return (nodes.getLength() == 0) ? "" : nodes.item(0).getTextContent().trim();
	}

	public String getLastError()
	{
		return m_lastError;
	}

	public List getFaxLogContainer()
	{
		return m_faxLogContainer;
	}
}
