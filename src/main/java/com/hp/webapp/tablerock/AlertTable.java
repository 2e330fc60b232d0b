package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.NameIterator;
import com.hp.webapp.tablerock.devkit.XMLAttribute;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * AlertTable holds the alert events of a device. Each alert is grouped
 * according to its alert group (cover, input, marker, and so on). Each group
 * has its own TreeMap keyed by the event name; each value is a PMLAlertInfo
 * object that has the real alert information: group, location, and so on.
 */

public class AlertTable 
{
	// one ordered map per alert (event) group
	private TreeMap ePcover;
    private TreeMap ePinput;
    private TreeMap ePmarker;
    private TreeMap ePmarkerSupplies;
    private TreeMap ePmediaPath;
    private TreeMap ePchannel;
    private TreeMap ePothers;

    private XMLAttribute mapOfAlerts = null;
    
    private Device m_device = null;

	/**
	 * Creates an empty alert table for the device.
	 */	
	public AlertTable(Device device)
	{
		ePcover = new TreeMap();
		ePinput = new TreeMap();
		ePmarker = new TreeMap();
		ePmarkerSupplies = new TreeMap();
		ePmediaPath = new TreeMap();
		ePchannel = new TreeMap();
		ePothers = new TreeMap();
		
		m_device = device;		

		// load the event name mapping of the device
		String fileName = (String)device.getElement("alertMap");
		mapOfAlerts  = new XMLAttribute(fileName);
	}

	/**
	 * Creates an alert table filled with the alerts of the given map.
	 */	
	public AlertTable(Map map, Device device)
	{
		ePcover = new TreeMap();
		ePinput = new TreeMap();
		ePmarker = new TreeMap();
    	ePmarkerSupplies = new TreeMap();
    	ePmediaPath = new TreeMap();
    	ePchannel = new TreeMap();
		ePothers = new TreeMap();
		
		// convert the map into alert table
		Iterator iter = new NameIterator(null, map.keySet());
		while(iter.hasNext())
			addAlertInfo((PMLAlertInfo)map.get((String)iter.next()));

		m_device = device;		

		// load the event name mapping of the device
		String fileName = (String)device.getElement("alertMap");
		mapOfAlerts  = new XMLAttribute(fileName);
	}

	/**
	 * Adds an alert entry into the alert table.
	 */
	public void addAlertInfo(PMLAlertInfo alertInfo)
	{
		String group = alertInfo.getGroup();
		String eventName = alertInfo.getEventName();

    	TreeMap treemap = getTreeMap(Integer.parseInt(group));
		treemap.put(eventName, alertInfo);
	}

    /**
    * Finds the event matching the alert. An entry without '*' in its location
    * wins; otherwise the matching entry with the fewest '*' in its location is
    * used. The links of the match are copied into the alert.
    * @return the (mapped) event name, or null if nothing matches
    */
	public String findAlertEvent(PMLAlertInfo alert)
	{
		PMLAlertInfo bestAlert = null;
		int generic = 0;
		boolean genericMatch = false;
		boolean foundEvent = false;

		TreeMap map = getTreeMap(Integer.parseInt(alert.getGroup()));
		Iterator iter = new NameIterator(null, map.keySet());
		PMLAlertInfo alertInMap = null;

		while (iter.hasNext() && !foundEvent)
		{
			alertInMap = (PMLAlertInfo)map.get((String)iter.next());

			if(compareAlertInfos(alert, alertInMap))
			{
				if (alertInMap.getLocation().indexOf("*")<0)
					foundEvent = true;
				else if (!genericMatch || (getGenericRate(alertInMap.getLocation())<generic))
				{
					genericMatch = true;
					alert.setLinks(alertInMap.getLinks());
					bestAlert = alertInMap;
					generic = getGenericRate(alertInMap.getLocation());					
				}
			}
		}
	
		if(foundEvent)
		{
			alert.setLinks(alertInMap.getLinks());
			return checkMappedAlert(alertInMap.getEventName());
		}
		else if (genericMatch) 
		{
			return checkMappedAlert(bestAlert.getEventName());
		}
		return null;
	}
	
	private String checkMappedAlert(String eventName)
	{		
		String mappedAlert = (String)mapOfAlerts.getElement(eventName);
		if ((mappedAlert!=null) && (mappedAlert.length()>0))
			return mappedAlert;
		else
			return eventName;
	}
	
	private int getGenericRate(String location)
	{
		int generic=0;
		for(int i=0; i<location.length(); i++)		
			if(location.charAt(i)=='*')
				generic++;
			
		return generic;
	}	
	
	private boolean compareOIDCodes(String codeInAlert, String codeInMap)
	{
		if(codeInMap.indexOf("*")>=0) 
		{
			if(codeInMap.length()!=codeInAlert.length()) 
				return false;

			char mapsChar = 0;
			for(int i=0; i<codeInMap.length(); i++)
			{				
				mapsChar = codeInMap.charAt(i);
	
				if(mapsChar!='*')
					if(codeInAlert.charAt(i)!=mapsChar)					
						return false;
			}
			return true;
		}
		else
		{
			if(!codeInAlert.equals(codeInMap))
				return false;
		}
		
		return true;
	}
	
	/**
	 * compares the key words of two alerts.
	 */
	private boolean compareAlertInfos(PMLAlertInfo alert, PMLAlertInfo alertInMap)
	{
		String groupIndexInAlert = alert.getGroupIndex();
		String groupIndexInMap = alertInMap.getGroupIndex();

		if (!groupIndexInAlert.equals(groupIndexInMap))
		{
			if (!compareOIDCodes(groupIndexInAlert, groupIndexInMap)) return false;
		}

		String alertCodeInAlert = alert.getAlertCode();
		String alertCodeInMap = alertInMap.getAlertCode();

		if(!alertCodeInAlert.equals(alertCodeInMap))
		{
			if (!compareOIDCodes(alertCodeInAlert, alertCodeInMap)) return false;
		}
		
		String locationInAlert = alert.getLocation();
		String locationInMap = alertInMap.getLocation();
		
		if(locationInMap.indexOf("*")>=0) 
		{
			if(locationInMap.length()!=locationInAlert.length()) 
				return false;

			char mapsChar = 0;
			for(int i=0; i<locationInMap.length(); i++)
			{				
				mapsChar = locationInMap.charAt(i);
	
				if(mapsChar!='*')
					if(locationInAlert.charAt(i)!=mapsChar)					
						return false;
			}
			return true;
		}
		else
		{	
			if(!locationInAlert.equals(locationInMap))
				return false;
		}
		
		return true;
	}


	/**
	* Returns the TreeMap of the given alert group; unknown groups go to
	* ePothers.
	*/
	private TreeMap getTreeMap(int group)
	{
		TreeMap pTreeMap = null;

		switch (group)
		{
		case 6:
			pTreeMap = ePcover;
			break;
		case 8:
			pTreeMap = ePinput;
			break;	
		case 10:
			pTreeMap = ePmarker;
			break;
		case 11:
			pTreeMap = ePmarkerSupplies;
			break;
		case 13:
			pTreeMap = ePmediaPath;
			break;
		case 14:
			pTreeMap = ePchannel;
			break;
		default:
			pTreeMap = ePothers;
		}

		return pTreeMap;
	}
}
