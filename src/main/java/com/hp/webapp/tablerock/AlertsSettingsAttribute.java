package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
*	Title: AlertsSettingsAttribute
*	Description: Manages and Persists Alerts Settings for a host.
*/


public class AlertsSettingsAttribute extends Attribute
						implements ElementChangeListener, IAlertsConstants {
	/**
	* The Client object to which we belong.
	*/
	private Client theClient = null;

	/**
	* The name of the host that we are talking to.
	* @see com.hp.webapp.tablerock.devkit.Client
	*/
	private String m_hostAddress = null;

	/**
	*	Map of alerts settings; currently unused.
	*/
	private Map alertsMap = new HashMap();

	/**
	* Our temp instance variable to the Device object that we represent
	* attributes for.
	* @see com.hp.webapp.tablerock.devkit.Device
	*/
	private Device theDevice = null;

	/**
	* Model of the device currently being enumerated.
	*/
	private String devModel = null;

	/** Instance variable that provides a reference to the
	* Client Device Polling Master switch Object.
	*/
	private DevicePollingMasterSwitchManager devPollingMasterSwitchMgr = null;


	/**
	 * Constructor.
	 * @param  clientObj refers to our Client object.
	 * @see com.hp.webapp.tablerock.devkit.Client
	 */
	public AlertsSettingsAttribute( Client clientObj )
		throws EnumerationException
	{
		super();

		DebugOutput.println( "AlertsSettingsAttribute: constructor >", 3 );

		theClient = clientObj;
		m_hostAddress = (String) theClient.getElement("ClientName");
		devPollingMasterSwitchMgr = ((DevicePollingMasterSwitchManager) theClient.
						getElement("DevicePollingMasterSwitchObject"));

		enumerateSettings();
		DebugOutput.println( "AlertsSettingsAttribute: constructor <", 3 );
	}
	// -------------------------------------------------------------------------
	/**
	 * Method to enumerate all our sub-objects (devices) and create
	 * the appropriate Attribute 'details' objects based on the device's
	 * capabilities.
	 */
	public void enumerateSettings() {

		DebugOutput.println("enumerateSettings() >", 3);
		String deviceName = null;
		Map settingsMap = null;

		Set listenTo = new HashSet();
		DevicePollingMasterSwitchManager dpms = ((DevicePollingMasterSwitchManager) theClient.
						getElement("DevicePollingMasterSwitchObject"));
		try{
    			Iterator deviceEnum = theClient.Enumerate( null );
    			while( deviceEnum.hasNext() ) {
				deviceName = (String)deviceEnum.next();
				// create an alerts settings map object for each supporting device

				// Here, we find out whether or not to support alerts settings
				try {
					theDevice = theClient.getDevice(deviceName);
					devModel = (String)theDevice.getElement("Model");

				} catch( EnumerationException e ) {
				LogFile.msg( e.toString() );
				}
				if (((Boolean)theDevice.getElement("supportsAlertsSettings")).booleanValue() == true) {
					settingsMap = getPersistedSettings(m_hostAddress, deviceName);
					populateAttribute(deviceName, settingsMap);
					listenTo.add(deviceName);

					}

			}

		// let ClientDevicePollingMasterSwitchObject know we exist
		if (!listenTo.isEmpty() &&  null != dpms) {
			try {
				dpms.addElementChangeListener(this, listenTo);
			} catch (Exception ex) {
				DebugOutput.println(this.toString()+": addElementChangeListener exception - "
					+ ex.getMessage(), 1);
				}
			}

		} catch( EnumerationException e ) {
                        DebugOutput.println( e.getLocalizedMessage(), 1 );
                        LogFile.msg( this.toString() + e.toString() );

		}
	DebugOutput.println("enumerateSettings() <", 3);
	}

	/* ------------------------------------------------------------------------- */

	/**
	* elementChange is called by Devices (currently ClientDevicePollingMasterSwitch)
	* we are listening to,
	* when an event of interest happens to one of those objects.  We then determine
	* what kind of object the event came from and what to do about it.
	*/
	public void elementChange(ElementChangeEvent ece) {
	  String key = null;
	  String value = null;
	  StringBuffer b = new StringBuffer();

	  String devAddress = ece.getElemName();
	  // newSettings is the new settings objest that we're going to change our internal storage to
	  Map newSettings = null;
	  // this is the original set of settings that we will be overriding
	  Map oldSettings = (Map) getElement(devAddress);
	  // this is whatever we got back from the event
	  newSettings = (Map) ece.getNewValue();
	  String sourceClassName = (String)newSettings.get("SourceClassName");
	  boolean isOnOff = false;

	if (null != sourceClassName && sourceClassName.
				equalsIgnoreCase(DevicePollingMasterSwitchManager.class.getName())) {

		  String oAlertsOnOff = (String)oldSettings.get("alertsOnOff");
		  Boolean onOffDevPolling = (Boolean)newSettings.
						get("turnOnOffDevicePolling");

	// If Alerts are already off at Monitor level then ignore
	// the Polling-Manager change event.
	if (oAlertsOnOff.equalsIgnoreCase("Off")) {
		return;
		 }

	// If Client Device Polling turned On, then ignore the Polling-Manager
	// change event. Alerts should remain On.

	 if (false != onOffDevPolling.booleanValue()) {
		return;
		}
	// If we got here, Polling-Manager is turning Client Polling off and
	// we have to be sure we do the same by reseting alertsOnOff to "Off"
	// if necesary

	newSettings = new HashMap((Map) getElement(devAddress));
	newSettings.put("alertsOnOff", "Off");

		String newKey = null;
		b = new StringBuffer();
		newKey = m_hostAddress + "-" + devAddress;
		Iterator newIter = newSettings.keySet().iterator();
		while( newIter.hasNext() ) {
		key = (String) newIter.next();
		value = (String)newSettings.get(key);
		b.append( key + "^" + value + "$$" );
		}
		PersistenceManager.SaveObject( newKey, b.toString() , devAddress, m_hostAddress);
		isOnOff = false;

	   }
	else {
	 if ((null != sourceClassName) && (sourceClassName.
				equalsIgnoreCase(SCSystrayIconAlertsOnOff.class.getName())
				|| sourceClassName.equalsIgnoreCase(ProcessAlertsPrefsRequest.class.getName()))) {
		String newKey = null;
		b = new StringBuffer();
		newKey = m_hostAddress + "-" + devAddress;
		Iterator newIter = newSettings.keySet().iterator();
		while( newIter.hasNext() ) {
		key = (String) newIter.next();
		 value = (String)newSettings.get(key);
		  b.append( key + "^" + value + "$$" );
		}
		PersistenceManager.SaveObject( newKey, b.toString() , devAddress, m_hostAddress);

	}

	if (((String)newSettings.get("alertsOnOff")).equalsIgnoreCase("On")) {
	       isOnOff  = true;
		}
	else {
		isOnOff = false;
		}
	}

	// Take care of the Key-' SourceClassName'
	// This will identify the class that initiates the Event
	newSettings.put("SourceClassName", getClass().getName());

	// Commit these changes to our internal storage
	    setElement( devAddress , newSettings) ;

	// Fire the event thru ourself
	fireElementChangeEvent( devAddress, oldSettings, newSettings );

	if( isOnOff ) {
	ElementChangeEvent evt2 = new ElementChangeEvent( this, devAddress, null, Boolean.TRUE );
	 devPollingMasterSwitchMgr.elementChange( evt2 );
	 }

  }

	// -------------------------------------------------------------------------
	/**
	 * CheckAndFire currently does nothing.
	 */
	private void CheckAndFire( Map oldSettings, Map newSettings ) {

	}


	/**
	*	populateAttribute - stores the settings Map in the Attribute's Map
	 * under the device address
	 */
	private void populateAttribute(String devAddress, Map settingsMap) {

		// Each attribute is represented by a Map object which
		// contains key-value pairs of the settings

		 setElement(devAddress, settingsMap);
	}

	// -------------------------------------------------------------------------
	/**
	 * Retrieve previously saved alerts settings, using
	 * PersistenceManager.  If there are no previously saved settings,
	 * create the appropriate default settings.
	 * @return Map of the settings currently in PersistenceManager
	 */
	private Map getPersistedSettings(String hostName, String devAddress) {
		Map settingsMap = new HashMap();
		String thisToken = null;
		String thisTokenValue = null;
		StringTokenizer st = null;
		StringTokenizer stLine = null;
		String scanToErrorAlerts = null;
		String warningAlerts = null;
		String errorAlerts = null;
		String supplyAlerts = null;
		String alertsNotifyPopUp = null;
		String alertsNotifySysTrayIcon = null;
		String alertsOnOff = null;
		Boolean alertsDisabled;
		Boolean supportsSPSAlerts;
		Boolean supportsWarningAlerts;
		Boolean supportsScanErrorAlerts;

		alertsDisabled = (Boolean)theDevice.getElement("turnOffAlerts");
		supportsSPSAlerts = (Boolean)theDevice.getElement("supportsSPSAlerts");
		supportsWarningAlerts = (Boolean)theDevice.getElement("supportsWarningAlerts");
		supportsScanErrorAlerts = (Boolean)theDevice.getElement("supportsScanErrorAlerts");

		Object tmp = PersistenceManager.GetObject( hostName + "-" + devAddress, devAddress, hostName );
		if( null != tmp ) {
			DebugOutput.println( "AlertsSettingsAttribute: PersistenceManager: " + (String)tmp, 3 );
			// each entry is "key^value", entries separated by "$$"
			st = new StringTokenizer( (String) tmp, "$$" );
			if(null == st)
			DebugOutput.println("stLine is null", 3);
			while( st.hasMoreTokens() ) {
				stLine = new StringTokenizer ((String)st.nextToken(), "^");
				while( stLine.hasMoreTokens() ) {
					// Get the next line
					thisToken = (String)(stLine.nextToken());
					thisTokenValue = stLine.nextToken();
					DebugOutput.println(thisToken.toString() + ": " , 3);
					if (thisTokenValue != null) {
						DebugOutput.println(thisTokenValue.toString(), 3);

					} else {
						DebugOutput.println("thisTokenValue is null", 3);
						thisTokenValue = new String("");
					}

					// Based on what setting this line is for, we store the token
					// value into the relevant var

				if( thisToken.equals("scanToErrorAlerts") ) {
					scanToErrorAlerts = thisTokenValue;
				} else if( thisToken.equals( "warningAlerts" ) ) {
					warningAlerts = thisTokenValue;
				} else if( thisToken.equals( "errorAlerts" ) ) {
					errorAlerts = thisTokenValue;
				} else if( thisToken.equals( "supplyAlerts" ) ) {
					supplyAlerts = thisTokenValue;
				} else if( thisToken.equals( "alertsNotifyPopUp" ) ) {
					alertsNotifyPopUp = thisTokenValue;
				} else if( thisToken.equals( "alertsNotifySysTrayIcon" ) ) {
					alertsNotifySysTrayIcon = thisTokenValue;
				} else if( thisToken.equals( "alertsOnOff" ) ) {
					alertsOnOff = thisTokenValue;
				}
			}
		}
	} else {

			DebugOutput.println(
			"AlertsSettingsAttribute: No previously saved settings. Using default settings.", 3 );
				// There were no previously saved settings.
				// Try to shoehorn as many of the defaults as
				// possible...
				errorAlerts = "Yes";
				if ((null!=supportsSPSAlerts) &&
				    (supportsSPSAlerts.booleanValue()==true)) {
					supplyAlerts = "Yes";
				} else {
					supplyAlerts = "Not_Supported";
				}

				if ((null!=supportsWarningAlerts) &&
				    (supportsWarningAlerts.booleanValue()==true)) {
					warningAlerts = "No";
				} else {
					warningAlerts = "Not_Supported";
				}

				if ((null!=supportsScanErrorAlerts) &&
				    (supportsScanErrorAlerts.booleanValue()==true)){
					scanToErrorAlerts = "Yes";
				} else {
					scanToErrorAlerts = "Not_Supported";
				}

				alertsNotifyPopUp = "Yes";
				alertsNotifySysTrayIcon = "Yes";

				if ((null!=alertsDisabled) &&
				     (alertsDisabled.booleanValue() == true)) {
					alertsOnOff = "Off";
				} else {
					alertsOnOff = "On";
				}

				DebugOutput.println( "AlertsSettingsAttribute: " +
					"supplyAlerts = " + supplyAlerts + ", devAddress = " + devAddress, 3 );
				DebugOutput.println( "AlertsSettingsAttribute: " +
					"warningAlerts = " + warningAlerts + ", devAddress = " + devAddress, 3 );
				DebugOutput.println( "AlertsSettingsAttribute: " +
					"scanErrorAlerts = " + scanToErrorAlerts + ", devAddress = " + devAddress, 3 );		}

		// Jam the main settings into settingsMap
		settingsMap.put( "scanToErrorAlerts", scanToErrorAlerts );
		settingsMap.put( "warningAlerts", warningAlerts );
		settingsMap.put( "errorAlerts", errorAlerts );
		settingsMap.put( "supplyAlerts", supplyAlerts );
		settingsMap.put( "alertsNotifyPopUp", alertsNotifyPopUp );
		settingsMap.put( "alertsNotifySysTrayIcon", alertsNotifySysTrayIcon );
		settingsMap.put( "alertsOnOff", alertsOnOff );
		// setting class name as corresponding key-value so that the
		//source of event (initiator of ielementChangeEvent) can be identifed.
		settingsMap.put( "SourceClassName", getClass().getName() );
		return settingsMap;

	}

	// -------------------------------------------------------------------------
	// Overridden methods from Attribute class
	// -------------------------------------------------------------------------

	/**
	 * Copying is not supported; always returns null.
	 */

	public Attribute duplicate() {
		return null;
	}

	/**
	 * Returns a fixed description of this object.
	 * @return string describing the object
	 */
	public String toString()
	{
		String retStr = "AlertsSettingsAttribute object";
		return retStr;
	}// end toString
}
