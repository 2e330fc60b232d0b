/*
 * Reads the model list file once, in the constructor, into a private Attribute subclass that
 * getModelList hands out. Any error while reading is logged to both the debug output and the log
 * file and is not thrown. The list then holds only the models set before the error, and none if
 * parsing itself fails.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The models of the webapp's model list file (modellist.xml) as an Attribute:
 * one element per model, named by the model (its folder under products/),
 * holding its driver names separated by ",".
 */
public class ModelListGenerator {

	private ModelList m_modelList = new ModelList();

	public ModelListGenerator(String fileName) {
		// The application path and fileName are joined with no separator, so fileName must be
		// relative to that path.
		File file = new File(PersistenceManager.GetAppPath() + fileName);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			// getElementsByTagName searches all descendants, not just direct children, so nested
			// model elements are included.
			NodeList models = doc.getDocumentElement().getElementsByTagName("model");
			for (int i = 0; i < models.getLength(); i++) {
				Element model = (Element) models.item(i);
				NodeList drivers = model.getElementsByTagName("driver");
				StringBuffer driverNames = new StringBuffer();
				for (int j = 0; j < drivers.getLength(); j++) {
					// The separator goes only before the second and later names, and each name is
					// trimmed. Drivers "a" and " b " give "a,b"; a model with no drivers gets "".
					driverNames.append((j == 0) ? "" : ",").append(drivers.item(j).getTextContent().trim());
				}
				m_modelList.setElement(model.getAttribute("name"), driverNames.toString());
			}
		} catch (Exception e) {
			DebugOutput.println("ModelListGenerator: cannot read the model list " + file + ": " + e, 1);
			LogFile.msg("ModelListGenerator: cannot read the model list " + file + ": " + e);
		}
	}

	public Attribute getModelList() {
		return m_modelList;
	}

	private static class ModelList extends Attribute {

		ModelList() {
		}

		ModelList(ModelList other) {
			super(other);
		}

		/**
		 * Returns a new ModelList built by Attribute's copy constructor.
		 */
		public Attribute duplicate() {
			return new ModelList(this);
		}
	}
}
