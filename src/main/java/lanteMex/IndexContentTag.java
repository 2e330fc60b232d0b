/*
 * A JSP tag that looks up a device, checks the request's "cat", "pos" and "devResponse"
 * parameters, and writes a complete HTML page for that device. doStartTag first gets a device from
 * the session's "DeviceManager" enumerator, using the id in the "device" request attribute. It
 * then follows the device's "SynthesizerAttribute" element down to a category chosen by cat and a
 * position chosen by pos, and takes that position's title. Around that title it prints a fixed
 * banner, three tabs, a side menu and a links box, and it includes SynIndexContent.jsp where the
 * content area goes. The cat and pos values pass through escapeAttribute before they are placed
 * into href attributes. Every exit from doStartTag returns EVAL_BODY_INCLUDE, whether the page was
 * written or not.
 */
package lanteMex;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.IToolBoxConstants;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.PositionAttribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Holds no fields of its own; all per-request state comes from the pageContext that TagSupport
 * supplies, and all the work happens in doStartTag.
 */
public class IndexContentTag extends TagSupport implements IToolBoxConstants, IHWEPConstants, IDevKitConstants
{
   /**
    * Writes the page only when every lookup succeeds; otherwise it writes nothing, or only the
    * error include. Its result is EVAL_BODY_INCLUDE on every path, including after an exception.
    */
   public int doStartTag()
   {
      try
      {
	 // Declared outside the inner try so that the device lookup's result is still in scope once
	 // that try block has finished.
	 Device device = null;
	 DeviceEnumerator deviceEnumerator = null;
	 String cat = null;
	 String pos = null;
	 String responseId = null;

	 try
	 {
	    // The device id is read from a request attribute rather than a query parameter, so
	    // something earlier in the request must have set it.
	    String deviceId = (String) pageContext.getRequest().getAttribute ("device");
	    // If the session has no "DeviceManager", the enumerator is null and the next line throws a
	    // NullPointerException rather than an EnumerationException. That exception bypasses the
	    // error include and is handled by the outer catch.
	    deviceEnumerator = (DeviceEnumerator) pageContext.getSession().getAttribute ("DeviceManager");
	    device = deviceEnumerator.getDevice (deviceId);
	 }
	 catch (EnumerationException e)
	 {
	    try
	    {
	       // Exceptions thrown by the error include are swallowed, so a failed include cannot stop
	       // the tag from returning normally.
	       pageContext.include ("//ErrorPageInclude.jsp?param=nouse&message=res_err_v1");
	    }
	    catch (Exception ee) { }
	    // Returns before any page markup has been written, so the error include's output is the
	    // only output.
	    return EVAL_BODY_INCLUDE;
	 }

	 cat = pageContext.getRequest().getParameter ("cat");
 	 pos = pageContext.getRequest().getParameter ("pos");
	 responseId = pageContext.getRequest().getParameter("devResponse");

	 // cat and devResponse must both be present; only the presence of devResponse matters in this
	 // method. With no device, or either parameter missing, the tag writes nothing and returns.
	 if (device == null || cat == null || responseId == null)
	 {
            return EVAL_BODY_INCLUDE;
	 }

	 // Retrieve the synthesizer
	 LayoutAttribute layoutAttribute = (LayoutAttribute) device.getElement ("SynthesizerAttribute");
	 // When the device has no "SynthesizerAttribute" element, nothing is written and control falls
	 // through to the final return.
	 if (layoutAttribute == null)
	 {
	    //ignore
         }
	 else
	 {
	    //retrieve the baseProductURI
	    String baseProductURI = (String) device.getElement("baseProductURI");

	    // get position attribute
	    CategoryAttribute category = (CategoryAttribute) layoutAttribute.getElement(cat);
	    // The category is looked up by the raw cat string and the position by the raw pos string.
	    // If either lookup throws, the outer catch handles it before any markup has been printed,
	    // because all printing starts further down.
	    PositionAttribute position = (PositionAttribute) category.getElement(pos);

	    // The title becomes the label of the selected menu entry.
	    String title = (String) position.getElement ("title");
	    String contentURI = (String) position.getElement ("contentURL");

	    // From this point each println writes one line of the fixed page to the JSP writer. An
	    // exception part way through leaves the lines already printed in the output.
	    pageContext.getOut().println("<HTML><HEAD><TITLE>hp LaserJet Formula1</TITLE>");
	    pageContext.getOut().println("<META http-equiv=Content-Type content=\"text/html; charset=windows-1252\">");
	    pageContext.getOut().println("<META content=\"MSHTML 6.00.2713.1100\" name=GENERATOR></HEAD>");
	    pageContext.getOut().println("<BODY bgColor=#ffffff><!-- Banner Bar -->");
	    pageContext.getOut().println("<TABLE style=\"HEIGHT: 77px\" cellSpacing=0 cellPadding=0 border=0>");
	    pageContext.getOut().println("  <TBODY>");
	    pageContext.getOut().println("  <TR>");
	    pageContext.getOut().println("    <TD style=\"WIDTH: 140px\" vAlign=center align=middle bgColor=#ffffff><A ");
	    pageContext.getOut().println("      href=\"http://www.vendor.example/\"><IMG height=52 alt=\"hp logo\" ");
	    pageContext.getOut().println("      src=\"images/hp_logo.gif\" border=0></A> </TD>");
	    pageContext.getOut().println("    <TD style=\"MARGIN-LEFT: 5px; MARGIN-RIGHT: 5px\" vAlign=bottom align=left ");
	    pageContext.getOut().println("    width=640 bgColor=#003399>");
	    pageContext.getOut().println("");
	    pageContext.getOut().println("      <TABLE style=\"FONT-FAMILY: arial\">");
	    pageContext.getOut().println("        <TBODY>");
	    pageContext.getOut().println("        <TR>");
	    pageContext.getOut().println("          <TD style=\"FONT-SIZE: x-small; COLOR: #ffffff\">Friendly Name ");
	    pageContext.getOut().println("            (Formula1)/IP Address </TD></TR>");
	    pageContext.getOut().println("        <TR>");
	    pageContext.getOut().println("          <TD style=\"FONT-SIZE: large; COLOR: #ffffff\">hp LaserJet ");
	    pageContext.getOut().println("        Formula1</TD></TR></TBODY></TABLE></TD></TR>");
	    pageContext.getOut().println("  <TR>");
	    pageContext.getOut().println("    <TD height=12></TD></TR></TBODY></TABLE><!-- Category Tab #1 -->");
	    pageContext.getOut().println("<TABLE cellSpacing=0 cellPadding=0 width=\"100%\" bgColor=#ffcc66 border=0>");
	    pageContext.getOut().println("  <TBODY>");
	    pageContext.getOut().println("  <TR>");
	    pageContext.getOut().println("    <TD noWrap align=right width=6 ");
	    pageContext.getOut().println("    background=images/Selected_tab_left.gif>&nbsp;</TD>");
	    pageContext.getOut().println("    <TD noWrap align=middle background=images/selected_tab_middle.gif><A ");
	    pageContext.getOut().println("      style=\"FONT-WEIGHT: bold; COLOR: rgb(0,0,0); FONT-FAMILY: Arial; TEXT-DECORATION: none\" ");
	    // The selected "Information" tab links back to the current cat and pos. Both are escaped
	    // for the attribute, so pos "0&x" is written as "0&amp;x".
	    pageContext.getOut().println("      href=\"servlet.controller?device="+device.getElement("address")+"&synthesizer=Advanced.jsp&cat="+escapeAttribute(cat)+"&pos="+escapeAttribute(pos)+"\"><FONT ");
	    pageContext.getOut().println("      size=3>Information</FONT></A> </TD>");
	    pageContext.getOut().println("    <TD noWrap align=left width=6 ");
	    pageContext.getOut().println("      background=images/selected_tab_right.gif>&nbsp; </TD><!-- Tab #2 -->");
	    pageContext.getOut().println("    <TD noWrap align=right width=6 ");
	    pageContext.getOut().println("    background=images/Unselected_tab_left.gif>&nbsp; </TD>");
	    pageContext.getOut().println("    <TD noWrap align=middle ");
	    pageContext.getOut().println("      background=images/Unselected_tab_middle.gif><A ");
	    pageContext.getOut().println("      style=\"COLOR: rgb(0,0,0); TEXT-DECORATION: none\" ");
	    // The "Settings" tab always links to category 1, position 0, whatever the current cat and
	    // pos are.
	    pageContext.getOut().println("      href=\"servlet.controller?device="+device.getElement("address")+"&synthesizer=Advanced.jsp&cat=1&pos=0\"><FONT ");
	    pageContext.getOut().println("      face=Arial color=#000000 size=3>Settings</FONT></A> </TD>");
	    pageContext.getOut().println("    <TD noWrap align=left width=6 ");
	    pageContext.getOut().println("    background=images/Unselected_tab_right.gif height=22>&nbsp; </TD><!-- Tab #3 -->");
	    pageContext.getOut().println("    <TD noWrap align=right width=6 ");
	    pageContext.getOut().println("    background=images/Unselected_tab_left.gif>&nbsp; </TD>");
	    pageContext.getOut().println("    <TD noWrap align=middle ");
	    pageContext.getOut().println("      background=images/Unselected_tab_middle.gif><A ");
	    pageContext.getOut().println("      style=\"COLOR: rgb(0,0,0); FONT-FAMILY: Arial; TEXT-DECORATION: none\" ");
	    // The "Networking" tab always links to category 2, position 0.
	    pageContext.getOut().println("      href=\"servlet.controller?device="+device.getElement("address")+"&synthesizer=Advanced.jsp&cat=2&pos=0\"><FONT ");
	    pageContext.getOut().println("      color=#000000 size=3>Networking</FONT></A> </TD>");
	    pageContext.getOut().println("    <TD noWrap align=left width=6 ");
	    pageContext.getOut().println("    background=images/Unselected_tab_right.gif>&nbsp; </TD>");
	    pageContext.getOut().println("    <TD width=\"90%\" ");
	    pageContext.getOut().println("  background=images/Tab_extender_right.gif></TD></TR></TBODY></TABLE>");
	    pageContext.getOut().println("<TABLE cellSpacing=0 cellPadding=0 width=796 border=0>");
	    pageContext.getOut().println("  <TBODY>");
	    pageContext.getOut().println("  <TR>");
	    pageContext.getOut().println("    <TD noWrap width=151 background=images/Tab_base1.gif ");
	    pageContext.getOut().println("      bgColor=#ffcc66>&nbsp; </TD>");
	    pageContext.getOut().println("    <TD noWrap width=846 background=images/Tab_base2.gif ");
	    pageContext.getOut().println("      bgColor=#ffcc66>&nbsp; </TD></TR></TBODY></TABLE><!-- Navigation Menu -->");
	    pageContext.getOut().println("<TABLE cellSpacing=0 cellPadding=0 width=740 border=0>");
	    pageContext.getOut().println("  <TBODY>");
	    pageContext.getOut().println("  <TR>");
	    pageContext.getOut().println("    <TD vAlign=top width=140><!-- Menu Selections -->");
	    pageContext.getOut().println("      <TABLE cellSpacing=0 cellPadding=0 width=140 bgColor=#ffcc66 ");
	    pageContext.getOut().println("      summary=\"Information category menu options\" border=0>");
	    pageContext.getOut().println("        <TBODY>");
	    pageContext.getOut().println("        <TR>");
	    pageContext.getOut().println("          <TD style=\"TEXT-INDENT: 10px\" noWrap width=140 ");
	    pageContext.getOut().println("          background=images/MenuItemSelectedBkgrnd.gif height=20><A ");
	    pageContext.getOut().println("            style=\"COLOR: rgb(0,0,0); TEXT-DECORATION: none\" ");
	    // The first menu entry repeats the current cat and pos link and shows the title taken from
	    // the position element.
	    pageContext.getOut().println("            href=\"servlet.controller?device="+device.getElement("address")+"&synthesizer=Advanced.jsp&cat="+escapeAttribute(cat)+"&pos="+escapeAttribute(pos)+"\"><B><FONT ");
	    pageContext.getOut().println("            style=\"FONT-SIZE: 12px\" face=Arial>"+title+"</FONT></B></A> ");
	    pageContext.getOut().println("        </TD></TR>");
	    pageContext.getOut().println("        <TR>");
	    pageContext.getOut().println("          <TD style=\"TEXT-INDENT: 10px\" noWrap width=140 ");
	    pageContext.getOut().println("          background=images/MenuItemUnSelectedBkgrnd.gif height=20><A ");
	    pageContext.getOut().println("            style=\"COLOR: rgb(0,0,0); TEXT-DECORATION: none\" ");
	    // The remaining menu entries use fixed category 0 links, at positions 1, 2 and 3 in turn.
	    pageContext.getOut().println("      href=\"servlet.controller?device="+device.getElement("address")+"&synthesizer=Advanced.jsp&cat=0&pos=1\"><B><FONT ");
	    pageContext.getOut().println("            style=\"FONT-SIZE: 12px\" face=Arial>Configuration ");
	    pageContext.getOut().println("        </FONT></B></A></TD></TR>");
	    pageContext.getOut().println("        <TR>");
	    pageContext.getOut().println("          <TD style=\"TEXT-INDENT: 10px\" noWrap width=140 ");
	    pageContext.getOut().println("          background=images/MenuItemUnSelectedBkgrnd.gif height=20><A ");
	    pageContext.getOut().println("            style=\"COLOR: rgb(0,0,0); TEXT-DECORATION: none\" ");
	    pageContext.getOut().println("      href=\"servlet.controller?device="+device.getElement("address")+"&synthesizer=Advanced.jsp&cat=0&pos=2\"><B><FONT ");
	    pageContext.getOut().println("            style=\"FONT-SIZE: 12px\" face=Arial>Event Log</FONT></B></A> </TD></TR>");
	    pageContext.getOut().println("        <TR>");
	    pageContext.getOut().println("          <TD ");
	    pageContext.getOut().println("          style=\"FONT-WEIGHT: bold; FONT-SIZE: 12px; TEXT-INDENT: 10px; FONT-FAMILY: Arial\" ");
	    pageContext.getOut().println("          noWrap width=140 background=images/MenuItemUnSelectedBkgrnd.gif ");
	    pageContext.getOut().println("          height=20><A style=\"COLOR: rgb(0,0,0); TEXT-DECORATION: none\" ");
	    pageContext.getOut().println("      href=\"servlet.controller?device="+device.getElement("address")+"&synthesizer=Advanced.jsp&cat=0&pos=3\">Special ");
	    pageContext.getOut().println("            Pages</A> </TD></TR>");
	    pageContext.getOut().println("        <TR>");
	    pageContext.getOut().println("          <TD><IMG height=20 src=\"images/MenuBaseBkgrnd.gif\" ");
	    pageContext.getOut().println("        width=140></TD></TR></TBODY></TABLE>&nbsp; ");
	    pageContext.getOut().println("      <TABLE borderColor=#0000ff cellSpacing=0 cellPadding=0 width=140 ");
	    pageContext.getOut().println("        border=1><TBODY>");
	    pageContext.getOut().println("        <TR>");
	    pageContext.getOut().println("          <TD>");
	    pageContext.getOut().println("            <TABLE style=\"FONT-FAMILY: Arial\" width=\"100%\">");
	    pageContext.getOut().println("              <TBODY>");
	    pageContext.getOut().println("              <TR>");
	    pageContext.getOut().println("                <TD style=\"FONT-WEIGHT: bold; FONT-SIZE: 16px\" bgColor=#cccccc ");
	    pageContext.getOut().println("                height=16>Other Links </TD></TR>");
	    pageContext.getOut().println("              <TR>");
	    pageContext.getOut().println("");
	    pageContext.getOut().println("                <TD style=\"FONT-SIZE: 11px; TEXT-INDENT: 11px\" width=\"100%\" ");
	    pageContext.getOut().println("                height=16><A id=lnkHardLink1 href=\"http://www.vendor.example/\" ");
	    pageContext.getOut().println("                  target=_blank>Order Supplies</A> </TD></TR>");
	    pageContext.getOut().println("              <TR>");
	    pageContext.getOut().println("                <TD style=\"FONT-SIZE: 11px; TEXT-INDENT: 11px\" width=140 ");
	    pageContext.getOut().println("                height=16><A id=lnkHardLink2 href=\"http://www.vendor.example/\" ");
	    pageContext.getOut().println("                  target=_blank>Product Support</A> ");
	    pageContext.getOut().println("        </TD></TR></TBODY></TABLE></TD></TR></TBODY></TABLE><!-- End of Navigation Menu --></TD>");
	    pageContext.getOut().println("    <TD width=5>&nbsp;&nbsp; </TD><!-- Separater between Navigation Menu and Content Area --><!-- Content Area -->");
	    pageContext.getOut().println("    <TD vAlign=top width=640>");
	    // The included JSP's output lands inside the content cell opened on the line above. The
	    // print before this call and the one after it must keep this order, or the table structure
	    // breaks.
	    pageContext.include ("SynIndexContent.jsp");
	    // Closes the content cell, the outer table, the form, the body and the html element, all
	    // after the included content.
	    pageContext.getOut().println("              </TD></TR></TBODY></TABLE></FORM></BODY></HTML>");
         }
      }
      catch (Exception e)
      {
	 // Only the exception's message goes to standard output, and the method still returns
	 // EVAL_BODY_INCLUDE below.
	 System.out.println (e.getMessage());
      }
      return EVAL_BODY_INCLUDE;
   }


   /**
    * Called by the container after each evaluation of the body; the int it returns tells the
    * container what to do next.
    */
   public int doAfterBody()
   {
      return 1;
   }

   /**
    * Makes a value safe to place inside a double- or single-quoted HTML attribute. It replaces the
    * characters &, <, >, " and ' with entities and copies every other character unchanged; null
    * becomes "". Because '&' is replaced character by character, existing entities are escaped
    * again: "&lt;" becomes "&amp;lt;".
    */
   private static String escapeAttribute(String value)
   {
      if (value == null)
      {
	 return "";
      }
      // Starts at the input's length; the builder grows as needed whenever an entity adds
      // characters.
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++)
      {
	 char c = value.charAt(i);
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
