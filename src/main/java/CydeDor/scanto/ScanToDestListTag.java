/*
 * Renders the scan-to destination list for one device and client address as HTML table rows, and
 * the tag's body is then included. doStartTag gathers session and request state, points the
 * session string factory at the requested device, and loads or creates the persisted
 * ScanToDestProcessData. It then walks the entry map, turning each entry's numeric type into a
 * localized label and building a host:name key. printEntryLine writes each row, and each row has
 * an edit link built from the page-scope actionLinkBase. Both helpers escape text for HTML and for
 * JavaScript string literals.
 */
package CydeDor.scanto;

import CydeDor.ICydeDorConstants;

import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ScanToDestListTag extends TagSupport
                            implements ICydeDorConstants, IHWEPConstants {

   private  String  m_clientName = null;
   private  String  m_devAddress = null;
   private  String  m_devModel = null;
   
   private Client theClient = null;
   private Device theDevice = null;
   
   private HttpSession     session;
   private javax.servlet.ServletContext  servletContext;  
   
   /**
    * Cached in doStartTag so that printEntryLine can write rows; it must be set before any row is
    * printed.
    */
   private JspWriter out = null;
   private String baseServerURI = null;
   private String backToToolBox = null;
   /**
    * Start of each row's edit URL, read from the page-scope attribute "actionLinkBase".
    * printEntryLine appends the display name and the request type to it.
    */
   private String actionLinkBase = null;
   private StringFactory sf = null;

   private HashMap scanToEntryInfoMap;
   private ScanToDestProcessData scanToDestProcessData = null;
    
   public ScanToDestListTag() {
   }

   public int doStartTag() {
       session = super.pageContext.getSession();
       this.servletContext = session.getServletContext();
       // The remote address serves as the client key, paired with the device address, for both the
       // persisted data and the entry map.
       m_clientName = super.pageContext.getRequest().getRemoteAddr();
       theClient = (Client)super.pageContext.getSession().getAttribute("DeviceManager");
       m_devAddress = super.pageContext.getRequest().getParameter("device");
       baseServerURI = (String)session.getAttribute("baseServerURI");


    backToToolBox = baseServerURI + "/controller/clientMgr/servlet.controller?clientMgr=getClient&clientAddress=" + m_clientName;
    out = pageContext.getOut();

    actionLinkBase = (String)pageContext.getAttribute("actionLinkBase");
    DebugOutput.println ("ScanToDestListTag: actionLinkBase: " + actionLinkBase, 1);

    
    // need to get the Device Object for the String Factory 
    try {
        // When the parameter is absent, or the lookup fails and is logged, theDevice stays at its
        // prior value, which is null on a fresh instance.
        if (null != m_devAddress) theDevice = theClient.getDevice(m_devAddress);
    } catch (Exception e) {
        DebugOutput.println("Exception occurred while getting the device object", 1);
    }
    
    sf = (StringFactory) session.getAttribute("GlobalStrings");
    try {
        // Any exception is printed and rendering continues with the factory in whatever state it
        // was left.
        sf.setStringFactoryDevice(theDevice);
    } catch (Exception e) {
       System.out.println("Exception in setStringFactoryDevice: " + e.getMessage());
    }
    

    // The lookup passes the device first and the client second, while the constructor below takes
    // the client first and the device second.
    scanToDestProcessData = (ScanToDestProcessData)PersistenceManager.GetObject("ScanToDestProcessDataKey", m_devAddress, m_clientName );
    if (null == scanToDestProcessData )
        scanToDestProcessData = new ScanToDestProcessData(m_clientName,m_devAddress);
    
    scanToEntryInfoMap = (HashMap)ScanToDestProcessData.getScanToEntryInfoMap(m_devAddress, m_clientName);
    if ( null != scanToEntryInfoMap ){
        Integer rowNumInt = new Integer(1);
        boolean bAlt = true;
        String color1 = "#C0C0C0"; // Grey
        String color2 = "#F0F0F0"; // Lightest Grey
        String rowColor = null;
        String scanToType = null;
        int iScanToType = -1;
        String scanToName = null;
        String scanToDest = null;
        String scanKey = null;
        Iterator it = scanToEntryInfoMap.keySet().iterator();
        while( it.hasNext() ) {
            // The map is a HashMap, so the order of rows and their numbers follows its unspecified
            // key order.
            ScanToEntryInfo sti = (ScanToEntryInfo)scanToEntryInfoMap.get(it.next());
            rowColor = (bAlt == true) ? color1 : color2;
            bAlt = (bAlt == true) ? false : true;
            iScanToType = sti.getScanToType();
            // The destination is HTML-escaped here rather than in printEntryLine, which writes
            // scanDest unchanged.
            scanToDest = htmlEncode(sti.getDestination());
            
            // Types 0, 1 and 2 select a localized label. Any other value leaves scanToType as it
            // was on the previous row, or null on the first row.
            switch(iScanToType) {
                case 0: // e-mail
                    scanToType = sf.getString("res_Email");
                    break;

                case 1: // network folder
                    scanToType = sf.getString("res_Folder");
                    break;

                case 2: // setup entry
                    scanToType = sf.getString("res_Setup");
                    // Setup entries show the localized "add destination" text in place of a real
                    // destination, and that text is not HTML-escaped.
                    scanToDest = sf.getString("res_AddScanToDestination");
                    break;

                default:
                    break;
            }
            
            scanKey = sti.getHostName();
            // For example, host "srv" with display name "Scans" gives "srv:Scans", while a null or
            // empty host gives just "Scans".
            if ( null == scanKey || 0 >= scanKey.length() ) {
                scanKey = sti.getDisplayName();
            } else  {
                scanKey = scanKey + ":" + sti.getDisplayName();
            }    

            printEntryLine( rowNumInt.toString(), scanToType, (String)scanToDest, scanKey, rowColor );

            rowNumInt = new Integer(rowNumInt.intValue() + 1);
        }
        // Both exits return EVAL_BODY_INCLUDE, so the tag body is rendered after the rows whether
        // or not an entry map was found.
        return EVAL_BODY_INCLUDE;
    }

       return EVAL_BODY_INCLUDE;
   }

   
   /**
    * The scanTo and scanDest arguments are written as given, while displayName is escaped here.
    * The checkbox calls onClickDeleteCheckbox when clicked.
    */
   private void printEntryLine(String rowNum, String scanTo, String scanDest, String displayName, String color){

       try {
           out.println("<tr>");
           out.println("<td bgcolor=\"" + color + "\">" + "<div align=\"center\">");
           out.println("<input" + " type=\"checkbox\" name=\"selectEntry\" value=\"" + htmlEncode(displayName) + "\" onClick=\"onClickDeleteCheckbox()\"></div></td>");
           out.println("<td bgcolor=\"" + color + "\"> <div align=\"center\"><font class=\"if\">" + rowNum + "</font></div></td>");
           out.println("<td bgcolor=\"" + color + "\"><div align=\"center\"><font class=\"if\">" + scanTo + "</font></div></td>");
           out.println("<td bgcolor=\"" + color + "\"><div align=\"center\"><font class=\"if\">" + scanDest  + "</font></div></td>");
           out.println("<td bgcolor=\"" + color + "\"><div align=\"center\"><font class=\"if\">" + htmlEncode(displayName) + "</font></div></td>");
           out.println("<td bgcolor=\"" + color + "\">");
           // request type 2 asks for the entry to be edited
           out.println("<div align=\"center\"><a href=\"JavaScript:buttonLink('" + htmlEncode(jsEncode(actionLinkBase + "&displayAs=" + displayName + "&requestType=" + 2)) +"')\" title=\"" + sf.getString("res_EditThisEntry") + "\">");
           out.println("<font" + " class=\"ilf\">" + sf.getString("res_Edit") + "</font></a></div>");
           out.println("</td></tr>");
       }
       catch (Exception e){
          DebugOutput.println("Exception in printEntryLine", 1);
       } 

   }

   /**
    * Escapes &, <, >, double quote and single quote into HTML entities. A null argument is
    * rendered as the text "null".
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

  
}
