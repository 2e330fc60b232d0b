/*
 * Renders, inside a JSP page, an HTML list of the alerts held in the session client's
 * "ClientAlerts" element, followed by a table of per-device alert settings. doStartTag reads the
 * session's "DeviceManager" client and "GlobalStrings" string factory and writes one row per alert
 * through showAlert. It then writes one summary row per device with alerts, showing model, first
 * friendly name, on/off status and a setup link, plus one extra row for each further friendly
 * name. doStartTag stores the string factory, context root and UI configuration in fields that
 * showAlert reads, so showAlert depends on doStartTag having run first on the same instance.
 * escapeHtml encodes device-supplied text before it is written.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.jsp.tagext.TagSupport;

/** 
  * <code>AlertsSummaryTag</code> outputs a summary of all SNMP and PML alerts.
  */

public class AlertsSummaryTag extends TagSupport 
implements IHWEPConstants, IAlertsConstants, IDevKitConstants
{

    /**
     * Filled from the "GlobalStrings" session attribute in doStartTag; every visible label in both
     * doStartTag and showAlert is looked up here by resource key.
     */
    private StringFactory m_sf;

    /**
      * UIConfigs object for the current device.
      */
    private UIConfig m_uic = null;

    /**
      * Context root.
      */
    private String m_contextRoot;

	/**
	  *	Implement the tag
	  */

	public int doStartTag() 
	{

		// Shared by the alert loop and the device loop, and reset to null at the start of each
		// iteration of both.
		Device device = null;
        // Must be present in the session before the tag runs, because every label below, including
        // the no-alerts message, calls getString on it.
        m_sf = (StringFactory)(super.pageContext.getSession().getAttribute("GlobalStrings"));


        // Column widths
        int MODLE_NAME_COLUMN_SPACE = 25;
        // Percent widths shared by the header and data cells so the columns line up; 25 + 25 + 15
        // leaves 35% for the setup-link column.
        int MOFRIENLY_NAME_COLUMN_SPACE = 25;
        int MOSTATUS_COLUMN_SPACE = 15;

        ClientAlerts ca=null;
        // Toggles between 0 and 1 once per device row to alternate the two row background colors.
        int color = 0;		

		String scope_client = "ClientAlerts";
		super.pageContext.getAttributesScope(scope_client);

        // Used below as part of the key for the per-client "alwaysTextOnly" preference that
        // decides which page the setup link opens.
        String clientAddress = super.pageContext.getRequest().getRemoteAddr();

        // Prefixes every image and link URL written by this tag and by showAlert.
        m_contextRoot = ToolboxUtilities.getContextRoot(super.pageContext.getServletContext());
		String servletURL = m_contextRoot +"/controller/clientMgr/servlet.controller?clientMgr=getClient&clientAddress=" + clientAddress;

		// The same session object is later cast to DeviceEnumerator for device lookup, so it is
		// used through both types.
		Client client = (Client)(pageContext.getSession().getAttribute("DeviceManager"));
		// With no client, nothing is written and the tag body is evaluated instead of skipped.
		if(client==null)
			return TagSupport.EVAL_BODY_INCLUDE;

		// A null element leads to the no-alerts message and an empty device summary.
		ca = (ClientAlerts)client.getElement("ClientAlerts");

        // When the "textMap" parameter is present, the 160-pixel left spacer cell is left out of
        // both blocks.
        String textMap = super.pageContext.getRequest().getParameter("textMap");
        try
        { 
            // A null alert list and an empty one are handled the same way below.
            if(ca!=null)
            {
                List alerts = ca.getAlerts();

                if (false == ((alerts!=null)&&(!alerts.isEmpty())))
                {

                    // No-alerts message, followed by a paragraph break and a horizontal rule.
                    super.pageContext.getOut().println(m_sf.getString("res_No_Alerts"));
                    super.pageContext.getOut().println("<p>");
                    super.pageContext.getOut().println("<hr>");
                }
            
                else
                {
                    // Start table
                    super.pageContext.getOut().println("<tr>");

                    if (null == textMap)
                    {
                        super.pageContext.getOut().println("   <td width=\"160\" nowrap>&nbsp;</td>");
                    }

                    super.pageContext.getOut().println("   <td width=\"100%\" valign=\"top\">");
                    // showAlert ends each alert with "</table><hr><table>", so every alert sits in
                    // its own table separated by a rule; the last table opened is closed after the
                    // loop.
                    super.pageContext.getOut().println("     <table width=\"100%\" border=\"0\">");

                    for (Iterator i = alerts.iterator(); i.hasNext(); )
                    {
                        // Each list element is expected to be an AlertInfo.
                        AlertInfo alert = (AlertInfo) i.next();

                        String deviceAddress = alert.getDevAddress();

                        // Get the device info

                        device = null;

                        try
                        {
                            String currentDeviceAddress = (String)super.pageContext.getRequest().getAttribute("device");

                            // Looks up the alert's device by its address so that showAlert can
                            // read its model and UI configuration.
                            device = ((DeviceEnumerator) (super.pageContext.getSession().getAttribute("DeviceManager"))).getDevice(alert.getDevAddress());

                            if (device != null)
                            {
                                Boolean flag = (Boolean) device.getElement("useUIConfig");
                                // Only an explicit true flag switches the dashboard link to the
                                // device's UI configuration; m_uic is not cleared otherwise, so it
                                // keeps the last value set.
                                if (null != flag && true == flag.booleanValue())
                                {
                                    m_uic = (UIConfig)device.getElement("UIConfigurationAttribute");
                                }
                            }

                        }
                        catch (EnumerationException ee)
                        {
                            // The error is logged and an error page is included, and the loop
                            // still continues on to showAlert.
                            LogFile.msg("AlertsSummaryTag: EnumerationException" + ee.toString());
                            try
                            {
                                // Builds "//ErrorPageInclude.jsp?param=nouse&message=res_err_v1";
                                // any failure of the include is swallowed so the remaining alerts
                                // are still written.
                                String url = "/" + "/ErrorPageInclude.jsp?param=nouse";
    
                                url += "&" + "message" + "=" + "res_err_v1";
                                super.pageContext.include(url);
                            }
                            catch (Exception e)
                            {
                            }
                        }

                        showAlert(alert, device);
                    }
                
                    // Closes the table that the last showAlert call reopened, then the surrounding
                    // cell and row.
                    super.pageContext.getOut().println("     </table>");
                    super.pageContext.getOut().println("   </td>");
                    super.pageContext.getOut().println("</tr>");

                }
            }
			else
			{

				// Same output as for an empty alert list.
				super.pageContext.getOut().println(m_sf.getString("res_No_Alerts"));
				super.pageContext.getOut().println("<p>");
				super.pageContext.getOut().println("<hr>");

			}
            // Device summary table starts
            
            Set s = (ca == null) ? new HashSet() : ca.getDevicesWithAlerts();
          
            // The set is empty when there is no ClientAlerts element, so no summary header is
            // written in that case.
            if(false == s.isEmpty()){

                // Uses the same outer cell and table layout as the alert block above.
                super.pageContext.getOut().println("<tr>");

                if (null == textMap)
                {
                    super.pageContext.getOut().println("   <td width=\"160\" nowrap>&nbsp;</td>");
                }

                super.pageContext.getOut().println("   <td width=\"100%\" valign=\"top\">");
                super.pageContext.getOut().println("     <table width=\"100%\" border=\"0\">");

                // Header row: model, name and status labels, then an empty spacer cell above the
                // link column.
                super.pageContext.getOut().println("<tr>");                                     

                super.pageContext.getOut().println("   <td width=\"" + MODLE_NAME_COLUMN_SPACE + "%\">");
                super.pageContext.getOut().println("     <font face=\"Arial, Helvetica, sans-serif\">");
                super.pageContext.getOut().println(m_sf.getString("res_Printer_Model_Colon"));
                super.pageContext.getOut().println("     </font>");
                super.pageContext.getOut().println("   </td>");
                
                super.pageContext.getOut().println("   <td width=\"" + MOFRIENLY_NAME_COLUMN_SPACE + "%\">");
                super.pageContext.getOut().println("     <font face=\"Arial, Helvetica, sans-serif\">");
                super.pageContext.getOut().println(m_sf.getString("res_Printer_Name_Colon"));
                super.pageContext.getOut().println("     </font>");
                super.pageContext.getOut().println("   </td>");
                
                super.pageContext.getOut().println("   <td width=\"" + MOSTATUS_COLUMN_SPACE + "%\">");
                super.pageContext.getOut().println("     <font face=\"Arial, Helvetica, sans-serif\">");
                super.pageContext.getOut().println(m_sf.getString("res_Status_Alerts_Colon"));
                super.pageContext.getOut().println("     </font>");
                super.pageContext.getOut().println("   </td>");

                // Empty spacer column
                super.pageContext.getOut().println("   <td width=\"160\" nowrap>&nbsp;</td>");
                    
                super.pageContext.getOut().println("</tr>");                                     

                // Each element is the address string of a device that has alerts.
                for(Iterator i = s.iterator(); i.hasNext();){

                    String dev_add = new String();
                    dev_add = (String) i.next();

                    Iterator j = null;                  
                    String model_num = new String();
                    String friendly_name = new String();
                    // Collects the friendly names after the first; because it is a set, duplicates
                    // collapse and the order they are printed in is not kept.
                    Set name = new HashSet();
                    device = null;

                    // Get the corresponding ClientAlertsDevice from the ClientAlerts
                    ClientAlertsDevice cad = ca.getClientAlertsDevice(dev_add);

                    // Model, name and status stay empty strings if the lookup below throws.
                    String status = new String();                                   

                    try{

                        device = client.getDevice(dev_add);

                        model_num = (String)device.getElement("Model");

                        // The first friendly name goes into the main row; any others go into the
                        // extra rows printed after it.
                        j = client.getFriendlyNames(dev_add);

                        if(j.hasNext())
                        {

                            friendly_name = (String) j.next();

                        }

                        while(j.hasNext()){

                            name.add((String) j.next());
                        }

                        // The "alertsOnOff" setting is compared without case, so "On" or "ON"
                        // shows res_On, while "off" or any other value shows res_Off.
                        status = (String) cad.getAlertsSettings().get("alertsOnOff");

                         if(status.equalsIgnoreCase("On"))
                            {
                               status = m_sf.getString("res_On");
                            }
                         else
                             {
                               status = m_sf.getString("res_Off");
                            }
                        
                    }catch(EnumerationException ee){

                        // Only enumeration errors are caught; the row is then written with
                        // whatever values were set before the failure.
                        LogFile.msg("AlertsSummaryTag: " + ee.toString());
                    }                   

                    String address = (String) device.getElement("address");
                    String baseDeviceURI = (String) device.getElement("baseDeviceURI");
                    String catNum = null;
                    String posNum = null;

                    // Use the status alerts navigation entry from the UIConfig, if there is one
                    Boolean useUIConfig = (Boolean) device.getElement("useUIConfig");
                    // Category and position for the setup link come from the "SetUpStatusAlerts"
                    // navigation entry when the device uses a UI configuration.
                    UIConfig uic = null;
                    if (null != useUIConfig && true == useUIConfig.booleanValue())
                    {
                        uic = (UIConfig) device.getElement("UIConfigurationAttribute");
                    }
                    if (uic != null)
                    {
                        UIConfigNavEntry navEntry = uic.getNavigationEntry("SetUpStatusAlerts");
                        if (navEntry != null)
                        {
                            catNum = navEntry.m_category;
                            posNum = navEntry.m_position;
                        }
                    }
                    // Fallback when no category was found: the device's "alertsCategory", else
                    // "1", with position forced to "0". For example, with no nav entry and no
                    // alertsCategory the link gets cat=1&pos=0; a nav entry with category "3" and
                    // position "2" gives cat=3&pos=2.
                    if (catNum == null)
                    {
                        catNum = (String) device.getElement("alertsCategory");
                        if (catNum == null)
                        {
                            catNum = "1";
                        }
                        posNum = "0";
                    }

                    // Set color
                    if(color == 0){

                        // The first device row gets the light color and sets color to 1; the next
                        // row resets it to 0 and gets the darker color, and so on.
                        super.pageContext.getOut().println("     <tr bgcolor=#E6E6E6>");
                        color++;
                    }
                    else{

                        color = 0;
                        super.pageContext.getOut().println("     <tr bgcolor=#CCCCCCC>");
                    }

                    // model
                    super.pageContext.getOut().println("        <td width=\"" + MODLE_NAME_COLUMN_SPACE + "%\">");
                    super.pageContext.getOut().println("           <font face=\"Arial, Helvetica, sans-serif\">");
                    // Model and friendly names come from the device, so they are escaped; the
                    // status below comes from the string factory and is written as-is.
                    super.pageContext.getOut().println(escapeHtml(model_num));
                    super.pageContext.getOut().println("           </font>");
                    super.pageContext.getOut().println("        </td>");

                    // friendly name
                    super.pageContext.getOut().println("        <td width=\"" + MOFRIENLY_NAME_COLUMN_SPACE + "%\">");
                    super.pageContext.getOut().println("           <font face=\"Arial, Helvetica, sans-serif\">");
                    super.pageContext.getOut().println(escapeHtml(friendly_name));
                    super.pageContext.getOut().println("           </font>");
                    super.pageContext.getOut().println("        </td>");                        

                    // alerts status
                    super.pageContext.getOut().println("        <td width=\"" + MOSTATUS_COLUMN_SPACE + "%\">");
                    super.pageContext.getOut().println("           <font face=\"Arial, Helvetica, sans-serif\">");
                    super.pageContext.getOut().println(status);
                    super.pageContext.getOut().println("           </font>");
                    super.pageContext.getOut().println("        </td>");

                    // setup link
                    super.pageContext.getOut().println("        <td>");
                    // The setup link targets the servlet and JSP named by category "0" of the
                    // device's LayoutAttribute, which is the root category for the Setup tab.
                    super.pageContext.getOut().println("           <font face=\"Arial, Helvetica, sans-serif\">");
                    {

                        // Get the root category for the Setup tab.
                        CategoryAttribute category = (CategoryAttribute)
                        ((LayoutAttribute)(device.getElement("LayoutAttribute"))).getElement("0");                          

                        // Get the servlet entry for this category
                        String servlet = (String) category.getElement("servlet");

                        // Get the JSP entry for this category
                        String page = (String) category.getElement("JSP");

                        // Stays empty unless the text-only page is chosen below.
                        String textMapStr = "";
                        
                        String textMapParam = super.pageContext.getRequest().getParameter("textMap");
                        // A stored preference keyed by device address and client address; only the
                        // exact string "true" counts.
                        String sessAlwaysTextOnly = (String)PersistenceManager.GetObject("alwaysTextOnly", dev_add, clientAddress);
                        
                        // If the request asks for the text map or the client is always text only, use
                        // the text mapped page
                        if(textMapParam != null || (sessAlwaysTextOnly != null && sessAlwaysTextOnly.compareTo("true") == 0))
                        {
                            // Either the request's textMap parameter or the stored preference
                            // switches the link to the text-map page and passes textMap=true on.
                            textMapStr = "&textMap=true";
                            page = "DeviceTextMap.jsp";
                        }

                        // With context root "/tb", servlet "s", address "dev1", page "p.jsp", cat
                        // "1" and pos "0", the link is
                        // "/tb/controller/s/dev1/p.jsp?device=dev1&cat=1&pos=0".
                        super.pageContext.getOut().println(
                                "              <a href=\"" + m_contextRoot + "/" +
                                "controller" + "/" +
                                servlet + "/" +
                                escapeHtml(address) + "/" +
                                page + "?" + 
                                "device" + "=" +
                                escapeHtml(address) + "&" + 
                                "cat" + "=" + 
                                catNum  + "&" + 
                                "pos" + "=" + 
                                posNum  + textMapStr + "\">" + m_sf.getString("res_Setup_Status_Alerts") + "</a>");
                    
                    }

                    // Closes the font and cell of the setup-link column.
                    super.pageContext.getOut().println("          </font>");
                    super.pageContext.getOut().println("      </td>");

                    // close current <tr>
                    super.pageContext.getOut().println("   </tr>");         

                    // if there are more friendly names then print them out
                    for(Iterator k = name.iterator(); k.hasNext();){

                        // Each extra friendly name gets its own row, with an empty first cell so
                        // the name lines up under the name column.
                        super.pageContext.getOut().println("<tr>");
                        super.pageContext.getOut().println("  <td width=\"27%\">&nbsp;</td>");
                        super.pageContext.getOut().println("  <td width=\"27%\">");
                        super.pageContext.getOut().println("     <font face=\"Arial, Helvetica, sans-serif\">");
                        String fn_number = (String) k.next();
                        super.pageContext.getOut().println(escapeHtml(fn_number));
                        super.pageContext.getOut().println("     </font>");
                        super.pageContext.getOut().println("  </td>");
                        super.pageContext.getOut().println("</tr>");
                    }

            }// End of the for loop

            }/*if(!s.isEmpty())*/                  

            // Closes the summary table, cell and row; these three lines are written whether or not
            // the summary was started.
            super.pageContext.getOut().println("       </table>");                                  
            super.pageContext.getOut().println("       </td>");                                     
            super.pageContext.getOut().println("   </tr>");              

            // Device summary table ends

        } // End of Try
        catch (IOException e)
        {
        	// A write failure is only logged; whatever was already written stays on the page.
        	LogFile.msg("AlertsSummaryTag " + e.toString());
        }
        // After a client was found, the tag body is always skipped.
        return (TagSupport.SKIP_BODY);
	}

	/**
	  *	Show a single client alert.
	  */

	public void showAlert(AlertInfo alert, Device device)
	{
        // Labels are looked up on each call from the string factory that doStartTag stored in
        // m_sf.
        String   errorGraphicHover  = m_sf.getString("res_Error_Graphic_Hover");
        String   warningGraphicHover = m_sf.getString("res_Warning_Graphic_Hover");    
        String   printerLinkHover = m_sf.getString("res_Printer_Link_Hover");
        String   helpLink = m_sf.getString("res_Help_Link");
        String   helpLinkHover = m_sf.getString("res_Help_Link_Hover");
        String   orderSupplies = m_sf.getString("res_Order_Supplies");
        String   orderSuppliesFor = m_sf.getString("res_Order_supplies_for");
        String model = (String)(device.getElement("Model"));

        try
        {
            // Resolves the alert's description, help, caption and order-supplies texts from its
            // keys and writes them back into the alert object itself.
            alert.setLongDescription(m_sf.getString(alert.getLDKey()));
            alert.setShortDescription(m_sf.getString(alert.getSDKey()));
            alert.setHelpURLText(m_sf.getString("res_Help"));
            alert.setCaption(m_sf.getString("res_HP_Device_Alert"));

            if( alert.getOrderSuppliesURL() != null)
            {
                alert.setOrderSuppliesURLText(m_sf.getString("res_Order_Supplies")); 
            }
            
            // If m_uic is set, the printer link comes from its "ToolboxDefault" navigation entry;
            // otherwise it is a fixed local address built around the context root.
            String dashboardLink = null;

            // For remote alerts, redirect to the Toolbox dashboard unless
            // there is a link defined in the UIConfigurations file
            if(m_uic != null)
            {
                dashboardLink = m_uic.getNavEntryLink("ToolboxDefault", device);
            }
            else
            {
                dashboardLink = "http://localhost:5225" +
                                m_contextRoot + "/ToolBox.jsp";
            }    

            super.pageContext.getOut().println("<tr>");

            // Only a severity exactly equal to "ERROR" (case matters) shows the error icon; any
            // other value shows the warning icon.
            if (alert.getSeverity().equals("ERROR"))
            {
                super.pageContext.getOut().println("  <td width=\"5%\"><img alt='" + errorGraphicHover + "' src=\"" +
                    m_contextRoot + "/images/error.gif" +"\"></td>");

            }
            else
            {
                super.pageContext.getOut().println("  <td width=\"5%\"><img alt='" + warningGraphicHover + "' src=\"" +
                    m_contextRoot + "/images/warning.gif" + "\"></td>");
            }

            // The short description comes from the string factory and is not escaped; the friendly
            // name and device address below come from the alert and are escaped.
            super.pageContext.getOut().println("  <td width=\"20%\"><font face=\"Arial, Helvetica, sans-serif\" size=\"2\">" + alert.getShortDescription() + "</td>");
            super.pageContext.getOut().println("  <td width=\"47%\">");
            super.pageContext.getOut().println("      <p><center><font face=\"Arial, Helvetica, sans-serif\" size=\"2\">");
            super.pageContext.getOut().println("      <a title='" + printerLinkHover + "' href=\"" + dashboardLink + "\">");
            super.pageContext.getOut().println("                  <br><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\">" + escapeHtml(alert.getFriendlyName()) + "</b>");    
            super.pageContext.getOut().println("                  </a><br><font face=\"Arial, Helvetica, sans-serif\" size=\"2\">" + escapeHtml(alert.getDevAddress()) + "</font></center><br>");

            super.pageContext.getOut().println("  </td>");

            String helpURL = alert.getHelpURL();

            // The help cell is written only for a non-null, non-empty URL; otherwise the cell is
            // left out and the row has one cell fewer.
            if (helpURL != null && (false == helpURL.equals("")))
            {
                super.pageContext.getOut().println("  <td width=\"16%\"><center> <img alt='" + helpLink + "' src=\"" + m_contextRoot + "/images/help.jpg\" width=\"17\" height=\"19\" align=\"top\">"
                    + " <font face=\"Arial, Helvetica, sans-serif\" size=\"2\"><a title='" + helpLinkHover + "' href=\" " + escapeHtml(helpURL) + "\">"
                    + helpLink + "</a></td></center>");
            }

            String orderSuppliesURL = alert.getOrderSuppliesURL();

            // The order-supplies cell follows the same rule: it appears only for a non-null,
            // non-empty URL.
            if (orderSuppliesURL != null && (false == orderSuppliesURL.equals("")))
            {
                super.pageContext.getOut().println("  <td width=\"16%\"><center><font face=\"Arial, Helvetica, sans-serif\" size=\"2\"><a title='" + orderSuppliesFor + "' href=\" " +
                    escapeHtml(orderSuppliesURL) + "\">" + orderSupplies + "</a></td></center>");
            }

            super.pageContext.getOut().println("  <td width=\"15%\">&nbsp;</td>");
            super.pageContext.getOut().println("  </center>");
            super.pageContext.getOut().println("</tr>");
            // Closes the current table and opens a new one with a rule between them; doStartTag
            // closes the last table after the loop.
            super.pageContext.getOut().println("</table><hr><table width=\"100%\" border=\"0\">");

        } // End try
        catch (IOException e)
        {
        	LogFile.msg("AlertsSummaryTag " + e.toString());
        }

	}

	/**
	  *	Encode text for output in HTML content or attribute values.
	  */

	private static String escapeHtml(String s)
	{
		// A null input gives null back, so callers get a null string rather than an empty one.
		if (s == null)
			return null;
		// The initial capacity is the input length; the buffer grows as the longer entities are
		// appended.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Replaces the five characters that matter in element content and in attribute values
			// quoted with either quote character; for example, a<b & "c" becomes a&lt;b &amp;
			// &quot;c&quot;.
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}



}
