<%@ page pageEncoding="UTF-8" import="CydeDor.scanto.ScanToScanSettingsData,com.hp.webapp.tablerock.StringFactory,com.hp.webapp.tablerock.UIConfig,com.hp.webapp.tablerock.devkit.Client,com.hp.webapp.tablerock.devkit.Device,com.hp.webapp.tablerock.devkit.PersistenceManager" %><%--
	The scan settings of this computer's scans to e-mail and to folders from the device; posted to the
	scanToScanSettings controller (ProcessScanToScanSettings), which shows this page again.
--%><%!
	static final String[][] RESOLUTIONS = { { "150", "150" }, { "300", "300" }, { "600", "600" } };
	static final String[][] BIT_DEPTHS = { { "24", "res_Color" }, { "8", "res_Grayscale" }, { "1", "res_BlackWhite" } };
	static final String[][] FILE_TYPES = { { "PDF", "PDF" }, { "JPG", "JPEG" }, { "TIF", "TIFF" } };
	static final String[][] SIZES = { { "Letter", "res_Letter" }, { "A4", "res_A4" }, { "Legal", "res_Legal" } };

	// A list of the form (labels are res_ keys or as they are) with its selected index in the field <name>Index.
	static String select(String name, String[][] options, String index, StringFactory sf) {
		StringBuffer html = new StringBuffer("<select name=\"" + name + "\" onChange=\"this.form." + name + "Index.value = this.selectedIndex\">");
		for (int i = 0; i < options.length; i++) {
			html.append("<option value=\"" + options[i][0] + "\"" + (String.valueOf(i).equals(index) ? " selected" : "") + ">");
			html.append(options[i][1].startsWith("res_") ? sf.getString(options[i][1]) : options[i][1]).append("</option>");
		}
		html.append("</select><input type=\"hidden\" name=\"" + name + "Index\" value=\"" + (index == null ? "0" : index) + "\">");
		return html.toString();
	}
%><%
	StringFactory sf = (StringFactory) session.getAttribute("GlobalStrings");
	String device = request.getParameter("device");
	String client = request.getRemoteAddr();
	Device theDevice = ((Client) session.getAttribute("DeviceManager")).getDevice(device);
	String[] keys = { "SCANTOEMAIL-" + client + "-" + device, "SCANTOARCHIVE-" + client + "-" + device };
	String[] prefixes = { "email", "folder" };
	String[] titles = { "res_Email", "res_Folder" };
%>
<div class="hpPageTitle"><%= sf.getString("res_pos_scanto_settings_title") %></div>
<form name="scanToScanSettings" method="post" action="<%= session.getAttribute("baseServerURI") %>/controller/scanToScanSettings/<%= device %>/ScanToScanSettings.jsp?device=<%= device %>&amp;cat=<%= request.getParameter("cat") %>&amp;pos=<%= request.getParameter("pos") %>">
<input type="hidden" name="scanToType" value="3">
<input type="hidden" name="scanToEmailKey" value="<%= keys[0] %>">
<input type="hidden" name="scanToFolderKey" value="<%= keys[1] %>">
<table border="0" cellspacing="1" cellpadding="3">
<% for (int i = 0; i < keys.length; i++) {
	ScanToScanSettingsData prefs = (ScanToScanSettingsData) PersistenceManager.GetObject(keys[i], device, client);
	if (prefs == null) {
		prefs = new ScanToScanSettingsData(keys[i], device, client, (UIConfig) theDevice.getElement("UIConfigurationAttribute"), theDevice);
	}
%>
<tr><th colspan="2"><%= sf.getString(titles[i]) %></th></tr>
<tr><td><%= sf.getString("res_scan_resolution") %></td><td><%= select(prefixes[i] + "ScanRes", RESOLUTIONS, prefs.getScanResIndex(), sf) %></td></tr>
<tr><td><%= sf.getString("res_scan_bit_depth") %></td><td><%= select(prefixes[i] + "BitDepth", BIT_DEPTHS, prefs.getBitDepthIndex(), sf) %></td></tr>
<tr><td><%= sf.getString("res_scan_file_type") %></td><td><%= select(prefixes[i] + "OutFileType", FILE_TYPES, prefs.getOutFileTypeIndex(), sf) %></td></tr>
<tr><td><%= sf.getString("res_scan_size") %></td><td><%= select(prefixes[i] + "ScanToSize", SIZES, prefs.getScanToSizeIndex(), sf) %></td></tr>
<% } %>
</table>
<input type="submit" value="<%= sf.getString("res_Apply") %>">
</form>
