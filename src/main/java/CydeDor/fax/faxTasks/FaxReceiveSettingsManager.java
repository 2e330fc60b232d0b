package CydeDor.fax.faxTasks;

import CydeDor.fax.IFaxConstants;
import CydeDor.fax.faxUploadMgr.IncomingFaxFactory;

import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.INotificationsConstants;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Updates the fax receive settings held in the FaxReceiveSettingsAttribute
 * and persists the fax message display settings.
 */

public class FaxReceiveSettingsManager
  implements IAlertsConstants, INotificationsConstants,
  IFaxConstants, IDevKitConstants, IHWEPConstants {
    
    
    //declare instance fields   
    private Device 						m_currentDevice = null;		
    private Client 						m_currentClient = null;		
    
    /**
     * Default constructor for the FaxReceiveManager object. 
     */
    
    public FaxReceiveSettingsManager() {
    	DebugOutput.println ("Entering default constructor for FaxReceiveManager...", 1);
    	InitializeFaxReceiveSettingsManager();
	}  

    /**
     * Initialize the manager; nothing to do at present.
     */    

	private void InitializeFaxReceiveSettingsManager(){
	}//end InitializeFaxReceiveSettingsManager  

    /**
     * Updates the Fax Receive settings in the attrib
	 * 
 	 * @param client holds the client whose attribute holds the settings
     * @param deviceAddress holds the current IP address of the device
 	 * @param receiveToPC holds a boolean set to true if fax received to PC
 	 * @param faxForward holds a boolean set to true if device forwarding fax to an EMail DL
 	 * @param forwardNumber holds the destination address for the forwarding fax if a fax is being forwarded
 	 * @param masterHostId holds the PC to which the fax is being received and thus the one with the domain agent
     */    
    public FaxReceiveSettings updateSettings(Client client, 
                                 String deviceAddress, 
                                 boolean receiveToPC,
							     boolean faxForward,
							     String forwardNumber,
						    	 String masterHostId){
		//make sure the requested state is legal before applying the new values
		FaxReceiveSettings srs = null;						    
		Map map = null;
 FaxReceiveSettingsAttribute fra = null;
  
        try{

          if(!this.isLegalFaxReceiveState(receiveToPC, faxForward, forwardNumber, masterHostId)){
			throw( new Exception("Illegal state for Fax Receive Settings."));
          }//end if

    	    fra = (FaxReceiveSettingsAttribute) client.getElement("FaxReceiveSettingsAttrib");
			map = (HashMap)fra.getElement(deviceAddress);
			srs = (FaxReceiveSettings) map.get("FaxReceiveSettingsDevData");
         	srs.setReceiveToPC(receiveToPC);
         	srs.setFaxForward(faxForward, forwardNumber);
			srs.setMasterHostID(masterHostId);
 		}catch(Exception e){
 			LogFile.msg("FaxReceiveSettingsManager: "+e.toString());	
 			DebugOutput.println("FaxReceiveSettingsManager: "+e.toString(),1);
        }//end try catch                             
		
 		return(srs);
							     	
    }//end updateSettings
 
    /**
     * Updates the Fax Receive settings in the attrib AND IN THE PERSISTENCE STORE
     * 
	 *
     * @param client holds the client whose attribute holds the settings
 	 * @param clientAddress holds the current IP address of the client
     * @param deviceAddress holds the current IP address of the device
 	 * @param receiveToPC holds a boolean set to true if fax received to PC
 	 * @param faxForward holds a boolean set to true if device forwarding fax to an EMail DL
 	 * @param forwardNumber holds the destination address for the forwarding fax if a fax is being forwarded
 	 * @param masterHostId holds the PC to which the fax is being received and thus the one with the domain agent
	 * @param showPrinted holds the flag indicating if a message for upload requested
	 * @param showUploaded holds the flag indicating if a message for upload done
	 * @param showActivity holds the flag indicating if a message fax success or failure
     */    
    public synchronized void SaveSettings(Client client, 
						       String clientAddress,
                               String deviceAddress, 
                               boolean receiveToPC,
						       boolean faxForward,
							   String forwardNumber,
							   String masterHostId,
							   boolean showPrinted,
							   boolean showUploaded,
							   boolean showActivity){

		Map devPairingsMap = null;

 FaxReceiveSettingsAttribute fra = null;
 FaxReceiveSettings srs = null;
  
        try{

		  if(!this.isLegalFaxReceiveState(receiveToPC, faxForward, forwardNumber, masterHostId)){
			throw( new Exception("Illegal state for Fax Receive Settings."));
		  }//end if


		  fra = (FaxReceiveSettingsAttribute) client.getElement("FaxReceiveSettingsAttrib");

			devPairingsMap = (HashMap) fra.getElement(deviceAddress);
        	srs = (FaxReceiveSettings) devPairingsMap.get("FaxReceiveSettingsDevData");

         	srs.setReceiveToPC(receiveToPC);
         	srs.setFaxForward(faxForward, forwardNumber);

		  // get the current devices status device			
		  Device sysStatusDevice = client.getDevice(deviceAddress);	
		  IncomingFaxFactory iff = (IncomingFaxFactory)sysStatusDevice.getElement("FaxReceive");

		  // if receiving to the PC		  
		  if (receiveToPC) {
            DebugOutput.println("FaxReceiveSettingsManager:  Turning On ReceiveToPC.  Master Host ID = "+masterHostId, 4);
            srs.setMasterHostID(masterHostId);
			iff.initializeFaxUpload(masterHostId);

		  // else stop receiving and clear the master host ID				
		  } else {
            String strMasterHostID = "";
			DebugOutput.println("FaxReceiveSettingsManager:  Shutting off ReceiveToPC.", 4);
            srs.setMasterHostID(strMasterHostID);
            iff.stopFaxUpload();
		  }//end if				
 
          checkAndPersistRecMsgSettings(srs, showPrinted, showUploaded, showActivity, deviceAddress, clientAddress, fra);

        }catch(Exception e){
          LogFile.msg("FaxReceiveSettingsManager: "+e.toString());			
          DebugOutput.println("FaxReceiveSettingsManager: "+e.toString(),1);
        }//end try catch 	
							     	
    }//end SaveSettings

   /**
     * Determines if the requested fax receive state is valid.
	 * 
 	 * @param receiveToPC holds a boolean set to true if fax received to PC
 	 * @param faxForward holds a boolean set to true if device forwarding fax to an EMail DL
 	 * @param forwardNumber holds the destination address for the forwarding fax if a fax is being forwarded
 	 * @param masterHostId holds the PC to which the fax is being received and thus the one with the domain agent
     */    

	public boolean isLegalFaxReceiveState(boolean receiveToPC, 
						    						boolean faxForward,
													String forwardNumber,
													String masterHostId){
		/*
		 * You can not have:
		 *     RecieveToPC AND FaxForward are both true
		 */



		  if ((receiveToPC && faxForward) || 
			 (receiveToPC && masterHostId == null && masterHostId.length() > 0)) {
			
			return false;

		  } else {

           return true;
         }//end if

		

    }//end isLegalFaxReceiveState

  /**
  * Saves each changed message display flag in the settings and the
  * persistence store, and notifies the attribute's listeners of the changes.
  */
  private void checkAndPersistRecMsgSettings(FaxReceiveSettings fes, 
											 boolean strPrnt, 
											 boolean strRcv, 
											 boolean strSndRcv,
											 String deviceAddress,
											 String clientAddress,
											 FaxReceiveSettingsAttribute fra) {

	 boolean boolPrnt = fes.getDisplayMsgWhenFaxPrinted();
	 boolean boolRcv = fes.getDisplayMsgWhenFaxReceived();
	 boolean boolSndRcv = fes.getDisplayMsgWhenFaxActivity();
	
	 Map newMap = new HashMap(); 
	 String devAddr = deviceAddress;
     boolean boolSettingChange = false;
		
	 if(boolPrnt != strPrnt) {

       fes.setDisplayMsgWhenFaxPrinted(strPrnt);
	   Boolean newSetting = new Boolean(strPrnt);
       PersistenceManager.SaveObject("displayMsgWhenFaxPrinted", newSetting, deviceAddress,clientAddress);  
       boolSettingChange = true; 
       newMap.put("displayMsgWhenFaxPrinted",newSetting);
	 }//end if
    
     if(boolRcv != strRcv) {

       fes.setDisplayMsgWhenFaxReceived(strRcv);
	   Boolean newSetting = new Boolean(strRcv);
       PersistenceManager.SaveObject("displayMsgWhenFaxReceived", newSetting, deviceAddress,clientAddress);
	   boolSettingChange = true;
       newMap.put("displayMsgWhenFaxUploaded",newSetting);  
     }//end if
   
     if(boolSndRcv != strSndRcv) {

       fes.setDisplayMsgWhenFaxActivity(strSndRcv);
	   Boolean newSetting = new Boolean(strSndRcv);
       PersistenceManager.SaveObject("displayMsgWhenFaxActivity", newSetting, deviceAddress,clientAddress); 
       boolSettingChange = true;
       newMap.put("displayMsgWhenFaxSentReceived",newSetting); 
     }//end if

     if(boolSettingChange){
       newMap.put("Address",devAddr);
       fra.messageSettingsChange(devAddr, null, newMap);
     }//end if

  }//end checkAndPersistRecMsgSettings
}//end FaxReceiveSettingsManager
