<%@ page contentType="text/html; charset=UTF-8" %><%-- The content of the Advanced index: the values of the printer's page read for it. --%><jsp:include page="/advanced/information.jsp"/>
