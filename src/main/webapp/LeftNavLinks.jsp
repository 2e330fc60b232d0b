<%@ page pageEncoding="UTF-8" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%-- The links under the left navigation of a device's pages. --%>
<table class="hpLeftNavLinks" border="0" cellspacing="0" cellpadding="0" width="100%">
<tb:orderSuppliesLink/>
<tr><td><font class="olf"><tb:productSupportLink/></font></td></tr>
<tr><td><font class="olf"><tb:interfaceLink/></font></td></tr>
</table>
