/*
 * Builds the URL of a device's text-only page by joining the server base, the device's base URI
 * and its address.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;

/**
 * The link to a device's text-only page.
 */
public class TextOnlyLink {

	public static String getTextOnlyURL(String baseServerURI, Device device) {
		// Device sets baseDeviceURI to "controller/device/" plus the address, so the address
		// appears in both the path and the query.
		return baseServerURI + "/" + device.getElement("baseDeviceURI") + "/DeviceTextMap.jsp?device="
				+ device.getElement("address") + "&textMap=true";
	}
}
