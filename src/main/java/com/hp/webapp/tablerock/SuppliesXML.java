package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

/**
 * The supplies section of the instant support report: &lt;Supplies&gt; with one
 * &lt;Supply&gt; per supply the printer reports (Supply1_..., Supply2_...).
 */
public class SuppliesXML {

	public void writeSuppliesContent(StringBuffer xmlOut, Attribute instantSupportInfo) {
		xmlOut.append("<Supplies>");
		for (int n = 1; new SupplyElement(instantSupportInfo, n).exists(); n++) {
			new SupplyElement(instantSupportInfo, n).writeContent(xmlOut);
		}
		xmlOut.append("</Supplies>");
	}
}
