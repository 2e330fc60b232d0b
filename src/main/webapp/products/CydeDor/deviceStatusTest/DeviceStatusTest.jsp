<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory" %><%--
	Steps through the device status messages of the hp LaserJet bfi: the message ids of entry messageID (0, 1, ...),
	with links to the previous and the next entry.
--%><jsp:useBean id="deviceStatusTest" class="CydeDor.deviceStatusTest.DeviceStatusTest" scope="application"/><%
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	if (sf == null) {
		sf = new StringFactory("GlobalStrings", request.getLocale());
	}
	String messageID = (request.getParameter("messageID") == null) ? "0" : request.getParameter("messageID");
	String messageID2 = deviceStatusTest.getMessageID2(messageID);
%><html>
<head><title><%= sf.getString("res_devstat_title") %></title></head>
<body>
<h1><%= sf.getString("res_devstat_title") %></h1>
<p><%= sf.getString("res_devstat_message") %> <%= messageID %>: <%= deviceStatusTest.getMessageID1(messageID) %><%= (messageID2 == null) ? "" : ", " + messageID2 %></p>
<p><a href="DeviceStatusTest.jsp?messageID=<%= deviceStatusTest.getPrev(messageID) %>"><%= sf.getString("res_Previous") %></a>
<a href="DeviceStatusTest.jsp?messageID=<%= deviceStatusTest.getNext(messageID) %>"><%= sf.getString("res_Next") %></a></p>
</body>
</html>
