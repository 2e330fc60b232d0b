package CydeDor.fax.faxUploadMgr;

import CydeDor.fax.FaxDocument;
import CydeDor.fax.FaxImageConvertor;
import CydeDor.fax.FaxPage;
import CydeDor.fax.faxLogMgr.FaxLogEntry;
import CydeDor.fax.faxLogMgr.FaxLogEntryException;
import CydeDor.fax.faxLogMgr.FaxLogProcessor;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DynXMLAttribute;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The device element "FaxReceive": the upload of the faxes the device
 * receives to a PC. While it is on, it reads every "defaultPollRate"
 * milliseconds the device's page of the faxes it keeps for the PC (its
 * text, e.g. /hp/device/fax_upload.xml: FaxJob with FileHandleID, FaxLogID,
 * FirstPageInMemory, LastPageInMemory) and pulls that fax's pages, which the
 * device then drops. With all of them in the fax log folder
 * (&lt;device&gt;/received&lt;FaxLogID&gt;/faxPage&lt;n&gt;), they are converted to
 * the log's image type, the fax's log entry gets them, and the listeners of
 * "FaxUploaded" get that FaxLogEntry.
 */
public class IncomingFaxFactory extends Attribute implements Runnable
{
	private volatile Thread m_uploadThread;
	private String m_masterHostID;

	public IncomingFaxFactory(Device device, String uploadPage)
	{
		m_device = device;
		m_updateTarget = uploadPage;
	}

	/**
	 * Starts the upload of the device's received faxes to the PC.
	 */
	public synchronized void initializeFaxUpload(String masterHostID)
	{
		DebugOutput.println("IncomingFaxFactory: faxes of " + m_device.getElement("address") + " go to " + masterHostID, 3);
		m_masterHostID = masterHostID;
		if (m_uploadThread == null)
		{
			m_uploadThread = new Thread(this, "IncomingFaxFactory " + m_device.getElement("address"));
			m_uploadThread.setDaemon(true);
			m_uploadThread.start();
		}
	}

	/**
	 * Stops the upload.
	 */
	public synchronized void stopFaxUpload()
	{
		DebugOutput.println("IncomingFaxFactory: faxes of " + m_device.getElement("address") + " stay on the device", 3);
		m_uploadThread = null;
	}

	public void run()
	{
		long rate = Long.parseLong((String) m_device.getElement("defaultPollRate"));
		while (Thread.currentThread() == m_uploadThread)
		{
			try
			{
				uploadFax();
			}
			catch (IOException e)
			{
				LogFile.msg("IncomingFaxFactory: " + m_device.getElement("address") + ": " + e);
			}
			try
			{
				Thread.sleep(rate);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	protected void uploadFax() throws IOException
	{
		DynXMLAttribute jobs = new DynXMLAttribute(m_device, m_updateTarget);
		String handle = (String) jobs.getElement("FaxJob.FileHandleID");
		if (handle == null)
		{
			return;
		}
		String faxLogID = (String) jobs.getElement("FaxJob.FaxLogID");
		Integer lastPage = new Integer((String) jobs.getElement("FaxJob.LastPageInMemory"));
		FaxDocument document = new FaxDocument(new FaxJobIdentifier(new Integer(handle),
			new Integer((String) jobs.getElement("FaxJob.FirstPageInMemory")), lastPage), m_device);
		document.retrieveFaxPagesFromDevice();

		FaxLogProcessor faxLog = (FaxLogProcessor) m_device.getElement("FaxLog");
		String address = (String) m_device.getElement("address");
		File folder = new File(faxLog.getFaxLogFolder(), address + File.separator + "received" + faxLogID);
		folder.mkdirs();
		Iterator pages = document.getFaxPages().iterator();
		while (pages.hasNext())
		{
			FaxPage page = (FaxPage) pages.next();
			FileOutputStream out = new FileOutputStream(new File(folder, "faxPage" + page.getPageNumber()));
			out.write(page.getFaxImageData());
			out.close();
		}
		DebugOutput.println("IncomingFaxFactory: fax " + faxLogID + " of " + address + " for " + m_masterHostID + ": "
			+ document.getFaxPages().size() + " pages", 3);
		if (document.getLastError() != null)
		{
			// the pages the device still has come with the next read
			return;
		}

		String type = faxLog.getSupportedImgTypes();
		HashMap types = new HashMap();
		types.put(type, type.toUpperCase());
		new FaxImageConvertor(folder.getPath()).convertFaxImage(lastPage, types, true);
		try
		{
			faxLog.getFaxLog(true);
			FaxLogEntry entry = faxLog.getFaxLogEntry(faxLogID);
			String home = new File(Preferences.getValue("HomePath")).getAbsolutePath();
			entry.setNumberOfPages(lastPage);
			entry.setFileReference(folder.getPath());
			entry.setURLReference(folder.getAbsolutePath().substring(home.length() + 1).replace(File.separatorChar, '/')
				+ "/faxPage." + type);
			PersistenceManager.SaveObject("localFaxLogRef", faxLog.getFaxLog(false), address);
			fireElementChangeEvent("FaxUploaded", null, entry);
		}
		catch (FaxLogEntryException e)
		{
			LogFile.msg("IncomingFaxFactory: " + e.getMessage());
		}
	}

	public Attribute duplicate()
	{
		return null;
	}
}
