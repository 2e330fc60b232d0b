package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;

/**
 * Formats PML values of a device for display (device element
 * "DevicePMLFormatting").
 */
public class DevicePMLFormatting {

	public DevicePMLFormatting(Device device) {
	}

	/**
	 * The value in upper-case hex, zero-padded to at least digits digits.
	 */
	public String formatHexNumber(int value, int digits) {
		StringBuffer hex = new StringBuffer(Integer.toHexString(value).toUpperCase());
		while (hex.length() < digits) {
			hex.insert(0, '0');
		}
		return hex.toString();
	}
}
