package CydeDor.fax.faxTasks;

import CydeDor.ICydeDorConstants;
import CydeDor.fax.IFaxConstants;

import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.NativeAppLauncher;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.ToolboxUtilities;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Handles fax task requests: reads and saves the fax receive settings and sends fax commands to the device.
 */
public class ProcessFaxTask extends ComboDispatchee implements IHWEPConstants, IFaxConstants, ICydeDorConstants
{

	// device parameter
	private Client m_client;

	private FaxReceiveSettingsManager m_frsMgr;
	private String m_deviceAddress;
	private String m_requestType;
	private String m_clientAddress;
	private String m_remoteHost;
	private String m_remoteAddress;

	// request parameters
	private String m_faxTaskRequest;
	private String m_devRequest;
	private HttpServletRequest m_request;
	private HttpServletResponse m_response;
	private HttpSession m_session;
	private ServletContext m_servletContext;
	private String m_category;
	private String m_position;
	private String m_altContent;
	private String m_displayTextMapParam;

	private boolean m_needToSaveSettings;
	private boolean m_needToPostCommandsToDevice;
	private boolean m_needToLaunchFaxSendApp;

	private String m_propFilename;

	public ProcessFaxTask()
	{
		DebugOutput.println("ProcessFaxTask default constructor.", 5);
	}

	public ProcessFaxTask(String persistenceScope, String pmId, Device device, FaxReceiveSettings frs)
	{
		DebugOutput.println("ProcessFaxTask constructor.  Called from Client.", 3);

		initializeFaxReceiceSettings(persistenceScope, pmId, device, frs);
	}

	public ProcessFaxTask(ContextWrapper context) // first time initialization
	{
		DebugOutput.println("ProcessFaxTask constructor.  First Time init from Servlet.", 3);
		m_servletContext = context.getContext();

		// Add FaxReceiveSettingsManager into webapp scope
		FaxReceiveSettingsManager frsMgr = new FaxReceiveSettingsManager();
		m_servletContext.setAttribute("FaxRecSettingsMgrObject", frsMgr);

		createRequestParamFileForFaxApps(m_servletContext);
	}

	private void createRequestParamFileForFaxApps(ServletContext servletContext)
	{
		String contextRoot = ToolboxUtilities.getContextRoot(servletContext);
		String filePath = System.getProperty("catalina.home") + "/conf/faxApps.txt";

		System.getProperty("catalina.httpport");

		FileOutputStream fos;
		try
		{
			fos = new FileOutputStream(new File(filePath));
			Properties props = new Properties();
			props.setProperty("port", "5225");
			props.setProperty("contextRoot", contextRoot);
			props.store(fos, "faxApps");
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
	}

	private void initializeFaxReceiceSettings(String persistenceScope, String pmId, Device device, FaxReceiveSettings frs)
	{
		if(!frs.isInitialized())
		{
			initialRequestToDevice(device, frs);

			boolean displayMsgWhenFaxPrinted = false;
			boolean displayMsgWhenFaxReceived = false;
			boolean displayMsgWhenFaxActivity = false;

			Boolean docDisplayMsgWhenFaxPrinted = new Boolean(displayMsgWhenFaxPrinted);
			Boolean docDisplayMsgWhenFaxReceived = new Boolean(displayMsgWhenFaxReceived);
			Boolean docDisplayMsgWhenFaxActivity = new Boolean(displayMsgWhenFaxActivity);
			Boolean displayMessageSetting = null;

			displayMessageSetting = (Boolean)PersistenceManager.GetObject("displayMsgWhenFaxPrinted", pmId, persistenceScope);
			if(displayMessageSetting != null)
			{
				displayMsgWhenFaxPrinted = displayMessageSetting.booleanValue();
			}
			else
			{
				PersistenceManager.SaveObject("displayMsgWhenFaxPrinted", docDisplayMsgWhenFaxPrinted, pmId, persistenceScope);
			}

			displayMessageSetting = (Boolean)PersistenceManager.GetObject("displayMsgWhenFaxReceived", pmId, persistenceScope);
			if(displayMessageSetting != null)
			{
				displayMsgWhenFaxReceived = displayMessageSetting.booleanValue();
			}
			else
			{
				PersistenceManager.SaveObject("displayMsgWhenFaxReceived", docDisplayMsgWhenFaxReceived, pmId, persistenceScope);
			}

			displayMessageSetting = (Boolean)PersistenceManager.GetObject("displayMsgWhenFaxActivity", pmId, persistenceScope);
			if(displayMessageSetting != null)
			{
				displayMsgWhenFaxActivity = displayMessageSetting.booleanValue();
			}
			else
			{
				PersistenceManager.SaveObject("displayMsgWhenFaxActivity", docDisplayMsgWhenFaxActivity, pmId, persistenceScope);
			}

			frs.setDisplayMsgWhenFaxPrinted(displayMsgWhenFaxPrinted);
			frs.setDisplayMsgWhenFaxReceived(displayMsgWhenFaxReceived);
			frs.setDisplayMsgWhenFaxActivity(displayMsgWhenFaxActivity);
		}
	}

	private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException,
			EnumerationException
	{
		m_request = request;
		m_response = response;

		m_requestURI = m_request.getRequestURI();
		m_remoteHost = m_request.getRemoteHost();
		m_remoteAddress = m_request.getRemoteAddr();

		// get the client object through the session
		m_client = (Client)m_request.getSession().getAttribute("DeviceManager");

		m_queryString = m_request.getQueryString();
		m_servletContext = m_request.getSession().getServletContext();

		m_deviceAddress = m_request.getParameter("device");

		try
		{
			m_frsMgr = (FaxReceiveSettingsManager)m_servletContext.getAttribute("FaxRecSettingsMgrObject");
			if (m_frsMgr == null)
				throw new Exception("Fax Receive Settings Manager is null.");
		}
		catch (Exception e)
		{
			LogFile.msg("ProcessFaxTask: " + e.toString());
			DebugOutput.println("ProcessFaxTask: " + e.toString(), 1);
		}

		m_faxTaskRequest = m_request.getParameter("faxTaskRequest");
		m_devRequest = m_request.getParameter("devRequest");
		m_category = m_request.getParameter("cat");
		m_position = m_request.getParameter("pos");
		m_altContent = m_request.getParameter("altContent");
		m_displayTextMapParam = m_request.getParameter("textMap");

		if (m_deviceAddress != null)
		{
			m_device = getDevice(m_deviceAddress);

			m_needToSaveSettings = false;
			m_needToPostCommandsToDevice = false;
			m_needToLaunchFaxSendApp = false;

			if (m_device != null)
			{
				m_propFilename = (String)m_device.getElement("localizationBaseName");
				setStringFactory(m_request, m_propFilename);
			}
		}
		else
			throw new EnumerationException("No Device");

	}

	/**
	 * Main handler for the fax task requests
	 *
	 * @param request The source HttpServletRequest object
	 * @param response The responding <code>HttpServletResponse</code>
	 * @throws ServletException If an error occurs
	 * @throws IOException If an I/O error occurs
	 */
	public void doRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException, EnumerationException
	{
		boolean errorFlag = false;
		String errorMessage = null;

		try
		{
			//
			// Process the query and take the necessary action
			//
			initializeParameters(request, response);

			errorMessage = processTheRequest(m_faxTaskRequest, m_devRequest);
			if(errorMessage != null)
			{
				errorFlag = true;
			}

			if(errorFlag)
			{
				processError(errorMessage);
			}
		}
		catch (EnumerationException e)
		{
			// We only get to this point when we have an invalid query string.
			handleResourceURI(true);
		}
	} // doRequest


	/**
	 * Processes the request
	 *
	 * @return the error message, or null if there was none
	 */
	private String processTheRequest(String pgRequest, String devRequest) throws ServletException, IOException
	{
		StringBuffer resourcePathBuffer; // URI format. Slash separated
		String errorMessage = null;
		HashMap operation = null;
		Attribute attr = null;
		FaxReceiveSettings frs = null;

		// Append the requested resource and query string to the forwarding path
		//  This resets the forward path
		m_forwardPath.delete(0, m_forwardPath.capacity());

		String resourceURI = getResourceURI(true, true, true, false);
		resourcePathBuffer = new StringBuffer("/").append(resourceURI); // URI/slash separated

		// Check if the resource/page exists
		if(!doesResourceExistLocally(resourcePathBuffer, m_request.getSession().getServletContext()))
		{
			// Set up the forward path
			m_forwardPath.delete(0, m_forwardPath.capacity());
			m_forwardPath
				.append("/ErrorPage.jsp?param=nouse")
				.append("&").append("message")
				.append("=").append("res_err_file_not_found");

			// Set the additional information as attribute for the destination page
			m_request.setAttribute("additionalInfo", resourcePathBuffer);
		}
		else // Requested resource exists
		{
			// Device request won't take place if resource is not found.
			//  Set up the forward path & device request
			m_forwardPath
				.delete(0, m_forwardPath.capacity())
				.append(resourceURI)
				.append("?")
				.append(m_queryString);

			if (m_request.getMethod().equals("POST"))
			{
				operation = retrieveSettingsFromRequest( pgRequest );

				if (m_needToSaveSettings)
				{
					saveSettingsAndPost( operation, devRequest );
				}
				if (m_needToPostCommandsToDevice)
				{
					postCommandsToDevice( operation, devRequest );
				}
				if (m_needToLaunchFaxSendApp)
				{
					launchFaxSendApp();
				}
				if (m_altContent!=null)
				{
					m_forwardPath.append("&").append("altContent").append("=").append(m_altContent);
				}
			}

			attr = readDeviceSettings(pgRequest);
			if (attr != null)
			{
				try
				{
					frs = updateAttributeSettings(attr);
					if (frs!=null)
						m_request.setAttribute("faxReceiveSettingsResponse", frs);
					else
						errorMessage = "res_err_dev_read";
				}
				catch (Exception e)
				{
					LogFile.msg("ProcessFaxTask: " + e.toString());
					DebugOutput.println("ProcessFaxTask: " + e.toString(), 1);
				}

			}

			if (m_displayTextMapParam!=null)
			{
				m_forwardPath.append("&").append("textMap").append("=").append(m_displayTextMapParam);
			}
		}

		m_request.setAttribute("device", m_device.getElement("address"));

		return(errorMessage);
	}

	/**
	 * Reads the current settings from the device
	 *
	 * @param devRequest	the synthetic page to read from the device
	 *
	 * @return the device attribute holding the settings, or null if the read failed
	 */
	private Attribute readDeviceSettings(String devRequest)
	{
		boolean retVal;
		Attribute retAttr = null;

		Attribute attr = (Attribute)m_device.getElement("DeviceLanguageAttribute");
		retVal = attr.update("Complete", devRequest);

		Boolean b = (Boolean)m_device.getElement("prototypeUI");
		if (b == null) b = Boolean.FALSE;

		if (!b.booleanValue() && !retVal)
		{
			processError(attr);
		}
		else
		{
			m_forwardPath
				.append("&")
				.append("devResponse")
				.append("=")
				.append("deviceResponse");
			retAttr = attr;
		}

   		m_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
		m_response.setHeader("Cache-Control", "no-cache");
		m_response.setHeader("Pragma", "no-cache");

		return retAttr;
	}

	/**
	 * Updates the stored settings with the settings read from the device
	 *
	 * @param attr	the device attribute holding the settings read from the firmware
	 *
	 * @return  FaxReceiveSettings object
	 */
	private FaxReceiveSettings updateAttributeSettings(Attribute attr) throws Exception
	{
		String rc = (String)attr.getElement("ReceiveToPC");
		String hostID = (String)attr.getElement("FaxMasterHostID");
		String faxFwd = (String)attr.getElement("FaxForwarding.FaxForwardEnabled");
		String faxFwdNum = (String)attr.getElement("FaxForwarding.FaxForwardNumber");

		boolean RTPC = false;
		boolean FF = false;

		if (rc != null)
		{
			if (rc.equals("1"))
				RTPC = true;
			else if (rc.equals("0"))
				RTPC = false;
			else
				throw new Exception("Firmware sent an invalid value for receiveToPC.");
		}

		if (faxFwd != null)
		{
			if (faxFwd.equals("1"))
				FF = true;
			else if (faxFwd.equals("0"))
				FF = false;
			else
				throw new Exception("Firmware sent an invalid value for faxForward.");
		}

		return m_frsMgr.updateSettings(m_client, m_deviceAddress, RTPC, FF, faxFwdNum, hostID);
	}


	/**
	 * Retrieves the settings from the request and stores them in a HashMap
	 *
	 * @return HashMap
	 */
	private HashMap retrieveSettingsFromRequest(String pgRequest)
	{
		HashMap<String, String> operation = new HashMap<String, String>();

		operation.put("synthPageName", pgRequest);

		// Get the parameters from the request and assign them to the attribute
		for (Enumeration e = m_request.getParameterNames(); e.hasMoreElements() ;)
		{
			String name = (String)e.nextElement();

			String value = m_request.getParameter(name);

			// skip parameters that come from the query string
			if(m_request.getQueryString().indexOf(name + "=" + value) == -1)
			{
				operation.put(name, value);

				if (name.equalsIgnoreCase("FaxAppButtonPressValue") && value.equals("99")) // 99 implies open Fax send App
				{
					m_needToLaunchFaxSendApp = true;
				}
				else if (name.equalsIgnoreCase("ButtonPressValue") && (value.equals("1") || value.equals("2")))
				{
					m_needToPostCommandsToDevice = true;
				}
				// all other params just get saved.
			}
		}

		// if we didnt need to press a button and open an application then we need only to save the settings
		if (!m_needToLaunchFaxSendApp && !m_needToPostCommandsToDevice)
			m_needToSaveSettings = true;

		return operation;
	}


	/**
	 * Saves the settings into the FaxReceiveSettingsManager and posts them to the device
	 *
	 * @param operation
	 */
	private void saveSettingsAndPost(HashMap operation, String devRequest)
	{
		DebugOutput.println("ProcessFaxTasks - Saving settings...",3);

		HashMap<String, String> setOper = new HashMap<String, String>();
		setOper.put("synthPageName", devRequest);

		Attribute attr = (Attribute)m_device.getElement("DeviceLanguageAttribute");

		// Variables initialized that need to be stored in FaxRecSettings Manger
		boolean receiveToPC = false;
		boolean faxForward = false;
		String  faxForwardNumber = null;
		String  masterHostID = null;
		boolean displayMsgWhenFaxPrinted = false;
		boolean displayMsgWhenFaxReceived = false;
		boolean displayMsgWhenFaxActivity = false;

		String fgetVal = (String)operation.get("FaxReceiveMode");

		try
		{
			if (fgetVal.equals("0"))
			{
				// Remote Fax
				setOper.put("ReceiveToPC", "0");
				setOper.put("FaxMasterHostID", "");
				setOper.put("FaxForwardEnabled", "0");
				setOper.put("FaxForwardNumber", "");
				receiveToPC = false;
				faxForward = false;
				faxForwardNumber = "";
				masterHostID = "";
			}
			else if (fgetVal.equals("1"))
			{
				// Receive to PC
				String hostIDval = (String)operation.get("FaxMasterHostID");
				if (hostIDval != null)
				{
					setOper.put("ReceiveToPC", "1");
					setOper.put("FaxMasterHostID", hostIDval);
					setOper.put("FaxForwardEnabled", "0");
					setOper.put("FaxForwardNumber", "");
					receiveToPC = true;
					faxForward = false;
					faxForwardNumber = "";
					masterHostID = hostIDval;
				}
				else
				{
					throw new Exception("Attempted to set Receive to PC with NO host ID.");
				}
			}
			else if (fgetVal.equals("2"))
			{
				// Fax Forward
				String faxFwdNumval = (String)operation.get("FaxForwardNumber");
				if (faxFwdNumval != null)
				{
					setOper.put("ReceiveToPC", "0");
					setOper.put("FaxMasterHostID", "");
					setOper.put("FaxForwardEnabled", "1");
					setOper.put("FaxForwardNumber", faxFwdNumval);
					receiveToPC = false;
					faxForward = true;
					faxForwardNumber = faxFwdNumval;
					masterHostID = "";
				}
				else
				{
					throw new Exception("Attempted to set Fax Forward with NO Fax forward number.");
				}
			}
			else
			{
				throw new Exception("Illegal value set for faxReceiveMode.");
			}

			String ret;
			if (( ret = (String)operation.get("DisplayMessageFaxPrinted")) != null)
			{
				if (ret.equals("1"))
				{
					displayMsgWhenFaxPrinted = true;
				}
			}

			if ((ret = (String)operation.get("DisplayMessageFaxReceive")) != null)
			{
				if (ret.equals("1"))
				{
					displayMsgWhenFaxReceived = true;
				}
			}

			if ((ret = (String)operation.get("DisplayMessageFaxActivity")) != null)
			{
				if (ret.equals("1"))
				{
					displayMsgWhenFaxActivity = true;
				}
			}
		}
		catch(Exception e)
		{
			LogFile.msg("ProcessFaxTask: " + e.toString());
			DebugOutput.println("ProcessFaxTask: " + e.toString(), 1);
		}

		DebugOutput.println("                  Savings settings to FaxReceiveSettingsAttribute.",4);
		m_frsMgr.SaveSettings(m_client,m_remoteAddress,	m_deviceAddress, receiveToPC, faxForward, faxForwardNumber,
				masterHostID,displayMsgWhenFaxPrinted,displayMsgWhenFaxReceived,displayMsgWhenFaxActivity);

		DebugOutput.println("                  Posting FaxReceiveSettings to device: " + setOper.toString(),4);
		if( !attr.setMultipleElements(setOper) )
		{
			processError(attr);
		}
	}


	/**
	 * Shut Off Receive to PC at device
	 *
	 * @return the error description, or null on success
	 */
	public String shutOffReceiveToPCAtDevice(Device device)
	{
		String errDesc = null;
		String synthPageName= "/hp/device/set_config.html";
		HashMap setOper = new HashMap();
		setOper.put("synthPageName", synthPageName);

		Attribute attr = (Attribute)device.getElement("DeviceLanguageAttribute");

		setOper.put("ReceiveToPC", "0");
		setOper.put("FaxMasterHostID", "");

		if( !attr.setMultipleElements(setOper))
		{
			errDesc = "Attempt to shut off Receive to PC at the device failed.";
		}

		return errDesc;
	}


	/**
	 * Posts the button commands to the device
	 *
	 * @param operation
	 */
	private void postCommandsToDevice(HashMap operation, String devRequest)
	{
		DebugOutput.println("ProcessFaxTasks - Posting Commands to Device: " + devRequest,3);
		HashMap<String, String> setOper = new HashMap<String, String>();
		setOper.put("synthPageName", devRequest);

		Attribute attr = (Attribute)m_device.getElement("DeviceLanguageAttribute");

		String fgetVal = (String)operation.get("ButtonPressValue");
		if (fgetVal != null)
		{
			if (fgetVal.equals("1"))
			{
				// ReprintLastFaxes
				setOper.put("ReprintLastFaxes", "1");
				setOper.put("ClearStoredFaxes", "0");
			}
			else if (fgetVal.equals("2"))
			{
				// ClearLastFaxes
				setOper.put("ReprintLastFaxes", "0");
				setOper.put("ClearStoredFaxes", "1");
			}
			else
			{
				// No-Op
				setOper.put("ReprintLastFaxes", "0");
				setOper.put("ClearStoredFaxes", "0");
			}

			DebugOutput.println("                  Posting to device: " + setOper.toString(),4);
			boolean ret = attr.setMultipleElements(setOper);
			if( !ret )
			{
				processError(attr);
			}
		}
	}


	/**
	 * Launches a Fax Send App
	 */
	private void launchFaxSendApp()
	{
		DebugOutput.println("ProcessFaxTasks - Launching Fax Send App",3);
		StringBuffer params = new StringBuffer("");

		NativeAppLauncher.launchNativeApp(m_request.getRemoteAddr(), "hppgfax.exe", params.toString());
	}


	/**
	 * Processes the passed in error and populates an appropriate page with the necessary information
	 *
	 * @param errorMessage The error message to show
	 */
	protected void processError(String errorMessage)
	{
		StringFactory strings = (StringFactory)m_request.getSession().getAttribute("GlobalStrings");
		String addInfo = null;
		String errDesc = errorMessage;

		// Remove previous forward page contents
		m_forwardPath.delete(0, m_forwardPath.capacity());

		if(errorMessage.startsWith("res_"))
		{
			if(errorMessage.equals("res_???"))
			{
				addInfo = "???";
			}
			else
			{
				addInfo = "";
			}
		}
		else
		{
			errDesc = errorMessage;
			addInfo = "";
		}

		// Set up the forward path
		m_forwardPath
			.append("/ErrorPage.jsp?param=nouse")
			.append("&").append("message")
			.append("=").append(errDesc)
			.append("&").append("device")
			.append("=").append(m_device.getElement("address"));

		// Set the additional information as attribute for the destination page
		m_request.setAttribute("additionalInfo", addInfo);

	} // processError

   /**
	* Checks to see if the device supports Fax. If it does then read the fax receive settings
	* from the device and store them
	*/
	private void initialRequestToDevice(Device device, FaxReceiveSettings frs)
	{
		boolean RTPC = false;
		String  masterHostID = null;
		boolean faxForward = false;
		String  faxForwardNumber = null;

		if (deviceSupportsFax(device))
		{
			String synthPageName= "/hp/device/settings_fax_tasks.xml";
			Attribute attr = (Attribute)device.getElement("DeviceLanguageAttribute");
			if (attr.update("Complete",synthPageName))
			{
				String rc = (String)attr.getElement("ReceiveToPC");
				if ((rc != null) && rc.equals("1"))
					RTPC = true;

				masterHostID = (String)attr.getElement("FaxMasterHostID");

				String faxFwd = (String)attr.getElement("FaxForwarding.FaxForwardEnabled");
				if ((faxFwd != null) && faxFwd.equals("1"))
					faxForward = true;

				faxForwardNumber = (String)attr.getElement("FaxForwarding.FaxForwardNumber");
			}

			frs.setObjectInitialized();
			frs.setReceiveToPC(RTPC);
			frs.setMasterHostID(masterHostID);
			frs.setFaxForward(faxForward, faxForwardNumber);
		}
	}

	/**
	* Determine whether the device support fax.
	*            This is determined by checking the FaxFunctionality element
	*            of the device information attribute.
	* @param device where this App is running.
	* @return true if the device supports Fax
	*/
	private boolean deviceSupportsFax(Device device)
	{
		boolean retVal = true;
		String synthPageName= "/hp/device/static.xml";

		Attribute attr = (Attribute)device.getElement("DeviceInformationAttribute");
		String faxFunctionality = (String)attr.getElement("FaxFunctionality");
		if ( faxFunctionality == null || !faxFunctionality.equals("1") )
		{
			retVal = false;
		}

		return retVal;

	} // deviceSuppportsFax

	/**
	 * Processes the passed in error and populates an appropriate page with the necessary information
	 *
	 * @param attr The attribute whose error to process
	 */
	private void processError(Attribute attr)
	{
		// Remove previous forward page contents
		m_forwardPath.delete(0, m_forwardPath.capacity());

		String errorMessage = attr.getLastError();			// Get the last error message
		StringFactory strings = (StringFactory)m_request.getSession().getAttribute("GlobalStrings");
		String addInfo = strings.getString("res_err_v2");

		if(errorMessage == null)
		{
			// Set up the forward path
			m_forwardPath
				.append("/ErrorPage.jsp?param=nouse")
				.append("&").append("message")
				.append("=").append("res_err_unknown")
				.append("&").append("device")
				.append("=").append(m_device.getElement("address"));

			// Set the additional information as attribute for the destination page
			m_request.setAttribute("additionalInfo", addInfo);
		}
		else
		{
			// Set up the forward path
			m_forwardPath
				.append("/ErrorPage.jsp?param=nouse")
				.append("&").append("message")
				.append("=").append(errorMessage)
				.append("&").append("device")
				.append("=").append(m_device.getElement("address"));

			// Set the additional information as attribute for the destination page
			m_request.setAttribute("additionalInfo", addInfo);
		}
	} // processError

	public String toString()
	{
		return "ProcessFaxTask";
	}

}
