/*
 * Renders, as a JSP tag, the per-client, per-device scan-to entry list as a read-only table: each
 * row shows a disabled checkbox, the row number, the localized type, the destination and the
 * host:name label, with no edit action. doStartTag finds the device and localized strings from
 * session attributes, loads the entry map from ScanToDestProcessData, and writes one row per entry
 * through printEntryLine, which gets the page writer itself. It returns 0 (SKIP_BODY), so the
 * tag's body is never evaluated.
 */
package CydeDor.scanto;

import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.INotificationsConstants;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ScanToMonitorDeviceOffTag
  extends TagSupport
  implements IAlertsConstants, IHWEPConstants, INotificationsConstants
{
  String m_clientName = null;
  String m_devAddress = null;
  String m_devModel = null;
  HashMap scanToEntryInfoMap;
  HttpSession session;
  HttpServletRequest request;
  ServletContext servletContext;
  Client theClient = null;
  Device theDevice = null;
  
  public ScanToMonitorDeviceOffTag() {}
  
  public int doStartTag()
  {
    session = super.pageContext.getSession();
    // Cast so the request is held as an HTTP request; the device parameter below is read from it.
    request = ((HttpServletRequest)super.pageContext.getRequest());
    servletContext = session.getServletContext();
    String baseServerURI = (String)session.getAttribute("baseServerURI");
    m_clientName = super.pageContext.getRequest().getRemoteAddr();
    String backToToolBox = baseServerURI + "/controller/clientMgr/servlet.controller?clientMgr=getClient&clientAddress=" + m_clientName;
    
    // The DeviceManager session attribute supplies the Client whose getDevice resolves the device
    // address below.
    theClient = ((Client)super.pageContext.getSession().getAttribute("DeviceManager"));
    m_devAddress = request.getParameter("device");
    // A missing DeviceManager or a failed lookup is only logged, and theDevice stays null.
    try
    {
      if (null != m_devAddress) {
        theDevice = theClient.getDevice(m_devAddress);
      }
    }
    catch (Exception e)
    {
      DebugOutput.println("Exception occurred while getting the device object", 1);
    }
    // Points the shared string table at this device so the res_ labels below are resolved for it;
    // a failure is printed and rendering continues.
    StringFactory sf = (StringFactory)session.getAttribute("GlobalStrings");
    try
    {
      sf.setStringFactoryDevice(theDevice);
    }
    catch (Exception e)
    {
      System.out.println("Exception in setStringFactoryDevice: " + e.getMessage());
    }
    // The map is looked up by device address and client IP; a null result skips the table rows
    // entirely.
    scanToEntryInfoMap = ((HashMap)ScanToDestProcessData.getScanToEntryInfoMap(m_devAddress, m_clientName));
    
    String strDisplayName = null;
    String strScanType = null;
    if (null != scanToEntryInfoMap)
    {
      // Row numbers start at 1 and rise by one per entry in HashMap iteration order, which is not
      // insertion order.
      Integer iNum = new Integer(1);
      Iterator it = scanToEntryInfoMap.keySet().iterator();
      ScanToEntryInfo entryInfo = null;
      Object scanToEntry = null;
      boolean useColor1 = true;
      String color1 = "#C0C0C0";
      String color2 = "#F0F0F0";
      String wecinfo = null;
      int index = -1;
      Object destIpAddr = null;
      Object scanToTypeLiteral = null;
      String destinationLiteral = null;
      while (it.hasNext())
      {
        entryInfo = (ScanToEntryInfo)scanToEntryInfoMap.get(it.next());
        
        // alternate the row background colour
        wecinfo = useColor1 ? color1 : color2;
        useColor1 = !useColor1;
        int scanToType = entryInfo.getScanToType();
        destinationLiteral = entryInfo.getDestination();
        switch (scanToType)
        {
        case 0: 
          strScanType = sf.getString("res_Email");
          break;
        case 1: 
          strScanType = sf.getString("res_Folder");
          break;
        // Type 2 shows the localized add-destination text in place of the stored destination.
        case 2: 
          strScanType = sf.getString("res_Entry");
          destinationLiteral = sf.getString("res_AddScanToDestination");
          break;
        }
        strDisplayName = entryInfo.getHostName();
        // A non-empty host name is joined to the display name with a colon, as in "pc1:Scans";
        // otherwise only the display name is shown.
        if ((null == strDisplayName) || (0 >= strDisplayName.length())) {
          strDisplayName = entryInfo.getDisplayName();
        } else {
          strDisplayName = strDisplayName + ":" + entryInfo.getDisplayName();
        }
        printEntryLine(iNum.toString(), strScanType, destinationLiteral, strDisplayName, wecinfo);
        iNum = new Integer(iNum.intValue() + 1);
      }
    }
    // 0 is SKIP_BODY, so the tag body is skipped even when entries were written.
    return 0;
  }
  
  /**
   * Writes one table row of six cells, starting with a checkbox cell and ending with an empty
   * cell; a write failure is logged and the rest of the row is dropped.
   */
  private void printEntryLine(String iNum, String scanToType, String destination, String wecName, String wecinfo)
  {
    try
    {
      JspWriter out = super.pageContext.getOut();
      
      super.pageContext.getRequest().getParameter("editEntryLink");
      
      out.println("<form name=\"formScanToEditEntry\">");
      out.println("<tr>");
      out.println("<td bgcolor=\"" + wecinfo + "\"><div align=\"center\">");
      // The checkbox is disabled, so it can't be ticked and, by HTML rules, is not submitted with
      // the form.
      out.println("<input type=\"checkbox\" name=\"selectEntry\" disabled >" + "</div></td>");
      out.println("<td bgcolor=\"" + wecinfo + "\"> <div align=\"center\"><font class=\"if\">" + iNum + "</font></div></td>");
      out.println("<td bgcolor=\"" + wecinfo + "\"><div align=\"center\"><font class=\"if\">" + scanToType + "</font></div></td>");
      out.println("<td bgcolor=\"" + wecinfo + "\"><div align=\"center\"><font class=\"if\">" + htmlEscape(destination) + "</font></div></td>");
      out.println("<td bgcolor=\"" + wecinfo + "\"><div align=\"center\"><font class=\"if\">" + htmlEscape(wecName) + "</font></div></td>");
      out.println("<td bgcolor=\"" + wecinfo + "\">");
      
      out.println("</td></tr>");
    }
    catch (Exception e)
    {
      DebugOutput.println("Exception in printEntryLine", 1);
    }
  }
  
  /**
   * Replaces &, <, >, double and single quotes with entities so stored names print as text; null
   * returns null.
   */
  private static String htmlEscape(String s)
  {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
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
