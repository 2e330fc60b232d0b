package com.hp.webapp.tablerock;

import CydeDor.notifications.NotificationInfo;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeHandler;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * This class contains all of the alerts for an application.  It listens to
 * individual AlertInfo attributes from each device, combining them into a
 * single set of alerts from all devices on the servlet context.  It registers
 * for new and cleared alerts from the StatusClientMonitor and sends them to the
 * PopupHandler (via the StatusClientMonitor) according to the settings defined
 * by the user on the Alerts Settings page.
 *
 **/

public class ClientAlerts extends ElementChangeHandler implements IAlertsConstants, IHWEPConstants
{
  private final int MAX_ID = 0xFFFF;   // Highest alert id before wrapping around
  private final int BEGINNING_ID = 5;  // Don't use 1-4 for ClientAlert ids
  private final int PAUSED_SPOOLER_ID = 1;
  private final String QUEUE_IDLE = "IDLE";
  private final String QUEUE_PRINTING = "PRINTING";
  private final String QUEUE_PAUSED = "PAUSED";
  public final String DEVICE_ALERTS_HANDLER = new String("DeviceAlertsHandler");
  public final String SUPPORTS_ALERTS = new String("supportsAlerts");

  private Map m_devices;              // Devices listening for alerts returned from Client.getDevice
  private Map m_pausedSpoolers;    // Information about paused spooler
  private StatusClientMonitor m_monitor;
  private AlertsSettingsListener m_settingsListener;
  private DeviceAlertsListener m_deviceListener;
  private DeviceNotificationsListener m_deviceNotificationsListener;
  private ClientMonitorListener m_clientMonitorListener;
  private int m_alertId;
  private String m_clientAddress;
  private AlertsSettingsAttribute m_settingsAttribute;
  private ScanToMainSettingsAttribute m_scanToMainSettingsAttribute;
  private ScanToMainSettingsListener m_scanToMainSettingsListener;
  private Map m_queueStatus;
  private ServletContext m_servletContext;
  private Client m_client;


  /**
   * Constructor: ClientAlerts
   *
   * Handles all of the client alerts.
   *
   **/
  public ClientAlerts(Client thePurpleCow, ContextWrapper theContext)
  {
    DebugOutput.println(toString() + " - Entering constructor", 1);

    if(null == thePurpleCow || null == theContext)
    {
      DebugOutput.println("Invalid input parameters for ClientAlerts!!", 1);
      LogFile.msg("ClientAlerts: either client or contextWrapper is null.");
      throw new NullPointerException("Client or contextWrapper is null!");
    }

    m_servletContext = theContext.getContext();
    m_devices = Collections.synchronizedMap(new HashMap());
    m_pausedSpoolers = Collections.synchronizedMap(new HashMap());
    m_queueStatus = Collections.synchronizedMap(new HashMap());
    m_settingsListener = new AlertsSettingsListener();
    m_deviceListener = new DeviceAlertsListener();
    m_deviceNotificationsListener = new DeviceNotificationsListener();
    m_clientMonitorListener = new ClientMonitorListener();
    m_scanToMainSettingsListener = new ScanToMainSettingsListener();
    m_alertId = BEGINNING_ID;
    m_client = thePurpleCow;

    //get the settings for Client Alerts
    m_settingsAttribute = (AlertsSettingsAttribute)m_client.getElement("AlertsSettingsAttrib");
    //get StatusClientMonitor to send the alerts to for the PopupHandler
    m_monitor = (StatusClientMonitor) m_servletContext.getAttribute("StatClientMonitor");
    //get the address of this client-server
    m_clientAddress = (String) m_client.getElement("ClientName");

    // Put this object on the servlet context so it can be accessed by jsp pages
    m_servletContext.setAttribute("ClientAlerts", this);

    try
    {
      // Register for queue status events from the ClientMontior for this server
      // and all devices contained by this client
      Set clientType = new HashSet();
      clientType.add(m_clientAddress);
      m_monitor.addElementChangeListener(m_clientMonitorListener, clientType);
      enumerateDevices();
    }
    catch(ElementChangeListenerException elcE)
    {
      DebugOutput.println("ElementChangeListenerException caught in ClientAlerts Constructor", 1);
      DebugOutput.println(elcE.getMessage(), 1);
      DebugOutput.printStackTrace(elcE, 1);
      LogFile.msg("ClientAlerts: " + elcE.toString());
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in ClientAlerts Constructor", 1);
      DebugOutput.println(npe.getMessage(), 1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    }
    finally
    {
      DebugOutput.println(toString() + " - Exiting constructor", 1);
    }
  }  // End ClientAlerts constructor


  /**
   * Method: enumerateDevices
   *
   * Enumerate the connected devices and add those that support alerts.
   *
   **/
  private void enumerateDevices()
  {
    DebugOutput.println(toString() + " - Entering enumerateDevices()", 1);

    try
    {
      Set currentAddresses = new HashSet();
      for(Iterator<String> deviceAddresses = m_client.Enumerate(null); deviceAddresses.hasNext();)
      {
        String devAddress = deviceAddresses.next();
        currentAddresses.add(devAddress);
        
        if(!m_devices.containsKey(devAddress))
        {
          Device device = m_client.getDevice(devAddress);
          Boolean supportsAlerts = (Boolean)device.getElement(SUPPORTS_ALERTS);
          if (null != supportsAlerts && supportsAlerts)
          {
            //get the alerts handler for this device
            DeviceAlertsHandler alertsHandler = (DeviceAlertsHandler)device.getElement(DEVICE_ALERTS_HANDLER);
            if(alertsHandler != null)
            {
              //Only add as a device if it supports alerts
              //otherwise, there is no need to add this device
              ClientAlertsDevice clientDevice = new ClientAlertsDevice(alertsHandler,devAddress,m_clientAddress);
              m_devices.put(devAddress, clientDevice);
              //add listener for changes in the alerts settings for this device
              Set devAddressSet = new HashSet();
              devAddressSet.add(devAddress);
              m_settingsAttribute.addElementChangeListener(m_settingsListener, devAddressSet);
              //initialize the settings variable local to this device

              Map alertsSettings = (Map)m_settingsAttribute.getElement(devAddress);
              if(alertsSettings != null)
              {
                clientDevice.setAlertsSettings(alertsSettings);
              }
            }
          }

          Boolean supportsScanErrorAlerts = (Boolean)device.getElement("supportsScanErrorAlerts");
          if(null != supportsScanErrorAlerts && supportsScanErrorAlerts)
          {
            m_scanToMainSettingsAttribute = (ScanToMainSettingsAttribute)m_client.getElement("ScanToMainSettingsAttrib");

            DeviceNotificationsHandler notificationsHandler = (DeviceNotificationsHandler)device.getElement("DeviceNotificationsHandler");
            if(notificationsHandler != null)
            {
              ClientAlertsDevice clientDevice = (ClientAlertsDevice)m_devices.get(devAddress);
              if(clientDevice == null)  // Supports ScanTo, but not DevAlerts
              {
                DeviceAlertsHandler alertsHandler = (DeviceAlertsHandler)device.getElement(DEVICE_ALERTS_HANDLER);
                if(alertsHandler != null)
                {
                  clientDevice = new ClientAlertsDevice(alertsHandler,devAddress,m_clientAddress);
                  m_devices.put(devAddress, clientDevice);
                }
              }

              clientDevice.setSupportsScanAlerts(true);
              // Only add to the client device if the device supports other alerts
              if(null != clientDevice)
              {
                clientDevice.setDeviceNotificationsHandler(notificationsHandler);
              }

              //add listener for changes in the alerts settings for this device
              Set devAddressSet = new HashSet();
              devAddressSet.add(devAddress);

              m_settingsAttribute.addElementChangeListener(m_settingsListener, devAddressSet);
              m_scanToMainSettingsAttribute.addElementChangeListener(m_scanToMainSettingsListener, devAddressSet);

              //initialize the settings variable local to this device
              Map alertsSettings = (Map)m_settingsAttribute.getElement(devAddress);
              if(alertsSettings != null)
              {
                clientDevice.setAlertsSettings(alertsSettings);
              }


                String alertsOnOff = (String)alertsSettings.get("alertsOnOff");
                String scanToErrorAlerts = (String)alertsSettings.get("scanToErrorAlerts");

                Map scanToMainSettings = (Map)m_scanToMainSettingsAttribute.getElement(devAddress);
                Boolean turnOnScanToDests = null;
                if(null != scanToMainSettings)
                {
                  turnOnScanToDests = (Boolean)scanToMainSettings.get("TurnOnScanToDests");
                }
                if(null == turnOnScanToDests)
                {
                  boolean networked = ToolboxUtilities.isNetworked(device);
                  turnOnScanToDests = ScanToMainSettingsAttribute.initializeDeviceScanToMainSetting(devAddress,
                                                                                                    m_clientAddress,
                                                                                                    networked);
                }


                if( (null != turnOnScanToDests) && (true == turnOnScanToDests.booleanValue()) )
                {
                  // Listen for scan-to notifications only when scan error alerts are wanted and alerts are on
                  if ( (null != scanToErrorAlerts) && scanToErrorAlerts.equalsIgnoreCase("Yes") )
                  {
                    if ( (null != alertsOnOff) && alertsOnOff.equalsIgnoreCase("On") )
                    {
                      devAddressSet.clear();
                      devAddressSet.add("ScanToDeviceDisplay");
                      devAddressSet.add( "StartScan");
                      notificationsHandler.addElementChangeListener(m_deviceNotificationsListener, devAddressSet);
                    }
                  }
                }
            }
          }
        }
      }

      // Prune any devices no longer in enumeration (iterate a copy since devices are removed)
      for(String lastAddress : new HashSet<String>((Set<String>)m_devices.keySet()))
      {
        if(!currentAddresses.contains(lastAddress))
        {
          Set devAddressSet = new HashSet();
          devAddressSet.add(lastAddress);

          // Unsubscribe for alerts settings changes
          m_settingsAttribute.removeElementChangeListener(m_settingsListener, devAddressSet);

          Device device = (Device) ((Map) m_servletContext.getAttribute("devContainer")).get(lastAddress);
          
          Boolean supportsScanErrorAlerts = (Boolean)device.getElement("supportsScanErrorAlerts");
          if(null != supportsScanErrorAlerts && supportsScanErrorAlerts)
          {
            DeviceNotificationsHandler notificationsHandler = (DeviceNotificationsHandler)device.getElement("DeviceNotificationsHandler");
            if(notificationsHandler != null)
            {
              // Remove all notification listeners
              devAddressSet.clear();
              devAddressSet.add("ScanToDeviceDisplay");
              devAddressSet.add( "StartScan");
              notificationsHandler.removeElementChangeListener(m_deviceNotificationsListener, devAddressSet);
            }
          }
          
          // Delete device
          m_devices.remove(lastAddress);
        }
      }

    }
    catch(EnumerationException ee)
    {
      DebugOutput.println("EnumerationException caught in enumerateDevices()", 1);
      DebugOutput.println(ee.getMessage(), 1);
      DebugOutput.printStackTrace(ee, 1);
      LogFile.msg("ClientAlerts: " + ee.toString());
    }
    catch(ElementChangeListenerException elcE)
    {
      DebugOutput.println("ElementChangeListenerException caught in enumerateDevices()", 1);
      DebugOutput.println(elcE.getMessage(), 1);
      DebugOutput.printStackTrace(elcE, 1);
      LogFile.msg("ClientAlerts: " + elcE.toString());
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in enumerateDevices()", 1);
      DebugOutput.println(npe.getMessage(), 1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    }
    finally
    {
      DebugOutput.println(toString() + " - Exiting enumerateDevices()", 1);
    }
  }  // End enumerateDevices()


  /**
   * Method: isSpoolerEmpty
   *
   * Check to see if the spooler is empty so we know when to turn off alerts.
   *
   **/
  private boolean isSpoolerEmpty(String devAddress)
  {
    DebugOutput.println(toString() + " - Entering isSpoolerEmpty(String devAddress)", 1);

    boolean spoolerEmpty = true;
    try
    {
      String friendlyName = null;
      for(Iterator items = m_client.getFriendlyNames(devAddress); items.hasNext();)
      {
        friendlyName = items.next().toString();
        String status = (String) m_queueStatus.get(friendlyName);
        if(null != status && !status.equalsIgnoreCase(QUEUE_IDLE))
        {
          spoolerEmpty = false;
        }

        DebugOutput.println("ClientAlerts: Friendly name = " + friendlyName +
          ", isSpoolerEmpty = " + spoolerEmpty, 1);
      }
    }
    catch(EnumerationException ee)
    {
      DebugOutput.println("EnumerationException caught in ClientAlerts.isSpoolerEmpty()", 1);
      DebugOutput.println(ee.getMessage(), 1);
      DebugOutput.printStackTrace(ee, 1);
      spoolerEmpty = true;
      LogFile.msg("ClientAlerts: " + ee.toString());
    }
    finally
    {
      DebugOutput.println(toString() + " - Exiting isSpoolerEmpty(String devAddress)", 1);
      // Any other failure still reports the state found so far
      return spoolerEmpty;
    }
  }  // End isSpoolerEmpty


  /**
   * Method: spoolerPaused
   *
   * This method is called when a paused spooler is detected.  It sends an alert
   * to the popup handler via the StatusClientMonitor and records the spooler.
   *
   **/
  private void spoolerPaused(String devAddress, String friendlyName)
  {
    DebugOutput.println(toString() + " - Entering spoolerPaused(String devAddress, String friendlyName)", 1);

    ClientAlertsDevice device = (ClientAlertsDevice) m_devices.get(devAddress);
    Map alertsSettings = device.getAlertsSettings();
    AlertInfo info = new AlertInfo();
    info.setId(PAUSED_SPOOLER_ID);
    info.setLDKey("res_LD_PausedPrintQueue4");
    info.setSDKey("res_SD_PausedPrintQueue2");
    info.setDevAddress(devAddress);
    info.setSeverity("ERROR");
    String[] friendlyNames = new String[5];
    friendlyNames[0] = friendlyName;
    info.setFriendlyNames(friendlyNames);
    // Save it for when it is unpaused, or when any errors or warnings are cleared
    m_pausedSpoolers.put(friendlyName, info);

    String errorAlerts = (String)alertsSettings.get("errorAlerts");
    if(device.isPrinting() && errorAlerts.equalsIgnoreCase("Yes"))
    {
      // Since it piggy backs on errors, only show if user wants to know about errors
      newAlert("errorAlerts", info, device, "alertsNotifySysTrayPopUp");
    }

    DebugOutput.println(toString() + " - Exiting spoolerPaused(String devAddress, String friendlyName)", 1);
  }  // End spoolerPaused()


  /**
   * Method: spoolerUnPaused
   *
   * This method is called when a paused spooler is unpaused.  It takes the entry
   * out of the list of paused spoolers and removes it as paused spooler alert.
   *
   **/
  private void spoolerUnPaused(String devAddress, String friendlyName)
  {
    DebugOutput.println(toString() + " - Entering spoolerUnPaused(String devAddress, String friendlyName)", 1);

    ClientAlertsDevice device = (ClientAlertsDevice) m_devices.get(devAddress);
    AlertInfo oldInfo = (AlertInfo) m_pausedSpoolers.remove(friendlyName);
    clearedAlert("errorAlerts", oldInfo, device);

    DebugOutput.println(toString() + " - Exiting spoolerUnPaused(String devAddress, String friendlyName)", 1);
  }  // End spoolerUnPaused()


  /**
   * Method: jobStarted
   *
   * This method is called when the print job is started.  It starts the device
   * monitoring that checks to see if the device is online, low on supplies, etc.
   *
   **/
  private void jobStarted(String devAddress, String friendlyName)
  {
    
    DebugOutput.println(toString() + " - Entering jobStarted(String devAddress, String friendlyName)", 1);
    DebugOutput.println("friendlyName = " + friendlyName + ", devAddress = " + devAddress, 1);
    DebugOutput.println("m_devices is " + (null == m_devices ? "null" : "NOT null"), 1);
    DebugOutput.println("m_devices is " + (m_devices.isEmpty() ? "empty" : "NOT empty"), 1);
    try
    {
      String errorAlerts = "";
      String warningAlerts = "";
      String supplyAlerts = "";

      ClientAlertsDevice device = (ClientAlertsDevice) m_devices.get(devAddress);
      if(null == device)
      {
        DebugOutput.println(toString() + "null ClientAlertsDevice -- Unknown device", 1);
        return;
      }

      Map alertsSettings = device.getAlertsSettings();
      if (null == alertsSettings || alertsSettings.isEmpty() )
      {
        alertsSettings = (Map)m_settingsAttribute.getElement(devAddress);
        device.setAlertsSettings(alertsSettings);
      }
      String alertsOnOff = (String)alertsSettings.get("alertsOnOff");
      errorAlerts = (String)alertsSettings.get("errorAlerts");
      warningAlerts = (String)alertsSettings.get("warningAlerts");
      supplyAlerts = (String)alertsSettings.get("supplyAlerts");
      // Check to see if user cares about alerts (isPrinting, elementChanged, etc...)
      if(alertsOnOff.equalsIgnoreCase("Off") || (null == errorAlerts && 
                                                 null == warningAlerts && 
                                                 null == supplyAlerts) )
      {
        // User is not interested in alerts settings
        DebugOutput.println("Alert Settings specify user not interested in alerts", 1);
        return;
      }
      // add the friendly name of the printing queue to the set of
      // known printing queues for this device
      device.addPrintingFriendlyName(friendlyName);


      if(device.isPrinting())
      {   // Already tracking alerts on this device
        checkPausedSpooler(friendlyName, device);   // but check for paused spooler
        DebugOutput.println("Already tracking alerts on " + devAddress, 1);
        return;
      }
      else
      {
        // Start up alerts
        device.setPrinting(true);  // Set the printing flag
        startAlerts(device);

        if(errorAlerts.equalsIgnoreCase("Yes"))
        {
          checkPausedSpooler(friendlyName, device);
        }
      }
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in jobStarted()", 1);
      DebugOutput.println(npe.getMessage(), 1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    }
    finally
    {
      DebugOutput.println(toString() + " - Exiting jobStarted(String devAddress, String friendlyName)", 1);
    }
  }  // End jobStarted()



private void scanStarted(String devAddress)
{
    DebugOutput.println(toString() + " - Entering scanStarted(String devAddress, String friendlyName)", 1); 
    DebugOutput.println("m_devices is " + (null == m_devices ? "null" : "NOT null"), 1);
    DebugOutput.println("m_devices is " + (m_devices.isEmpty() ? "empty" : "NOT empty"), 1);
    try
    {
      String scanToErrorAlerts = "";

      Map alertsSettings = null;
      ClientAlertsDevice device = (ClientAlertsDevice) m_devices.get(devAddress);
      if(null == device)
      {
        DebugOutput.println(toString() + "null ClientAlertsDevice -- Unknown device", 1);
        return;
      }
      alertsSettings = device.getAlertsSettings();
      if (null == alertsSettings || alertsSettings.isEmpty() )
      {
        alertsSettings = (Map)m_settingsAttribute.getElement(devAddress);
        device.setAlertsSettings(alertsSettings);
      }
      String alertsOnOff = (String)alertsSettings.get("alertsOnOff");
      scanToErrorAlerts = (String)alertsSettings.get("scanToErrorAlerts");

      //Check to see if user cares about alerts (isPrinting, elementChanged, etc...)
      if(alertsOnOff.equalsIgnoreCase("Off") || null == scanToErrorAlerts || !scanToErrorAlerts.equalsIgnoreCase("Yes"))
      {
        //User is not interested in alerts settings.
        DebugOutput.println("Alert Settings specify user not interested in alerts",3);
        return;
      }

      if(device.isScanning())
      {   // Already tracking alerts on this device
        DebugOutput.println("Already tracking scan alerts on " + devAddress,1);
        return;
      }
      else
      {
        // Start up alerts
        device.setScanning(true);  // Set the Scanning flag
        startScanAlerts(device);

        if(scanToErrorAlerts.equalsIgnoreCase("Yes"))
        {
          // nothing about paused scanner
        }
      }
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in scanStarted()", 1);
      DebugOutput.println(npe.getMessage(), 1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    } 
    finally
    {
      DebugOutput.println(toString() + " - Exiting scanStarted(String devAddress, String friendlyName)", 1);
    }
}


  /**
   * Method: startAlerts
   *
   * This method registers with the devAlertsHandler to be notified for alerts
   * that the user has selected to be notified for on the Alerts Settings page.
   *
   **/
  private void startAlerts(ClientAlertsDevice device)
  {
    DebugOutput.println(toString() + " - Entering startAlerts(ClientAlertsDevice dev) ", 1);

    try
    {
      String errorAlerts = "";
      String warningAlerts = "";
      String supplyAlerts = "";
      Map alertsSettings = device.getAlertsSettings();

      //make sure user has alerts turned on
      if( ((String)alertsSettings.get("alertsOnOff")).equalsIgnoreCase("On") )
      {
        //want to watch for device to be ready and begin
        //watching for any alerts that user wants info on
        Set alertTypes = new HashSet();
        alertTypes.add( "DevStatusReady" );

        errorAlerts = (String)alertsSettings.get("errorAlerts");
        if(null != errorAlerts)
        {
          if( errorAlerts.equalsIgnoreCase("Yes") )
          {
            alertTypes.add("errorAlerts");
          }
        }
        warningAlerts = (String)alertsSettings.get("warningAlerts");
        if(null != warningAlerts)
        {
          if( warningAlerts.equalsIgnoreCase("Yes") )
          {
            alertTypes.add("warningAlerts");
          }
        }
        supplyAlerts = (String)alertsSettings.get("supplyAlerts");
        if(null != supplyAlerts)
        {
          if( supplyAlerts.equalsIgnoreCase("Yes") )
          {
            alertTypes.add("supplyAlerts");
          }
        }

        if(alertTypes.isEmpty())
        {
          // Don't want to monitor for any alerts
          return;
        }
        startMonitoring(alertTypes, device);
      }
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in startAlerts()", 1);
      DebugOutput.println(npe.getMessage(),1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    } 
    finally
    {
      DebugOutput.println(toString() + " - Exiting startAlerts(ClientAlertsDevice dev)",1);
    }
  }  // End startAlerts


private void startScanAlerts(ClientAlertsDevice device)
{
    DebugOutput.println(toString() + " >", 3);

    try
    {
      Set alertTypes = null;
      String scanToErrorAlerts = "";
      Map alertsSettings = device.getAlertsSettings();

      //make sure user has alerts turned on
      if( ((String)alertsSettings.get("alertsOnOff")).equalsIgnoreCase("On") )
      {
        //watch for scanning and for any scan alerts that user wants info on
        alertTypes = new HashSet();
        alertTypes.add("Scanning");

        scanToErrorAlerts = (String)alertsSettings.get("scanToErrorAlerts");
        if(null != scanToErrorAlerts)
        {
          if( scanToErrorAlerts.equalsIgnoreCase("Yes") )
          {
            alertTypes.add("scanToErrorAlerts");
          }
        }

        if(alertTypes.isEmpty())
        {
          // Don't want to monitor for any alerts
          return;
        }
        startMonitoring(alertTypes, device);
      }
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in startScanAlerts()", 1);
      DebugOutput.println(npe.getMessage(), 1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    }
    finally
    {
      DebugOutput.println(toString() + " <", 3);
    }
}   // End startScanAlerts


  /**
   * Method: checkPausedSpooler
   *
   * This method checks to see if there are any paused spoolers.  If there are,
   * it lets the popup handler know about them when it begins listening for alerts.
   *
   **/
  private void checkPausedSpooler(String friendlyName, ClientAlertsDevice device)
  {
    DebugOutput.println(toString() + " - Entering checkPausedSpooler(String friendlyName, ClientAlertsDevice dev)", 1);

    if(m_pausedSpoolers.containsKey(friendlyName))
    {
      AlertInfo info = (AlertInfo) m_pausedSpoolers.get(friendlyName);
      // Double check that we didn't find a cached alert with the same friendlyName
      // but where it's no longer an alert of the same type.
      if( false == device.shownAlert("errorAlerts", info) )
      {
         newAlert("errorAlerts", info, device, "alertsNotifySysTrayPopUp");
         device.addAlert("errorAlerts", info);
      }
    }

    DebugOutput.println(toString() + " - Exiting checkPausedSpooler(String friendlyName, ClientAlertsDevice dev)", 1);
  }  // End checkPausedSpooler


  /**
   * Method: startMonitoring
   *
   * This method registers for alerts from the devAlertsHandler.  The objects
   * registered for are those selected on the Alerts Settings page.
   *
   **/
  private void startMonitoring(Set elemNames, ClientAlertsDevice device)
  {
    DebugOutput.println(toString() + " - Entering startMonitoring(String elemNames, ClientAlertsDevice dev)", 1);
    DebugOutput.println("ClientAlerts dev is " + (null == device ? "null" : "NOT null"), 1);

    try
    {
      // Register for alerts types that we care about
      Map alerts = device.getDeviceAlertsHandler().addElementChangeListener(
                                                         m_deviceListener, elemNames);
      if(alerts == null)
      {
        DebugOutput.println("Null Map returned from DeviceAlertsHandler.addElementChangeListener().  Will receive alerts on first notification.", 1);
        return;
      }

      Object systemState = alerts.get("AlertsSystemState");
      if( null != systemState )
      {
        // ONLY added to the Map of results *IF* devInfoAttribute is NOT valid ...
        DebugOutput.println("AlertSystemState returned! - devInfoAttribute is not valid", 1);

        String state = (String) alerts.get("AlertsSystemState");
        if(state.equalsIgnoreCase("NOT_INITIALIZED") || state.equalsIgnoreCase("NO_ELEMENTS"))
        {
          // The alerts system is in a bad way.  Therefore, we have to exit out otherwise
          // we will keep trying to use it and keep getting the same status from the alerts system.
          DebugOutput.println("System not initialized or empty elemNames Set", 1);
          stopMonitoring(elemNames, device);
          device.setPrinting(false);
          device.setScanning(false);

          // No other printers printing so tell StatusClient Monitor to stop listening for alerts
          if(false == anyPrintersPrinting())
          {
            DebugOutput.println("No other printer is printing so break connection with StatusClient", 1);
            m_monitor.reportListenerStatus(m_clientAddress, 1);
          }
          return;
        }
      }

      // The Map holds a Set of alerts Info objects for each alerts type we have
      // registered alerts for.
      Iterator iter = alerts.keySet().iterator();
      String key = null;
      while(iter.hasNext())
      {
        key = (String)iter.next();
        Set setValue = (Set)alerts.get(key);
        if(null != setValue)
          updateAlerts(device, key, setValue);
      }
    }
    catch(ElementChangeListenerException elcE)
    {
      DebugOutput.println("ElementChangeListenerException caught in startMonitoring()", 1);
      DebugOutput.println(" when registering for alerts with DeviceAlertsHandler", 1);
      DebugOutput.println(elcE.getMessage(), 1);
      DebugOutput.printStackTrace(elcE, 1);
      LogFile.msg("ClientAlerts: " + elcE.toString());
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in startMonitoring()", 1);
      DebugOutput.println(npe.getMessage(),1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    }
    finally
    {
      DebugOutput.println(toString() + "Exiting startMonitoring(String alertType, ClientAlertsDevice dev)", 1);
    }
  }  // End startMonitoring


  /**
   * Method: startMonitoring
   *
   * This method registers for a single alert type from the devAlertsHandler.
   *
   **/
  private void startMonitoring(String alertType, ClientAlertsDevice device)
  {
    DebugOutput.println(toString() + " - Entering startMonitoring(String alertType, ClientAlertsDevice dev)", 1);

    try
    {
      Attribute deviceAlertsHandler = device.getDeviceAlertsHandler();

      //need to create a Set for the second parameter of --addElementChangeListener--
      Set alertType_set = new HashSet();
      alertType_set.add(alertType);

      Map alerts = deviceAlertsHandler.addElementChangeListener(m_deviceListener, alertType_set);
      if(alerts == null)
      {
        DebugOutput.println("Null Map returned from DeviceAlertsHandler.addElementChangeListener().  Will receive alerts on first notification.", 1);
        return;
      }

      //alerts will be a Map with one value for the Set containing alerts for this key
      Set keys = alerts.keySet();
      Set setValue = null;
      Object value = null;
      //if it returns some key then will return a set of alert info objects
      if(keys.iterator().hasNext())
        value = alerts.get(keys.iterator().next());
      if(null != value)
        setValue = (Set)value;

      if(null != setValue)
        updateAlerts(device, alertType, setValue);
    }
    catch(ElementChangeListenerException elcE)
    {
      DebugOutput.println("ElementChangeListenerException caught in startMonitoring()", 1);
      DebugOutput.println(" when registering for alerts with DeviceAlertsHandler", 1);
      DebugOutput.println(elcE.getMessage(), 1);
      DebugOutput.printStackTrace(elcE, 1);
      LogFile.msg("ClientAlerts: " + elcE.toString());
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in startMonitoring()", 1);
      DebugOutput.println(npe.getMessage(),1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    }
    finally
    {
      DebugOutput.println(toString() + "Exiting startMonitoring(String alertType, ClientAlertsDevice dev)", 1);
    }
  }  // End startMonitoring


  /**
   * Method: updateAlerts
   *
   * This method is called when the alerts of a device change.
   * It updates the usser interface with the new alerts, and clears any that
   * are no longer applicable.
   *
   **/
  private void updateAlerts(ClientAlertsDevice device, String alertType, Set currentAlerts)
  {
    DebugOutput.println(toString() + " - Entering updateAlerts(ClientAlertsDevice dev, " +
      "String alertType, Set currentAlerts)", 1);

    if(null != device)
      DebugOutput.println("ClientAlertsDevice address: " + device.getDeviceAddress(), 1);
    else
      DebugOutput.println("ClientAlertsDevice dev is null!", 1);

    try
    {
      Set newAlerts = Collections.synchronizedSet(new HashSet());
      Set clearedAlerts = Collections.synchronizedSet(new HashSet());
      Object element = null;

      for(Object iter_element: currentAlerts)
      {
          element = iter_element;
          if(null != element)
          {
            AlertInfo info = (AlertInfo)element;
            if( false == device.shownAlert(info) )
            {
              newAlerts.add(info);
            }
          }
      }

      for(AlertInfo iter_element: (Set<AlertInfo>)device.getAlerts(alertType))
      {
          AlertInfo info = (AlertInfo)iter_element;
          if(!currentAlerts.contains(info))
          {
            if(!m_pausedSpoolers.containsValue(info))  // Don't clear paused spooler
            {
              clearedAlerts.add(info);
            }
          }
      }

      for(AlertInfo iter_element: (Set<AlertInfo>)newAlerts)
      {
          AlertInfo info = (AlertInfo)iter_element;
          newAlert(alertType, info, device, "alertsNotifySysTrayPopUp");
      }

      for(AlertInfo iter_element: (Set<AlertInfo>)clearedAlerts)
      {
        clearedAlert(alertType, (AlertInfo)iter_element, device, true);
      }

      device.removeAllAlerts(alertType);
      device.addAlerts(alertType, currentAlerts);
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in updateAlerts()", 1);
      DebugOutput.println(npe.getMessage(), 1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    }
    finally
    {
      DebugOutput.println(toString() + " - Exiting updateAlerts(ClientAlertsDevice dev, " +
        "String alertType, Set currentAlerts)", 1);
    }
  }  // End updateAlerts


  /**
   * Method: stopMonitoring
   *
   * This method unregisters listeners to the devAlertsHandler and clears all
   * of alerts associated with a given device from the popUpHandler.
   *
   **/
  private void stopMonitoring(Set elemNames, ClientAlertsDevice device)
  {
    DebugOutput.println(toString() + " - Entering stopMonitoring(String elemNames, ClientAlertsDevice dev)", 1);

    try
    {
      // Mark all printing friendly names as no longer printing except scan-to ones
      if( (elemNames.contains("errorAlerts")) ||
          (elemNames.contains("warningAlerts")) ||
          (elemNames.contains("supplyAlerts")) )
      {
        device.removeAllPrintingFriendlyNames();
      }

      // Unregister any listeners of alerts from the device alerts handler
      Attribute deviceHandler = device.getDeviceAlertsHandler();
      DebugOutput.println("deviceHandler is " + (null == deviceHandler ? "null" : "not NULL"), 1);
      DebugOutput.println("m_deviceListener is " + (null == m_deviceListener ? "null" : "not NULL"), 1);
      deviceHandler.removeElementChangeListener(m_deviceListener, elemNames);
      DebugOutput.println("after removeElementChangeListener(..)", 1);

      // Clear all alerts associated with them from the pop-up handler
      Map alertsSettings = device.getAlertsSettings();
      DebugOutput.println("alertsSettings is " + (null == alertsSettings ? "null" : "not NULL"), 1);

      String alertsOnOff =(String)alertsSettings.get("alertsOnOff");
      DebugOutput.println("alertsOnOff = " + alertsOnOff, 3);
      String alertType;
      Iterator<String> alertTypeItor = elemNames.iterator();
      DebugOutput.println("About to enter alertTypeItor loop .. ", 1);
      while(alertTypeItor.hasNext())
      {
        alertType = alertTypeItor.next();

        //log the iterate element
        DebugOutput.println("alertType = " + alertType, 1);

        if( alertsOnOff.equalsIgnoreCase("Off")  // All alerts are "off" or stopping specific error alerts
        				|| ((  "errorAlerts".equalsIgnoreCase(alertType) || "scanToErrorAlerts".equalsIgnoreCase(alertType)  ) ) )
        {
          // Clear any alerts associated with elemNames
          DebugOutput.println("Clearing alerts after DevStatusReady: alertType = " + alertType, 1);
          for(Object iter_element: new HashSet(device.getAlerts(alertType)))
          {
            clearedAlert(alertType, (AlertInfo)iter_element, device);
          }
        }
      }
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in stopMonitoring()", 1);
      DebugOutput.println(npe.getMessage(), 1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    }
    finally
    {
      DebugOutput.println(toString() + " - Exiting stopMonitoring(String alertType, ClientAlertsDevice dev)", 1);
    }
  }  // End stopMonitoring


  /**
   * Method: stopMonitoring
   *
   * This method unregisters listeners to the devAlertsHandler and clears all
   * of alerts associated with a given device from the popUpHandler.
   *
   **/
  private void stopMonitoring(String alertType, ClientAlertsDevice device)
  {
    DebugOutput.println(toString() + " - Entering stopMonitoring(String alertType, ClientAlertsDevice dev)", 1);

    try
    {
      // Mark all printing friendly names as no longer printing except scan-to ones
      if(!alertType.equalsIgnoreCase("scanToErrorAlerts"))
      {
        device.removeAllPrintingFriendlyNames();
      }

      // Unregister any listeners of alerts from the device alerts handler
      Attribute deviceAlertsHandler = device.getDeviceAlertsHandler();
      Set alertType_set = new HashSet();
      alertType_set.add(alertType);
      deviceAlertsHandler.removeElementChangeListener(m_deviceListener, alertType_set);

      //clear any alerts that this device had outstanding
      for(Object iter_element: new HashSet(device.getAlerts(alertType)))
      {
        clearedAlert(alertType, (AlertInfo)iter_element, device);
      }
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in stopMonitoring()", 1);
      DebugOutput.println(npe.getMessage(),1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    }
    finally
    {
      DebugOutput.println(toString() + " - Exiting stopMonitoring(String alertType, ClientAlertsDevice dev)", 1);
    }
  }  // End stopMonitoring


  /**
   * Method: newAlert
   *
   * This method makes sure that the alert being sent is a new one and sends it
   * to the popUpHandler by way of the StatusClientMonitor, if so.
   *
   **/
  private void newAlert(String alertType, AlertInfo info, ClientAlertsDevice device,
    String notifyMethod)
  {
    DebugOutput.println(toString() + " - Entering newAlert(String alertType, " +
      "AlertInfo alert, ClientAlertsDevice dev, String notifyMethod)", 1);

    if(false == device.shownAlert(info))  // A new alert not being tracked
    {
      if(info.getId() < 1)
      {
        setAlertId(info);
      }

      // Set the friendlyName if any have been cached for it on this device
      Set printingFriendlyNames = device.getPrintingFriendlyNames();
      if (null != printingFriendlyNames && !printingFriendlyNames.isEmpty())
      {
        info.setFriendlyName((String)printingFriendlyNames.iterator().next());
      }

      // Localize and send a copy so the tracked alert stays unchanged
      AlertInfo notifiedInfo = null;
      try
      {
        notifiedInfo = (AlertInfo)info.clone();
      }
      catch(CloneNotSupportedException cnse)
      {
        DebugOutput.println("CloneNotSupportedException caught in newAlert()", 1);
        DebugOutput.println(cnse.getMessage(), 1);
        DebugOutput.printStackTrace(cnse, 1);
        LogFile.msg("ClientAlerts: " + cnse.toString());
        notifiedInfo = info;
      }
      localizeTheAlert(notifiedInfo, device);

      Map alertsSettings = device.getAlertsSettings();
      String notifyPopUp = (String)alertsSettings.get("alertsNotifyPopUp");
      String notifySysTrayIcon = (String)alertsSettings.get("alertsNotifySysTrayIcon");

      if( (notifyPopUp != null) && (notifySysTrayIcon != null)
        && notifyPopUp.equalsIgnoreCase("Yes")
        && notifySysTrayIcon.equalsIgnoreCase("Yes")
        && notifyMethod.equalsIgnoreCase("alertsNotifySysTrayPopUp") )
      {
        notifiedInfo.setNotifyBy("POP-UP_SYSTRAY");
        m_monitor.sendAlert(m_clientAddress, notifiedInfo);
      }
      else if( (notifyPopUp != null) && notifyPopUp.equalsIgnoreCase("Yes")
        && (notifyMethod.equalsIgnoreCase("alertsNotifyPopUp")
        || notifyMethod.equalsIgnoreCase("alertsNotifySysTrayPopUp")) )
      {
        notifiedInfo.setNotifyBy("POP-UP");
        m_monitor.sendAlert(m_clientAddress, notifiedInfo);
      }
      else if( (notifySysTrayIcon != null)
        && notifySysTrayIcon.equalsIgnoreCase("Yes")
        && (notifyMethod.equalsIgnoreCase("alertsNotifySysTrayIcon")
        || notifyMethod.equalsIgnoreCase("alertsNotifySysTrayPopUp")) )
      {
        notifiedInfo.setNotifyBy("TASKBAR-ICON");
        m_monitor.sendAlert(m_clientAddress, notifiedInfo);
      }
    }
    device.addAlert(alertType, info);

    DebugOutput.println(toString() + " - Exiting newAlert(String alertType, " +
      "AlertInfo alert, ClientAlertsDevice dev, String notifyMethod)", 1);
  }  // End newAlert


  /**
   * Method: localizeTheAlert
   *
   * This method localizes the AlertInfo properly.
   *
   **/
  private void localizeTheAlert(AlertInfo info, ClientAlertsDevice device)
  {
    Locale clientLocale = (Locale)m_monitor.getStatusClientData(m_clientAddress, "-Locale");
    StringFactory factory = new StringFactory("GlobalStrings", clientLocale);
    try
    {
      factory.setStringFactoryDevice( m_client.getDevice(device.getDeviceAddress()) );
    }
    catch (EnumerationException eE)
    {
      System.out.println("Exception trying to get the Device Object in the ClientAlert class, to localize strings: " + eE.getMessage());
    }
    if(info.isAlertKnown())
    {
      info.setLongDescription(factory.getString(info.getLDKey()));
      info.setShortDescription(factory.getString(info.getSDKey()));
      info.setHelpURLText(factory.getString("res_Help"));
      info.setCaption(factory.getString("res_HP_Device_Alert"));
      if(null != info.getOrderSuppliesURL())
      {
        info.setOrderSuppliesURLText(factory.getString("res_Order_Supplies"));
      }
      if(null != info.getDeviceStatusURL())
      {
        info.setDeviceStatusURLText(factory.getString("res_Device_Status"));
      }
      if(null != info.getSuppliesStatusURL())
      {
        info.setSuppliesStatusURLText(factory.getString("res_Supplies_Status"));
      }
      if(null !=info.getAlertURL())
      {
        info.setAlertURLText(factory.getString("res_Setup_Status_Alerts"));
      }
    }
    else
    {
      info.setHelpURLText(factory.getString("res_Help"));
      info.setCaption(factory.getString("res_HP_Device_Alert"));

      info.setLongDescription(factory.getString("res_LD_ErrorUnknownError"));
      String lang = info.getCPLanguage();
      if(lang !=null && clientLocale.getLanguage().equalsIgnoreCase(lang))
      {
        info.setShortDescription(info.getCPDescription());
      }
      else
      {
        info.setShortDescription(factory.getString("res_SD_ErrorUnknownError"));
      }
    }
    if( "ERROR".equalsIgnoreCase(info.getSeverity()) )
    {
      info.setSeverityText(factory.getString("res_Error_Graphic_Hover"));
    }
    else if( "WARNING".equalsIgnoreCase(info.getSeverity()) )
    {
      info.setSeverityText(factory.getString("res_Warning_Graphic_Hover"));
    }
  }


  /**
   * Method: clearedAlert
   *
   * This method makes sure an alert has been cleared before sending a clear
   * alert command to the popUpHandler via the StatusClientMonitor.
   *
   **/
  private void clearedAlert(String alertType, AlertInfo info, ClientAlertsDevice device)
  {
    clearedAlert(alertType, info, device, true);
  }


  /**
   * Method: clearedAlert
   *
   * This method makes sure an alert has been cleared before sending a clear
   * alert command to the popUpHandler via the StatusClientMonitor.
   *
   **/
  private void clearedAlert(String alertType, AlertInfo info, ClientAlertsDevice device,
    boolean removeWarnings)
  {
    DebugOutput.println(toString() + " - Entering clearedAlert(String alertType, " +
      "AlertInfo alert, ClientAlertsDevice dev, boolean removeWarnings)", 1);

    try
    {
      info.setStatus(0);
      if( true == device.shownAlert(alertType, info) )  // Ensure alerts matches type and info
      {
        if( "ERROR".equals(info.getSeverity()) || removeWarnings )
        {
          device.removeAlert(alertType, info);
        }
        if( false == device.shownAlert(info) )
        {
          m_monitor.sendAlert(m_clientAddress, info);
        }
      }
    }
    catch(NullPointerException npe)
    {
      DebugOutput.println("NullPointerException caught in clearedAlert()", 1);
      DebugOutput.println(npe.getMessage(), 1);
      DebugOutput.printStackTrace(npe, 1);
      LogFile.msg("ClientAlerts: " + npe.toString());
    }
    finally
    {
      DebugOutput.println(toString() + " - Exiting clearedAlert(String alertType, " +
      "AlertInfo alert, ClientAlertsDevice dev, boolean removeWarnings)", 1);
    }
  }  // End clearedAlert


  /**
   * Method: removeSNMPv3Alert
   *
   * This method removes the SNMPv3 error alert.
   *
   **/
  public void removeSNMPv3Alert(String devAddress)
  {
    ClientAlertsDevice device = (ClientAlertsDevice) m_devices.get(devAddress);
    DebugOutput.println("checking SNMPv3 alert on " + devAddress, 5);
    for(AlertInfo iter_element: (Set<AlertInfo>)device.getAlerts("errorAlerts"))
    {
      // Since there can only be one SNMPv3 alert, find it and clear it
      AlertInfo test = (AlertInfo) iter_element;

      if( test.getId() == 10001 )
      {
        clearedAlert("errorAlerts", test, device);
        device.setPrinting(false);
        break;
      }
    }
  }  // End removeSNMPv3Alert


  /**
   * Method: showAllAlerts
   *
   * This method sends a new alert command for each alert that is being shown.
   * It is called when the user switches on a notification method on the
   * Alerts Settings page.
   *
   **/
  private void showAllAlerts(String notifyMethod, ClientAlertsDevice device)
  {
    DebugOutput.println(toString() + " - Entering showAllAlerts(String notifyMethod, " +
      "ClientAlertsDevice dev)", 1);

    for(AlertInfo iter_element: (Set<AlertInfo>)device.getAlerts("errorAlerts"))
    {
      newAlert("errorAlerts", iter_element, device, notifyMethod);
    }
    for(AlertInfo iter_element: (Set<AlertInfo>)device.getAlerts("warningAlerts"))
    {
      newAlert("warningAlerts", iter_element, device, notifyMethod);
    }
    for(AlertInfo iter_element: (Set<AlertInfo>)device.getAlerts("supplyAlerts"))
    {
      newAlert("supplyAlerts", iter_element, device, notifyMethod);
    }
    for(AlertInfo iter_element: (Set<AlertInfo>)device.getAlerts("scanToErrorAlerts"))
    {
      newAlert("scanToErrorAlerts", iter_element, device, notifyMethod);
    }
    DebugOutput.println(toString() + " - Exiting showAllAlerts(String notifyMethod, " +
      "ClientAlertsDevice dev)", 1);
  }  // End showAllAlerts


  /**
   * Method: setAlertId
   *
   * This method set the alert id to the next value available and rotates to
   * the beginning after the max id value is reached.
   *
   **/
  private void setAlertId(AlertInfo info)
  {
    DebugOutput.println(toString() + " - Entering setAlertId(AlertInfo alert)", 1);

    if(m_alertId == MAX_ID)
    {
      m_alertId = BEGINNING_ID;
    }
    else
    {
      m_alertId++;
    }
    info.setId(m_alertId);

    DebugOutput.println(toString() + " - Exiting setAlertId(AlertInfo alert)", 1);
  }  // End setAlertId


  /**
   * Method: anyPrintersPrinting
   *
   * When a printer goes OFF, this method is used to determine if any other printers
   * are ON.  If no other printers are ON, the alerts system will stop the connection
   * with the StatusClientMonitor.
   *
   **/
  private boolean anyPrintersPrinting()
  {
    for(Object iter_element: m_devices.values())
    {
      ClientAlertsDevice device = (ClientAlertsDevice)iter_element;
      if( true == device.isPrinting() )
      {
        return true;
      }
    }
    return false;
  }  // End anyPrinterPrinting

  /**
   * Method: getDevicesWithAlertsOff()
   * Returns a set of the Device Addresses whose AlertsSettings specify that Alerts are turned 'OFF'.
   */
  public Set getDevicesWithAlertsOff()
  {
    Set devAddresses = new HashSet();
    for(Object iter_element: m_devices.values())
    {
      ClientAlertsDevice device = (ClientAlertsDevice)iter_element;
      String alertsOnOff = (String)device.getAlertsSettings().get("alertsOnOff");
      if (null != alertsOnOff && alertsOnOff.equalsIgnoreCase("Off"))
      {
        devAddresses.add(device.getDeviceAddress());
      }
    }
    return devAddresses;
  }

    /**
   * Method: getDevicesWithAlerts()
   * Returns a set of the Device Addresses which have an alerts on/off setting
   */
  public Set getDevicesWithAlerts()
  {
    Set devAddresses = new HashSet();
    for(Object iter_element: m_devices.values())
    {
      ClientAlertsDevice device = (ClientAlertsDevice)iter_element;
      String alertsOnOff = (String)device.getAlertsSettings().get("alertsOnOff");
      if (null != alertsOnOff)
      {
        devAddresses.add(device.getDeviceAddress());
      }
    }
    return devAddresses;
  }

  /**
   * Method: getAlerts
   *
   * This method is publicly accessible to any objects that implement the
   * IServletContextListener and wish to access the alerts.
   *
   **/
  public List getAlerts()
  {
    DebugOutput.println(toString() + "Entering getAlerts()", 1);

    LinkedList alerts = new LinkedList();
    for(Object iter_element: m_devices.values())
    {
      ClientAlertsDevice device = (ClientAlertsDevice)iter_element;
      if( true == device.isPrinting() )
      {
        for(AlertInfo iter_element_info: (Set<AlertInfo>)device.getAlerts())
        {
          AlertInfo info = null;
          try
          {
            info = (AlertInfo)iter_element_info.clone();
          }
          catch(CloneNotSupportedException cnse)
          {
            DebugOutput.println("CloneNotSupportedException caught in getAlerts()", 1);
            DebugOutput.println(cnse.getMessage(), 1);
            DebugOutput.printStackTrace(cnse, 1);
            LogFile.msg("ClientAlerts: " + cnse.toString());
            info = iter_element_info;
          }
          localizeTheAlert(info, device);
          alerts.addLast(info);
        }
      }
    }

    DebugOutput.println(toString() + " - Exiting getAlerts()", 1);
    return alerts;
  }  // End getAlerts


  /**
   * Method: toString
   *
   * This should print out the unique name of this class for debugging purposes.
   *
   **/
  public String toString()
  {
    return new String("ClientAlerts");
  }  // End toString
  
  public ClientAlertsDevice getClientAlertsDevice(String devAddress)
  {
    if(devAddress == null)
      return null;

    return (ClientAlertsDevice) m_devices.get(devAddress);
  }

  /**
   * Internal class - AlertsSettingsListener
   *
   * This class listens to the AlertsSettings attribute for any changes.
   *
   **/
  private class AlertsSettingsListener implements ElementChangeListener, IAlertsConstants
  {
    /**
     * Constructor: AlertsSettingsListener
     *
     * Public constructor
     *
     **/
    public AlertsSettingsListener()
    {

    }  // End AlertsSettingsListener constructor


    /**
     * Method: toString
     *
     * This should print out the unique name of this class for debugging purposes.
     *
     **/
    public String toString()
    {
      return new String("ClientAlerts:AlertsSettingsListener");
    }  // End toString


    /**
     * Method: elementChange
     *
     * ElementChangeListener callback.  Responds to changes in settings for
     * each device that changes alerts settings.
     *
     **/
    public void elementChange(ElementChangeEvent theEvent)
    {

      DebugOutput.println(toString() + " - Entering elementChange(ElementChangeEvent event)", 1);

      try
      {
        //check what element we are getting the value for
        String element = theEvent.getElemName();
        //get the ClientAlertsDevice we need for this device
        ClientAlertsDevice device = (ClientAlertsDevice)m_devices.get(element);  //NPE is device is null

        //Save the new map of settings for this device to the device
        Map newSettingsValue = (Map)theEvent.getNewValue();  //NPE if newValue is invalid
        Map oldSettingsValue = device.getAlertsSettings();
        device.setAlertsSettings(newSettingsValue);
        String alertsOnOff = (String)newSettingsValue.get("alertsOnOff");
        String oldAlertsOnOff = (String)oldSettingsValue.get("alertsOnOff");

        // Check data events
        // alertsOnOff changed: on->off / off->on
        // Check to see what main settings have changed
        if(true == device.isPrinting())
        {
          if ( alertsOnOff.equalsIgnoreCase("On") && oldAlertsOnOff.equalsIgnoreCase("Off") )
          {
            startAlerts(device);
          }

          if ( alertsOnOff.equalsIgnoreCase("Off") && oldAlertsOnOff.equalsIgnoreCase("On") )
          {
            Set alertTypes = new HashSet();
            //want all the supported alert types that we are waiting for/listening for
            alertTypes.add("errorAlerts");
            alertTypes.add("warningAlerts");
            alertTypes.add("supplyAlerts");
            stopMonitoring(alertTypes, device);

            DebugOutput.println("Unregistering for Ready/Idle events", 1);
            Attribute deviceAlertsHandler = device.getDeviceAlertsHandler();
            Set alertType_set = new HashSet();
            alertType_set.add("DevStatusReady");
            //remove the Ready Alert Handler
            deviceAlertsHandler.removeElementChangeListener(m_deviceListener, alertType_set);
          }
        }

        // Special check for devices in case ScanTo was turned on/off
        // only care about state if currently scanning
        if(true == device.getSupportsScanToAlerts() && true == device.isScanning())
        {
          // When a scan notification is started check for errors
          if ( alertsOnOff.equalsIgnoreCase("On") && oldAlertsOnOff.equalsIgnoreCase("Off") )
          {
            startScanAlerts(device);
          }

          if ( alertsOnOff.equalsIgnoreCase("Off") && oldAlertsOnOff.equalsIgnoreCase("On") )
          {
            Set alertTypes = new HashSet();
            //want all the supported alert types that we are waiting for/listening for
            alertTypes.add("scanToErrorAlerts");
            stopMonitoring(alertTypes, device);

            DebugOutput.println("Unregistering for Scan-to notifications on AlertsSettings page", 3);
            Attribute deviceNotificationsHandler = device.getDeviceNotificationsHandler();
            Set alertType_set = new HashSet();
            alertType_set.add("Scanning");
            //remove the Scanning Alert Handler
            deviceNotificationsHandler.removeElementChangeListener(m_deviceNotificationsListener, alertType_set);
          }
        }

        //User does not want to be notified of new alerts.
        if (true == alertsOnOff.equalsIgnoreCase("Off"))
        {
          // Send alert list to StatusClientMonitor so it will send it out to the servlet context attributes
          fireElementChangeEvent("DevicesWithAlerts", null,getDevicesWithAlerts());
          fireElementChangeEvent("CurrentAlerts", null, getAlerts());
        }

        //User still wants to be notified of new alerts.
        else if (false == device.isPrinting() && false == device.isScanning())
        {
          // Send alert list to StatusClientMonitor so it will send it out to the servlet context attributes
          fireElementChangeEvent("DevicesWithAlerts", null, getDevicesWithAlerts());
        }
        else
        {
          // Now check settings for each type of alert
          Set toStop = new HashSet();
          Set toStart = new HashSet();

          // Check errorAlerts
          String errorAlerts = (String)newSettingsValue.get("errorAlerts");
          String oldErrorAlerts = (String)oldSettingsValue.get("errorAlerts");
          if (null != errorAlerts && errorAlerts.equalsIgnoreCase("Yes"))
          {
            if(null == oldErrorAlerts)  // User want alerts but wasn't before
            {
              // New alert type -> start listening
                toStart.add("errorAlerts");
            }
          }

          // Check warningAlerts
          String warningAlerts = (String)newSettingsValue.get("warningAlerts");
          String oldWarningAlerts = (String)oldSettingsValue.get("warningAlerts");
          if (null != warningAlerts && warningAlerts.equalsIgnoreCase("Yes"))
          {
            if(null == oldWarningAlerts)  // User want alerts but wasn't before
            {
              // New alert type -> start listening
                toStart.add("warningAlerts");
            }
          }

          // Check supplyAlerts
          String supplyAlerts = (String)newSettingsValue.get("supplyAlerts");
          String oldSupplyAlerts = (String)oldSettingsValue.get("supplyAlerts");
          if (null != supplyAlerts && supplyAlerts.equalsIgnoreCase("Yes"))
          {
            if(null == oldSupplyAlerts)  // User want alerts but wasn't before
            {
              // New alert type -> start listening
                toStart.add("supplyAlerts");
            }
          }

          //Check scanErrorAlerts
          String scanToErrorAlerts = (String)newSettingsValue.get("scanToErrorAlerts");
          String oldScanToErrorAlerts = (String)oldSettingsValue.get("scanToErrorAlerts");

          if (null != scanToErrorAlerts && scanToErrorAlerts.equalsIgnoreCase("Yes"))
          {
            if(null == oldScanToErrorAlerts)  //User wants alerts but wasn't before
            {
              // New alert type, so start listening
                toStart.add("scanToErrorAlerts");
            }
          }


          // Now check for any alerts that they don't care about
          if(null == errorAlerts && null != oldErrorAlerts && oldErrorAlerts.equalsIgnoreCase("Yes") )
          {
              toStop.add("errorAlerts");
          }
          if(null == warningAlerts && null != oldWarningAlerts && oldWarningAlerts.equalsIgnoreCase("Yes"))
          {
              toStop.add("warningAlerts");
          }
          if(null == supplyAlerts && null != oldSupplyAlerts && oldSupplyAlerts.equalsIgnoreCase("Yes"))
          {
              toStop.add("supplyAlerts");
          }

          if(null == scanToErrorAlerts && null != oldScanToErrorAlerts && oldScanToErrorAlerts.equalsIgnoreCase("Yes"))
          {
                  toStop.add("scanToErrorAlerts");
          }


          // Save any new alert settings
          if(!toStart.isEmpty())
          {
            startMonitoring(toStart, device);
          }

          // Remove any alert types user doesn't care about
          if(!toStop.isEmpty())
          {
            stopMonitoring(toStop, device);
          }

          // Now send out any new artifacts that should be shown based on user preferences
          String notifyPopUp = (String)newSettingsValue.get("alertsNotifyPopUp");
          String oldNotifyPopUp = (String)oldSettingsValue.get("alertsNotifyPopUp");
          if (null != notifyPopUp && notifyPopUp.equalsIgnoreCase("Yes"))
          {
            if(null == oldNotifyPopUp)  // User want alerts but wasn't before
            {
              showAllAlerts("alertsNotifyPopUp", device);
            }
          }

          String notifyTaskbarIcon = (String)newSettingsValue.get("alertsNotifySysTrayIcon");
          String oldNotifyTaskbarIcon = (String)oldSettingsValue.get("alertsNotifySysTrayIcon");
          if (null != notifyTaskbarIcon && notifyTaskbarIcon.equalsIgnoreCase("Yes"))
          {
            if(null == oldNotifyTaskbarIcon)  // User want alerts but wasn't before
            {
              showAllAlerts("alertsNotifySysTrayIcon", device);
            }
          }
          // Send alert list to StatusClientMonitor so it will send it out to the servlet context attributes
          fireElementChangeEvent("DevicesWithAlerts", null, getDevicesWithAlerts());
          fireElementChangeEvent("CurrentAlerts", null, getAlerts());
        }  // End else
      }
      catch ( NullPointerException npe )
      {
        DebugOutput.println("NullPointerException caught in elementChange()", 1);
        DebugOutput.println(npe.getMessage(), 1);
        DebugOutput.printStackTrace(npe, 1);
        LogFile.msg("ClientAlerts: " + npe.toString());
      }
      finally
      {
        DebugOutput.println(toString() + " - Exiting elementChange(ElementChangeEvent event)", 1);
      }
    }  // End elementChange()
  }  // End class AlertsSettingsListener


  /**
   * Internal class - DeviceAlertsListener
   *
   * This class listens to changes to the DeviceAlertsHandler for the devices
   * connected to the alerts provided by each of those devices (if they are
   * chosen as an alert by the user).
   *
   **/
  private class DeviceAlertsListener implements ElementChangeListener, IAlertsConstants
  {
    /**
     * Constructor: DeviceAlertsListener
     *
     * Public constructor.
     *
     **/
    public DeviceAlertsListener()
    {

    }  // End DeviceAlertsListener constructor


    /**
     * Method: toString
     *
     * This should print out the unique name of this class for debugging purposes.
     *
     **/
    public String toString()
    {
      return new String("ClientAlerts:DeviceAlertsListener");
    }  // End toString


    /**
     * Method: elementChange
     *
     * ElementChangeListener callback.  Responds to new and cleared alerts from
     * each device that provides alerts to the ClientAlerts object.
     *
     **/
    public void elementChange(ElementChangeEvent ece)
    {
      DebugOutput.println(toString() + " - Entering elementChange(ElementChangeEvent event)", 1);

      try
      {
        //get the name of the parameter sending up through the Event
        String incomingElemName = ece.getElemName();

        String devAddress = null;
        ClientAlertsDevice device = null;

        if (incomingElemName.equalsIgnoreCase("DevStatusReady"))
        {
          DebugOutput.println("ClientAlerts: elementChange: DevStatusReady Event", 1);
          AlertInfo test = (AlertInfo)ece.getNewValue();
          devAddress = test.getDevAddress();
          device = (ClientAlertsDevice) m_devices.get(devAddress);
          Map alertsSettings = device.getAlertsSettings();
          String alertsOnOff = (String)alertsSettings.get("alertsOnOff");

          if(true == isSpoolerEmpty(devAddress))
          {
            DebugOutput.println("Spooler is empty", 1);
            device.setPrinting(false);  // Don't want to listen for alerts until printing starts again

            if(alertsOnOff.equalsIgnoreCase("On"))
            {
              Set alertTypes = new HashSet();

              //want all the supported alert types that we are waiting for/listening for
              alertTypes.add("errorAlerts");
              alertTypes.add("warningAlerts");
              alertTypes.add("supplyAlerts");

              //remove the Alert handlers
              stopMonitoring(alertTypes, device);
            }

            // No other printers printing so tell StatusClient Monitor to stop listening for alerts
            if(false == anyPrintersPrinting())
            {
              m_monitor.reportListenerStatus(m_clientAddress, 1);
            }
            DebugOutput.println("Unregistering for Ready/Idle events", 1);
            Attribute deviceAlertsHandler = device.getDeviceAlertsHandler();
            Set alertType_set = new HashSet();
            alertType_set.add("DevStatusReady");
            //remove the Ready Alert Handler
            deviceAlertsHandler.removeElementChangeListener(m_deviceListener, alertType_set);
          }
          else
          {
            DebugOutput.println("Spooler is not empty", 1);
          }
        } // End if(DevStatusReady)
        else if (incomingElemName.equalsIgnoreCase("Scanning"))
        {
          DebugOutput.println("ClientAlerts: elementChange: DevScanning Event", 1);
          NotificationInfo test = (NotificationInfo)ece.getNewValue();
          devAddress = test.getDevAddress();
          device = (ClientAlertsDevice) m_devices.get(devAddress);
          Map alertsSettings = device.getAlertsSettings();
          String alertsOnOff =(String) alertsSettings.get("alertsOnOff");

          if(0 == test.getStatus())
          {
            if(alertsOnOff.equalsIgnoreCase("On"))
            {
              Set alertTypes = new HashSet();
              alertTypes.add("scanToErrorAlerts");   // Scan error alerts
              //remove the Scanning Alert Handler
              stopMonitoring(alertTypes, device);
            }

            DebugOutput.println("Unregistering for DevScanning events", 3);
            Attribute deviceAlertsHandler = device.getDeviceAlertsHandler();
            Set alertType_set = new HashSet();
            alertType_set.add("Scanning");  // DevScanning
            //remove the Scanning Alert Handler
            deviceAlertsHandler.removeElementChangeListener(m_deviceListener, alertType_set);
          }  // End if(scan completed)
          else
          {
            DebugOutput.println("Registering for DevScanning events", 3);
            scanStarted(devAddress);
          }
        }  // End else if(Scanning)
        else
        {
          //retrieve the ClientAlertsDevice that was passed
          String elemName = incomingElemName;
          Map newValue = (Map)ece.getNewValue();

          // Just get the first one
          String key = (String)newValue.keySet().iterator().next();
          device = (ClientAlertsDevice) m_devices.get(key);
          Set setValue = (Set)newValue.get(key);
          updateAlerts(device, elemName, setValue);
        }  // End else

        // Once the alert information has been updated ...
        fireElementChangeEvent("CurrentAlerts", null, getAlerts());
      }  // End try
      catch(NullPointerException npe)
      {
        DebugOutput.println("NullPointerException caught in elementChange()", 1);
        DebugOutput.println(npe.getMessage(), 1);
        DebugOutput.printStackTrace(npe, 1);
        LogFile.msg("ClientAlerts: " + npe.toString());
      }
      finally
      {
        DebugOutput.println(toString() + " - Exiting elementChange(ElementChangeEvent event)", 1);
      }
    }  // End elementChange
    
    
  }  // End DeviceAlertsListener


  /**
   * Internal class - DeviceNotificationsListener
   *
   * This class listens to changes to the DeviceNotificationsHandler for the devices
   * to notifications provided by each of those devices (if they are
   * chosen as an alert by the user).
   *
   **/
  private class DeviceNotificationsListener implements ElementChangeListener, IAlertsConstants
  {

    /**
     * Constructor: DeviceNotificationsListener
     *
     * Public constructor.
     *
     **/
    public DeviceNotificationsListener()
    {

    }  // End DeviceNotificationsListener constructor


    /**
     * Method: toString
     *
     * This should print out the unique name of this class for debugging purposes.
     *
     **/
    public String toString()
    {
      return new String("ClientAlerts: DeviceNotificationsListener");
    }  // End toString

    /**
      * Method: elementChange
      *
      * ElementChangeListener callback.  Responds to ScanToDeviceDisplay/StartScan events
    */
    public void elementChange(ElementChangeEvent ece)
    {
      try
      {
        String incomingElemName = ece.getElemName();
        if ( incomingElemName.equalsIgnoreCase("ScanToDeviceDisplay") )
        {
        }
      }
      catch(Exception e)
      {
        DebugOutput.println("DeviceNotificationsListener exception: " + e.getMessage(), 1);
      }

    }  // End elementChange
  } // End class DeviceNotificationsListener



  /**
   * Inner class - ClientMonitorListener
   *
   * This class listens to attributes of the StatusClientMonitor.
   *
   **/
  private class ClientMonitorListener implements ElementChangeListener, IAlertsConstants
  {
    /**
     * Constructor: ClientMonitorListener
     *
     * Public constructor
     *
     **/
    public ClientMonitorListener()
    {

    }  // End ClientMonitorListener constructor


    /**
     * Method: toString
     *
     * This should print out the unique name of this class for debugging purposes.
     *
     **/
    public String toString()
    {
      return new String("ClientAlerts:ClientMonitorListener");
    }  // End toString


    /**
     * Method: elementChange
     *
     * ElementChangeListener callback.  Listens to changes in queue status from
     * the StatusClientMonitor for this application.  A change to enumeration will
     * prompt an update of the devices.  A queue status change can result in
     * notifications to the user of paused queues or the starting/completing of
     * a print job (which can turn alerts on or off, depending on whether alerts
     * are on or not and whether alerts are desired for this device).
     *
     **/
    public void elementChange(ElementChangeEvent ece)
    {
      DebugOutput.println(toString() + " - Entering elementChange(ElementChangeEvent event)", 1);

      try
      {
        String statusData = (String)ece.getNewValue();

        if (statusData.equalsIgnoreCase("ENUMERATION_CHANGED"))
        {
          // Enumeration changed so update ClientAlertsDevices
          enumerateDevices();
          fireElementChangeEvent("DevicesWithAlerts", null, getDevicesWithAlerts());
        }
        else if (!statusData.equalsIgnoreCase("DISCONNECTED"))
        {
          String[] properties = new String[4];
          // Lines of the status data: queue status, friendly name, (unused), device address
          int startIndex = 0;
          int endIndex = statusData.indexOf('\n');
          properties[1] = statusData.substring(startIndex, endIndex);
          startIndex = endIndex + 1;
          endIndex = statusData.indexOf('\n', startIndex);
          properties[0] = statusData.substring(startIndex, endIndex);
          startIndex = endIndex + 1;
          endIndex = statusData.indexOf('\n', startIndex);
          properties[3] = statusData.substring(startIndex, endIndex);
          startIndex = endIndex + 1;
          endIndex = statusData.indexOf('\n', startIndex);
          properties[2] = statusData.substring(startIndex, endIndex);

          String queueStatus = properties[1].substring(properties[1].indexOf('=') + 1);
          String friendlyName = properties[0].substring(properties[0].indexOf('=') + 1);
          String devAddress = properties[2].substring(properties[2].indexOf('=') + 1);
          if(devAddress.endsWith(":"))
          {
            devAddress = devAddress.substring(0, devAddress.length() - 1);
          }

          // Check that device address is known
          // This is necessary because queue events are received on all clients (not just queues on this client)
          if (!m_devices.containsKey(devAddress))
          {
            DebugOutput.println("Unknown device - " + devAddress + ".  Ignoring queue status.", 1);
          }
          else
          {
            String oldQueueStatus = (String) m_queueStatus.get(friendlyName);
            if(oldQueueStatus == null)  // New spooler so start idle
            {
              oldQueueStatus = QUEUE_IDLE;
            }
            m_queueStatus.put(friendlyName, queueStatus);
            if(queueStatus.equalsIgnoreCase(QUEUE_PRINTING))
            {
              jobStarted(devAddress, friendlyName);
            }
            else if(queueStatus.equalsIgnoreCase(QUEUE_PAUSED))
            {
              spoolerPaused(devAddress, friendlyName);
            }
            else if(oldQueueStatus.equalsIgnoreCase(QUEUE_PAUSED))
            {
              spoolerUnPaused(devAddress, friendlyName);
            }
          }  // End else
        }  // End else
      }  // End try
      catch(NullPointerException npe)
      {
        DebugOutput.println("NullPointerException caught in elementChange()", 1);
        DebugOutput.println(npe.getMessage(), 1);
        DebugOutput.printStackTrace(npe, 1);
        LogFile.msg("ClientAlerts: " + npe.toString());
      }
      finally
      {
        DebugOutput.println(toString() + " - Exiting elementChange(ElementChangeEvent event)", 1);
      }
    }  // End elementChange
  }  // End class ClientMonitorListener


  /**
   * Internal class - ScanToMainSettingsListener
   *
   * This class listens to changes made to the ScanTo Main Settings page
   *
   **/
  private class ScanToMainSettingsListener implements ElementChangeListener, INotificationsConstants
  {
    public ScanToMainSettingsListener()
    {

    }

     public String toString()
    {
      return new String("ClientNotifications: ScanToMainSettingsListener");
    }

    /**
      * Method: elementChange
      *
      * Listens for changes to the TurnOnScanToDests value
    */
    public void elementChange(ElementChangeEvent ece)
    {
      DebugOutput.println(toString()+" >", 3);

      try
      {
        String elemName = ece.getElemName();
        if( null != elemName )
        {
          Map newSettingsValue = (Map)ece.getNewValue();
          Boolean turnOnScanToDests = (Boolean)newSettingsValue.get("TurnOnScanToDests");

          Device device = m_client.getDevice(elemName);

          Set handlerEvents = new HashSet();

          if(null != device && null != turnOnScanToDests)
          {
            Attribute deviceNotificationsHandler = (DeviceNotificationsHandler)device.getElement("DeviceNotificationsHandler");

            if(true == turnOnScanToDests.booleanValue())
            {
              // user wants ScanToDest notifications listening, check if Alerts are enable for notifications

              // add listeners for ScanToDeviceDisplay
              handlerEvents.add("ScanToDeviceDisplay");
              // add listeners for StartScan for non-networked devices
              if( !ToolboxUtilities.isNetworked(device) )
              {
                handlerEvents.add("StartScan");
              }

              Map settings = (Map)m_settingsAttribute.getElement(elemName);
              if( settings != null )
              {
                String alertsOnOff = (String)settings.get("alertsOnOff");
                String scanToErrorAlerts = (String)settings.get("scanToErrorAlerts");
                if( (null != scanToErrorAlerts) && scanToErrorAlerts.equalsIgnoreCase("Yes") )
                {
                  if( (null != alertsOnOff) && alertsOnOff.equalsIgnoreCase("On") )
                  {
                    deviceNotificationsHandler.addElementChangeListener(m_deviceNotificationsListener, handlerEvents);
                  }
                }
              }
            }
            else
            {
              // user does not want ScanToDest notifications, make sure listeners are removed

              handlerEvents.add("ScanToDeviceDisplay");
              // StartScan is only used for non-networked devices
              if( !ToolboxUtilities.isNetworked(device) )
              {
                handlerEvents.add("StartScan");
              }
              deviceNotificationsHandler.removeElementChangeListener(m_deviceNotificationsListener, handlerEvents);
            }
          }      // End if device && turnOnScanToDests
        }      // End if elemName
      }
      catch(Exception e)
      {
        DebugOutput.println("Exception in elementChange: " + e.getMessage(), 1);
      }
    }
  }      // End class ScanToMainSettingsListener


}  // End class ClientAlerts
