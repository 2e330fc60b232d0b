/*
 * Builds an XML description of one printer from session and request data, then writes an HTML page
 * whose form posts that XML in a hidden field to a support URL. doStartTag loads the device, the
 * string resources and two Attribute sources, then walks the index_ ids of XMLTags. Each id names
 * a tag, and that tag name is the key for its value in the device response. The Event_Log,
 * Personalities_And_Options and Paper_Trays_and_Options handlers pull a fixed number of further
 * ids from the same iterator, so XMLTags must list those ids in exactly that order. All helpers
 * share the fields set at the start of doStartTag and append to one buffer.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Runs as a JSP tag: all work happens in doStartTag, and the tag body is included afterwards.
 */
public class InstantSupportPrivacyPageTag extends TagSupport
   implements IHWEPConstants, IDevKitConstants {

   /**
    * The device named by the request attribute "device", looked up in doStartTag; its "address"
    * element supplies IP_Address, and it is passed to getEventLogInfo.
    */
   private Device m_currentDevice;
   /**
    * Resolves resource keys such as res_Enabled into display text, and supplies the language and
    * country for m_locale.
    */
   private StringFactory m_sf;
   /**
    * Used by mapEnumEntry to turn an enum id into a resource key; getEventLogInfo reads its own
    * copy from the device.
    */
   private DeviceStringMap m_dsm;
   /**
    * Form action for the posted page: the InstantSupportURL element of XMLTags, or a fixed default
    * when that element is absent.
    */
   private String m_instantSupportURL;
   /**
    * One buffer holds the whole XML; doStartTag and each helper append in call order, so the order
    * of calls is the order of elements in the result.
    */
   private StringBuffer m_instantSupportXMLContent;
   /**
    * Scratch reference to the DeviceEvent last created or read; it carries nothing from one method
    * to another.
    */
   private DeviceEvent m_instantSupportEvent;

   /**
    * Filled by getEventLogInfo at positions 0 to count-1 and read back by writeEventLogInfo; it
    * starts with capacity 10 and grows by 40.
    */
   private Vector m_instantSupportEventVector = new Vector(10,40);

   /**
    * Locale used to upper-case mapped enum text in mapEnumEntry.
    */
   private Locale m_locale;
   // tag ids in DeviceInformationAttribute
   private Attribute XMLTags;

   // device response read from the request
   private Attribute instantSupportInfo;

   /**
    * Formatting element of the device; writeDiagnosticsInfo uses its formatHexNumber for the
    * engine parameter bytes.
    */
   DevicePMLFormatting m_dpf = null;

   public InstantSupportPrivacyPageTag() {
      super();
   }

   /**
    * Assembles the XML and writes the page, then returns EVAL_BODY_INCLUDE in every case, so the
    * tag body is always rendered. An EnumerationException from the lookups stops the assembly and
    * is logged, and an error page is included instead; a failure of that include is ignored. Other
    * exceptions, such as a NumberFormatException from a non-numeric count, are not caught here.
    */
   public int doStartTag() {
      // get device name to be queried
      String deviceName = (String)super.pageContext.getRequest().
         getAttribute("device");

      DevicePMLFormatting dpf;

      try {
         // get device manager from the session scope and get device info
         DeviceEnumerator dm = (DeviceEnumerator)super.pageContext.
            getSession().getAttribute("DeviceManager");
         m_currentDevice = (Device)dm.getDevice(deviceName);

         dpf = (DevicePMLFormatting)m_currentDevice.
            getElement("DevicePMLFormatting");
         // Kept in a field because writeDiagnosticsInfo needs it after this method has moved on.
         m_dpf = dpf;

         // get StringFactory from the session scope
         m_sf = (StringFactory)super.pageContext.
            getSession().getAttribute("GlobalStrings");

         // build the locale from the string factory
          m_locale = new Locale(m_sf.getLanguage(), m_sf.getCountry());

         // get device string map element for string mapping
         m_dsm = (DeviceStringMap)m_currentDevice.
            getElement("DeviceStringMap");

         // get other information from the device
         XMLTags = (Attribute) m_currentDevice.
            getElement("DeviceInformationAttribute");

         // get instant support information from the request
         instantSupportInfo = (Attribute)super.pageContext.getRequest().getAttribute("deviceResponse");

         m_instantSupportURL = (String)XMLTags.getElement("InstantSupportURL");
         // Only a null value triggers the default; an empty string would be kept as the action.
         if (m_instantSupportURL == null) {
            m_instantSupportURL = "https://www.vendor.example/post-embed/myprinter";
         }

         // initialize buffer
         m_instantSupportXMLContent = new StringBuffer( );
         // Opened here and closed only after diagnostics and supplies are appended, so every
         // element the helpers write lands inside it.
         m_instantSupportXMLContent.append("<Printers>");

         m_instantSupportXMLContent.append("<XML_Version>1.0</XML_Version>");

         // initialize local variables
         String tagID;
         String tagName;
         String tagIDValue;

         // get tag names and store data
         Iterator iterator = XMLTags.getNameIterator("index_");
         // Each pass handles one id; the special handlers below may advance the iterator further
         // before control returns here.
         while (iterator.hasNext()) {
            tagID = (String)iterator.next();
            tagName = (String)XMLTags.getElement(tagID);
            // May be null when the response lacks the tag; each branch below treats that case in
            // its own way.
            tagIDValue = (String)instantSupportInfo.getElement(tagName);

            if (tagName.equals("IP_Address")) {
               // The address comes from the device, not the response. It is written only when a
               // dot appears after the first character, so a value such as "::1" yields no
               // element.
               String address = (String)m_currentDevice.getElement("address");
               if (address.indexOf(".") > 0) {      // only dotted addresses
                  m_instantSupportXMLContent.append("<" + tagName + ">"
                     + address + "</" + tagName + ">");
                  }
               continue;
               }

            if (tagName.equals("BW_Count")) {
               // The black-and-white count is the total minus the color count: 1500 total and 400
               // color give 1100. A missing count makes the Integer constructor throw.
               Integer typc = new Integer((String)instantSupportInfo.getElement("Total_Page_Count"));
               Integer colorc = new Integer((String)instantSupportInfo.getElement("Color_Count"));
               String bw_count = (new Integer(typc.intValue() - colorc.intValue())).toString();
               m_instantSupportXMLContent.append("<" + tagName + ">"
                  + bw_count + "</" + tagName + ">");
               continue;
               }

            if (tagName.equals("Event_Log")) {
               // The handler reads its follow-up ids from the same iterator, so continue resumes
               // after every id it consumed.
               writeEventLogInfo(iterator, tagID, tagName, tagIDValue);
               continue;
               }

            if (tagName.equals("Personalities_And_Options")) {
               writePersonalitiesInfo(iterator, tagID, tagName, tagIDValue);
               continue;
               }

            if (tagName.equals("Paper_Trays_and_Options")) {
               writePaperTraysInfo(iterator, tagID, tagName, tagIDValue);
               continue;
               }

            if (tagName.equals("DWS")) {
               String clean = "";
               if (tagIDValue != null) {
                  // Converts a byte count to megabytes with two decimals, truncated rather than
                  // rounded. 5767168 gives 5.5, then 550, whole part 5, remainder 50, so "5.50".
                  // 1100000 gives 104.9..., whole part 1, remainder 4, padded to "1.04". A null
                  // value writes an empty element.
                  double num = Integer.parseInt(tagIDValue);
                  num = (num / 1024) / 1024;
                  num *= 100;
                  int i;
                  i = (int)(num) - ((int)(num / 100)) * 100;
                  clean = (new StringBuffer())
                     .append(Integer.toString((int)(num / 100)))
                     .append('.').append((i >= 0 && i < 10) ? "0" : "")
                     .append(Integer.toString(i)).toString();
                  }
               m_instantSupportXMLContent.append("<" + tagName + ">"
                  + clean + "</" + tagName + ">");
               continue;
               }

            if (tagName.equals("Control_Panel_Lock")) {
               String lockStr = null;
               // A missing setting counts as "4", so it maps the same way as any unknown code: 3
               // is None, 5 Minimum, 6 Moderate, all others Maximum. The chosen key is then
               // localized through m_sf.
               if (tagIDValue == null) {
                  tagIDValue = "4";
               }
               switch (Integer.parseInt(tagIDValue)) {
                  case 3:
                     lockStr = "res_None";
                     break;
                  case 5:
                     lockStr = "res_Minimum";
                     break;
                  case 6:
                     lockStr = "res_Moderate";
                     break;
                  case 4:
                  default:
                     lockStr = "res_Maximum";
                     break;
               }
               lockStr = m_sf.getString(lockStr);

               m_instantSupportXMLContent.append("<" + tagName + ">"
                  + lockStr + "</" + tagName + ">");
               continue;
               }

            if (tagName.equals("Control_Panel_Password")) {
               String password_str = null;
               if (tagIDValue == null) {
                  tagIDValue = "";
                  }
               // Only the exact value "0" reads as disabled; a missing value becomes "" and, like
               // every other value, reads as enabled.
               if (tagIDValue.compareTo("0") == 0) {
                  password_str = m_sf.getString("res_Disabled");
                  }
               else {
                  password_str = m_sf.getString("res_Enabled");
                  }
               m_instantSupportXMLContent.append("<" + tagName + ">"
                  + password_str + "</" + tagName + ">");
               continue;
               }

            if (tagName.equals("Firmware_Datecode")) {
               // The datecode and revision are joined by a space; string concatenation prints
               // "null" for whichever one is absent.
               String revString = (String)instantSupportInfo.getElement("Firmware_Revision");
               m_instantSupportXMLContent.append("<" + tagName + ">"
                  + tagIDValue + " " + revString + "</" + tagName + ">");
               continue;
               }

            if(tagIDValue == null){
               m_instantSupportXMLContent.append("<" + tagName + ">");
            }
            else{
               // Every other tag copies the response value under its own name, so tag T with value
               // v becomes <T>v</T>.
               m_instantSupportXMLContent.append("<" + tagName + ">"
                  + tagIDValue + "</" + tagName + ">");
            }
            }

         // write diagnostics information
         writeDiagnosticsInfo();
         // write supplies information
         writeSuppliesInfo();
         m_instantSupportXMLContent.append("</Printers>");

         // write raw InstantSupport data
         DebugOutput.println("Instant Support XML data from the device:", 5);
         DebugOutput.println(m_instantSupportXMLContent.toString(), 5);

         // write InstantSupport data cover page
         writeInstantSupportContent();
         }
      catch (EnumerationException e) {
         // The exception text goes to the log file; the included page receives only the resource
         // key res_err_v1 as its message.
         LogFile.msg("InstantSupportPrivacyPageTag: " + e.toString());
         try {
            super.pageContext.include("/" + "/ErrorPageInclude.jsp" +
               "?param=" + "nouse" + "&" +
               "message" + "=" + "res_err_v1");
            }
         catch (Exception e1) {
            }
         }
      return EVAL_BODY_INCLUDE ;

      }

   /**
    * Writes the page: a script defining fncClose, a form posting to m_instantSupportURL, localized
    * paragraphs with two links, the XML in a hidden XML_string field, and Cancel and Continue
    * buttons. All resource strings are fetched before any output. Any exception, including an I/O
    * error from the writer or an encoding error, is printed and logged, and markup already written
    * stays on the page.
    */
   private void writeInstantSupportContent() {

      String descriptionP1 = m_sf.getString("res_descriptionP1");
      String descriptionP2_1 = m_sf.getString("res_descriptionP2_1");
      String descriptionLinkP2_1 = m_sf.getString("res_description_linkP2_1");
      String descriptionP2_2 = m_sf.getString("res_descriptionP2_2");
      String descriptionLinkP2_2 = m_sf.getString("res_description_linkP2_2");
      String descriptionP3 = m_sf.getString("res_descriptionP3");
      String button1Name = m_sf.getString("res_Button_Continue");
      String button2Name = m_sf.getString("res_Button_Cancel");

      try {
         // Defines fncClose, which the Cancel button calls to close the window.
         super.pageContext.getOut().println("  <SCRIPT LANGUAGE=\"JavaScript\" TYPE=\"text/javascript\">" +
            "function fncClose() { close(); } </SCRIPT>");

        // new FORM which submits the data to the support site

        super.pageContext.getOut().println("  <FORM ACTION=\"" +
            m_instantSupportURL +
            "\" METHOD=\"POST\">");

         super.pageContext.getOut().println("    <table width=\"480\" border=\"0\" " +
            "cellpadding=\"0\" cellspacing=\"0\">");

         super.pageContext.getOut().println("      <tr>");
         super.pageContext.getOut().println("        <td colspan=\"4\">&nbsp;</td>");
         super.pageContext.getOut().println("      </tr>");

         super.pageContext.getOut().println("      <tr>");
         super.pageContext.getOut().println("        <td colspan=\"4\" width=\"100%\">");

         super.pageContext.getOut().println("          <div align=\"justify\"> ");

         super.pageContext.getOut().println("<p>" +
               descriptionP1  +
            "</p>");

         super.pageContext.getOut().println("<p>" +
               descriptionP2_1   +" ");


         // The window name is the current time in milliseconds, so each click opens a fresh
         // window. Returning false stops the browser from also following the href, which serves
         // only when scripts do not run.
         super.pageContext.getOut().println("<a " +
               "onclick=\"" +
               "target = new Date().valueOf().toString(); " +
               "if (window.open) window.open('http://www.vendor.example/go/privacystatement'," +
               "target,'scrollbars=yes,menubar=yes,location=yes,toolbar=yes,status=yes'); " +
               "return false;\" " +
               "href=\"http://www.vendor.example/go/privacystatement\">");

         super.pageContext.getOut().println(descriptionLinkP2_1 + "</a>" + "." + " ");

         super.pageContext.getOut().println(descriptionP2_2);

         // String.valueOf turns a missing printer number into the text "null". Encoding makes the
         // value fit in the query string of both the script URL and the href.
         String printerNumber = URLEncoder.encode(
            String.valueOf(instantSupportInfo.getElement("Printer_Number")), "UTF-8");

         // Built like the first link, with the encoded printer number placed in both the
         // window.open URL and the fallback href.
         super.pageContext.getOut().println("<a " +
               "onclick=\"" +
               "target = new Date().valueOf().toString(); " +
               "if (window.open) window.open('http://productfinder.support.vendor.example/tps/Hub?h_product=" +
               printerNumber +
               "&h_lang=en&h_cc=us&h_tool=prodhomes'," +
               "target,'scrollbars=yes,menubar=yes,location=yes,toolbar=yes,status=yes'); " +
               "return false;\" " +
               "href=\"http://productfinder.support.vendor.example/tps/Hub?h_product=" +
               printerNumber +
               "&h_lang=en&h_cc=us&h_tool=prodhomes\">");

         super.pageContext.getOut().println(descriptionLinkP2_2 + "</a>" + ".");

      super.pageContext.getOut().print("<p>" +
            descriptionP3  +
            "</p>");

         super.pageContext.getOut().println("          </div>");

         super.pageContext.getOut().println("        </td>");
         super.pageContext.getOut().println("      </tr>");
         super.pageContext.getOut().println("      <tr>");
         super.pageContext.getOut().println("        <td width=\"100%\" colspan=\"4\"> ");

         // The XML is escaped so it fits inside the double-quoted VALUE. The browser decodes the
         // entities again, so the posted field holds the original XML with carriage returns turned
         // into spaces.
         super.pageContext.getOut().println("          <INPUT TYPE=\"hidden\" NAME=\"" +
            "XML_string" +
            "\" VALUE=\"" + escapeAttribute(m_instantSupportXMLContent.toString().replace('\r', ' ')) +
            "\">");
         super.pageContext.getOut().println("        </td>");
         super.pageContext.getOut().println("      </tr>");
         super.pageContext.getOut().println("      <tr>");
         super.pageContext.getOut().println("        <td colspan=\"4\">&nbsp;</td>");
         super.pageContext.getOut().println("      </tr>");
         super.pageContext.getOut().println("      <tr> ");
         super.pageContext.getOut().println("        <td colspan=\"2\"> ");

         // Each label is printed on its own, between the opening and closing parts of its input
         // tag.
         super.pageContext.getOut().print("          <INPUT TYPE=\"button\" name=\"btnCancel\" " +
            "onClick=\"fncClose()\" value=\"");

         super.pageContext.getOut().print(button2Name);

         super.pageContext.getOut().println("\">");

         super.pageContext.getOut().println("          &nbsp;" +
            "&nbsp;</td>");
         super.pageContext.getOut().println("        <td colspan=\"2\" align=\"right\">" +
            "&nbsp;" + "&nbsp;");

         // Submitting posts the form, and with it the hidden XML, to m_instantSupportURL.
         super.pageContext.getOut().print("          <INPUT TYPE=\"submit\" name=\"btnContinue\" " +
            "value=\"");
         super.pageContext.getOut().print(button1Name);
         super.pageContext.getOut().println("\">");

         super.pageContext.getOut().println("        </td>");
         super.pageContext.getOut().println("        <td width=\"25%\">&nbsp;</td>");
         super.pageContext.getOut().println("      </tr>");
         super.pageContext.getOut().println("    </table>");
         super.pageContext.getOut().println("  </form>");
         }
      catch (Exception e) {
         // The same message goes to both standard output and the log file.
         System.out.println("Exception writing out InstantSupport content: " +
            e.getMessage());
         LogFile.msg("Exception writing out InstantSupport content: " + e.getMessage());
         }
      }

   // escape text for use inside a double quoted HTML attribute
   private static String escapeAttribute(String text) {
      // Replacing & first matters: for a"b& the result is a&quot;b&amp;, whereas replacing it last
      // would turn the new &quot; into &amp;quot;.
      return text.replace("&", "&amp;").replace("\"", "&quot;")
         .replace("<", "&lt;").replace(">", "&gt;");
      }

   /**
    * Reads event entries 1, 2, 3... from the response; entry i has its page count under PageCount
    * "i.1" and its code under EventCode "i.2". Reading stops at the first missing or "0" code, or
    * once i passes 50, so at most 50 entries are kept. Each code becomes a string key, which is
    * looked up for a description and stored as a DeviceEvent at the next vector position. The
    * count is returned as a decimal string, "0" when the log is empty.
    */
   private String getEventLogInfo( Device device, Attribute attribute) {
      String eventLogSize = "";
      String pageCount = "";
      String eventDescr = "";
      String eventCode = "";
      String eventValue = "";
      String temp = "";
      int i, value = 0,cnt=0, group=0;
      int numEvents = 0;
      String mapString ="";

      // Shadows the field with the string map of the passed device.
      DeviceStringMap m_dsm = (DeviceStringMap)
         device.getElement("DeviceStringMap");

      // read event log entries until an empty entry or more than 50 entries
      while (true) {
		  eventCode="";
		  i=cnt +1;
		  // value is the bit offset of the byte emitted by the generic decoding below; it starts
		  // at 16 and steps down by 8.
		  value=16;//initial setup for loop

		  String index = new StringBuffer().append(Integer.toString(i)).append(".1").toString();
		  String code = new StringBuffer().append(Integer.toString(i)).append(".2").toString();
		  pageCount = (String) attribute.getDynElement("PageCount", index);
		  eventValue = (String) attribute.getDynElement("EventCode", code);

		  if((eventValue == null) || (i > 50) || (eventValue.compareTo("0") == 0)) {
			break;
		  }

          int iCode = Integer.parseInt(eventValue);
          // group is bits 16 to 23 of the code, so 0x00370A2B gives 0x37.
          group = (iCode >> 16) & 0xFF;

          switch (group) {
            // For these groups the key is the group in decimal, an underscore, and the low 16 bits
            // as four upper-case hex digits: 0x00370A2B gives "55_0A2B".
            case 0x37:
            case 0x44:
	            eventCode +=  Integer.toString(group);
	            temp = Integer.toHexString(iCode & 0xFFFF);
	            // pad to four hex digits
	            while(temp.length() < 4) {
	            	temp = "0".concat(temp);
	            }
	            eventCode = new StringBuffer().append(eventCode).append("_").append(temp.toUpperCase()).toString();
	            break;
	         // These groups ignore the low bits, so group 0x51 gives "81_XXXX".
	         case 0x51:
	         case 0x52:
	         case 0x53:
	         case 0x56:
	         case 0x57:
	         case 0x58:
	            eventCode +=  Integer.toString(group);
	            eventCode = new StringBuffer().append(eventCode).append("_").append("XXXX").toString();
	            break;
	         // Emits the group in decimal, then bits 8 to 15 and bits 0 to 7 as two-digit
	         // upper-case hex, each after a dot. For example, 0x0013050A gives "19", ".05" and
	         // ".0A", so "19.05.0A". The loop ends after three bytes, once value drops below zero.
	         default:		// use generic algorithm
	            while(value>=0){
		           if(value == 16){
			          eventCode +=  Integer.toString(group);
		           }
		           else{
		              if(group < 0x10) {
  			             eventCode +=  ".0";
		              }
		              else {
		                 eventCode +=  ".";
		              }
		              eventCode+= Integer.toHexString(group).toUpperCase() ;
		           }//else
		           value =value -8;
		           group = (iCode>>value) & 0xFF;
	            }//while
	            break;
	        }

	        // Keeps the hex form so it can be restored if no description is found.
	        mapString = eventCode;
	        // retry the lookup with the second part in decimal
	        if (m_dsm.getString(eventCode).startsWith("No map value found", 0)) {
	           StringTokenizer st = new StringTokenizer(eventCode,".");
	           String StringToken = st.nextToken(); // 57 for example
	           if(st.hasMoreTokens()) {
	              int iIntMas = Integer.parseInt(st.nextToken(), 16);
	              String lastToken = st.nextToken();
	              eventCode = new StringBuffer().append(StringToken).append(".")
	                 .append(iIntMas).append(".").append(lastToken).toString();
	              }
		        }

            // retry the lookup with the third part in decimal
            if (m_dsm.getString(eventCode).startsWith("No map value found", 0)) {
                StringTokenizer st = new StringTokenizer(eventCode,".");
                String StringToken = st.nextToken(); // 57 for example
                if(st.hasMoreTokens())
                {
                    String middleToken = st.nextToken();
                    int iIntMas = Integer.parseInt(st.nextToken(), 16);
                    eventCode = new StringBuffer().append(StringToken).append(".")
                       .append(middleToken).append(".").append(iIntMas).toString();
                    }
		        }

	        eventDescr = m_dsm.getString(eventCode);

	        // no description found, keep the unmapped code
	        if (eventDescr.startsWith("No map value found", 0)) {
		        eventDescr = "";
		        eventCode = mapString;
	        }
	        // replace the separator of appended event codes with a space
	        if(eventCode.indexOf("_") > -1)
	        {
	            // "55_0A2B" becomes "55 0A2B"; dotted keys have no underscore and are unchanged.
	            eventCode = eventCode.substring(0, eventCode.indexOf("_")) + " " + eventCode.substring(eventCode.indexOf("_")+1);

	        }
	        // Inserted at position cnt, so each entry's position matches its 0-based read order.
	        m_instantSupportEventVector.add(cnt,new DeviceEvent());
	        m_instantSupportEvent=(DeviceEvent)m_instantSupportEventVector.get(cnt);
	        m_instantSupportEvent.setEvent(eventCode, pageCount, eventDescr);
		    cnt++;
	    }

      numEvents = cnt;

      // check to make sure event log list is not empty
      if (numEvents == 0) {
	     eventLogSize = "0";
	     return eventLogSize;
      }

      // get the size of the event log and return it to the caller
      eventLogSize = Integer.toString(numEvents);
      return eventLogSize;
      }

   /**
    * Writes the Event_Log element from nine ids taken from the iterator after the Event_Log id:
    * one tag carrying the fixed limit 50, one carrying the number of events, six tags used for
    * each event, and one final tag. getEventLogInfo runs between the first two tags, so the vector
    * is filled before the count and the entries are written. The tagID and value parameters are
    * not read.
    */
   private void writeEventLogInfo(Iterator iterator, String tagID,
      String name, String value) {
      m_instantSupportXMLContent.append("<" + name + ">");

      //write event log entries with page counts and error codes and descriptions

      // take the first 50 entries in the event log

      String tagID2 = (String)iterator.next();
      String tagName2 = (String)XMLTags.getElement(tagID2);
      m_instantSupportXMLContent.append("<" + tagName2 + ">" + "50" +
         "</" + tagName2 + ">");

      String tagID1 = (String)iterator.next();
      String tagName1 = (String)XMLTags.getElement(tagID1);
      String numEvents = getEventLogInfo( m_currentDevice, instantSupportInfo);
      m_instantSupportXMLContent.append("<" + tagName1 + ">" + numEvents +
         "</" + tagName1 + ">");

      String tagID3 = (String)iterator.next();
      String tagName3 = (String)XMLTags.getElement(tagID3);

      String tagID4 = (String)iterator.next();
      String tagName4 = (String)XMLTags.getElement(tagID4);

      String tagID5 = (String)iterator.next();
      String tagName5 = (String)XMLTags.getElement(tagID5);

      String tagID6 = (String)iterator.next();
      String tagName6 = (String)XMLTags.getElement(tagID6);

      String tagID7 = (String)iterator.next();
      String tagName7 = (String)XMLTags.getElement(tagID7);

      String tagID8 = (String)iterator.next();
      String tagName8 = (String)XMLTags.getElement(tagID8);

      if (!numEvents.equals("0")) {
         int i = new Integer(numEvents);

         // newest entry first, numbered from the event count down to 1
         while (i > 0) {
            m_instantSupportXMLContent.append("<" + tagName3 + ">");

            // Entry number i holds vector element i-1, so with 3 events the numbers 3, 2 and 1
            // carry elements 2, 1 and 0.
            m_instantSupportEvent = (DeviceEvent)m_instantSupportEventVector.get(i - 1);
            m_instantSupportXMLContent.append("<" + tagName4 + ">" +
               i + "</" + tagName4 + ">");

            String eventCode = m_instantSupportEvent.getEventCode();
            m_instantSupportXMLContent.append("<" + tagName5 + ">" +
               eventCode + "</" + tagName5 + ">");

            String pageCount = m_instantSupportEvent.getpageCount();
            m_instantSupportXMLContent.append("<" + tagName6 + ">" +
               pageCount + "</" + tagName6 + ">");

            String eventDescr = m_instantSupportEvent.geteventDescr();
            m_instantSupportXMLContent.append("<" + tagName7 + ">" +
               eventDescr + "</" + tagName7 + ">");

            m_instantSupportXMLContent.append("<" + tagName8 + ">");
            i--;
            }

         // Both branches take the ninth id, so the iterator ends at the same place whether or not
         // any events exist.
         String tagID9 = (String)iterator.next();
         String tagName9 = (String)XMLTags.getElement(tagID9);

         //close sub tag
         m_instantSupportXMLContent.append("<" + tagName9 + ">");
         }
      else {
         String tagID9 = (String)iterator.next();
         String tagName9 = (String)XMLTags.getElement(tagID9);

         //close sub tag
         m_instantSupportXMLContent.append("<" + tagName9 + ">");
         }
      }

   /**
    * Writes the Personalities_And_Options element and takes 27 ids from the iterator. These are
    * five name/value id pairs, a count tag and a storage tag, seven ids for each of the DIMM and
    * EIO trees, and one final tag.
    */
   private void writePersonalitiesInfo(Iterator iterator, String tagID,
      String name, String value) {
      String tagID2;
      String tagName2;
      String tagValue2;
      String personalityName;
      int i;

      String countTagID;
      String countTag;
      String countTagIndex;

      String storageTagID;
      String storageTag;
      String storageTagIndex;

      m_instantSupportXMLContent.append("<" + name + ">");

      for (i=1; i<6; i++) {
         // Each pair gives two response keys: the first yields the personality name, used as the
         // element name, and the second yields its value. The element is written only when both
         // are present.
         tagID2 = (String)iterator.next();
         tagName2 = (String)XMLTags.getElement(tagID2);
         personalityName = (String)instantSupportInfo.getElement(tagName2);

         tagID2 = (String)iterator.next();
         name = (String)XMLTags.getElement(tagID2);
         tagValue2 = (String)instantSupportInfo.getElement(name);

         if ((personalityName != null) && (tagValue2 != null)) {
            m_instantSupportXMLContent.append("<" + personalityName + ">" +
               tagValue2 + "</" + personalityName + ">");
         }
      }

      // These two tag names are the keys for the indexed lookups of object type and storage size
      // below.
      countTagID = (String)iterator.next();
      countTag = (String)XMLTags.getElement(countTagID);

      storageTagID = (String)iterator.next();
      storageTag = (String)XMLTags.getElement(storageTagID);

      // storage object type -> index into storageCapacityTag, 3 is RAM disk
      int[] storTypeMap = {0, 2, 2, 1, 1, 1, 1, 3, 3};
      String[] storageCapacityTag = {"PJL", "DISK", "FLASH", "RAM DISK"};

      // Reads indexes "2" up to "10" and stops at the first index with no object type; an index
      // that has a type but no size is skipped.
      for (i=0; i<9; i++) {
        // get add object type
        countTagIndex = Integer.toString(i+2);
        String objectType = (String)instantSupportInfo.getDynElement(countTag, countTagIndex);

        if (objectType == null) {
              break;
        }
        // get storage size
        storageTagIndex = Integer.toString(i+2);
        tagValue2 = (String)instantSupportInfo.getDynElement(storageTag, storageTagIndex);

        // Sizes are divided by 1024, rounding half up: 1536 gives 2 and 1535 gives 1.
        if (tagValue2 != null) {
           // round off value
           int storageValue =
              (Integer.parseInt(tagValue2) + 512) / 1024;

           // Object type 0 maps to PJL, 1 and 2 to FLASH, 3 to 6 to DISK, and 7 and 8 to the RAM
           // disk, which gets the separate tag Ram_Disk_Storage_Capacity.
           int tempAddObjectType = storTypeMap[Integer.parseInt(objectType)];
           if (tempAddObjectType == 3) {
              m_instantSupportXMLContent.append("<" + "Ram_Disk_Storage_Capacity" + ">" +
                 storageValue + "</" + "Ram_Disk_Storage_Capacity" + ">");
           }
           else {
	          m_instantSupportXMLContent.append("<" + storageCapacityTag[tempAddObjectType] + ">" +
                 storageValue + "</" + storageCapacityTag[tempAddObjectType] + ">");
           }
        }
      }

      // write out DIMM slots info
      writeDefaultSubTagsTree(iterator, storageTagID, name,
         value, 3, 5, "DIMM");

      // write out EIO info
      writeDefaultSubTagsTree(iterator, storageTagID, name,
         value, 3, 3, "EIO");

      //get pml element and close sub tag
      tagID2 = (String)iterator.next();
      // Taken only after both trees, so the id counts the trees consume must match the layout of
      // XMLTags for this to be the closing tag.
      tagName2 = (String)XMLTags.getElement(tagID2);
      m_instantSupportXMLContent.append("<" + tagName2 + ">");
      }

   /**
    * Writes the Paper_Trays_and_Options element and takes 15 ids: one for the first tag, six for
    * the Tray tree with two fields and three cycles, seven for the Bin tree with three fields and
    * two cycles, and one final tag.
    */
   private void writePaperTraysInfo(Iterator iterator, String tagID,
      String name, String value) {
      m_instantSupportXMLContent.append("<" + name + ">");

      // the logic is different for the default paper size, so just get it here
      String tagID2 = (String)iterator.next();
      String tagName2 = (String)XMLTags.getElement(tagID2);
      String tagValue2 = (String)instantSupportInfo.getElement(tagName2);
      // Only when the first tag is Default_Paper_Size is its value replaced by the upper-cased
      // localized name from mapEnumEntry; an unmatched value becomes "".
      if (tagName2.equals("Default_Paper_Size")) {
         tagValue2 = this.mapEnumEntry(tagValue2, "DefaultPaperSizeSupport");
         }
      m_instantSupportXMLContent.append("<" + tagName2 + ">" +
         tagValue2 + "</" + tagName2 + ">");

      // do write information on installed paper trays
      writeDefaultSubTagsTree(iterator, tagID2, tagName2,
         tagValue2, 2, 3, "Tray");

      // now write information on installed output bins
      writeDefaultSubTagsTree(iterator, tagID2, tagName2,
         tagValue2, 3, 2, "Bin");

      //get pml element and close sub tag
      tagID2 = (String)iterator.next();
      tagName2 = (String)XMLTags.getElement(tagID2);
      m_instantSupportXMLContent.append("<" + tagName2 + ">");
      }
   /**
    * Appends Diagnostics_Information. Each of the four counters found in the response gets one
    * Parameters block, typed 20 to 23 with size 4, and the engine parameter bytes get one block
    * typed 10 whose size is the byte count.
    */
   private void writeDiagnosticsInfo() {
      int length;
      String HalfPageCount =(String)instantSupportInfo.getElement("DHalfPageCount");
      String HalfTime = (String)instantSupportInfo.getElement("DHalfTime");
      String CPRPageCount =(String)instantSupportInfo.getElement("CPRPageCount");
      String CPRTime =(String)instantSupportInfo.getElement("CPRTime");

       // head for diagnostics information
      m_instantSupportXMLContent.append("<" +  "Diagnostics_Information" + ">");
      m_instantSupportXMLContent.append("<" +  "Parameters_Count" + ">" + "5" +
                "</" +  "Parameters_Count" + ">");

      // get Half Page Count
      if (HalfPageCount!=null) {
         m_instantSupportXMLContent.append("<" +  "Parameters" + ">");
         m_instantSupportXMLContent.append("<" +  "Data_Type" + ">" +
            "20" + "</" +  "Data_Type" + ">");
         m_instantSupportXMLContent.append("<" +  "Data_Size" + ">" +
            "4" + "</" +  "Data_Size" + ">");
         m_instantSupportXMLContent.append("<" +  "Data" + ">" +
            HalfPageCount + "</" +  "Data" + ">");
         m_instantSupportXMLContent.append("</" +  "Parameters" + ">");
         }

      // get Half Time
      if (HalfTime!=null) {
         m_instantSupportXMLContent.append("<" +  "Parameters" + ">");
         m_instantSupportXMLContent.append("<" +  "Data_Type" + ">" +
            "21" + "</" +  "Data_Type" + ">");
         m_instantSupportXMLContent.append("<" +  "Data_Size" + ">" +
            "4" + "</" +  "Data_Size" + ">");
         m_instantSupportXMLContent.append("<" +  "Data" + ">" +
            HalfTime + "</" +  "Data" + ">");
         m_instantSupportXMLContent.append("</" +  "Parameters" + ">");
         }

      // get CPR Page Count
      if (CPRPageCount!=null) {
         m_instantSupportXMLContent.append("<" +  "Parameters" + ">");
         m_instantSupportXMLContent.append("<" +  "Data_Type" + ">" +
            "22" + "</" +  "Data_Type" + ">");
         m_instantSupportXMLContent.append("<" +  "Data_Size" + ">" +
            "4" + "</" +  "Data_Size" + ">");
         m_instantSupportXMLContent.append("<" +  "Data" + ">" +
            CPRPageCount + "</" +  "Data" + ">");
         m_instantSupportXMLContent.append("</" +  "Parameters" + ">");
         }

      // get CPR Time
      if (CPRTime!=null) {
         m_instantSupportXMLContent.append("<" +  "Parameters" + ">");
         m_instantSupportXMLContent.append("<" +  "Data_Type" + ">" +
            "23" + "</" +  "Data_Type" + ">");
         m_instantSupportXMLContent.append("<" +  "Data_Size" + ">" +
            "4" + "</" +  "Data_Size" + ">");
         m_instantSupportXMLContent.append("<" +  "Data" + ">" +
            CPRTime + "</" +  "Data" + ">");
         m_instantSupportXMLContent.append("</" +  "Parameters" + ">");
         }

      byte [] EngineParameters;
      try {
         // A missing array fails at .length before anything is appended, and the catch below then
         // leaves the whole block out.
         EngineParameters =(byte [])instantSupportInfo.getElement("EngineParameters");
         length = EngineParameters.length;

         // get Engine Parameters
         m_instantSupportXMLContent.append("<" +  "Parameters" + ">");
         m_instantSupportXMLContent.append("<" +  "Data_Type" + ">" +
         "10" + "</" +  "Data_Type" + ">");
         m_instantSupportXMLContent.append("<" +   "Data_Size" + ">" +
            Integer.toString(length)
            + "</" +  "Data_Size" + ">" );
         // two hex digits per byte
         StringBuffer engineParameter = new StringBuffer(EngineParameters.length*2);
            for (int i=0; i < EngineParameters.length; i++) {
               // Masking with 0xFF turns signed bytes into 0 to 255, so (byte)0xFF is formatted as
               // 255 rather than -1, at width 2.
               engineParameter.append(m_dpf.formatHexNumber((int)EngineParameters[i] & 0xFF,
                  2));
               }
         m_instantSupportXMLContent.append("<" +  "Data" + ">" +
            engineParameter.toString()
            + "</" +  "Data" + ">" );
         m_instantSupportXMLContent.append("</" +  "Parameters" + ">");
         }
      // the value may be missing - ignore it
      catch(Exception e) {}
      // close tag for diagnostics information
      m_instantSupportXMLContent.append("</" +  "Diagnostics_Information" + ">");
      }

   /**
    * SuppliesXML appends the supplies elements from the same response to the same buffer, after
    * diagnostics and before the root closes.
    */
   private void writeSuppliesInfo() {
      SuppliesXML sap = new SuppliesXML();
      sap.writeSuppliesContent(m_instantSupportXMLContent, instantSupportInfo);
      SupplyElement sup = null;
      }

   // writes a repeated sub tag tree whose values are looked up
   // by prefix, cycle number and tag name

   private void writeDefaultSubTagsTree(Iterator iterator, String tagID,
      String tagName, String tagValue,
      int numDynQueries, int numCycles,
      String prefix) {
      // Takes numDynQueries + 4 ids from the iterator: an opening tag, a per-cycle wrapper tag,
      // numDynQueries field names, a tag written after each complete cycle, and a closing tag. For
      // cycle n from 1 to numCycles, the first field carries n. Each further field F is read from
      // the response under prefix + n + "_" + F, for example "Tray2_Size".
      String tagID2;
      String tagName2;

      String uniqueTag;
      String finalTag;
      String[] dynamicTagName;
      int i=0;

      String numDynQueriesStr;

      //get pml element and write sub tag
      tagID2 = (String)iterator.next();
      tagName2 = (String)XMLTags.getElement(tagID2);
      m_instantSupportXMLContent.append("<" + tagName2 + ">");

      //get dynamic tag for query length
      tagID2 = (String)iterator.next();
      uniqueTag = (String)XMLTags.getElement(tagID2);

      //dynamic query initiation
      dynamicTagName = new String[numDynQueries];
      for (i=0; i<numDynQueries; i++) {
         tagID2 = (String)iterator.next();
         finalTag = (String)XMLTags.getElement(tagID2);

         // final tag
         dynamicTagName[i] = new String(finalTag);
         }

      tagID2 = (String)iterator.next();
      finalTag = (String)XMLTags.getElement(tagID2);

      for (i=0; i<numCycles; i++) {
         int tempOffset = 0;
         int tempOffset2 = 0;

         numDynQueriesStr = new Integer(i+1).toString();

         // first time validation
         tempOffset = m_instantSupportXMLContent.length();
         m_instantSupportXMLContent.append("<" + uniqueTag + ">");

         //add in cycle loop number
         m_instantSupportXMLContent.append("<" + dynamicTagName[0] + ">" +
            Integer.toString(i+1) + "</" + dynamicTagName[0] + ">");

         // add in rest of continuous loops
         tempOffset2 = m_instantSupportXMLContent.length();
         for (int j=1; j<numDynQueries; j++) {
            numDynQueriesStr = new Integer(i+1).toString();
            tagID2 = prefix + numDynQueriesStr + "_" + dynamicTagName[j];
            tagValue = (String)instantSupportInfo.getElement(tagID2);

           // retest to see if anything to add
           if (tagValue == null) {
                 // On a miss, the wrapper and cycle number between the two offsets are deleted and
                 // the rest of this cycle is skipped. The next cycle is still tried, so a missing
                 // Tray2 does not stop Tray3.
                 m_instantSupportXMLContent.delete(tempOffset, tempOffset2);
                 break;
                 }

            // map the paper size enum
            if (dynamicTagName[j].equals("Size")) {
              // Sizes map through the cycle's own enum, for example Tray3SizeSupport for cycle 3.
              tagValue = mapEnumEntry(tagValue,
                  "Tray" + Integer.toString(i+1) + "SizeSupport");
               }

            // convert side sizes to megabytes
            if ((dynamicTagName[j].equals("Side_1")) ||
               (dynamicTagName[j].equals("Side_2"))) {
               // Divides by 0x100000, truncating: 3145728 becomes 3 and 1048575 becomes 0.
               tagValue = Integer.toString(Integer.parseInt(tagValue) / 0x100000);
               }
            m_instantSupportXMLContent.append("<" + dynamicTagName[j] + ">" +
                  tagValue + "</" + dynamicTagName[j] + ">");
            }

         // The after-cycle tag is written only when the cycle's last lookup succeeded.
         if (tagValue != null) {
            m_instantSupportXMLContent.append("<" + finalTag + ">");
            }
         }

      //get pml element and write sub tag
      tagID2 = (String)iterator.next();
      tagName2 = (String)XMLTags.getElement(tagID2);
      m_instantSupportXMLContent.append("<" + tagName2 + ">");
      }

   /**
    * Finds, among the XMLTags names under targetEnum, the first one whose value equals tempVal
    * ignoring case. The last dot-separated part of that name is the enum id, so a name "A.B.C"
    * gives "C". The id is mapped to a resource key by m_dsm, localized by m_sf and upper-cased
    * with m_locale. A null or unmatched tempVal returns "".
    */
   private String mapEnumEntry(String tempVal, String targetEnum) {

      String targetEnumTagID = null;
      String finalTargetEnumTagID = "";
      String targetEnumStr = "";
      String enumSizeStr;

      Iterator iterator = XMLTags.getNameIterator(targetEnum);
      // The null test on targetEnumTagID ends the scan at the first match.
      while (iterator.hasNext() && targetEnumTagID == null) {
         targetEnumStr = (String)iterator.next();

         enumSizeStr = (String)XMLTags.getElement(targetEnumStr);
         if (enumSizeStr.equalsIgnoreCase(tempVal)) {
            // initialize tokenizer
            StringTokenizer stringTokenizer =
               new StringTokenizer(targetEnumStr, ".");

            // get string
            while (stringTokenizer.hasMoreTokens()) {
               targetEnumTagID = stringTokenizer.nextToken();
               }
            }
         }

      if (targetEnumTagID!=null) {
         // now map the string with the string factory
         // and make all uppercase
         finalTargetEnumTagID =
            m_sf.getString(m_dsm.getString(targetEnumTagID)).
            toUpperCase(m_locale);
         }
      return finalTargetEnumTagID;
      }

   }
