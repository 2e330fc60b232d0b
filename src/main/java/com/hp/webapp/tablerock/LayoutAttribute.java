package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A panel of a model's pages: the Toolbox panel (device element
 * "LayoutAttribute") or the Advanced panel ("SynthesizerAttribute"), read from
 * an XML file of its product folder. Its elements "0".."N-1" are the
 * categories (tabs); a category's elements "0".."M-1" are its positions
 * (buttons of the left navigation); a position's elements "1", "1.1", "1.2",
 * "2", ... are its menus. The XML attributes of &lt;category&gt;,
 * &lt;position&gt; and &lt;menu&gt; are their elements (title, description,
 * servlet, JSP, contentURL, xmlURL, ...).
 */
public class LayoutAttribute extends Attribute {

	private boolean m_scannedForRemoval = false;

	public LayoutAttribute(Device device, String fileName) throws Exception {
		m_device = device;
		File file = new File(Preferences.getValue("HomePath") + device.getElement("baseProductURI") + "/" + fileName);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		List categories = children(root, "category");
		for (int c = 0; c < categories.size(); c++) {
			Element category = (Element) categories.get(c);
			CategoryAttribute categoryAttribute = new CategoryAttribute();
			copyAttributes(category, categoryAttribute);
			List positions = children(category, "position");
			for (int p = 0; p < positions.size(); p++) {
				Element position = (Element) positions.get(p);
				PositionAttribute positionAttribute = new PositionAttribute();
				copyAttributes(position, positionAttribute);
				readMenus(position, "", positionAttribute);
				categoryAttribute.setElement(String.valueOf(p), positionAttribute);
			}
			setElement(String.valueOf(c), categoryAttribute);
		}
		DebugOutput.println("LayoutAttribute: read " + file, 5);
	}

	private static void readMenus(Element parent, String prefix, PositionAttribute position) {
		List menus = children(parent, "menu");
		for (int m = 0; m < menus.size(); m++) {
			String index = prefix + (m + 1);
			MenuAttribute menuAttribute = new MenuAttribute(index);
			copyAttributes((Element) menus.get(m), menuAttribute);
			position.setElement(index, menuAttribute);
			readMenus((Element) menus.get(m), index + ".", position);
		}
	}

	private static List children(Element parent, String name) {
		List result = new ArrayList();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name)) {
				result.add(nodes.item(i));
			}
		}
		return result;
	}

	private static void copyAttributes(Element element, Attribute attribute) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			attribute.setElement(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
	}

	public Integer getNumCategories() {
		return new Integer(countIndexed(this));
	}

	/**
	 * The category with the most positions: its getNumPositions() is the
	 * largest number of positions of a category.
	 */
	public CategoryAttribute getCategories() {
		CategoryAttribute widest = new CategoryAttribute();
		for (int c = 0; c < getNumCategories().intValue(); c++) {
			CategoryAttribute category = (CategoryAttribute) getElement(String.valueOf(c));
			if (category.getNumPositions().intValue() > widest.getNumPositions().intValue()) {
				widest = category;
			}
		}
		return widest;
	}

	/**
	 * Removes the positions (cat, pos); the array may end in nulls. The
	 * remaining positions of a category are numbered 0..n-1 again.
	 */
	public synchronized void removeItems(Pair[] positions) {
		Map byCategory = new HashMap();
		for (int i = 0; i < positions.length && positions[i] != null; i++) {
			Integer cat = new Integer(positions[i].cat);
			if (!byCategory.containsKey(cat)) {
				byCategory.put(cat, new HashSet());
			}
			((Set) byCategory.get(cat)).add(new Integer(positions[i].pos));
		}
		Iterator cats = byCategory.keySet().iterator();
		while (cats.hasNext()) {
			Integer cat = (Integer) cats.next();
			CategoryAttribute category = (CategoryAttribute) getElement(cat.toString());
			if (category != null) {
				category.removePositions((Set) byCategory.get(cat));
			}
		}
	}

	/**
	 * Removes the categories; the array may end in nulls. The remaining
	 * categories are numbered 0..n-1 again.
	 */
	public synchronized void removeItems(Integer[] categories) {
		Set removed = new HashSet();
		for (int i = 0; i < categories.length && categories[i] != null; i++) {
			removed.add(categories[i]);
		}
		removeIndexed(m_Tree, removed);
	}

	public boolean getScannedForRemoval() {
		return m_scannedForRemoval;
	}

	public void setScannedForRemoval() {
		m_scannedForRemoval = true;
	}

	/**
	 * The number of elements "0".."n-1" of an attribute.
	 */
	static int countIndexed(Attribute attribute) {
		int n = 0;
		while (attribute.getElement(String.valueOf(n)) != null) {
			n++;
		}
		return n;
	}

	/**
	 * Takes the elements "i" for i in removed out of the tree and numbers the
	 * rest 0..n-1 in their order.
	 */
	static void removeIndexed(TreeMap tree, Set removed) {
		List kept = new ArrayList();
		for (int i = 0; tree.containsKey(String.valueOf(i)); i++) {
			Object item = tree.remove(String.valueOf(i));
			if (!removed.contains(new Integer(i))) {
				kept.add(item);
			}
		}
		for (int i = 0; i < kept.size(); i++) {
			tree.put(String.valueOf(i), kept.get(i));
		}
	}

	public Attribute duplicate() {
		return this;
	}
}
