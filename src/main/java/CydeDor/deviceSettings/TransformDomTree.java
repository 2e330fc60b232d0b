package CydeDor.deviceSettings;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Builds a device settings file (.tbx): a &lt;DeviceSettings&gt; document that
 * holds, for each tree, what its stylesheet makes of the device page: a
 * &lt;Settings page="..."&gt; element of &lt;Setting name="..."&gt; values
 * (the format of defaults/settings/DeviceSettings.xsd).
 */
public class TransformDomTree {

	private Document m_document;

	public TransformDomTree() {
		try {
			m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			m_document.appendChild(m_document.createElement("DeviceSettings"));
		} catch (Exception e) {
			LogFile.msg("TransformDomTree: " + e);
		}
	}

	/**
	 * Adds the settings the stylesheet takes from the device page; the tree's
	 * conversion, conversionType and standaloneElement are its parameters.
	 */
	public void BuildDOMDocument(InputStream page, String styleSheetPath, String conversion, String conversionType, String standaloneElement) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(styleSheetPath)));
			transformer.setParameter("conversion", conversion);
			transformer.setParameter("conversionType", conversionType);
			transformer.setParameter("standaloneElement", standaloneElement);
			transformer.transform(new StreamSource(page), new DOMResult(m_document.getDocumentElement()));
		} catch (Exception e) {
			DebugOutput.println("TransformDomTree: " + styleSheetPath + ": " + e, 1);
			LogFile.msg("TransformDomTree: settings of " + standaloneElement + " not kept: " + e);
		}
	}

	public void outputDOM(OutputStream out) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(m_document), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}
}
