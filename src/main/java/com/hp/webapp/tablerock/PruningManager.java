package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

/**
 * Removes parts of a device's Toolbox layout at run time.
 */
public class PruningManager {

	private Device m_device;
	private StringFactory m_sf;

	public PruningManager(Device device, StringFactory sf) {
		m_device = device;
		m_sf = sf;
	}

	/**
	 * Removes the tab whose localized title is the given one.
	 */
	public void LayoutTabPrune(String localizedTabTitle) {
		LayoutAttribute layout = (LayoutAttribute) m_device.getElement("LayoutAttribute");
		if (layout == null) {
			return;
		}
		for (int c = 0; c < layout.getNumCategories().intValue(); c++) {
			CategoryAttribute category = (CategoryAttribute) layout.getElement(String.valueOf(c));
			if (localizedTabTitle.equals(m_sf.getString((String) category.getElement("title")))) {
				DebugOutput.println("PruningManager: removing the tab " + localizedTabTitle, 5);
				layout.removeItems(new Integer[] { new Integer(c) });
				return;
			}
		}
	}
}
