<%@ page contentType="text/html; charset=UTF-8" import="com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.devkit.Manifest" %><%@ taglib uri="/WEB-INF/toolbox.tld" prefix="tb" %><%
	// What the Toolbox is, and its version.
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	new Manifest("manifest.txt", application.getRealPath("/") + "/", (String) application.getAttribute("DocumentPath"));
%><tb:header title1='<%= sf.getString("res_hp_Toolbox") %>' title2='<%= sf.getString("res_About_Toolbox") %>' showBack="true"/>
<tb:titleBar title='<%= sf.getString("res_About_Toolbox") %>' showPrint="true"/>
<div class="contentarea_ltr">
<p><font class="if"><%= sf.getString("res_descriptionP1") %></font></p>
<p><font class="if"><%= sf.getString("res_descriptionP2_1") %>
<a href="Javascript:launchNew('http://productfinder.vendor.example/tps/Hub');"><%= sf.getString("res_description_linkP2_1") %></a>
<%= sf.getString("res_descriptionP2_2") %>
<a href="Javascript:launchNew('http://www.acme.example');"><%= sf.getString("res_description_linkP2_2") %></a>.</font></p>
<p><font class="if"><%= sf.getString("res_descriptionP3") %></font></p>
<p><font class="if"><%= sf.getString("res_Version_Colon") %> <span id="version"><%= Manifest.getString("toolbox") %></span></font></p>
</div>
<tb:footer showBack="true"/>
