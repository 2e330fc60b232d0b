package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import com.hp.webapp.tablerock.devkit.proxy.ConnectionStream;
import com.hp.webapp.tablerock.devkit.proxy.EIOConnectionStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One printer or all-in-one. Its elements are those of its model, read from
 * the model's definition products/<model>/model.xml under the webapp, and
 * those of this one device (address, connection, the PC's name for it).
 * <p>
 * In the definition, an element is a String, or of the type its "type"
 * attribute names (Boolean, Integer); an element with a "class" attribute is
 * an object of that class, made on first use with its (Device, String)
 * constructor when the element has text and its (Device) constructor
 * otherwise; a class without a (Device, String) constructor gets the text's
 * comma-separated values (e.g. FaxLogProcessor: 3600000,CydeDor/faxes,tif).
 * An element with start="true" is made with the device: it watches the
 * device from then on (e.g. EmailAlerts).
 */
public class Device {

	private HashMap m_elements = new HashMap();
	private HashMap m_classElements = new HashMap();
	private String m_connection;
	private int m_clientRef = 0;

	public Device(String modelName, String address, String portNumber, String docPath,
			String portType, Map manifest, Map extra) throws DeviceConstructorException {
		String productURI = "products/" + modelName;
		ArrayList started = new ArrayList();
		File definition = new File(Preferences.getValue("HomePath") + productURI + "/model.xml");
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(definition);
			NodeList elements = doc.getDocumentElement().getElementsByTagName("element");
			for (int i = 0; i < elements.getLength(); i++) {
				Element element = (Element) elements.item(i);
				String name = element.getAttribute("name");
				String text = element.getTextContent().trim();
				String type = element.getAttribute("type");
				if (element.hasAttribute("class")) {
					m_classElements.put(name, new String[] { element.getAttribute("class"), text });
					if (element.getAttribute("start").equals("true")) {
						started.add(name);
					}
				} else if (type.equals("Boolean")) {
					m_elements.put(name, Boolean.valueOf(text));
				} else if (type.equals("Integer")) {
					m_elements.put(name, Integer.valueOf(text));
				} else {
					m_elements.put(name, text);
				}
			}
		} catch (Exception e) {
			DebugOutput.println("Device: cannot read the definition " + definition + ": " + e, 1);
			throw new DeviceConstructorException(e.toString());
		}
		m_connection = portType;
		// the Proxy's transport; a device off the network has no web server there, its opens fail
		m_elements.put("HTTPStreams", new EIOConnectionStream(address, new Integer(80), new Integer(30000)));
		m_elements.put("address", address);
		m_elements.put("Address", address);
		m_elements.put("PortNumber", portNumber);
		m_elements.put("DocumentPath", docPath);
		m_elements.put("Connection", portType.equalsIgnoreCase("NETWORK") ? "Network" : "Direct");
		m_elements.put("baseProductURI", productURI);
		m_elements.put("baseDeviceURI", "controller/device/" + address);
		if (manifest != null) {
			m_elements.put("manifest", manifest);
		}
		if (extra != null) {
			m_elements.putAll(extra);
		}
		DebugOutput.println("Device: created " + modelName + " at " + address, 3);
		for (int i = 0; i < started.size(); i++) {
			getElement((String) started.get(i));
		}
	}

	/**
	 * The value of the named element; null when the device has none.
	 */
	public synchronized Object getElement(String name) {
		String[] classElement = (String[]) m_classElements.remove(name);
		if (classElement != null) {
			m_elements.put(name, makeElement(name, classElement[0], classElement[1]));
		}
		return m_elements.get(name);
	}

	private Object makeElement(String name, String className, String argument) {
		try {
			Class elementClass = Class.forName(className);
			if (argument.length() > 0) {
				try {
					Constructor constructor = elementClass.getConstructor(new Class[] { Device.class, String.class });
					return constructor.newInstance(new Object[] { this, argument });
				} catch (NoSuchMethodException e) {
					return makeElement(elementClass, argument.split(","));
				}
			}
			Constructor constructor = elementClass.getConstructor(new Class[] { Device.class });
			return constructor.newInstance(new Object[] { this });
		} catch (Exception e) {
			DebugOutput.println("Device: cannot make the element " + name + " (" + className + "): " + e, 1);
			LogFile.msg("Device " + m_elements.get("address") + ": cannot make the element " + name + ": " + e);
			return null;
		}
	}

	/**
	 * An element made with its constructor (Device, value, ...) from the comma-separated values of its text: an
	 * Integer where the constructor takes one, else a String.
	 */
	private Object makeElement(Class elementClass, String[] values) throws Exception {
		Constructor[] constructors = elementClass.getConstructors();
		for (int c = 0; c < constructors.length; c++) {
			Class[] types = constructors[c].getParameterTypes();
			if (types.length == values.length + 1 && types[0] == Device.class) {
				Object[] arguments = new Object[types.length];
				arguments[0] = this;
				for (int i = 0; i < values.length; i++) {
					arguments[i + 1] = (types[i + 1] == Integer.class) ? (Object) Integer.valueOf(values[i].trim()) : values[i].trim();
				}
				return constructors[c].newInstance(arguments);
			}
		}
		throw new NoSuchMethodException(elementClass.getName() + "(Device, " + values.length + " values)");
	}

	/**
	 * The port type of the device: NETWORK or DIRECT.
	 */
	public String getConnection() {
		return m_connection;
	}

	/**
	 * Replaces the port type and the transport to the device's web server.
	 */
	public synchronized void setConnection(String portType, ConnectionStream httpStreams) {
		m_connection = portType;
		m_elements.put("HTTPStreams", httpStreams);
	}

	public synchronized void incClientRef() {
		m_clientRef++;
	}
}
