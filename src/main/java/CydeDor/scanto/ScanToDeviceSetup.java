package CydeDor.scanto;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The scan-to destinations of a device (device element "ScanToDeviceSetup"):
 * the names of the client PCs' destinations on the printer's front panel
 * "Scan To" list. Each change is a form post to the device's scan-to page
 * (the element's text): ScanToAction Add or Delete with HostID and
 * DisplayName, or DeleteAll with HostID.
 */
public class ScanToDeviceSetup {

	private Device m_device;
	private String m_page;

	public ScanToDeviceSetup(Device device, String page) {
		m_device = device;
		m_page = page;
	}

	public void addDestination(String prefixedDisplayName, String hostID) {
		post("Add", hostID, prefixedDisplayName);
	}

	public void deleteDestinations(Set prefixedDisplayNames, String hostID) {
		Iterator it = prefixedDisplayNames.iterator();
		while (it.hasNext()) {
			post("Delete", hostID, (String) it.next());
		}
	}

	/**
	 * @param entries display name -> ScanToEntryInfo
	 */
	public void addAllDestinations(HashMap entries, String hostID) {
		Iterator it = entries.values().iterator();
		while (it.hasNext()) {
			post("Add", hostID, ((ScanToEntryInfo) it.next()).getPrefixedDisplayName());
		}
	}

	public void deleteAllDestinations(String hostID) {
		post("DeleteAll", hostID, null);
	}

	private void post(String action, String hostID, String displayName) {
		HashMap fields = new HashMap();
		fields.put("ScanToAction", action);
		fields.put("HostID", hostID);
		if (null != displayName) {
			fields.put("DisplayName", displayName);
		}
		HttpRequest request = new HttpRequest(m_device, fields);
		if (!request.SendRequest(request.createRequest(m_page))) {
			LogFile.msg("ScanToDeviceSetup: " + action + " " + displayName + " for " + hostID + " on " + m_device.getElement("address") + ": " + request.getLastError());
		}
		DebugOutput.println("ScanToDeviceSetup: " + action + " " + displayName + " for " + hostID + " on " + m_device.getElement("address"), 3);
	}
}
