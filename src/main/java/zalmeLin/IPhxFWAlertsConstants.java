/*
 * Groups constant string keys: four pair printers or supplies with alerts or warnings under one
 * shared dotted prefix.
 */
package zalmeLin;

/**
 * This interface defines strings that are used for indexing notable events.
 */

public interface IPhxFWAlertsConstants
{
    public static final String PrinterAlertsDevStatus = "AlertDeviceStatusSupport.PrinterAlerts";
    public static final String PrinterWarningsDevStatus = "AlertDeviceStatusSupport.PrinterWarnings";
    public static final String SuppliesAlertsDevStatus = "AlertDeviceStatusSupport.SuppliesAlerts";
    public static final String SuppliesWarningsDevStatus = "AlertDeviceStatusSupport.SuppliesWarnings";

    /**
     * Unlike the four keys above, this one lacks the shared dotted prefix.
     */
    public static final String AllAlertsVal = "AllAlertsValues";

}
