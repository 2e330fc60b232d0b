<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%--
	Advanced content: the printer's instant support report, built from its page (deviceResponse), with the privacy
	text; Continue posts it to the support site from the browser. --%><tb:instantSupportPrivacyPage/>
