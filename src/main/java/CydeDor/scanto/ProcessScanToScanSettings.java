/*
 * Handles a scan-settings form submission for one device. It reads the request parameters and
 * loads the email and folder scan-preference objects from PersistenceManager, using the preference
 * key, the device address and the client address. It overwrites those objects from prefixed form
 * fields, saves them back and then picks a forward path. doRequest runs the steps in order:
 * initializeParameters fills the instance fields, updateScanToScanSettings copies the form values,
 * and constructForwardPath resolves the JSP from the device layout tree or falls back to the error
 * page. When the request has no device parameter, nothing is loaded or saved and
 * handleResourceURI(true) runs instead.
 */
package CydeDor.scanto;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.PositionAttribute;
import com.hp.webapp.tablerock.UILink;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessScanToScanSettings extends ComboDispatchee implements IHWEPConstants
{
	//Parameters from JSP
    private String entryName;
    private String destTarget;
    private String displayName;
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
	private HashMap scanToEntryInfoMap;
	
	private String scanRes;
	private String scanResIndex;	
	private String bitDepth;
	private String bitDepthIndex;
	private String outFileType;
	private String outFileTypeIndex;
	private String scanToSize;
	private String scanToSizeIndex;
	/**
	 * Persistence keys taken from the request; each one names the stored settings object for its
	 * scan destination.
	 */
	private String scanToEmailKey;
	private String scanToFolderKey;
	/**
	 * Loaded in initializeParameters, or created empty when nothing is stored under the key, then
	 * updated and saved back in doRequest.
	 */
	private ScanToScanSettingsData scanToEmailScanPrefs;
	private ScanToScanSettingsData scanToFolderScanPrefs;

	
	/**
	 * Sets the same defaults that initializeParameters later applies, and publishes this instance
	 * as the servlet context attribute "ScanToScanSettingsObject".
	 */
	public ProcessScanToScanSettings( ContextWrapper wrapper )
	{
		servletContext = wrapper.getContext();
		errorCode = 0;
		scanToType = String.valueOf( 0 ); 
		requestType = String.valueOf( 99 );
		servletContext.setAttribute("ScanToScanSettingsObject",this);

	}



	/**
	 * Only request, deviceAddress and clientAddress are set on every call; every other field
	 * changes only when the "device" parameter is present, and otherwise keeps its earlier value.
	 */
	private void initializeParameters(HttpServletRequest request, HttpServletResponse response) 
									throws IOException
	{
		this.request = request;
		deviceAddress = request.getParameter("device");
		clientAddress = request.getRemoteAddr(); 

		if(null != deviceAddress)
		{
			requestType = request.getParameter("requestType");
			scanToType = request.getParameter("scanToType");
			scanToEmailKey = request.getParameter("scanToEmailKey");
			scanToFolderKey = request.getParameter("scanToFolderKey");
			//set defaults for the parameter
			if(null == requestType)
				requestType = String.valueOf( 99 );
				
			// scanToType must be a numeric string, since a missing or non-numeric value makes
			// parseInt throw NumberFormatException; only types 0, 1 and 3 load preferences here.
			if(Integer.parseInt(scanToType) == 3 || Integer.parseInt(scanToType) == 0 || Integer.parseInt(scanToType) == 1)
			{
				// The lookup takes the key, device address and client address; a null result means
				// nothing is stored yet, so a fresh settings object is used instead.
				scanToEmailScanPrefs = (ScanToScanSettingsData)PersistenceManager.GetObject(scanToEmailKey, deviceAddress, clientAddress);
				if(null == scanToEmailScanPrefs)
                {
					scanToEmailScanPrefs = new ScanToScanSettingsData();
                    DebugOutput.println("**Creating new ScanToScanSettingsData object", 3);
                }
				
				scanToFolderScanPrefs = (ScanToScanSettingsData)PersistenceManager.GetObject(scanToFolderKey, deviceAddress, clientAddress);
				if(null == scanToFolderScanPrefs)
                {
					scanToFolderScanPrefs = new ScanToScanSettingsData();
                    DebugOutput.println("**Creating new ScanToScanSettingsData object", 3);
	        	}		
			}
			tokenSeparator = request.getParameter("entriesSeparator");		
            
			session = request.getSession();                
			m_queryString = request.getQueryString();
			m_category = request.getParameter("cat");
			m_position = request.getParameter("pos");
			// A failure to resolve the device is only logged, and m_device then keeps whatever
			// value it had before.
			try
				{	
					if(null != deviceAddress)
						m_device = getDevice(deviceAddress);
				}
			catch(Exception e)
				{
					DebugOutput.println("Exception occurred while getting the device object", 1);						
				}					
				
		}		
	}
    	
	/**
	 * Reads eight fields named by prefix plus suffix, so the prefix "email" reads "emailScanRes",
	 * "emailScanResIndex" and so on. scanToType has no prefix, so both objects get the same value,
	 * and an absent parameter is stored as null.
	 */
	private void updateScanToScanSettings(ScanToScanSettingsData scanToScanSettings, String oneTypeOfScanToPrefs)
	{
		scanToScanSettings.setScanResolution(request.getParameter(oneTypeOfScanToPrefs + "ScanRes"));
		scanToScanSettings.setScanResIndex(request.getParameter(oneTypeOfScanToPrefs + "ScanResIndex"));	
		scanToScanSettings.setBitDepth(request.getParameter(oneTypeOfScanToPrefs + "BitDepth"));	
		scanToScanSettings.setBitDepthIndex(request.getParameter(oneTypeOfScanToPrefs + "BitDepthIndex"));	
		scanToScanSettings.setOutFileType(request.getParameter(oneTypeOfScanToPrefs + "OutFileType"));	
		scanToScanSettings.setOutFileTypeIndex(request.getParameter(oneTypeOfScanToPrefs + "OutFileTypeIndex"));	
		scanToScanSettings.setScanToSize(request.getParameter(oneTypeOfScanToPrefs + "ScanToSize"));	
		scanToScanSettings.setScanToSizeIndex(request.getParameter(oneTypeOfScanToPrefs + "ScanToSizeIndex"));	
		scanToScanSettings.setScanToType(request.getParameter("scanToType"));//read the parameter


	}

	public void doRequest (HttpServletRequest request, HttpServletResponse response) 
							throws ServletException, IOException, EnumerationException
	{
		initializeParameters(request, response);
	
		//now if the deviceAddress != null, then process the actions and populate the forward path
		if(null != deviceAddress)
		{
		//process actions based on the scanToType
						
			updateScanToScanSettings(scanToEmailScanPrefs, "email");
			// Email settings are updated and saved before folder settings, and each save uses its
			// own key from the request.
			PersistenceManager.SaveObject(scanToEmailKey, scanToEmailScanPrefs, deviceAddress, clientAddress);
				
			updateScanToScanSettings(scanToFolderScanPrefs, "folder");
			PersistenceManager.SaveObject(scanToFolderKey, scanToFolderScanPrefs, deviceAddress, clientAddress);			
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
		
		// The local check uses the scanTo product folder plus the resource URI, so a URI "r" is
		// looked up as "products/CydeDor/scanTo/r".
		StringBuffer filePath = new StringBuffer("products/CydeDor/scanTo").append("/");				
		filePath.append(resourceURI);
	
		//now make sure that this resource exists locally
		if( !(doesResourceExistLocally( filePath, m_request.getSession().getServletContext() )))
		{
			String optionalMessage = "res_err_file_not_found";
			// Capacity is never less than length, and StringBuffer.delete clamps the end index to
			// the length, so this call empties the whole buffer.
			m_forwardPath.delete(0, m_forwardPath.capacity());
			m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append(optionalMessage);
			m_request.setAttribute("additionalInfo", filePath);
		}
		
		else
		{
			m_forwardPath.delete(0, m_forwardPath.capacity());

			//read the layout tree
			LayoutAttribute layout =  (LayoutAttribute)m_device.getElement("LayoutAttribute");
		
			// The "cat" and "pos" request parameters select the layout entry whose "JSP" element
			// names the page to forward to.
			CategoryAttribute catAttr = (CategoryAttribute)layout.getElement(m_category);
			PositionAttribute posAttr = (PositionAttribute) catAttr.getElement(m_position);			
			String servletName 		= (String) posAttr.getElement("servlet");
			String forwardToJSP 	= (String) posAttr.getElement("JSP");
            
			String applicationPath = m_request.getContextPath();

            UILink.getUILink("ScanToScanPrefsConfirm", m_device);
			
			
			//we will be using the same JSP to populate the information. Parameters are in query string
			m_forwardPath.append("/").append( forwardToJSP ).append("?").append( m_queryString );	
			
			StringBuffer toScanPrefsJSP = new StringBuffer();
			toScanPrefsJSP.append("/").append( forwardToJSP ).append("?").append( m_queryString );		
			
			
			//set the deviceAddress
			m_request.setAttribute("device", deviceAddress);
			// The same path is exposed to the page as the "toScanPrefs" request attribute.
			m_request.setAttribute("toScanPrefs", toScanPrefsJSP.toString() );
			DebugOutput.println("forwardPath: " + m_forwardPath.toString(), 1);
		}
	}
    
	
	protected void processError(String errorMsg)
	{
		// Replaces the forward path with the error page and appends the message and the device's
		// "address" element, giving "/ErrorPage.jsp?param=nouse&message=m&device=addr" for message
		// "m".
		m_forwardPath.delete(0, m_forwardPath.capacity());
		m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append(errorMsg);
		m_forwardPath.append("&");
		m_forwardPath.append("device").append("=").append(m_device.getElement("address")); 
	}
	

	public String toString()
	{
		// Returns the fixed class name, not any request state.
		return "ProcessScanToScanSettings";
	}
}
