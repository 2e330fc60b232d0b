<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.PersistenceManager" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// A device's text-only page: every tab and button of its layouts as a link, and the "always text only" setting.
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String device = request.getParameter("device");
	boolean alwaysTextOnly = "true".equals(PersistenceManager.GetObject("alwaysTextOnly", device, request.getRemoteAddr()));
%><tb:header title1='<%= sf.getString("res_hp_Toolbox") %>' title2='<%= sf.getString("res_Text_only_page") %>'/>
<h1><font class="hf"><%= sf.getString("res_hp_Toolbox") %> - <%= sf.getString("res_Text_only_page") %></font></h1>
<% if (request.getParameter("altContent") != null) { %><jsp:include page='<%= request.getParameter("altContent") %>'/><% } %>
<%@ page import="java.net.URLEncoder,com.hp.webapp.tablerock.CategoryAttribute,com.hp.webapp.tablerock.LayoutAttribute,com.hp.webapp.tablerock.MenuAttribute,com.hp.webapp.tablerock.PositionAttribute,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.DeviceEnumerator" %><%
	// The position the request names (an Advanced one with layout=adv): its content before the map, the contentURL
	// DeviceContent.jsp and Advanced.jsp show, and the selected menu's content of an Advanced position.
	if (request.getParameter("altContent") == null && request.getParameter("cat") != null && request.getParameter("pos") != null) {
		Device dev = ((DeviceEnumerator) session.getAttribute("DeviceManager")).getDevice(device);
		LayoutAttribute layout = (LayoutAttribute) dev.getElement("adv".equals(request.getParameter("layout")) ? "SynthesizerAttribute" : "LayoutAttribute");
		PositionAttribute position = (PositionAttribute) ((CategoryAttribute) layout.getElement(request.getParameter("cat"))).getElement(request.getParameter("pos"));
		if (position.getElement("contentURL") != null) {
			pageContext.include("/contentDevice?contentDevice=" + device + "&contentURL=" + URLEncoder.encode((String) position.getElement("contentURL")));
		}
		MenuAttribute menu = (MenuAttribute) position.getElement(request.getParameter("menu"));
		if (menu != null) {
			pageContext.include("/" + dev.getElement("baseProductURI") + "/" + menu.getElement("contentURL"));
		}
	}
%>
<tb:deviceTextMap/>
<form action="servlet.controller" method="get">
<input type="hidden" name="alwaysTextOnly" value="DeviceTextMap.jsp">
<input type="hidden" name="device" value="<%= device %>">
<input type="hidden" name="textMap" value="true">
<input type="checkbox" name="alwaysTextOnlyCheckbox" id="alwaysTextOnlyCheckbox" value="on"<%= alwaysTextOnly ? " checked" : "" %>>
<label for="alwaysTextOnlyCheckbox"><font class="if"><%= sf.getString("res_Always_text_only") %></font></label>
<input type="submit" value="<%= sf.getString("res_Apply") %>">
</form>
<tb:footer/>
