/*
 * Renders the scan-to entries stored for one device and one client address as HTML table rows when
 * the tag starts, and the tag's body is then skipped. doStartTag reads the session and request,
 * finds the device named by the "device" parameter, points the session string factory at that
 * device, and fetches the entry map from ScanToDestProcessData. For each entry in the map's
 * iteration order it calls printEntryLine, which writes one row of escaped text. Every row shares
 * the same edit link, taken from the "editEntryLink" request parameter.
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

public class ScanToAddEntryTag extends TagSupport
                            implements IAlertsConstants, IHWEPConstants, INotificationsConstants {

    String  m_clientName = null;
    String  m_devAddress = null;
    String  m_devModel = null;
    /**
     * Entry map for the current device and client, keyed by objects whose values are
     * ScanToEntryInfo; it is replaced on each doStartTag call.
     */
    HashMap scanToEntryInfoMap;
    HttpSession     session;
    HttpServletRequest  request;
    ServletContext  servletContext;  
    Client theClient = null;
    Device theDevice = null;

    public ScanToAddEntryTag(){
    }

    public int doStartTag() {
        this.session = super.pageContext.getSession();
        this.request = (HttpServletRequest)super.pageContext.getRequest();
        this.servletContext = session.getServletContext();
        String baseServerURI = (String)session.getAttribute("baseServerURI");

        String backToToolBox = baseServerURI + "/controller/clientMgr/servlet.controller?clientMgr=getClient&clientAddress=" + m_clientName;
        // The client is identified by the request's remote address, and this value, with the
        // device address, is the key for the entry map below.
        m_clientName = super.pageContext.getRequest().getRemoteAddr();

        theClient = (Client)super.pageContext.getSession().getAttribute("DeviceManager");
        m_devAddress = request.getParameter("device");

        try {
            // A missing "device" parameter, or a failed lookup that is logged, leaves theDevice
            // unchanged, which is null on a fresh tag instance.
            if (null != m_devAddress ) theDevice = theClient.getDevice(m_devAddress);
        } catch (Exception e) {
            DebugOutput.println("Exception occurred while getting the device object", 1);
        }
        
        StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
        try {
            // This runs even when theDevice is null; any exception is printed and rendering goes
            // on.
            sf.setStringFactoryDevice(theDevice);
        } catch (Exception e) {
           System.out.println("Exception in setStringFactoryDevice: " + e.getMessage());
        }


        // A null map renders no rows at all. HashMap iteration order is unspecified, so row
        // numbers follow whatever order the keys come out in.
        scanToEntryInfoMap = (HashMap)ScanToDestProcessData.getScanToEntryInfoMap(m_devAddress, m_clientName);
        if ( null != scanToEntryInfoMap ){
            Integer rowNumInt = new Integer(1);
            boolean bAlt = true;
            String color1 = "#C0C0C0"; // Grey
            String color2 = "#F0F0F0"; // Light Grey
            String rowColor = null;
            Iterator it = scanToEntryInfoMap.keySet().iterator();
            while( it.hasNext() ) {
                ScanToEntryInfo color = (ScanToEntryInfo)scanToEntryInfoMap.get(it.next());
                // Shades alternate starting with grey: rows 1, 2 and 3 get #C0C0C0, #F0F0F0 and
                // #C0C0C0.
                rowColor = (bAlt == true) ? color1 : color2;
                bAlt = (bAlt == true) ? false : true;
                // The loop variable named color holds the entry itself; its prefixed display name
                // becomes both the checkbox value and the last text column.
                printEntryLine( rowNumInt.toString(), color.getEntryName(), color.getDestination(), color.getPrefixedDisplayName(), rowColor );
                rowNumInt = new Integer(rowNumInt.intValue() + 1);
            }
        }

        return SKIP_BODY;
    }

    /**
     * Each row is wrapped in its own form named formScanToEditEntry. A write failure is only
     * logged, so a row can be left half written.
     */
    private void printEntryLine(String rowNum, String entryName, String scanDest, String debugDispName, String color){

        try {
            JspWriter out = pageContext.getOut();
            String editEntryLink = (String)pageContext.getRequest().getParameter("editEntryLink");
            out.println("<form name=\"" + "formScanToEditEntry" + "\">");
            out.println("<tr>");
            out.println("<td bgcolor=\"" + color + "\">" + "<div align=\"center\">");
            out.println("<input" + " type=\"checkbox\" name=\"selectEntry\" value=\"" + htmlEncode(debugDispName) + "\"></div></td>");
            out.println("<td bgcolor=\"" + color + "\"> <div align=\"center\"><font class=\"if\">" + rowNum + "</font></div></td>");
            out.println("<td bgcolor=\"" + color + "\"><div align=\"center\"><font class=\"if\">" + htmlEncode(entryName) + "</font></div></td>");
            out.println("<td bgcolor=\"" + color + "\"><div align=\"center\"><font class=\"if\">" + htmlEncode(scanDest)  + "</font></div></td>");
            out.println("<td bgcolor=\"" + color + "\"><div align=\"center\"><font class=\"if\">" + htmlEncode(debugDispName) + "</font></div></td>");
            out.println("<td bgcolor=\"" + color + "\">");
            // The link is first JS-escaped and then HTML-escaped because it sits inside a
            // JavaScript string literal that is itself inside an HTML attribute.
            out.println("<div align=\"center\"><a href=\"JavaScript:buttonLink('" + htmlEncode(jsEncode(editEntryLink)) + "')\" title=\"Edit this entry.\">");
            out.println("<font" + " class=\"ilf\">" + "Edit" + "</font></a></div>");
            out.println("</td></tr>");
        }
        catch (Exception e){
           DebugOutput.println("Exception in printEntryLine", 1);
        }

    }

    /**
     * Escapes the five HTML-special characters. String.valueOf turns null into the text "null".
     * For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
     */
    private static String htmlEncode(String s) {
        String str = String.valueOf(s);
        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    private static String jsEncode(String s) {
        String str = String.valueOf(s);
        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "/:._-?=&,".indexOf(c) >= 0) {
                buf.append(c);
            } else {
                String hex = Integer.toHexString(c);
                buf.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    buf.append('0');
                }
                buf.append(hex);
            }
        }
        return buf.toString();
    }

} // end class ScanToAddEntryTag
