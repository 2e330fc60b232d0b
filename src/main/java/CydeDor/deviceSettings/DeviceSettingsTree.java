package CydeDor.deviceSettings;

import org.w3c.dom.Element;

/**
 * One tree of a model's settings tree definition: the device page whose
 * settings a settings file keeps (URL), whether it is kept (include), the
 * stylesheet of the model's transforms folder that takes them from the page
 * (transform), and the stylesheet's parameters: the element of the page that
 * holds the settings (standaloneElement) and the page the restore posts them
 * to (conversion, conversionType).
 */
public class DeviceSettingsTree {

	private Element m_tree;

	public DeviceSettingsTree(Element tree) {
		m_tree = tree;
	}

	public String getTreeIncludeElement() {
		return m_tree.getAttribute("include");
	}

	public String getTreeTransform() {
		return m_tree.getAttribute("transform");
	}

	public String getTreeURL() {
		return m_tree.getAttribute("URL");
	}

	public String getTreeConversion() {
		return m_tree.getAttribute("conversion");
	}

	public String getTreeConversionType() {
		return m_tree.getAttribute("conversionType");
	}

	public String getTreeStandaloneElement() {
		return m_tree.getAttribute("standaloneElement");
	}
}
