package CydeDor.fax.faxTasks;

import CydeDor.fax.IFaxConstants;
import CydeDor.fax.faxUploadMgr.IncomingFaxFactory;
import CydeDor.notifications.FaxReceiveNotificationInfo;

import com.hp.webapp.tablerock.DeviceNotificationsHandler;
import com.hp.webapp.tablerock.DevicePollingMasterSwitchManager;
import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.INotificationsConstants;
import com.hp.webapp.tablerock.StatusClientMonitor;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

/*
 * This attribute holds, keyed by device address, a map for each device that
 * supports fax receive settings.  Each map contains the message display flags
 * and the FaxReceiveSettings object for that device.
 */

public class FaxReceiveSettingsAttribute extends Attribute
	implements ElementChangeListener, INotificationsConstants, IFaxConstants, IHWEPConstants 
{


//  private fields
	private ServletContext          m_servletContext;
	private Client 					m_theClient = null;
    private String                  m_clientAddress = null;
	private StatusClientMonitor     m_monitor;
	private ClientMonitorListener   m_clientMonitorListener;
	private boolean                 m_firstTimeInitComplete = false;
    private boolean                 m_DisplayMsgWhenFaxPrinted;
    private boolean                 m_DisplayMsgWhenFaxUploaded;
    private boolean                 m_DisplayMsgWhenFaxSentReceived;	


   public FaxReceiveSettingsAttribute(Client client, ContextWrapper context) throws EnumerationException {

     	Set s = new HashSet();
       	DebugOutput.println("FaxReceiveSettingsAttribute: entering constructor...", 3);
    	m_servletContext = context.getContext();
    	m_theClient = client;
        m_clientAddress = (String) m_theClient.getElement("ClientName");
    	m_monitor = (StatusClientMonitor) m_servletContext.getAttribute("StatClientMonitor");


    	m_clientMonitorListener = new ClientMonitorListener();
    	/*
    	 * Attach to the monitor for enumeration changed.
    	 */
    	try {
    		s.add(m_clientAddress);
    		((ElementChangeHandler)m_monitor).addElementChangeListener(m_clientMonitorListener, s);
    		enumerateSettings();

    	} catch (ElementChangeListenerException elce) {
			DebugOutput.println("ElementChangeListenerException caught in FaxReceiveSettingsAttribute Constructor", 1);
			DebugOutput.println(elce.getMessage(),1);
			DebugOutput.printStackTrace(elce, 1);
			LogFile.msg("FaxReceiveSettingsAttribute: "+elce.toString());			
    	} catch (NullPointerException npe) {
			DebugOutput.println("NullPointerException caught in FaxReceiveSettingsAttribute Constructor", 1);
			DebugOutput.println(npe.getMessage(),1);
			DebugOutput.printStackTrace(npe, 1);
			LogFile.msg("FaxReceiveSettingsAttribute: "+npe.toString());
		}	
       	DebugOutput.println("FaxReceiveSettingsAttribute: ...exiting constructor", 3);
   }

/**
 * Enumerate the devices, get their Fax Receive settings and record them.
 */
   public void enumerateSettings() {

      Iterator     it;
      String       deviceAddress = null;
      FaxReceiveSettings deviceSettings = null;
      Set  s = new HashSet();

	  Device nextDevice = null;
      /*
       * Drop the old registrations before enumerating again.
       */
      if(m_firstTimeInitComplete){
        unregisterAllNotifications();
      }//end if

      try {
         it = m_theClient.Enumerate(null);
         /*
          * Get the device addresses and record the settings of
          * each fax receive capable device.
          */
         s.clear();
		 while (it.hasNext()) {
			deviceAddress = (String) it.next();
			/*
			 * Get the next device and if it supports fax receive settings,
			 * add it to the Attribute.
			 */
			try{
			  nextDevice = (Device) m_theClient.getDevice(deviceAddress);	
			}catch(EnumerationException ee){
      		  DebugOutput.println("FaxReceiveSettingsAttribute: "+ee.toString(), 1);
			  LogFile.msg(ee.toString());
			}

			
			Boolean isStatusDevice = (Boolean) nextDevice.getElement("supportsFaxReceiveSettings");
  
			if (isStatusDevice != null && isStatusDevice.booleanValue()) { 
			  Map map = new HashMap(); 
			
			  // get the settings for this device and parse its results 
			  deviceSettings = getDeviceSettings(m_clientAddress, deviceAddress, nextDevice);
			
                  // get the initialization status to see if we got anything back for this device
   			  if (deviceSettings.isInitialized()) {
             		map.put ("displayMsgWhenFaxPrinted", new Boolean(deviceSettings.getDisplayMsgWhenFaxPrinted()));
             		map.put ("displayMsgWhenFaxUploaded", new Boolean(deviceSettings.getDisplayMsgWhenFaxReceived()));
             		map.put ("displayMsgWhenFaxSentReceived", new Boolean(deviceSettings.getDisplayMsgWhenFaxActivity()));
				  map.put ("FaxReceiveSettingsDevData", deviceSettings);
                  populateAttribute(deviceAddress, map);

				  /*
				   * Start or stop fax upload polling to match the receive to PC setting.
				   */

				  setInitialUploadPollingState(deviceSettings, nextDevice);


				  s.add(deviceAddress);
				  registerForDeviceNotifications(nextDevice);
             
				
				}
		    }
          }//end while
          if(!s.isEmpty()){
            registerForMasterSwitchNotifications(s);	
			m_firstTimeInitComplete = true;
          }//end if

        } catch (EnumerationException ee) {	        	
           DebugOutput.println(ee.getLocalizedMessage(),1);
      	   LogFile.msg(toString()+ee.toString());
        }//end try

   }                                          
        
/**
 * Fires an element change event so listeners learn that the message
 * settings of a device have changed.
 * 
 * @param eventElemName holds the element name of the event
 * @param eventOldValue holds the old value of the event
 * @param eventNewValue holds the new value of the event
 */
   public void messageSettingsChange(String eventElemName,
								  Map eventOldValue, 
								  Map eventNewValue) {
	/*            
	* Fire an element change event so everyone else knows about the change
	*/
	
	DebugOutput.println("FaxReceiveSettingsAttribute:  message settings have changed: eventElemName = " + eventElemName, 4);
	DebugOutput.println("FaxReceiveSettingsAttribute:  eventNewValue = " + eventNewValue.toString(), 4);
	
	fireElementChangeEvent(eventElemName, eventOldValue, eventNewValue);
	
   }//end messageSettingsChange
    
/**
 * Store the settings map of a device in the attribute.
 *
 */
   private void populateAttribute(String deviceAddress, Map map){
   	setElement(deviceAddress, map);		
   }//end of populateAttribute


/**
 * This updates our local copies of the fax settings and returns a copy
 * of the device's settings.
 * 
 * @param clientAddress holds the current IP address of this client
 * @param deviceAddress holds the current IP address of the device
 * @param dev is the current status device so we can get the settings for this device
 */
  private FaxReceiveSettings getDeviceSettings(String clientAddress, String deviceAddress, Device dev) {

	/*
	 * FaxReceiveSettings is our local class to keep the device's objects together
	 */
  	FaxReceiveSettings deviceSettings = new FaxReceiveSettings();

	new ProcessFaxTask(clientAddress, deviceAddress, dev, deviceSettings);

	m_DisplayMsgWhenFaxPrinted = deviceSettings.getDisplayMsgWhenFaxPrinted();
	m_DisplayMsgWhenFaxUploaded = deviceSettings.getDisplayMsgWhenFaxReceived();
	m_DisplayMsgWhenFaxSentReceived = deviceSettings.getDisplayMsgWhenFaxActivity();
  	return deviceSettings;

  }//end of getDeviceSettings



  private void setInitialUploadPollingState(FaxReceiveSettings fes, Device nextDevice){
    IncomingFaxFactory iff = (IncomingFaxFactory)nextDevice.getElement("FaxReceive");
    if(fes.getReceiveToPC()){
      iff.initializeFaxUpload(fes.getMasterHostID());
    }else{
      iff.stopFaxUpload();
    }//end if
	
  }//end setInitialUploadPollingState

/**
  *This should only be called when we initialize and only on fax enabled devices!!!
  *
  *@param dev is the device object associated with this attrib
  */
  private void registerForDeviceNotifications(Device dev){

    DeviceNotificationsHandler dnh = null;
    Set eventSet = null;	

    dnh = (DeviceNotificationsHandler)dev.getElement("DeviceNotificationsHandler");
    eventSet = new HashSet();
    
    eventSet.add("FaxMasterHostIDChanged");
      try {
        if(dev != null && dnh != null){
          Map returnMap = dnh.addElementChangeListener(this, eventSet);	
          if(returnMap != null){
            DebugOutput.println("FaxReceiveSettingsAttribute: registerForDeviceNotifications() - returnMap not null", 3);	
          }//end if
          
        }//end if
      }catch (ElementChangeListenerException e) {
            DebugOutput.println("FaxReceiveSettingsAttribute: registerForDeviceNotifications() - "+e.toString(), 1);
            LogFile.msg(e.toString());
      } catch (Exception ee){
            DebugOutput.println("FaxReceiveSettingsAttribute: registerForDeviceNotifications() - "+ee.toString(), 1);
            LogFile.msg(ee.toString());
      }//end try catch  

  }//end registerForDeviceNotifications

/**
  *This should only be called when we initialize and only on fax enabled devices!!!
  *
  *@param s holds the addresses of the fax enabled devices
  */
  private void registerForMasterSwitchNotifications(Set s){

    DevicePollingMasterSwitchManager dpmsm = null;

    dpmsm = (DevicePollingMasterSwitchManager)m_theClient.getElement("DevicePollingMasterSwitchObject");
 
    
      try {
        if(dpmsm != null){
   
          Map returnMap = dpmsm.addElementChangeListener(this, s);	
          if(returnMap != null){
            DebugOutput.println("FaxReceiveSettingsAttribute: registerForMasterSwitchNotifications() - returnMap not null", 3);	
          }//end if
          
        }//end if
      }catch (ElementChangeListenerException e) {
            DebugOutput.println("FaxReceiveSettingsAttribute: registerForMasterSwitchNotifications() - "+e.toString(), 1);
            LogFile.msg(e.toString());
      } catch (Exception ee){
            DebugOutput.println("FaxReceiveSettingsAttribute: registerForMasterSwitchNotifications() - "+ee.toString(), 1);
            LogFile.msg(ee.toString());
      }//end try catch  

  }//end registerForMasterSwitchNotifications


/**
 * Handles master host ID changes reported by a device and device
 * polling on/off changes reported by the master switch.
 */
 public void elementChange(ElementChangeEvent event) {

   if("FaxMasterHostIDChanged".equals(event.getElemName())){

     DebugOutput.println("FaxReceiveSettingsAttribute elementChange() called: - FaxMasterHostIDChanged", 3);
     processMasterHostIDChange(event);

   }else if(event.getElemName()!= null){

       String strDevAddr = null;
       Map oldValue = null;
       Map newValue = null;
	   Boolean bNewPollingEnabled1 = null;
	   Boolean bOldPollingEnabled1 = null;


       strDevAddr = (String)event.getElemName();
       oldValue = (Map)event.getOldValue();
       newValue = (Map)event.getNewValue();

       bNewPollingEnabled1 = (Boolean)newValue.get("turnOnOffDevicePolling");

	   if(bNewPollingEnabled1 != null){
         DebugOutput.println("FaxReceiveSettingsAttribute elementChange() called: - TurnOnOffDevicePolling", 3);
         bOldPollingEnabled1 = (Boolean)oldValue.get("turnOnOffDevicePolling");

		 processOnOffDevicePollingChange(strDevAddr, bOldPollingEnabled1.booleanValue(), bNewPollingEnabled1.booleanValue());

	   }//end if
       DebugOutput.println("FaxReceiveSettingsAttribute elementChange() called: - TurnOnOffDevicePolling", 3);

   }else{
      DebugOutput.println("FaxReceiveSettingsAttribute elementChange() called: - UNRECOGNIZED EVENT", 3);
   }//end if
 }//end elementChange


 /**
 *This gets called from the <code>elementChange</code> method to handle a change of the master host ID for a device.
 *
 */
  private void processMasterHostIDChange(ElementChangeEvent event){
    FaxReceiveNotificationInfo frni = null;
    Device devReport = null;
    String devAddr = null;
    String mHostIDReport = null;

    frni = (FaxReceiveNotificationInfo)event.getNewValue();
    devAddr = frni.getDevAddress();
    mHostIDReport = frni.getMasterHostID();
    DebugOutput.println("FaxReceiveSettingsAttribute processMasterHostIDChange() called: masterHostID = "+mHostIDReport, 3);

    try{
      devReport = (Device)m_theClient.getDevice(devAddr);
      IncomingFaxFactory iff = (IncomingFaxFactory)devReport.getElement("FaxReceive");

      if(mHostIDReport != null){
        iff.initializeFaxUpload(mHostIDReport);
      }else{
        iff.stopFaxUpload();
      }//end if


    }catch(EnumerationException ee){
        DebugOutput.println("FaxReceiveSettingsAttribute: "+ee.toString(), 1);
        LogFile.msg(ee.toString());		
    }//end try catch

  }//end of processMasterHostIDChange

 /**
 *This gets called from the <code>elementChange</code> method to handle device polling being turned on or off for a device.
 *
 */
  private void processOnOffDevicePollingChange(String strDevAddr, boolean bOldPollingEnabled, boolean bNewPollingEnabled){

	Device theDevice = null;

	DebugOutput.println("FaxReceiveSettingsAttribute processOnOffDevicePollingChange() called: ", 3);
	
	if(bOldPollingEnabled && !bNewPollingEnabled){
	  try{
	    theDevice = (Device)m_theClient.getDevice(strDevAddr);	

		Boolean isStatusDevice = (Boolean) theDevice.getElement("supportsFaxReceiveSettings");
		if(isStatusDevice != null && isStatusDevice.booleanValue()){
			
          DeviceNotificationsHandler dnh = null;
          Set eventSet = null;
		  dnh = (DeviceNotificationsHandler)theDevice.getElement("DeviceNotificationsHandler");

          eventSet = new HashSet();
    
          eventSet.add("FaxMasterHostIDChanged");
		  if(dnh != null){
		    dnh.removeElementChangeListener(this, eventSet);
		  }//end if
		}//end if


        IncomingFaxFactory iff = (IncomingFaxFactory)theDevice.getElement("FaxReceive");

	    if(iff != null){
          iff.stopFaxUpload();
        }//end if
        new ProcessFaxTask().shutOffReceiveToPCAtDevice(theDevice);
      }catch(EnumerationException ee){
        DebugOutput.println("FaxReceiveSettingsAttribute: "+ee.toString(), 1);
 	    LogFile.msg(ee.toString());
      }//end try catch
	}//end if

  }//end processOnOffDevicePollingChange

/**
 * Removes this attribute's listeners from the fax receive capable devices
 * and from the device polling master switch.
 */
   private void unregisterAllNotifications() {

      Iterator     it;
      String       deviceAddress = null;
      Set  s = new HashSet();

	  Device nextDevice = null;

      try {
         it = m_theClient.Enumerate(null);
         s.clear();
		 while (it.hasNext()) {
			deviceAddress = (String) it.next();
			try{
			  nextDevice = (Device) m_theClient.getDevice(deviceAddress);	
			}catch(EnumerationException ee){
      		  DebugOutput.println("FaxReceiveSettingsAttribute: "+ee.toString(), 1);
			  LogFile.msg(ee.toString());
			}

			Boolean isStatusDevice = (Boolean) nextDevice.getElement("supportsFaxReceiveSettings");

			if (isStatusDevice != null && isStatusDevice.booleanValue()) {
              DeviceNotificationsHandler dnh = null;
              Set eventSet = null;
			  dnh = (DeviceNotificationsHandler)nextDevice.getElement("DeviceNotificationsHandler");

              eventSet = new HashSet();

              eventSet.add("FaxMasterHostIDChanged");
			  if(dnh != null){
			    dnh.removeElementChangeListener(this, eventSet);
			  }//end if
			  s.add(deviceAddress);
			}//end if

			if(!s.isEmpty()){
			  DevicePollingMasterSwitchManager dpmsm = (DevicePollingMasterSwitchManager)m_theClient.getElement("DevicePollingMasterSwitchObject");
			  if(dpmsm != null){
			    dpmsm.removeElementChangeListener(this, s);
			  }//end if
			}//end if
          }//end while

        } catch (EnumerationException ee) {
           DebugOutput.println(ee.getLocalizedMessage(),1);
      	   LogFile.msg(toString()+ee.toString());
        }//end try

   }//end unregisterAllNotifications

/**
 * This class listens for "Enumeration Changed".
 */
   private class ClientMonitorListener
      implements ElementChangeListener, IAlertsConstants {

	  /*
	   * Constructor
	   */
      public ClientMonitorListener ()
        {        	            
        }
   
    public String toString () {
      return ( new String ("FaxReceiveSettingsAttribute:ClientMonitorListener"));
    }

    public void elementChange(ElementChangeEvent event) {

      DebugOutput.println(this.toString()+" - Entering elementChange(ElementChangeEvent event)", 3);

      try {
         if (((String) event.getNewValue()).equalsIgnoreCase("ENUMERATION_CHANGED") || m_firstTimeInitComplete == false) {
                   enumerateSettings();
         }//end if
      } catch (NullPointerException npe) {
			DebugOutput.println("NullPointerException caught in elementChange()", 3);
			DebugOutput.println(npe.getMessage(),1);
			DebugOutput.printStackTrace(npe, 1);
			LogFile.msg("ClientAlerts: "+npe.toString());
      } finally {
			DebugOutput.println(this.toString()+" - Exiting elementChange(ElementChangeEvent event)", 3);
	  }
    }//end elementChange
  }//end private ClientMonitorListener


/**
 * Duplication is not supported.
 *
 * @return null.
 */
   public Attribute duplicate () {
   	return ( null);
   }


/**
 * Return a string describing the attribute.
 *
 * @return String description.
 */
   public String toString () {
      return ( "AlertsSettingsAttribute object");
   }
}//end class FaxReceiveSettingsAttribute
