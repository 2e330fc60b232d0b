/*
 * Keeps one device's alert state up to date and pushes it to UI and email listeners. The
 * constructor reads the device's alert-support bitmasks, creates one AlertInfo or EmailAlertInfo
 * package per supported alert, and sets the poll rate. Registering the first listener makes this
 * handler listen on the device language attribute, which polls the device alerts document. Each
 * poll result arrives in elementChange, which reloads the support iterators and reads the current
 * alert values into fields. processAlerts then masks those values into statuses, keeps per-group
 * sets of alerts that are on, and fires group events. Events from the test module take a separate
 * path driven by Yes/No settings.
 */
package zalmeLin;

import com.hp.webapp.tablerock.AlertInfo;
import com.hp.webapp.tablerock.DeviceAlertsHandler;
import com.hp.webapp.tablerock.EmailAlertInfo;
import com.hp.webapp.tablerock.EmailAlertsMonitor;
import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.OrderSuppliesLink;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.alertsTest.AlertsModuleTestHandlerTag;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DynXMLAttribute;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Checks all printer alerts, registers/deregisters UI components for alerts, 
 * fires alerts messages to UI listeners (e.g. AlertsManagerTag) 
 */

public class XMLAlertsHandler extends DeviceAlertsHandler implements IAlertsConstants
{
    /** Global Device Object **/
    private Device devObject = null;
    /** Attribute - Device Language attribute */
    private Attribute devLangAttribute = null;
    /** Device Information Attribute **/
    private Attribute devInfoAttribute = null;
    
    /** the event alert name:key | value map **/
    private Attribute maskToCodeMap = null;
    /** set of alert IResource attributes **/
    private Set alertGroups = null;
    
    /**
     * Set once createAndInitializeAlertPkgs has run, so elementChange builds the packages only if
     * the constructor could not.
     */
    private boolean isInitializedAlertsSystem = false;
    /**
     * False until the first listener registers, and false again after the last one is removed;
     * addElementChangeListener returns null while it is false, and the remove methods do nothing
     * while it is false.
     */
    private boolean isRegistered = false;
    /**
     * Raised when DevStatusReady goes from a nonzero stored status to 0, and cleared once a later
     * nonzero value has been fired, so the ready event fires only on recovery.
     */
    private boolean isProcessDevReadyStatus = false;
    /**
     * While true, the next processAlerts pass rewrites every status in the group and fires the
     * group's on-set even if nothing changed; each flag is reset to true when its group's
     * listeners are removed.
     */
    private boolean isFirstTimeErrorAlerts = true;
    private boolean isFirstTimeSupplyAlerts = true;
    private boolean isFirstTimeScanToErrorAlerts = true;
    
    /**
     * Recomputed on each supply pass from the stored black-cartridge packages; if any of the three
     * is set, the black toner-low alerts are not rechecked.
     */
    private boolean isNonHPBlackCartridge = false;
    private boolean isBlackCartMemError = false;
    private boolean isBlackCartMemMissing = false;
    
    /**
     * Maps a group name to a Boolean telling whether that group's on-set gained or lost a member
     * during the current processAlerts pass; it is cleared at the start of each pass.
     */
    private Map alertsOnSetChanged = new HashMap();
    /**
     * Maps a group name to its on-set, and is returned to listeners that register after the first
     * one.
     */
    private Map mapOnAlerts = new HashMap();
    /**
     * Hold the packages whose status is nonzero, one set per group (error, supply, scan); the same
     * set objects are handed to listeners inside fired events and in mapOnAlerts.
     */
    private Set setPrinterOnAlerts = new HashSet();
    private Set setSPSOnAlerts = new HashSet();
    private Set setScanToOnAlerts = new HashSet();
   
    /* set of all possible alerts to be listened for */
    private Iterator printerAlertsItor = null;
    /* spsTonerLowMask */
    private Iterator spsTonerLowItor = null;
    /* spsOtherErrorMask */
    private Iterator spsNonHPItor = null;
    /**
     * Each iterator is single-pass: the check and create loops run it to the end, so
     * getAlertsMasks fetches fresh ones before every processing pass, and the second email pass
     * fetches its own.
     */
    private Iterator spsMemMissingItor = null;
    private Iterator spsMemErrorItor = null;
    private Iterator scanToErrorAlertsItor = null;  
    private Iterator emailAlertsItor = null;
    private Iterator email1AlertsItor = null;
    private Iterator email2AlertsItor = null;
   
    // device alerts variables
    /** devReadyStatus */
    private int devStatusReadyVal = 1;
    /**
     * Scanning state read from the alerts document; processAlerts copies it into the "Scanning"
     * package.
     */
    private int devScanningVal = 0;
    
    /** Printer Alerts Val **/
    private int printerAlertsVal = 0;
    /** SPS Alerts Val **/
    private int spsAlertsVal = 0;
    private int spsBlkCartridgePercentVal = 0;
    
    /**
     * Passed to createAndInitScanToAlertPkgs, which starts every scan package at status 0
     * regardless of this value.
     */
    private int scanAlertsVal = 0;
    /**
     * Maps each scan-to element name to its raw string value; getAlertsValues fills it and
     * checkAndManageScanToAlerts reads it.
     */
    private Map mapScanToErrorAlertsVal = new HashMap();
    
    /** Email Alerts Val **/
    private int emailAlertsVal = 0;
    /**
     * Per-address enable bitmasks, refreshed only when the matching address is present in the
     * event.
     */
    private int email1AlertsEnabledVal = 0;
    private int email2AlertsEnabledVal = 0;
    private String email1Address = null;
    private String email2Address = null;
    
    /** The server's locale **/
    private Locale serverLocale = null;
    /**
     * Read once in the constructor; used in the email text and as the key for the saved poll rate.
     */
    private String deviceAddress = null;

    // Test Alerts setting
    private Set testErrorMaskSet = new HashSet();
    /**
     * Full element names used by the alerts test module, filled by initAlertsTestParams.
     */
    private Set testTonerMaskSet = new HashSet();
    private Set testNonHPMaskSet = new HashSet();
    
    /**
     * Consumed by CreateTestAlertInfoPkgs; these stay null until initAlertsTestParams runs.
     */
    private Iterator testErrorItor = null;
    private Iterator testTonerItor = null;
    private Iterator testNonHPItor = null;
    
    /**
     * A snapshot of this handler taken with duplicate, and the test module's attribute from the
     * latest event.
     */
    private Attribute oldAlertsTestAttrib = null;
    private Attribute newAlertsTestAttrib = null;
    private Attribute testAlertsAttribute = null;

    // Alerts polling rate
    private String alertsPollRate = null;
    private String aprKey = null;
    private String aprSavedSettings = null; 
     
    /**
     * Constructor.  
     */
    public XMLAlertsHandler(Device devObject)  
    {
	DebugOutput.println("XMLAlertsHandler constructor >", 1);
	this.devObject = devObject;
	// The address, language attribute and information attribute are fetched first because
	// getAlertsMasks and the package builders read them.
	this.deviceAddress = (String) devObject.getElement("Address");
	this.devLangAttribute = (Attribute)devObject.getElement("DeviceLanguageAttribute");
	this.devInfoAttribute = (Attribute)devObject.getElement("DeviceInformationAttribute");
	
	// Packages are built here only when the support masks are available; otherwise elementChange
	// builds them on the first poll that succeeds.
	if ( getAlertsMasks() ) 
	{
	    initializeAlertsSystem();	
	}
	// Runs even when initialization is skipped, so polling has a rate before any listener
	// registers.
	setAlertsInitialPollRate();
	DebugOutput.println("XMLAlertsHandler constructor <", 1);	
    }
    
    /**
     * addElementChangeListener
     */
    public Map addElementChangeListener(ElementChangeListener listener,
	    Set elemNames) throws ElementChangeListenerException 
    {
	// This map is used only for the early failure replies, keyed "AlertsSystemState".
	Map devAlertsMap = new HashMap();
	DebugOutput.println("XMLAlertsHandler: addElementChangeListener - " + listener.getClass().toString(), 1);
	
	// Without element names there is nothing to subscribe to, so the reply is NO_ELEMENTS and
	// nothing is registered.
	if(null == elemNames || elemNames.isEmpty())
	{
	    devAlertsMap.put("AlertsSystemState","NO_ELEMENTS");
	    return devAlertsMap;
	}
	
	// A device-information error gets one refresh attempt; if the error persists, the listener is
	// not added and the reply is NOT_INITIALIZED.
	if ( null != devInfoAttribute.getLastError() ) 
	{
	    DebugOutput.println("1 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);
	    devInfoAttribute.update("Complete", ((DynXMLAttribute) devInfoAttribute).m_updateTarget);
	    if ( null != devInfoAttribute.getLastError() ) 
	    {
	    	DebugOutput.println("2 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);
	    	DebugOutput.println("Not registering for alerts", 1);
	    	devAlertsMap.put("AlertsSystemState","NOT_INITIALIZED");
	    	return devAlertsMap;
	    }
	}
	
	// Matches on the simple class name, e.g. "a.b.EmailAlertsMonitor" gives "EmailAlertsMonitor".
	// The email monitor supplies the locale for email text, defaulting to US, and processAlerts
	// handles email alerts only once serverLocale is set.
	String className = listener.getClass().getName();
	String simpleClassName = className.substring(className.lastIndexOf('.') + 1);
	if ( simpleClassName.equalsIgnoreCase("EmailAlertsMonitor") ) 
	{
	    serverLocale = ((EmailAlertsMonitor)listener).getServerLocale();
	    if(null == serverLocale) 
	    {
		serverLocale = Locale.US;
	    }
	}
	
	// Associates the listener/elements
	super.addElementChangeListener(listener, elemNames);

	// Every registration re-registers this handler on the language attribute under the single key
	// "allAlerts" and re-sends the polling settings.
	Set keySet = new HashSet();
	keySet.add("allAlerts");
	registerForAlerts(keySet);
	
	// the first registration returns null; later ones return the current on-alerts map
	Map onAlertsMap;
	// The first registration returns null because no poll has been processed yet. Later listeners
	// get the current on-sets for just the groups they asked for, e.g. {"errorAlerts": set} for a
	// listener of errorAlerts only.
	if(isRegistered == false)
	    onAlertsMap = null;
	else 
	{
	    // mapOnAlerts is rebuilt on each call, so the returned map is shared and is overwritten by
	    // the next registration or processAlerts pass.
	    mapOnAlerts.clear();
	    if (elemNames.contains("errorAlerts"))
		mapOnAlerts.put("errorAlerts", setPrinterOnAlerts);
	    if (elemNames.contains("supplyAlerts"))
		mapOnAlerts.put("supplyAlerts", setSPSOnAlerts);
	    if (elemNames.contains("scanToErrorAlerts"))
		mapOnAlerts.put("scanToErrorAlerts", setScanToOnAlerts);
	    onAlertsMap = mapOnAlerts;
	}
	isRegistered = true;
	return onAlertsMap;
    }
        
    /**
     * Removes a listener from every element. When no listeners remain, the handler stops listening
     * on the language attribute and resets all on-sets, the locale and the first-time flags, so a
     * later registration starts fresh with full group events.
     */
    public void removeElementChangeListener(ElementChangeListener listener) 
    {
	DebugOutput.println("Inside XMLAlertsHandler .. need to check isRegistered", 1);
	DebugOutput.println("1 - isRegistered is " + ((isRegistered == false) ? "false":"true"), 1);

	if (listener == null) 
	{
	    DebugOutput.println("listener is null", 1);
	    return;
	}
	DebugOutput.println("listener is NOT null", 1);

	if(isRegistered==true) 
	{
	    DebugOutput.println("XMLAlertsHandler: removeElementChangeListener - " + listener.getClass().toString(), 1);
	    DebugOutput.println("2 - isRegistered is " + ((isRegistered == false) ? "false":"true"), 1);
	    
	    try 
	    {
		DebugOutput.println("About to call super.removeElementChangeListener(..) ..", 1);
		super.removeElementChangeListener(listener);
		DebugOutput.println("after super.removeElementChangeListener", 1);
		// hasListeners is checked after the base removal, so this listener is no longer counted.
		if (!m_handler.hasListeners()) 
		{
		    DebugOutput.println("There are no listeners ..", 1);
		    DebugOutput.println("About to call devLangAttribute.removeElementChangeListener", 1);
		    devLangAttribute.removeElementChangeListener(this);
		    DebugOutput.println("After call to devLangAttribute.removeElementChangeListener", 1);
		    this.setPrinterOnAlerts.clear();
		    this.setSPSOnAlerts.clear();
		    this.setScanToOnAlerts.clear();
		    this.mapOnAlerts.clear();
		    this.serverLocale = null;
		    this.isRegistered = false;
		    this.isFirstTimeErrorAlerts = true;
		    this.isFirstTimeSupplyAlerts = true;
		    this.isFirstTimeScanToErrorAlerts = true;
		} else DebugOutput.println("listeners still exist in XMLAlertsHandler", 1);
	    } catch (NullPointerException ex) {
		// A NullPointerException during removal is logged and swallowed, and the state stays as
		// far as the steps above got.
		DebugOutput.println("NullPointerException -- " + ex.getLocalizedMessage(), 1);
	    }
	}
	else 
	    DebugOutput.println("Not registered with XMLAlertsHandler so don't call removeElementChangeListener", 1);
    }

    /**
     * Removes a listener from the named groups only. Each named group's on-set is cleared and its
     * first-time flag set, so the next pass refires that group in full. Deregistration from the
     * language attribute and the reset of registration state happen only when no listener is left.
     * A null or empty name set does nothing.
     */
    public void removeElementChangeListener(ElementChangeListener listener, Set elemNames) 
    {
	DebugOutput.println("Inside XMLAlertsHandler elemNames .. need to check isRegistered", 1);
	DebugOutput.println("1 - isRegistered is " + ((isRegistered == false) ? "false":"true"), 1);

	if(listener == null) 
	{
	    DebugOutput.println("listener is null", 1);
	    return;
	}
	DebugOutput.println("listener is NOT null", 1);
	
	if(isRegistered == true) 
	{
	    DebugOutput.println("XMLAlertsHandler: removeElementChangeListener - " + listener.getClass().toString(), 1);
	    DebugOutput.println("2 - isRegistered is " + ((isRegistered == false) ? "false":"true"), 1);	
	    if(elemNames!=null && !elemNames.isEmpty()) 
	    {
		DebugOutput.println("after super.removeElementChangeListener", 1);
		super.removeElementChangeListener(listener, elemNames);
		DebugOutput.println("after super.removeElementChangeListener", 1);
		// A group's set is cleared even if other listeners still watch that group; the following
		// pass rebuilds it from the current statuses because the first-time flag forces every
		// status to be rewritten.
		if (elemNames.contains("errorAlerts")) 
		{
		    this.setPrinterOnAlerts.clear();
		    this.isFirstTimeErrorAlerts = true;
		}
		if (elemNames.contains("supplyAlerts")) 
		{
		    this.setSPSOnAlerts.clear();
		    this.isFirstTimeSupplyAlerts = true;
		}
		if (elemNames.contains("scanToErrorAlerts")) 
		{
		    this.setScanToOnAlerts.clear();
		    this.isFirstTimeScanToErrorAlerts = true;
		}
		DebugOutput.println("About to call super.m_handler.hasListeners()", 1);
		if (!m_handler.hasListeners()) 
		{
		    DebugOutput.println("There are no listeners ..", 1);
		    DebugOutput.println("After call to super.m_handler.hasListeners() -- no listeners", 1);
		    DebugOutput.println("About to call devLangAttribute.removeElementChangeListener", 1);
		    devLangAttribute.removeElementChangeListener(this);
		    this.mapOnAlerts.clear();
		    this.serverLocale = null;
		    this.isRegistered = false;
		}
		DebugOutput.println("After call to super.m_handler.hasListeners() -- listeners exist", 1);
	    }
	    else 
	    {
		DebugOutput.println("elemNames is empty or null", 1);
		return;
	    }
	}
	else 
	{
	    DebugOutput.println("Not registered with XMLAlertsHandler so don't call removeElementChangeListener", 1);
	    return;
	}
    }
    
    /**
     * RegisterForAlerts - Registers this handler with the device language attribute for element
     * changes and starts polling the device alerts document.
     * @return Map returned by the registration, or null if it failed
     */
    private Map registerForAlerts(Set elemNames) 
    {
	DebugOutput.println("XMLAlertsHandler: RegisterForAlerts: >", 1);
	
	Map devAlertsMap = null;	
	HttpRequest request = new HttpRequest(devObject);
	String resPath = "/hp/device/alerts.xml";
	request.createRequest(resPath);
	try 
	{
	    devAlertsMap = devLangAttribute.addElementChangeListener(this, elemNames);
	    // Polling is configured only after addElementChangeListener succeeds: first the resource
	    // path, then the attribute that holds poll results, then the start command.
	    devLangAttribute.setElement(":::PollRequest", resPath); 
	    devLangAttribute.setElement(":::PollMap", devLangAttribute);
	    devLangAttribute.setElement(":::PollingState", ":::StartPolling");
	    DebugOutput.println("XMLAlertsHandler: RegisterForAlerts: <", 1);
	} 
	catch (ElementChangeListenerException ex) 
	{
	    // On failure null is returned and no polling settings are written.
	    DebugOutput.println(ex.getMessage(), 1);
	    return null;
	}	
	return devAlertsMap;
    }
   
    /**
     * Receives element change events. Events from the alerts test module are processed as test alerts;
     * otherwise this device's alerts that are loaded into memory are updated.
     * @param event ElementChangeEvent object
     */
    public void elementChange(ElementChangeEvent event) 
    {
	DebugOutput.println("XMLAlertsHandler: elementChange >", 1);

	// Test-module events bypass the mask reload and processAlerts; their values are read and then
	// applied through the test path.
	if (event.getSource() instanceof AlertsModuleTestHandlerTag) 
	{
	    getAlertsValues(event);
	    getAlertsFromAlertsModuleTestMap(event);
	} else 
	{
	    boolean success = false;
	    
	    // Masks are reloaded on every poll because the previous pass exhausted the support
	    // iterators; if device information is still unavailable, the event is dropped.
	    success = getAlertsMasks();
	    if ( !success ) 
	    {
		DebugOutput.println("XMLAlertsHandler: elementChange: getAlertsMasks returned false", 1);
		return;
	    }
	    // Covers a constructor that found no masks: the packages are built on the first event
	    // where masks exist.
	    if ( false == isInitializedAlertsSystem )
		initializeAlertsSystem();
	    	
	    // If DeviceReady, PrinterAlerts or a required enable value is missing, the event is
	    // dropped and no statuses change.
	    success = getAlertsValues(event);
	    if ( !success ) 
	    {
		DebugOutput.println("XMLAlertsHandler: elementChange: getAlertsValues returned false", 1);
		return;
	    }
		
	    processAlerts(event);	
	}
	DebugOutput.println("XMLAlertsHandler: elementChange <", 1);
    }
    
    /**
     * getAlertsMasks - loads the iterators over the alerts support information of the device.
     * @return false if the device information is unavailable or has no printer alerts support
     */
    protected boolean getAlertsMasks() 
    {
	DebugOutput.println("XMLAlertsHandler: getAlertsMasks", 1);
	// One refresh of device information is tried before giving up, the same retry that
	// addElementChangeListener uses.
	if ( null != devInfoAttribute.getLastError() ) 
	{
	    DebugOutput.println("1 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);
	    devInfoAttribute.update("Complete", ((DynXMLAttribute) devInfoAttribute).m_updateTarget);
	    if ( null != devInfoAttribute.getLastError() ) {
		DebugOutput.println("2 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);
		return false;
	    }
	}
	
	// Get iterators for alerts support info 
	printerAlertsItor = devInfoAttribute.getNameIterator("PrinterAlertsSupport");
	// An absent or empty printer support list means there is nothing to process, so the method
	// reports failure; the other lists may be null and are checked where they are used.
	if ( (null == printerAlertsItor) || (false == printerAlertsItor.hasNext()) ) 
	    return false;
			
	// Later code calls hasNext on these only to test whether support exists, which does not
	// advance them.
	spsTonerLowItor = devInfoAttribute.getNameIterator("SPS_AlertsSupport.CartridgeLow");
	spsNonHPItor = devInfoAttribute.getNameIterator("SPS_AlertsSupport.NonHPCartridgeDetected");
	spsMemMissingItor = devInfoAttribute.getNameIterator("SPS_AlertsSupport.SupplyMemoryMissing");
	spsMemErrorItor = devInfoAttribute.getNameIterator("SPS_AlertsSupport.SupplyMemoryError");
	
	emailAlertsItor = devInfoAttribute.getNameIterator("EmailAddressAlertsSupport");
	scanToErrorAlertsItor = devInfoAttribute.getNameIterator("ScanToAlertsSupport");
	    
	return true;
    }
             
    /**
     * getAlertsValues - reads the current alert values from the attribute carried by the event.
     * @param event ElementChangeEvent object
     * @return false if a required value is missing
     */
    protected synchronized  boolean getAlertsValues(ElementChangeEvent event) 
    {
	// Values are strings in the event's attribute and are parsed as decimal ints; a non-numeric
	// value makes Integer.parseInt throw NumberFormatException.
	Attribute attribute = (Attribute)event.getNewValue();
	String alertsVal = (String)attribute.getElement("DeviceReady");
	if ( null == alertsVal ) return false;    
	devStatusReadyVal = Integer.parseInt(alertsVal);
	
	alertsVal = (String)attribute.getElement("Alerts.PrinterAlerts");
	if ( null == alertsVal ) return false;    
	printerAlertsVal = Integer.parseInt(alertsVal);
	
	// The SPS value is required only when the device lists toner-low support.
	if ( null != spsTonerLowItor && spsTonerLowItor.hasNext() )
	{
	    alertsVal = (String) attribute.getElement("Alerts.SPS_Alerts");
	    if ( null == alertsVal ) return false;    
	    spsAlertsVal = Integer.parseInt(alertsVal);	    	  
	}
	
	// get email alert values
	this.email1Address = (String)attribute.getElement("EmailAddress1");
	    
	if(null != this.email1Address) 
	{
	    alertsVal = (String)attribute.getElement("AlertsEnabled.EmailAddress1Alerts");
	    if ( null == alertsVal ) return false;    
	    email1AlertsEnabledVal = Integer.parseInt(alertsVal);
	}

	this.email2Address = (String)attribute.getElement("EmailAddress2");

	if(null != this.email2Address) 
	{	    
	    alertsVal = (String)attribute.getElement("AlertsEnabled.EmailAddress2Alerts");
	    if ( null == alertsVal ) return false;    
	    email2AlertsEnabledVal = Integer.parseInt(alertsVal);
	}
	
	if(null != this.email1Address || null != this.email2Address) 
	{	   
	    alertsVal = (String)attribute.getElement("Alerts.EmailAlerts");
	    if ( null == alertsVal ) return false;    
	    emailAlertsVal = Integer.parseInt(alertsVal);
	}

	// get scan alert values
	alertsVal = (String)attribute.getElement("AlertTree.Alerts.ScanToAlerts.Scanning");
	if (null != alertsVal) {
	    devScanningVal = Integer.parseInt(alertsVal);
	}

	// Each scan-to element name from the support list is looked up in the event attribute and its
	// raw value stored, possibly null; this runs the iterator to its end.
	if (null != scanToErrorAlertsItor) {
	    while ( scanToErrorAlertsItor.hasNext() ) 
	    {
		String scanToErrorAlerts = (String)scanToErrorAlertsItor.next(); 
		mapScanToErrorAlertsVal.put(scanToErrorAlerts, attribute.getElement(scanToErrorAlerts));
	    }
	    return true;
	}

	return true;
    }
  
    /**
     *  This method determines if an elementchange in the device document was fired 
     *  due to an alert being applied or removed. If it was applied, then
     *  check if the alert is of type WARNING or ERROR or ERROR_SUPPLY and get the
     *  alert information and then fire the appropriate notification to the registered
     *  UiComponentx
     */
    protected synchronized void processAlerts(ElementChangeEvent event) 
    {
	DebugOutput.println("XMLAlertsHandler: processAlerts >", 1);

	String alertInfoKey = null;

	// The DevStatusReady package is created by createAndInitializeAlertPkgs, and its stored status
	// is the previous poll's value.
	AlertInfo alertInfoPkg = (AlertInfo)getElement("DevStatusReady");
    int currStatus = alertInfoPkg.getStatus();
    
    // Example: a stored 1 and a new 0 raise the flag; a later poll with 1 stores 1, fires the
    // event once and clears the flag. A drop to 0 on its own fires nothing.
    if ( 0 != currStatus && 0 == devStatusReadyVal )
    	isProcessDevReadyStatus = true;
    alertInfoPkg.setStatus(devStatusReadyVal);
    setElement("DevStatusReady",alertInfoPkg);
    if ( true == isProcessDevReadyStatus && 0 != devStatusReadyVal ) {
    	DebugOutput.println("** Fire DevReadyStatus", 3);
    	fireElementChangeEvent("DevStatusReady", null, alertInfoPkg);
    	isProcessDevReadyStatus = false;
    }
    
    // Cleared so the changed flags below reflect only this pass.
    this.alertsOnSetChanged.clear();
    	    
	// process error alerts
	checkAndManageAlerts(printerAlertsItor, printerAlertsVal, "errorAlerts", this.setPrinterOnAlerts, isFirstTimeErrorAlerts);
	
	// Because && binds tighter than ||, the group fires when its on-set changed this pass or on
	// the first pass after registration. The event carries a map from device address to the live
	// on-set.
	if ( (null != this.alertsOnSetChanged.get("errorAlerts")) &&
	     (true == ((Boolean)this.alertsOnSetChanged.get("errorAlerts")).booleanValue()) 
	    || (isFirstTimeErrorAlerts == true) ) 
	{
	    Map map1 = new HashMap();
	    this.mapOnAlerts.put("errorAlerts", this.setPrinterOnAlerts);
	    map1.put(devObject.getElement("Address"), this.setPrinterOnAlerts);
	    fireElementChangeEvent("errorAlerts",null,map1);
	    DebugOutput.println("** ProcessAlerts: fireElementChangeEvent: errorAlerts", 3);
	    // The first pass is done for this group, so later passes fire only on change.
	    if(isFirstTimeErrorAlerts == true) isFirstTimeErrorAlerts = false;
	}
	
	// process supply alerts, only if the SPS_AlertsSupport iterators are available
	if(null != spsNonHPItor  && spsNonHPItor.hasNext() &&
	   null != spsMemMissingItor && spsMemMissingItor.hasNext() &&
	   null != spsMemErrorItor && spsMemErrorItor.hasNext() ) 
	{
	    // process the alerts for non HP, memory missing and memory error
	    checkAndManageAlerts(spsNonHPItor,spsAlertsVal,"supplyAlerts",this.setSPSOnAlerts,isFirstTimeSupplyAlerts);	    
	    // The three error-type supply lists share the supply on-set and run before toner low, so
	    // the black-cartridge packages already hold this pass's statuses when they are read below.
	    checkAndManageAlerts(spsMemMissingItor,spsAlertsVal,"supplyAlerts",this.setSPSOnAlerts,isFirstTimeSupplyAlerts);
	    checkAndManageAlerts(spsMemErrorItor,spsAlertsVal,"supplyAlerts",this.setSPSOnAlerts,isFirstTimeSupplyAlerts);
	    	    
	    // this is hardcoded for Blk Cartridge only
	    alertInfoKey = getAlertInfoKey("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected");
	    // Only black-cartridge keys are checked; getAlertInfoKey keeps the last dot segment, so
	    // packages are looked up by names such as "BlackCartridgeMemoryError".
	    AlertInfo alertsInfoPkg1 = (AlertInfo)getElement(alertInfoKey);
	    alertInfoKey = getAlertInfoKey("SPS_AlertsSupport.SupplyMemoryError.BlackCartridgeMemoryError");
	    AlertInfo alertsInfoPkg2 = (AlertInfo)getElement(alertInfoKey);
	    alertInfoKey = getAlertInfoKey("SPS_AlertsSupport.SupplyMemoryMissing.BlackCartridgeMemoryMissing");
	    AlertInfo alertsInfoPkg3 = (AlertInfo)getElement(alertInfoKey);
	    
	    // if any of the previous conditions are present, do not process the toner low alerts for black
	    this.isNonHPBlackCartridge = (0 != alertsInfoPkg1.getStatus() ? true : false);
	    this.isBlackCartMemError = (0 != alertsInfoPkg2.getStatus() ? true : false );
	    this.isBlackCartMemMissing = (0 != alertsInfoPkg3.getStatus() ? true : false);
	    
	    // check the remaining supply alerts
	    if( false == this.isNonHPBlackCartridge && false == this.isBlackCartMemError && 
		false == this.isBlackCartMemMissing )
		checkAndManageAlerts(spsTonerLowItor,spsAlertsVal,"supplyAlerts",this.setSPSOnAlerts,isFirstTimeSupplyAlerts);	
	}
		    		    
	// Uses the same firing rule as errorAlerts. The supply group fires on its first pass even when
	// the SPS lists are absent, sending an empty set.
	if ( (null != this.alertsOnSetChanged.get("supplyAlerts")) &&
		(true == ((Boolean)this.alertsOnSetChanged.get("supplyAlerts")).booleanValue()) 
	    || (isFirstTimeSupplyAlerts == true) ) 
	{	
	    Map map1 = new HashMap();
	    this.mapOnAlerts.put("supplyAlerts", this.setSPSOnAlerts);
	    map1.put(devObject.getElement("Address"), this.setSPSOnAlerts);
	    fireElementChangeEvent("supplyAlerts",null,map1);
	    DebugOutput.println("** ProcessAlerts: fireElementChangeEvent: supplyAlerts", 3);
	    if(isFirstTimeSupplyAlerts == true) isFirstTimeSupplyAlerts = false;
	}
			
	// process email alerts
	if (null != this.serverLocale)
	{
	    // get the email alert support information for the first configured email address
	    if(null != this.email1Address) 
	    {	
		// Index 1 or 2 selects which package copies and which enable mask are used.
		checkAndManageEmailAlerts(emailAlertsItor,email1AlertsEnabledVal,"emailAlerts",this.email1Address,1);
	    }

	    // get the email alert support information for the second configured email address
	    if(null != this.email2Address) 
	    {
		// The first email pass exhausted the support iterator, so a fresh one is fetched for the
		// second address.
		emailAlertsItor = devInfoAttribute.getNameIterator("EmailAddressAlertsSupport");
		checkAndManageEmailAlerts(emailAlertsItor,email2AlertsEnabledVal,"emailAlerts",this.email2Address,2);
	    }
	}
    
    // The Scanning package is optional, and isElement guards the getElement call.
    if (m_handler.isElement("Scanning")) {
    	AlertInfo alertsTempInfoPkg = (AlertInfo) getElement("Scanning");
    	// The status is stored whenever it differs, but the event fires only when scanning ends,
    	// i.e. a new 0 after a nonzero value, e.g. 1 to 0.
    	if (alertsTempInfoPkg.getStatus() != devScanningVal) {
    	    int currScanningVal = alertsTempInfoPkg.getStatus();
    	    alertsTempInfoPkg.setStatus(devScanningVal);
    	    setElement("Scanning", alertsTempInfoPkg);
    	    if ((0 == devScanningVal) && (0 != currScanningVal)) {
    		DebugOutput.println("** Fire DevScanning", 3);
    		fireElementChangeEvent("Scanning", null, alertsTempInfoPkg);
    	    }
    	}
    
    	// process scan alerts
	checkAndManageScanToAlerts (scanToErrorAlertsItor, mapScanToErrorAlertsVal, "scanToErrorAlerts",this.setScanToOnAlerts, isFirstTimeScanToErrorAlerts); 
	
	// Uses the same firing rule for scan-to errors; this block runs only when the Scanning element
	// exists.
	if ( (null != alertsOnSetChanged.get("scanToErrorAlerts")) &&
	     (true == ((Boolean)alertsOnSetChanged.get("scanToErrorAlerts")).booleanValue()) 
	    || (isFirstTimeScanToErrorAlerts == true) ) 
	{
	    Map erroralert = new HashMap();
	    mapOnAlerts.put("scanToErrorAlerts", this.setScanToOnAlerts);
	    erroralert.put(devObject.getElement("Address"), this.setScanToOnAlerts);
	    fireElementChangeEvent("scanToErrorAlerts", null, erroralert);
	    DebugOutput.println("** ProcessAlerts: fireElementChangeEvent: scanToErrorAlerts", 3);
	    if(isFirstTimeScanToErrorAlerts == true) isFirstTimeScanToErrorAlerts = false;
	}
    }
    
	
	DebugOutput.println("XMLAlertsHandler: processAlerts <", 1);
	
    }

    /**
     * For each support key, ANDs the device's support bitmask with the current alert value to get
     * a 0/1 status. Example: support "4" with value 6 gives 4, so status 1; with value 3 it gives
     * 0, so status 0. The package found by the key's last segment is updated when its status
     * differs or on a first-time pass. It is then added to or removed from the group's on-set,
     * which flags the group in alertsOnSetChanged. The iterator is consumed.
     */
    public void checkAndManageAlerts(Iterator alertsItor, int alertsVal, String alertGrpName, Set onAlertsSet, boolean isFirstTimeProcessing) 
    {
	int alertsItemMasked;
	int status = 0;
	String alertsItor_Key = null;
	String alertInfo_Key = null;
	AlertInfo alertsInfoPkg = null;
	boolean setChanged = false;
	
	while ( alertsItor.hasNext() ) 
	{	
	    alertsItor_Key = (String) alertsItor.next(); 
	    alertsItemMasked = (Integer.parseInt((String)devInfoAttribute.getElement(alertsItor_Key))&alertsVal);
	    status = (alertsItemMasked > 0) ? 1 : 0;
	    alertsInfoPkg = null;
	    alertInfo_Key = alertsItor_Key.substring(alertsItor_Key.lastIndexOf('.') + 1);
	    // Relies on a package made by createAndInitializeAlertPkgs under the same short name; the
	    // status is stored on that shared object, so any set holding it sees the change at once.
	    alertsInfoPkg = (AlertInfo)getElement(alertInfo_Key);
	    if((alertsInfoPkg.getStatus() != status) || (isFirstTimeProcessing))
	    {	
		alertsInfoPkg.setStatus(status);
		setElement(alertInfo_Key,alertsInfoPkg);
	    }
	    // Membership follows the status, not the change test: a package already in the set stays
	    // there without marking the group changed.
	    if(0 != status)	    
	    {
		if(onAlertsSet.contains(alertsInfoPkg)==false) 
		{
		    onAlertsSet.add(alertsInfoPkg);
		    alertsOnSetChanged.put(alertGrpName, new Boolean(true));
		    setChanged = true;
		}
	    }
	    else 
	    {
		if(onAlertsSet.contains(alertsInfoPkg)) 
		{
		    onAlertsSet.remove(alertsInfoPkg);
		    alertsOnSetChanged.put(alertGrpName, new Boolean(true));
		    setChanged = true;
		}
	    }	    
	}
    }

    /**
     * Does the same on-set bookkeeping as checkAndManageAlerts, but the status is the parsed value
     * itself with no mask, so any nonzero value counts as on, e.g. "2" gives status 2. Values come
     * from alertsMap, which getAlertsValues fills; a missing entry makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void checkAndManageScanToAlerts(Iterator alertsItor, Map alertsMap, String alertGrpName, Set onAlertsSet, boolean isFirstTimeProcessing) 
    {
    	int str2int;
    	int status = 0;
    	String alertsItor_Key = null;
    	String alertInfo_Key = null;
    	AlertInfo alertsInfoPkg = null;
    	boolean setChanged = false;

    	while (alertsItor.hasNext()) {
    	    alertsItor_Key = (String) alertsItor.next();
    	    str2int = Integer.parseInt((String) alertsMap.get(alertsItor_Key));
    	    status = str2int;
    	    alertsInfoPkg = null;
    	    alertInfo_Key = alertsItor_Key.substring(alertsItor_Key.lastIndexOf('.') + 1);
    	    alertsInfoPkg = (AlertInfo) getElement(alertInfo_Key);

    	    if ((alertsInfoPkg.getStatus() != status) || (isFirstTimeProcessing)) 
    	    {
    		alertsInfoPkg.setStatus(status);
    		setElement(alertInfo_Key, alertsInfoPkg);
    	    }

    	    if (0 != status) 
    	    {
    		if (onAlertsSet.contains(alertsInfoPkg) == false) 
    		{
    		    onAlertsSet.add(alertsInfoPkg);
    		    alertsOnSetChanged.put(alertGrpName, new Boolean(true));
    		    setChanged = true;
    		}
    	    } else 
    	    {
    		if (onAlertsSet.contains(alertsInfoPkg)) 
    		{
    		    onAlertsSet.remove(alertsInfoPkg);
    		    alertsOnSetChanged.put(alertGrpName, new Boolean(true));
    		    setChanged = true;
    		}
    	    }
    	}
        }
    
    /**
     * Computes each email alert's status by ANDing three masks: the support bitmask, the address's
     * enable mask and the global email mask. Example: support 4, enable 6 and global 5 give 4, so
     * status 1; with global 1 the result is 0. Only a status change does anything: the package
     * gets the address, plus a subject and message in the server locale, is fired under the group
     * name, and is then stored. There is no first-time pass and no on-set here.
     */
    public void checkAndManageEmailAlerts(Iterator alertsItor, int alertsVal, String alertGrpName, String emailSaddr, int emailItor_index) 
    {
	int alertsItemMasked;
	int status = 0;
	String alertsItor_Key = null;
	String alertInfo_Key = null;
	String keyPlusItorNum = null;
	EmailAlertInfo emailalertsInfoPkg = null;
	
	while ( alertsItor.hasNext() ) 
	{	
	    alertsItor_Key = (String) alertsItor.next();
	    alertsItemMasked = 	(Integer.parseInt((String)devInfoAttribute.getElement(alertsItor_Key))&alertsVal&emailAlertsVal);
	    
	    status = (alertsItemMasked > 0) ? 1 : 0;
	    alertInfo_Key = alertsItor_Key.substring(alertsItor_Key.lastIndexOf('.') + 1);
	    // Package names carry the address index, e.g. key "a.b.Name" with index 2 gives "Name_2",
	    // matching createAndInitializeEmailAlertPkgs.
	    keyPlusItorNum = new String(alertInfo_Key + "_" + emailItor_index);
	    emailalertsInfoPkg = (EmailAlertInfo)getElement(keyPlusItorNum);
	    
	    if(emailalertsInfoPkg.getStatus() != status)
	    {
		emailalertsInfoPkg.setStatus(status);
		DebugOutput.println("** CheckAndManageAlerts: fireElementChangeEvent: " + alertGrpName + " Status = " + status, 3);
		emailalertsInfoPkg.setEmailAddress(emailSaddr);
		StringFactory strf1 = new StringFactory("GlobalStrings",this.serverLocale);
		// The message body embeds the subject, so it is built only when the subject was.
		boolean completed = createEmailSubject(emailalertsInfoPkg,strf1);
		if(true == completed) 
		{
		    // Create the email message to be sent out to the email alert recipient.
		    createEmailMessage(emailalertsInfoPkg,strf1);
		}
		// notify the EmailAlertsMonitor class listener about an alert event 
		fireElementChangeEvent(alertGrpName, null, emailalertsInfoPkg);
		setElement(keyPlusItorNum,emailalertsInfoPkg);
	    }
	}
    }
        
    /**
     * This method creates the AlertInfo packages and adds them to the alert map for this
     * device. The key of each alert info pkg is set to the alert
     * key name from the device alerts support document XML (e.g DevStatusReady, 
     * PrintInsufficientMemory,SPS_CartridgeLow, etc...) The Status variable in the alert
     * info pkg is then initialized to alert's current status.
     *
     **/
    private void createAndInitializeAlertPkgs() 
    {
	AlertInfo alertInfoPkg = null;
	Boolean supportsScanErrorAlerts = null;
	
	// init the DevReadyStatus
	DebugOutput.println("initializeAlerts: DevReadyStatus", 3);
	// "DevStatusReady" has no dot, so lastIndexOf returns -1 and substring(0) keeps the whole
	// name.
	String fullNameDevStatusReady = new String("DevStatusReady");
	String nameDevStatusReady = fullNameDevStatusReady.substring(fullNameDevStatusReady.lastIndexOf('.') + 1);
	DebugOutput.println("::" + " " + nameDevStatusReady, 3); 	
	alertInfoPkg = new AlertInfo();
	alertInfoPkg.setDevAddress((String)devObject.getElement("Address"));
	alertInfoPkg.setStatus(devStatusReadyVal);
	alertInfoPkg.setName(nameDevStatusReady);
	alertInfoPkg.setDevModel((String)devObject.getElement("Model"));
	alertInfoPkg.setDescription("Device Ready Status");
	// This package has no group or severity; processAlerts reads and updates it under this name.
	setElement(nameDevStatusReady, alertInfoPkg);
	
	// init printer alerts
	createAndInitializeAlertPkgs(printerAlertsItor,printerAlertsVal,"ERROR","errorAlerts", false);
	
	// init blk toner low alert
	createAndInitializeAlertPkgs(spsTonerLowItor,spsAlertsVal,"WARNING","supplyAlerts",true);    	
	// init Other Errors alerts
	createAndInitializeAlertPkgs(spsNonHPItor,spsAlertsVal,"WARNING","supplyAlerts",true);
	// The supply lists share the supply group and WARNING severity, and get an order-supplies link
	// when the device is directly connected.
	createAndInitializeAlertPkgs(spsMemMissingItor,spsAlertsVal,"WARNING","supplyAlerts",true);
	createAndInitializeAlertPkgs(spsMemErrorItor,spsAlertsVal,"WARNING","supplyAlerts",true);
	
	// init email alert packages for first email alert support column
	createAndInitializeEmailAlertPkgs(emailAlertsItor,email1AlertsEnabledVal,1);
	
	// init email alert packages for the second email alert support column
	emailAlertsItor = devInfoAttribute.getNameIterator("EmailAddressAlertsSupport");
	// The first email call exhausted the iterator, so the second address gets a fresh one; each
	// supported email alert therefore has two packages, suffixed _1 and _2.
	createAndInitializeEmailAlertPkgs(emailAlertsItor,email2AlertsEnabledVal,2);
	
	// init scan to alerts
	supportsScanErrorAlerts = (Boolean)devObject.getElement("supportsScanErrorAlerts");
	// Scan-to packages are built only when the device object says it supports scan error alerts; a
	// missing flag counts as no.
	if(null != supportsScanErrorAlerts && supportsScanErrorAlerts.booleanValue()) 
	{
	    createAndInitScanToAlertPkgs(scanToErrorAlertsItor, scanAlertsVal, "ERROR", "scanToErrorAlerts");
	}
    }
    
    /**
     * This method initializes error alert packages 
     *      
     */
    private void createAndInitializeAlertPkgs(Iterator alertsItor, int alertsVal, String severity, String alertGrpName, boolean supplyurl)
    {
	// Builds one package per support key, named by the key's last segment, e.g.
	// "SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow" gives "BlackCartridgeLow". Its starting
	// status is masked the same way checkAndManageAlerts does it. Reusing a name replaces the
	// earlier package, and the consumed iterator leaves nothing for a second call until
	// getAlertsMasks runs again.
	String alertsItor_Key = null;
	String alertInfo_Key = null;
	AlertInfo alertInfoPkg = null;
	int status = 0;		
	int alertsItemMasked;
	    
	while ( alertsItor.hasNext() ) 
	{	
	    alertsItor_Key = (String) alertsItor.next(); 
	    alertInfo_Key = alertsItor_Key.substring(alertsItor_Key.lastIndexOf('.') + 1);
	    DebugOutput.println("::" + " " + alertInfo_Key, 3); 
	    alertsItemMasked = 	(Integer.parseInt((String)devInfoAttribute.getElement(alertsItor_Key))&alertsVal);
	    status = (alertsItemMasked> 0) ? 1 : 0;
	    alertInfoPkg = new AlertInfo();
	    alertInfoPkg.setDevAddress((String)devObject.getElement("Address"));
	    alertInfoPkg.setStatus(status);
	    alertInfoPkg.setAlertGrpName(alertGrpName);
	    alertInfoPkg.setName(alertInfo_Key);
	    alertInfoPkg.setDevModel((String)devObject.getElement("Model"));
	    alertInfoPkg.setDescription(alertsItor_Key.substring(alertsItor_Key.lastIndexOf('.') + 1));
	    alertInfoPkg.setSeverity(severity);
	    // The short and long description resource keys are the name with a fixed prefix; email
	    // subjects resolve the short key through the string factory.
	    alertInfoPkg.setSDKey("res_SD_"+alertInfo_Key);
	    alertInfoPkg.setLDKey("res_LD_"+alertInfo_Key);
	    alertInfoPkg.setHelpURL(HelpLink.getHelpLink(alertsItor_Key, devObject));
	    
	    // if device is direct connect, add the order supplies link to the supplyAlerts group of alerts 
	    if(supplyurl && devObject.getConnection().equalsIgnoreCase("Direct"))
	    {
		// Only supply groups on directly connected devices get the order link.
		alertInfoPkg.setOrderSuppliesURL( OrderSuppliesLink.getOrderSuppliesLink(devObject) );
	    }
	    
	    setElement(alertInfo_Key, alertInfoPkg);
	}

	// create a map of alerts to set flag
	alertsOnSetChanged.put(alertGrpName, new Boolean(false));
    }

    /**
     * Builds scan-to packages like createAndInitializeAlertPkgs, but always starts them at status
     * 0 and leaves the first processing pass to set real values; the group's changed flag starts
     * false.
     */
    private void createAndInitScanToAlertPkgs(Iterator alertsItor, int alertsVal, String severity, String alertGrpName) 
    {
	String alertsItor_Key = null;
	String alertInfo_Key = null;
	AlertInfo alertInfoPkg = null;
	int status = 0;		
	String alertsItorVal;

	DebugOutput.println("createAndInitScanToAlertPkgs >", 3);

	while ( alertsItor.hasNext() ) 
	{	
	    alertsItor_Key = (String) alertsItor.next(); 
	    alertInfo_Key = alertsItor_Key.substring(alertsItor_Key.lastIndexOf('.') + 1);
	    DebugOutput.println("element = " + alertsItor_Key + ", :: key = " + alertInfo_Key , 3); 
	    alertsItorVal = (String) devInfoAttribute.getElement(alertsItor_Key);
	    status = 0; //No errors at initialization
	    alertInfoPkg = new AlertInfo();
	    alertInfoPkg.setDevAddress((String)devObject.getElement("Address"));
	    alertInfoPkg.setStatus(status);
	    alertInfoPkg.setAlertGrpName(alertGrpName);
	    alertInfoPkg.setName(alertInfo_Key);
	    alertInfoPkg.setDevModel((String)devObject.getElement("Model"));
	    alertInfoPkg.setDescription(alertsItor_Key.substring(alertsItor_Key.lastIndexOf('.') + 1));
	    alertInfoPkg.setSeverity(severity);
	    alertInfoPkg.setSDKey("res_SD_"+alertInfo_Key);
	    alertInfoPkg.setLDKey("res_LD_"+alertInfo_Key);
	    alertInfoPkg.setHelpURL(HelpLink.getHelpLink(alertsItor_Key, devObject));
	    setElement(alertInfo_Key,alertInfoPkg);
	}
	// create a map of alerts to set flag
	alertsOnSetChanged.put(alertGrpName, new Boolean(false));
	DebugOutput.println("createAndInitScanToAlertPkgs <", 3);
    }
    
    
    /**
     * This method initializes email alert packages  
     *      
     */
    private void  createAndInitializeEmailAlertPkgs(Iterator alertsItor, int alertsVal, int itorNum) 
    {
	// Builds one EmailAlertInfo per support key and address index, named "<short name>_<index>",
	// with its status taken from the same three-mask AND that checkAndManageEmailAlerts uses. When
	// this is called from the constructor, the enable masks still hold their initial 0, so every
	// status starts at 0.
	String alertsItor_Key = null;
	String alertInfo_Key = null;
	String keyPlusNum = null;
	EmailAlertInfo alertInfoPkg = null;
	int status = 0;		
	int alertsItemMasked;
	
	while ( alertsItor.hasNext() ) 
	{	
	    alertsItor_Key = (String) alertsItor.next(); 
	    alertInfo_Key = alertsItor_Key.substring(alertsItor_Key.lastIndexOf('.') + 1);
	    keyPlusNum = new String(alertInfo_Key + "_" + itorNum);
	    DebugOutput.println("::" + " " + keyPlusNum, 3); 
	    alertsItemMasked = 	(Integer.parseInt((String)devInfoAttribute.getElement(alertsItor_Key))&alertsVal&emailAlertsVal);
	    status = (alertsItemMasked> 0) ? 1 : 0;

	    alertInfoPkg = new EmailAlertInfo();
	    alertInfoPkg.setDevAddress((String)devObject.getElement("Address"));
	    alertInfoPkg.setStatus(status);
	    alertInfoPkg.setAlertGrpName("emailAlerts");
	    alertInfoPkg.setName(alertInfo_Key);
	    alertInfoPkg.setDevModel((String)devObject.getElement("Model"));
	    alertInfoPkg.setDescription(alertsItor_Key.substring(alertsItor_Key.lastIndexOf('.') + 1));
	    alertInfoPkg.setSDKey("res_SD_"+alertInfo_Key);
	    alertInfoPkg.setLDKey("res_LD_"+alertInfo_Key);
	    
	    // if email alert was for Supplies on a direct connected device, set the severity to WARNING and
	    // create the order link to supplies url, Otherwise, set the severity to ERROR
	    if( (-1 != alertInfo_Key.indexOf("SPS") || -1 != alertInfo_Key.indexOf("SupplyMemory")) && 
		devObject.getConnection().equalsIgnoreCase("Direct") )
	    {
		alertInfoPkg.setSeverity("WARNING");
		// create the order supply link and store it in the alertInfoPkg
		alertInfoPkg.setOrderSuppliesURL( OrderSuppliesLink.getOrderSuppliesLink(devObject) );
	    }
	    else 
	    {
		alertInfoPkg.setSeverity("ERROR");
	    }
	    setElement(keyPlusNum, alertInfoPkg);
	}
    }
    
    // creates the email subject line
    protected boolean createEmailSubject(EmailAlertInfo eAlertInfo, StringFactory strf1) 
    {
	// Without a string factory no subject is set, and false tells the caller to skip the message
	// too. The subject joins the alert header, the event label and the resource text for the
	// package's short-description key with spaces.
	if(null != strf1) 
	{
	    StringBuffer resSubjLine = new StringBuffer(strf1.getString("res_HP_Device_Alert")+
							" "+ 
							strf1.getString("res_Event_Colon"));
	    resSubjLine.append(" "+strf1.getString(eAlertInfo.getSDKey()));
	    eAlertInfo.setSubject(resSubjLine.toString());
	    return true;
	}
	else 
	{
	    return false;
	}
    }  
    
    // creates the email message
    protected void createEmailMessage(EmailAlertInfo eAlertInfo, StringFactory strf1) 
    {
	// Must follow createEmailSubject, whose subject it embeds; the model and the address read in
	// the constructor identify the device.
	StringBuffer resEmailMessage = new StringBuffer(strf1.getString("res_HP_Device_Alert")+"\n");
	resEmailMessage.append("\t"+eAlertInfo.getSubject()+"\n\n");
	resEmailMessage.append("\t"+strf1.getString("res_Device_identification_Colon")+"\n");
	resEmailMessage.append("\t\t"+strf1.getString("res_Printer_Model_Colon")+" "+devObject.getElement("Model")+"\n");
	resEmailMessage.append("\t\t"+strf1.getString("res_Printer_Address_Colon")+" "+deviceAddress+"\n");
	eAlertInfo.setEmailAlertMsg(resEmailMessage.toString());
    }

    public void getCurrentAlerts(String serverName) 
    {
    }    
    
    /**
     * Returns a clone of this handler as an Attribute, or null when cloning is refused;
     * getAlertsFromAlertsModuleTestMap keeps the result as its snapshot.
     */
    public Attribute duplicate() 
    {
	Attribute xa = null;
	try {
		xa = (Attribute) this.clone();
	} catch (CloneNotSupportedException e) 
	{
		DebugOutput.println(e.getMessage(), 3);
	}	
	return xa;
    }
    
    /**
     * Reports the base-class name rather than this class's name.
     */
    public String toString() 
    {
	return "DeviceAlertsHandler";
    }
    
    /**
     * Tests the element's decimal value against the emailaddr bit. Example: value "3" with
     * emailaddr 2 gives 3 & 2 = 2, so true; with emailaddr 4 it gives 0, so false. A missing
     * element counts as unchecked.
     */
    public boolean isEmailAlertChecked(String alert, int emailaddr) 
    {
	int checkboxset = 0;
	String isCheckboxSet = (String)devInfoAttribute.getElement(alert);
	if ( null == isCheckboxSet ) return false;    
	checkboxset = Integer.parseInt(isCheckboxSet);
	return ( ( checkboxset & emailaddr ) != 0 ) ? true : false;
    }
    
    /**
     * Keeps the text after the last dot: "a.b.Name" gives "Name", a name without dots is returned
     * whole, and null gives null.
     */
    public String getAlertInfoKey (String key) 
    {
	if (key == null) return null;
	String infoKey = key.substring(key.lastIndexOf('.') + 1);
	return infoKey;
    }

    /**
     * Takes the rate saved for this device address in PersistenceManager, or else the device
     * default, and hands it to the language attribute as an Integer; a null or non-numeric rate
     * makes the Integer constructor throw NumberFormatException.
     */
    private void setAlertsInitialPollRate () 
    {
	String savedAPRVal = null;
	
	savedAPRVal = (String)PersistenceManager.GetObject("alertsPollRate",this.deviceAddress);
    
	if(null != savedAPRVal) 
	{
	    // use the saved alerts polling rate setting
	    this.alertsPollRate = savedAPRVal;
	}
	else {
	    // use the device default polling rate setting
	    this.alertsPollRate = (String)devObject.getElement("defaultPollRate");
	}
	devLangAttribute.setElement(":::PollRate", new Integer(this.alertsPollRate));
    }
    
    /**
     * initializeAlertsSystem - called once initialize the devices alerts
     *
     **/
    private void initializeAlertsSystem() 
    {
	// The flag is set after building, so elementChange does not rebuild and reset the packages.
	createAndInitializeAlertPkgs();
	isInitializedAlertsSystem = true;
    }
    
  //////////////////////// Test Alerts Methods ///////////////////////////////////  
    public void initAlertsTestParams() 
    {
	// Test keys are full names, not short ones; the test path stores and looks up packages under
	// these full names.
	this.testErrorMaskSet.add(new String("PrinterAlertsSupport" + "." + "PrintInsufficientMemory"));
	this.testErrorMaskSet.add(new String("PrinterAlertsSupport" + "." + "PrintManualFeedMode"));
	this.testErrorMaskSet.add(new String("PrinterAlertsSupport" + "." + "PrintEngineMispick"));
	this.testErrorMaskSet.add(new String("PrinterAlertsSupport" + "." + "PrintEnginePaperJam"));
	this.testErrorMaskSet.add(new String("PrinterAlertsSupport" + "." + "PrintEngineDoorOpen"));
	this.testErrorMaskSet.add(new String("PrinterAlertsSupport" + "." + "PrintEnginePaperOut"));
	this.testErrorMaskSet.add(new String("PrinterAlertsSupport" + "." + "PrintEngineCartridgeMissing"));
	// Each iterator is created after its set is filled, and CreateTestAlertInfoPkgs consumes it
	// once.
	this.testErrorItor = this.testErrorMaskSet.iterator();
	
	this.testTonerMaskSet.add(new String("SPS_AlertsSupport.CartridgeLow" + "." + "BlackCartridgeLow"));
	this.testTonerItor = this.testTonerMaskSet.iterator();
	
	this.testNonHPMaskSet.add(new String("SPS_AlertsSupport.NonHPCartridgeDetected" + "." + "NonHPBlackCartridgeDetected"));
	this.testNonHPItor = this.testNonHPMaskSet.iterator();
    } 

    
    /**
     * Builds test packages at status 0, except DevStatusReady at 1. The ready and error packages
     * go into testAlertsAttribute, while the toner-low and cartridge-detected packages go into
     * this handler's own elements, all under full key names. initAlertsTestParams must run first.
     */
    protected void CreateTestAlertInfoPkgs() 
    {
	AlertInfo alertInfoPkg = null;
	
	// init the DevReadyStatus
	DebugOutput.println("initializeAlerts: DevReadyStatus", 1);
	String fullNameDevStatusReady = new String("DevStatusReady");
	String nameDevStatusReady = fullNameDevStatusReady.substring(fullNameDevStatusReady.lastIndexOf('.') + 1);
	DebugOutput.println("::" + " " + nameDevStatusReady, 1); 	
	alertInfoPkg = new AlertInfo();
	alertInfoPkg.setDevAddress((String)devObject.getElement("Address"));
	alertInfoPkg.setStatus(1);
	alertInfoPkg.setName(nameDevStatusReady);
	alertInfoPkg.setDevModel((String)devObject.getElement("Model"));
	alertInfoPkg.setDescription("Alerts Test Module: "+nameDevStatusReady);
	testAlertsAttribute.setElement(fullNameDevStatusReady, alertInfoPkg);
	
	// init error alerts
	DebugOutput.println("initializeAlerts: testErrorItor", 1);
	while ( testErrorItor.hasNext() ) 
	{	
	    String alertItor_Key = (String) testErrorItor.next(); 
	    String alertInfo_Key1 = alertItor_Key.substring(alertItor_Key.lastIndexOf('.') + 1);
	    DebugOutput.println("::" + " " + alertInfo_Key1, 1); 
	    alertInfoPkg = new AlertInfo();
	    alertInfoPkg.setDevAddress((String)devObject.getElement("Address"));
	    alertInfoPkg.setStatus(0);
	    alertInfoPkg.setName(alertInfo_Key1);
	    alertInfoPkg.setDevModel((String)devObject.getElement("Model"));
	    alertInfoPkg.setDescription("Alerts Test Module: "+alertInfo_Key1);
	    alertInfoPkg.setSeverity("ERROR");
	    testAlertsAttribute.setElement(alertItor_Key,alertInfoPkg);
	}
	
	// init blk toner low alert
	DebugOutput.println("initializeAlerts: testTonerItor", 1);
	while ( testTonerItor.hasNext() ) 
	{	
	    String alertItor_Key = (String) testTonerItor.next(); 
	    String alertInfo_Key1 = alertItor_Key.substring(alertItor_Key.lastIndexOf('.') + 1);
	    DebugOutput.println("::" + " " + alertInfo_Key1, 1); 
	    alertInfoPkg = new AlertInfo();
	    alertInfoPkg.setDevAddress((String)devObject.getElement("Address"));
	    alertInfoPkg.setStatus(0);
	    alertInfoPkg.setName(alertInfo_Key1);
	    alertInfoPkg.setDevModel((String)devObject.getElement("Model"));
	    alertInfoPkg.setDescription("Alerts Test Module: "+alertInfo_Key1);
	    alertInfoPkg.setSeverity("WARNING");
	    setElement(alertItor_Key, alertInfoPkg);
	}
	
	// init non HP cartridge detected alert
	DebugOutput.println("initializeAlerts: testNonHPItor", 1);
	while ( testNonHPItor.hasNext() ) 
	{	
	    String alertItor_Key = (String) testNonHPItor.next(); 
	    String alertInfo_Key1 = alertItor_Key.substring(alertItor_Key.lastIndexOf('.') + 1);
	    DebugOutput.println("::" + " " + alertInfo_Key1, 1); 
	    alertInfoPkg = new AlertInfo();
	    alertInfoPkg.setDevAddress((String)devObject.getElement("Address"));
	    alertInfoPkg.setStatus(0);
	    alertInfoPkg.setName(alertInfo_Key1);
	    alertInfoPkg.setDevModel((String)devObject.getElement("Model"));
	    alertInfoPkg.setDescription("Alerts Test Module: "+alertInfo_Key1);
	    alertInfoPkg.setSeverity("WARNING");
	    setElement(alertItor_Key, alertInfoPkg);
	}
    }
    
    /**
     * For each full key, the status is 1 when the test attribute's value is "Yes" in any case,
     * otherwise 0. A changed status is stored and fired under the group name. When an email
     * address is given, the status is also copied into a new EmailAlertInfo that is fired as
     * "emailAlerts" with no subject or message. A package must already be stored under the full
     * key.
     */
    public void checkAndManageTestAlerts(Iterator alertsItor, Attribute attrib, String alertGrpName, String emailAddress) 
    {
	int status = 0;
	String alertsItor_Key = null;
	String alertsVal_str = null;
	AlertInfo alertsInfoPkg = null;
	EmailAlertInfo emailalertsInfoPkg = null;
	
	while ( alertsItor.hasNext() ) 
	{	
	    alertsItor_Key = (String) alertsItor.next(); 
	    alertsVal_str = (String)attrib.getElement(alertsItor_Key);
	    status = ( alertsVal_str != null && alertsVal_str.equalsIgnoreCase("Yes") ) ? 1 : 0 ;
	    alertsInfoPkg = (AlertInfo)getElement(alertsItor_Key);
	    if (alertsInfoPkg.getStatus() != status) 
	    {	
		alertsInfoPkg.setStatus(status);
		fireElementChangeEvent(alertGrpName,null,alertsInfoPkg);
		setElement(alertsItor_Key,alertsInfoPkg);
		// An empty or null address skips only the email copy; the group event has already fired.
		if(null == emailAddress || emailAddress.length() == 0) continue;
		emailalertsInfoPkg = new EmailAlertInfo();
		emailalertsInfoPkg.setDescription(alertsInfoPkg.getDescription());
		emailalertsInfoPkg.setDevAddress(alertsInfoPkg.getDevAddress());
		emailalertsInfoPkg.setDevModel(alertsInfoPkg.getDevModel());
		emailalertsInfoPkg.setName(alertsInfoPkg.getName());
		emailalertsInfoPkg.setStatus(status);
		emailalertsInfoPkg.setEmailAddress(emailAddress);
		fireElementChangeEvent("emailAlerts",null,emailalertsInfoPkg);
	    }
	}
    }
    
    /**
     * Applies the test module's settings. It snapshots this handler, takes the new attribute,
     * updates DevStatusReady from "AlertTree.DeviceReady", then runs the three test groups with
     * the first email address. Fresh iterators from the sets make each event repeatable.
     */
    public void getAlertsFromAlertsModuleTestMap( ElementChangeEvent event )    
    {
       // NOTE: This code is for testing/debug only. It processes select alert settings made in the admin console.
	String newEmailAddress = null; 
	int status = 0;
	
	this.oldAlertsTestAttrib = this.duplicate();
	this.newAlertsTestAttrib = (Attribute)event.getNewValue();
	newEmailAddress = (String)this.newAlertsTestAttrib.getElement("EmailAddress1");
	
	// initialize the devStatusReady alert for test module
	String deviceReadyStr = (String)this.newAlertsTestAttrib.getElement("AlertTree.DeviceReady");
	String PrinterAlert_PrintInsufficientMemoryStr = (String)this.newAlertsTestAttrib.getElement("PrinterAlertsSupport.PrintInsufficientMemory");
	String PrinterAlert_PrintManualFeedModeStr = (String) this.newAlertsTestAttrib.getElement("PrinterAlertsSupport.PrintManualFeedMode");
	String PrinterAlert_PrintEngineMispickStr = (String) this.newAlertsTestAttrib.getElement("PrinterAlertsSupport.PrintEngineMispick");
	String PrinterAlert_PrintEnginePaperJamStr = (String) this.newAlertsTestAttrib.getElement("PrinterAlertsSupport.PrintEnginePaperJam");
	String PrinterAlert_PrintEngineDoorOpenStr = (String) this.newAlertsTestAttrib.getElement("PrinterAlertsSupport.PrintEngineDoorOpen");
	String PrinterAlert_PrintEnginePaperOutStr = (String) this.newAlertsTestAttrib.getElement("PrinterAlertsSupport.PrintEnginePaperOut");
	String PrinterAlert_PrintEngineCartridgeMissingStr = (String) 
								this.newAlertsTestAttrib.getElement("PrinterAlertsSupport.PrintEngineCartridgeMissing");
	String SPS_BlkTonerLowStr = (String) this.newAlertsTestAttrib.getElement("SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow");
	String SPS_NonHPBlkTonerCartStr = (String) this.newAlertsTestAttrib
							.getElement("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected");
	
	// DevStatusReady is stored on any change but fired only when it becomes nonzero, e.g. "yes"
	// gives 1 and fires if the stored status was 0.
	status = (deviceReadyStr != null && deviceReadyStr.equalsIgnoreCase("Yes")) ? 1 : 0 ;
	AlertInfo alertsInfoPkg = (AlertInfo)getElement("DevStatusReady");
	if (alertsInfoPkg.getStatus() != status) 
	{	
	    alertsInfoPkg.setStatus(status);
	    setElement("DevStatusReady",alertsInfoPkg);	
	    if(0 != status) 
	    {
		fireElementChangeEvent("DevStatusReady",null,alertsInfoPkg);
	    }
	}
	
	this.checkAndManageTestAlerts(this.testErrorMaskSet.iterator(), this.newAlertsTestAttrib, "errorAlerts", newEmailAddress );
	this.checkAndManageTestAlerts(this.testTonerMaskSet.iterator(), this.newAlertsTestAttrib, "supplyAlerts", newEmailAddress);
	this.checkAndManageTestAlerts(this.testNonHPMaskSet.iterator(), this.newAlertsTestAttrib, "supplyAlerts", newEmailAddress);
    }
}
