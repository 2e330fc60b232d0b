/*
 * Supplies the alert mask names a test page sends, as iterators over sets of short names. The
 * one-argument constructor fills four fixed sets (error, supply, scan, fax) read through
 * getMasksIterator(String); the two-argument constructor fills one set for a single alert
 * category, read through getMasksIterator(), so each instance is read with the iterator matching
 * its constructor. Every stored name is the part after the last dot of a qualified name, and
 * because the sets are HashSets, duplicates collapse and iteration order is not fixed.
 */
package com.hp.webapp.tablerock.alertDialogTester;

import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.INotificationsConstants;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.XMLAttribute;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Collects the alert mask names for a device model, either from fixed lists
*   or from the model's static.xml file
*/

public class AlertsMasks implements  IAlertsConstants, INotificationsConstants {
	/**
	 * These four sets are created only by the one-argument constructor and stay null after the
	 * other one.
	 */
	private Set errorAlertsMasksSet = null;
	private Set supplyAlertsMasksSet = null;
	private Set scanToAlertsMasksSet = null;
	private Set faxNotificationsSet = null;
	private String deviceModel = null;
	/**
	 * Created only by the two-argument constructor.
	 */
	private Set AlertsMasksSet = null;
	/**
	 * Prefix for the model's static.xml path; the two-argument constructor appends a model folder
	 * and file name.
	 */
	private StringBuffer staticXMLpath = new StringBuffer("products/");
	
	public AlertsMasks(String deviceModel){
		this.deviceModel = deviceModel;
		errorAlertsMasksSet = new HashSet();
		supplyAlertsMasksSet = new HashSet();
		scanToAlertsMasksSet = new HashSet();
		faxNotificationsSet = new HashSet();
		
		// Each qualified name is cut after its last dot, so
		// PrinterAlertsSupport.PrintInsufficientMemory is stored as PrintInsufficientMemory.
		errorAlertsMasksSet.add("PrinterAlertsSupport.PrintInsufficientMemory".substring("PrinterAlertsSupport.PrintInsufficientMemory".lastIndexOf('.') +1));
		errorAlertsMasksSet.add("PrinterAlertsSupport.PrintManualFeedMode".substring("PrinterAlertsSupport.PrintManualFeedMode".lastIndexOf('.') +1));
		errorAlertsMasksSet.add("PrinterAlertsSupport.PrintEngineMispick".substring("PrinterAlertsSupport.PrintEngineMispick".lastIndexOf('.') +1));
		errorAlertsMasksSet.add("PrinterAlertsSupport.PrintEnginePaperJam".substring("PrinterAlertsSupport.PrintEnginePaperJam".lastIndexOf('.') +1));
		errorAlertsMasksSet.add("PrinterAlertsSupport.PrintEngineDoorOpen".substring("PrinterAlertsSupport.PrintEngineDoorOpen".lastIndexOf('.') +1));
		errorAlertsMasksSet.add("PrinterAlertsSupport.PrintEnginePaperOut".substring("PrinterAlertsSupport.PrintEnginePaperOut".lastIndexOf('.') +1));
		errorAlertsMasksSet.add("PrinterAlertsSupport.PrintEngineCartridgeMissing".substring("PrinterAlertsSupport.PrintEngineCartridgeMissing".lastIndexOf('.') +1));
		
		// Only the last segment is kept, so the double dot has no effect: the stored names are
		// ADFDoorOpen, ADFJam and ADFMispick.
		scanToAlertsMasksSet.add("AlertTree.Alerts..ScanToAlerts.ADFDoorOpen".substring("AlertTree.Alerts..ScanToAlerts.ADFDoorOpen".lastIndexOf('.') +1));
		scanToAlertsMasksSet.add("AlertTree.Alerts..ScanToAlerts.ADFJam".substring("AlertTree.Alerts..ScanToAlerts.ADFJam".lastIndexOf('.') +1));
		scanToAlertsMasksSet.add("AlertTree.Alerts..ScanToAlerts.ADFMispick".substring("AlertTree.Alerts..ScanToAlerts.ADFMispick".lastIndexOf('.') +1));

		faxNotificationsSet.add("FaxUploaded");
		faxNotificationsSet.add("FaxPrinted");
		// With no dot, lastIndexOf returns -1, substring(0) keeps the whole name.
		faxNotificationsSet.add("FaxLogChangeIndicator".substring("FaxLogChangeIndicator".lastIndexOf('.') +1));
		
		// Three-part names keep only the final part, for example BlackCartridgeLow.
		supplyAlertsMasksSet.add("SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow".substring("SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow".lastIndexOf('.') +1));	
		supplyAlertsMasksSet.add("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected".substring("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected".lastIndexOf('.') +1));
		supplyAlertsMasksSet.add("SPS_AlertsSupport.SupplyMemoryMissing.BlackCartridgeMemoryMissing".substring("SPS_AlertsSupport.SupplyMemoryMissing.BlackCartridgeMemoryMissing".lastIndexOf('.') +1));
		supplyAlertsMasksSet.add("SPS_AlertsSupport.SupplyMemoryError.BlackCartridgeMemoryError".substring("SPS_AlertsSupport.SupplyMemoryError.BlackCartridgeMemoryError".lastIndexOf('.') +1));
		
	}
	public AlertsMasks(String deviceModel,String alertGroup){
		this.deviceModel = deviceModel;
		// A model that matches none of the branches falls back to the same file as the second
		// branch.
		if(deviceModel.equalsIgnoreCase("hp Color LaserJet 3700")) {
			staticXMLpath.append("hp_color_LaserJet_3700/static.xml"); 
		}else if(deviceModel.equalsIgnoreCase("hp Color LaserJet 3500")) {
			staticXMLpath.append("hp_color_LaserJet_3500/static.xml"); 
		}else if(deviceModel.equalsIgnoreCase("hp LaserJet 9055")) {
			staticXMLpath.append("jalsaZo/static.xml"); 
		}else if(deviceModel.equalsIgnoreCase("hp LaserJet 9065")) {
			staticXMLpath.append("jalbeVo/static.xml"); 
		}else if(deviceModel.equalsIgnoreCase("hp color LaserJet 4650")) {
			staticXMLpath.append("lanteMex/static.xml"); 
		}else staticXMLpath.append("hp_color_LaserJet_3500/static.xml"); 
		
		String searchString, result;
		
		
		AlertsMasksSet = new HashSet();
		// The two general categories use fixed lists equal to the error and supply sets of the
		// other constructor; any other category is read from the model's XML.
		if(alertGroup.equalsIgnoreCase("PrinterAlertsSupport")){			
			AlertsMasksSet.add("PrinterAlertsSupport.PrintInsufficientMemory".substring("PrinterAlertsSupport.PrintInsufficientMemory".lastIndexOf('.') +1));
			AlertsMasksSet.add("PrinterAlertsSupport.PrintManualFeedMode".substring("PrinterAlertsSupport.PrintManualFeedMode".lastIndexOf('.') +1));
			AlertsMasksSet.add("PrinterAlertsSupport.PrintEngineMispick".substring("PrinterAlertsSupport.PrintEngineMispick".lastIndexOf('.') +1));
			AlertsMasksSet.add("PrinterAlertsSupport.PrintEnginePaperJam".substring("PrinterAlertsSupport.PrintEnginePaperJam".lastIndexOf('.') +1));
			AlertsMasksSet.add("PrinterAlertsSupport.PrintEngineDoorOpen".substring("PrinterAlertsSupport.PrintEngineDoorOpen".lastIndexOf('.') +1));
			AlertsMasksSet.add("PrinterAlertsSupport.PrintEnginePaperOut".substring("PrinterAlertsSupport.PrintEnginePaperOut".lastIndexOf('.') +1));
			AlertsMasksSet.add("PrinterAlertsSupport.PrintEngineCartridgeMissing".substring("PrinterAlertsSupport.PrintEngineCartridgeMissing".lastIndexOf('.') +1));
		}else if(alertGroup.equalsIgnoreCase("EmailAddressAlertsSupport")){
			AlertsMasksSet.add("SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow".substring("SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow".lastIndexOf('.') +1));	
			AlertsMasksSet.add("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected".substring("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected".lastIndexOf('.') +1));
			AlertsMasksSet.add("SPS_AlertsSupport.SupplyMemoryMissing.BlackCartridgeMemoryMissing".substring("SPS_AlertsSupport.SupplyMemoryMissing.BlackCartridgeMemoryMissing".lastIndexOf('.') +1));
			AlertsMasksSet.add("SPS_AlertsSupport.SupplyMemoryError.BlackCartridgeMemoryError".substring("SPS_AlertsSupport.SupplyMemoryError.BlackCartridgeMemoryError".lastIndexOf('.') +1));
		}else{

			// Names under the category are reduced to their last segment, skipping null and empty
			// entries; the built path is used only here.
			Attribute staticXML = new XMLAttribute(staticXMLpath.toString());
			Iterator iter = staticXML.getNameIterator(alertGroup);
			
			while(iter.hasNext()){
            	searchString = (String)iter.next();
    			if((searchString != null) && !(searchString.equalsIgnoreCase(""))){
    				result = searchString.substring(searchString.lastIndexOf('.') + 1);
        			AlertsMasksSet.add(result);
    			}
			}
		}
		
	}
	/**
	 * Error masks are returned for any model, while supply, scan and fax masks are returned only
	 * for the model named in their branch; every other combination returns null, so callers check
	 * the model first, as doStartTag does.
	 */
	public Iterator getMasksIterator(String alertData){
		Iterator itor = null;
		if(alertData.equalsIgnoreCase("errorAlerts")) return errorAlertsMasksSet.iterator();
		else if (alertData.equalsIgnoreCase("supplyAlerts")&&deviceModel.equalsIgnoreCase("hp LaserJet 1300")) 
				itor = supplyAlertsMasksSet.iterator();
		else if(alertData.equalsIgnoreCase("scanToErrorAlerts")&&deviceModel.equalsIgnoreCase("hp LaserJet bfi"))
			return scanToAlertsMasksSet.iterator();
		else if(alertData.equalsIgnoreCase("FaxNotifications")&&deviceModel.equalsIgnoreCase("hp LaserJet bfi"))
			return faxNotificationsSet.iterator();
		else return null;
		
        // Reached only from the supply branch; the other branches return directly.
        return itor;	
	}
	/**
	 * Meant for instances built by the two-argument constructor, which fills this set.
	 */
	public Iterator getMasksIterator(){
	   return AlertsMasksSet.iterator();	
	}
}
