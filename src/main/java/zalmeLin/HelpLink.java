/*
 * Maps an alert event name to a toolbox help page name and turns that page into a link for the
 * given device. Four listed event names pick one of three specific pages, and any other name falls
 * to the default page. The base toolbox address is kept when UILink returns null, and the result
 * is written to debug output before it is returned.
 */
package zalmeLin;

import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.UILink;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;

public class HelpLink
    implements IHWEPConstants, IDevKitConstants, IAlertsConstants

{

    public HelpLink() {
    }

    public static String getHelpLink(String eventName, Device printer)
    {
        StringBuffer links = null;
        String helpPage = null;
        String suppliesStatusPage = "SuppliesStatusPage";
        String paperHandlingPage = "PaperHandlingInfo";
        String paperJamPage = "PaperJamInfo";
        String defaultPage = "ToolboxDefault";
        links = new StringBuffer("http://localhost:5225/Toolbox");
        // eventName must be non-null, because equals is called on it directly.
        if (eventName.equals("SPS_AlertsSupport.CartridgeLow.BlackCartridgeLow") ||
            eventName.equals("SPS_AlertsSupport.NonHPCartridgeDetected.NonHPBlackCartridgeDetected")){
            helpPage = suppliesStatusPage;
        }else if (eventName.equals("PrinterAlertsSupport.PrintEnginePaperJam")){
            helpPage = paperJamPage;
        }else if (eventName.equals("PrinterAlertsSupport.PrintManualFeedMode") ||
            eventName.equals("PrinterAlertsSupport.PrintEngineMispick")) {
            helpPage = paperHandlingPage;
        }
        else {
            helpPage = defaultPage;
        }

        String tmpLink = UILink.getUILink(helpPage, printer);
        if (tmpLink != null){
            // StringBuffer.delete clamps an end index past the current length, so passing capacity
            // clears the whole base address before the resolved link replaces it.
            links.delete(0,links.capacity());
            links.append(tmpLink.toString());
        }

        DebugOutput.println("HelpLink: eventName = " + eventName + " --> " + links,
                5);

        return links.toString();
    }
}
