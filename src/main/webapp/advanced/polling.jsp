<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map,com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Attribute,com.hp.webapp.tablerock.devkit.Client" %><%
	// Advanced content: the client's device polling master switch for the device (ProcessDeviceMasterSettings).
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String address = request.getParameter("contentDevice");
	Attribute masterSwitch = (Attribute) ((Client) session.getAttribute("DeviceManager")).getElement("DevicePollingMasterSwitchObject");
	Map settings = (Map) masterSwitch.getElement(address);
	boolean polling = (settings == null) || ((Boolean) settings.get("turnOnOffDevicePolling")).booleanValue();
%><form method="post" action="servlet.controller?deviceMasterSettings=Advanced.jsp&advDevice=<%= address %>&cat=<%= request.getParameter("cat") %>&pos=<%= request.getParameter("pos") %>&menu=0">
<p><font class="if"><%= sf.getString("res_adv_polling_text") %></font></p>
<p><input type="radio" name="DevicePollingMasterSwitch" id="pollingOn" value="1"<%= polling ? " checked" : "" %>><label for="pollingOn"><font class="if"><%= sf.getString("res_On") %></font></label>
<input type="radio" name="DevicePollingMasterSwitch" id="pollingOff" value="0"<%= polling ? "" : " checked" %>><label for="pollingOff"><font class="if"><%= sf.getString("res_Off") %></font></label></p>
<input type="submit" value="<%= sf.getString("res_Apply") %>">
</form>
