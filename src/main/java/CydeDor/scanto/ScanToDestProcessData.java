package CydeDor.scanto;

import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.INotificationsConstants;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class ScanToDestProcessData implements IHWEPConstants, INotificationsConstants, java.io.Serializable {
    private String entryName;
    private String destTarget;
    private String displayName;
    private String prefixedDisplayName;
    private String hostName;
    private String entriesToDelete;
    private String tokenSeparator;
    private String scanToType;      
    private String requestType;
    private int entryNumber;
    private int errorCode;

    private String m_position;
    private String m_category;
    private String deviceAddress;
    private String clientAddress;

    private javax.servlet.http.HttpServletRequest request;
    private javax.servlet.http.HttpSession session;
    private javax.servlet.ServletContext servletContext;

    private java.awt.event.ActionEvent event;
    private String archiveFolderPath;

    private String hostID;
    private String hostUser;

    private String emptyString = "";
        
    /**
     *   Constructor.
     */     
     public ScanToDestProcessData(String clientAddress, String deviceAddress) {
        emptyString = "";
        destTarget = emptyString;
        displayName = emptyString;
        prefixedDisplayName = emptyString;
        entryName = emptyString;
        scanToType = emptyString;
                    
        this.deviceAddress = deviceAddress;
        this.clientAddress = clientAddress;
        hostID = clientAddress;
        errorCode = 0;
        scanToType = String.valueOf(0);
        requestType = String.valueOf(99);
        PersistenceManager.SaveObject("ScanToDestProcessDataKey", this, deviceAddress, clientAddress);
     }
  
    /**
     *  @return the entry(s) for S2A.
     */     
    public static Map getScanToEntryInfoMap(String deviceAddress, String clientAddress) {
        HashMap scanToEntryInfoMap = null;
        scanToEntryInfoMap = (HashMap) PersistenceManager.GetObject("ScanToInfoMapObject", deviceAddress, clientAddress);
        if ( null == scanToEntryInfoMap ) {
            scanToEntryInfoMap = new HashMap();
            PersistenceManager.SaveObject("ScanToInfoMapObject", scanToEntryInfoMap, deviceAddress, clientAddress);
        }      
        return scanToEntryInfoMap;
    }
    /**
     *  @return the map from prefixed display names to display names.
     */     
    public static Map getPrefixedDisplayNameMap(String deviceAddress, String clientAddress) {
        HashMap scanToEntryInfoMap = null;
        scanToEntryInfoMap = (HashMap) PersistenceManager.GetObject("PrefixedDisplayNameKey", deviceAddress, clientAddress);
        if ( null == scanToEntryInfoMap ) {
            scanToEntryInfoMap = new HashMap();
            PersistenceManager.SaveObject("PrefixedDisplayNameKey", scanToEntryInfoMap, deviceAddress, clientAddress);
        }
        return scanToEntryInfoMap;
    }
    
    /**
     *  @param mapKey - text entry used as the key in the map, and required to be unique
     *
     *  @return boolean true if the key already exists, caller needs to not add the entry; false if it is unique
     */         
    boolean isExistsMapKey(String mapKey) {
        HashMap scanToEntryInfoMap = (HashMap) PersistenceManager.GetObject("ScanToInfoMapObject", deviceAddress, clientAddress);
        if(scanToEntryInfoMap.containsKey(mapKey)){
            StringBuffer buf = new StringBuffer(this.toString() + ": the display name, " + mapKey + ", already exists. Select a different name");
            DebugOutput.println(buf.toString(), 3);
            buf.delete(0, buf.capacity());
            buf.append(this.toString() + ": displayName=" + displayName + ", destTarget=" + destTarget + ", entryName=" + entryName);
            DebugOutput.println(buf.toString(), 3);
            return true;
        }
        else{
            return false;
        }
    }

    /**
     *  Add an entry, unless an entry with the same display name already exists.
     *  Remote entries are registered under "hostName:displayName".
     *
     * @param entryName - name of the entry
     * @param destTarget - destination of the entry
     * @param displayName - display name, used as the key of the entry
     * @param hostName - host name, prefixed to the display name for remote entries
     * @param scanToType - integer indicating the context when entry is added
     * @param dssSetup - setup object the destination is added to
     *
     * @return Nothing.
     */
    public void addEntry(String entryName, String destTarget,
                            String displayName, String hostName,
                            int scanToType, ScanToDeviceSetup dssSetup) {
        HashMap scanToEntryInfoMap = (HashMap) getScanToEntryInfoMap(deviceAddress, clientAddress);
        HashMap prefixedDisplayNameMap = (HashMap) getPrefixedDisplayNameMap(deviceAddress, clientAddress);
        if ( isExistsMapKey( displayName ) ){
            errorCode = 10; // duplicate entry
            return;
        }
        scanToEntryInfoMap.put(displayName, new ScanToEntryInfo(entryName,destTarget,displayName,hostName,scanToType));
        if (null == hostName || 0 >= hostName.length() ) {
            prefixedDisplayNameMap.put(displayName, displayName);
        } else {
            prefixedDisplayNameMap.put((hostName + ":" + displayName), displayName);
        }
        
        PersistenceManager.SaveObject("ScanToInfoMapObject", scanToEntryInfoMap, deviceAddress, clientAddress);
        PersistenceManager.SaveObject("PrefixedDisplayNameKey", prefixedDisplayNameMap, deviceAddress, clientAddress);

        if (null == hostName || 0 >= hostName.length() ) {
            dssSetup.addDestination(displayName, hostID);
        } else {
            dssSetup.addDestination((hostName + ":" + displayName), hostID);
        }
        resetErrorCode();
    }  

    /**
     *  Remove selected entries.
     *  Entries are given by their prefixed display names.
     *
     * @param entriesToDelete - all of the entries selected by the user, delimited by tokenSeparator
     * @param tokenSeparator - delimiter used in the entriesToDelete value, "^" if null
     * @param dssSetup - setup object the destinations are deleted from
     *
     * @return Nothing.
     */
    void deleteEntries(String entriesToDelete, String tokenSeparator, ScanToDeviceSetup dssSetup) {
        HashMap scanToEntryInfoMap = (HashMap) getScanToEntryInfoMap(deviceAddress, clientAddress);
        HashMap prefixedDisplayNameMap = (HashMap) getPrefixedDisplayNameMap(deviceAddress, clientAddress);
        Set erasureVectors = new HashSet();
        if (null==tokenSeparator){
            tokenSeparator = "^";
        }
        if(null==entriesToDelete){
            errorCode = 11; // missing parameter
            DebugOutput.println("ProcessScanToDest: deleteEntries: parameter is null", 1);
            return;   
        }
        StringTokenizer st = new StringTokenizer(entriesToDelete, tokenSeparator);

        StringBuffer buf = null;

        String key = null;
        String name = null;
          
        while (st.hasMoreTokens()){
            key = st.nextToken();
            name = (String) prefixedDisplayNameMap.get(key);
            erasureVectors.add(key);
            buf = new StringBuffer("Entry to remove: " + key + ", just displayName = " + name);
            DebugOutput.println(buf.toString(), 3);
            scanToEntryInfoMap.remove(name);
            prefixedDisplayNameMap.remove(key);
        }

        PersistenceManager.SaveObject("ScanToInfoMapObject", scanToEntryInfoMap, deviceAddress, clientAddress);
        PersistenceManager.SaveObject("PrefixedDisplayNameKey", prefixedDisplayNameMap, deviceAddress, clientAddress);

        if (!erasureVectors.isEmpty())
            dssSetup.deleteDestinations(erasureVectors, hostID);
        resetErrorCode();
    }

    /**
     *  Remove selected entry.  
     *
     * @param prefixedDisplayName - only the entry selected by the user
     * @param dssSetup - setup object the destination is deleted from
     *
     * @return Nothing.
     */

    void deleteEntry(String prefixedDisplayName, ScanToDeviceSetup dssSetup) {
        HashMap scanToEntryInfoMap = (HashMap) getScanToEntryInfoMap(deviceAddress, clientAddress);
        HashMap prefixedDisplayNameMap = (HashMap) getPrefixedDisplayNameMap(deviceAddress, clientAddress);
        Set erasureVectors = new HashSet();

        String strEntryOutput = null;
          
        if(null==prefixedDisplayName){
            DebugOutput.println((this.toString() + ": displayName is null"), 1);
            return;
        }

        String key = (String)prefixedDisplayNameMap.get(prefixedDisplayName);
        scanToEntryInfoMap.remove(key);
        prefixedDisplayNameMap.remove(prefixedDisplayName);
        PersistenceManager.SaveObject("ScanToInfoMapObject", scanToEntryInfoMap, deviceAddress, clientAddress);
        PersistenceManager.SaveObject("PrefixedDisplayNameKey", prefixedDisplayNameMap, deviceAddress, clientAddress);

        erasureVectors.add(prefixedDisplayName);
        if (!erasureVectors.isEmpty())
            dssSetup.deleteDestinations(erasureVectors, hostID);
        resetErrorCode();
    }

    /*
     * Pull the values to support edit function out of the map if they are there.
     *
     * @param entryToEdit - prefixed display name selected by the user from a list
     *
     * @return - Nothing.  Sets the last entry values, or an error code if the entry is missing.
     */         
    void editEntry(String entryToEdit) {
        if(null == entryToEdit){
            DebugOutput.println((this.toString() + ": ERROR: entryToEdit is null!!"), 3);
            return;
        }
        HashMap scanToEntryInfoMap = (HashMap)getScanToEntryInfoMap(deviceAddress, clientAddress);
        HashMap prefixedDisplayNameMap = (HashMap)getPrefixedDisplayNameMap(deviceAddress, clientAddress);
        
        String key = (String)prefixedDisplayNameMap.get(entryToEdit);
        if(scanToEntryInfoMap.containsKey(key)){
            ScanToEntryInfo entryObj = (ScanToEntryInfo)scanToEntryInfoMap.get(key);
            entryName = entryObj.getEntryName();
            destTarget = entryObj.getDestination();
            scanToType = String.valueOf(entryObj.getScanToType());
            resetErrorCode();
        }
        else{
            errorCode = 12; // no such entry
            return;
        }
    }
    
    /**
     *   @return last destination target.
     */
    public String getLastDestTarget(){
        return destTarget;
    }
                
    /**
     *  @param destTarget
     */
    public void setLastDestTarget(String destTarget){
        this.destTarget = destTarget;
    }

    /**
     *   @return last entry name.
     */
    public String getLastEntryName(){
        return entryName;
    }
                
    /**
     *  @param entryName
     */
    public void setLastEntryName(String entryName){
        this.entryName = entryName;
    }

    /**
     *   @return last display name.
     */
    public String getLastDisplayAs(){
        return displayName;
    }

    /**
     *  @param displayName
     */
    public void setLastDisplayAs(String displayName){
        this.displayName = displayName;
    }

    /**
     *   @return last entry prefixed display name.
     */
    public String getLastPrefixedDisplayAs(){
        return prefixedDisplayName;
    }

    /**
     *  @param prefixedDisplayName
     */
    public void setLastPrefixedDisplayAs(String prefixedDisplayName){
        this.prefixedDisplayName = prefixedDisplayName;
    }

    /**
     *   @return last entry host name in which to prefix displays of entries.
     */
    public String getLastHostName(){
        return hostName;
    }

    /**
     *  @param hostName
     */
    public void setLastHostName(String hostName){
        this.hostName = hostName;
    }

    /**
     *   @return scan type based on the entry added.
     */

    public int getLastScanToType(){
        return Integer.parseInt(scanToType);
    }
                
    /**
     *  @param scanToType
     */
    public void setLastScanToType(String scanToType){
        this.scanToType = scanToType;
    }
    
    /**
     *   @return last request type based on the entry added.
     */
    public int getLastRequestType(){
        return Integer.parseInt(requestType);
    }
                
    /**
     *  @param requestType
     */
    public void setLastRequestType(String requestType){
        this.requestType = requestType;
    }

    /**
     *  Resets the error code to zero thus saying no error.
     *
     */
    public void resetErrorCode(){
        errorCode = 0;
    }

   /**
    *   @return errorCode.
    */
    public int getErrorCode(){
        return errorCode;
    }
    
    /**
     *  Sets errorCode.
     *
     */
    public void setErrorCode(int errorCode){
        this.errorCode = errorCode;
    }

    /**
     *  Returns size of the current number of entries.
     *
     */
    public int getCurrentSize(){
        HashMap scanToEntryInfoMap = (HashMap) PersistenceManager.GetObject("ScanToInfoMapObject", deviceAddress, clientAddress);
        if(null != scanToEntryInfoMap){
            return scanToEntryInfoMap.size();
        }else{
            return 0;
        }
    }

    /**
     *  Sets directory path for archiving.
     *
     *  @param  archiveFolderPath       The directory path for archiving.
     */
    public void setArchiveFolderPath(String archiveFolderPath){
        this.archiveFolderPath = archiveFolderPath;
    }

    /**
     *  Returns the directory path for archiving.
     */
    public String getArchiveFolderPath(){
        return archiveFolderPath;
    }

    /**
     *  Return the list of entries to delete in a string delimited by the token separator.
     */
    public String getEntriesToDelete(){
        return entriesToDelete;
    }

    /**
     *  Set the list of entries to delete by passing it in.
     */
    public void setEntriesToDelete(String entriesToDelete){
        this.entriesToDelete = entriesToDelete;
    }


    /**
     *  Return the symbol used to delimit tokens in entries to delete
     */
    public String getTokenSeparator(){
        return tokenSeparator;
    }

    /**
     *  Set the symbol used to delimit tokens in entries to delete by passing it in.
     */
    public void setTokenSeparator(String tokenSeparator){
        this.tokenSeparator = tokenSeparator;
    }

} //end ScanToDestProcessData
