package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

/**
 * A device's pages read through the proxy (a device's DeviceLanguageAttribute
 * may be one). Its reading of the printer's pages comes with the proxy pages.
 */
public class ProxyAttribute extends Attribute {

	public Attribute duplicate() {
		return this;
	}
}
