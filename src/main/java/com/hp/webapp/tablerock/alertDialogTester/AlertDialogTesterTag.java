/*
 * Sends a test set of localized alert dialogs to the requesting client. doStartTag reads locale,
 * device model and alert category from the request, builds a general and a model-specific
 * StringFactory, pushes system-tray text through the StatusClientMonitor kept in the servlet
 * context, then sends one AlertInfo per alert mask chosen by device model. createAlert reads
 * shared fields set earlier in doStartTag (both factories, goToToolbox, alertComplement), so they
 * must be assigned first. Alert IDs come from a counter stored in the servlet context attribute
 * AlertDialogTesterAlertID between requests.
 */
package com.hp.webapp.tablerock.alertDialogTester;

import com.hp.webapp.tablerock.AlertInfo;
import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.INotificationsConstants;
import com.hp.webapp.tablerock.StatusClientMonitor;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class AlertDialogTesterTag extends TagSupport implements IHWEPConstants, IAlertsConstants, INotificationsConstants, IDevKitConstants {

	/**
	 * Locales walked by createUI; it must be assigned before createUI runs.
	 */
	Iterator localeItor = null;
	Map langCountryMap = null;
	Iterator langSetItor = null;
	/**
	 * Strings from the GlobalStrings bundle for captions, severity hover text, link labels and the
	 * tray text.
	 */
	StringFactory sf = null;
	/**
	 * Source of short and long descriptions for the five models that have their own bundles; it
	 * holds GlobalStrings whenever the request category does not select a model bundle.
	 */
	StringFactory sfModel = null;
	ServletContext servletContext = null;
	StatusClientMonitor scMonitor = null;
	/**
	 * Toolbox page URL built per request from the client address, systemPort and baseServerURI;
	 * every link an alert carries points here.
	 */
	String goToToolbox = null;
	String clientAddress = null;
	/**
	 * Issued IDs run from INIT_ALERT_ID up to MAX_ALERT_ID - 1; see getNextAlertID for the wrap.
	 */
	int INIT_ALERT_ID = 10001;
	int MAX_ALERT_ID = 10096;
	int ALERT_ID = INIT_ALERT_ID;
	Integer alertID = null;
	String systemPort = "5225";
	String baseServerURI = null;
	/**
	 * Suffix createAlert appends to the description keys; set to Net or Dir for categories with
	 * per-connection variants, empty otherwise.
	 */
	String alertComplement = "";


    public int doStartTag() {
		
    	// selLocale must be present, since a null value makes the StringTokenizer constructor
    	// below throw.
    	String locale = super.pageContext.getRequest().getParameter("selLocale");
		String deviceModel = super.pageContext.getRequest().getParameter("deviceModel");
		String alertGroup = super.pageContext.getRequest().getParameter("AlertCategory");
		servletContext = super.pageContext.getServletContext();
		alertID = (Integer)servletContext.getAttribute("AlertDialogTesterAlertID");
		// Resumes the ID counter left by the previous request; the first request starts at 10001.
		if(null==alertID) ALERT_ID = INIT_ALERT_ID; else ALERT_ID = alertID.intValue();
		baseServerURI = (String)super.pageContext.getRequest().getAttribute("baseServerURI");
		// Tag handlers can be reused by the container, so the suffix is cleared here to keep a
		// leftover Net or Dir out of the batches sent before the model-specific block.
		alertComplement = "";

		scMonitor = (StatusClientMonitor)servletContext.getAttribute("StatClientMonitor");
		clientAddress = super.pageContext.getRequest().getRemoteAddr();
		String fileSeparator = System.getProperty("file.separator");		
		goToToolbox = "http:"+fileSeparator+fileSeparator+clientAddress+":"+ systemPort +baseServerURI+ fileSeparator+"ToolBox.jsp";				

		DebugOutput.println("locale = "+ locale + ", device model = "+ deviceModel, 1);

		String lang = null;
		Locale l = null;
		String country = null;
		AlertsMasks alertMasks = null;
		String stringFactoryModel = null;

		// Splits on underscore or hyphen: en_US or en-US gives language en and country US, while a
		// bare fr uses fr as both language and country.
		StringTokenizer st = new StringTokenizer(locale, "_-");
		// get language
		if (st.hasMoreTokens()) {
			lang = st.nextToken().trim();
		}
		// get country
		if (st.hasMoreTokens()) {
			country = st.nextToken().trim();
		} else {
			country = lang;
		}

		l = new Locale(lang, country);
		sf = new StringFactory("GlobalStrings", l);
		if(null !=sf) sf.setStringFactoryDeviceModel(deviceModel);

		stringFactoryModel = "GlobalStrings";
		// The model bundle is chosen only when a category is given and it is neither of the two
		// general categories; otherwise even these models take descriptions from GlobalStrings.
		if((null !=alertGroup) && !alertGroup.equalsIgnoreCase("EmailAddressAlertsSupport") && !alertGroup.equalsIgnoreCase("PrinterAlertsSupport")){
			if(deviceModel.equalsIgnoreCase("hp Color LaserJet 3700")) stringFactoryModel = "hp_color_LaserJet_3700/properties/MacawRes"; 
			else if(deviceModel.equalsIgnoreCase("hp Color LaserJet 3500")) stringFactoryModel = "hp_color_LaserJet_3500/properties/MojaveRes"; 
			else if(deviceModel.equalsIgnoreCase("hp LaserJet 9055")) stringFactoryModel = "jalsaZo/properties/SHRes"; 
			else if(deviceModel.equalsIgnoreCase("hp LaserJet 9065")) stringFactoryModel = "jalbeVo/properties/BHRes";
			else if(deviceModel.equalsIgnoreCase("hp color LaserJet 4650")) stringFactoryModel = "lanteMex/properties/BilboRes";
		}
		sfModel = new StringFactory(stringFactoryModel ,l);

		// Create System Tray Text
		String txtConf = createSysTrayText();
		// The tray text goes out before any alert, and it relies on sf, clientAddress and
		// baseServerURI being set above.
		scMonitor.sendDataToClient(clientAddress,txtConf);				

		// These four models all get the fixed error set; alertMasks is assigned only in this block
		// and the next two blocks reuse it, so this block must run before them.
		if(deviceModel.equalsIgnoreCase("hp LaserJet bfi")||deviceModel.equalsIgnoreCase("hp LaserJet Mongoose")||deviceModel.equalsIgnoreCase("hp LaserJet 1300")
				||deviceModel.equalsIgnoreCase("hp LaserJet 1150")){
			alertMasks = new AlertsMasks(deviceModel);
			Iterator itor = alertMasks.getMasksIterator("errorAlerts");			
			while(itor.hasNext()){
				AlertInfo alertInfo = createAlert((String)itor.next(),deviceModel,"ERROR","errorAlerts");
				scMonitor.sendAlert(clientAddress,alertInfo);                        
			}
		}
		// This model also gets scan errors and fax notifications; createAlert gives the fax ones
		// the notification caption and the fax set-up link.
		if (deviceModel.equalsIgnoreCase("hp LaserJet bfi")) {	
			Iterator itor = alertMasks.getMasksIterator("scanToErrorAlerts");
			while (itor.hasNext()) {
				AlertInfo alertInfo = createAlert(
						(String) itor.next(), deviceModel,
						"ERROR", "scanToErrorAlerts");
				scMonitor.sendAlert(clientAddress, alertInfo);
			}
			
			itor = alertMasks.getMasksIterator("FaxNotifications");
			while (itor.hasNext()) {
				AlertInfo alertInfo = createAlert(
						(String) itor.next(), deviceModel,
						"WARNING", "FaxNotifications");
				scMonitor.sendAlert(clientAddress, alertInfo);
			}
			
    	}		
		// Adds supply warnings, which createAlert gives an order-supplies link.
		if(deviceModel.equalsIgnoreCase("hp LaserJet 1300")){
			Iterator itor = alertMasks.getMasksIterator("supplyAlerts");			
			while(itor.hasNext()){
				AlertInfo alertInfo = createAlert((String)itor.next(),deviceModel,"WARNING","supplyAlerts");
				scMonitor.sendAlert(clientAddress,alertInfo);                        
			}
		}
		if(deviceModel.equalsIgnoreCase("hp Color LaserJet 3700")||deviceModel.equalsIgnoreCase("hp Color LaserJet 3500")
		||deviceModel.equalsIgnoreCase("hp LaserJet 9055")||deviceModel.equalsIgnoreCase("hp LaserJet 9065")
		||deviceModel.equalsIgnoreCase("hp color LaserJet 4650")){
				// Masks for these models depend on the request category, from fixed lists or the
				// model's static.xml; alertGroup must be non-null here because equalsIgnoreCase is
				// called on it.
				AlertsMasks alertsMasks = new AlertsMasks(deviceModel,alertGroup);
				Iterator itor = alertsMasks.getMasksIterator();
				String alertSeverity = "ERROR";
				String category = "errorAlerts";				
				// Example: category PrinterAlertsSupplies sends WARNING alerts in group
				// supplyAlerts; any other category keeps ERROR and errorAlerts.
				if(alertGroup.equalsIgnoreCase("PrinterAlertsSupplies") || alertGroup.equalsIgnoreCase("EmailAddressAlertsSupport")){
					alertSeverity = "WARNING";
					category = "supplyAlerts";
				}
				while(itor.hasNext()){
					String alertMask = "";
					// these groups have separate network and direct connection variants of each alert
					if(alertGroup.equalsIgnoreCase("PrinterAlertsDiffConnectionStr") || alertGroup.equalsIgnoreCase("PrinterAlertsSupplies")){
						// The mask is read once and sent twice, first with suffix Net then Dir, so
						// each mask consumes two IDs and looks up two key pairs, such as res_SD_
						// plus the mask plus Net and then plus Dir.
						alertMask = (String)itor.next();
						alertComplement = "Net";
						AlertInfo alertInfo = createAlert(alertMask,deviceModel,alertSeverity,category);
						scMonitor.sendAlert(clientAddress,alertInfo);
						alertComplement = "Dir";
						AlertInfo alertInfoDos = createAlert(alertMask,deviceModel,alertSeverity,category);
						scMonitor.sendAlert(clientAddress,alertInfoDos);
					}else {
					alertComplement = "";
					AlertInfo alertInfo = createAlert((String)itor.next(),deviceModel,alertSeverity,category);
					scMonitor.sendAlert(clientAddress,alertInfo);                        
					}
				}
		}		
		// Saves the counter so the next request continues from where this one stopped.
		servletContext.setAttribute("AlertDialogTesterAlertID",new Integer(ALERT_ID));
		return EVAL_BODY_INCLUDE;
    }
    
	/**
	 * Builds one pop-up alert for a mask name: the ID comes from the shared counter, and the
	 * description keys are res_SD_ and res_LD_ followed by the mask and alertComplement. For
	 * example mask PrintEnginePaperJam with an empty suffix looks up res_SD_PrintEnginePaperJam.
	 * The alertGroup parameter is the category such as errorAlerts, not the request's alert
	 * category.
	 */
	private AlertInfo createAlert(String alertID,String deviceModel,String severity,String alertGroup){
		AlertInfo ai = new AlertInfo();
		ai.setId(getNextAlertID());
		ai.setDevAddress("LPT1");
	    ai.setStatus(1);
	    ai.setName(alertID);
	    ai.setDevModel(deviceModel);
	    ai.setDescription(alertID);
	    ai.setAlertGrpName(alertGroup);
	    ai.setSeverity(severity);
	    ai.setNotifyBy("POP-UP");
	    // Error, supply and scan categories get the device-alert caption; any other category, such
	    // as FaxNotifications, gets the notification caption.
	    if(alertGroup.equalsIgnoreCase("errorAlerts")|| alertGroup.equalsIgnoreCase("supplyAlerts") || alertGroup.equalsIgnoreCase("scanToErrorAlerts")){
	    	ai.setCaption(sf.getString("res_HP_Device_Alert"));
	    }else {
	    	ai.setCaption(sf.getString("res_DeviceNotification"));
	    }
	    ai.setSDKey("res_SD_" + alertID + alertComplement);
	    ai.setLDKey("res_LD_" + alertID + alertComplement);

	    // For these five models descriptions come from sfModel, which holds the model bundle only
	    // when the request category selected it.
	    if(deviceModel.equalsIgnoreCase("hp Color LaserJet 3700")||deviceModel.equalsIgnoreCase("hp Color LaserJet 3500")
			||deviceModel.equalsIgnoreCase("hp LaserJet 9055")||deviceModel.equalsIgnoreCase("hp LaserJet 9065")
			||deviceModel.equalsIgnoreCase("hp color LaserJet 4650")){

	    	ai.setShortDescription(sfModel.getString(ai.getSDKey()));
	    	ai.setLongDescription(sfModel.getString(ai.getLDKey()));

	    }else{	    
			ai.setShortDescription(sf.getString(ai.getSDKey()));
		    ai.setLongDescription(sf.getString(ai.getLDKey()));
	    }

	    // A severity other than ERROR or WARNING leaves the hover text unset.
	    if(severity.equalsIgnoreCase("ERROR")) ai.setSeverityText(sf.getString("res_Error_Graphic_Hover"));
	    else if(severity.equalsIgnoreCase("WARNING")) ai.setSeverityText(sf.getString("res_Warning_Graphic_Hover"));
		    	    
	    // These two models get separate device-status and supplies-status links instead of a help
	    // link; the help label below is set for every model.
	    if(deviceModel.equalsIgnoreCase("hp LaserJet 9055") || deviceModel.equalsIgnoreCase("hp LaserJet 9065")){
	    	ai.setDeviceStatusURL(goToToolbox);
		    ai.setDeviceStatusURLText(sf.getString("res_Device_Status"));
		    ai.setSuppliesStatusURL(goToToolbox);
		    ai.setSuppliesStatusURLText(sf.getString("res_Supplies_Status"));
		    
	    }else ai.setHelpURL(goToToolbox);
	    
	    ai.setHelpURLText(sf.getString("res_Help"));
	    if(alertGroup.equalsIgnoreCase("FaxNotifications")){
	    	ai.setAlertURLText(sf.getString("res_SetUpFaxNotifications"));
	    	ai.setAlertURL(goToToolbox);
	    }else{
	    	ai.setAlertURLText(sf.getString("res_Alerts_Settings"));
	    	ai.setAlertURL(goToToolbox);
	    }
	    
	    // Only supply alerts carry an order-supplies link.
	    if(alertGroup.equalsIgnoreCase("supplyAlerts")){
	    	ai.setOrderSuppliesURLText(sf.getString("res_Order_Supplies"));
	    	ai.setOrderSuppliesURL(goToToolbox);
	    }
	    ai.setFriendlyName(deviceModel);
	return ai;
}
	
	/**
	 * Builds the tray configuration as CRLF-terminated key=value lines after a SYSTRAY_TEXT
	 * header, ending with an empty line; labels come from sf, so sf must exist first, and
	 * DefaultURL is built the same way as goToToolbox.
	 */
	public String createSysTrayText() {
		StringBuffer txtData = new StringBuffer();
        String value = null;
        String fileSeparator = System.getProperty("file.separator");
      	
        txtData.append("SYSTRAY_TEXT\r\n");
      	
        txtData.append("HoverText=");
        value = sf.getString("res_HP_Device_Status_And_Alerts");
        txtData.append(value + "\r\n");
        
        txtData.append("DefaultURL="+"http:"+fileSeparator+fileSeparator+clientAddress+":"+ systemPort +baseServerURI+ fileSeparator+"ToolBox.jsp\r\n");
      	
        
        txtData.append("DialogCaption=");
        value = sf.getString("res_HP_Device_Status_And_Alerts");
        txtData.append(value + "\r\n");
        
        txtData.append("DialogQuery=");
        value = sf.getString("res_WouldYouLikeAutoStart");
        txtData.append(value + "\r\n");
        
        txtData.append("DialogYes=");
        value = sf.getString("res_YesStartAutomatically");
        txtData.append(value + "\r\n");
        
        txtData.append("DialogNo=");
	    value = sf.getString("res_NoDontStartAutomatically");
	    txtData.append(value + "\r\n");
	      	                
	    txtData.append("DialogNoInfo=");
	    value = sf.getString("res_ManualStartHint");
	    txtData.append(value + "\r\n");
	    
	    txtData.append("MenuExit=");
	    value = sf.getString("res_Exit");
	    txtData.append(value + "\r\n");
	      	                
	    txtData.append("MenuOpen=");
	    value = sf.getString("res_Open");
	    txtData.append(value + "\r\n");

	    txtData.append("OKButtonText=");
	    value = sf.getString("res_OK");
	    txtData.append(value + "\r\n");
	    
	    txtData.append("CancelButtonText=");
	    value = sf.getString("res_Cancel");
	    txtData.append(value + "\r\n");
	    
	    txtData.append("\r\n");
	                
	return txtData.toString();
}
	/**
	 * Writes one option line to the page output for each locale left in localeItor, counting them
	 * as it goes; an IOException is only passed to DebugOutput.
	 */
	public void createUI() {
		Locale tempLocale = null;
		String key = null;
		String val = null;
		int count = 0;

		DebugOutput.println("AlertDialogTesterTag: createUI: ", 1);

		try {
			JspWriter out = pageContext.getOut();

			while (localeItor.hasNext()) {
				key = String.valueOf(count);
				tempLocale = (Locale) localeItor.next();
				StringBuffer value = new StringBuffer();
				value.append(tempLocale.getLanguage());
				value.append(" - ");
				value.append(tempLocale.getCountry());

				val = value.toString();
				// Set default locale to US=English if present
				if (Locale.US.getCountry() == tempLocale.getCountry()) {
					out.println("<font class=\"if\"><option value=\"<%=optionValue%>\" selected ><%=selectStr%></option></font>");
				} else {
					out.println("<font class=\"if\"><option value=\"<%=optionValue%>\"><%=selectStr%></option></font>");
				}
				count++;

			}

		} catch (IOException e) {
			DebugOutput.println(e.getMessage(), 1);
		}
    }
	/**
	 * Returns the counter and then advances it, wrapping before MAX_ALERT_ID: a call at 10095
	 * returns 10095, the next sees 10096, resets and returns 10001, so 10096 itself is never
	 * issued.
	 */
	private int getNextAlertID(){
		if(ALERT_ID>=MAX_ALERT_ID) ALERT_ID = INIT_ALERT_ID;
		return ALERT_ID++;
	}
 }
