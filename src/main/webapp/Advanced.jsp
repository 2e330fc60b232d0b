<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.CategoryAttribute,com.hp.webapp.tablerock.LayoutAttribute,com.hp.webapp.tablerock.PositionAttribute,com.hp.webapp.tablerock.UIWritePositionButtons,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.DeviceEnumerator,com.hp.webapp.tablerock.synthesizer.MenuSelection" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// A device's Advanced page (synthesizer): the tabs of its SynthesizerAttribute, the buttons of the selected tab, the
	// menus of the selected button and their content. The content shows "deviceResponse", the printer's page that
	// ProcessAdvancedRequest read (devRequest); without it, the page is asked for again with the button's xmlURL.
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String address = (request.getParameter("advDevice") != null) ? request.getParameter("advDevice") : request.getParameter("device");
	String cat = (request.getParameter("cat") != null) ? request.getParameter("cat") : "0";
	String pos = (request.getParameter("pos") != null) ? request.getParameter("pos") : "0";
	String menu = (request.getParameter("menu") != null) ? request.getParameter("menu") : "0";
	Device device = ((DeviceEnumerator) session.getAttribute("DeviceManager")).getDevice(address);
	LayoutAttribute synthesizer = (LayoutAttribute) device.getElement("SynthesizerAttribute");
	CategoryAttribute category = (CategoryAttribute) synthesizer.getElement(cat);
	PositionAttribute position = (PositionAttribute) category.getElement(pos);
	String link = request.getContextPath() + "/controller/synthesizer/" + address + "/servlet.controller?synthesizer=";
	if (request.getAttribute("deviceResponse") == null && position.getElement("xmlURL") != null) {
		String urlType = (position.getElement("urlType") != null) ? (String) position.getElement("urlType") : "GET_POST";
		response.sendRedirect(link + "Advanced.jsp&advDevice=" + address + "&cat=" + cat + "&pos=" + pos + "&menu=" + menu
				+ "&devRequest=" + position.getElement("xmlURL") + "&urlType=" + urlType);
		return;
	}
%><tb:header title1='<%= sf.getString("res_hp_Toolbox") %>' title2='<%= sf.getString((String) category.getElement("title")) %>'/>
<!-- Tabs -->
<table class="hpTabs" border="0" cellspacing="0" cellpadding="0"><tr>
<%
	for (int c = 0; c < synthesizer.getNumCategories().intValue(); c++) {
		CategoryAttribute tab = (CategoryAttribute) synthesizer.getElement(String.valueOf(c));
		PositionAttribute first = (PositionAttribute) tab.getElement("0");
		String tabLink = link + tab.getElement("JSP") + "&advDevice=" + address + "&cat=" + c + "&pos=0&menu=0";
		if (first != null && first.getElement("xmlURL") != null) {
			tabLink += "&devRequest=" + first.getElement("xmlURL") + "&urlType=" + first.getElement("urlType");
		}
%><td class="<%= String.valueOf(c).equals(cat) ? "hpTabSelected" : "hpTabUnselected" %>"><a href="<%= tabLink %>" title="<%= sf.getString((String) tab.getElement("description")) %>"><%= sf.getString((String) tab.getElement("title")) %></a></td>
<%
	}
%><td class="hpTabFiller">&nbsp;</td></tr></table>
<div class="hpDeviceContent">
<table class="hpLeftNavigation" border="0" cellspacing="0" cellpadding="0" width="160"><tr>
<%
	new UIWritePositionButtons(pageContext, synthesizer, sf, new Integer(cat), new Integer(pos), (String) device.getElement("baseProductURI"),
			device, new MenuSelection(menu), new Vector()).writePositionButtons(category, sf.getLanguage(), request.getParameter("altContent"),
			(String) request.getAttribute("baseServerURI"));
%></div>
<tb:footer/>
