package CydeDor.fax.faxSendMgr;

import CydeDor.fax.FaxDocument;
import CydeDor.fax.FaxImageConvertor;
import CydeDor.fax.IFaxConstants;
import CydeDor.fax.faxLogMgr.FaxLogEntry;
import CydeDor.fax.faxLogMgr.FaxLogEntryException;
import CydeDor.fax.faxLogMgr.FaxLogProcessor;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * The device element "FaxSend": keeps the pages of the faxes the PC's fax
 * program sends through the device, which it uploads one by one with their
 * SW fax log ID, in the fax log folder (&lt;device&gt;/sent&lt;SW ID&gt;/faxPage&lt;n&gt;).
 * The upload that says "finished" is the fax's last page; once all its pages
 * are in, in whatever order they came, the fax is a sent fax of the local
 * fax log and its pages are converted to the log's image type on the PC.
 */
public class FaxJobSendManager implements IFaxConstants
{
	protected Device m_theDevice;
	// SW fax log ID -> the FaxDocument of the pages so far
	protected HashMap m_faxDocuments = new HashMap();
	// SW fax log ID -> the last page's number, and the recipient given with it
	protected HashMap m_lastPages = new HashMap();
	protected HashMap m_recipients = new HashMap();

	public FaxJobSendManager(Device device)
	{
		m_theDevice = device;
	}

	public synchronized void processSentFax(String swFaxLogID, String clientIP, InputStream body,
			Integer contentLength, Integer pageNum, String recipient, ServletContext context, boolean finished)
		throws IOException
	{
		FaxLogProcessor faxLog = (FaxLogProcessor) m_theDevice.getElement("FaxLog");
		File folder = new File(faxLog.getFaxLogFolder(), m_theDevice.getElement("address") + File.separator + "sent" + swFaxLogID);
		FaxDocument document = (FaxDocument) m_faxDocuments.get(swFaxLogID);
		if (document == null)
		{
			document = new FaxDocument(new Integer(swFaxLogID), m_theDevice);
			m_faxDocuments.put(swFaxLogID, document);
		}
		byte[] page = document.retrieveFaxPage(body, pageNum, contentLength);
		if (page == null)
		{
			LogFile.msg("FaxJobSendManager: page " + pageNum + " of the fax " + swFaxLogID + " from " + clientIP + " is incomplete");
			return;
		}
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "faxPage" + pageNum));
		out.write(page);
		out.close();
		DebugOutput.println("FaxJobSendManager: page " + pageNum + " of the fax " + swFaxLogID + " from " + clientIP, 3);

		if (finished)
		{
			m_lastPages.put(swFaxLogID, pageNum);
			m_recipients.put(swFaxLogID, recipient);
		}
		Integer lastPage = (Integer) m_lastPages.get(swFaxLogID);
		if (lastPage != null && document.getFaxPages().size() == lastPage.intValue())
		{
			m_faxDocuments.remove(swFaxLogID);
			m_lastPages.remove(swFaxLogID);
			addSentFax(faxLog, swFaxLogID, folder, lastPage, (String) m_recipients.remove(swFaxLogID));
		}
	}

	protected void addSentFax(FaxLogProcessor faxLog, String swFaxLogID, File folder, Integer numPages, String recipient)
	{
		String type = faxLog.getSupportedImgTypes();
		String home = new File(Preferences.getValue("HomePath")).getAbsolutePath();

		FaxLogEntry entry = new FaxLogEntry();
		entry.setDeviceFaxLogID("");
		entry.setSWFaxLogID(swFaxLogID);
		entry.setDeviceAddress((String) m_theDevice.getElement("address"));
		entry.setSentFaxFlag(true);
		entry.setTimeDate(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		entry.setFaxNumber(recipient);
		entry.setResultCode("Pending");
		entry.setNumberOfPages(numPages);
		entry.setFileReference(folder.getPath());
		entry.setURLReference(folder.getAbsolutePath().substring(home.length() + 1).replace(File.separatorChar, '/')
			+ "/faxPage." + type);
		try
		{
			faxLog.addFaxLogEntry(entry);
		}
		catch (FaxLogEntryException e)
		{
			LogFile.msg("FaxJobSendManager: " + e.getMessage());
		}

		HashMap types = new HashMap();
		types.put(type, type.toUpperCase());
		new FaxImageConvertor(folder.getPath()).convertFaxImage(numPages, types, false);
	}
}
