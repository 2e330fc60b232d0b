<%@ page pageEncoding="UTF-8" %><%-- The e-mail alerts of the device (Alerts tab). --%><%@ include file="/WEB-INF/emailAlerts.jspf" %>
