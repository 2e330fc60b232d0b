/*
 * Holds shared string, char and int constants for printer alert handling: stored attribute and
 * pair names, settings keys with their Yes/No and On/Off values, severity and notification-mode
 * words, field names of an alert record, dotted paths into an alert tree and its support masks,
 * device model strings, object-identifier pieces and numbered per-destination alert keys. Nothing
 * here runs; classes reach the values by implementing the interface or by qualifying the names.
 * Every field is a compile-time constant, so Java copies each value into the code that reads it,
 * and changing a value means recompiling every class that uses it.
 */
package com.hp.webapp.tablerock;

/**
 * Interface fields are implicitly public, static and final, so the modifiers written on each line
 * add nothing. Several fields share one value, so code comparing strings cannot tell those fields
 * apart.
 */
public interface IAlertsConstants {
    
	//AlertsSettings constants.
	public static final String AlertsSettingsAttrib = "AlertsSettingsAttrib";
	/**
	 * The stored value is DeviceAlertsHandler rather than the field name, so a text search for
	 * where it is read must use that spelling.
	 */
	public static final String DevAlertsHandler = "DeviceAlertsHandler";
	/**
	 * Both page targets already carry the query string alPrefs=display, so any further parameter
	 * appended to them must start with '&', not '?'.
	 */
	public static final String AlertsPrefsCfgHandlerJSP = "AlertsPrefsCfgHandler.jsp?alPrefs=display";
	public static final String AlStCfgHdlrJSP = "AlStCfgHdlr.jsp?alPrefs=display";

	//message keyword constants
	public static final String KeyValSep = "^";
	public static final String KeyValEnd = "$$";
    
	// other device status values.
	public static final String DevStatusReady = "DevStatusReady";
	/**
	 * The value Scanning is the same as the last dotted segment of DevScanningVal.
	 */
	public static final String DevScanning   = "Scanning";
    
	//Names for stored name/value pairs.
	public static final String AlertsDeviceSelected = "alertsDevice";
	public static final String UserDevicesMap = "userDevices";
	public static final String DevIndexDevAddrMap = "devIndexDevAddr";
    
	//Other Alert configuration constants.
	public static final String ScanErrorAlerts = "scanToErrorAlerts";
	public static final String ScanToErrorAlerts = "scanToErrorAlerts";
	public static final String ErrorAlerts = "errorAlerts";
	public static final String WarningAlerts = "warningAlerts";
	public static final String SupplyAlerts = "supplyAlerts";
	public static final String EmailAlerts = "emailAlerts";
	public static final String TonerLowAlerts = "tonerLowAlerts";
	public static final String NonHPDetectedAlerts = "nonHPDetectedAlerts";
	public static final String SysTrayIcon = "sysTrayIcon";
	/**
	 * Each of the five notify keys begins with the value of AlertsNotifyMethod; for example,
	 * alertsNotify followed by PopUp gives alertsNotifyPopUp.
	 */
	public static final String AlertsNotifyErrors = "alertsNotifyErrors";
	public static final String AlertsNotifyWarnings = "alertsNotifyWarnings";
	public static final String AlertsNotifyPopUp = "alertsNotifyPopUp";
	public static final String AlertsNotifySysTrayIcon = "alertsNotifySysTrayIcon";
	public static final String AlertsNotifySysTrayPopUp = "alertsNotifySysTrayPopUp";
	public static final String AlertsOnOff = "alertsOnOff";
	public static final String TurnOffAlerts = "turnOffAlerts";
	public static final String AlertDeviceLinks = "tableAlertLinks";
	public static final String AlertLinks = "alertLinks";
	public static final String AlertsPollRate = "alertsPollRate";
	public static final String DefaultPollRate = "defaultPollRate";
	public static final String SupportsAlertsSettings = "supportsAlertsSettings";
	/**
	 * SettingOn and SettingYes are both Yes, and SettingOff and SettingNo are both No, so either
	 * name of a pair gives the same stored text.
	 */
	public static final String SettingOn = "Yes";
	public static final String SettingOff = "No";
	public static final String SettingYes = "Yes";
	public static final String SettingNo = "No";
	public static final String ClientAlertsElement = "ClientAlerts";
	/**
	 * These severity words are upper case while Error and Warning below are mixed case, and
	 * String.equals is case-sensitive, so ERROR does not equal Error.
	 */
	public static final String ErrorSeverity = "ERROR";
	public static final String WarningSeverity = "WARNING";
	/**
	 * An on/off state has three encodings here: the ints 1 and 0, the words On and Off, and the
	 * words Yes and No above. Converting between them needs an explicit mapping.
	 */
	public static final int AlertOn = 1;
	public static final int AlertOff = 0;
	public static final String AlertOnStr = "On";
	public static final String AlertOffStr = "Off";
	public static final String Not_Supported = "Not_Supported";
	public static final String Error = "Error";
	public static final String Warning = "Warning";
	public static final String TonerLow = "TonerLow";
	public static final String NonHPDetected = "NonHPDetected";
	/**
	 * The combined mode POP-UP_SYSTRAY joins POP-UP and SYSTRAY with an underscore. SystrayIcon
	 * holds SYSTRAY, which is not the sysTrayIcon value of SysTrayIcon.
	 */
	public static final String PopUp = "POP-UP";
	public static final String TaskbarIcon = "TASKBAR-ICON";
	public static final String SystrayIcon = "SYSTRAY";
	public static final String PopUpSystrayIcon = "POP-UP_SYSTRAY";
    public static final String EnumerationChanged = "ENUMERATION_CHANGED";
    public static final String Errors = "errors";
    public static final String SupplyLowAlert = "supplyLowAlert";
    public static final String AlertsNotifyMethod = "alertsNotify";
	public static final String SupportsSPSAlerts = "supportsSPSAlerts";
	public static final String SupportsWarningAlerts = "supportsWarningAlerts";
	public static final String SupportsScanErrorAlerts = "supportsScanErrorAlerts";
	public static final String AlertsSystemState = "AlertsSystemState";
	public static final String Not_Initialized = "NOT_INITIALIZED";
	public static final String No_Elements = "NO_ELEMENTS";
	/**
	 * Each URL key in this group has a partner equal to it plus Text; for example, HelpURL pairs
	 * with HelpURLText.
	 */
	public static final String ID = "ID";
	public static final String Status = "Status";
	public static final String Severity = "Severity";
	public static final String SeverityText = "SeverityText";
	public static final String NotifyBy = "NotifyBy";
	public static final String PrinterName = "PrinterName";
	public static final String DriverName = "DriverName";
	public static final String PortName = "PortName";
	public static final String LongDescription = "LongDescription";
	public static final String ExtraLongDescription = "ExtraLongDescription";
	public static final String ShortDescription = "ShortDescription";
	public static final String OrderSuppliesURL = "OrderSuppliesURL";
	public static final String OrderSuppliesURLText = "OrderSuppliesURLText";
	public static final String DeviceStatusURL = "DeviceStatusURL";
	public static final String DeviceStatusURLText = "DeviceStatusURLText";
	public static final String SuppliesStatusURL = "SuppliesStatusURL";
	public static final String SuppliesStatusURLText = "SuppliesStatusURLText";
	public static final String AlertURL = "AlertURL";
	public static final String AlertURLText = "AlertURLText";
	public static final String HelpURL = "HelpURL";
	public static final String HelpURLText = "HelpURLText";
	public static final String Caption = "Caption";
	
	//Tag values.
	public static final String DevStatusVal = "DeviceStatus";
	public static final String DevReadyVal = "DeviceReady";
	public static final String Email1Address = "EmailAddress1";
	public static final String Email2Address = "EmailAddress2";
	/**
	 * DevScanningVal starts with the value of ScanToAlertsElements followed by .Scanning.
	 */
	public static final String DevScanningVal = "AlertTree.Alerts.ScanToAlerts.Scanning";
	public static final String PrinterAlertsVal = "Alerts.PrinterAlerts";
	public static final String SPS_AlertsVal = "Alerts.SPS_Alerts";
	public static final String EmailAlertsVal = "Alerts.EmailAlerts";
	/**
	 * SPSBlackCartridgeLowPercentVal equals SPSBlackCartridgeLowPercentage without its leading
	 * AlertTree. segment. Email1AlertsEnabledVal and Email2AlertsEnabledVal likewise drop that
	 * segment from Email1AlertsMasks and Email2AlertsMasks, so code must pick the form that
	 * matches the path it holds.
	 */
	public static final String SPSBlackCartridgeLowPercentVal = "Alerts.SPS_CartridgeLowPercentage.BlackCartridgeLowPercentage";
	public static final String Email1AlertsEnabledVal = "AlertsEnabled.EmailAddress1Alerts";
	public static final String Email2AlertsEnabledVal = "AlertsEnabled.EmailAddress2Alerts";
	
	//Other tag constants.
	public static final String PrinterAlertsSupportMasks = "PrinterAlertsSupport";
	public static final String SPS_AlertsSupportMasks = "SPS_AlertsSupport";
	public static final String EmailAlertsSupportMasks = "EmailAlertsSupport";
	public static final String ScanToAlertsSupportMasks = "ScanToAlertsSupport";
	/**
	 * Each SPS pair is a group path and one child under it. For example, SPSCartridgeLowMasks plus
	 * .BlackCartridgeLow gives SPSBlackCartridgeLow; the NonHP, memory error and memory missing
	 * pairs nest the same way.
	 */
	public static final String SPSCartridgeLowMasks = "SPS_AlertsSupport.CartridgeLow";
	public static final String SPSBlackCartridgeLow = "SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow";
	public static final String SPSNonHPDetectedMasks = "SPS_AlertsSupport.NonHPCartridgeDetected";
	public static final String SPSNonHPBlackCartridgeDetected = "SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected";
	public static final String SPSMemoryErrorMasks = "SPS_AlertsSupport.SupplyMemoryError";
	public static final String SPSBlackCartridgeMemoryError = "SPS_AlertsSupport.SupplyMemoryError.BlackCartridgeMemoryError";
	public static final String SPSMemoryMissingMasks = "SPS_AlertsSupport.SupplyMemoryMissing";
	public static final String SPSBlackCartridgeMemoryMissing = "SPS_AlertsSupport.SupplyMemoryMissing.BlackCartridgeMemoryMissing";
	public static final String ScanToAlertsElements = "AlertTree.Alerts.ScanToAlerts";
	public static final String ScanToNotificationsElements = "Notifications.ScanToNotifications";
	public static final String FaxNotificationsElements = "Notifications.FaxNotifications";
	public static final String PrinterAlertsErrors = "PrinterAlertsErrors";
	public static final String PrinterAlertsDiffConnectionsErrors = "PrinterAlertsDiffConnectionStr";
	public static final String PrinterAlertsWarnings = "PrinterAlertsWarnings";
	public static final String PrinterAlertsSupplies = "PrinterAlertsSupplies";
	public static final String PrinterAlertsEmail = "PrinterAlertsEmail";
	public static final String EmailAddressAlertsSupport = "EmailAddressAlertsSupport";
	/**
	 * The value ends in dataRangeEnd, the same suffix used for the upper bound of the
	 * cartridge-low percentage.
	 */
	public static final String NumberEmailAddresses = "AlertTree.NumberEmailAddresses.dataRangeEnd";
	/**
	 * Min and Max append .dataRangeBegin and .dataRangeEnd to SPSBlackCartridgeLowPercentage, so
	 * the two keys name the lower and upper bound under one tree node.
	 */
	public static final String CartridgeLowPercentageMin = "AlertTree.Alerts.SPS_CartridgeLowPercentage.BlackCartridgeLowPercentage.dataRangeBegin";
	public static final String CartridgeLowPercentageMax = "AlertTree.Alerts.SPS_CartridgeLowPercentage.BlackCartridgeLowPercentage.dataRangeEnd";
	/**
	 * NumberChar is the placeholder inside EmailAddressVal and EmailAddressAlertsVal. Replacing
	 * '~' with '1' gives AlertTree.AlertsEnabled.EmailAddress1Alerts, which equals
	 * Email1AlertsMasks, and '2' gives Email2AlertsMasks. String.replace(char, char) can only put
	 * in a single character, so an index of 10 or more needs the CharSequence overload.
	 */
	public static final char NumberChar = '~';
	public static final String EmailAddressVal  = "AlertTree.AlertsEnabled.EmailAddress~";
	public static final String EmailAddressAlertsVal  = "AlertTree.AlertsEnabled.EmailAddress~Alerts";
	
	//Tag constants pointing to mib values.
	public static final String DevStatusReadyMask = "AlertTree.DeviceReady";
	public static final String SPSCartridgeLowPercentageMasks = "AlertTree.Alerts.SPS_CartridgeLowPercentage";
	public static final String SPSBlackCartridgeLowPercentage = "AlertTree.Alerts.SPS_CartridgeLowPercentage.BlackCartridgeLowPercentage";
	public static final String Email1AlertsMasks = "AlertTree.AlertsEnabled.EmailAddress1Alerts";
	public static final String Email2AlertsMasks = "AlertTree.AlertsEnabled.EmailAddress2Alerts";

	/**
	 * Every key in this group starts with PrinterAlertsSupportMasks and a dot, followed by one
	 * condition name.
	 */
	public static final String PrtInsufficientMemory = "PrinterAlertsSupport.PrintInsufficientMemory";
	public static final String PrtManualFeedMode = "PrinterAlertsSupport.PrintManualFeedMode";
	public static final String PrtEngineMispick = "PrinterAlertsSupport.PrintEngineMispick";
	public static final String PrtEnginePaperJam = "PrinterAlertsSupport.PrintEnginePaperJam";
	public static final String PrtEngineDoorOpen = "PrinterAlertsSupport.PrintEngineDoorOpen";
	public static final String PrtEnginePaperOut = "PrinterAlertsSupport.PrintEnginePaperOut";
	public static final String PrtEngineCartridgeMissing = "PrinterAlertsSupport.PrintEngineCartridgeMissing";
	
	/**
	 * These keys reuse the printer condition names under EmailAddressAlertsSupport, so swapping
	 * the first segment maps one form to the other. For example,
	 * PrinterAlertsSupport.PrintEnginePaperJam becomes
	 * EmailAddressAlertsSupport.PrintEnginePaperJam.
	 */
	public static final String EPrtInsufficientMemory = "EmailAddressAlertsSupport.PrintInsufficientMemory";
	public static final String EPrtManualFeedMode = "EmailAddressAlertsSupport.PrintManualFeedMode";
	public static final String EPrtEngineMispick = "EmailAddressAlertsSupport.PrintEngineMispick";
	public static final String EPrtEnginePaperJam = "EmailAddressAlertsSupport.PrintEnginePaperJam";
	public static final String EPrtEngineDoorOpen = "EmailAddressAlertsSupport.PrintEngineDoorOpen";
	public static final String EPrtEnginePaperOut = "EmailAddressAlertsSupport.PrintEnginePaperOut";
	public static final String EPrtEngineCartridgeMissing = "EmailAddressAlertsSupport.PrintEngineCartridgeMissing";
	/**
	 * The last segments BlackCartridgeLow and NonHPBlackCartridgeDetected match the last segments
	 * of SPSBlackCartridgeLow and SPSNonHPBlackCartridgeDetected. The field name
	 * ENonHPBlackSupplyDetected does not match its value's wording.
	 */
	public static final String EBlackCartridgeLow = "EmailAddressAlertsSupport.BlackCartridgeLow";
	public static final String ENonHPBlackSupplyDetected = "EmailAddressAlertsSupport.NonHPBlackCartridgeDetected";
	/**
	 * This key sits under AlertsEnabled, not EmailAddressAlertsSupport. It equals
	 * SPSBlackCartridgeLowPercentVal with its first segment Alerts replaced by AlertsEnabled.
	 */
	public static final String EBlackCartridgeLowPercentage = "AlertsEnabled.SPS_CartridgeLowPercentage.BlackCartridgeLowPercentage";
	
	public static final String ScanToADFDoorOpen  = "AlertTree.Alerts..ScanToAlerts.ADFDoorOpen";
	public static final String ScanToADFJam       = "AlertTree.Alerts..ScanToAlerts.ADFJam";
	public static final String ScanToADFMispick   = "AlertTree.Alerts..ScanToAlerts.ADFMispick";

	/**
	 * Model strings must be matched exactly as written. They differ in case between entries, with
	 * one using a lower-case second word, so a case-sensitive equals fails on any other spelling.
	 */
	public static final String hpLaserJet1300 = "hp LaserJet 1300";
	public static final String hpLaserJet1150 = "hp LaserJet 1150";
	public static final String hpLaserJetMongoose = "hp LaserJet Mongoose";
	public static final String hpLaserJetBFI = "hp LaserJet bfi";
	public static final String hpColorLaserJet2500 = "hp Color LaserJet 2500";
	public static final String hpColorLaserJet3500 = "hp Color LaserJet 3500";
	public static final String hpColorLaserJet3700 = "hp Color LaserJet 3700";
	public static final String hpLaseJet9055 = "hp LaserJet 9055";
	public static final String hpLaseJet9065 = "hp LaserJet 9065";
	public static final String hpcolorLaserJet4650 = "hp color LaserJet 4650";   
	/**
	 * The resource paths are relative, use slash separators and have no file extension; their
	 * segment names are taken as they stand.
	 */
	public static final String hpBilboPropertiesFile = "lanteMex/properties/BilboRes";
	public static final String hpMacawPropertiesFile = "hp_color_LaserJet_3700/properties/MacawRes";
	public static final String hpMojavePropertiesFile = "hp_color_LaserJet_3500/properties/MojaveRes";
	public static final String hpBlackHawkPropertiesFile = "jalbeVo/properties/BHRes";
	public static final String hpSeaHawkPropertiesFile =  "jalsaZo/properties/SHRes";
	
//Oids
	public static final String alertTableOid = "AlertTableOid";
	
	/**
	 * oidPrefix ends with a dot and none of the suffixes below starts with one. Plain
	 * concatenation therefore joins them without a doubled or missing separator; for example,
	 * oidPrefix plus severityOid gives 1.3.6.1.2.1.43.18.1.1.2.1.
	 */
	public static final String oidPrefix = "1.3.6.1.2.1.43.";
	/**
	 * commonAlertOid begins every suffix below. Each of those adds a column number and .1., and
	 * the columns run 2 for severity through 8 for description, one per field in the listed order.
	 */
	public static final String commonAlertOid = "18.1.1.";
	public static final String severityOid = "18.1.1.2.1.";
	public static final String trainingOid = "18.1.1.3.1.";
	public static final String groupOid = "18.1.1.4.1.";
	public static final String groupIndexOid = "18.1.1.5.1.";
	public static final String locationOid = "18.1.1.6.1.";
	public static final String alertCodeOid = "18.1.1.7.1.";
	public static final String descriptionOid = "18.1.1.8.1.";
	
	//Symbolic constants used as alert keys.
	public static final String ESuppliesDest1 = "SuppliesDest1";
	public static final String ESuppliesDest2 = "SuppliesDest2";
	public static final String ESuppliesDest3 = "SuppliesDest3";
	public static final String ESuppliesDest4 = "SuppliesDest4";
	public static final String EServiceDest1 = "ServiceDest1";
	public static final String EServiceDest2 = "ServiceDest2";
	public static final String EServiceDest3 = "ServiceDest3";
	public static final String EServiceDest4 = "ServiceDest4";
	public static final String EAdvisoryDest1 = "AdvisoryDest1";
	public static final String EAdvisoryDest2 = "AdvisoryDest2";
	public static final String EAdvisoryDest3 = "AdvisoryDest3";
	public static final String EAdvisoryDest4 = "AdvisoryDest4";
	public static final String EPaperPathDest1 = "PaperPathDest1";
	public static final String EPaperPathDest2 = "PaperPathDest2";
	public static final String EPaperPathDest3 = "PaperPathDest3";
	public static final String EPaperPathDest4 = "PaperPathDest4";
	public static final String EInsuffMemoryDest1 = "InsuffMemoryDest1";
	public static final String EInsuffMemoryDest2 = "InsuffMemoryDest2";
	public static final String EInsuffMemoryDest3 = "InsuffMemoryDest3";
	public static final String EInsuffMemoryDest4 = "InsuffMemoryDest4";
	public static final String EPageTooComplexDest1 = "PageTooComplexDest1";
	public static final String EPageTooComplexDest2 = "PageTooComplexDest2";
	public static final String EPageTooComplexDest3 = "PageTooComplexDest3";
	public static final String EPageTooComplexDest4 = "PageTooComplexDest4";
	public static final String EPaperSizeDest1 = "PaperSizeDest1";
	public static final String EPaperSizeDest2 = "PaperSizeDest2";
	public static final String EPaperSizeDest3 = "PaperSizeDest3";
	public static final String EPaperSizeDest4 = "PaperSizeDest4";
	public static final String EPaperTypeDest1 = "PaperTypeDest1";
	public static final String EPaperTypeDest2 = "PaperTypeDest2";
	public static final String EPaperTypeDest3 = "PaperTypeDest3";
	public static final String EPaperTypeDest4 = "PaperTypeDest4";
	public static final String EPaperJamDest1 = "PaperJamDest1";
	public static final String EPaperJamDest2 = "PaperJamDest2";
	public static final String EPaperJamDest3 = "PaperJamDest3";
	public static final String EPaperJamDest4 = "PaperJamDest4";
	public static final String ECloseDoorsDest1 = "CloseDoorsDest1";
	public static final String ECloseDoorsDest2 = "CloseDoorsDest2";
	public static final String ECloseDoorsDest3 = "CloseDoorsDest3";
	public static final String ECloseDoorsDest4 = "CloseDoorsDest4";
	public static final String ETrayOpenDest1 = "TrayOpenDest1";
	public static final String ETrayOpenDest2 = "TrayOpenDest2";
	public static final String ETrayOpenDest3 = "TrayOpenDest3";
	public static final String ETrayOpenDest4 = "TrayOpenDest4";
	public static final String ETrayEmptyDest1 = "TrayEmptyDest1";
	public static final String ETrayEmptyDest2 = "TrayEmptyDest2";
	public static final String ETrayEmptyDest3 = "TrayEmptyDest3";
	public static final String ETrayEmptyDest4 = "TrayEmptyDest4";
	public static final String EManuallyFeedDest1 = "ManuallyFeedDest1";
	public static final String EManuallyFeedDest2 = "ManuallyFeedDest2";
	public static final String EManuallyFeedDest3 = "ManuallyFeedDest3";
	public static final String EManuallyFeedDest4 = "ManuallyFeedDest4";
	public static final String EPrinterErrorDest1 = "PrinterErrorDest1";
	public static final String EPrinterErrorDest2 = "PrinterErrorDest2";
	public static final String EPrinterErrorDest3 = "PrinterErrorDest3";
	public static final String EPrinterErrorDest4 = "PrinterErrorDest4";
	public static final String EControllerErrorDest1 = "ControllerErrorDest1";
	public static final String EControllerErrorDest2 = "ControllerErrorDest2";
	public static final String EControllerErrorDest3 = "ControllerErrorDest3";
	public static final String EControllerErrorDest4 = "ControllerErrorDest4";
	public static final String ECartridgeLowDest1 = "CartridgeLowDest1";
	public static final String ECartridgeLowDest2 = "CartridgeLowDest2";
	public static final String ECartridgeLowDest3 = "CartridgeLowDest3";
	public static final String ECartridgeLowDest4 = "CartridgeLowDest4";
	public static final String EFuserKitLowDest1 = "FuserKitLowDest1";
	public static final String EFuserKitLowDest2 = "FuserKitLowDest2";
	public static final String EFuserKitLowDest3 = "FuserKitLowDest3";
	public static final String EFuserKitLowDest4 = "FuserKitLowDest4";
	public static final String ETransferKitLowDest1 = "TransferKitLowDest1";
	public static final String ETransferKitLowDest2 = "TransferKitLowDest2";
	public static final String ETransferKitLowDest3 = "TransferKitLowDest3";
	public static final String ETransferKitLowDest4 = "TransferKitLowDest4";
	public static final String ECartridgeOutDest1 = "CartridgeOutDest1";
	public static final String ECartridgeOutDest2 = "CartridgeOutDest2";
	public static final String ECartridgeOutDest3 = "CartridgeOutDest3";
	public static final String ECartridgeOutDest4 = "CartridgeOutDest4";
	public static final String EFuserKitOutDest1 = "FuserKitOutDest1";
	public static final String EFuserKitOutDest2 = "FuserKitOutDest2";
	public static final String EFuserKitOutDest3 = "FuserKitOutDest3";
	public static final String EFuserKitOutDest4 = "FuserKitOutDest4";
	public static final String ETransferKitOutDest1 = "TransferKitOutDest1";
	public static final String ETransferKitOutDest2 = "TransferKitOutDest2";
	public static final String ETransferKitOutDest3 = "TransferKitOutDest3";
	public static final String ETransferKitOutDest4 = "TransferKitOutDest4";
	/**
	 * The NonHpSupply values use a different letter case than the NonHPDetected value, so
	 * case-sensitive comparisons never treat the two as the same word.
	 */
	public static final String ENonHpSupplyDest1 = "NonHpSupplyDest1";
	public static final String ENonHpSupplyDest2 = "NonHpSupplyDest2";
	public static final String ENonHpSupplyDest3 = "NonHpSupplyDest3";
	public static final String ENonHpSupplyDest4 = "NonHpSupplyDest4";
}
