/*
 * Registers a listener on the device polling master switch for each device whose supportsFax
 * element is true. When a change event reports that device polling is off, it switches that
 * device's fax log polling off. The constructor runs the enumeration right away, so registration
 * happens once for each fax-capable device found at that moment. Events arrive later through
 * elementChange, named by the device they concern.
 */
package CydeDor.fax.faxLogMgr;

import CydeDor.fax.IFaxConstants;

import com.hp.webapp.tablerock.DevicePollingMasterSwitchManager;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.EnumerationException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * This class listens to the device polling master switch for every fax-capable
 * device and turns fax log polling off when device polling is turned off.
 */

public class FaxLogSwitch implements IFaxConstants, ElementChangeListener
{
	private ServletContext m_theContext;
	private Client m_thisClient;

	private DevicePollingMasterSwitchManager m_dpmsm;

	public FaxLogSwitch(Client myClient, ContextWrapper contWrap)
	{
		m_theContext = contWrap.getContext();		
		m_thisClient = myClient;
		enumerateSettings();
	}


	protected void registerWithMasterSwitch(String deviceName)
	{
		try
		{
			// The manager is fetched again for each device and stored in the field, so the field
			// holds whatever the last registration found; if it is null, that device is not
			// registered.
			m_dpmsm = (DevicePollingMasterSwitchManager)m_thisClient.getElement("DevicePollingMasterSwitchObject");
			if (m_dpmsm != null)
			{

				// The set holds only this device's name and is passed as the notifications this
				// listener subscribes to.
				Set notifications = new HashSet();
				notifications.add(deviceName);
			
	    		m_dpmsm.addElementChangeListener(this, notifications);
	    	}
		}
		catch (ElementChangeListenerException e)
		{
		    // apathy
		}
	}

	/**
	 * enumerateSettings()
	 * Register with the master switch for every device that supports fax.
	 */
    public void enumerateSettings()
    {
		Iterator iterator;
		DebugOutput.println("enumerateSettings() >", 3);

		String strDeviceName = null;

		try
		{
			Client client = m_thisClient;
			// Enumerating with null walks every device name the client returns; a failure here
			// ends the whole loop, while a failure for one device below is logged and the loop
			// continues.
			iterator = client.Enumerate(null);

			while (iterator.hasNext())
			{
				strDeviceName = (String)iterator.next();
				try
				{
					Device device = client.getDevice(strDeviceName);

					// A missing supportsFax value (null) counts as no fax support.
					Boolean supportsFax = (Boolean) device.getElement("supportsFax");
					
					if (supportsFax!= null && supportsFax.booleanValue())
					{
						registerWithMasterSwitch(strDeviceName);
					}
				}
				catch (EnumerationException ee)
				{
					DebugOutput.println("Exception: " + toString() + ee.getMessage(), 1);
				}
			}
		}
		catch (EnumerationException e)
		{
			DebugOutput.println(e.getLocalizedMessage(), 1);
		}

		DebugOutput.println("enumerateSettings() <", 3);
	}
    
	public void elementChange(ElementChangeEvent ece)
	{
		// Get the name of the element and the value.

		String deviceName = ece.getElemName();
		// The new value is read as a map whose turnOnOffDevicePolling entry holds a Boolean.
		Map map = (Map)ece.getNewValue();
		
		try
		{
			boolean turnOnOffDevicePolling = ((Boolean)map.get("turnOnOffDevicePolling")).booleanValue();
			// Only the off direction is acted on; turning device polling back on leaves fax log
			// polling as it is.
			if (!turnOnOffDevicePolling)
			{
				Device dev = m_thisClient.getDevice(deviceName);
				FaxLogProcessor flm = (FaxLogProcessor)dev.getElement("FaxLog");
				
				// 1 Turns it ON
				// 0 Turns it OFF
				String enableDisableDeviceFaxLogPolling = "0";
				flm.setFaxLogPollingState(enableDisableDeviceFaxLogPolling);
			}			
		}
		catch (EnumerationException ee)
		{
			// apathy
		}
	}
	
	public boolean isMasterSwitchOn()
	{
		// Returns true whatever the switch state is.
		return true;
	}

}
