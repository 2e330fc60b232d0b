package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;

/**
 * The alerts of a device (device element "DeviceAlertsHandler"), made with
 * the device by its model's handler class. Listeners register for alert
 * types: "errorAlerts", "warningAlerts", "supplyAlerts" and
 * "scanToErrorAlerts" are told Map{device address: Set of the AlertInfo that
 * are on}, "DevStatusReady" the device's ready AlertInfo when the device is
 * ready again. addElementChangeListener gives null on the first registration,
 * then the alerts on by type, or Map{"AlertsSystemState": "NOT_INITIALIZED" |
 * "NO_ELEMENTS"} when it cannot tell.
 */
public abstract class DeviceAlertsHandler extends Attribute implements ElementChangeListener {

	public DeviceAlertsHandler() {
	}
}
