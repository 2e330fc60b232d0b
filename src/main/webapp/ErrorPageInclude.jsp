<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%
	StringFactory errorStrings = (StringFactory) session.getAttribute("GlobalStrings");
	if (errorStrings == null) {
		errorStrings = new StringFactory("GlobalStrings", request.getLocale());
	}
	Object additionalInfo = request.getAttribute("additionalInfo");
%><div class="error">
<p id="message"><%= errorStrings.getString(request.getParameter("message")) %></p>
<% if (additionalInfo != null) { %><p id="additionalInfo"><%= additionalInfo %></p><% } %>
</div>
