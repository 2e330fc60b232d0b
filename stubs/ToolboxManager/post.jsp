<%-- Toolbox Manager stand-in: posts to the Toolbox that registered last (its ToolboxURL, the
     Toolbox's /toolboxRegistryCommunicator) what it is given: form fields reqType (devEnum,
     statusAlertsSupport, queueStatus, locale, SetAlertsOnOff, APMMessage), clientAddress (the PC),
     alertsOnOff, UnsupportedDriver and body (the request's body, e.g. the enumeration text).
     Without reqType it shows the form. Answers and prints the Toolbox's response code. --%><%@ page contentType="text/html; charset=UTF-8" session="false" %><%
	request.setCharacterEncoding("UTF-8");
	String reqType = request.getParameter("reqType");
	if (reqType == null) {
%><html><head><title>Toolbox Manager stand-in: post to the Toolbox</title></head><body>
<form method="post" action="post.jsp">
<p>reqType <select name="reqType"><option>devEnum</option><option>queueStatus</option><option>statusAlertsSupport</option>
<option>locale</option><option>SetAlertsOnOff</option><option>APMMessage</option></select>
clientAddress <input name="clientAddress" value="127.0.0.1"/> alertsOnOff <input name="alertsOnOff"/>
UnsupportedDriver <input name="UnsupportedDriver"/></p>
<p><textarea name="body" rows="20" cols="80"></textarea></p>
<p><input type="submit" value="Post"/></p>
</form></body></html><%
		return;
	}
	String toolboxURL = (String) application.getAttribute("ToolboxURL");
	if (toolboxURL == null) {
		response.sendError(503, "no Toolbox has registered");
		return;
	}
	StringBuffer url = new StringBuffer(toolboxURL).append("?reqType=").append(java.net.URLEncoder.encode(reqType, "UTF-8"));
	String[] names = { "clientAddress", "alertsOnOff", "UnsupportedDriver" };
	for (int i = 0; i < names.length; i++) {
		String value = request.getParameter(names[i]);
		if ((value != null) && (value.length() > 0)) {
			url.append('&').append(names[i]).append('=').append(java.net.URLEncoder.encode(value, "UTF-8"));
		}
	}
	String body = request.getParameter("body");
	body = (body == null) ? "" : body.replace("\r\n", "\n");
	java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url.toString()).openConnection();
	connection.setRequestMethod("POST");
	connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
	connection.setDoOutput(true);
	java.io.OutputStream os = connection.getOutputStream();
	os.write(body.getBytes("UTF-8"));
	os.close();
	int code = connection.getResponseCode();
	connection.disconnect();
	String result = "posted " + reqType + " to " + url + ": " + code;
	System.out.println("[ToolboxManager] " + result + ((body.length() == 0) ? "" : "\n" + body));
	out.print(result);
%>
