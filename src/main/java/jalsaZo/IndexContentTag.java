/*
 * Renders a complete HTML page for one device from a JSP custom tag. doStartTag finds the device
 * named by the request attribute "device" in the session's DeviceEnumerator. It then resolves the
 * request parameters "cat" and "pos" to a title and prints a banner, three tabs, a left menu and a
 * content cell. The content cell is filled by including SynIndexContent.jsp mid-output, so the
 * markup written before and after it must frame that page. Each tab and menu link goes back to
 * servlet.controller with the device address, synthesizer=Advanced.jsp and a cat/pos pair. All
 * state is read from the container-set pageContext; the tag declares no fields of its own.
 */
package jalsaZo;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.IToolBoxConstants;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.PositionAttribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;

import java.net.URLEncoder;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag handler whose visible output is printed by doStartTag. Because that method returns
 * EVAL_BODY_INCLUDE, the container then writes the tag body into the same output, after whatever
 * was printed here.
 */
public class IndexContentTag extends TagSupport
    implements IToolBoxConstants, IHWEPConstants,
	       IDevKitConstants {
	public IndexContentTag() {
	}

	/**
	 * Returns EVAL_BODY_INCLUDE on every path. The page is printed only when the device, "cat" and
	 * "devResponse" are all present and the device has a SynthesizerAttribute element. Otherwise
	 * nothing is printed here, except the error include when the device lookup throws
	 * EnumerationException.
	 */
	public int doStartTag() {
		try {

			Device device = null;
			Object baseProductURI = null;

			// Held as Object and cast back to String where used; getParameter already returns
			// String, so those casts cannot fail.
			Object category = null;
			Object position = null;
			Object deviceNumStr = null;

			try {
				// The device key comes from a request attribute, not a query parameter; when the
				// attribute is absent, null is passed to getDevice as is.
				String device_ip = (String) super.pageContext.getRequest()
						.getAttribute("device");

				// Requires the session attribute "DeviceManager" to be a DeviceEnumerator. Only
				// EnumerationException is handled by the catch below; any other failure here goes
				// to the outer catch.
				device = ((DeviceEnumerator) super.pageContext.getSession()
						.getAttribute("DeviceManager")).getDevice(device_ip);

			} catch (EnumerationException e) {
				// Includes the error page with message key res_err_v1. A failure of that include
				// is swallowed so the method still returns normally.
				try {
					super.pageContext.include(new StringBuffer().append("/")
							.append("/ErrorPageInclude.jsp?").append("param=")
							.append("nouse").append("&").append("message")
							.append("=").append("res_err_v1").toString());
				} catch (Exception inside) {
				}

				// Returns before any parameter is read, so the tag body follows the error output
				// directly.
				return EVAL_BODY_INCLUDE;
			}

			category = super.pageContext.getRequest().getParameter("cat");
			position = super.pageContext.getRequest().getParameter("pos");
			// The page is rendered only when this parameter is present, whatever its value.
			deviceNumStr = super.pageContext.getRequest().getParameter(
					"devResponse");
			// All three of device, cat and devResponse must be non-null. If any is missing, the
			// whole page is skipped and the method still returns EVAL_BODY_INCLUDE.
			if ((device != null) && (category != null)
					&& (deviceNumStr != null)) {
				// Lookup chain: device element SynthesizerAttribute, then the category keyed by
				// the cat value, then the position keyed by the pos value, then its title. Only
				// the first step is null-checked; an exception from the later steps reaches the
				// outer catch before anything has been printed.
				LayoutAttribute la = (LayoutAttribute) device
						.getElement("SynthesizerAttribute");

				if (la != null) {
					baseProductURI = (String) device
							.getElement("baseProductURI");

					CategoryAttribute ca = (CategoryAttribute) la
							.getElement((String) category);

					PositionAttribute pa = (PositionAttribute) ca
							.getElement((String) position);

					String title = (String) pa.getElement("title");

					String contentURL = (String) pa.getElement("contentURL");

					// find the current page, print out the banner bar
					super.pageContext.getOut().println(
					    "<HTML><HEAD><TITLE>hp LaserJet Formula1</TITLE>");
					// The charset here is written only as markup; this tag does not set the
					// response content type itself.
					super.pageContext
							.getOut()
							.println(
							    "<META http-equiv=Content-Type content=\"text/html; charset=windows-1252\">");
					super.pageContext.getOut().println(
					    "<META content=\"MSHTML 6.00.2713.1100\" name=GENERATOR></HEAD>");
					super.pageContext.getOut().println(
					    "<BODY bgColor=#ffffff><!-- Banner Bar -->");
					// Banner table: a 140px logo cell beside a 640px blue cell with two lines of
					// heading text.
					super.pageContext
							.getOut()
							.println(
							    "<TABLE style=\"HEIGHT: 77px\" cellSpacing=0 cellPadding=0 border=0>");
					super.pageContext.getOut().println("  <TBODY>");
					super.pageContext.getOut().println("  <TR>");
					super.pageContext
							.getOut()
							.println(
							    "    <TD style=\"WIDTH: 140px\" vAlign=center align=middle bgColor=#ffffff><A ");
					super.pageContext.getOut().println(
					    "      href=\"http://www.hp.com/\"><IMG height=52 alt=\"hp logo\" ");
					super.pageContext.getOut().println(
					    "      src=\"images/hp_logo.gif\" border=0></A> </TD>");
					super.pageContext
							.getOut()
							.println(
							    "    <TD style=\"MARGIN-LEFT: 5px; MARGIN-RIGHT: 5px\" vAlign=bottom align=left ");
					super.pageContext.getOut().println(
					    "    width=640 bgColor=#003399>");
					super.pageContext.getOut().println("");
					super.pageContext.getOut().println(
					    "      <TABLE style=\"FONT-FAMILY: arial\">");
					super.pageContext.getOut().println("        <TBODY>");
					super.pageContext.getOut().println("        <TR>");
					super.pageContext.getOut().println(
					    "          <TD style=\"FONT-SIZE: x-small; COLOR: #ffffff\">Friendly Name ");
					super.pageContext.getOut().println(
					    "            (Formula1)/IP Address </TD></TR>");

					super.pageContext.getOut().println("        <TR>");
					super.pageContext.getOut().println(
					    "          <TD style=\"FONT-SIZE: large; COLOR: #ffffff\">hp LaserJet ");
					super.pageContext.getOut().println(
					    "        Formula1</TD></TR></TBODY></TABLE></TD></TR>");
					super.pageContext.getOut().println("  <TR>");
					super.pageContext.getOut().println(
					    "    <TD height=12></TD></TR></TBODY></TABLE><!-- Category Tab #1 -->");
					// Tab strip. The Information tab uses the selected-tab images and links back
					// to the current cat and pos; Settings and Networking use unselected images
					// and fixed targets.
					super.pageContext
							.getOut()
							.println(
							    "<TABLE cellSpacing=0 cellPadding=0 width=\"100%\" bgColor=#ffcc66 border=0>");
					super.pageContext.getOut().println("  <TBODY>");
					super.pageContext.getOut().println("  <TR>");
					super.pageContext.getOut().println(
					    "    <TD noWrap align=right width=6 ");
					super.pageContext
							.getOut()
							.println(
							    "    background=images/Selected_tab_left.gif>&nbsp;</TD>");
					super.pageContext
							.getOut()
							.println(
							    "    <TD noWrap align=middle background=images/selected_tab_middle.gif><A ");
					super.pageContext
							.getOut()
							.println(
							    "      style=\"FONT-WEIGHT: bold; COLOR: rgb(0,0,0); FONT-FAMILY: Arial; TEXT-DECORATION: none\" ");
					// The address element is added via StringBuffer.append(Object), so a missing
					// address prints as "null". cat and pos are URL-encoded as UTF-8; for example,
					// cat "0" and pos "2 a" give &cat=0&pos=2+a.
					super.pageContext.getOut().println(
					    new StringBuffer()
							.append(
							    "      href=\"servlet.controller?device=")
							.append(device
									.getElement("address"))
							.append("&synthesizer=Advanced.jsp")
							.append("&cat=").append(URLEncoder.encode((String) category, "UTF-8"))
							.append("&pos=").append(URLEncoder.encode((String) position, "UTF-8"))
							.append("\"><FONT ").toString());
					super.pageContext.getOut().println(
						"      size=3>Information</FONT></A> </TD>");
				    super.pageContext.getOut().println(
						"    <TD noWrap align=left width=6 ");
					super.pageContext
							.getOut()
							.println(
							    "      background=images/selected_tab_right.gif>&nbsp; </TD><!-- Tab #2 -->");
					super.pageContext.getOut().println(
					    "    <TD noWrap align=right width=6 ");
					super.pageContext
							.getOut()
							.println(
							    "    background=images/Unselected_tab_left.gif>&nbsp; </TD>");
					super.pageContext.getOut().println(
					    "    <TD noWrap align=middle ");
					super.pageContext
							.getOut()
							.println(
							    "      background=images/Unselected_tab_middle.gif><A ");
					super.pageContext.getOut().println(
					    "      style=\"COLOR: rgb(0,0,0); TEXT-DECORATION: none\" ");

					// Settings always targets cat=1, pos=0, whatever the current request asked
					// for.
					super.pageContext.getOut().println(
					    new StringBuffer()
							.append(
							    "      href=\"servlet.controller?device=")
							.append(device
									.getElement("address"))
							.append("&synthesizer=Advanced.jsp")
							.append("&cat=")
							.append("1")
							.append("&pos=")
							.append("0").append("\"><FONT ").toString());
					super.pageContext
							.getOut()
							.println(
							    "      face=Arial color=#000000 size=3>Settings</FONT></A> </TD>");
					super.pageContext.getOut().println(
					    "    <TD noWrap align=left width=6 ");
					super.pageContext
							.getOut()
							.println(
							    "    background=images/Unselected_tab_right.gif height=22>&nbsp; </TD><!-- Tab #3 -->");
					super.pageContext.getOut().println(
					    "    <TD noWrap align=right width=6 ");
					super.pageContext
							.getOut()
							.println(
							    "    background=images/Unselected_tab_left.gif>&nbsp; </TD>");
					super.pageContext.getOut().println(
					    "    <TD noWrap align=middle ");
					super.pageContext
							.getOut()
							.println(
							    "      background=images/Unselected_tab_middle.gif><A ");
					super.pageContext
							.getOut()
							.println(
							    "      style=\"COLOR: rgb(0,0,0); FONT-FAMILY: Arial; TEXT-DECORATION: none\" ");
					// Networking always targets cat=2, pos=0.
					super.pageContext.getOut().println(
					    new StringBuffer()
							.append(
							    "      href=\"servlet.controller?device=")
							.append(device
									.getElement("address"))
							.append("&synthesizer=Advanced.jsp")
							.append("&cat=")
							.append("2")
							.append("&pos=")
							.append("0").append("\"><FONT ").toString());
					super.pageContext
							.getOut()
							.println(
							    "      color=#000000 size=3>Networking</FONT></A> </TD>");
					super.pageContext.getOut().println(
					    "    <TD noWrap align=left width=6 ");
					super.pageContext
							.getOut()
							.println(
							    "    background=images/Unselected_tab_right.gif>&nbsp; </TD>");
					// A 90% wide cell fills the rest of the strip with the extender image and
					// closes the tab table.
					super.pageContext.getOut().println("    <TD width=\"90%\" ");
					super.pageContext
							.getOut()
							.println(
							    "  background=images/Tab_extender_right.gif></TD></TR></TBODY></TABLE>");
					// Thin base row under the tabs, drawn from two background images.
					super.pageContext
							.getOut()
							.println(
							    "<TABLE cellSpacing=0 cellPadding=0 width=796 border=0>");
					super.pageContext.getOut().println("  <TBODY>");
					super.pageContext.getOut().println("  <TR>");
					super.pageContext
							.getOut()
							.println(
							    "    <TD noWrap width=151 background=images/Tab_base1.gif ");
					super.pageContext.getOut().println(
					    "      bgColor=#ffcc66>&nbsp; </TD>");
					super.pageContext
							.getOut()
							.println(
							    "    <TD noWrap width=846 background=images/Tab_base2.gif ");
					super.pageContext
							.getOut()
							.println(
							    "      bgColor=#ffcc66>&nbsp; </TD></TR></TBODY></TABLE><!-- Navigation Menu -->");
					// Navigation table: a 140px column holding the menu, a spacer, then the 640px
					// content column.
					super.pageContext
							.getOut()
							.println(
							    "<TABLE cellSpacing=0 cellPadding=0 width=740 border=0>");
					super.pageContext.getOut().println("  <TBODY>");
					super.pageContext.getOut().println("  <TR>");
					super.pageContext
							.getOut()
							.println(
							    "    <TD vAlign=top width=140><!-- Menu Selections -->");
					super.pageContext
							.getOut()
							.println(
							    "      <TABLE cellSpacing=0 cellPadding=0 width=140 bgColor=#ffcc66 ");
					super.pageContext
							.getOut()
							.println(
							    "      summary=\"Information category menu options\" border=0>");
					super.pageContext.getOut().println("        <TBODY>");
					super.pageContext.getOut().println("        <TR>");
					super.pageContext
							.getOut()
							.println(
							    "          <TD style=\"TEXT-INDENT: 10px\" noWrap width=140 ");
					super.pageContext
							.getOut()
							.println(
							    "          background=images/MenuItemSelectedBkgrnd.gif height=20><A ");
					super.pageContext
							.getOut()
							.println(
							    "            style=\"COLOR: rgb(0,0,0); TEXT-DECORATION: none\" ");
					// The first menu item stands for the current page. Its link repeats the
					// encoded cat and pos, and it alone uses the selected background.
					super.pageContext.getOut().println(
					    new StringBuffer()
							.append(
							    "            href=\"servlet.controller?device=")
							.append(device
									.getElement("address"))
							.append("&synthesizer=Advanced.jsp")
							.append("&cat=")
							.append(URLEncoder.encode((String) category, "UTF-8"))
							.append("&pos=")
							.append(URLEncoder.encode((String) position, "UTF-8"))
							.append("\"><B><FONT ").toString());
					// The title looked up from the position element becomes the label of this
					// first item.
					super.pageContext
							.getOut()
							.println(
							    new StringBuffer()
									.append(
									    "            style=\"FONT-SIZE: 12px\" face=Arial>")
									.append((String) title).append("</FONT></B></A> ").toString());
					super.pageContext.getOut().println("        </TD></TR>");
					super.pageContext.getOut().println("        <TR>");
					super.pageContext
							.getOut()
							.println(
							    "          <TD style=\"TEXT-INDENT: 10px\" noWrap width=140 ");
					super.pageContext
							.getOut()
							.println(
							    "          background=images/MenuItemUnSelectedBkgrnd.gif height=20><A ");
					super.pageContext
							.getOut()
							.println(
							    "            style=\"COLOR: rgb(0,0,0); TEXT-DECORATION: none\" ");
					// The remaining items have fixed targets: Configuration is cat=0 pos=1, Event
					// Log cat=0 pos=2, Special Pages cat=0 pos=3. They keep the unselected
					// background even when the current cat/pos equals theirs.
					super.pageContext.getOut().println(
					    new StringBuffer()
							.append(
							    "      href=\"servlet.controller?device=")
							.append(device
									.getElement("address"))
							.append("&synthesizer=Advanced.jsp")
							.append("&cat=")
							.append("0")
							.append("&pos=")
							.append("1").append("\"><B><FONT ").toString());
					super.pageContext
							.getOut()
							.println(
							    "            style=\"FONT-SIZE: 12px\" face=Arial>Configuration ");
					super.pageContext.getOut().println(
					    "        </FONT></B></A></TD></TR>");

					super.pageContext.getOut().println("        <TR>");
					super.pageContext
							.getOut()
							.println(
							    "          <TD style=\"TEXT-INDENT: 10px\" noWrap width=140 ");
					super.pageContext
							.getOut()
							.println(
							    "          background=images/MenuItemUnSelectedBkgrnd.gif height=20><A ");
					super.pageContext
							.getOut()
							.println(
							    "            style=\"COLOR: rgb(0,0,0); TEXT-DECORATION: none\" ");
					// Event Log item, cat=0 pos=2.
					super.pageContext.getOut().println(
					    new StringBuffer()
							.append(
							    "      href=\"servlet.controller?device=")
							.append(device
									.getElement("address"))
							.append("&synthesizer=Advanced.jsp")
							.append("&cat=").append("0").append("&pos=")
							.append("2").append("\"><B><FONT ").toString());
					super.pageContext
							.getOut()
							.println(
							    "            style=\"FONT-SIZE: 12px\" face=Arial>Event Log</FONT></B></A> </TD></TR>");
					super.pageContext.getOut().println("        <TR>");
					super.pageContext.getOut().println(
					    "          <TD ");
					super.pageContext
							.getOut()
							.println(
							    "          style=\"FONT-WEIGHT: bold; FONT-SIZE: 12px; TEXT-INDENT: 10px; FONT-FAMILY: Arial\" ");
					super.pageContext
							.getOut()
							.println(
							    "          noWrap width=140 background=images/MenuItemUnSelectedBkgrnd.gif ");
					super.pageContext
							.getOut()
							.println(
							    "          height=20><A style=\"COLOR: rgb(0,0,0); TEXT-DECORATION: none\" ");
					// Special Pages item, cat=0 pos=3; unlike the others, its bold face comes from
					// the cell style rather than B and FONT tags.
					super.pageContext.getOut().println(
					    new StringBuffer()
							.append(
							    "      href=\"servlet.controller?device=")
							.append(device
									.getElement("address"))
							.append("&synthesizer=Advanced.jsp")
							.append("&cat=").append("0").append("&pos=")
							.append("3").append("\">Special ").toString());
					super.pageContext.getOut().println(
					    "            Pages</A> </TD></TR>");
					super.pageContext.getOut().println("        <TR>");
					super.pageContext
							.getOut()
							.println(
							    "          <TD><IMG height=20 src=\"images/MenuBaseBkgrnd.gif\" ");
					super.pageContext.getOut().println(
					    "        width=140></TD></TR></TBODY></TABLE>&nbsp; ");
					// Bordered Other Links box under the menu, holding two external links that
					// open in a new window.
					super.pageContext
							.getOut()
							.println(
							    "      <TABLE borderColor=#0000ff cellSpacing=0 cellPadding=0 width=140 ");
					super.pageContext.getOut().println(
					    "        border=1><TBODY>");
					super.pageContext.getOut().println("        <TR>");
					super.pageContext.getOut().println("          <TD>");
					super.pageContext
							.getOut()
							.println(
							    "            <TABLE style=\"FONT-FAMILY: Arial\" width=\"100%\">");
					super.pageContext.getOut().println("              <TBODY>");
					super.pageContext.getOut().println("              <TR>");
					super.pageContext
							.getOut()
							.println(
							    "                <TD style=\"FONT-WEIGHT: bold; FONT-SIZE: 16px\" bgColor=#cccccc ");
					super.pageContext.getOut().println(
					    "                height=16>Other Links </TD></TR>");

					super.pageContext.getOut().println("              <TR>");
					super.pageContext.getOut().println("");
					super.pageContext
							.getOut()
							.println(
							    "                <TD style=\"FONT-SIZE: 11px; TEXT-INDENT: 11px\" width=\"100%\" ");
					super.pageContext.getOut().println(
					    "                height=16><A id=lnkHardLink1 href=\"http://www.hp.com/\" ");
					super.pageContext.getOut().println(
					    "                  target=_blank>Order Supplies</A> </TD></TR>");

					super.pageContext.getOut().println("              <TR>");
					super.pageContext
							.getOut()
							.println(
							    "                <TD style=\"FONT-SIZE: 11px; TEXT-INDENT: 11px\" width=140 ");
					super.pageContext.getOut().println(
					    "                height=16><A id=lnkHardLink2 href=\"http://www.hp.com/\" ");
					super.pageContext.getOut().println(
					    "                  target=_blank>Product Support</A> ");
					// Closes the link box, the menu table and the menu column in one line; the
					// nesting must match the tables opened above.
					super.pageContext
							.getOut()
							.println(
							    "        </TD></TR></TBODY></TABLE></TD></TR></TBODY></TABLE><!-- End of Navigation Menu --></TD>");
					// Narrow spacer column between the menu and the content area.
					super.pageContext
							.getOut()
							.println(
							    "    <TD width=5>&nbsp;&nbsp; </TD><!-- Separater between Navigation Menu and Content Area --><!-- Content Area -->");
					// Content cell left open here; the include below writes into it.
					super.pageContext.getOut().println(
					    "    <TD vAlign=top width=640>");

          
          // PageContext.include flushes the current output before dispatching. Everything printed
          // so far is therefore sent, the response is committed, and SynIndexContent.jsp's output
          // lands inside the open content cell. The relative path is resolved against the current
          // page.
          super.pageContext.include( "SynIndexContent.jsp" );
  

					// Closes the content cell, its row and the navigation table, then ends the
					// document. The tag body, written after this method returns, appears after
					// this closing markup.
					super.pageContext.getOut().println("              </TD></TR></TBODY></TABLE></FORM></BODY></HTML>");

				}
			}

			// Reached both after a full render and when a presence check above skipped the page.
			return EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			// Any exception during lookup, encoding or output lands here. Only its message goes to
			// standard output, and anything already written stays in the response, so the client
			// may receive part of the page.
			System.out.println(e.getMessage());
			return EVAL_BODY_INCLUDE;
		}
	}

	/**
	 * Returns EVAL_BODY_INCLUDE rather than EVAL_BODY_AGAIN, so the container does not evaluate
	 * the body a second time.
	 */
	public int doAfterBody() {
		return EVAL_BODY_INCLUDE;
	}

}
