/*
 * Writes the body of a device page. It reads the device, cat and pos parameters, finds the Device
 * through the session's DeviceManager, writes the tab row, and passes the selected category to
 * UIWritePositionButtons for the buttons and content. An EnumerationException includes the error
 * page instead. Any other exception is only logged, so the output stops wherever it failed. The
 * tag always skips its body.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The body of a device's Toolbox page (DeviceContent.jsp): the tabs of its
 * layout, then, through UIWritePositionButtons, the buttons of the selected
 * tab, the left-navigation links and the content of the selected button.
 * Request parameters: device, cat, pos, altContent.
 */
public class DeviceContentTag extends TagSupport implements IHWEPConstants, IDevKitConstants {

	public int doStartTag() {
		ServletRequest request = pageContext.getRequest();
		String address = request.getParameter("device");
		String cat = request.getParameter("cat");
		String pos = request.getParameter("pos");
		// A missing cat or pos selects the first tab and its first button. A non-numeric cat makes
		// new Integer throw before anything is written, and the generic catch only logs it.
		if (cat == null) cat = "0";
		if (pos == null) pos = "0";
		StringFactory sf = (StringFactory) pageContext.getSession().getAttribute("GlobalStrings");
		String baseServerURI = (String) request.getAttribute("baseServerURI");
		try {
			Device device = ((DeviceEnumerator) pageContext.getSession().getAttribute("DeviceManager")).getDevice(address);
			LayoutAttribute layout = (LayoutAttribute) device.getElement("LayoutAttribute");
			Integer selectedCategory = new Integer(cat);
			writeTabs(layout, device, selectedCategory.intValue(), sf, baseServerURI);

			pageContext.getOut().println("<div class=\"hpDeviceContent\">");
			pageContext.getOut().println("<table class=\"hpLeftNavigation\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"160\"><tr>");
			UIWritePositionButtons buttons = new UIWritePositionButtons(pageContext, layout, sf, selectedCategory,
					new Integer(pos), (String) device.getElement("baseProductURI"), device);
			// The tab highlight uses the parsed number, but the category is looked up by the cat
			// string as given. For example, "0" and "00" both highlight tab 0, but only "0"
			// matches the element name.
			buttons.writePositionButtons((CategoryAttribute) layout.getElement(cat), sf.getLanguage(),
					request.getParameter("altContent"), baseServerURI);
			pageContext.getOut().println("</div>");
		} catch (EnumerationException e) {
			LogFile.msg("DeviceContentTag: " + e.toString());
			try {
				// If the error page cannot be included, that failure is ignored and the tag still
				// returns SKIP_BODY.
				pageContext.include("/ErrorPageInclude.jsp?param=nouse&message=res_err_v1");
			} catch (Exception f) {
			}
		} catch (Exception e) {
			DebugOutput.println("DeviceContentTag - Exception writing the device content: " + e.toString(), 1);
			LogFile.msg("DeviceContentTag: exception writing the device content: " + e.getMessage());
		}
		return SKIP_BODY;
	}

	/**
	 * One tab per category; an "advanced" tab opens the Advanced pages in a
	 * new window.
	 */
	private void writeTabs(LayoutAttribute layout, Device device, int selected, StringFactory sf, String baseServerURI)
			throws Exception {
		JspWriter out = pageContext.getOut();
		String address = (String) device.getElement("address");
		out.println("<!-- Tabs -->");
		out.println("<table class=\"hpTabs\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr>");
		// Categories are elements named "0" to "N-1", where N is getNumCategories. With 3
		// categories the tabs read "0", "1" and "2", and the one whose index equals selected gets
		// hpTabSelected.
		for (int c = 0; c < layout.getNumCategories().intValue(); c++) {
			CategoryAttribute category = (CategoryAttribute) layout.getElement(String.valueOf(c));
			String link;
			// An "advanced" tab links to a launchNew script call opening the synthesizer at
			// cat=1&pos=0. Any other tab links to /controller/<servlet>/<address>/<JSP> with its
			// own index and pos=0, so switching tabs starts at the first button.
			if ("advanced".equals(category.getElement("tabType"))) {
				link = "Javascript:launchNew('servlet.controller?synthesizer=" + category.getElement("contentURL")
						+ "&advDevice=" + address + "&cat=1&pos=0');";
			} else {
				link = baseServerURI + "/controller/" + category.getElement("servlet") + "/" + address + "/"
						+ category.getElement("JSP") + "?device=" + address + "&cat=" + c + "&pos=0";
			}
			// The title and description are resource keys resolved through the session's
			// StringFactory.
			out.println("<td class=\"" + (c == selected ? "hpTabSelected" : "hpTabUnselected") + "\"><a href=\"" + link
					+ "\" title=\"" + sf.getString((String) category.getElement("description")) + "\">"
					+ sf.getString((String) category.getElement("title")) + "</a></td>");
		}
		out.println("<td class=\"hpTabFiller\">&nbsp;</td></tr></table>");
	}
}
