<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.CategoryAttribute,com.hp.webapp.tablerock.LayoutAttribute,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.DeviceEnumerator,com.hp.webapp.tablerock.devkit.PersistenceManager" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// The Toolbox home of a PC: its printers, each linked to its device page.
	DeviceEnumerator manager = (DeviceEnumerator) session.getAttribute("DeviceManager");
	if (manager == null) {
		response.sendRedirect(request.getContextPath() + "/controller/clientMgr/servlet.controller?clientMgr=getClient&clientAddress=" + request.getRemoteAddr());
		return;
	}
	request.setAttribute("baseServerURI", request.getContextPath());
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
%><tb:header title1='<%= sf.getString("res_hp_Toolbox") %>' title2='<%= sf.getString("res_Toolbox_Home") %>'/>
<tb:titleBar title='<%= sf.getString("res_Toolbox_Home") %>'/>
<table class="hpPrinters" id="printers">
<tr><th><%= sf.getString("res_Printer_Name_Colon") %></th><th><%= sf.getString("res_Printer_Model_Colon") %></th><th><%= sf.getString("res_Printer_Address_Colon") %></th></tr>
<%
	Iterator addresses = manager.Enumerate(null);
	if (!addresses.hasNext()) {
%><tr><td colspan="3"><%= sf.getString("res_No_Printers") %></td></tr>
<%
	}
	while (addresses.hasNext()) {
		String address = (String) addresses.next();
		Device device = manager.getDevice(address);
		CategoryAttribute home = (CategoryAttribute) ((LayoutAttribute) device.getElement("LayoutAttribute")).getElement("0");
		String link = request.getContextPath() + "/controller/" + home.getElement("servlet") + "/" + address + "/" + home.getElement("JSP") + "?device=" + address + "&cat=0&pos=0";
		if ("true".equals(PersistenceManager.GetObject("alwaysTextOnly", address, request.getRemoteAddr()))) {
			link = request.getContextPath() + "/controller/device/" + address + "/DeviceTextMap.jsp?device=" + address + "&textMap=true";
		}
		StringBuffer names = new StringBuffer();
		for (Iterator it = manager.getFriendlyNames(address); it.hasNext();) {
			names.append(names.length() > 0 ? ", " : "").append(it.next());
		}
%><tr><td><a href="<%= link %>" title="<%= sf.getString("res_Printer_Link_Hover") %>"><%= names %></a></td><td><%= device.getElement("modelText") %></td><td><%= address %></td></tr>
<%
	}
%></table>
<tb:footer/>
