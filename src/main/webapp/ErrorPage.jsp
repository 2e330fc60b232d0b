<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	if (sf == null) {
		sf = new StringFactory("GlobalStrings", request.getLocale());
	}
%><html>
<head><title><%= sf.getString("res_err_unknown") %></title></head>
<body>
<jsp:include page="/ErrorPageInclude.jsp"/>
</body>
</html>
