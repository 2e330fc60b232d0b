package com.hp.webapp.tablerock;

import CydeDor.fax.faxLogMgr.FaxLogEntry;
import CydeDor.fax.faxTasks.FaxReceiveSettingsAttribute;
import CydeDor.fax.faxUploadMgr.IncomingFaxFactory;
import CydeDor.notifications.FaxReceiveNotificationInfo;
import CydeDor.notifications.NotificationInfo;
import CydeDor.notifications.ScanToNotificationInfo;
import CydeDor.scanto.ScanToDestProcessData;
import CydeDor.scanto.ScanToDeviceSetup;
import CydeDor.scanto.ScanToEntryInfo;
import CydeDor.scanto.ScanToScanSettingsData;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ClientEnumerator;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeHandler;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.text.DateFormat;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * A ClientNotifications instance is created for every client. It sets up the
 * notification handling for all of the client's devices that support
 * notifications.
 * 
 * ClientNotifications sends the notifications to the StatusClientMonitor so
 * that they can be shown to the client.
 */
public class ClientNotifications implements IHWEPConstants,
        INotificationsConstants, IAlertsConstants {
    /** The highest notification ID before the IDs wrap around */
    private final int MAX_ID = 65535;

    /** The lowest notification ID handed out by this class */
    private final int MIN_ID = 35536;

    /** The client object. */
    private Client m_client;

    /**
     * List of all devices that support notifications. The key to
     * the map is deviceAddress, the value is ClientNotificationsDevice object.
     */
    private Map m_devices;

    /** The PC's destinations were removed from its devices when its status client disconnected. */
    private boolean m_cleanedUp = false;

    /** The current refernce to a StatusClientMonitor object that was stored in the ServletContext. */
    private StatusClientMonitor m_monitor;

    /**
     * The current refernce to a DeviceNotificationsListener object used to get
     * notifications from the device and to process them.
     */
    private DeviceNotificationsListener m_deviceNotificationsListener;

    /**
     * The current refernce to a ClientMonitorListener object used to get
     * enumeration changes of this client from the StatusClientMonitor.
     */
    private ClientMonitorListener m_clientMonitorListener;

    /** variable used to keep track of the current notificationID to use */
    private int m_notificationID;

    /** variable used to keep track of this client's current address. */
    private String m_clientAddress;

    /**
     * The client's FaxReceiveSettingsAttribute, holding the fax receive
     * settings of each device.
     */
    private FaxReceiveSettingsAttribute m_faxReceiveSettingsAttribute;
    
    private ScanToMainSettingsAttribute m_scanToMainSettingsAttribute; 

    /**
     * A listener listening to the device's IncomingFaxFactory for uploaded
     * faxes.
     */
    private FaxJobUploadListener m_faxJobUploadListener;

    /**
     * A listener listening to the FaxReceiveSettingsAttribute for changes to
     * any of the elements.
     */
    private FaxReceiveSettingsListener m_faxReceiveSettingsListener;
    
    /**
     * A listener listening to the ScanToMainSettingsAttribute for changes to the elements. 
     */
    private ScanToMainSettingsListener m_scanToMainSettingsListener;

    /** The servlet context. */
    private ServletContext m_servletContext;


    /**
     * Creates an instance of ClientNotifications
     * 
     * 
     * @param client
     * @param contextWrapper
     */
    public ClientNotifications(Client client, ContextWrapper contextWrapper) {

        DebugOutput.println((toString() + " - Entering constructor"),
                1);

        if (null == client || null == contextWrapper) {
            DebugOutput.println("Invalid input parameters for ClientAlerts!!",
                    1);

            LogFile.msg("ClientAlerts: either client or contextWrapper is null.");
            throw new NullPointerException("Client or contextWrapper is null!");
        }

        m_servletContext = contextWrapper.getContext();

        // construct....
        m_devices = Collections.synchronizedMap(new HashMap());

        m_faxReceiveSettingsListener = new FaxReceiveSettingsListener();

        m_faxJobUploadListener = new FaxJobUploadListener();

        m_deviceNotificationsListener = new DeviceNotificationsListener();

        m_clientMonitorListener = new ClientMonitorListener();

        m_scanToMainSettingsListener = new ScanToMainSettingsListener();

        m_notificationID = MIN_ID;

        // set the client
        m_client = client;

        // set the FaxReceiveSettingsAttribute
        m_faxReceiveSettingsAttribute = (FaxReceiveSettingsAttribute) (m_client
                .getElement("FaxReceiveSettingsAttrib"));
        
        // set the ScanToMainSettingsAttribute
        m_scanToMainSettingsAttribute = (ScanToMainSettingsAttribute) (m_client
                .getElement("ScanToMainSettingsAttrib"));


        // get a handle on the StatusClientMonitor
        m_monitor = (StatusClientMonitor) m_servletContext
                .getAttribute("StatClientMonitor");

        // get my own address
        m_clientAddress = (String) m_client.getElement("ClientName");

        try {
            Set ceListeners = new HashSet();

            ceListeners.add(m_clientAddress);

            ElementChangeHandler ech = (ElementChangeHandler) m_monitor;
            ech.addElementChangeListener(m_clientMonitorListener, ceListeners);

            // enumerate the devices
            enumerateDevices();

        } catch (ElementChangeListenerException e) {
            DebugOutput
                    .println(
                            "ElementChangeListenerException caught in ClientClientNotificationss Constructor",
                            1);
            DebugOutput.println(e.getMessage(), 1);
            DebugOutput.printStackTrace(e, 1);

            LogFile.msg("ClientNotifications: " + e.toString());

        } catch (NullPointerException ex) {
            DebugOutput.println(
                    "NullPointerException caught in ClientNotifications Constructor",
                    1);
            DebugOutput.println(ex.getMessage(), 1);
            DebugOutput.printStackTrace(ex, 1);

            LogFile.msg("ClientNotifications: " + ex.toString());

        } finally {
            DebugOutput.println((toString() + " - Exiting constructor"),
                    1);
        }

    } // end constructor

    /**
     * Enumerate the devices.
     */
    private void enumerateDevices() {
        DebugOutput.println((toString() + " - Entering enumerateDevices()"),
                1);

        try {
            Set tempDevices = new HashSet();

            Iterator iter = m_client.Enumerate(null);

            while (iter.hasNext()) {
                String deviceAddress = (String) iter.next();

                tempDevices.add(deviceAddress);

                // only devices that are not in our list yet are set up here;
                // devices already in the list keep their listeners
                if (!m_devices.containsKey(deviceAddress)) {
                    DebugOutput
                            .println(
                                    "ClientNotifications: enumerateDevices() - Handling new devices ..",
                                    3);

                    Device device = m_client.getDevice(deviceAddress);

                    if (null == device) {
                        DebugOutput.println("The device object is null.",
                                3);
                        continue;
                    }

                    // check whether the device supports notifications; an
                    // unknown value is treated as supported
                    Boolean supportsNotifications = (Boolean) (device
                            .getElement("supportsNotifications"));

                    if (null != supportsNotifications
                            && true != supportsNotifications.booleanValue()) {

                        DebugOutput
                                .println(
                                        "Device - address = " + deviceAddress
                                                + "does not support notifications",
                                        3);
                        continue;
                    }

                    // get the device notifications handler from the
                    // device
                    DeviceNotificationsHandler deviceNotificationsHandler = (DeviceNotificationsHandler) (device
                            .getElement("DeviceNotificationsHandler"));

                    if (null != deviceNotificationsHandler) {
                        DebugOutput.println(
                                "deviceNotificationsHandler is not null ..",
                                3);
                        ClientNotificationsDevice cnd = new ClientNotificationsDevice(
                                deviceAddress, m_clientAddress);

                        // add the ClientNotificationsDevice object to the list
                        m_devices.put(deviceAddress, cnd);

                        // add the deviceNotificationsHandler to the
                        // ClientNotificationDevice object
                        cnd
                                .setDeviceNotificationsHandler(deviceNotificationsHandler);

                        boolean isNetworked = false;

                        // check to see if the device is a networked device.
                        isNetworked = ToolboxUtilities.isNetworked(device);

                        // get the supportsFax element from the device object.
                        Boolean supportsFax = (Boolean) (device
                                .getElement("supportsFax"));

                        //
                        // Register for the Fax Logs and Fax Printed
                        // notifications
                        //

                        if (null != supportsFax
                                && true == supportsFax.booleanValue()) {

                            DebugOutput
                                    .println(
                                            "Device supports fax. FAX LOGS ACTIVITY and FAX PRINTED",
                                            3);

                            Set faxAttributes = null;

                            Set elements = new HashSet();

                            // get device address and add to set
                            elements.add(deviceAddress);

                            // register to faxFeceivesettings notifications
                            // for specific printer
                            m_faxReceiveSettingsAttribute
                                    .addElementChangeListener(
                                            m_faxReceiveSettingsListener,
                                            elements);

                            // get from attribute and see if the settings
                            // have been stored already
                            Map faxReceiveSettings = (Map) (m_faxReceiveSettingsAttribute
                                    .getElement(deviceAddress));

                            if (null != faxReceiveSettings) {
                                DebugOutput.println(
                                        "FaxReceiveSettings is not null ...",
                                        3);

                                cnd.setFaxReceiveSettings(faxReceiveSettings);

                                // reuse the set for the notification elements
                                faxAttributes = elements;
                                faxAttributes.clear();

                                // register for fax logs activity and
                                // fax printed if
                                // there are any changes
                                Boolean displayMsgWhenFaxSentReceived = null;

                                // check to see if displaying messages is
                                // allows when
                                // a fax has been sent or received
                                displayMsgWhenFaxSentReceived = ((Boolean) faxReceiveSettings
                                        .get("displayMsgWhenFaxSentReceived"));
                                if (null != displayMsgWhenFaxSentReceived
                                        && displayMsgWhenFaxSentReceived
                                                .booleanValue() == true) {

                                    // add the element(s) for which this
                                    // listener will be notified after they
                                    // have been changes from the device
                                    faxAttributes
                                            .add("FaxLogChangeIndicator");

                                }

                                // register for FaxPrinted notifications
                                // if there are
                                // any changes
                                Boolean displayMsgWhenFaxPrinted = null;

                                // check to see if displaying messages is
                                // allows when
                                // faxes have been printed
                                displayMsgWhenFaxPrinted = ((Boolean) (faxReceiveSettings
                                        .get("displayMsgWhenFaxPrinted")));
                                if (null != displayMsgWhenFaxPrinted
                                        && displayMsgWhenFaxPrinted
                                                .booleanValue() == true) {

                                    // add the element(s) for which this
                                    // listener will be notified after they
                                    // have been changes from the device
                                    faxAttributes
                                            .add("FaxPrinted");

                                }

                                // only if we have any elements will we add
                                // the element(s)
                                if (!faxAttributes.isEmpty()) {
                                    // add the change listener
                                    DebugOutput
                                            .println(
                                                    "Register for Fax Logs and Fax Printed notifications.",
                                                    3);

                                    deviceNotificationsHandler
                                            .addElementChangeListener(
                                                    m_deviceNotificationsListener,
                                                    faxAttributes);
                                }

                            } else {
                                DebugOutput.println(
                                                "m_faxReceiveSettingsAttribute is null",
                                                3);
                            }

                        }

                        // get the supportsScanErrorAlerts Element from the
                        // device object; if it is true then hook up
                        // the ScanTo support
                        Boolean supportsScanTo = (Boolean) (device
                                .getElement("supportsScanErrorAlerts"));

                        //
                        // Register for the Scanto support and settings
                        //
                        if (null != supportsScanTo
                                && true == supportsScanTo.booleanValue()) {

                            // DISPLAY SCANNEDTO
                            DebugOutput.println(
                                    "supportsScanTo is not null.  SCAN_TO",
                                    3);

                            Set elements = new HashSet();

                            // get device address and add to set
                            elements.add(deviceAddress);

                            // register to scanToMainSettings notifications
                            // for specific printer
                            m_scanToMainSettingsAttribute
                                    .addElementChangeListener(
                                            m_scanToMainSettingsListener,
                                            elements);

                            DebugOutput
                                    .println(
                                            "After addElementChangeListener to scanToMainSettings.",
                                            3);

                            //
                            // Get the Turn On Scan to Destinations ON/OFF
                            // Preference
                            // 
                            DebugOutput.println("deviceAddress = "
                                    + deviceAddress, 3);

                            Map scanToMainSettings = (Map) (m_scanToMainSettingsAttribute
                                    .getElement(deviceAddress));

                            boolean isTurnedOnScanTo = false;

                            if (null != scanToMainSettings) {
                                DebugOutput
                                        .println(
                                                "scanToMainSettings is not null.",
                                                3);
                                Boolean isOn = (Boolean) (scanToMainSettings
                                        .get("TurnOnScanToDests"));

                                if (null == isOn) {
                                    // have not initialized yet
                                    isOn = Boolean.FALSE;
                                    DebugOutput
                                            .println(
                                                    "initializeDeviceScanToMainSetting(..)",
                                                    3);
                                    // do it for them if this is the first time
                                    isOn = ScanToMainSettingsAttribute
                                            .initializeDeviceScanToMainSetting(
                                                    deviceAddress,
                                                    m_clientAddress, isNetworked);
                                }

                                //
                                // Query for the ScanToDestProcessDataKey object
                                // stored in PM and initialize the scan to data
                                // if it isn't there.
                                //
                                Object scanToDestProcessData = PersistenceManager
                                        .GetObject(
                                                "ScanToDestProcessDataKey",
                                                deviceAddress, m_clientAddress);

                                if (null == scanToDestProcessData) {
                                    DebugOutput.println(
                                            "initializeScanToData(..)",
                                            3);
                                    // do it for them if this is the first time
                                    initializeScanToData(device, deviceAddress);
                                }

                                DebugOutput.println(
                                        "After initializeScanToData(..)",
                                        3);
                                        
                                if (null != isOn
                                        && true == isOn.booleanValue()) {
                                    isTurnedOnScanTo = true;
                                }

                                //
                                // only set up the device and get notifications
                                // if "Turn On Scan To" is set for the printer
                                //
                                if (true == isTurnedOnScanTo) {
                                    // register for Notifications
                                    DebugOutput.println("setUpScanToDevice(..)",
                                            3);
                                    // set up the device

                                    setUpScanToOnDevice(deviceAddress);

                                    // make sure register for only after we have set
                                    // up the device
                                    DebugOutput.println(
                                            "RegisterForScanToNotifications ..",
                                            3);

                                    registerForScanToNotifications(deviceAddress,
                                            deviceNotificationsHandler,
                                            isNetworked);
                                } else {
                                    DebugOutput.println(
                                            "isTurnedOnScanTo is false or is null",
                                            3);

                                }
                            } else {
                                DebugOutput.println(
                                        "scanToMainSettings is null",
                                        3);
                            }

                        }

                        DebugOutput.println("Done with SCAN_TO",
                                3);

                    }

                    // get the FaxJobUploadMgr from the device
                    IncomingFaxFactory faxJobUploadMgr = (IncomingFaxFactory) (device
                            .getElement("FaxReceive"));

                    DebugOutput.println("FAX UPLOAD", 3);

                    // FAX LOGS UPLOADED.
                    if (null != faxJobUploadMgr) {
                        DebugOutput.println("faxJobUploadMgr is not null",
                                3);
                        ClientNotificationsDevice cnd = (ClientNotificationsDevice) (m_devices
                                .get(deviceAddress));

                        if (null == cnd) {
                            cnd = new ClientNotificationsDevice(deviceAddress,
                                    m_clientAddress);
                            // add the ClientNotificationsDevice object to
                            // the list
                            m_devices.put(deviceAddress, cnd);
                        }

                        cnd.setFaxJobUploadMgr(faxJobUploadMgr);

                        Set faxAttributes = new HashSet();

                        Map faxReceiveSettings = null;

                        faxReceiveSettings = (Map) (m_faxReceiveSettingsAttribute
                                .getElement(deviceAddress));

                        // faxReceiveSettings
                        if (null != faxReceiveSettings) {
                            cnd.setFaxReceiveSettings(faxReceiveSettings);
                        }

                        // register for fax uploaded
                        Boolean displayMsgWhenFaxUploaded = null;

                        // check to see if displaying messages is allows
                        // when faxes have been uploaded
                        if (null != faxReceiveSettings) {
                            displayMsgWhenFaxUploaded = ((Boolean) (faxReceiveSettings
                                    .get("displayMsgWhenFaxUploaded")));
                        }
                        if (null != displayMsgWhenFaxUploaded
                                && displayMsgWhenFaxUploaded.booleanValue() == true) {

                            // add the element(s) for which this listener
                            // will be notified after they have been
                            // changes from the device
                            faxAttributes.add("FaxUploaded");

                        }

                        // only if we have any elements will we add these
                        // elements
                        if (!faxAttributes.isEmpty()) {
                            faxJobUploadMgr.addElementChangeListener(
                                    m_faxJobUploadListener, faxAttributes);

                            DebugOutput.println(
                                            "addElementChangeListener on faxJpbUploadMgr",
                                            3);

                        }

                    } else {
                        DebugOutput.println("faxJobUploadMgr is null",
                                3);
                    }

                } else {
                    DebugOutput.println(
                            "DeviceAlertsNotifications object is null!",
                            1);
                }

            }

            DebugOutput
                    .println(
                            "enumerateDevices() - done processing new devices.",
                            3);

            //
            // every enumerated device address is in the "tempDevices" set,
            // so an address in "m_devices" that is not in "tempDevices"
            // belongs to a device that is no longer in the client and has
            // to be removed from "m_devices"
            //
            Iterator it = m_devices.keySet().iterator();

            while (it.hasNext()) {
                String deviceAddress = (String) it.next();

                // if the deviceAddress is not in the client's enumerated list
                //
                if (!tempDevices.contains(deviceAddress)) {

                    Device device = (Device) (m_client
                            .getDevice(deviceAddress));

                    // -----------------------------------------------------------------------------------------------------------------------
                    // remove the change listeners for the fax receive
                    // settings, the device notifications and the fax logs
                    // uploaded

                    // get the supportsFax element from the device object
                    Boolean supportsFax = (Boolean) (device
                            .getElement("supportsFax"));

                    // check if supportsFax is true
                    if (null != supportsFax
                            && true == supportsFax.booleanValue()) {

                        Set elements = new HashSet();

                        // get device address and add to set
                        elements.add(deviceAddress);

                        // unregister from faxReceiveSettings notifications
                        // for specific printer
                        m_faxReceiveSettingsAttribute
                                .removeElementChangeListener(
                                        m_faxReceiveSettingsListener, elements);

                        // Get the notificationsHandler
                        DeviceNotificationsHandler deviceNotificationsHandler = (DeviceNotificationsHandler) (device
                                .getElement("DeviceNotificationsHandler"));

                        deviceNotificationsHandler
                                .removeElementChangeListener(m_deviceNotificationsListener);

                        // remove the fax logs uploaded listener
                        IncomingFaxFactory faxJobUploadMgr = (IncomingFaxFactory) (device
                                .getElement("FaxReceive"));

                        faxJobUploadMgr
                                .removeElementChangeListener(m_faxJobUploadListener);

                    }

                    // -----------------------------------------------------------------------------------------------------------------------
                    // check the ScanTo support and remove this device:
                    // 1) remove the scanToMainSettings listener
                    // 2) if "Turn On Scan To" is set, delete all
                    // destinations and remove the notifications listener
                    // 3) delete the scan to settings
                    //
                    Boolean supportScanTo = (Boolean) (device
                            .getElement("supportsScanTo"));
                    // check if supportsScanto is not null
                    if (null != supportScanTo && supportScanTo.booleanValue()) {

                        Set elements = new HashSet();

                        // get device address and add to set
                        elements.add(deviceAddress);

                        // unregister from scanToMainSettings notifications
                        // for specific printer
                        m_scanToMainSettingsAttribute
                                .removeElementChangeListener(
                                        m_scanToMainSettingsListener, elements);

                        //
                        Map scanToMainSettings = (Map) (m_scanToMainSettingsAttribute
                                .getElement(deviceAddress));

                        if (null != scanToMainSettings) {
                            Boolean isOn = (Boolean) (scanToMainSettings
                                    .get("TurnOnScanToDests"));

                            // check if "Turn On Scan To" is true.
                            if (null != isOn && isOn.booleanValue()) {
                                //
                                // delete the destinations from the device
                                //
                                ScanToDeviceSetup scanToDeviceSetup = (ScanToDeviceSetup) device
                                        .getElement("ScanToDeviceSetup");
                                if (null != scanToDeviceSetup) {
                                    String clientName = (String) ((m_client
                                            .getElement("ClientName")));
                                    scanToDeviceSetup
                                            .deleteAllDestinations(clientName);
                                }
                                // remove listeners
                                //
                                DeviceNotificationsHandler deviceNotificationsHandler = (DeviceNotificationsHandler) (device
                                        .getElement("DeviceNotificationsHandler"));
                                deviceNotificationsHandler
                                        .removeElementChangeListener(m_deviceNotificationsListener);

                            }

                            // remove the attribute and delete from Persistence
                            m_scanToMainSettingsAttribute.setElement(
                                    deviceAddress, null);
                            deleteScanToMainSettings(deviceAddress);
                        }
                    }

                    // remove from the devices list
                    //
                    // here I need to remove the device notifications -- IF
                    // the supportsFax or supportsScanTo was set to true.
                    //
                    if ((null != supportsFax && supportsFax.booleanValue())
                            || (null != supportScanTo && supportScanTo
                                    .booleanValue())) {
                        DeviceNotificationsHandler deviceNotificationsHandler = (DeviceNotificationsHandler) (device
                                .getElement("DeviceNotificationsHandler"));
                        deviceNotificationsHandler
                                .removeElementChangeListener(m_deviceNotificationsListener);
                    }

                    it.remove();
                }

            }

        } catch (EnumerationException e) {
            DebugOutput
                    .println(
                            "ClientNotifications: EnumerationException caught in enumerateDevices()",
                            1);
            DebugOutput.println(e.getMessage(), 1);
            DebugOutput.printStackTrace(e, 1);

            LogFile.msg("ClientNotifications: " + e.toString());

        } catch (ElementChangeListenerException e) {
            DebugOutput
                    .println(
                            "ClientNotifications: ElementChangeListenerException caught in enumerateDevices()",
                            1);
            DebugOutput.println(e.getMessage(), 1);
            DebugOutput.printStackTrace(e, 1);

            LogFile.msg("ClientNotifications: " + e.toString());

        } catch (NullPointerException ex) {
            DebugOutput
                    .println(
                            "ClientNotifications: NullPointerException caught in enumerateDevices()",
                            1);
            DebugOutput.println(ex.getMessage(), 1);
            DebugOutput.printStackTrace(ex, 1);

            LogFile.msg("ClientNotifications: " + ex.toString());

        } finally {
            DebugOutput
                    .println((toString() + " - Exiting enumerateDevices()"),
                            1);
        }

    } // end enumerateDevices()

    /**
     * 
     * Deletes the scan to settings from Persistence
     * 
     * @param deviceAddress
     */
    private void deleteScanToMainSettings(String deviceAddress) {

        Map scanToSetupSettings = (Map) (PersistenceManager.GetObject(
                "scanToMainSettingsPMKey",
                m_clientAddress));

        scanToSetupSettings.remove(deviceAddress);
    }

    private void initializeScanToData(Device device, String deviceAddress) {
        DebugOutput.println("initializeScanToData >", 3);
        // check whether the device is networked
        boolean isNetworked = false;
        isNetworked = ToolboxUtilities.isNetworked(device);

        //
        // initialize the ScanToDestProcessData
        //
        String homedirectory = System.getProperty("user.home");
        String hostName = System.getProperty("user.name");
        String hostName5 = "";
        Locale clientLocale = (Locale) (m_monitor.getStatusClientData(
                m_clientAddress, "-Locale"));
        StringFactory stringFactory = new StringFactory("GlobalStrings",
                clientLocale);

        try {
            stringFactory.setStringFactoryDevice(device);
        } catch (Exception e) {
            System.out
                    .println("Exception in setStringFactoryDevice: "
                            + e.getMessage());
        }
        DebugOutput.println("home directory = " + homedirectory,
                3);

        if (isNetworked) {
            if (5 >= hostName.length()) {
                hostName5 = hostName;
                DebugOutput
                        .println(
                                "hostName is less than or equal to 5 characters long: "
                                        + hostName, 3);
            } else {
                hostName5 = (hostName.substring(0, 5))
                        .toUpperCase();
            }
        }
        DebugOutput.println("hostName = " + hostName + ", hostName5 = "
                + hostName5, 3);

        if (!isNetworked) {
            DebugOutput.println("Creating new ScanToDestProcessData",
                    3);
            ScanToDestProcessData destProcDataObj = new ScanToDestProcessData(
                    m_clientAddress, deviceAddress);
            // create the ScanToDeviceSetup object
            ScanToDeviceSetup scanToDeviceSetup = (ScanToDeviceSetup) device.getElement("ScanToDeviceSetup");

            // create display names and localize from StatusClient first...
            String foldername = stringFactory
                    .getString("res_Folder");
            String strMyScans = stringFactory.getString("res_MyScans");

            if (-1 != strMyScans.indexOf("res_MyScans")) {
                strMyScans = "MY SCANS";
            }

            // home + myScans
            String myScansDirectory = homedirectory + "\\MyScans";

            destProcDataObj.addEntry(foldername, homedirectory, strMyScans,
                    hostName5, 1,
                    scanToDeviceSetup);

            String sAddFolder = null;
            String sAddEMail = null;

            StringBuffer sbAddFolder = new StringBuffer();
            //
            // get the server address -- local host
            //
            String addFolderURL = null;
            String scanToPage = "scanTo";
            String scanToDestPage = "ScanToDest.jsp";
            String contextRoot = ToolboxUtilities.getContextRoot(
                    m_servletContext);
            String serverAddress = ToolboxUtilities.getLocalAddress();

            // create server address host name
            serverAddress = "http://localhost:5225";

            // create the URL
            addFolderURL = serverAddress + contextRoot
                    + "/controller/" + scanToPage + "/";

            sbAddFolder.append(addFolderURL).append(deviceAddress).append(
                    "/").append(scanToDestPage).append(
                    "?device=").append(deviceAddress)
                    .append("&cat=2&pos=0&scanToType=");

            sAddEMail = stringFactory.getString("res_AddNewEmail_Caps");
            String emailID = String.valueOf(0);

            if (-1 != sAddEMail.indexOf("res_AddNewEmail_Caps")) {
                sAddEMail = "Add e-mail";
            }

            // add the entry
            destProcDataObj.addEntry(stringFactory.getString("res_Setup"), (sbAddFolder.toString() + emailID), sAddEMail, hostName5,
                    2, scanToDeviceSetup);

            emailID = String.valueOf(1);
            sAddFolder = stringFactory.getString("res_AddNewFolder_Cap");
            if (-1 != sAddFolder.indexOf("res_AddNewFolder_Cap")) {
                sAddFolder = "Add a folder";
            }

            // add the entry
            destProcDataObj.addEntry(stringFactory.getString("res_Setup"), (sbAddFolder.toString() + emailID), sAddFolder,
                    hostName5, 2,
                    scanToDeviceSetup);
        } // end if not networked

        //
        // Now add ScanSettingsData objects to Persistence
        // these are scan to e-mail and scan to archive
        //
        //
        UIConfig uiConfigObj = (UIConfig) device.getElement("UIConfigurationAttribute");

        String scanToEMailKey = new StringBuffer().append("SCANTOEMAIL-").append(
                m_clientAddress).append("-").append(deviceAddress).toString();

        String scanToArchiveKey = new StringBuffer().append("SCANTOARCHIVE-").append(
                        m_clientAddress).append("-").append(deviceAddress).toString();

        // initialize the scanToEmail Object
        // does all the popualting for us
        ScanToScanSettingsData scanToEMailObj = new ScanToScanSettingsData(
                scanToEMailKey, deviceAddress, m_clientAddress,
                uiConfigObj, device);

        // initialize the scanToArchive
        // does all the popualting for us
        ScanToScanSettingsData scanToArchiveObj = new ScanToScanSettingsData(
                scanToArchiveKey, deviceAddress, m_clientAddress,
                uiConfigObj, device);
        DebugOutput.println("initializeScanToData <", 3);
    }

    /**
     * Method used to register for ScanTo notifications.
     * 
     * @param deviceAddress
     * @param deviceNotificationsHandler
     * @param isNetworked
     */
    private void registerForScanToNotifications(
            String deviceAddress,
            DeviceNotificationsHandler deviceNotificationsHandler,
            boolean isNetworked) {

        DebugOutput
                .println(
                        (toString() + ": registerForScanToNotifications() >"),
                        3);

        Set scanto_elements = new HashSet();

        scanto_elements
                .add("ScanToDeviceDisplay");
        
        scanto_elements
        .add("ScanToNotSetup");

        // if the device is not networked then add StartScan
        if (false == isNetworked) {
            DebugOutput.println("Register for StartScan"
                    + "notifications -- Device is not networked.",
                    3);
            scanto_elements
                    .add("StartScan");
        }

        // now add the listener
        if (!scanto_elements.isEmpty()) {

            try {
                // add the change listener
                deviceNotificationsHandler.addElementChangeListener(
                        m_deviceNotificationsListener, scanto_elements);

            } catch (Exception e) {
                DebugOutput.println("Exception: " + e.getMessage(),
                        1);
            }

        }

        DebugOutput.println(
                        (toString() + ": registerForScanToNotifications() <"),
                        3);
    }

    /**
     * This method will unregister for the scan to notifications of the
     * specified deviceAddress.
     * 
     * @param deviceAddress
     * @param deviceNotificationsHandler
     * @param isNetworked
     */
    private void unregisterForScanToNotifications(
            String deviceAddress,
            DeviceNotificationsHandler deviceNotificationsHandler,
            boolean isNetworked) {

        Set scanto_elements = new HashSet();

        scanto_elements
                .add("ScanToDeviceDisplay");
        
        scanto_elements
        .add("ScanToNotSetup");

        // if the device is not networked then StartScan was registered too
        if (false == isNetworked) {
            scanto_elements
                    .add("StartScan");
        }

        // now remove the listener
        if (!scanto_elements.isEmpty()) {
            
            // remove the change listener
            deviceNotificationsHandler.removeElementChangeListener(
                    m_deviceNotificationsListener, scanto_elements);

        }

    }

    /**
     * Method used to register for Fax notifications.
     * 
     * @param faxReceiveSettings
     * @param deviceNotificationsHandler
     */
    private void registerForFaxNotifications(Map faxReceiveSettings,
            DeviceNotificationsHandler deviceNotificationsHandler) {

        Set listenersNeeded = new HashSet();
        Boolean displayMsgWhenFaxSentReceived = null;

        // check to see if displaying messages is allows when
        // a fax has been sent or received
        displayMsgWhenFaxSentReceived = ((Boolean) faxReceiveSettings
                .get("displayMsgWhenFaxSentReceived"));
        if (null != displayMsgWhenFaxSentReceived
                && displayMsgWhenFaxSentReceived.booleanValue() == true) {

            // add the element(s) for which this listener will be
            // notified after they have been changes from the device
            listenersNeeded
                    .add("FaxLogChangeIndicator");

        }

        // check numbers for faxPrinted
        Boolean displayMsgWhenFaxPrinted = null;

        // check to see if displaying messages is allows when
        // faxes have been printed
        displayMsgWhenFaxPrinted = ((Boolean) (faxReceiveSettings
                .get("displayMsgWhenFaxPrinted")));
        if (null != displayMsgWhenFaxPrinted
                && displayMsgWhenFaxPrinted.booleanValue() == true) {

            // add the element(s) for which this listener will be
            // notified after they have been changes from the device
            listenersNeeded
                    .add("FaxPrinted");

        }
        // now add the listener
        if (!listenersNeeded.isEmpty()) {

            try {
                // add the change listener
                deviceNotificationsHandler.addElementChangeListener(
                        m_deviceNotificationsListener, listenersNeeded);

            } catch (Exception e) {
                DebugOutput.println("Exception: " + e.getMessage(),
                        1);
            }

        } // end if( !listenersNeeded.isEmpty() )

    }// end registerForFaxNotifications

    /**
     * This method will unregister for the fax notifications enabled in the
     * given fax receive settings.
     * 
     * @param faxReceiveSettings
     * @param deviceNotificationsHandler
     */
    private void unregisterForFaxNotifications(Map faxReceiveSettings,
            DeviceNotificationsHandler deviceNotificationsHandler) {

        Set listenersNeeded = new HashSet();
        Boolean displayMsgWhenFaxSentReceived = null;

        // check to see if displaying messages is allows when
        // a fax has been sent or received
        displayMsgWhenFaxSentReceived = ((Boolean) faxReceiveSettings
                .get("displayMsgWhenFaxSentReceived"));
        if (null != displayMsgWhenFaxSentReceived
                && displayMsgWhenFaxSentReceived.booleanValue() == true) {

            // add the element(s) for which this listener will be
            // notified after they have been changes from the device
            listenersNeeded
                    .add("FaxLogChangeIndicator");

        }

        // check numbers for faxPrinted
        Boolean displayMsgWhenFaxPrinted = null;

        // check to see if displaying messages is allows when
        // faxes have been printed
        displayMsgWhenFaxPrinted = ((Boolean) (faxReceiveSettings
                .get("displayMsgWhenFaxPrinted")));
        if (null != displayMsgWhenFaxPrinted
                && displayMsgWhenFaxPrinted.booleanValue() == true) {

            // add the element(s) for which this listener will be
            // notified after they have been changes from the device
            listenersNeeded
                    .add("FaxPrinted");

        }
        // now remove the listener
        if (!listenersNeeded.isEmpty()) {
            // remove the change listener
            deviceNotificationsHandler.removeElementChangeListener(
                    m_deviceNotificationsListener, listenersNeeded);
        } // end if( !listenersNeeded.isEmpty() )

    }// end unregisterForFaxNotifications

    /**
     * Sets the notification ID if needed, looks up the device friendly name,
     * localizes a copy of the notification and sends it to the
     * StatusClientMonitor.
     * 
     * 
     * @param notificationType
     *            The type of the notification, e.g. "FaxNotifications"
     * @param notification
     *            A NotificationInfo object holding the information that is
     *            sent off to the client
     * @param dev
     *            A ClientNotificationsDevice object that holds all the
     *            information we need to know about this device.
     */
    private void newNotification( String notificationType, NotificationInfo notification, ClientNotificationsDevice dev) {
        DebugOutput.println(toString() + " >", 1);

        // retrieve the anitcipated notification ID for this notification and
        // assign it to the notification.
        if (notification.getId() < MIN_ID) {
            // get the anitcipated alertID and set to the alert object.
            setId(notification);
        }

        // Local variable initializations
        Iterator iter = null;
        Locale clientLocale = null;
        StringFactory stringFactory = null;
        Device deviceObject = null;

        // retrieve the device's friendly name by querying the client for it.
        try {
            iter = m_client.getFriendlyNames(dev.getDeviceAddress());
        } catch (Exception e) {
            DebugOutput.println("Interator exception", 1);
        }

        if ((null != iter) && (iter.hasNext())) {
            notification.setFriendlyName((String) (iter.next()));
        }
        //
        // send the notification to the client application
        // send a copy of the notification
        //

        // declare a notification local variable
        NotificationInfo deepCopyNotification = null;

        // try to make a copy of the notificationInfo object
        try {
            // clone the notificationInfo object
            deepCopyNotification = (NotificationInfo) notification.clone();
        } catch (CloneNotSupportedException e) {
            DebugOutput
                    .println(
                            "CloneNotSupportedException caught in newAlert()",
                            1);
            DebugOutput.println(e.getMessage(), 1);
            DebugOutput.printStackTrace(e, 1);

            LogFile.msg("ClientNotifications: " + e.toString());
        }

        // try to find the client locale from the StatusClientMonitor
        clientLocale = (Locale) (m_monitor.getStatusClientData(
                m_clientAddress, "-Locale"));

        // create a StringFactory with the clientLocale
        stringFactory = new StringFactory("GlobalStrings", clientLocale);

        // null out the deviceObject
        deviceObject = null;

        // get the Device Object that is associated with the device that this
        // notification/alert was generated by...
        try {
            deviceObject = m_client.getDevice(notification.getDevAddress());

            if (null == deviceObject) {
                DebugOutput.println(
                                toString()
                                        + ": newNotification: the device object is null",
                                1);
                return;
            }

            stringFactory.setStringFactoryDevice(deviceObject);

        } catch (EnumerationException e) {
            System.out
                    .println("Exception trying to get the Device Object in the ClientAlert class, to localize strings: "
                            + e.getMessage());
            return;
        }
        
        // set the status of the notification
        int status = 1;
        deepCopyNotification.setStatus( status );

        // get the model name
        deepCopyNotification.setDevModel((String) (deviceObject
                .getElement("Model")));

        // also localize the string
        deepCopyNotification.setLongDescription(stringFactory
                .getString(deepCopyNotification.getLDKey()));

        deepCopyNotification.setShortDescription(stringFactory
                .getString(deepCopyNotification.getSDKey()));

        deepCopyNotification.setCaption(stringFactory
                .getString("res_DeviceNotification"));

        if (null != deepCopyNotification.getAlertURL()) {
            String alertURLCaption = null;
            // check for the FaxNotification URL "Setup Fax Notifications"
            if (notificationType.equalsIgnoreCase("FaxNotifications")) {
                alertURLCaption = stringFactory
                        .getString("res_SetupFaxNotifications");
            }
            deepCopyNotification.setAlertURLText(alertURLCaption);
        }

        deepCopyNotification
                .setHelpURLText(stringFactory.getString("res_Help"));

        deepCopyNotification.setSeverity("NOTIFICATION");

        deepCopyNotification
                .setSeverityText(stringFactory
                        .getString("res_NotificationGraphicHover"));

        deepCopyNotification
                .setNotifyBy("POP-UP");

        // send off to the client status monitor
        m_monitor.sendAlert(m_clientAddress, deepCopyNotification);

        DebugOutput
                .println(
                        (toString() + " - Exiting "
                                + "newAlert(String alertType, AlertInfo alert, ClientNotificationsDevice dev, String notifyMethod)"),
                        1);
    } // end newNotification

    /**
     * Used to grab the new notification ID to send the alert with.
     * 
     * @param notification
     *            The NotificationInfo object that gets the new ID
     */
    private void setId(NotificationInfo notification) {
        DebugOutput.println(toString()
                + " - Entering setAlertId( Notification ID )",
                1);

        if (m_notificationID == MAX_ID) {
            m_notificationID = MIN_ID;
        } else {
            ++m_notificationID;
        }

        // set our ID into the Notification object
        notification.setId(m_notificationID);

        DebugOutput.println(toString()
                + " - Exiting setId( Notification ID )", 1);

    } // end setAlertID

    /**
     * Adds the scan to destinations of this client to the device.
     * 
     * @param deviceAddress
     */
    private void setUpScanToOnDevice(String deviceAddress) {
        //        
        // set up the device with an register for scan to changes
        //

        Device device = null;
        try {
            device = (Device) (m_client.getDevice(deviceAddress));
        } catch (Exception e) {
            DebugOutput.println("Exception: " + e.getMessage(),
                    1);
        }

        if (null != device) {

            // DISPLAY SCANNEDTO
            ScanToDeviceSetup scanToDeviceSetup = (ScanToDeviceSetup) device
                    .getElement("ScanToDeviceSetup");

            if (null != scanToDeviceSetup) {

                // get the list of entries ( scanto entries )
                HashMap temp_ScanToEntryInfoMap = ((HashMap) (ScanToDestProcessData
                        .getScanToEntryInfoMap(deviceAddress, m_clientAddress)));

                if (null != temp_ScanToEntryInfoMap) {
                    String clientName = (String) (m_client
                            .getElement("ClientName"));
                    scanToDeviceSetup.addAllDestinations(
                            temp_ScanToEntryInfoMap, clientName);

                }
            }
        }

    } // end setUpScanToOnDevice

    /**
     * Returns the class name.
     * 
     */
    public String toString() {
        return new String("ClientNotifications");
    }

    /**
     * Get the ClientNotificationsDevice for the given deviceAddress
     * 
     * @param deviceAddress
     * @return null if deviceAddress is not found in the list, returns the
     *         associated ClientNotificationsDevice object
     */
    public ClientNotificationsDevice getClientNotificationsDevice(
            String deviceAddress) {
        if (null == deviceAddress) {
            return null;
        }

        return (ClientNotificationsDevice) (m_devices.get(deviceAddress));
    }

    /**
     * This class listens for changes to the ScanToMainSettings of a device
     * and sets up or removes the scan to destinations and notifications.
     * 
     */
    private class ScanToMainSettingsListener implements ElementChangeListener,
            INotificationsConstants {

        /**
         * Constructor.
         */
        public ScanToMainSettingsListener() {

        }

        /**
         * Gets called as soon as TurnOnScanToDests is changed for this
         * particular printer.
         */
        public void elementChange(ElementChangeEvent event) {
            DebugOutput.println((toString() + " >"), 3);

            // get the new values
            try {
                // get the printer address from the event name
                String deviceAddress = (String) (event.getElemName());

                if (null != deviceAddress) {

                    // get the Map object and retrieve new settings
                    Map newScanToMainSettings = (Map) (event.getNewValue());

                    Boolean isOn = (Boolean) (newScanToMainSettings
                            .get("TurnOnScanToDests"));

                    // get the device Object
                    Device device = m_client.getDevice(deviceAddress);

                    if (null != device && null != isOn) {
                        DeviceNotificationsHandler deviceNotificationsHandler = (DeviceNotificationsHandler) (device
                        .getElement("DeviceNotificationsHandler"));

                        boolean isNetworked = ToolboxUtilities
                                .isNetworked(device);

                        if (true == isOn.booleanValue()) {

                            //
                            // set up Destinations to the device
                            //
                            setUpScanToOnDevice(deviceAddress);

                            // register for the notifications
                            registerForScanToNotifications(deviceAddress,
                                    deviceNotificationsHandler, isNetworked);
                        } else {
                            //
                            // delete all of the destinations
                            // remove all listeners for the device
                            //
                            String clientName = (String) (m_client
                                    .getElement("ClientName"));

                            // delete all of the destinations
                            ScanToDeviceSetup scanToDeviceSetup = (ScanToDeviceSetup) device
                                    .getElement("ScanToDeviceSetup");
                            scanToDeviceSetup.deleteAllDestinations(clientName);

                            // deregister for the notifications
                            unregisterForScanToNotifications(deviceAddress,
                                    deviceNotificationsHandler, isNetworked);
                        }

                    }
                }

            } catch (Exception e) {
                DebugOutput.println("Exception in elementChange: "
                        + e.getMessage(), 1);
            }
        }

        /**
         * Get the class simple name.
         * 
         */
        public String toString() {
            return "ClientNotifications: ScanToMainSettingsListener";
        }
    }

    /**
     * This class listens to the StatusClientMonitor for changes of this
     * client and re-enumerates the devices when the enumeration changed.
     * 
     */
    private class ClientMonitorListener implements ElementChangeListener,
            IAlertsConstants {

        /**
         * Default Constructor.
         * 
         */
        public ClientMonitorListener() {

        } // end constructor

        /**
         * Returns the class Name.
         * 
         */
        public String toString() {
            return new String("ClientNotifications:ClientMonitorListener");
        }

        /**
         * Gets called when the client changes. If the enumeration changed the
         * devices are enumerated again.
         * 
         * @param event
         */
        public void elementChange(ElementChangeEvent event) {
            DebugOutput
                    .println(toString() + " - Entering "
                            + "elementChange(ElementChangeEvent event)",
                            1);

            try {
                String reason = (String) (event.getNewValue());

                if (reason.equalsIgnoreCase("ENUMERATION_CHANGED")) {
                    enumerateDevices();
                    // back after a disconnect: the destinations go back on the monitored devices
                    Iterator it = new HashSet(m_devices.keySet()).iterator();
                    while (m_cleanedUp && it.hasNext()) {
                        String deviceAddress = (String) it.next();
                        Map scanToMainSettings = (Map) m_scanToMainSettingsAttribute.getElement(deviceAddress);
                        if (null != scanToMainSettings && Boolean.TRUE.equals(scanToMainSettings.get("TurnOnScanToDests"))) {
                            setUpScanToOnDevice(deviceAddress);
                        }
                    }
                    m_cleanedUp = false;
                } else if (reason.equalsIgnoreCase("DISCONNECTED")) {
                    // the PC's status client went away: its destinations leave its devices
                    m_cleanedUp = true;
                    new ScanToCleanup(m_client).start();
                }
            } catch (NullPointerException ex) {
                DebugOutput.println(
                        "NullPointerException caught in elementChange()",
                        1);
                DebugOutput.println(ex.getMessage(), 1);
                DebugOutput.printStackTrace(ex, 1);

                LogFile.msg("ClientNotifications: " + ex.toString());

            } finally {

                DebugOutput.println(toString() + " - Exiting "
                        + "elementChange(ElementChangeEvent event)",
                        1);
            }

        } // end elementChange method

    } // end ClientMonitorListener class

    /**
     * FaxReceiveSettingsListener.java
     * <p>
     * Listen for changes to FaxReceiveSettings
     * 
     */
    private class FaxReceiveSettingsListener implements ElementChangeListener,
            INotificationsConstants {

        /**
         * Constructor
         * 
         */
        public FaxReceiveSettingsListener() {
            // do nothing
        }

        /**
         * Detect changes to the FaxReceiveSettingsAttribute
         */
        public void elementChange(ElementChangeEvent event) {

            //
            // Reattach the notifications for fax logs activity, fax printed
            // and fax logs uploaded according to the new settings.
            //
            DebugOutput
                    .println(
                            (toString() + " - Entering "
                                    + "elementChange(ElementChangeEvent event)"),
                            1);

            // get the new values
            try {

                // get the printer address from the event name
                String deviceAddress = (String) event.getElemName();

                // get the clientNotifications object
                ClientNotificationsDevice dev = (ClientNotificationsDevice) (m_devices
                        .get(deviceAddress));

                // get the Map object: the changed settings over the ones kept
                Map newFaxReceiveSettings = new HashMap(dev.getFaxReceiveSettings());
                newFaxReceiveSettings.putAll((Map) event.getNewValue());

                // get the old settings
                Map oldFaxReceiveSettings = dev.getFaxReceiveSettings();

                // set the new Settings
                dev.setFaxReceiveSettings(newFaxReceiveSettings);

                Set attribToRemove = new HashSet();

                Set attribToAdd = new HashSet();

                Boolean oldSetting = null;

                Boolean newSetting = null;

                // get the Attribute
                Attribute deviceNotificationsHandler = dev
                        .getDeviceNotificationsHandler();

                // check if display message "when fax printed" is changed
                // to true
                newSetting = (Boolean) (newFaxReceiveSettings
                        .get("displayMsgWhenFaxPrinted"));
                oldSetting = (Boolean) (oldFaxReceiveSettings
                        .get("displayMsgWhenFaxPrinted"));

                if (null != newSetting && newSetting.booleanValue() == true
                        && (null == oldSetting || oldSetting.booleanValue() == false)) {
                    // need to add this attribute - ie. the newListener
                    attribToAdd
                            .add("FaxPrinted");

                    // else if display message "when fax printed" is changed to
                    // false
                }
                else if (null != oldSetting
                        && oldSetting.booleanValue() == true
                        && (null == newSetting || newSetting.booleanValue() == false)) {
                    // need to remove this attribute ie the old listener
                    attribToRemove
                            .add("FaxPrinted");

                }

                // check if display message "when fax sent/recieved" is changed
                // to true

                newSetting = (Boolean) (newFaxReceiveSettings
                        .get("displayMsgWhenFaxSentReceived"));
                oldSetting = (Boolean) (oldFaxReceiveSettings
                        .get("displayMsgWhenFaxSentReceived"));

                if (null != newSetting && newSetting.booleanValue() == true
                        && (null == oldSetting || oldSetting.booleanValue() == false)) {
                    // need to add this attribute - ie. the newListener
                    attribToAdd
                            .add("FaxLogChangeIndicator");

                    // else if display message "when fax sent/received" is
                    // changed to false
                }
                else if (null != oldSetting
                        && oldSetting.booleanValue() == true
                        && (null == newSetting || newSetting.booleanValue() == false)) {
                    // need to remove this attribute ie the old listener
                    attribToRemove
                            .add("FaxLogChangeIndicator");

                }

                //
                // do not add and remove if the lists are empty
                //
                if (!attribToAdd.isEmpty()) {
                    // add the new attributes to listen for
                    deviceNotificationsHandler.addElementChangeListener(
                            m_deviceNotificationsListener, attribToAdd);
                }

                if (!attribToRemove.isEmpty()) {
                    // remove the old attributes that we no longer want to
                    // listen for
                    deviceNotificationsHandler.removeElementChangeListener(
                            m_deviceNotificationsListener, attribToRemove);
                }

                attribToRemove.clear();
                attribToAdd.clear();

                // get the FaxJobUploadMgr
                IncomingFaxFactory faxJobUploadMgr = dev.getFaxJobUploadMgr();

                // check if display message "when fax uploaded" is changed
                // to true
                newSetting = (Boolean) (newFaxReceiveSettings
                        .get("displayMsgWhenFaxUploaded"));
                oldSetting = (Boolean) (oldFaxReceiveSettings
                        .get("displayMsgWhenFaxUploaded"));

                //
                if (null != newSetting && newSetting.booleanValue() == true
                        && (null == oldSetting || oldSetting.booleanValue() == false)) {
                    // need to add this attribute - ie. the newListener
                    attribToAdd
                            .add("FaxUploaded");

                    // else if display message "when fax uploaded" is changed to
                    // false
                }
                else if (null != oldSetting
                        && oldSetting.booleanValue() == true
                        && (null == newSetting || newSetting.booleanValue() == false)) {
                    // need to remove this attribute ie the old listener
                    attribToRemove
                            .add("FaxUploaded");

                }

                //
                // do not add and remove if the lists are empty
                //
                if (!attribToAdd.isEmpty()) {
                    // add the new attributes to listen for
                    faxJobUploadMgr.addElementChangeListener(
                            m_faxJobUploadListener, attribToAdd);
                }

                if (!attribToRemove.isEmpty()) {
                    // remove the old attributes that we no longer want to
                    // listen for
                    faxJobUploadMgr.removeElementChangeListener(
                            m_faxJobUploadListener, attribToRemove);
                }

            } catch (Exception e) {
                DebugOutput.println(toString() + e.getMessage(),
                        1);

                LogFile.msg(e.toString());

            }

        } // end elementChange()

        /**
         * Get the class Simple Name
         */
        public String toString() {

            return new String("ClientNotifications: FaxReceiveSettingsListener");

        }

    }

    /**
     * class for listening to a device's notification element changes
     * 
     */
    private class DeviceNotificationsListener implements
            ElementChangeListener, INotificationsConstants {

        /**
         * constructor
         * 
         */
        public DeviceNotificationsListener() {
            // do nothing
        }

        /**
         * Called when a device notification element changes. If fax printed
         * and/or fax log activity, get the new value as a
         * FaxReceiveNotificationInfo object. If scan to device display or
         * start scan, get the new value as a ScanToNotificationInfo object.
         * 
         * 
         */
        public void elementChange(ElementChangeEvent event) {

            DebugOutput.println((toString() + " >"),3);

            // get the element name
            String elemName = event.getElemName();
            
            // get the device address for which this event was thrown
            String deviceAddress = ((NotificationInfo) (event.getNewValue())).getDevAddress();

            // get the ClientNotificationsDevice object associated with that
            // device address
            ClientNotificationsDevice cnd = (ClientNotificationsDevice) (m_devices
                    .get(deviceAddress));

            Map faxReceiveSettings = cnd.getFaxReceiveSettings();

            try {
                // --------------------------------------------------------------------------------
                //
                // check if FAX_LOG_ACTIVITY element has been changed
                //
                // if fax sent received is set to true send the notification
                if (elemName.equalsIgnoreCase("FaxLogChangeIndicator")) {

                    // Check to see if this printer was previously registered
                    // for "Display messages when fax sent or received"
                    Boolean displayMsgWhenFaxSentReceived = null;

                    directFaxLogs: {

                        // check to see if displaying messages is allows when a
                        // fax has been sent or received
                        displayMsgWhenFaxSentReceived = ((Boolean) faxReceiveSettings
                                .get("displayMsgWhenFaxSentReceived"));
                        if (null != displayMsgWhenFaxSentReceived
                                && displayMsgWhenFaxSentReceived
                                        .booleanValue() == true) {

                            // get the new fax log entry
                            FaxReceiveNotificationInfo faxReceiveInfo = (FaxReceiveNotificationInfo) event
                                    .getNewValue();
                            
                            // send that fax log entry off to
                            // StatusClientMonitor under "notifications" key
                            newNotification("FaxNotifications", faxReceiveInfo,cnd);

                        }

                    } // end directFaxLogs

                } // end fax logs activity

                // end fax sent/received
                // --------------------------------------------------------------------------------

                // --------------------------------------------------------------------------------
                //
                // check if FAX_PRINTED element has been changed
                //
                // if fax printed is set to true send the notification
                //
                else if (elemName.equalsIgnoreCase("FaxPrinted")) {

                    // declare our check flag
                    Boolean displayMsgWhenFaxPrinted = null;

                    directSendFaxPrintedAlert: {

                        // retrieve the flag
                        displayMsgWhenFaxPrinted = (Boolean) faxReceiveSettings
                                .get("displayMsgWhenFaxPrinted");

                        // if the flag is true, send the alert
                        if (null != displayMsgWhenFaxPrinted
                                && displayMsgWhenFaxPrinted.booleanValue() == true) {

                            // get the new fax log entry
                            FaxReceiveNotificationInfo faxReceiveInfo = (FaxReceiveNotificationInfo) event
                                    .getNewValue();
                            
                            // send that fax log entry off to
                            // StatusClientMonitor under "notifications" key
                            newNotification( "FaxNotifications", faxReceiveInfo, cnd);
                        }

                    }// end directSendFaxPrintedAlert

                } // end if fax printed

                // end Fax Printed
                // --------------------------------------------------------------------------------

                // --------------------------------------------------------------------------------------------
                //
                // check if the scanTo ReceiveDevice element has been changed
                //
                // if changed by any means, the device user has made a choice
                // to do a scan to function and has supplied a destination
                // we need to launch the scan application passing in the
                // destination to scan to.
                //
                else if (elemName
                        .equalsIgnoreCase("ScanToDeviceDisplay")) {

                	ScanToNotificationInfo scanToInfo = (ScanToNotificationInfo) (event.getNewValue());

                    // chek to see if this is the scan to notification that I am
                    // responsible for
                    if (scanToInfo.getHostID().equalsIgnoreCase(
                            m_clientAddress)) {

                        String destDisplayName = scanToInfo.getDisplayName();
                        String destination = null;
                        String destTypeValue = null;

                        int scanToType = -1;
                        int optionsVal = 0;

                        // get the HashMap of Prefixed display names ...
                        HashMap displayNameMap = (HashMap) ScanToDestProcessData
                                .getPrefixedDisplayNameMap(deviceAddress,
                                        m_clientAddress);

                        // get the HashMap of ScanToEntryInfo objects
                        HashMap temp_ScanToEntryInfoMap = (HashMap) ScanToDestProcessData
                                .getScanToEntryInfoMap(deviceAddress,
                                        m_clientAddress);

                        String key = (String) (displayNameMap
                                .get(destDisplayName));

                        if (null != temp_ScanToEntryInfoMap
                                && null != key) 
                        {
                        	ScanToEntryInfo scanToInfoVal = (ScanToEntryInfo) temp_ScanToEntryInfoMap
                                    .get(key);

                            // get the destination from the scanToInfoVal
                            // object
                            destination = scanToInfoVal.getDestination();
                            // get the scanToType
                            scanToType = scanToInfoVal.getScanToType();

                            if (null != destination) {
                                // --------------------------------------------------------------------------------
                                //
                                // LAUNCH URL - destination has to be a URL
                                //
                                // --------------------------------------------------------------------------------
                                if (2 == scanToType) {
                                    // launch the browser
                                    // "LaunchBrowserAppName"
                                    String launchBrowserAppName = (String) Preferences
                                            .getValue("LaunchBrowserAppName");

                                    NativeAppLauncher.launchNativeApp(
                                            m_clientAddress,
                                            launchBrowserAppName, destination);

                                } else {
                                    // --------------------------------------------------------------------------------
                                    //
                                    // LAUNCH SCAN FOR FOLDER or E-MAIL
                                    //
                                    // --------------------------------------------------------------------------------
                                    // key to retrieve the settings for
                                    // this
                                    // scan type and network or local device
                                    String key1 = null;
                                    String destPrefix = null;
                                    Device device = null;
                                    boolean useTWAINSevice = true;
                                    device = m_client.getDevice(deviceAddress);

                                    StringBuffer windowsCommLine = new StringBuffer();

                                    // Get the Email Settings
                                    if (0 == scanToType) {
                                        // scanToEmail key needed to
                                        // retrieve from
                                        // Persistence Manager
                                        key1 = new StringBuffer().append("SCANTOEMAIL-").append(m_clientAddress).append("-").append(
                                                deviceAddress).toString();

                                        destTypeValue = "0";
                                        destPrefix = " /To ";
                                    } else if (1 == scanToType) {
                                        // scanToFolder key needed
                                        // to
                                        // retrieve from Persistence
                                        // Manager
                                        key1 = new StringBuffer().append("SCANTOARCHIVE-").append(
                                                m_clientAddress).append("-").append(deviceAddress).toString();

                                        destTypeValue = "2";
                                        destPrefix = " /OutFile ";
                                        // needs to be quoted
                                        // with
                                        // spaces in the path
                                        destination = new StringBuffer().append("\"").append(destination).append("\\")
                                                .append("\"").toString();
                                    }

                                    ScanToScanSettingsData scanToSettingsDataObj = null;
                                    String scanToTWAINSrc = null;

                                    // retrieve the Settings
                                    scanToSettingsDataObj = (ScanToScanSettingsData) (PersistenceManager
                                            .GetObject(key1, deviceAddress,
                                                    m_clientAddress));

                                    // check to see if there are
                                    // saved settings
                                    if (null != scanToSettingsDataObj) {

                                        //
                                        // check the twain service to
                                        // see if we
                                        // can use it
                                        // first
                                        //
                                        scanToTWAINSrc = scanToSettingsDataObj.getScanToTWAINSrc();
                                        if (null == scanToTWAINSrc) {
                                            // try to get the model from
                                            // the device
                                            String tempTwainSrc = ClientEnumerator
                                                    .getModelFromDevice(
                                                            device
                                                                    .getConnection(),
                                                            deviceAddress);

                                            if (null != tempTwainSrc) {
                                                scanToTWAINSrc = new StringBuffer().append(tempTwainSrc).append(" TWAIN").toString();

                                                // set the
                                                // twain
                                                // src
                                                // and
                                                // save
                                                // it
                                                scanToSettingsDataObj
                                                        .setScanToTWAINSrc(scanToTWAINSrc);

                                                PersistenceManager.SaveObject(
                                                        key1,
                                                        scanToSettingsDataObj,
                                                        deviceAddress,
                                                        m_clientAddress);
                                            } else {
                                                DebugOutput
                                                        .println(
                                                                "Could not get TWAINSrc - device model from the device",
                                                                1);

                                                useTWAINSevice = false;
                                            }
                                        }

                                        // build the command line for the
                                        // scan application from the saved
                                        // settings

                                        // get the settings
                                        windowsCommLine.append(" /Dest ").append(destTypeValue);

                                        // destination
                                        windowsCommLine.append(destPrefix).append(destination);

                                        // get the
                                        // resolution
                                        windowsCommLine.append(" /Res ").append(
                                                        scanToSettingsDataObj.getScanResolution());

                                        // get the
                                        // bit depth
                                        windowsCommLine.append(" /BitDepth ").append(
                                                        scanToSettingsDataObj.getBitDepth());

                                        // get the
                                        // out file
                                        // type
                                        windowsCommLine.append(" /OutType ").append(
                                                        scanToSettingsDataObj.getOutFileType());

                                        // get the
                                        // input size
                                        windowsCommLine.append(" /InSize ").append(
                                                        scanToSettingsDataObj.getScanToSize());

                                        windowsCommLine.append(" /Hide 255");

                                        if (true == useTWAINSevice) {
                                            windowsCommLine.append(" /TwainSrc ");

                                            windowsCommLine.append(new StringBuffer().append("\"").append(scanToTWAINSrc).append("\"").toString());
                                        }

                                        // get our localized path
                                        // to scan app.
                                        String scanAppName = null;

                                        scanAppName = (String) Preferences
                                                .getValue("ScanAppName");

                                        Object scanDevice = m_client
                                                .getDevice(deviceAddress);

                                        if (null != scanDevice
                                                && null != scanAppName) {
                                            DebugOutput
                                                    .println(
                                                            ("Launch Scan App - scan to: " + windowsCommLine
                                                                    .toString()),
                                                            3);

                                            // launch the
                                            // application
                                            NativeAppLauncher
                                                    .launchNativeApp(
                                                            m_clientAddress,
                                                            scanAppName,
                                                            windowsCommLine
                                                                    .toString());
                                        }

                                    } // end if we have the
                                      // scanToSettingsDataObj

                                    // --------------------------------------------------------------------------------
                                    //
                                    // END LAUNCH SCAN FOR FOLDER
                                    // or E-MAIL
                                    //
                                    // --------------------------------------------------------------------------------

                                }
                            } // end if destination != null

                            // --------------------------------------------------------------------------------
                            //
                            // END LAUNCH URL
                            //
                            // --------------------------------------------------------------------------------

                        } // end if we have the HashMap

                    } // end if this is the scan to notification that
                    // we are responsible for

                } // end if scan that we are responsible for

                // end if ScanTo Device Display
                // --------------------------------------------------------------------------------
                //
                // check if ScanToNotSetup has been selected.
                // All we're doing here is restoring the destinations that used
                // to be there. The user has indicated that the printer does not
                // have the Scan To destinations that they may expect.
                //
                else if (elemName
                        .equalsIgnoreCase("ScanToNotSetup")) {
                	
                    setUpScanToOnDevice(deviceAddress);
                }
                
                // --------------------------------------------------------------------------------
                //
                // check if StartScan has been selected
                //
                else if (elemName
                        .equalsIgnoreCase("StartScan")) {

                    ScanToNotificationInfo scanToNotInfo = (ScanToNotificationInfo) (event
                            .getNewValue());

                    String launchCommLine = null;
                    StringBuffer data = new StringBuffer();
                    // if we need this value
                    String destDirectory = null;
                    String scanAppName = null;

                    // get the ScanApplication name from the
                    // preferences
                    scanAppName = (String) Preferences
                            .getValue("ScanAppName");
                    boolean isTempADFLoaded = scanToNotInfo.getIsADFLoaded();
                    String key1 = null;
                    Device device = null;
                    ScanToScanSettingsData scanToSettingsDataObj = null;
                    String scanToTWAINSrc = null;

                    device = m_client.getDevice(deviceAddress);

                    // scanToFolder key needed to retrieve from
                    // Persistence Manager
                    key1 = new StringBuffer().append("SCANTOARCHIVE-").append(
                            m_clientAddress).append("-").append(deviceAddress).toString();

                    scanToSettingsDataObj = (ScanToScanSettingsData) (PersistenceManager
                            .GetObject(key1, deviceAddress,
                                    m_clientAddress));

                    // check to see if there are saved
                    // settings
                    if (null != scanToSettingsDataObj) {

                        scanToTWAINSrc = scanToSettingsDataObj
                                .getScanToTWAINSrc();
                        if (null == scanToTWAINSrc) {
                            // try to get the model from the
                            // device
                            String tempTwainSrc = ClientEnumerator
                                    .getModelFromDevice(
                                            device
                                                    .getConnection(),
                                            deviceAddress);

                            if (null != tempTwainSrc) {
                                scanToTWAINSrc = new StringBuffer().append(tempTwainSrc).append(" TWAIN").toString();

                                // set the twain
                                // src and save it
                                scanToSettingsDataObj
                                        .setScanToTWAINSrc(scanToTWAINSrc);

                                PersistenceManager.SaveObject(key1,
                                        scanToSettingsDataObj,
                                        deviceAddress, m_clientAddress);
                            }
                        }

                        data.append(" /TwainSrc ");

                        data.append(new StringBuffer().append("\"").append(scanToTWAINSrc).append("\"").toString());

                        // hide the scan application dialogs when the
                        // document feeder is loaded
                        if (true == isTempADFLoaded) {
                            data.append(" /Hide 6");
                        }

                        launchCommLine = data.toString();

                        if (null != scanAppName) {
                            DebugOutput.println("Launch Scan App - Start Scan: " + launchCommLine,
                                    3);

                            NativeAppLauncher.launchNativeApp(
                                            m_clientAddress, scanAppName,
                                            launchCommLine);
                        }

                    }
                }
                // end if start scan

            } // end try
            catch (Exception e) {
                DebugOutput.println(e.getMessage(), 1);
                LogFile.msg(toString() + e.toString());

            }

        } // end elementChange method

        /**
         * get the class simple name
         */
        public String toString() {
            return new String(
                    "ClientNotifications: DeviceNotificationsListener");

        }

    } // end inner class DeviceNotificationsListener

    /**
     * FaxJobUploadListener.java <br>
     * this is a listener to the FaxUploadMgr for when fax logs are uploaded.
     */
    public class FaxJobUploadListener implements ElementChangeListener,
            INotificationsConstants, IHWEPConstants {

        /**
         * Called when a element changes. create the fax job notification info
         * complete with the num pages, time and date, and fax log id
         */
        public void elementChange(ElementChangeEvent event) {

            DebugOutput.println((toString() + " >"),3);

            // get the element name
            String elemName = event.getElemName();

            FaxLogEntry newFaxLogEntry = (FaxLogEntry) (event.getNewValue());
            // create a FaxJobInfo
            FaxReceiveNotificationInfo faxJobInfoV = new FaxReceiveNotificationInfo();

            // get the device address
            String deviceAddress = newFaxLogEntry.getDeviceAddress();

            // get the clientNotificationsDevice object
            ClientNotificationsDevice cnd = (ClientNotificationsDevice) (m_devices
                    .get(deviceAddress));

            Map faxReceiveSettings = cnd.getFaxReceiveSettings();

            // create the device address for the faxJobInfoV
            faxJobInfoV.setDevAddress(cnd.getDeviceAddress());

            // get the number of pages from the fax log entry
            String numPages = String.valueOf(newFaxLogEntry.getNumberOfPages());
            faxJobInfoV.setNumPages(numPages);

            faxJobInfoV.setFaxLogID(newFaxLogEntry.getDeviceFaxLogID());

            // set the fax from
            faxJobInfoV.setFaxFrom(newFaxLogEntry.getFaxNumber());

            // set the fax time
            faxJobInfoV.setFaxTime(newFaxLogEntry.getTimeDate());

            // get language of client from Status Client not device language
            Locale clientLocale = (Locale) (m_monitor.getStatusClientData(
                    m_clientAddress, "-Locale"));

            // create a StringFactory with the clientLocale
            StringFactory stringFactory = new StringFactory(
                    "GlobalStrings", clientLocale);

            // null out the deviceObject
            Device deviceObject = null;

            // get the Device Object that is associated with the device that
            // this notification/alert was generated by...
            try {
                deviceObject = m_client
                        .getDevice(faxJobInfoV.getDevAddress());

                if (null == deviceObject) {
                    DebugOutput
                            .println(
                                    toString()
                                            + ": newNotification: the device object is null",
                                    1);

                    return;
                }

                // Initialize the StringFactory so we can access
                // the strings in the .properties file and set the
                // reference to the device
                stringFactory.setStringFactoryDevice(deviceObject);

            } catch (EnumerationException e) {
                System.out
                        .println("Exception trying to get the Device Object in the ClientAlert class, to localize strings: "
                                + e.getMessage());

                return;

            }

            try {

                // --------------------------------------------------------------------------------
                //
                // check if FaxUploaded has been changed
                //
                // Faxes have been uploaded
                if (elemName
                        .equalsIgnoreCase("FaxUploaded")) {

                    // Check to see if this printer is registered
                    // for "Display messages when fax uploaded"
                    Boolean displayMsgWhenFaxUploaded = null;

                    // check to see if displaying messages is allows when
                    // faxes have been received and uploaded
                    displayMsgWhenFaxUploaded = ((Boolean) (faxReceiveSettings
                            .get("displayMsgWhenFaxUploaded")));
                    if (null != displayMsgWhenFaxUploaded
                            && displayMsgWhenFaxUploaded.booleanValue() == true) {

                        // set the short key
                        faxJobInfoV.setSDKey("res_FaxReceived");

                        // set the long key to
                        // res_FaxHasBeenReceivedToThisComputer
                        faxJobInfoV
                                .setLDKey("res_FaxHasBeenReceivedToThisComputer");

                        // append the ^
                        StringBuffer extraLongDescription = new StringBuffer();

                        // ------------------------------------------------------------------------------------------
                        //
                        // number of pages formatting
                        //

                        extraLongDescription
                                .append("^" + 
                                        stringFactory.getString("res_num_pages_col"));

                        extraLongDescription.append(" ");

                        // append the number of pages
                        extraLongDescription.append(faxJobInfoV.getNumPages());

                        // ------------------------------------------------------------------------------------------
                        //
                        // from formatting
                        //

                        extraLongDescription.append("^"
                                + stringFactory.getString("res_From"));

                        extraLongDescription.append(" ");

                        // append the fax number
                        faxJobInfoV.getFaxFrom();
                        extraLongDescription.append(faxJobInfoV.getFaxFrom());

                        // ------------------------------------------------------------------------------------------
                        //
                        // date formatting
                        //

                        String faxTimeDate = faxJobInfoV.getFaxTime();

                        DebugOutput.println("Fax Time Date = " + faxTimeDate,
                                3);

                        if( null != faxTimeDate )
                        {
                            // build the gregoriancalendar based on all the faxTimeDate
                            // information
                            GregorianCalendar gCal = new GregorianCalendar(
                                    Integer.parseInt(faxTimeDate.substring(0, 4)), // full
                                                                                   // year
                                    Integer.parseInt((faxTimeDate
                                            .substring(4, 6))) - 1, // month
                                                                    // 1-12,
                                                                    // calendar
                                                                    // months
                                                                    // are 0-11
                                    Integer.parseInt((faxTimeDate
                                            .substring(6, 8))), // day of
                                                                // month
                                                                // 1-31
                                    Integer.parseInt((faxTimeDate
                                            .substring(8, 10))), // hour of day
                                                                 // 0-23
                                    Integer.parseInt((faxTimeDate
                                            .substring(10, 12))), // minute 0-59
                                    Integer.parseInt((faxTimeDate
                                            .substring(12, 14)))); // seconds 0-59
    
                            // Get a DateFormat with the default formatting
                            // style for the
                            // default
                            // locale.
                            DateFormat dfDefault = DateFormat.getDateTimeInstance();
    
                            // format the time date according to the formatting of
                            // this DateFormat
                            String formattedTimeDateString = dfDefault.format(gCal
                                    .getTime());
    
                            DebugOutput.println("Formatted date: " + formattedTimeDateString, 3);
    
                            extraLongDescription.append("^"
                                    + stringFactory
                                            .getString("res_Date_Colon"));
    
                            extraLongDescription.append(" ");
    
                            // append the fax receive date
                            extraLongDescription.append(formattedTimeDateString);
                        }
                        
                        // set the new extra long description
                        faxJobInfoV.setExtraLongDesc(extraLongDescription
                                .toString());

                        // ------------------------------------------------------------------------------------------
                        //
                        // build the urls and url text
                        //
                        //

                        // get the FaxViewUrl
                        String faxViewURL = newFaxLogEntry.getURLReference();

                        DebugOutput.println("Fax View URL = " + faxViewURL,
                                3);

                        // get the faxLogID
                        String swFaxLogID = newFaxLogEntry.getSWFaxLogID();

                        String deviceFaxLogID = newFaxLogEntry.getDeviceFaxLogID();

                        StringBuffer vistaViewingTargetURL = new StringBuffer();

                        // append localhost and the port number
                        vistaViewingTargetURL.append("http://localhost:5225");

                        // append the ROOT context
                        vistaViewingTargetURL.append(ToolboxUtilities.getContextRoot(m_servletContext));

                        // append the controller and the fax log path
                        vistaViewingTargetURL.append("/controller/faxLog/");

                        // get the deviceGUID
                        vistaViewingTargetURL.append(deviceAddress + "/?");

                        // tack on the fax image viewer
                        String viewerUrl = "/products/CydeDor/fax/syn_app_fax_viewer.jsp";

                        // append the logAction="view" name/value pair
                        vistaViewingTargetURL.append("logAction=view&viewer=").append(viewerUrl);

                        // append the device ( that we got from the notification
                        // -- faxLogEntry object
                        vistaViewingTargetURL.append("&device=").append(deviceAddress);

                        // append the faxLofID
                        vistaViewingTargetURL.append("&faxLogID=").append(deviceFaxLogID);
                        vistaViewingTargetURL.append("&swFaxLogID=").append(swFaxLogID);

                        faxJobInfoV.setDeviceStatusURL(vistaViewingTargetURL
                                .toString());

                        faxJobInfoV.setDeviceStatusURLText(stringFactory
                                .getString("res_View"));

                        // send the FaxJobNotification off to the client
                        // StatusClientMonitor
                        newNotification("FaxNotifications", faxJobInfoV, cnd);

                        // ------------------------------------------------------------------------------------------
                        //
                        // END build the url viewing target
                        //
                        // ------------------------------------------------------------------------------------------

                    }
                    // end if displayMsgWhenFaxUploaded is true

                } // end if listener change is for Fax Logs Uploaded

                // --------------------------------------------------------------------------------
                //
                // END check if FaxUploaded
                //
                // --------------------------------------------------------------------------------

                DebugOutput.println((toString() + " <"),
                        3);

            } // end try
            catch (Exception e) {
                DebugOutput.println((toString() + e.getMessage()),
                        1);

                LogFile.msg(e.toString());

            } finally {
                DebugOutput.println(
                        ("Exception in " + this.toString()),
                        1);
            } // end finally;

        } // end elementChange

        /**
         * Get the class simple name
         */
        public String toString() {

            return new String("ClientNotifications: FaxJobUploadListener");

        } // end toString()

    } // end FaxJobUploadListener class

} // end ClientNotifications
