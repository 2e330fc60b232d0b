<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// A device's Toolbox page: its tabs, the buttons of the selected tab and the selected button's content.
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
%><tb:header title1='<%= sf.getString("res_hp_Toolbox") %>' title2='<%= sf.getString("res_Device_Pages") %>'/>
<tb:deviceContent/>
<tb:footer/>
