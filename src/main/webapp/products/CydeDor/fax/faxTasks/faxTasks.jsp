<%@ page pageEncoding="UTF-8" import="com.hp.webapp.tablerock.StringFactory, com.hp.webapp.tablerock.devkit.Client, CydeDor.fax.faxTasks.FaxReceiveSettings" %><%--
	The fax receive settings and fax tasks (ProcessFaxTask): where the device's received faxes go, the pop-ups this
	computer shows (request attribute faxReceiveSettingsResponse); the stored faxes reprinted or cleared; the fax
	program of this computer opened. --%><%
	StringFactory faxStrings = (StringFactory) session.getAttribute("GlobalStrings");
	FaxReceiveSettings frs = (FaxReceiveSettings) request.getAttribute("faxReceiveSettingsResponse");
	String faxDevice = request.getParameter("device");
	String faxAction = request.getAttribute("baseServerURI") + "/controller/faxTask/" + faxDevice
		+ "/DeviceContent.jsp?faxTaskRequest=/hp/device/settings_fax_tasks.xml&devRequest=/hp/device/set_config.html&device="
		+ faxDevice + "&cat=" + request.getParameter("cat") + "&pos=" + request.getParameter("pos");
	String thisPC = (String) ((Client) session.getAttribute("DeviceManager")).getElement("ClientName");
	int mode = (frs == null) ? 0 : (frs.getReceiveToPC() ? 1 : (frs.getFaxForward() ? 2 : 0));
	String number = (frs == null || frs.getFaxForwardNumber() == null) ? "" : frs.getFaxForwardNumber();
%><div class="hpPageTitle"><%= faxStrings.getString("res_pos_fax_tasks_title") %></div>
<form method="post" action="<%= faxAction %>">
<p class="hpPageText"><%= faxStrings.getString("res_fax_receive_mode") %></p>
<p><input type="radio" name="FaxReceiveMode" value="0"<%= (mode == 0) ? " checked" : "" %>> <%= faxStrings.getString("res_fax_receive_device") %><br>
<input type="radio" name="FaxReceiveMode" value="1"<%= (mode == 1) ? " checked" : "" %>> <%= faxStrings.getString("res_fax_receive_pc") %><br>
<input type="radio" name="FaxReceiveMode" value="2"<%= (mode == 2) ? " checked" : "" %>> <%= faxStrings.getString("res_fax_forward") %>
<input type="text" name="FaxForwardNumber" value="<%= number %>"></p>
<input type="hidden" name="FaxMasterHostID" value="<%= thisPC %>">
<p class="hpPageText"><%= faxStrings.getString("res_fax_popups") %></p>
<p><input type="checkbox" name="DisplayMessageFaxPrinted" value="1"<%= (frs != null && frs.getDisplayMsgWhenFaxPrinted()) ? " checked" : "" %>> <%= faxStrings.getString("res_fax_popup_printed") %><br>
<input type="checkbox" name="DisplayMessageFaxReceive" value="1"<%= (frs != null && frs.getDisplayMsgWhenFaxReceived()) ? " checked" : "" %>> <%= faxStrings.getString("res_fax_popup_received") %><br>
<input type="checkbox" name="DisplayMessageFaxActivity" value="1"<%= (frs != null && frs.getDisplayMsgWhenFaxActivity()) ? " checked" : "" %>> <%= faxStrings.getString("res_fax_popup_activity") %></p>
<input type="submit" value="<%= faxStrings.getString("res_Apply") %>">
</form>
<form method="post" action="<%= faxAction %>">
<p class="hpPageText"><%= faxStrings.getString("res_fax_stored") %></p>
<button type="submit" name="ButtonPressValue" value="1"><%= faxStrings.getString("res_fax_reprint") %></button>
<button type="submit" name="ButtonPressValue" value="2"><%= faxStrings.getString("res_fax_clear") %></button>
<button type="submit" name="FaxAppButtonPressValue" value="99"><%= faxStrings.getString("res_fax_open_app") %></button>
</form>
