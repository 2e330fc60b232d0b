<%@ page pageEncoding="UTF-8" import="java.util.HashSet,java.util.Iterator,java.util.TreeSet,CydeDor.fax.faxPhoneBook.FaxPhoneBookEntry,CydeDor.fax.faxPhoneBook.FaxPhoneBookGroup,com.hp.webapp.tablerock.StringFactory" %><%--
	The fax phone book of the device (controller faxPhoneBook, ProcessFaxPhoneBook): its entries, the forms that add
	and edit an entry or a group and delete entries, and the import of another program's phone book file (controller
	faxPhoneBookImport, ProcessFaxPhoneBookImport), whose entries are then added. In DeviceContent.jsp or, text only,
	in DeviceTextMap.jsp. After a change the page reads the phone book from the device again.
--%><%!
	static String attr(Object value) {
		return String.valueOf(value == null ? "" : value).replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;");
	}
%><%
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String device = request.getParameter("device");
	boolean textMap = "true".equals(request.getParameter("textMap"));
	String query = "?device=" + device + "&cat=" + request.getParameter("cat") + "&pos=" + request.getParameter("pos");
	String controller = session.getAttribute("baseServerURI") + "/controller/";
	String action = controller + "faxPhoneBook/" + device + (textMap ? "/DeviceTextMap.jsp" : "/DeviceContent.jsp") + query + (textMap ? "&textMap=true" : "");
	String importAction = controller + "faxPhoneBookImport/" + device + "/DeviceContent.jsp" + query;
	TreeSet book = (TreeSet) request.getAttribute("faxPhoneBookResponse");
	FaxPhoneBookEntry edited = (FaxPhoneBookEntry) request.getAttribute("faxPhoneBookEntryResponse");
	TreeSet imports = (TreeSet) request.getAttribute("faxPhoneBookImports");
	String individual = String.valueOf(request.getParameter("individual"));
	String group = String.valueOf(request.getParameter("group"));
	boolean changed = individual.equals("new") || individual.equals("edit") || individual.equals("newMulti") || group.equals("new")
			|| group.equals("edit") || "true".equals(request.getParameter("deleteAll")) || "true".equals(request.getParameter("deleteEntries"));
%>
<div class="hpPageTitle"><%= sf.getString("res_pos_fax_phonebook_title") %></div>
<% if (changed) { %>
<p class="hpPageText"><%= sf.getString("res_phbk_changed") %> <a href="<%= attr(action + "&refresh=true") %>"><%= sf.getString("res_phbk_show") %></a></p>
<script type="text/javascript">location.replace("<%= action %>&refresh=true");</script>
<% } else if (book == null) { %>
<p class="hpPageText"><%= sf.getString("res_phbk_not_read") %> <a href="<%= attr(action + "&refresh=true") %>"><%= sf.getString("res_phbk_read") %></a></p>
<% } else if (individual.endsWith("UI") || group.endsWith("UI")) {
	boolean isGroup = group.endsWith("UI");
	String entryNumber = (edited != null) ? edited.getEntryID().toString() : (String) request.getAttribute("faxPhoneBookFirstEntry");
	String members = (edited != null && isGroup) ? ", " + new FaxPhoneBookGroup(edited.getGroupString()).getGroupEntriesString() + ", " : "";
%>
<form name="faxPhoneBookEntry" method="post" action="<%= attr(action) %>">
<input type="hidden" name="<%= isGroup ? "group" : "individual" %>" value="<%= edited != null ? "edit" : "new" %>">
<% if (edited != null) { %><input type="hidden" name="editEntry" value="<%= edited.getEntryID() %>"><% } %>
<p class="hpPageText"><b><%= sf.getString(isGroup ? (edited != null ? "res_phbk_edit_group" : "res_phbk_new_group") : (edited != null ? "res_phbk_edit_entry" : "res_phbk_new_entry")) %></b></p>
<table border="0" cellspacing="1" cellpadding="3">
<tr><td><%= sf.getString("res_phbk_entry_number") %></td><td><input type="text" name="Entry_Num" size="4" value="<%= attr(entryNumber) %>"></td></tr>
<tr><td><%= sf.getString("res_phbk_name") %></td><td><input type="text" name="Contact_Name" size="30" value="<%= attr(edited == null ? "" : edited.getContactName()) %>"></td></tr>
<% if (!isGroup) { %>
<tr><td><%= sf.getString("res_phbk_fax_number") %></td><td><input type="text" name="Fax_Number" size="30" value="<%= attr(edited == null ? "" : edited.getFaxNumber()) %>"></td></tr>
<% } else { %>
<tr><td valign="top"><%= sf.getString("res_phbk_group_members") %></td><td>
<% for (Iterator it = book.iterator(); it.hasNext();) {
	FaxPhoneBookEntry entry = (FaxPhoneBookEntry) it.next();
	if (entry.getEntryType().intValue() == 0) { %>
<input type="checkbox" name="Select_Entry" value="<%= entry.getEntryID() %>"<%= members.indexOf(", " + entry.getEntryID() + ", ") >= 0 ? " checked" : "" %>><%= entry.getEntryID() %> <%= attr(entry.getContactName()) %><br>
<% } } %>
</td></tr>
<% } %>
</table>
<input type="submit" value="<%= attr(sf.getString("res_Save")) %>"> <a href="<%= attr(action) %>"><%= sf.getString("res_Cancel") %></a>
</form>
<% } else { %>
<form name="faxPhoneBookList" method="post" action="<%= attr(action) %>">
<input type="hidden" name="deleteEntries" value="true">
<table border="0" cellspacing="1" cellpadding="3">
<tr><th></th><th><%= sf.getString("res_phbk_entry_number") %></th><th><%= sf.getString("res_phbk_name") %></th><th><%= sf.getString("res_phbk_fax_number") %></th><th></th></tr>
<% for (Iterator it = book.iterator(); it.hasNext();) {
	FaxPhoneBookEntry entry = (FaxPhoneBookEntry) it.next();
	boolean isGroup = entry.getEntryType().intValue() == 1; %>
<tr><td><input type="checkbox" name="Select_Entry" value="<%= entry.getEntryID() %>"></td><td><%= entry.getEntryID() %></td><td><%= attr(entry.getContactName()) %></td>
<td><%= isGroup ? sf.getString("res_phbk_group_members") + ": " + new FaxPhoneBookGroup(entry.getGroupString()).getGroupEntriesString() : attr(entry.getFaxNumber()) %></td>
<td><a href="<%= attr(action + (isGroup ? "&group=editUI" : "&individual=editUI") + "&editEntry=" + entry.getEntryID()) %>"><%= sf.getString("res_Edit") %></a></td></tr>
<% } %>
</table>
<% if (book.isEmpty()) { %><p class="hpPageText"><%= sf.getString("res_phbk_empty") %></p><% } %>
<input type="submit" value="<%= attr(sf.getString("res_phbk_delete_selected")) %>">
</form>
<form name="faxPhoneBookDeleteAll" method="post" action="<%= attr(action) %>">
<input type="hidden" name="deleteAll" value="true">
<a href="<%= attr(action + "&individual=newUI") %>"><%= sf.getString("res_phbk_new_entry") %></a> |
<a href="<%= attr(action + "&group=newUI") %>"><%= sf.getString("res_phbk_new_group") %></a> |
<a href="<%= attr(action + "&refresh=true") %>"><%= sf.getString("res_phbk_refresh") %></a>
<input type="submit" value="<%= attr(sf.getString("res_phbk_delete_all")) %>">
</form>
<% if (imports != null) {
	HashSet used = new HashSet();
	for (Iterator it = book.iterator(); it.hasNext();)
		used.add(((FaxPhoneBookEntry) it.next()).getEntryID());
	int next = 1;
%>
<form name="faxPhoneBookImports" method="post" action="<%= attr(action) %>">
<input type="hidden" name="individual" value="newMulti">
<p class="hpPageText"><%= sf.getString("res_phbk_imported") %></p>
<table border="0" cellspacing="1" cellpadding="3">
<tr><th><%= sf.getString("res_phbk_entry_number") %></th><th><%= sf.getString("res_phbk_name") %></th><th><%= sf.getString("res_phbk_fax_number") %></th></tr>
<% for (Iterator it = imports.iterator(); it.hasNext(); next++) {
	FaxPhoneBookEntry entry = (FaxPhoneBookEntry) it.next();
	while (used.contains(new Integer(next)))
		next++; %>
<tr><td><input type="hidden" name="importEntryID" value="<%= next %>"><%= next %></td>
<td><input type="text" name="importEntryName" size="30" value="<%= attr(entry.getContactName()) %>"></td>
<td><input type="text" name="importEntryNumber" size="30" value="<%= attr(entry.getFaxNumber()) %>"></td></tr>
<% } %>
</table>
<input type="submit" value="<%= attr(sf.getString("res_phbk_add_imported")) %>">
</form>
<% } %>
<form name="faxPhoneBookImport" method="post" enctype="multipart/form-data" action="<%= attr(importAction) %>">
<p class="hpPageText"><b><%= sf.getString("res_phbk_import_title") %></b></p>
<select name="faxPhoneBookType">
<option value="msOutlook"><%= sf.getString("res_phbk_type_msOutlook") %></option>
<option value="outlookExpress"><%= sf.getString("res_phbk_type_outlookExpress") %></option>
<option value="vCard"><%= sf.getString("res_phbk_type_vCard") %></option>
</select>
<input type="file" name="faxPhoneBookInfo">
<input type="submit" value="<%= attr(sf.getString("res_phbk_import")) %>">
</form>
<% } %>
