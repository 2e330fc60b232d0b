package CydeDor.scanto;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.FileSystemBrowser;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.INotificationsConstants;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.PositionAttribute;
import com.hp.webapp.tablerock.ScanToMainSettingsAttribute;
import com.hp.webapp.tablerock.UIConfig;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessScanToDest extends ComboDispatchee implements IHWEPConstants, INotificationsConstants
{
	//Parameters from JSP
    private String entryName;
    private String destTarget;
    private String displayAs;
    private String nonPrefixedDisplayName;
    private String hostName;
    private String isNetworked;
    private String entriesToDelete;
    private String tokenSeparator;
    private String scanToType;
    private String requestType;
    private int  entryNumber;
    private int  errorCode;
    private String m_position;
	private String m_category;
	private Device m_device;
	private String deviceAddress;
	private String clientAddress;
	private HttpServletRequest request;
	private HttpSession session;
	private ServletContext servletContext;
	
	private String archiveFolderPath;
	private String hostID;       // e.g. IP address of client
	private String hostUser;     // authenticated remote user of the request, if any

	// Value of the monitorDeviceScanTo parameter sent with a Monitor device scan-to request.

    private String monitorDeviceScanTo = null;
    private ScanToDestProcessData scanToDestProcessData = null;
	
	public ProcessScanToDest( ContextWrapper wrapper )
	{
		servletContext = wrapper.getContext();
	}



	private void initializeParameters(HttpServletRequest request, HttpServletResponse response) 
									throws IOException
	{
		this.request = request;
		deviceAddress = request.getParameter("device");
		archiveFolderPath = "";

		if(null != deviceAddress)
		{
			clientAddress = request.getRemoteAddr(); 
			hostID		  = request.getRemoteHost();
			hostUser	  = request.getRemoteUser();		

			session = request.getSession();
			//get the device object
							
			try
			{	
				if(null != deviceAddress)
					m_device = getDevice(deviceAddress);
			}
			catch(Exception e)
			{
				DebugOutput.println("Exception occurred while getting the device object", 1);						
			}	

			//create new ScanToDestProcessData object in the persistence manager if not already done
			scanToDestProcessData = (ScanToDestProcessData)PersistenceManager.GetObject("ScanToDestProcessDataKey", deviceAddress, clientAddress);
			if(null == scanToDestProcessData)	//we have not created a ScanToDestProcessData object in persistence manager for this user/device combo
				scanToDestProcessData = new ScanToDestProcessData(clientAddress, deviceAddress);
								
			//create default scan settings when there are no scan-to entries yet
			Map scanToEntryInfoMap = ScanToDestProcessData.getScanToEntryInfoMap(deviceAddress, clientAddress);
			if(scanToEntryInfoMap.isEmpty())
			{
				String scanToEmailKey, scanToArchiveKey;
				ScanToScanSettingsData scanToScanSettingsData;
				UIConfig uiConfigAttribute;
				uiConfigAttribute = (UIConfig)m_device.getElement("UIConfigurationAttribute");
				scanToEmailKey = "SCANTOEMAIL-" + clientAddress + "-" + deviceAddress;
				scanToArchiveKey = "SCANTOARCHIVE-" + clientAddress + "-" + deviceAddress;
				scanToScanSettingsData = (ScanToScanSettingsData)PersistenceManager.GetObject(scanToEmailKey, deviceAddress, clientAddress);	
				if(null == scanToScanSettingsData)//we have not created a ScanToScanSettingsData object in persistence manager for this user/device combo
				{
                    scanToScanSettingsData = null;
                    scanToScanSettingsData = new ScanToScanSettingsData(scanToEmailKey, deviceAddress, clientAddress, uiConfigAttribute, m_device);
                    scanToScanSettingsData = new ScanToScanSettingsData(scanToArchiveKey, deviceAddress, clientAddress, uiConfigAttribute, m_device);
				}	
			}
			
			if(null != scanToDestProcessData)
			{
				//determine the request type and read the associated paramters for those types
				
				//0 - add entry
				//1 - delete entries
				//2 - edit entry
				//3 - commit edited entry
				//4 - go back to ScanToOpts without showing any dialog
				//5 - commit new entry and go to ScanToSettings.html
				//6 - commit edited entry but don't save the data to sys tray, and go to ScanToSettings.html
				//7 - turn monitoring of device scan-to destinations on or off
				
				requestType = request.getParameter("requestType");//read out the requestType parameter
				
				//set defaults for the parameter
				if(null == requestType)
					requestType = String.valueOf(99);
				
				//save the request type
				scanToDestProcessData.setLastRequestType(requestType);
				
				//extract the parameters based on the request type
				if(Integer.parseInt(requestType) == 0)			//0 for add entry request
				{
					//read out the submitted form parameters
					destTarget = request.getParameter("destTarget");//read the parameter
					scanToDestProcessData.setLastDestTarget(destTarget);
	
					displayAs = request.getParameter("displayAs");//read the parameter
					scanToDestProcessData.setLastDisplayAs(displayAs);
					
					hostName = request.getParameter("nwHostName5");//read the parameter
					scanToDestProcessData.setLastHostName(hostName);
					
					entryName = request.getParameter("entryName");//read the parameter
					scanToDestProcessData.setLastEntryName(entryName);
										
					scanToType = request.getParameter("scanToType");//read the parameter
					//save the scan to type
					scanToDestProcessData.setLastScanToType(scanToType);
					
					//optional parameters
					//hostName may be null in the case of localSetup
					if(null == hostName)
						hostName = "";
				}
                else if(Integer.parseInt(requestType) == 2)		//2 for edit entry request
				{
					Map prefixedNameDisplayNameMap = ScanToDestProcessData.getPrefixedDisplayNameMap(deviceAddress, clientAddress);
					//read out the submitted form parameters
					displayAs = request.getParameter("displayAs");//read the parameter
					nonPrefixedDisplayName = (String)prefixedNameDisplayNameMap.get(displayAs);
					//save the request parameter
					scanToDestProcessData.setLastPrefixedDisplayAs(displayAs); 
					scanToDestProcessData.setLastDisplayAs(nonPrefixedDisplayName); 					
				}
                else if(Integer.parseInt(requestType) == 3)		//3 for commit edited entry request
				{
					//read out the submitted form parameters
					destTarget = request.getParameter("destTarget");//read the parameter
					scanToDestProcessData.setLastDestTarget(destTarget);
	
					displayAs = request.getParameter("displayAs");//read the parameter
					scanToDestProcessData.setLastDisplayAs(displayAs);
					
					hostName = request.getParameter("nwHostName5");//read the parameter
					scanToDestProcessData.setLastHostName(hostName);
					
					entryName = request.getParameter("entryName");//read the parameter
					scanToDestProcessData.setLastEntryName(entryName);
					
					scanToType = request.getParameter("lastScanToType");//read the parameter
                    
                    //optional parameters
                    //hostName may be null in the case of localSetup
                    if(null == hostName)
                        hostName = "";
				}
				else if(5 == Integer.parseInt(requestType))		//5 for commit new entry request (last of multiple entries)
				{
					//read out the submitted form parameters
					scanToType = request.getParameter("scanToType");//read the parameter
					if(null == scanToType)
						scanToType = String.valueOf(1);
                
					entryName = request.getParameter("entryName");//read the parameter
					if(null == entryName)
						entryName = ""; 
					
					displayAs = request.getParameter("displayAs");//read parameter
					if(null == displayAs)
						displayAs = ""; 	
					
					hostName = request.getParameter("nwHostName5");//read parameter
					if(null == hostName)
						hostName = ""; 	    			
					
	
					//save the values to the persistence manager
					scanToDestProcessData.setLastEntryName(entryName);
					scanToDestProcessData.setLastDisplayAs(displayAs);
					scanToDestProcessData.setLastHostName(hostName);
					scanToDestProcessData.setLastScanToType(scanToType);					
				}
				else if(6 == Integer.parseInt(requestType))		//6 for commit edited entry and go back to previous page(from where Edit dlg was called)
				{
					Map prefixedNameDisplayNameMap = ScanToDestProcessData.getPrefixedDisplayNameMap(deviceAddress, clientAddress);
				
					//read out the submitted form parameters
					displayAs = request.getParameter("displayAs");//read the parameter
					nonPrefixedDisplayName = (String)prefixedNameDisplayNameMap.get(displayAs);
					//save the request parameter
					scanToDestProcessData.setLastPrefixedDisplayAs(displayAs); 
					scanToDestProcessData.setLastDisplayAs(nonPrefixedDisplayName); 
					
					
					//read out the submitted form parameters
					entryName = request.getParameter("entryName");//read the parameter
					if(null == entryName)
						entryName = ""; 
					
					displayAs = request.getParameter("displayAs");//read parameter
					if(null == displayAs)
						displayAs = ""; 	
					
					hostName = request.getParameter("nwHostName5");//read parameter
					if(null == hostName)
						hostName = ""; 	    			
					
	
					//save the values to the persistence manager
					scanToDestProcessData.setLastEntryName(entryName);
					scanToDestProcessData.setLastHostName(hostName);
					scanToDestProcessData.setLastScanToType(String.valueOf(1));
				}
                else if(Integer.parseInt(requestType) == 1)		//1 for deleting entries request
				{
					entriesToDelete = request.getParameter("entriesToDelete");//read the parameter
					scanToDestProcessData.setEntriesToDelete(entriesToDelete);
					
					tokenSeparator = request.getParameter("entriesSeparator");//read the parameter
					scanToDestProcessData.setTokenSeparator(tokenSeparator);
				}
                else if (Integer.parseInt(requestType) == 7)
                {
                	// This is for a monitor device scan to action.
                	
                	monitorDeviceScanTo = request.getParameter("monitorDeviceScanTo");
                }
			
				//save the ScanToDestProcessData object
				PersistenceManager.SaveObject("ScanToDestProcessDataKey", scanToDestProcessData, deviceAddress, clientAddress);
					
				
				m_queryString = request.getQueryString();
				m_category = request.getParameter("cat");
				m_position = request.getParameter("pos");
			}
		}		
	}
    	

	public void doRequest (HttpServletRequest request, HttpServletResponse response) 
							throws ServletException, IOException, EnumerationException
	{
		initializeParameters(request, response);
	
		//now if the deviceAddress != null, then process the actions and populate the forward path
		if(null != deviceAddress)
		{
					//process actions based on the requestType
					if(0 == Integer.parseInt(requestType))		//0 for add entry request
					{
						//get the last scan to type
						int scanToType = scanToDestProcessData.getLastScanToType();
						// m_device is also set in the initialize params routine
						ScanToDeviceSetup scanToDeviceSetup = (ScanToDeviceSetup) m_device.getElement("ScanToDeviceSetup");
						//add the entry to the map
						scanToDestProcessData.addEntry(entryName, destTarget, displayAs, hostName, scanToType, scanToDeviceSetup);						
						//reset local copies
						
						scanToDestProcessData.setLastDisplayAs("");
                    
					}
					else if(1 == Integer.parseInt(requestType))		//1 for delete entries request
					{
						
						String entryList = scanToDestProcessData.getEntriesToDelete();
						String tokenSeparator = scanToDestProcessData.getTokenSeparator();
						if(null != entryList)
                    {
							ScanToDeviceSetup scanToDeviceSetup = (ScanToDeviceSetup) m_device.getElement("ScanToDeviceSetup");
							scanToDestProcessData.deleteEntries(entryList,tokenSeparator, scanToDeviceSetup);
                    }
					}
					else if(2 == Integer.parseInt(requestType))		//2 for edit entry request
					{
						
						//get the displayAs value to be edited
						String displayAs = scanToDestProcessData.getLastPrefixedDisplayAs();        	
						if(null != displayAs)
							scanToDestProcessData.editEntry(displayAs);
					}
					else if(3 == Integer.parseInt(requestType))		//3 for commit edited entry
					{
						String oldPrefixedDisplayName = request.getParameter("oldDisplayAs");
						String newNonPrefixedDisplayName = scanToDestProcessData.getLastDisplayAs();
						String newPrefixedDisplayName = scanToDestProcessData.getLastPrefixedDisplayAs();
						ScanToDeviceSetup scanToDeviceSetup = (ScanToDeviceSetup) m_device.getElement("ScanToDeviceSetup");
						
						if(!newNonPrefixedDisplayName.equalsIgnoreCase((String) ScanToDestProcessData.getPrefixedDisplayNameMap(deviceAddress, clientAddress).get(oldPrefixedDisplayName)))
						{
                        //add new entry, then delete old entry
							scanToDestProcessData.addEntry(entryName, destTarget, newNonPrefixedDisplayName, hostName, Integer.parseInt(scanToType), scanToDeviceSetup);
							scanToDestProcessData.deleteEntry(newPrefixedDisplayName, scanToDeviceSetup);				
						}
						else
						{
						//delete old entry, then add it again
						scanToDestProcessData.deleteEntry(newPrefixedDisplayName, scanToDeviceSetup);
						scanToDestProcessData.addEntry(entryName, destTarget, newNonPrefixedDisplayName, hostName, Integer.parseInt(scanToType), scanToDeviceSetup);
						}
					}
					else if(5 == Integer.parseInt(requestType) || 6 == Integer.parseInt(requestType))
					{
                	//update archive folder
						Client dm = (Client)session.getAttribute("DeviceManager");
						FileSystemBrowser browser = new FileSystemBrowser(dm, deviceAddress, servletContext);
						archiveFolderPath = browser.getSelectedFolder();
						scanToDestProcessData.setArchiveFolderPath(archiveFolderPath);
					}
					else if(Integer.parseInt(requestType) == 7)		// 7 for action triggered by Monitor device scans
					{
                        
                        // Hook Monitor device scan Destination functionality
                        
                        ScanToMainSettingsAttribute attr = (ScanToMainSettingsAttribute) ((Client) session.getAttribute("DeviceManager")).getElement("ScanToMainSettingsAttrib");

                        String oldVal = null;
                        Boolean setVal = null;
                        if("true".equalsIgnoreCase(monitorDeviceScanTo) || "On".equalsIgnoreCase(monitorDeviceScanTo))    // To Hook Events
                            setVal = Boolean.TRUE;
                        else                                    // To UnHook Events
                            setVal = Boolean.FALSE;
                        ElementChangeEvent close = new ElementChangeEvent(attr, deviceAddress, oldVal, setVal);
                        attr.elementChange(close);
                         
						ScanToDeviceSetup scanToDeviceSetup = (ScanToDeviceSetup) m_device.getElement("ScanToDeviceSetup");
						
						if(null == monitorDeviceScanTo)
						{
							DebugOutput.println(toString() + ": ERROR: monitorDeviceScanTo is null", 1);
							monitorDeviceScanTo = "false";
						}
							
						if(setVal.booleanValue())
						{	String hostname = hostID ;
							HashMap allDests = (HashMap) ScanToDestProcessData.getScanToEntryInfoMap(deviceAddress, clientAddress);
							scanToDeviceSetup.addAllDestinations(allDests, hostname);
						}
						else
						{	
							// now delete all the destinations if any existsing.
							scanToDeviceSetup.deleteAllDestinations(hostID);
						}
					}

            
				//save the modified ScanToDestProcessData Object
				PersistenceManager.SaveObject("ScanToDestProcessDataKey", scanToDestProcessData, deviceAddress, clientAddress);
				
				constructForwardPath();
            }  
		else
		{
			DebugOutput.println("deviceAddress is null", 1);
			handleResourceURI(true);
		}
	}
	
	
	/**
	 * Constructs a path to the resource based on the product key and common resource identifiers stored in the device object
	 */
	protected void constructForwardPath()
	{ 
		
		boolean serviceIndependent = true;
		boolean locale = true;
		boolean profile = true;
		boolean tui = false;
		
		String resourceURI = getResourceURI(serviceIndependent, locale, profile, tui );
		
		StringBuffer filePath = new StringBuffer("products/CydeDor/scanTo").append("/");				
		filePath.append(resourceURI);
	
		//now make sure that this resource exists locally
		if( !(doesResourceExistLocally( filePath, m_request.getSession().getServletContext() )))
		{
			String optionalMessage = "res_err_file_not_found";
			m_forwardPath.delete(0, m_forwardPath.capacity());
			m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append(optionalMessage);
			m_request.setAttribute("additionalInfo", filePath);
		}
		
		else
		{
			m_forwardPath.delete(0, m_forwardPath.capacity());

			//read the layout tree
			LayoutAttribute layout =  (LayoutAttribute)m_device.getElement("LayoutAttribute");
		
			CategoryAttribute catAttr = (CategoryAttribute)layout.getElement(m_category);
			PositionAttribute posAttr = (PositionAttribute) catAttr.getElement(m_position);			
			String servletName 		= (String) posAttr.getElement("servlet");
			String forwardToJSP 	= (String) posAttr.getElement("JSP");
		 
			String applicationPath = m_request.getContextPath();
			
			
			//we will be using the same JSP to populate the information. Parameters are in query string
			m_forwardPath.append("/").append( forwardToJSP ).append("?").append( m_queryString );			
			
			//set the deviceAddress
			m_request.setAttribute("device", deviceAddress);
			DebugOutput.println("forwardPath: " + m_forwardPath.toString(), 1);
		}
	}
    
	
	protected void processError(String errorMsg)
	{
		m_forwardPath.delete(0, m_forwardPath.capacity());
		m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append(errorMsg);
		m_forwardPath.append("&");
		m_forwardPath.append("device").append("=").append(m_device.getElement("address")); 
	}
	
	
	public String toString()
	{
		return "ProcessScanToDest";
	}
}
