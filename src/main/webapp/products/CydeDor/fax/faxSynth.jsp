<%@ page pageEncoding="UTF-8" %><%--
	A Fax button whose page shows the printer's values: on to the button's dispatchee (its moniker in "synth") with the
	device as advDevice; the dispatchee reads the printer's page devRequest and shows DeviceContent.jsp with it. --%><%
	String synthDevice = request.getParameter("device");
	String synth = request.getParameter("synth");
%><jsp:forward page='<%= "/controller/" + synth + "/" + synthDevice + "/servlet.controller?" + synth
	+ "=DeviceContent.jsp&synthesizer=DeviceContent.jsp&advDevice=" + synthDevice + "&devRequest=" + request.getParameter("devRequest")
	+ "&cat=" + request.getParameter("cat") + "&pos=" + request.getParameter("pos") %>'/>
