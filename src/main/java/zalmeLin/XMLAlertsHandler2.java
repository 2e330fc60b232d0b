/*
 * Turns periodic device alert polls into per-category alert events for registered listeners. A
 * listener registers through addElementChangeListener, which makes this handler a listener on the
 * device language attribute and starts polling. Each poll then arrives at elementChange, which
 * refreshes the mask iterators from the device information attribute, builds the AlertInfo
 * packages once, reads the polled values and runs processAlerts. processAlerts compares each
 * polled alert with the stored AlertInfo status and keeps one live Set of on-alerts per category,
 * shared with mapOnAlerts and with every emitted map. It fires a category event only when that set
 * changes or on the first pass after registration, fires email alerts per address from bit masks,
 * and a separate path replays alerts supplied by AlertsModuleTestHandlerTag.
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
 * Keeps AlertInfo packages as elements of the inherited element store under short keys; every
 * check reads them with getElement and writes them back with setElement after a status change, so
 * keys built at initialization must match keys built during checks.
 */
public class XMLAlertsHandler2 extends DeviceAlertsHandler implements IAlertsConstants, IPhxFWAlertsConstants {

      /* 
      variables for controlling alerts
      */     
	private Device devObject = null;
	/**
	 * Attribute that delivers the polled alerts; this handler registers itself on it and writes
	 * its poll request, poll map, polling state and poll rate keys.
	 */
	private Attribute devLangAttribute = null;
	/**
	 * Device information: maps alert support names either to values whose last dotted segment is
	 * an AlertInfo key, or to decimal bit masks for email alerts; it is refreshed with update
	 * whenever it reports a last error.
	 */
	private Attribute devInfoAttribute = null;
	private Attribute maskToCodeMap   = null;
	private Set alertGroups = null;
	
	/**
	 * Set once createAndInitializeAlertPkgs has built the packages, so elementChange builds them
	 * only if the constructor could not.
	 */
	private boolean isInitializedAlertsSystem = false;
	/**
	 * True once addElementChangeListener has run through a registration; both removal paths check
	 * it first and reset it when the last listener is gone.
	 */
	private boolean isRegistered = false;
	/**
	 * Read together with the stored DevStatusReady status in processAlerts to decide when the
	 * ready event fires after a drop.
	 */
	private boolean isProcessDevReadyStatus = false;// set when the device ready status has dropped
	/**
	 * First-time flags make processAlerts emit a category's full on-set on its first pass after
	 * registration even when nothing changed; removal resets them to true so a new listener gets
	 * the full set again.
	 */
	private boolean isFirstTimeErrorAlerts = true;
	private boolean isFirstTimeSupplyAlerts = true;
	private boolean isFirstTimeScanToErrorAlerts = true;

	
	// Black printcart states used to suppress the toner low
	// supply alert while a non-HP cartridge or a cartridge
	// memory problem is detected.
	private boolean isNonHPBlackCartridge = false;
	/**
	 * Recomputed on every supply pass from the stored statuses, so they reflect the latest poll
	 * rather than accumulating.
	 */
	private boolean isBlackCartMemError   = false;
	private boolean isBlackCartMemMissing = false;
	
	/**
	 * Category name to Boolean, set true by the check methods when a category's on-set gains or
	 * loses an AlertInfo; processAlerts clears it before each pass, so a missing entry means no
	 * change this pass.
	 */
	private Map alertsOnSetChanged = new HashMap();

	// Set of all current alerts on at device, partitioned by category
	private Map mapOnAlerts = new HashMap();
	/**
	 * Live on-alert sets per category; the same objects are placed in mapOnAlerts and in each
	 * emitted map, so they are cleared rather than replaced to keep those references valid.
	 */
	private Set setPrinterOnAlerts = new HashSet();
	private Set setSPSOnAlerts = new HashSet();
	private Set setScanToOnAlerts = new HashSet();
	
	/*
	iterators
	*/      
	private Iterator printerAlertsItor = null;
	/**
	 * Name iterators over device information entries; each can be walked once, so getAlertsMasks
	 * reassigns them before every poll pass and the email iterator is fetched again before its
	 * second use.
	 */
	private Iterator printerWarningsItor = null;
	private Iterator suppliesAlertsItor = null;
	private Iterator suppliesWarningsItor = null;
	private Iterator spsTonerLowItor = null;
	private Iterator spsNonHPItor = null;
	private Iterator spsMemMissingItor = null;
	private Iterator spsMemErrorItor = null;
	private Iterator scanToErrorAlertsItor = null;
	private Iterator emailAlertsItor = null;
	private Iterator email1AlertsItor = null;
	private Iterator email2AlertsItor = null;
	
	/*
	 integer variables to hold values passed from device
	*/      
	private int devStatusReadyVal = 1;
	/**
	 * Status values use 1 for on and 0 for off and are compared with the status fields of stored
	 * AlertInfo objects.
	 */
	private int devScanningVal = 0;
	private int printerAlertsVal = 0;
	private int spsAlertsVal = 0;
	private int spsBlkCartridgePercentVal = 0;
	private int scanAlertsVal = 0;
	private Map mapScanToErrorAlertsVal = new HashMap();
	/**
	 * Holds the AllAlertsValues map from the most recent poll event.
	 */
	private Map allAlertsValMap = null;
	private int emailAlertsVal = 0;
                
	/**
	 * Per-address enable masks parsed from decimal strings in the poll and ANDed with each alert's
	 * mask in the email checks.
	 */
	private int email1AlertsEnabledVal = 0;
        private int email2AlertsEnabledVal = 0;
        private String email1Address = null;
        private String email2Address = null;
        private int emailAddress1AlertsEnabledVal = 0;
        private int emailAddress2AlertsEnabledVal = 0;
        private String emailAddress1 = null;
        private String emailAddress2 = null;
	/**
	 * Locale for the email string factory, supplied by an email monitor listener; email processing
	 * in processAlerts runs only while this is non-null.
	 */
	private Locale serverLocale = null;
	private String deviceAddress = null;

	/*
	variables for testing alerts.  Used by AlertsTestModule
	*/         
	private Set testErrorMaskSet  = new HashSet();
	/**
	 * Test mask sets hold full dotted alert names, which also serve as the element keys of the
	 * test packages.
	 */
	private Set testTonerMaskSet  = new HashSet();
	private Set testNonHPMaskSet  = new HashSet();
	private Iterator testErrorItor = null;
	private Iterator testTonerItor = null;
	private Iterator testNonHPItor = null;

	private Attribute oldAlertsTestAttrib = null;
	private Attribute newAlertsTestAttrib = null;
	private Attribute testAlertsAttribute = null;

        /**
         * Decimal poll-rate string taken from persisted settings for this device address or from
         * the device default.
         */
        private String alertsPollRate = null;
	private String aprKey = null;
	private String aprSavedSettings = null;


	public XMLAlertsHandler2(Device devObject) {
		super();

		DebugOutput.println("XMLAlertsHandler2 constructor >", 1);

		this.devObject = devObject;
                // Kept both for the email body and as the key under which poll-rate settings are
                // persisted.
                deviceAddress = ((String)devObject.getElement("Address"));
		devLangAttribute = (Attribute)devObject.getElement("DeviceLanguageAttribute");
		devInfoAttribute = (Attribute)devObject.getElement("DeviceInformationAttribute");
		
		// Packages can be built only when the device information lists printer alert support;
		// otherwise elementChange retries on the first real poll.
		if (getAlertsMasks()) {
			initializeAlertsSystem(); 
		}

                // Must run after devLangAttribute is assigned, because the rate is written onto
                // that attribute.
                setAlertsInitialPollRate();
		
		DebugOutput.println("XMLAlertsHandler2 constructor <", 1);
	}

	/* (non-Javadoc)
	 * @see com.hp.webapp.tablerock.DeviceAlertsHandler#addElementChangeListener()
	 */
	public Map addElementChangeListener(ElementChangeListener listener, Set elemNames) throws ElementChangeListenerException {

                // Ends up as a state map naming NOT_INITIALIZED or NO_ELEMENTS on the early exits,
                // otherwise the category-to-on-set map or null.
                Map regRet = null;
		
		DebugOutput.println("XMLAlertsHandler2: addElementChangeListener - "+listener.getClass().toString(), 1);

		if  (null != elemNames && !elemNames.isEmpty()) {

			// One refresh is tried when the device information reports an error; if the error
			// persists, the listener is not added and nothing is registered.
			if (null != devInfoAttribute.getLastError()) {
				DebugOutput.println ("1 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);
				devInfoAttribute.update(
		                "Complete",
		                ((DynXMLAttribute)devInfoAttribute).m_updateTarget);
				if (null != devInfoAttribute.getLastError()) {
					DebugOutput.println ("2 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);
					DebugOutput.println ("Not registering for alerts", 1);
					regRet = new HashMap();
					regRet.put("AlertsSystemState", "NOT_INITIALIZED");
					return (regRet);
				}
			}

                        // The simple class name is compared case-insensitively; an email monitor
                        // supplies the locale that enables email processing, with Locale.US used
                        // when it returns none.
                        String name = listener.getClass().getName();
                        String className = name.substring(name.lastIndexOf('.') + 1);
			
			if (className.equalsIgnoreCase("EmailAlertsMonitor")) {
                            serverLocale = ((EmailAlertsMonitor)listener).getServerLocale();
                            if (null == serverLocale)
                                serverLocale = Locale.US;
			}
                
			super.addElementChangeListener(listener, elemNames);

			// The handler registers on the language attribute for the single allAlerts element,
			// whatever categories the listener asked for.
			Set alerts = new HashSet();
			alerts.add("allAlerts");
			regRet = registerForAlerts(alerts);

			// isRegistered is set only after this check, so the first registration yields null
			// here while later registrations return mapOnAlerts.
			if (!isRegistered) {
				regRet = null;
			} else {
                                // Rebuilt to hold only the requested categories, each mapped to
                                // its live on-set, so the caller sees later changes to those sets
                                // without a new lookup.
                                mapOnAlerts.clear();
				if (elemNames.contains("errorAlerts")) {
					mapOnAlerts.put("errorAlerts", setPrinterOnAlerts);
				}
				if (elemNames.contains("supplyAlerts")) {
					mapOnAlerts.put("supplyAlerts", setSPSOnAlerts);
				}
				if (elemNames.contains("scanToErrorAlerts")) {
					mapOnAlerts.put("scanToErrorAlerts", setScanToOnAlerts);
				}
				regRet = mapOnAlerts;
			}

			// Set whether or not the registration call returned a map, so the removal paths will
			// later try to deregister.
			isRegistered = true;

		} else {
			regRet = new HashMap();
			regRet.put("AlertsSystemState", "NO_ELEMENTS");
		}
		
		return (regRet);
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.hp.webapp.tablerock.DeviceAlertsHandler#removeElementChangeListener()
	 */
	public void removeElementChangeListener(ElementChangeListener listener) {


	        DebugOutput.println("Inside XMLAlertsHandler2 .. need to check isRegistered", 1);
	        DebugOutput.println("1 - isRegistered is "+((false==isRegistered)?"false":"true"), 1);
		// A null listener returns at once and leaves every field as it was.
		if (null == listener) {
		  DebugOutput.println("listener is null", 1);
		  return;
		} else {
		  DebugOutput.println("listener is NOT null", 1);
		}

		if (isRegistered) {
			DebugOutput.println("XMLAlertsHandler2: removeElementChangeListener - "+listener.getClass().toString(), 1);
			DebugOutput.println("2 - isRegistered is "+((false==isRegistered)?"false":"true"), 1);

                        try {
                                DebugOutput.println("About to call super.removeElementChangeListener(..) ..", 1);
                                super.removeElementChangeListener(listener);
                                DebugOutput.println("after super.removeElementChangeListener", 1);
                                // Shared state is reset only when the base handler has no
                                // listeners left; the first-time flags go back to true so a later
                                // registration emits full sets again.
                                if (!m_handler.hasListeners()) {
                                    DebugOutput.println("There are no listeners ..", 1);
                                    DebugOutput.println("About to call devLangAttribute.removeElementChangeListener", 1);
                                    devLangAttribute.removeElementChangeListener(this);
                                    DebugOutput.println("After call to devLangAttribute.removeElementChangeListener", 1);
                                    setPrinterOnAlerts.clear();
                                    setSPSOnAlerts.clear();
                                    setScanToOnAlerts.clear();
                                    mapOnAlerts.clear();
                                    serverLocale = null; 
                                    isRegistered = false; 
                                    isFirstTimeErrorAlerts = true; 
                                    isFirstTimeSupplyAlerts = true; 
                                    isFirstTimeScanToErrorAlerts = true; 
                                } else {
                                    DebugOutput.println("listeners still exist in XMLAlertsHandler2", 1);
                                } 
                        } catch (NullPointerException e) {
                                DebugOutput.println("NullPointerException -- "+e.getLocalizedMessage(), 1);
                        }

		}
		else {
			DebugOutput.println("Not registered with XMLAlertsHandler2 so don't call removeElementChangeListener", 1);
		}
	}

	/* (non-Javadoc)
	 * @see com.hp.webapp.tablerock.DeviceAlertsHandler#removeElementChangeListener()
	 */
	public void removeElementChangeListener(ElementChangeListener listener, Set elemNames) {

	        DebugOutput.println("Inside XMLAlertsHandler2 elemNames .. need to check isRegistered", 1);
	        DebugOutput.println("1 - isRegistered is "+((false==isRegistered)?"false":"true"), 1);
		if (null == listener) {
		  DebugOutput.println("listener is null", 1);
		  return;
		} else {
		  DebugOutput.println("listener is NOT null", 1);
		}

		if (isRegistered) {
			DebugOutput.println("XMLAlertsHandler2: removeElementChangeListener - "+listener.getClass().toString(), 1);
			DebugOutput.println("2 - isRegistered is "+((false==isRegistered)?"false":"true"), 1);

			// A null or empty elemNames removes nothing and keeps the registration as it is.
			if  (null != elemNames && !elemNames.isEmpty()) {
				
				DebugOutput.println("after super.removeElementChangeListener", 1);
				super.removeElementChangeListener(listener, elemNames);
				DebugOutput.println("after super.removeElementChangeListener", 1);
				
                                // One or more categories of alerts may have been removed.
                                // empty the set(s) and reset the Boolean values
                                if (elemNames.contains("errorAlerts")) {
	                                // Each removed category's on-set is emptied and its first-time
	                                // flag reset, so a listener that re-adds the category gets the
	                                // full set again; the set object itself stays the same.
	                                setPrinterOnAlerts.clear();
	                                isFirstTimeErrorAlerts = true;
                                }
                                if (elemNames.contains("supplyAlerts")) {
	                                setSPSOnAlerts.clear();
	                                isFirstTimeSupplyAlerts = true;
                                }
                                if (elemNames.contains("scanToErrorAlerts")) {
	                                setScanToOnAlerts.clear();
	                                isFirstTimeScanToErrorAlerts = true;
                                }

                                DebugOutput.println("About to call super.m_handler.hasListeners()", 1);
				// When no listener remains the handler leaves the language attribute; unlike the
				// one-argument form, first-time flags of categories not named here keep their
				// values.
				if (!m_handler.hasListeners()) {
                                    DebugOutput.println("There are no listeners ..", 1);
	                            DebugOutput.println("After call to super.m_handler.hasListeners() -- no listeners", 1);
	                            DebugOutput.println("About to call devLangAttribute.removeElementChangeListener", 1);
	                            devLangAttribute.removeElementChangeListener(this);
	                            mapOnAlerts.clear();
                                    serverLocale = null;
				    isRegistered = false;
				}
	                        DebugOutput.println("After call to super.m_handler.hasListeners() -- listeners exist", 1);				
	                        
	        }
	        else {
			DebugOutput.println("elemNames is empty or null", 1);
		}

	}
		else {
			DebugOutput.println("Not registered with XMLAlertsHandler2 so don't call removeElementChangeListener", 1);
	        }
	}
	/*
	 register for alerts
	*/
	private Map registerForAlerts(Set alerts) {

		DebugOutput.println("XMLAlertsHandler2: RegisterForAlerts: >", 1);
		HttpRequest req = new HttpRequest(devObject);
		req.createRequest("/hp/device/alerts.xml");
		Map regRet = null;

		try {
			// Registration comes first; the poll keys written next start the language attribute
			// polling the alerts XML, using the attribute itself as the poll map.
			regRet = devLangAttribute.addElementChangeListener(this, alerts);
			devLangAttribute.setElement(":::PollRequest", "/hp/device/alerts.xml");
			devLangAttribute.setElement(":::PollMap", devLangAttribute);
			devLangAttribute.setElement(":::PollingState", ":::StartPolling");
			DebugOutput.println("XMLAlertsHandler2: RegisterForAlerts: <", 1);
		} catch (ElementChangeListenerException e) {
			DebugOutput.println(e.getMessage(), 1);
		}

		return (regRet);
	}
	
	/*
	element change handler
	*/
	public void elementChange(ElementChangeEvent e) {

		DebugOutput.println("XMLAlertsHandler2: elementChange >", 1);
		
		// Events from the test handler tag skip the mask refresh and processAlerts and go to the
		// test path only.
		if (e.getSource() instanceof AlertsModuleTestHandlerTag) {
			getAlertsValues(e);
			getAlertsFromAlertsModuleTestMap(e);
		} else {
			// Must run on each real poll because it replaces the iterators consumed by the
			// previous pass; a false result drops the event.
			if ( !getAlertsMasks() ) {
				DebugOutput.println("XMLAlertsHandler2: elementChange: getAlertsMasks returned false", 1);
				return;
			}
		
			if (!isInitializedAlertsSystem) {
				initializeAlertsSystem();
			}
		
			// Get the alerts values from the event
			if (!getAlertsValues(e)) {
				DebugOutput.println("XMLAlertsHandler2: elementChange: getAlertsValues returned false", 1);
				return;
			}

			// Call processAlerts to fire alerts events
			processAlerts(e);
		}
		DebugOutput.println("XMLAlertsHandler2: elementChange <", 1);
	}

	/*
	Get appropriate masks from XML to process
	*/
	protected boolean getAlertsMasks() {
                       
		DebugOutput.println("XMLAlertsHandler2: getAlertsMasks", 1);
                        
		// Same single-refresh rule as addElementChangeListener; a persisting error returns false
		// before any iterator is replaced.
		if (null != devInfoAttribute.getLastError()) {
                        DebugOutput.println ("1 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);
                        devInfoAttribute.update(
                           "Complete",
                           ((DynXMLAttribute)devInfoAttribute).m_updateTarget);
                        if (null != devInfoAttribute.getLastError()) {
                                DebugOutput.println ("2 - devInfoAttribute last error = " + devInfoAttribute.getLastError(), 1);
                                return (false);
                        }
                }

                printerAlertsItor = devInfoAttribute.getNameIterator("PrinterAlertsSupport");
                // No printer alert support names means the device offers no usable masks, and the
                // caller stops processing.
                if (null == printerAlertsItor || (!printerAlertsItor.hasNext())) {

                        return (false);
                }

		spsTonerLowItor =  devInfoAttribute.getNameIterator("SPS_AlertsSupport.CartridgeLow");
		spsNonHPItor = devInfoAttribute.getNameIterator("SPS_AlertsSupport.NonHPCartridgeDetected");
		spsMemMissingItor = devInfoAttribute.getNameIterator("SPS_AlertsSupport.SupplyMemoryMissing");
		spsMemErrorItor = devInfoAttribute.getNameIterator("SPS_AlertsSupport.SupplyMemoryError");
		emailAlertsItor = devInfoAttribute.getNameIterator("EmailAddressAlertsSupport");
		scanToErrorAlertsItor = devInfoAttribute.getNameIterator("ScanToAlertsSupport");

                // printerAlertsItor is reassigned here, so processAlerts walks the PrinterAlerts
                // status names rather than the support list tested above.
                printerAlertsItor = devInfoAttribute.getNameIterator("AlertDeviceStatusSupport.PrinterAlerts");
                printerWarningsItor = devInfoAttribute.getNameIterator("AlertDeviceStatusSupport.PrinterWarnings");
		        suppliesAlertsItor = devInfoAttribute.getNameIterator("AlertDeviceStatusSupport.SuppliesAlerts");
	                suppliesWarningsItor = devInfoAttribute.getNameIterator("AlertDeviceStatusSupport.SuppliesWarnings");

		return (true);
	}

	/*
	Get alerts values from event attribute
	*/
	protected synchronized boolean getAlertsValues(ElementChangeEvent e) {

	        Attribute mAttr = null;

	        // The event's new value is the polled alert attribute; its elements are looked up by
	        // dotted paths. The method is synchronized with processAlerts so one pass does not
	        // read values half-replaced by another.
	        mAttr = (Attribute)e.getNewValue();

		// A missing DeviceReady element marks the device not ready and stops processing of this
		// poll.
		if (null == (String)(mAttr.getElement("DeviceReady"))) {
			devStatusReadyVal = 0;
			return (false);
		}
		else
			devStatusReadyVal = 1;

		allAlertsValMap = (Map)mAttr.getElement("AllAlertsValues");

		Attribute deviceAttr = (Attribute)mAttr.getElement("AlertTree.DeviceStatus.StatusList");
		Attribute supplyAttr = (Attribute)mAttr.getElement("AlertTree.SupplyStatus.StatusList");

                // Enable masks are updated only when present, so an absent value keeps the
                // previous mask; Integer.parseInt throws NumberFormatException on text that is not
                // decimal.
                String email1Enabled = (String)(mAttr.getElement("AlertTree.EmailAlertsEnabled.EmailAddress1Alerts"));
                if (null != email1Enabled)
                        email1AlertsEnabledVal = (Integer.parseInt(email1Enabled));

                String email2Enabled = (String)(mAttr.getElement("AlertTree.EmailAlertsEnabled.EmailAddress2Alerts"));
                if (null != email2Enabled)
                        email2AlertsEnabledVal = Integer.parseInt(email2Enabled);

                // Addresses are overwritten on each poll and become null when absent, which makes
                // processAlerts skip that address.
                email1Address = (String)(mAttr.getElement("AlertTree.EmailAlerts.EmailAddress1"));
                email2Address = (String)(mAttr.getElement("AlertTree.EmailAlerts.EmailAddress2"));

		return (true);
	}

	/*
	Process alerts
	*/
	protected synchronized void processAlerts(ElementChangeEvent e) {

		DebugOutput.println("XMLAlertsHandler2: processAlerts >", 1);

                // The lookups below dereference stored AlertInfo elements, so
                // createAndInitializeAlertPkgs must have run before this method.
                Attribute alertsAttr = (Attribute)e.getNewValue();

		/*
		** ============================
		**  Process DevReadyStatus Alert
		**  ============================
		*/

		AlertInfo devReadyInfo = (AlertInfo)this.getElement("DevStatusReady");
		// Ready trace: a pass with old 1 and new 0 sets the flag and stores 0; the next pass with
		// old 0 and new 1 stores 1 without firing; the following pass with old 1 and new 1 fires
		// DevStatusReady and clears the flag.
		int oldVal = devReadyInfo.getStatus();
                                        
		// Remember when the ready status drops so that the next
		// ready status can be reported to the listeners.
		if ((oldVal != 0) && (devStatusReadyVal == 0)) {
 			isProcessDevReadyStatus = true;       
		}        
		
		// The stored status is written on every pass, whether or not an event fires.
		devReadyInfo.setStatus(devStatusReadyVal);
		this.setElement("DevStatusReady", devReadyInfo);
		
		/*
		Fire "DevStatusReady" event down to listeners
		*/
		if ( isProcessDevReadyStatus && (devStatusReadyVal != 0) && (oldVal != 0)) {
			DebugOutput.println("** Fire DevReadyStatus", 3);
                        fireElementChangeEvent("DevStatusReady", null, devReadyInfo);
                        isProcessDevReadyStatus = false;
		}
		
		
		/*
		** ============================
		**  Process Hardware Alerts
		**  ============================
		*/
		// Clear alerts on changed set
		alertsOnSetChanged.clear();

		// Walks the printer alert status names, updating stored statuses and setPrinterOnAlerts,
		// and flags errorAlerts in alertsOnSetChanged when the set's membership changes.
		checkAndManageAlerts(printerAlertsItor, alertsAttr, "errorAlerts", setPrinterOnAlerts, isFirstTimeErrorAlerts);
		
		// An event fires only when the set changed this pass or on the first pass after
		// registration; the emitted map keys the device address to the live set.
		if (  (alertsOnSetChanged.get("errorAlerts") != null && true ==  ((Boolean)(alertsOnSetChanged.get("errorAlerts"))).booleanValue()) ||
		      isFirstTimeErrorAlerts                                         ) {

		    // Build map for event object
		    Map emitMap = new HashMap();
		    // Re-put so mapOnAlerts holds the current set for this category even if it was not
		    // requested at registration.
		    mapOnAlerts.put("errorAlerts", setPrinterOnAlerts);
		    emitMap.put(devObject.getElement("Address"), setPrinterOnAlerts);
		    fireElementChangeEvent("errorAlerts", null, emitMap);
		    DebugOutput.println("** ProcessAlerts: fireElementChangeEvent: errorAlerts", 3);

                    if (isFirstTimeErrorAlerts) {
                        isFirstTimeErrorAlerts=false;
                    }
		}

		/*
		** ============================
		**  Process Supply Alerts
		**  ============================
		*/

		/*
		**  Supply alerts are processed only when the device supports the
		**  NonHP, memory missing and memory error masks. The toner low
		**  alert is suppressed while the black cartridge is non-HP or has
		**  a memory problem.
		*/
		if (null != spsNonHPItor && spsNonHPItor.hasNext() &&
		    null != spsMemMissingItor && spsMemMissingItor.hasNext() &&
		    null != spsMemErrorItor && spsMemErrorItor.hasNext()) 
		{
	    
			// Process each status and update alertsOnSetChanged as necessary.
			// Sets are passed in order to update only if onSet must change.

			checkAndManageAlerts(spsNonHPItor, alertsAttr, "supplyAlerts", setSPSOnAlerts, isFirstTimeSupplyAlerts);
			// These calls consume the three support iterators, which is why their hasNext results
			// were tested before entering the block.
			checkAndManageAlerts(spsMemMissingItor, alertsAttr, "supplyAlerts", setSPSOnAlerts, isFirstTimeSupplyAlerts);
			checkAndManageAlerts(spsMemErrorItor, alertsAttr, "supplyAlerts", setSPSOnAlerts, isFirstTimeSupplyAlerts);

			// getAlertInfoKey keeps the last dotted segment, so the first key is
			// NonHPBlackCartridgeDetected; these lookups read the statuses just written by the
			// three calls above.
			String alertID = getAlertInfoKey("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected");
			String alertID2 = getAlertInfoKey("SPS_AlertsSupport.SupplyMemoryError.BlackCartridgeMemoryError");
			String alertID3 = getAlertInfoKey("SPS_AlertsSupport.SupplyMemoryMissing.BlackCartridgeMemoryMissing");
		    
			AlertInfo evntObj = (AlertInfo)getElement(alertID);
			AlertInfo evntObj2 = (AlertInfo)getElement(alertID2);
			AlertInfo evntObj3 = (AlertInfo)getElement(alertID3);
		    
			// A nonzero stored status means the condition is on for this poll.
			isNonHPBlackCartridge = ( 0 != evntObj.getStatus()) ? true : false;
			isBlackCartMemError = (0 != evntObj2.getStatus()) ? true : false;
			isBlackCartMemMissing = (0 != evntObj3.getStatus()) ? true : false;

			/*
			**  do not alert on TonerLow if any of the other 3 statuses is true.
			*/
			if (!isNonHPBlackCartridge && !isBlackCartMemError && !isBlackCartMemMissing) 
			{
				// While any black cartridge problem is on, the toner-low walk is skipped, so
				// stored toner-low statuses and their set membership keep their previous values.
				checkAndManageAlerts(spsTonerLowItor, alertsAttr, "supplyAlerts", setSPSOnAlerts, isFirstTimeSupplyAlerts);
			}
		}

		// Same emit rule as errorAlerts; on the first pass the supply set is emitted even when the
		// support masks were missing and no supply check ran.
		if (  (null != alertsOnSetChanged.get("supplyAlerts") &&
		      true == ((Boolean)alertsOnSetChanged.get("supplyAlerts")).booleanValue()) ||
		      isFirstTimeSupplyAlerts) {

		    // Build map for event object
		    Map emitMap = new HashMap();
		    mapOnAlerts.put("supplyAlerts", setSPSOnAlerts);
		    emitMap.put(devObject.getElement("Address"), setSPSOnAlerts);
		    fireElementChangeEvent("supplyAlerts", null, emitMap);
		    DebugOutput.println("** ProcessAlerts: fireElementChangeEvent: supplyAlerts", 3);

                    if (isFirstTimeSupplyAlerts) {
                        isFirstTimeSupplyAlerts=false;
                    }
		}

		/*
		** ============================
		**  Process Email Alerts
		**  ============================
		*/

		if (null != serverLocale) {

                        // If address1 is set, then send email alert
			if (null != email1Address) {
                                // Address 1 uses the iterator from getAlertsMasks, which this call
                                // exhausts.
                                checkAndManageEmailAlerts(emailAlertsItor, email1AlertsEnabledVal,"emailAlerts", email1Address, 1);
                        }

                        // Get a new iterator for this next time around.
                        // if address 2 is set, then send email alert
			if (null != email2Address) {
                                // Fetched again because the first address's walk consumed the
                                // earlier iterator.
                                emailAlertsItor = devInfoAttribute.getNameIterator("EmailAddressAlertsSupport");
                                checkAndManageEmailAlerts(emailAlertsItor, email2AlertsEnabledVal,"emailAlerts", email2Address, 2);
                        }

                }

		/*
		** ============================
		**  Process ScanTo Alerts
		**  ============================
		*/
		if (m_handler.isElement("Scanning")) {

                        // This whole block, including scan-to error checks, runs only when the
                        // base handler holds a Scanning element.
                        AlertInfo scanningInfo = (AlertInfo)this.getElement("Scanning");
			
                        // Status is updated only on change, and the completion event fires only on
                        // a change from nonzero to 0.
                        if (scanningInfo.getStatus() != devScanningVal) {
				int oldScanningStatus = scanningInfo.getStatus();
                                scanningInfo.setStatus(devScanningVal);
                                this.setElement("Scanning", scanningInfo);

                                // send scan completion event only if have come in from a previously set
                                // scanning state.
				if (0 == devScanningVal && 0 != oldScanningStatus) {
				    DebugOutput.println("** Fire DevScanning", 3);
				fireElementChangeEvent("Scanning", null, scanningInfo);
				}
			}
                        // Scan-to names follow the same on/off and set rules as printer alerts,
                        // under their own category flag.
                        checkAndManageScanToAlerts(scanToErrorAlertsItor, alertsAttr, "scanToErrorAlerts", setScanToOnAlerts, isFirstTimeScanToErrorAlerts);

			if (  (null != alertsOnSetChanged.get("scanToErrorAlerts") &&
			      true == ((Boolean)alertsOnSetChanged.get("scanToErrorAlerts")).booleanValue()) ||
			      isFirstTimeScanToErrorAlerts) {
			    // Build map for event object
			    Map emitMap = new HashMap();
			    mapOnAlerts.put("scanToErrorAlerts", setScanToOnAlerts);
			    emitMap.put(devObject.getElement("Address"), setScanToOnAlerts);
			    fireElementChangeEvent("scanToErrorAlerts", null, emitMap);
			    DebugOutput.println("** ProcessAlerts: fireElementChangeEvent: scanToErrorAlerts", 3);
                            if (isFirstTimeScanToErrorAlerts) {
                                isFirstTimeScanToErrorAlerts=false;
                            }
			}

		}
	    
		DebugOutput.println("XMLAlertsHandler2: processAlerts <", 1);
	}
	
	/*
	Check and manage current alerts
	Process each status and update alertsOnSetChanged as necessary.
	Sets are passed in order to update only if onSet must change.
	*/
	public void checkAndManageAlerts(Iterator alertStatIter, Attribute alertsAttr, String alertCategory, Set onAlertsSet, boolean firstTimeAlert) {

	    // Inputs: name iterator, the polled attribute, a category for alertsOnSetChanged, that
	    // category's live on-set, and whether this is the first pass.
	    String alertName = null, alertInfoKey = null,alertVal;
	    int bitAlertVal = 0;
	    boolean makeEvent = false;
	    AlertInfo alertInfo = null;

	    // A name is on when the polled attribute has any element under it, giving bit 1, else 0.
	    while (alertStatIter.hasNext()) {

		alertName = (String)(alertStatIter.next());

		if (null != alertsAttr.getElement(alertName))
			bitAlertVal = 1;
		else
			bitAlertVal = 0;

		// The device information value for the name yields the package key from its last dotted
		// segment, for example A.B.Jam gives Jam; names with no value are skipped.
		alertVal = (String)devInfoAttribute.getElement(alertName);

		if (null != alertVal) {
			alertInfoKey = getAlertInfoKey(alertVal);
			alertInfo = (AlertInfo)this.getElement(alertInfoKey);
			// When a change in Alert occurs must update the Status field of the AlertInfo Object
			if ((alertInfo.getStatus() != bitAlertVal) || firstTimeAlert) {
				alertInfo.setStatus(bitAlertVal);
				this.setElement(alertInfoKey, alertInfo);
			}
	    
			// Set membership follows the bit; the category is flagged only on an actual add or
			// remove, so an alert that stays on does not re-emit.
			if (0 != bitAlertVal) {

				if (!onAlertsSet.contains(alertInfo)) {

					onAlertsSet.add(alertInfo);
					makeEvent = true;
					alertsOnSetChanged.put(alertCategory, new Boolean(true));
				}
			} else {
				if (onAlertsSet.contains(alertInfo)) {
						onAlertsSet.remove(alertInfo);
						makeEvent = true;
						alertsOnSetChanged.put(alertCategory, new Boolean(true));
				}
			}
		}
	    }

	}


	/*
	Check and manage current ScanTo alerts
	Process each status and update alertsOnSetChanged as necessary.
	Sets are passed in order to update only if onSet must change.
	*/
	public void checkAndManageScanToAlerts(Iterator alertStatIter, Attribute alertsAttr, String alertCategory, Set onAlertsSet, boolean firstTimeAlert) {

	    // Same steps as checkAndManageAlerts, applied to the scan-to status names.
	    String alertName = null, alertInfoKey = null,alertVal;
	    int bitAlertVal = 0;
	    boolean makeEvent = false;
	    AlertInfo alertInfo = null;

	    while (alertStatIter.hasNext()) {

		alertName = (String)(alertStatIter.next());

		if (null != alertsAttr.getElement(alertName))
			bitAlertVal = 1;
		else
			bitAlertVal = 0;

		alertVal = (String)devInfoAttribute.getElement(alertName);

		// Names without a device information value are skipped, as in the generic check.
		if (null != alertVal) {
			alertInfoKey = getAlertInfoKey(alertVal);
			alertInfo = (AlertInfo)this.getElement(alertInfoKey);
			// When a change in Alert occurs must update the Status field of the AlertInfo Object
			if ((alertInfo.getStatus() != bitAlertVal) || firstTimeAlert) {
				alertInfo.setStatus(bitAlertVal);
				this.setElement(alertInfoKey, alertInfo);
			}
	    
			if (0 != bitAlertVal) {

				if (!onAlertsSet.contains(alertInfo)) {

					onAlertsSet.add(alertInfo);
					makeEvent = true;
					alertsOnSetChanged.put(alertCategory, new Boolean(true));
				}
			} else {
				if (onAlertsSet.contains(alertInfo)) {
						onAlertsSet.remove(alertInfo);
						makeEvent = true;
						alertsOnSetChanged.put(alertCategory, new Boolean(true));
				}
			}
		}
	    }

	}


	/*
	  Check and Manage Email Alerts
	*/
        public void checkAndManageEmailAlerts(Iterator alertsIter, int alertEnableMask, String alrtType, String address, int addressNum) {

                // Runs only for a non-null address; each support name maps to a decimal mask of
                // the alerts it covers.
                int bitAlertEvent = 0;
                int bitAlertsSet = 0;
                String alertName = null, alertInfoKey = null,alertVal, regKey ="";

                while (alertsIter.hasNext()) {

                        alertName = (String)(alertsIter.next());

                        alertVal = (String)devInfoAttribute.getElement(alertName);

			// Three masks are ANDed; for example value 4 with enable mask 6 and email mask 4 gives
			// 4, so the bit is on, while enable mask 3 gives 0. parseInt throws if a name has no
			// decimal value.
			bitAlertEvent = Integer.parseInt(alertVal) & alertEnableMask & emailAlertsVal;

			bitAlertsSet = (bitAlertEvent > 0) ? 1:0;

                        // The key comes from the support name itself, not its value; with the
                        // address number appended it matches fullKey from
                        // createAndInitializeEmailAlertPkgs, e.g. X.Jam for address 2 gives Jam_2.
                        alertInfoKey = getAlertInfoKey(alertName);

                        regKey = alertInfoKey+"_"+addressNum;
                        EmailAlertInfo alertObj = (EmailAlertInfo)this.getElement(regKey);

                        // Fires only when the computed bit differs from the stored status;
                        // address, subject and body are refreshed before the event and the package
                        // is stored afterwards.
                        if (alertObj.getStatus() != bitAlertsSet) {
                                alertObj.setStatus(bitAlertsSet);
                                DebugOutput.println("** CheckAndManageAlerts: fireElementChangeEvent: "+
                                                    alrtType+" Status = "+bitAlertsSet, 3);
                                alertObj.setEmailAddress(address);
				// A new string factory is made per firing, from the server locale set at
				// registration.
				StringFactory strFactory = new StringFactory("GlobalStrings", serverLocale);
				if (true == createEmailSubject(alertObj, strFactory)) {
					createEmailMessage(alertObj, strFactory);
				}
                                fireElementChangeEvent(alrtType, null, alertObj);
                                this.setElement(regKey, alertObj);

                        }
                }
                return;
        }



	/*
	Create and initialize all AlertInfo packages
	*/
	private void createAndInitializeAlertPkgs() {

		String key = null;
		String devReadyName = "";
		AlertInfo alertInfo = null;

		/*
		** Do this first to make sure that DevReady state is set
		*/
		DebugOutput.println("initializeAlerts: DevReadyStatus", 3);
		// The name has no dot, so lastIndexOf returns -1 and substring(0) keeps the whole name as
		// the key.
		devReadyName = new String("DevStatusReady");
		key = devReadyName.substring(devReadyName.lastIndexOf('.') + 1);
		DebugOutput.println(":: "+key, 3);

		alertInfo = new AlertInfo();
		alertInfo.setDevAddress((String)devObject.getElement("Address"));
		// Starts from the current ready value, which is 1 until a poll reports the device not
		// ready.
		alertInfo.setStatus(devStatusReadyVal);
		alertInfo.setName(key);
		alertInfo.setDevModel((String)devObject.getElement("Model"));
		alertInfo.setDescription("Device Ready Status");
		this.setElement(key, alertInfo);

		/*
		Create printer error and supply warning packages
		*/

		createAndInitializeAlertPkgs(printerAlertsItor, printerAlertsVal, "ERROR", "errorAlerts",false);
                createAndInitializeAlertPkgs(spsTonerLowItor, spsAlertsVal, "WARNING", "supplyAlerts",true);
                createAndInitializeAlertPkgs(spsNonHPItor, spsAlertsVal, "WARNING", "supplyAlerts",true);
                createAndInitializeAlertPkgs(spsMemMissingItor, spsAlertsVal, "WARNING", "supplyAlerts",true);
                createAndInitializeAlertPkgs(spsMemErrorItor, spsAlertsVal, "WARNING", "supplyAlerts",true);

		/*
		Create Email Alerts for emailAddress1
		*/

                createAndInitializeEmailAlertPkgs(emailAlertsItor, email1AlertsEnabledVal, 1);

                // Get a new iterator
                emailAlertsItor = devInfoAttribute.getNameIterator("EmailAddressAlertsSupport");

		/*
		Create Email Alerts for emailAddress2
		*/

                createAndInitializeEmailAlertPkgs(emailAlertsItor,email2AlertsEnabledVal,2);

                // Scan alerts only for devices that support them
                Boolean tstBool = (Boolean)devObject.getElement("supportsScanErrorAlerts");
                // A null support flag counts as no scan error support, and no scan-to packages are
                // made.
                if (null != tstBool && tstBool.booleanValue()) {
			/*
			Create ScanTo Error Alerts
			*/
                        createAndInitScanToAlertPkgs(scanToErrorAlertsItor, 0, "ERROR", "scanToErrorAlerts");
                }
	}


	/*
	Helper method - create and initialize specific ErrorAlertInfo Objects
	*/
	private void createAndInitializeAlertPkgs(Iterator asItor, int alertmask, String severity, String alertGroupName, boolean makeOrderSupply) {

		String key = null, resName = null;
		int status = 0;
		AlertInfo alertInfo = null;

		while (asItor.hasNext()) {
			// get name of alert
			resName = (String)(asItor.next());
			// The iterated name is swapped for its device information value, whose last dotted
			// segment becomes the key; a name with no value throws NullPointerException at
			// substring.
			resName = (String)devInfoAttribute.getElement(resName);

			// Get last part of the name = key = resource of alert

			key = resName.substring(resName.lastIndexOf('.') + 1);
			DebugOutput.println(":: "+key, 3);

			// Packages start off and are turned on only by the check methods.
			status = 0;
			alertInfo = new AlertInfo();
			alertInfo.setDevAddress((String)devObject.getElement("Address"));
			alertInfo.setStatus(status);
			alertInfo.setAlertGrpName(alertGroupName);
			alertInfo.setName(key);
			alertInfo.setDevModel((String)devObject.getElement("Model"));
                             
			alertInfo.setDescription(key);
			alertInfo.setSeverity(severity);
			// Resource keys for short and long descriptions prefix the key; createEmailSubject
			// later looks up the short one.
			alertInfo.setSDKey("res_SD_"+key);
			alertInfo.setLDKey("res_LD_"+key);
                        alertInfo.setHelpURL(HelpLink.getHelpLink(resName, devObject));
                        // The connection type is compared case-insensitively.
                        if (makeOrderSupply && devObject.getConnection().equalsIgnoreCase("Direct"))
                                alertInfo.setOrderSuppliesURL(OrderSuppliesLink.getOrderSuppliesLink(devObject));
			this.setElement(key, alertInfo);

		}
                // Seeds the group's change flag as false; processAlerts clears the whole map
                // before each pass.
                alertsOnSetChanged.put(alertGroupName, new Boolean(false));

	}

	/**
	 * Same steps as the generic helper without the order supplies link, used for scan-to error
	 * packages.
	 */
	private void createAndInitScanToAlertPkgs(Iterator asItor, int alertmask, String severity, String alertGroupName) {

		String key = null, resName = null;
		int status = 0;
		AlertInfo alertInfo = null;

		DebugOutput.println("createAndInitScanToAlertPkgs >", 3);
		while (asItor.hasNext()) {
			// get name of alert
			resName = (String)(asItor.next());
			resName = (String)devInfoAttribute.getElement(resName);

			// Get last part of the name = key = resource of alert

			key = resName.substring(resName.lastIndexOf('.') + 1);
			DebugOutput.println("element = "+resName+", :: key = "+key, 3);

			status = 0;
			alertInfo = new AlertInfo();
			alertInfo.setDevAddress((String)devObject.getElement("Address"));
			alertInfo.setStatus(status);
			alertInfo.setAlertGrpName(alertGroupName);
			alertInfo.setName(key);
			alertInfo.setDevModel((String)devObject.getElement("Model"));
			
			alertInfo.setDescription(key);
			alertInfo.setSeverity(severity);
			alertInfo.setSDKey("res_SD_"+key);
			alertInfo.setLDKey("res_LD_"+key);
                        alertInfo.setHelpURL(HelpLink.getHelpLink(resName, devObject));
			this.setElement(key, alertInfo);

		}
                alertsOnSetChanged.put(alertGroupName, new Boolean(false));
		DebugOutput.println("createAndInitScanToAlertPkgs <", 3);

	}


	/*
	Helper method - create and initialize specific EmailAlertInfo Objects
	*/
	private void createAndInitializeEmailAlertPkgs(Iterator asItor, int alertEnableMask,int emlAddrNum) {

		String resName = null, rawKey = null, fullKey ="";
		int bitAlertsSet = 0;
		int bitAlertEvent = 0;
		AlertInfo alertInfo = null;

		while (asItor.hasNext()) {
			// get name of alert

			resName = (String)(asItor.next());

			// Get last part of the name = key = resource of alert

			rawKey = resName.substring(resName.lastIndexOf('.') + 1);
			fullKey = rawKey+"_"+emlAddrNum;
			DebugOutput.println(":: "+fullKey, 3);

			// The alert is set when its mask bit is enabled for this address
			// and email alerts are on.

			bitAlertEvent = Integer.parseInt((String)devInfoAttribute.getElement(resName)) & alertEnableMask & emailAlertsVal;

			bitAlertsSet = (bitAlertEvent > 0) ? 1:0;

			alertInfo = new EmailAlertInfo();
			alertInfo.setDevAddress((String)devObject.getElement("Address"));
			alertInfo.setStatus(bitAlertsSet);
			alertInfo.setAlertGrpName("emailAlerts"); // in this case, we need all email alerts on one set or map
			alertInfo.setName(rawKey);
			alertInfo.setDevModel((String)devObject.getElement("Model"));
                             
			resName = resName.substring(resName.lastIndexOf('.') + 1);
			alertInfo.setDescription(resName);
			alertInfo.setSDKey("res_SD_"+rawKey);
			alertInfo.setLDKey("res_LD_"+rawKey);
                        // Keys containing SPS or SupplyMemory on a direct connection get WARNING
                        // and an order link; every other case, including those keys on other
                        // connections, gets ERROR.
                        if (((-1!=rawKey.indexOf("SPS")) || (-1!=rawKey.indexOf("SupplyMemory"))) &&
                             devObject.getConnection().equalsIgnoreCase("Direct")) {
                                alertInfo.setSeverity("WARNING");
                                alertInfo.setOrderSuppliesURL(OrderSuppliesLink.getOrderSuppliesLink(devObject));
                        } else {
                                alertInfo.setSeverity("ERROR");
                        }

			// Stored under the address-suffixed key so packages for both addresses can coexist.
			this.setElement(fullKey, alertInfo);

		}

	}
                
	/*
	Create email subject based on alertInfo
	*/
	protected boolean createEmailSubject(EmailAlertInfo info, StringFactory strFactory ) {

		// Subject is the alert title, event label and short description joined by spaces; false is
		// returned only when no factory is given.
		boolean retVal = false;
		String sdKey = null;

                if (null != strFactory) {
			StringBuffer sbSubject = new StringBuffer(strFactory.getString("res_HP_Device_Alert")+ " " +  strFactory.getString("res_Event_Colon") );
			sdKey =info.getSDKey();
			sbSubject.append(" "+strFactory.getString(sdKey));
			info.setSubject(sbSubject.toString());
                        retVal = true;
                }
		return (retVal);
	}

	protected void createEmailMessage(EmailAlertInfo info, StringFactory strFactory) {

		// Body lists the title, the subject, then a device identification block with model and
		// address, so the subject must be set first.
		StringBuffer bodyStr = new StringBuffer(strFactory.getString("res_HP_Device_Alert")+"\n");
		bodyStr.append("\t"+info.getSubject()+"\n\n");
		bodyStr.append("\t"+strFactory.getString("res_Device_identification_Colon")+"\n");
		bodyStr.append("\t\t"+strFactory.getString("res_Printer_Model_Colon")+" "+devObject.getElement("Model")+"\n");
		bodyStr.append("\t\t"+strFactory.getString("res_Printer_Address_Colon")+" "+deviceAddress+"\n");

		info.setEmailAlertMsg(bodyStr.toString());
	}

	// No-op.
	public void getCurrentAlerts(String category) {
	}

	public Attribute duplicate() {
		// The clone is made by the inherited clone; on CloneNotSupportedException the message is
		// logged and null is returned to the caller.
		Attribute retObj = null;
		try {
			retObj = (Attribute) this.clone();
		} catch (CloneNotSupportedException e) {
			DebugOutput.println (e.getMessage(), 3);
		}
		return retObj;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Reports the base handler name rather than this class name.
		return ("DeviceAlertsHandler");
	}

	/*
	Helper method to check status for Email Alerts check boxes
	*/
	public boolean isEmailAlertChecked (String name, int alertId)  {

		int ival = 0;
		String alertVal;

		alertVal = (String)devInfoAttribute.getElement(name);
		if (null != alertVal)
			ival = Integer.parseInt(alertVal);
		else
			ival = 0;

		// Bit test; for example stored value 12 with alertId 4 gives 12 AND 4 = 4, so true, while
		// alertId 1 gives 0 and false. A missing value counts as 0.
		return (  (   ((ival) & alertId) != 0) ? true:false);
	}



	public String getAlertInfoKey(String alertVal) {
		String retValue = null;
		if (null == alertVal)
			return (null);

                // Keeps the text after the last dot: A.B.C gives C, and a string without a dot is
                // returned whole because lastIndexOf gives -1; null input returns null.
                retValue = alertVal.substring(alertVal.lastIndexOf('.') + 1);

		return retValue;
	}

        private void setAlertsInitialPollRate() {

                // Saved settings are looked up per device address and take precedence over the
                // device default.
                String savedSettings = (String)PersistenceManager.GetObject("alertsPollRate", deviceAddress);
                if (null != savedSettings) {
                        alertsPollRate = savedSettings;
		} else {
                        alertsPollRate = (String)devObject.getElement("defaultPollRate");
		}
                // new Integer parses the string and throws NumberFormatException when it is null
                // or not decimal.
                devLangAttribute.setElement(":::PollRate", new Integer(alertsPollRate));
	}

	private void initializeAlertsSystem() {
		createAndInitializeAlertPkgs();
		// The flag is set after the packages exist so elementChange does not build them again.
		isInitializedAlertsSystem = true;
	}

	
	/*
	* Get/Init the params for testing alerts
	*/
	
	public void initAlertsTestParams() {

		testErrorMaskSet.add("PrinterAlertsSupport.PrintInsufficientMemory");
		testErrorMaskSet.add("PrinterAlertsSupport.PrintManualFeedMode");
		testErrorMaskSet.add("PrinterAlertsSupport.PrintEngineMispick");
		testErrorMaskSet.add("PrinterAlertsSupport.PrintEnginePaperJam");
		testErrorMaskSet.add("PrinterAlertsSupport.PrintEngineDoorOpen");
		testErrorMaskSet.add("PrinterAlertsSupport.PrintEnginePaperOut");
		testErrorMaskSet.add("PrinterAlertsSupport.PrintEngineCartridgeMissing");
		
		// Each iterator is taken after its set is filled; CreateTestAlertInfoPkgs consumes them,
		// so this method must run first.
		testErrorItor = testErrorMaskSet.iterator();
		testTonerMaskSet.add("SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow");
		testTonerItor = testTonerMaskSet.iterator();

		testNonHPMaskSet.add("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected");
		testNonHPItor = testNonHPMaskSet.iterator();
                
		return;
	    
	}
	
	/*
	* Create all AlertInfoPkgs for AlertsTest - used by AlertsModuleTestHandlerTag
	*/
	
	protected void CreateTestAlertInfoPkgs() {
	    
		AlertInfo alertInfo = null;
		String resName = null, devReadyName = "";

		DebugOutput.println("initializeAlerts: DevReadyStatus", 1);
		devReadyName = new String("DevStatusReady");
		DebugOutput.println(":: "+devReadyName.substring(devReadyName.lastIndexOf('.') + 1), 1);

		alertInfo = new AlertInfo();
		alertInfo.setDevAddress((String)devObject.getElement("Address"));
		// The test ready package starts on.
		alertInfo.setStatus(1);
		alertInfo.setName(devReadyName.substring(devReadyName.lastIndexOf('.') + 1));
		alertInfo.setDevModel((String)devObject.getElement("Model"));
		alertInfo.setDescription("Alerts Test Module: "+devReadyName.substring(devReadyName.lastIndexOf('.') + 1));
		// Stored under DevStatusReady in testAlertsAttribute rather than on this handler.
		testAlertsAttribute.setElement(devReadyName, alertInfo);

		// going thru test masks

		DebugOutput.println("initializeAlerts: testErrorItor", 1);
		while (testErrorItor.hasNext()) {

			resName = (String)(testErrorItor.next());

			DebugOutput.println(":: "+resName.substring(resName.lastIndexOf('.') + 1), 1);
			alertInfo = new AlertInfo();
			alertInfo.setDevAddress((String)devObject.getElement("Address"));
			alertInfo.setStatus(0);
			alertInfo.setName(resName.substring(resName.lastIndexOf('.') + 1));
			alertInfo.setDevModel((String)devObject.getElement("Model"));

			alertInfo.setDescription("Alerts Test Module: "+resName.substring(resName.lastIndexOf('.') + 1));
			alertInfo.setSeverity("ERROR");
			// Error test packages are stored in testAlertsAttribute under their full dotted names.
			testAlertsAttribute.setElement(resName, alertInfo);
		}

		DebugOutput.println("initializeAlerts: testTonerItor", 1);
		while (testTonerItor.hasNext()) {

			resName = (String)(testTonerItor.next());

			DebugOutput.println(":: "+resName.substring(resName.lastIndexOf('.') + 1), 1);
			alertInfo = new AlertInfo();
			alertInfo.setDevAddress((String)devObject.getElement("Address"));
			alertInfo.setStatus(0);
			alertInfo.setName(resName.substring(resName.lastIndexOf('.') + 1));
			alertInfo.setDevModel((String)devObject.getElement("Model"));
			alertInfo.setDescription("Alerts Test Module: "+resName.substring(resName.lastIndexOf('.') + 1));
			alertInfo.setSeverity("WARNING");
			// Toner and NonHP test packages are stored on this handler under their full dotted
			// names, the same keys checkAndManageTestAlerts looks up.
			setElement(resName, alertInfo);

		}
		DebugOutput.println("initializeAlerts: testNonHPItor", 1);
	    
		// Create Black Cartridge Detection Alert

		while (testNonHPItor.hasNext()) {

			resName = (String)(testNonHPItor.next());

			DebugOutput.println(":: "+resName.substring(resName.lastIndexOf('.') + 1), 1);
			alertInfo = new AlertInfo();
			alertInfo.setDevAddress((String)devObject.getElement("Address"));
			alertInfo.setStatus(0);
			alertInfo.setName(resName.substring(resName.lastIndexOf('.') + 1));
			alertInfo.setDevModel((String)devObject.getElement("Model"));
			alertInfo.setDescription("Alerts Test Module: "+resName.substring(resName.lastIndexOf('.') + 1));
			alertInfo.setSeverity("WARNING");
			setElement(resName, alertInfo);

		}
	    
		return;
	}


	/*
	* Check and manage current alerts
	*/

	public void checkAndManageTestAlerts(Iterator alertStatIter, Attribute alertsAttr, String alertCategory, String emailAddress) {

		String alertName = null, alertInfoKey = null,alertVal;
		boolean alertBoolean;
		AlertInfo alertInfo = null;


		while (alertStatIter.hasNext()) {

			alertName = (String)(alertStatIter.next());
			alertVal = (String)alertsAttr.getElement(alertName);

			// Only the value Yes, in any letter case, counts as on; a missing value counts as off.
			if (null != alertVal && alertVal.equalsIgnoreCase("Yes")) {
				alertBoolean = true;
			}
			else {
				alertBoolean =false;
			}

				// Test packages are keyed by the full alert name, with no reduction to the last
				// segment.
				alertInfoKey = alertName;

				alertInfo = (AlertInfo)this.getElement(alertInfoKey);

				// An event fires only when the on/off value differs from the stored status.
				if (alertInfo.getStatus() != ((alertBoolean)?1:0)) {

					alertInfo.setStatus(( (alertBoolean)?1:0));
					fireElementChangeEvent(alertCategory, null, alertInfo);

					this.setElement(alertInfoKey, alertInfo);
			// A non-empty address also gets an email event carrying a fresh EmailAlertInfo built
			// from the package.
			if (null!=emailAddress && emailAddress.length()!=0) {
						EmailAlertInfo evalNfo = new EmailAlertInfo();
						evalNfo.setDescription(alertInfo.getDescription());
						evalNfo.setDevAddress(alertInfo.getDevAddress());
						evalNfo.setDevModel(alertInfo.getDevModel());
						evalNfo.setName(alertInfo.getName());
						evalNfo.setStatus(((alertBoolean)?1:0));
						evalNfo.setEmailAddress(emailAddress);
						fireElementChangeEvent("emailAlerts", null, evalNfo);
					}
					
				}

		}

	}

	public void getAlertsFromAlertsModuleTestMap(ElementChangeEvent e) {
	    
		int devReadyInt = 0;
		String emailAddress = null;

		// Keeps a copy of this handler from before the test values are applied, alongside the new
		// test attribute.
		oldAlertsTestAttrib = duplicate();
		newAlertsTestAttrib = (Attribute)e.getNewValue();

		String value;
		emailAddress = (String)newAlertsTestAttrib.getElement("EmailAddress1");
		/*
		** ============================
		**  Process Alerts
		**  ============================
		*/
		// Process each status and fire event if it has changed
		// DevReadyStatus
		value = (String)newAlertsTestAttrib.getElement("AlertTree.DeviceReady");

		// Only the value Yes, in any letter case, counts as ready.
		devReadyInt = (null != value && value.equalsIgnoreCase("Yes")) ? 1 : 0;

		AlertInfo devReadyInfo = (AlertInfo)this.getElement("DevStatusReady");

		// Status is stored on any change, but the ready event fires only on a change to 1.
		if (devReadyInfo.getStatus() != devReadyInt) {
			devReadyInfo.setStatus(devReadyInt);
			this.setElement("DevStatusReady", devReadyInfo);
			if (1 == devReadyInt)
				fireElementChangeEvent("DevStatusReady", null, devReadyInfo);

		}

		// Hardware Errors

		String alertName = "PrinterAlertsSupport.PrintInsufficientMemory";
		value = (String)newAlertsTestAttrib.getElement(alertName);

		alertName = "PrinterAlertsSupport.PrintManualFeedMode";
		value = (String)newAlertsTestAttrib.getElement(alertName);

		alertName = "PrinterAlertsSupport.PrintEngineMispick";
		value = (String)newAlertsTestAttrib.getElement(alertName);

		alertName = "PrinterAlertsSupport.PrintEnginePaperJam";
		value = (String)newAlertsTestAttrib.getElement(alertName);

		alertName = "PrinterAlertsSupport.PrintEngineDoorOpen";
		value = (String)newAlertsTestAttrib.getElement(alertName);
		
		alertName = "PrinterAlertsSupport.PrintEnginePaperOut";
		value = (String)newAlertsTestAttrib.getElement(alertName);
		
		alertName = "PrinterAlertsSupport.PrintEngineCartridgeMissing";
		value = (String)newAlertsTestAttrib.getElement(alertName);
		
		alertName = "SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow";
		value = (String)newAlertsTestAttrib.getElement(alertName);
		
		alertName = "SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected";
		value = (String)newAlertsTestAttrib.getElement(alertName);

		// Iterate thru the masks and set values in Alert Info objects for Test Masks

		checkAndManageTestAlerts(testErrorMaskSet.iterator(), newAlertsTestAttrib, "errorAlerts", emailAddress);
		checkAndManageTestAlerts(testTonerMaskSet.iterator(), newAlertsTestAttrib, "supplyAlerts", emailAddress);
		checkAndManageTestAlerts(testNonHPMaskSet.iterator(), newAlertsTestAttrib, "supplyAlerts", emailAddress);
	    
		return;
	}
       
}
