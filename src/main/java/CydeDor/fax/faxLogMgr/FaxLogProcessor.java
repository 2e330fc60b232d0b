package CydeDor.fax.faxLogMgr;

import CydeDor.fax.IFaxConstants;

import com.hp.webapp.tablerock.DeviceNotificationsHandler;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;

public class FaxLogProcessor implements ElementChangeListener, IFaxConstants 
{
    // data structure for caching fax log
    protected List m_deviceFaxLog;
	protected List m_localFaxLog;
	protected Device m_theDevice;
	protected String m_xmlRequest;
	protected String m_filter;

	protected LogDataScrubber m_logDataScrubber;
	protected Timer m_scrubberTimer;
	protected boolean m_scrubberStarted;
	protected Integer m_numMinutes;
	protected String m_logFolder;

	protected String m_lastError;

  	protected DeviceNotificationsHandler m_dnh;
  	protected boolean m_registeredForFaxLogNotifications;

  	public FaxLogProcessor(Device device, Integer numMinutes, 
			String device_model, String filter)
	{
		m_theDevice = device;
		m_numMinutes = numMinutes;
		m_filter = filter;
		
		m_localFaxLog = getLocalStoredFaxLog();

		if (m_localFaxLog == null)
		{
			m_localFaxLog = new Vector();
			
			String hasFaxSupport;
			Attribute deviceInfoAttr = 
				(Attribute) m_theDevice.getElement("DeviceInformationAttribute");
			
			hasFaxSupport = (String) deviceInfoAttr.getElement("FaxFunctionality");
			
			// Only get fax log if device supports fax.
			if (hasFaxSupport != null && hasFaxSupport.equals("1"))
			{
				getFaxLog(true);
			}
		}
		
		String homePath = (String)Preferences.getValue("HomePath");
		File logDir = new File(homePath + "products/" + device_model);
		m_logFolder = logDir.getAbsolutePath();

		// see if the fax log data scrubber has been set up and/or should be started
		createFaxLogDataScrubber(numMinutes, null);
	
		m_registeredForFaxLogNotifications = false;
		registerForFaxLogNotifications();
	}

	/**
	 * registerForFaxLogNotifications()
	 * Try to get the DeviceNotificationsHandler from the device.  If not null,
	 * register for notification of the fax log change indicator.
	 */
	private void registerForFaxLogNotifications()
	{
		String deviceAddress = (String)m_theDevice.getElement("address");
		String faxPolling = (String)PersistenceManager.GetObject("FaxLogChanged",deviceAddress);
		
		if (faxPolling == null)
		{
			PersistenceManager.SaveObject("FaxLogChanged", "1", deviceAddress);
			faxPolling = "1";
		}

		if (faxPolling.equals("1") && !m_registeredForFaxLogNotifications)
		{
			Set notifications = new HashSet();
			notifications.add("FaxLogChangeIndicator");
		
			try
			{
				m_dnh = (DeviceNotificationsHandler)m_theDevice.getElement("DeviceNotificationsHandler");
				if (m_dnh != null)
				{
				    m_dnh.addElementChangeListener(this, notifications);
					m_registeredForFaxLogNotifications = true;
				}
			}
			catch (ElementChangeListenerException ecle)
			{
				// Do apathetic nothing. The fax log won't update automatically, but at least
				// it doesn't generate a field exception.
			}

		}
	}

	/**
	 * unregisterForFaxLogNotifications()
	 * If the DeviceNotificationsHandler is known, unregister for
	 * notification of the fax log change indicator.
	 */
	public void unregisterForFaxLogNotifications()
	{
		String deviceAddress = (String)m_theDevice.getElement("address");
		
		if (m_dnh != null)
		{
			Set notifications = new HashSet();
			notifications.add("FaxLogChangeIndicator");
			
			m_dnh.removeElementChangeListener(this, notifications);
			m_registeredForFaxLogNotifications = false;
			PersistenceManager.SaveObject("FaxLogChanged", "0", deviceAddress);
		}
	}


	/** 
	 * elementChange()
	 * Called by DeviceNotificationHandler when faxLogChangeIndicator changes value.
	 * simply grab the fax log again.
	 */
	public void elementChange(ElementChangeEvent ece)
	{
		String deviceAddress = (String)m_theDevice.getElement("address");
		String elementName = ece.getElemName();
	
		if (elementName.equals("FaxLogChangeIndicator"))
		{
			getFaxLog(true);
		}	
	}

	public boolean isFaxLogPollingTurnedOn()
	{
		boolean isFaxLogPollingTurnedOn;
		isFaxLogPollingTurnedOn = false;
		
		String deviceAddress = (String)m_theDevice.getElement("address");
		String faxPolling = (String)PersistenceManager.GetObject("FaxLogChanged",deviceAddress);
		
		if (faxPolling != null && faxPolling.equals("1"))
		{
			isFaxLogPollingTurnedOn = true;
		}
		
		return isFaxLogPollingTurnedOn;
	}
	
	/**
	 * setFaxLogPollingState(String on)
	 * 1 means "ON"
	 * 0 means "OFF"
	 */
	public void setFaxLogPollingState(String on)
	{
		String deviceAddress = (String)m_theDevice.getElement("address");
		PersistenceManager.SaveObject("FaxLogChanged", on, deviceAddress);

		// If some other device, say a different translator or client needs to
		// turn on the "FaxLogChangeIndicator", it can.
		if (on.equals("1"))
		{
			registerForFaxLogNotifications();
		}
		else
		{
			unregisterForFaxLogNotifications();
		}
	}
	
	public String getSupportedImgTypes()
	{
		return m_filter;
	}
	
	// write the new settings to persistent data store
	public void setScrubberLimits(Integer nd, Integer nb)
	{
		// store the new scrubber settings
		ScrubberLimits sl = new ScrubberLimits(nd,nb);

		if (m_scrubberStarted)
		{
			// if both settings are zero, stop the scrubber;
			// otherwise just change the settings
			if ((sl.m_numBytes.intValue() == 0) && (sl.m_numDays.intValue() == 0))
			{
				stopLogDataScrubber();
			}
			else
			{
				m_logDataScrubber.setNumberOfBytes(nb);
				m_logDataScrubber.setNumberOfDays(nd);
			}
		}
		else
		{
			// start the scrubber with the new settings
			createFaxLogDataScrubber(m_numMinutes, sl);
		}
		
		PersistenceManager.SaveObject("faxLogScrubber", sl, 
				(String)m_theDevice.getElement("address"));	
	}

	// return the current log scrubber settings
	public ScrubberLimits getScrubberLimits()
	{
		ScrubberLimits sl = (ScrubberLimits) 
			PersistenceManager.GetObject("faxLogScrubber", 
				(String)m_theDevice.getElement("address"));	
		
		return sl;
	}

	/** Append NEW fax log entries from the SW to the fax log entries from the device.
	 * This information will be used WITHOUT TRANSLATION.
	 * 
	 * NOTE:  If you need to resubmit a fax to which you previously 
	 * posted a print job, then it is up to the software client to do it.
	 * 
	 * @param faxLogEntry Fax log entry to add.
	 * 
	 * @return m_localFaxLog Updated local fax log.
	 */
	public Collection addFaxLogEntry(FaxLogEntry faxLogEntry) throws FaxLogEntryException
	{
		// Make sure our local copy is current.
		m_deviceFaxLog = getDeviceFaxLog(true);

		String SWFaxID = faxLogEntry.getSWFaxLogID();
		String faxLogID = faxLogEntry.getDeviceFaxLogID();
		
		FaxLogEntry deviceFaxLogEntry;
		
		// if a device ID is present
		if (faxLogID != null && !faxLogID.equals(""))
		{
			// Get the device fax log entry with this ID.
			// NOTE:  List indexes begin with 0, fax log ID's DO NOT.
			deviceFaxLogEntry = (FaxLogEntry)m_deviceFaxLog.get((new Integer(faxLogID)).intValue()-1);
		
			// If the device knows about this, fill the local log with its info.
			if (deviceFaxLogEntry != null)
			{
				// Fill in data from the device.
				synchronizeFaxLogEntryFields(deviceFaxLogEntry, faxLogEntry);
			
				// Place this info in the local fax log.
				m_localFaxLog.add(((new Integer(faxLogID)).intValue()-1), faxLogEntry);
				
				// Store the fax log locally.
				storeFaxLogLocally(m_localFaxLog);
								
				return m_localFaxLog;
			}
			else
			{
				throw new FaxLogEntryException("FaxLogProcessor.addFaxLogEntry: " +
					"fax log ID, " + faxLogID + " not found");
			}
		}
		
		else if (SWFaxID != null && !SWFaxID.equals(""))
		{
			// And place the SW one at the end of the local log.
			m_localFaxLog.add(faxLogEntry);
			
			// Store the fax log locally.
			storeFaxLogLocally(m_localFaxLog);
			
			return m_localFaxLog;
		}
		
		throw new FaxLogEntryException("FaxLogProcessor.addFaxLogEntry: " +
			"fax log ID, " + faxLogID + " not found");
	}

	/** Set the SW fax log entry to read.
	 * 
	 * @param SWFaxID SW fax ID.
	 * 
	 * @return faxLogEntry The fax log entry that was set to read.
	 */
	public FaxLogEntry setSWFaxLogEntryAsRead(String SWFaxID) 
		throws FaxLogEntryException
	{
		FaxLogEntry faxLogEntry = getFaxLogEntryBySWID(SWFaxID);
		
		// Set it to read.
		faxLogEntry.setFaxReadFlag(true);
		
		// Store the change.
		storeFaxLogLocally(m_localFaxLog);
		
		return faxLogEntry;
	}

	/** 
	 * setFaxLogEntryAsRead()
	 * @param faxLogID Fax log ID.
	 * @return faxLogEntry The fax log entry that was set to read.
	 * 
	 * Set a specific fax log entry within a SENT fax job to read.
	 * 
	 * This really does transverse the entire set of saved faxes and 
	 * mark all related faxLogID's as read.
	 */
	public FaxLogEntry setFaxLogEntryAsRead(String faxLogID) throws FaxLogEntryException
	{
		FaxLogEntry faxLogEntry = getFaxLogEntry(faxLogID);

		// Set it to read.
		faxLogEntry.setFaxReadFlag(true);

		String surrogateID = faxLogEntry.getSWFaxLogID();

		// If this was a sent fax...
		if (faxLogEntry.getSentFaxFlag())
		{
			// If SW faxLogID is 0 there are no other entries using it.
			if (!surrogateID.equals("0"))
			{
				setOtherEntriesReadWithIdenticalSWIDs(surrogateID);			
			}
		}
	
		// Store the change.
		storeFaxLogLocally(m_localFaxLog);
	
		return faxLogEntry;
	}
		
	/**
	 * setOtherEntriesReadWithIdenticalSWIDs()
	 * Of the local fax log entries, set all where the surrogateID matches to read.
	 * @param surrogateID
	 */
	protected void setOtherEntriesReadWithIdenticalSWIDs(String surrogateID)
	{
		List m_localFaxLog = this.m_localFaxLog;
	
		int sizeList = m_localFaxLog.size();
		FaxLogEntry faxLogEntry;

		// Start at the beginning of the list and transverse upward.
		for (int i=0; i<sizeList; i++)
		{
			faxLogEntry = (FaxLogEntry)m_localFaxLog.get(i);
			String foundSWFaxLogID = faxLogEntry.getSWFaxLogID();

			if (foundSWFaxLogID != null)
			{
				// If they're the same...
				if (foundSWFaxLogID.equals(surrogateID))
				{
					faxLogEntry.setFaxReadFlag(true);
				}
			}
		}
	}
	
	/**
	 * getFaxLogEntryBySWID()
	 * @param surrogateID
	 * @return FaxLogEntry object.
	 * @throws FaxLogEntryException
	 * 
	 * Transverse the fax log. For each entry, see if its SW fax log ID
	 * is the same. If so return it.
	 * 
	 * If not found, throw an exception.
	 */
	public FaxLogEntry getFaxLogEntryBySWID (String surrogateID) throws FaxLogEntryException
	{
		List m_localFaxLog = this.m_localFaxLog;
	
		int sizeList = m_localFaxLog.size();
		FaxLogEntry faxLogEntry;
	
		// Start at the end of the list and transverse downward.
		for (int i=sizeList; i>0; i--)
		{
			faxLogEntry = (FaxLogEntry)m_localFaxLog.get(i-1);
			String foundSWFaxLogID = faxLogEntry.getSWFaxLogID();

			// If they're the same...
			if (foundSWFaxLogID.equals(surrogateID))
			{
				// Return with the valid fax log entry.
				return faxLogEntry;
			}
		}
	
		// If not found...
		throw new FaxLogEntryException("FaxLogProcessor.getFaxLogEntryBySWID: " +
			"SW fax log ID, " + surrogateID + " not found");
	}
	
	/**
	 * getFaxLogEntry()
	 * @param faxLogID
	 * @return FaxLogEntry object.
	 * @throws FaxLogEntryException
	 */
	public FaxLogEntry getFaxLogEntry(String faxLogID) throws FaxLogEntryException
	{
		FaxLogEntry faxLogEntry;
		
		try
		{
			// The index for a Vector starts with 0.  
			// The 1st fax log ID is 1, but the 1st entry in the vector (index # 0)
			// is 1.  So subtract 1.  
			faxLogEntry = (FaxLogEntry)m_localFaxLog.get((new Integer(faxLogID)).intValue()-1);
			
			return faxLogEntry;
		}
		catch (IndexOutOfBoundsException ioobe)
		{
			throw new FaxLogEntryException("FaxLogProcessor.getFaxLogEntry: " +
				"fax log ID, " + faxLogID + " not found");
		}
	}

	/**
	 * getFaxLogFolder()
	 * @return faxLogFolder The fax log directory path.
	 */
	public String getFaxLogFolder()
	{
		return m_logFolder;
	}

	public void setXMLRequest(String req)
	{
		m_xmlRequest = req;
	}

	/**
	 * Get the fax log.
	 * @param forceGet If true is specified, then always go to the device.
	 * Otherwise, use the local version. 
	 * 
	 * @return List Filled up with XML parsed fax log class.
	 */
	public Collection getFaxLog(boolean forceGet)
	{
		// Get the device fax log.
		// Check whether its current, or whether it wasn't retrieved in the first place.
		List dfl = getDeviceFaxLog(forceGet);

		// method to populate the local list from the device list.
		if (forceGet && dfl != null)
		{
			synchronizeLocalDeviceFaxLogs();
		}
		return m_localFaxLog;
	}

	// get the previously stored local fax log entries
	protected List getLocalStoredFaxLog()
	{
		m_localFaxLog = (List) PersistenceManager.GetObject("localFaxLogRef", 
			(String)m_theDevice.getElement("address"));
		
		return m_localFaxLog;
	}
	
	protected List getDeviceFaxLog(boolean forceGet)
	{
		setLastError(null);
		
		// Check to see if we need to get the fax log again or can use cache
		if (forceGet || m_deviceFaxLog == null)
		{
			if (m_xmlRequest == null)
			{
				m_xmlRequest = (String)m_theDevice.getElement("faxLogXMLRequest");
			}

			FaxLogXMLParser parser = new FaxLogXMLParser(m_theDevice, m_xmlRequest); 	
			String error = parser.getLastError();
			setLastError(error);
			if (error == null)
			{
				m_deviceFaxLog = parser.getFaxLogContainer();
			}
		}

		return m_deviceFaxLog;
	}

	protected Collection synchronizeLocalDeviceFaxLogs()
	{
		// isLocalOrDeviceFaxLogEmpty sets the m_localFaxLog, if necessary.
		// And returns true when it has done so, to break here.
		if (isLocalOrDeviceFaxLogEmpty())
			return m_localFaxLog;
	
		int numDeviceLogs = m_deviceFaxLog.size();
		
		FaxLogEntry currentDeviceFaxLogEntry;
		FaxLogEntry lastLocalFaxLogEntryWithSameSWID;
	
		// Compare last device log.
		currentDeviceFaxLogEntry = (FaxLogEntry)m_deviceFaxLog.get(numDeviceLogs - 1);

		String deviceLogID = currentDeviceFaxLogEntry.getDeviceFaxLogID();
		
		int offset = 1;
	
		while (deviceLogID.equals("0"))
		{
			offset++;
			updateLocalFaxLogPendingEntry(currentDeviceFaxLogEntry, ((numDeviceLogs - offset) + 1));
			currentDeviceFaxLogEntry = (FaxLogEntry)m_deviceFaxLog.get(numDeviceLogs - offset);
			deviceLogID = currentDeviceFaxLogEntry.getDeviceFaxLogID();
		}

		// Note the fax log entries start at index 0.  Fax log IDs start at 1.
		int lastDeviceLogIndex = Integer.parseInt(deviceLogID);
	
		// Determine the index of the fax log that corresponds to the high end of the last
		// 40 on the device.
		int firstDeviceLogIndex = 0;
		if (lastDeviceLogIndex > 40)
			firstDeviceLogIndex = lastDeviceLogIndex - 40;
	
		// Go through the device log entries.  Compare PJIDs and surrogateIDs with the local
		// logs and update correspondingly.
		for (int i=firstDeviceLogIndex; i<lastDeviceLogIndex; i++)
		{
			currentDeviceFaxLogEntry = (FaxLogEntry)m_deviceFaxLog.get(i);
			
			try
			{
				lastLocalFaxLogEntryWithSameSWID = (FaxLogEntry)m_localFaxLog.get(i);
				synchronizeFaxLogEntryFields(currentDeviceFaxLogEntry, lastLocalFaxLogEntryWithSameSWID);
			}
			catch (IndexOutOfBoundsException ioobe)
			{
				// If the local log isn't filled up to that index yet, fill it and find it.
				lastLocalFaxLogEntryWithSameSWID = currentDeviceFaxLogEntry;
				m_localFaxLog.add(i, lastLocalFaxLogEntryWithSameSWID);
				// Now find it in the local log.
				lastLocalFaxLogEntryWithSameSWID = findLastEntryWithSameSWID(lastLocalFaxLogEntryWithSameSWID);
			}
		
			/* We found a sent fax.
			If there's a corresponding SW ID, that means the SW info exists, and is
			more up-to-date.  Copy the file references, page count and READ flag
			to the next newer entry with the same SW ID.
			*/
			synchronizeFaxLogEntriesBySWID(lastLocalFaxLogEntryWithSameSWID);
		}
		
		// Store the fax log locally.
		storeFaxLogLocally(m_localFaxLog);
		
		return m_localFaxLog;	
	}

	// Hook for pending device entries; does nothing here.
	protected void updateLocalFaxLogPendingEntry(FaxLogEntry lastEntry, 
			int index)
	{
	}

	protected boolean isLocalOrDeviceFaxLogEmpty()
	{
		int numDeviceLogs = m_deviceFaxLog.size();
		boolean equal = false;
		
		if (m_localFaxLog.size() == 0)
		{
			m_localFaxLog = m_deviceFaxLog;
			equal = true;
		}
		else if (numDeviceLogs == 0)
		{
			m_localFaxLog.clear();
			storeFaxLogLocally(m_localFaxLog);
			equal = true;
		}

		return equal;
	}
	
	/** 
	 * findLastEntryWithSameSWID()
	 * Find the most recent fax log entry with a matching SW fax log ID.
	 * @param deviceLogEntry
	 * @return lastFaxLogEntry
	 */
	protected FaxLogEntry findLastEntryWithSameSWID(FaxLogEntry deviceLogEntry)
	{
		// Look for the SW fax log ID of this entry in the local log, starting from the end.
		List m_localFaxLog = this.m_localFaxLog;
		FaxLogEntry currentLocalEntry;
		FaxLogEntry lastFaxLogEntry;
		String SWFaxID = deviceLogEntry.getSWFaxLogID();

		for (int i=(m_localFaxLog.size()); i>0; i--)
		{
			currentLocalEntry = (FaxLogEntry)m_localFaxLog.get(i-1);

			// If those SWIDs match, 
			// and a file reference exists, 
			// BINGO!!
			if (currentLocalEntry.getSWFaxLogID().equals(SWFaxID))
			{
				String URL = currentLocalEntry.getFileReference();

				if (URL != null && !URL.equals(""))
				{
					lastFaxLogEntry = currentLocalEntry;
					return lastFaxLogEntry;
				}
			}
		}
		
		lastFaxLogEntry = deviceLogEntry;
		return lastFaxLogEntry;
	}

	protected void synchronizeFaxLogEntriesBySWID(FaxLogEntry lastFaxLogEntryWithSameSWID)
	{
		FaxLogEntry newestFaxLogEntryWithSameSWID;

		if (lastFaxLogEntryWithSameSWID != null)
		{
			String SWFaxID = lastFaxLogEntryWithSameSWID.getSWFaxLogID();
			String deviceID = lastFaxLogEntryWithSameSWID.getDeviceFaxLogID();
		
			if (!SWFaxID.equals("0"))
			{
				// Look for a newer entry (after deviceID) with the same SW ID.
				newestFaxLogEntryWithSameSWID = getNextMatchingSWIDLogEntry(SWFaxID, deviceID);
				if (newestFaxLogEntryWithSameSWID != null)
				{
					// Sync the fields.
					newestFaxLogEntryWithSameSWID.setFileReference(lastFaxLogEntryWithSameSWID.getFileReference());
					newestFaxLogEntryWithSameSWID.setURLReference(lastFaxLogEntryWithSameSWID.getURLReference());
					newestFaxLogEntryWithSameSWID.setNumberOfPages(lastFaxLogEntryWithSameSWID.getNumberOfPages());
					newestFaxLogEntryWithSameSWID.setFaxReadFlag(lastFaxLogEntryWithSameSWID.getFaxReadFlag());
				}
			}
		}
	}

	/**
	 * getNextMatchingSWIDLogEntry(String SWFaxID, String deviceID)
	 * @param SWFaxID
	 * @param deviceID
	 * @return newestFaxLogEntryWithSameSWID, or null if none matches
	 */
	protected FaxLogEntry getNextMatchingSWIDLogEntry(String SWFaxID, String deviceID)
	{
		try
		{
			FaxLogEntry newestFaxLogEntryWithSameSWID = null;

			// Fax log IDs start at 1, so the ID of the next entry is deviceID + 1.
			int startingIndex = (new Integer(deviceID)).intValue();
			int endingIndex = m_localFaxLog.size();
			
			for (int newerIndex=startingIndex+1; newerIndex<=endingIndex; newerIndex++)
			{
				newestFaxLogEntryWithSameSWID = getFaxLogEntry((new Integer(newerIndex)).toString());
				if (newestFaxLogEntryWithSameSWID.getSWFaxLogID().equals(SWFaxID))
					return newestFaxLogEntryWithSameSWID;
			}

			return null;
		}
		catch (FaxLogEntryException fle)
		{
			DebugOutput.println(fle.getMessage(), 1);
			return null;
		}
	}
	
	private void synchronizeFaxLogEntryFields(FaxLogEntry deviceFaxLogEntry,
			FaxLogEntry localFaxLogEntry)
	{
		localFaxLogEntry.setDeviceFaxLogID(deviceFaxLogEntry.getDeviceFaxLogID());
		localFaxLogEntry.setDeviceAddress(deviceFaxLogEntry.getDeviceAddress());
		localFaxLogEntry.setSentFaxFlag(deviceFaxLogEntry.getSentFaxFlag());
		localFaxLogEntry.setTimeDate(deviceFaxLogEntry.getTimeDate());
		localFaxLogEntry.setFaxNumber(deviceFaxLogEntry.getFaxNumber());
		localFaxLogEntry.setResultCode(deviceFaxLogEntry.getResultCode());
		localFaxLogEntry.setSWFaxLogID(deviceFaxLogEntry.getSWFaxLogID());
	}

	protected void storeFaxLogLocally(List logData)
	{
		PersistenceManager.SaveObject("localFaxLogRef", logData, 
			(String)m_theDevice.getElement("address"));	
	}

	// create a fax log data scrubber
	protected void createFaxLogDataScrubber(Integer numMinutes, ScrubberLimits sl)
	{
		m_scrubberStarted = false;
	
		if (sl == null)
		{
			// get the settings from the persistent data store
			sl = (ScrubberLimits) PersistenceManager.GetObject("faxLogScrubber", 
				(String)m_theDevice.getElement("address"));	
		}
		
		// if the scrubber limits have been saved (probably from the UI)
		// create the data scrubber with the settings and start it.
		if (sl != null)
		{
			if ((sl.m_numBytes.intValue() != 0) || (sl.m_numDays.intValue() != 0))
			{
				// create a new data scrubber with the given settings
				m_logDataScrubber = new LogDataScrubber(sl.m_numDays, sl.m_numBytes,
					m_logFolder, m_filter, this);

				// start the fax log data scrubber
				m_numMinutes = numMinutes;
				startLogDataScrubber();
			}
		}
		else
		{
			// write blank settings to persistent data store.
			// This will be the case when the user has not overridden the settings in the ui.
			PersistenceManager.SaveObject("faxLogScrubber", 
				new ScrubberLimits(new Integer(0),new Integer(0)),
				(String)m_theDevice.getElement("address"));	
		}
	}
	
	// start the fax log data scrubber
	protected void startLogDataScrubber()
	{
		// Create the timed task on a non-daemon timer thread.

		// if the fax log data scrubber is not already running
		if ( !m_scrubberStarted )
		{
			m_scrubberTimer = new Timer(false);
	
			// Pass the fax log data scrubber object to a scheduler so it will
			// be run periodically, starting immediately.
			m_scrubberTimer.scheduleAtFixedRate(m_logDataScrubber, 0,
				m_numMinutes.longValue());

			m_scrubberStarted = true;
		}
	}
	
	// sets the class variable to the given value which is then returned
	// by the getLastError() method.
	protected void setLastError(String errStr)
	{
		m_lastError = errStr;
	}
	
	public String getLastError()
	{
		return m_lastError;
	}		

	protected void stopLogDataScrubber()
	{
		if (m_scrubberStarted)
		{
			m_scrubberTimer.cancel();
			m_scrubberTimer = null;
			m_scrubberStarted = false;
			m_logDataScrubber = null;
		}
	}	

}
