package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The status alerts settings of a device (moniker alPrefs): alPrefs=display
 * shows the device page whose content is AlertsPrefsCfgHandler.jsp, the
 * settings of the browser's PC; Apply hands the checked alert types and ways
 * (a type the device does not support stays Not_Supported) and alertsOnOff to
 * the PC's AlertsSettingsAttribute, which keeps them, and shows the page again.
 */
public class ProcessAlertsPrefsRequest extends ComboDispatchee implements IAlertsConstants {

	private static final String[] CHECKBOXES = { ErrorAlerts, SupplyAlerts, WarningAlerts, ScanToErrorAlerts,
			AlertsNotifyPopUp, AlertsNotifySysTrayIcon };

	public void doRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, EnumerationException {
		super.doRequest(request, response);
		if (request.getParameter("Apply") == null) {
			return;
		}
		String devAddress = request.getParameter("device");
		AlertsSettingsAttribute settings = (AlertsSettingsAttribute) ((Client) request.getSession()
				.getAttribute("DeviceManager")).getElement(AlertsSettingsAttrib);
		Map oldSettings = (Map) settings.getElement(devAddress);
		Map newSettings = new HashMap();
		for (int i = 0; i < CHECKBOXES.length; i++) {
			if (request.getParameter(CHECKBOXES[i]) != null) {
				newSettings.put(CHECKBOXES[i], SettingYes);
			} else if (Not_Supported.equals(oldSettings.get(CHECKBOXES[i]))) {
				newSettings.put(CHECKBOXES[i], Not_Supported);
			}
		}
		newSettings.put(AlertsOnOff, request.getParameter(AlertsOnOff));
		newSettings.put("SourceClassName", getClass().getName());
		DebugOutput.println("ProcessAlertsPrefsRequest: " + devAddress + ": " + newSettings, 3);
		settings.elementChange(new ElementChangeEvent(this, devAddress, oldSettings, newSettings));
	}
}
