<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// Advanced content: the device password (the printer's SecurityPassword), which can be set but not read back
	// (urlType POST_ONLY).
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
%><form method="post" action="<tb:actionLink/>">
<p><font class="if"><%= sf.getString("res_adv_password_text") %></font></p>
<p><label for="SecurityPassword"><font class="if"><%= sf.getString("res_New_Password") %></font></label> <input type="password" id="SecurityPassword" name="SecurityPassword"></p>
<input type="submit" value="<%= sf.getString("res_Apply") %>">
</form>
