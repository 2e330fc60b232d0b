/*
 * Applies an email-alert form post to one device and then chooses the page to forward to.
 * doRequest calls initializeParameters first, because every other method reads the request, query
 * string, StringFactory and device it stores in fields. Devices whose "persistenceEmail" element
 * is false get their SMTP data through the device's EmailAlertsMonitor, a per-address alert
 * bitmask through the device's language attribute, and optional test emails. Devices where it is
 * true instead get a checkbox map, loaded from PersistenceManager, merged with the post and handed
 * to the monitor's setEmailInfo. setForwardPath and processError both overwrite the shared
 * m_forwardPath buffer, so whichever runs last decides the destination.
 */
package com.hp.webapp.tablerock;

import com.borland.primetime.util.Debug;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Updates the email alert settings of a device and forwards to the email alerts page.
 */
public class ProcessEmailAlertRequest extends ComboDispatchee
	implements IToolBoxConstants, IHWEPConstants
{
	/**
	 * Request and response of the call in progress, reassigned by initializeParameters on every
	 * doRequest, so an instance holds the state of one request at a time.
	 */
	private HttpServletRequest m_request;
	private HttpServletResponse m_response;
	
	/**
	 * Cached for debug and/or convenience
	 */
	private String m_remoteHost;
	private String m_requestHeaders;
	private String m_queryString;
	private String m_requestURI;
	private ServletContext m_servletContext;
	private HttpSession m_sessionContext;
	/**
	 * Resolved from the "emailAlertDevice" parameter; every later step reads elements from it, so
	 * a request needs that parameter.
	 */
	private Device m_device;
	/**
	 * Taken from "cat" and "pos"; setForwardPath uses them to find the layout position whose
	 * servlet and JSP the page forwards to.
	 */
	private String m_category;
	private String m_position;
	private String m_textOnlyParam;
	/**
	 * Read from the session attribute "GlobalStrings"; gives the language and country for the
	 * Locale passed to the monitor and is handed to each test email.
	 */
	private StringFactory m_sf;

	/**
	 * Constructor for ProcessEmailAlertRequest
	 */
	public ProcessEmailAlertRequest()
	{
		super();
		// Registers a trace category named after this instance's toString, the same name the catch
		// blocks pass to Debug.trace.
		Debug.addTraceCategory(this.toString());
	}

	/**
	 * A request dispatcher that updates the email alert settings and redirects.
	 * @see com.hp.webapp.tablerock.dispatch.ComboDispatchee#doRequest(HttpServletRequest, HttpServletResponse)
	 */
	public void doRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException, EnumerationException
	{
		// Stays false when the device rejects the alert settings; setForwardPath is then skipped
		// so the error path written by processError is kept.
		boolean alertAttrSetSuccessful = false;

		initializeParameters(req, res);
		// The Boolean element picks the branch: false sends the settings to the device itself,
		// true stores them through the persistence manager.
		if (!((Boolean)m_device.getElement("persistenceEmail")).booleanValue())
		{ 
			// SMTP data goes first; a failure there is only logged and does not stop the alert
			// update that follows.
			gatherAndSetServerInformation();
			alertAttrSetSuccessful = gatherAndSetAlertInformation();
			if (alertAttrSetSuccessful) {
				setForwardPath();
			}
		
			// Runs whether or not the alert settings were accepted.
			gatherTestInformation();
		}
		else
		{
			// This branch reports no success flag: failures inside are logged, and the forward
			// path is always built.
			gatherAndSaveAlertInformation();
			setForwardPath();
		}
	}

	/**
	 * Read the request parameters and initialize local variables.
	 */
	private void initializeParameters(HttpServletRequest req, HttpServletResponse res)
																						throws IOException, EnumerationException
	{
		this.m_request = req;
		this.m_response = res;
		String deviceAddress = req.getParameter("emailAlertDevice");
		
		m_queryString = req.getQueryString();
		m_category = req.getParameter("cat");
		m_position = req.getParameter("pos");
		m_textOnlyParam = req.getParameter("textMap");

		// A missing StringFactory is only logged here; later code builds a Locale from it inside
		// try blocks that log the resulting exception.
		m_sf = (StringFactory)m_request.getSession().getAttribute("GlobalStrings");
		if (m_sf == null) {
			DebugOutput.println("ProcessEmailAlertsRequest:  null StringFactory object received.",
									1);
		}

		if (deviceAddress != null) {
			m_device = getDevice(deviceAddress);
		}
	}

	/**
	 * Builds the forward target: the error page when the resource file is absent under the
	 * device's base product URI, otherwise the layout position's servlet and JSP for this device.
	 */
	private void setForwardPath()
	{
		String resourceURI = getResourceURI(true, true, true, false);
		// With a base of "/prod" and a resource URI of "a/b.html" the checked path is
		// "/prod/a/b.html".
		StringBuffer resourcePath = new StringBuffer((String)m_device.getElement("baseProductURI"))
										.append("/").append(resourceURI);
		boolean resourceExists = false;
		resourceExists = doesResourceExistLocally(resourcePath, m_request.getSession().getServletContext());

		if (!resourceExists)
		{
			// resource file not found: forward to the error page
			m_forwardPath.delete(0, m_forwardPath.capacity());
			m_forwardPath.append("/ErrorPage.jsp")
			.append("?"+ "param" +"="+ "nouse")
			.append("&"+ "message" + "=" + "res_err_file_not_found");
			// The missing path is handed to the error page as a request attribute so it can be
			// shown.
			m_request.setAttribute("additionalInfo", resourcePath);
		}
		else
		{
			// file exists...bring up email page
			m_forwardPath.delete(0, m_forwardPath.capacity());
			// Walks the layout: the device's LayoutAttribute, then the category keyed by
			// m_category, then the position keyed by m_position, which names the servlet and JSP.
			CategoryAttribute category = (CategoryAttribute)
											((LayoutAttribute)m_device.getElement("LayoutAttribute")).getElement(m_category);

			PositionAttribute p = (PositionAttribute)category.getElement(m_position);
			String forwardToServlet = (String)p.getElement("servlet");
			String forwardToJSP = (String)p.getElement("JSP");

			// if this request was originally in "text only" mode, then we want to display
			// the text only version of the email alerts page. otherwise, forward them to
			// the normal graphic page.
			String textMapParam = "";
			String textMap = m_request.getParameter("textMap");
			// A present textMap parameter swaps the JSP for DeviceTextMap.jsp and is repeated on
			// the query string.
			if (textMap != null)
			{
				// under this case, they came from text only mode.
				textMapParam = "&"+ "textMap" +"="+ textMap;
				forwardToJSP = "DeviceTextMap.jsp";
			}

			String context = m_request.getContextPath();
			// With context "/app", servlet "S", device address "dev1", JSP "J" and query "cat=1",
			// the result is "/app/controller/S/dev1/J?cat=1&device=dev1"; repeating the original
			// query keeps cat, pos and textMap for the next page.
			m_forwardPath.append(context).append("/")
										.append("controller").append("/")
										.append(forwardToServlet).append("/")
										.append(m_device.getElement("address")).append("/")
										.append(forwardToJSP).append("?")
										.append(m_queryString).append("&")
										.append("device").append("=")
										.append(m_device.getElement("address"))
										.append(textMapParam);

			// Set only on this successful branch; both error branches leave the return type as it
			// was.
			m_returnType = 2;
			
			// Remember the device for the forwarded request.
			m_request.setAttribute(
					"device", m_device.getElement("address") );
		}
	}

	/**
	 * Reads the alert checkboxes and the two email addresses and sends them to the device.
	 */
	private boolean gatherAndSetAlertInformation()
	{
		// One int bitmask per address; a checkbox parameter that is present, whatever its value,
		// sets its bit.
		int bitArrayAddress1 = 0;
		int bitArrayAddress2 = 0;
		boolean setSuccessfully = false;

		String param1, param2;
		// Example: PaperJamAlertAddr1 and PaperOutAlertAddr1 posted give bitArrayAddress1 = 4 |
		// 0x10 = 20, with address 2 unaffected.
		if ( (param1 = m_request.getParameter("InsufficientMemoryAlertAddr1")) != null)
			bitArrayAddress1 |= 1;
		if ( (param2 = m_request.getParameter("InsufficientMemoryAlertAddr2")) != null)
			bitArrayAddress2 |= 1;

		if ( (param1 = m_request.getParameter("PrinterMispickAlertAddr1")) != null)
			bitArrayAddress1 |= 2;
		if ( (param2 = m_request.getParameter("PrinterMispickAlertAddr2")) != null)
			bitArrayAddress2 |= 2;

		if ( (param1 = m_request.getParameter("PaperJamAlertAddr1")) != null)
			bitArrayAddress1 |= 4;
		if ( (param2 = m_request.getParameter("PaperJamAlertAddr2")) != null)
			bitArrayAddress2 |= 4;

		if ( (param1 = m_request.getParameter("CloseDoorAlertAddr1")) != null)
			bitArrayAddress1 |= 8;
		if ( (param2 = m_request.getParameter("CloseDoorAlertAddr2")) != null)
			bitArrayAddress2 |= 8;

		if ( (param1 = m_request.getParameter("PaperOutAlertAddr1")) != null)
			bitArrayAddress1 |= 0x10;
		if ( (param2 = m_request.getParameter("PaperOutAlertAddr2")) != null)
			bitArrayAddress2 |= 0x10;

		if ( (param1 = m_request.getParameter("CartridgeMissingAlertAddr1")) != null)
			bitArrayAddress1 |= 0x40;
		if ( (param2 = m_request.getParameter("CartridgeMissingAlertAddr2")) != null)
			bitArrayAddress2 |= 0x40;

		if ( (param1 = m_request.getParameter("ManualFeedAlertAddr1")) != null)
			bitArrayAddress1 |= 0x80;
		if ( (param2 = m_request.getParameter("ManualFeedAlertAddr2")) != null)
			bitArrayAddress2 |= 0x80;

		if ( (param1 = m_request.getParameter("CartridgeLowAlertAddr1")) != null)
			bitArrayAddress1 |= 0x100;
		if ( (param2 = m_request.getParameter("CartridgeLowAlertAddr2")) != null)
			bitArrayAddress2 |= 0x100;

		if ( (param1 = m_request.getParameter("NonHP_SupplyDetectedAlertAddr1")) != null)
			bitArrayAddress1 |= 0x200;
		if ( (param2 = m_request.getParameter("NonHP_SupplyDetectedAlertAddr2")) != null)
			bitArrayAddress2 |= 0x200;

		// Grab email addresses
		String emailAddress1 = null;
		if ( (param1 = m_request.getParameter("EmailAddr1")) != null) {
			emailAddress1 = param1;
		}

		String emailAddress2 = null;
		if ( (param2 = m_request.getParameter("EmailAddr2")) != null) {
			emailAddress2 = param2;
		}

		// The masks travel as decimal strings, so 20 becomes "20".
		setSuccessfully = this.createDeviceSetRequest(emailAddress1, emailAddress2,
								new Integer(bitArrayAddress1).toString(), new Integer(bitArrayAddress2).toString());
		return setSuccessfully;
	}
	
	
	/**
	 * The main difference between this setter and {@see #gatherAndSetAlertInformation()} is the fact that
	 * this setter sets information stored in a persistence file instead
	 * of sending it across to a real device.
	 */
	private void gatherAndSaveAlertInformation(){
		// Previous choices are stored under "AlertOptions" for this device; with none stored an
		// empty map is used, so a first save starts with every alert unchecked.
		HashMap oldAlertPreferences = (HashMap)PersistenceManager.GetObject ("AlertOptions", 
				(String)m_device.getElement("Address"));
		
		if(oldAlertPreferences == null){
			oldAlertPreferences = new HashMap();			
		}
			
		String smtpServerName    = m_request.getParameter("SMTP_Server");
		String smtpDomain        = m_request.getParameter("DomainName");
		String emailAddress1     = m_request.getParameter("EmailAddr1");
		String emailAddress2     = m_request.getParameter("EmailAddr2");
		String emailAddress3     = m_request.getParameter("EmailAddr3");
		String emailAddress4     = m_request.getParameter("EmailAddr4");
		
		// Four destinations; each key ends in the destination number, e.g. "PaperJamDest3" is the
		// paper jam alert for the third address.
		for(int i = 1; i<=4; i++) { 
			String tmp = Integer.toString(i);
			
			// "Apply" handles the top-level category boxes. A checked category turns on all its
			// sub-alerts only when neither it nor any sub-alert was set before, so a saved partial
			// choice survives; an unchecked category clears itself and all its sub-alerts.
			if( m_request.getParameter("Apply") != null ) { 
				if( m_request.getParameter("SuppliesDest"+tmp) != null ){
					
					// If a top level supplies checkbox was checked and none of the supplies
					//  alerts were set before, all the specific supplies alerts are set.
					//
					// Note: this will 'spoil' an alert type by checking all the checkboxes
					//  for it. ie - Top level alert type = Supplies check all the supplies check boxes.
						
					if( oldAlertPreferences.get("SuppliesDest"+tmp) == null && 
						oldAlertPreferences.get("CartridgeLowDest"+tmp) == null &&
						oldAlertPreferences.get("FuserKitLowDest"+tmp) == null &&
						oldAlertPreferences.get("TransferKitLowDest"+tmp) == null &&
						oldAlertPreferences.get("CartridgeOutDest"+tmp) == null &&
						oldAlertPreferences.get("FuserKitOutDest"+tmp) == null &&
						oldAlertPreferences.get("TransferKitOutDest"+tmp) == null &&
						oldAlertPreferences.get("NonHpSupplyDest"+tmp) == null ) {
						
						oldAlertPreferences.put("SuppliesDest"+tmp, "checked");
						oldAlertPreferences.put("CartridgeLowDest"+tmp, "checked");
						oldAlertPreferences.put("FuserKitLowDest"+tmp, "checked");
						oldAlertPreferences.put("TransferKitLowDest"+tmp, "checked");
						oldAlertPreferences.put("CartridgeOutDest"+tmp, "checked");
						oldAlertPreferences.put("FuserKitOutDest"+tmp, "checked");
						oldAlertPreferences.put("TransferKitOutDest"+tmp, "checked");
						oldAlertPreferences.put("NonHpSupplyDest"+tmp, "checked");
					}
					
				}else {
					// Keys are set to null rather than removed; HashMap allows null values, so get
					// returns null exactly as for an absent key.
					oldAlertPreferences.put("SuppliesDest" +tmp, null);
					oldAlertPreferences.put("SuppliesDest" +tmp, null);
					oldAlertPreferences.put("CartridgeLowDest" +tmp, null);
					oldAlertPreferences.put("FuserKitLowDest" +tmp, null);
					oldAlertPreferences.put("TransferKitLowDest" +tmp, null);
					oldAlertPreferences.put("CartridgeOutDest" +tmp, null);
					oldAlertPreferences.put("FuserKitOutDest" +tmp, null);
					oldAlertPreferences.put("TransferKitOutDest" +tmp, null);
					oldAlertPreferences.put("NonHpSupplyDest" +tmp, null);
				}
				
				// Same rule for the service category and its printer and controller error alerts.
				if( m_request.getParameter("ServiceDest"+tmp) != null ){
					if( oldAlertPreferences.get("ServiceDest"+tmp) == null && 
						oldAlertPreferences.get("PrinterErrorDest"+tmp) == null && 
						oldAlertPreferences.get("ControllerErrorDest"+tmp) == null ) {
						
						oldAlertPreferences.put("ServiceDest"+tmp, "checked");
						oldAlertPreferences.put("PrinterErrorDest"+tmp, "checked");
						oldAlertPreferences.put("ControllerErrorDest"+tmp, "checked");
					}
					
				}else{
					oldAlertPreferences.put("ServiceDest" +tmp, null);
					oldAlertPreferences.put("PrinterErrorDest" +tmp, null);
					oldAlertPreferences.put("ControllerErrorDest" +tmp, null);
				}
				
				// Same rule for the paper path category and its jam, door, tray and manual feed
				// alerts.
				if( m_request.getParameter("PaperPathDest"+tmp) != null ) { 
					if( oldAlertPreferences.get("PaperPathDest"+tmp) == null && 
						oldAlertPreferences.get("PaperJamDest"+tmp) == null &&
						oldAlertPreferences.get("CloseDoorsDest"+tmp) == null &&
						oldAlertPreferences.get("TrayEmptyDest"+tmp) == null &&
						oldAlertPreferences.get("ManuallyFeedDest"+tmp) == null ) {
						
						oldAlertPreferences.put("PaperPathDest"+tmp, "checked");
						oldAlertPreferences.put("PaperJamDest"+tmp, "checked");
						oldAlertPreferences.put("CloseDoorsDest"+tmp, "checked");
						oldAlertPreferences.put("TrayEmptyDest"+tmp, "checked");
						oldAlertPreferences.put("ManuallyFeedDest"+tmp, "checked");
					}
					
				}else{
					oldAlertPreferences.put("PaperPathDest" +tmp, null);
					oldAlertPreferences.put("PaperJamDest" +tmp, null);
					oldAlertPreferences.put("CloseDoorsDest" +tmp, null);
					oldAlertPreferences.put("TrayEmptyDest" +tmp, null);
					oldAlertPreferences.put("ManuallyFeedDest" +tmp, null);
				}
				
				// Same rule for the advisory category and its paper size, paper type and memory
				// alerts.
				if( m_request.getParameter("AdvisoryDest"+tmp) != null ) {
					if( oldAlertPreferences.get("AdvisoryDest"+tmp) == null && 
						oldAlertPreferences.get("PaperSizeDest"+tmp) == null && 
						oldAlertPreferences.get("PaperTypeDest"+tmp) == null && 
						oldAlertPreferences.get("InsuffMemoryDest"+tmp) == null ) {
						
						oldAlertPreferences.put("AdvisoryDest"+tmp, "checked");
						oldAlertPreferences.put("PaperSizeDest"+tmp, "checked");
						oldAlertPreferences.put("PaperTypeDest"+tmp, "checked");
						oldAlertPreferences.put("InsuffMemoryDest"+tmp, "checked");
					}
					
				}else {
					oldAlertPreferences.put("AdvisoryDest" +tmp, null);
					oldAlertPreferences.put("PaperSizeDest" +tmp, null);
					oldAlertPreferences.put("PaperTypeDest" +tmp, null);
					oldAlertPreferences.put("InsuffMemoryDest" +tmp, null);
				}
			}
			
			// "SuppliesOk" comes from the detailed supplies form: each sub-alert is set exactly as
			// posted, and the category key is then derived from them. This block is separate from
			// the Apply block, so both may run for one request, this one second.
			if( m_request.getParameter("SuppliesOk") != null) { 
				int checkedCount = 0;
				if( m_request.getParameter("CartridgeLowDest"+tmp) != null ) {
					oldAlertPreferences.put("CartridgeLowDest" +tmp, "checked"); 
					checkedCount++; 
				} else { 
					oldAlertPreferences.put("CartridgeLowDest" +tmp, null); 
				}
				
				if( m_request.getParameter("FuserKitLowDest"+tmp) != null ){
					oldAlertPreferences.put("FuserKitLowDest" +tmp, "checked");
					checkedCount++;
				}else{
					oldAlertPreferences.put("FuserKitLowDest" +tmp, null);
				}
				
				if( m_request.getParameter("TransferKitLowDest"+tmp) != null ){
					oldAlertPreferences.put("TransferKitLowDest" +tmp, "checked");
					checkedCount++;
				}else {
					oldAlertPreferences.put("TransferKitLowDest" +tmp, null);
				}
				
				if( m_request.getParameter("CartridgeOutDest"+tmp) != null ) {
					oldAlertPreferences.put("CartridgeOutDest" +tmp, "checked");
					checkedCount++;
				}else {
					oldAlertPreferences.put("CartridgeOutDest" +tmp, null);
				}
				
				if( m_request.getParameter("FuserKitOutDest"+tmp) != null ) {
					oldAlertPreferences.put("FuserKitOutDest" +tmp, "checked"); 
					checkedCount++;
				}else {
					oldAlertPreferences.put("FuserKitOutDest" +tmp, null); 
				}
				
				if( m_request.getParameter("TransferKitOutDest"+tmp) != null ){
					oldAlertPreferences.put("TransferKitOutDest" +tmp, "checked"); 
					checkedCount++;
				}else{
					oldAlertPreferences.put("TransferKitOutDest" +tmp, null); 
				}
				
				if( m_request.getParameter("NonHpSupplyDest"+tmp) != null ) {
					oldAlertPreferences.put("NonHpSupplyDest" +tmp, "checked"); 
					checkedCount++;
				}else {
					oldAlertPreferences.put("NonHpSupplyDest" +tmp, null); 
				}
				
				// Example: only FuserKitOutDest1 posted gives count 1 and SuppliesDest1 "checked";
				// none posted clears SuppliesDest1.
				if(checkedCount>0){
					oldAlertPreferences.put("SuppliesDest"+tmp, "checked");
				}else{
					oldAlertPreferences.put("SuppliesDest" +tmp, null);
				}
			}
			
			// Service sub-alerts set as posted; ServiceDest follows whether either is checked.
			if( m_request.getParameter("ServiceOk") != null ) {
				int checkedCount = 0;
				if( m_request.getParameter("PrinterErrorDest"+tmp) != null ) {
					oldAlertPreferences.put("PrinterErrorDest" +tmp, "checked"); 
					checkedCount++;
				}else {
					oldAlertPreferences.put("PrinterErrorDest" +tmp, null); 
				}
				
				if( m_request.getParameter("ControllerErrorDest"+tmp) != null ){
					oldAlertPreferences.put("ControllerErrorDest" +tmp, "checked");
					checkedCount++;
				}else {
					oldAlertPreferences.put("ControllerErrorDest" +tmp, null);
				}
				
				if(checkedCount>0) {
					oldAlertPreferences.put("ServiceDest"+tmp, "checked");
				}else {
					oldAlertPreferences.put("ServiceDest" +tmp, null);
				}
			}
			
			// Paper path sub-alerts set as posted; PaperPathDest follows whether any of the four
			// is checked.
			if( m_request.getParameter("PaperPathOk") != null ) { 
				int checkedCount = 0;
				if( m_request.getParameter("PaperJamDest"+tmp) != null ){
					oldAlertPreferences.put("PaperJamDest" +tmp, "checked");
					checkedCount++;
				}else {
					oldAlertPreferences.put("PaperJamDest" +tmp, null);
				}
				
				if( m_request.getParameter("CloseDoorsDest"+tmp) != null ){
					oldAlertPreferences.put("CloseDoorsDest" +tmp, "checked");
					checkedCount++;
				}else {
					oldAlertPreferences.put("CloseDoorsDest" +tmp, null);
				}
				
				if( m_request.getParameter("TrayEmptyDest"+tmp) != null ) {
					oldAlertPreferences.put("TrayEmptyDest" +tmp, "checked");
					checkedCount++;
				}else {
					oldAlertPreferences.put("TrayEmptyDest" +tmp, null);
				}
				
				if( m_request.getParameter("ManuallyFeedDest"+tmp) != null ){
					oldAlertPreferences.put("ManuallyFeedDest" +tmp, "checked");
					checkedCount++;
				}else {
					oldAlertPreferences.put("ManuallyFeedDest" +tmp, null);
				}
				
				if(checkedCount>0) {
					oldAlertPreferences.put("PaperPathDest"+tmp, "checked");
				}else {
					oldAlertPreferences.put("PaperPathDest" +tmp, null);
				}
			}
			
			// Advisory sub-alerts set as posted; AdvisoryDest follows whether any of the three is
			// checked.
			if (m_request.getParameter("AdvisoryOk") != null) { 
				int checkedCount = 0;
				if( m_request.getParameter("PaperSizeDest"+tmp) != null ) {
					oldAlertPreferences.put("PaperSizeDest" +tmp, "checked");
					checkedCount++;
				}else {
					oldAlertPreferences.put("PaperSizeDest" +tmp, null);
				}
				
				if( m_request.getParameter("PaperTypeDest"+tmp) != null ) {
					oldAlertPreferences.put("PaperTypeDest" +tmp, "checked");
					checkedCount++;
				}else {
					oldAlertPreferences.put("PaperTypeDest" +tmp, null);
				}
				
				if( m_request.getParameter("InsuffMemoryDest"+tmp) != null ) {
					oldAlertPreferences.put("InsuffMemoryDest" +tmp, "checked");
					checkedCount++;
				}else {
					oldAlertPreferences.put("InsuffMemoryDest" +tmp, null);
				}
				
				if(checkedCount>0) {
					oldAlertPreferences.put("AdvisoryDest"+tmp, "checked");
				}else {
					oldAlertPreferences.put("AdvisoryDest" +tmp, null);
				}
			}
			
		}
				
		// Hands all four addresses, the SMTP data, the locale and the merged map to the monitor;
		// any exception, including a missing monitor or StringFactory, is logged and the method
		// returns normally.
		try{
			((EmailAlertsMonitor)m_device.getElement("EmailAlerts")).setEmailInfo( smtpServerName, smtpDomain, new Locale(m_sf.getLanguage(),m_sf.getCountry()), emailAddress1, emailAddress2, emailAddress3, emailAddress4, oldAlertPreferences, true);
		}catch(Exception e){
			LogFile.msg("ProcessEmailAlertRequest: "+e.toString());
			Debug.trace(this.toString(), "EmailAlertsMonitor object was returned as null.");
		}
	}

	/**
	 * Sends one set request through the device's DeviceLanguageAttribute: the page name plus each
	 * address paired with its mask string. On refusal processError rewrites the forward path, and
	 * the result tells doRequest whether to build the normal path.
	 */
	private boolean createDeviceSetRequest(String emailAddress1, String emailAddress2, String alerts1, String alerts2)
	{
		Attribute p = null;
		HashMap request = new HashMap();
		boolean setSuccessfully = false;
		
		// set up set request using path mapping relative to jetdirect's web server root
		request.put("synthPageName", "/hp/device/set_config.html");

		// include email addresses and alert arrays
		request.put("EmailAddr1", emailAddress1);
		request.put("EmailAddr1Alerts", alerts1);
		request.put("EmailAddr2", emailAddress2);
		request.put("EmailAddr2Alerts", alerts2);

		// save the parameters and add future errors directly to the cache for this device
		p = (Attribute)m_device.getElement("DeviceLanguageAttribute");
		// All entries go in one setMultipleElements call, so the addresses and masks are applied
		// together or reported as one failure.
		setSuccessfully = p.setMultipleElements(request);
		if (! setSuccessfully)
		{
			processError(p);
		}
		
		return setSuccessfully;
	}

	/**
	 * Points the forward path at ErrorPage.jsp, passing the attribute's last error as the message
	 * key, or "res_err_unknown" when it has none, plus the device address.
	 */
	private void processError(Attribute p)
	{
		m_forwardPath.delete(0, m_forwardPath.capacity());
		String message = p.getLastError();
		if (message == null)
		{
			// The attribute passed in has no last error set, so 
			// it's an unknown error
			m_forwardPath.append("/ErrorPage.jsp")
			.append("?"+ "param" +"="+ "nouse")
			.append("&"+ "message" + "=" + "res_err_unknown")
			.append("&"+ "device" +"="+ m_device.getElement("address"));
		}
		else
		{
			m_forwardPath.append("/ErrorPage.jsp")
			.append("?"+ "param" +"="+ "nouse")
			.append("&"+ "message" + "=" + message)
			.append("&"+ "device" +"="+ m_device.getElement("address"));
		}
	}

	/**
	 * Passes the SMTP server and domain, each null when absent from the post, to the device's
	 * email monitor together with the locale from the StringFactory.
	 */
	private void gatherAndSetServerInformation()
	{
		String param;

		String smtpServerName = null;
		if ( (param = m_request.getParameter("SMTP_Server")) != null) {
			smtpServerName = param;
		}
		String smtpDomain = null;
		if ( (param = m_request.getParameter("DomainName")) != null) {
			smtpDomain = param;
		}

		// Get the email service for the printer that we're dealing with
		try
		{
			((EmailAlertsMonitor)m_device.getElement("EmailAlerts")).setSMTPInfo(
													smtpServerName, smtpDomain, new Locale(m_sf.getLanguage(),m_sf.getCountry()));
		}
		catch (Exception ex)
		{
			// the email service or the string factory is missing, log debugging info
			LogFile.msg("ProcessEmailAlertRequest: "+ex.toString());
			Debug.trace(this.toString(), "EmailAlertsMonitor object was returned as null.");
		}
	}

	/**
	 * Sends a test email to each of the first two addresses that is present, but only when
	 * TestEmail equals "true" ignoring case; any other value or its absence sends nothing.
	 */
	private void gatherTestInformation()
	{
		String param;

		// Determine if we need to send test emails.
		if ( ( (param = m_request.getParameter("TestEmail")) != null) &&
			 (param.compareToIgnoreCase("true") == 0) )
		{
			String s1 = null, s2 = null;
			if ( (param = m_request.getParameter("EmailAddr1")) != null) {
				s1 = param;
			}
			if ( (param = m_request.getParameter("EmailAddr2")) != null) {
				s2 = param;
			}
			// The monitor is fetched only once a test is requested; unlike the setters, these
			// sends are not wrapped in a try block.
			EmailAlertsMonitor emailSvc = (EmailAlertsMonitor)m_device.getElement("EmailAlerts");

			if (s1 != null) {
				emailSvc.sendTestEMail(s1, m_sf);
			}
			if (s2 != null) {
				emailSvc.sendTestEMail(s2, m_sf);
			}
		}
	}
}
