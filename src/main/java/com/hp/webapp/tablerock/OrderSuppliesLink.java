package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;

/**
 * The link to the vendor's site where the supplies of a device's product are
 * ordered. The pages and the alerts get the same link.
 */
public class OrderSuppliesLink {

	public static String getOrderSuppliesLink(Device device) {
		return getOrderSuppliesLink(device, Boolean.FALSE, null);
	}

	public static String getOrderSuppliesLink(Device device, Boolean fromPage, String baseServerURI) {
		String product = null;
		if (device != null) {
			UIConfig uiConfig = (UIConfig) device.getElement("UIConfigurationAttribute");
			if (uiConfig != null) {
				product = uiConfig.getConfigurationValue("productSupportName");
			}
		}
		if (product == null) {
			product = "QxxxxA";
		}
		return "http://productfinder.vendor.example/tps/Hub?h_product=" + product + "&h_tool=supplies";
	}
}
