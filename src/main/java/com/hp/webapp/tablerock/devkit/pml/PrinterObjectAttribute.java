package com.hp.webapp.tablerock.devkit.pml;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeHandler;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.NameIterator;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.devkit.parser.DeviceMapHandler;
import com.hp.webapp.tablerock.devkit.parser.DeviceObjectsHandler;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;
import com.hp.webapp.tablerock.devkit.parser.XMLParserException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;

/**
 * Implements an attribute of AttributeSystem, representing a printer device
 * from the Printer Product Family
 * 
 * This attribute obtains its information starting from a XML file (which
 * describes the printer object) and collects all the information from the
 * printer itself
 * 
 */
public abstract class PrinterObjectAttribute extends Attribute implements IDevKitConstants {

	// VARIABLES
	// ---------------------------------------------------------------------------
	protected String m_filename = "";
	protected TreeMap m_trappedObjects;
	protected TreeMap m_objects;

	protected Timer m_pollingAlertsTimer = null;
	protected boolean m_pollingAlertsStarted = false;
	protected Integer m_pollRate = null;
	protected String m_pollRequest = null;

	// CONSTRUCTORS
	// ------------------------------------------------------------------------
	/**
	 * Creates an empty attribute; the object trees are not initialized.
	 */
	protected PrinterObjectAttribute() throws PrinterObjectAttributeException {
	}

	/**
	 * Creates an attribute for the given device, whose objects are described
	 * in the given XML file
	 */
	protected PrinterObjectAttribute(Device device, String filename) throws PrinterObjectAttributeException {

		m_filename = filename;
		m_device = device;

		// Trees
		m_trappedObjects = new TreeMap();
		m_objects = new TreeMap();
	}

	/**
	 * Copy constructor for clonability
	 */
	public PrinterObjectAttribute(PrinterObjectAttribute p_attribute) {
		super(p_attribute);

		// Handler isn't cloned because it is generated in addElementChangeListener method.
		m_pollingAlertsTimer = p_attribute.m_pollingAlertsTimer;
		m_pollRate = p_attribute.m_pollRate;
		m_pollingAlertsStarted = p_attribute.m_pollingAlertsStarted;
		m_pollRequest = p_attribute.m_pollRequest;
		m_lastError = p_attribute.m_lastError;
	}

	// Methods
	// -------------------------------------------------------------------------------

	public Iterator getNameIterator(String p_sElementName) {

		TreeMap tree = null;

		synchronized (this) {

			// Get a copy of the tree so that our travelling isn't affected by
			// update().
			tree = (TreeMap) m_Tree.clone();
		}

		return new NameIterator(p_sElementName, tree.keySet());
	}

	public Object[] getNextElement(String p_sElementName) {

		Object[] oAttrNextValue = null;

		setLastError(null);

		// Check whether the name is the one in the XML file, or it is an OID.
		PrinterObject prObject = getObject(p_sElementName, m_objects);
		String sOid = null;

		if (prObject != null) {

			// copy the OID directly from the object.
			sOid = new String(getOid(prObject));
		} else {

			sOid = new String(p_sElementName);
		}

		try {

			oAttrNextValue = getNextValue(sOid);

		} catch (PrinterObjectAttributeException e) {

			DebugOutput.println("PrinterObjectAttribute: getNextElement: " + e.toString(), 5);
			setLastError("res_err_dev_read");
		}

		return oAttrNextValue;
	}

	/**
	 * Obtains the xml file name from the resource data file path
	 * 
	 * @param p_sPath
	 *            The resource data file
	 */
	private String getXmlFilename(String p_sPath) {

		String sFilename = "";

		int nPos = p_sPath.indexOf(".xml");
		if (nPos > -1) {

			sFilename = p_sPath.substring(0, nPos);

			nPos = sFilename.lastIndexOf("/");
			if (nPos > -1) {
				sFilename = sFilename.substring(nPos + 1);
			}
			sFilename = sFilename + ".xml";
		}

		return sFilename;
	}

	public boolean update(String p_sUpdateMode, String p_sPath) {

		setLastError(null);

		if (p_sUpdateMode.equals("Complete")) {
			m_Tree.clear();
		}

		// Get xml file name from product directory
		String sXmlFileName = getXmlFilename(p_sPath);

		String sMapPath = Preferences.getValue("HomePath") + (String) m_device.getElement("baseProductURI") + "/"
				+ sXmlFileName;
		TreeMap map = new TreeMap();
		boolean boolRes = parseMapFile(map, sMapPath);

		if (boolRes) {
			Collection col = map.values();
			if (col != null) {
				Set set = new HashSet(col);
				// Load values from device
				boolRes = getValuesFromDevice(set);
			}
		}
		return boolRes;
	}

	public Object getDynElement(String p_sName, String p_sIndex) {

		PrinterObject prObject = null;
		Object oValue = null;

		setLastError(null);

		prObject = (PrinterObject) getObject(p_sName, m_Tree);
		if (prObject == null) {

			// The XML file doesn't contain the entire supported collection of
			// objects...
			prObject = (PrinterObject) getObject(p_sName, m_objects);
		}

		if (prObject != null) {
			String sOid = getOid(prObject);
			if (p_sIndex != null) {
				if (sOid.endsWith(".0"))
					sOid = sOid.substring(0, sOid.length() - 1) + p_sIndex + ".0";
				else
					sOid = sOid + "." + p_sIndex;
			}

			try {
				oValue = getValue(sOid, prObject.getSyntax());

			} catch (PrinterObjectAttributeException e) {

				DebugOutput.println("PrinterObjectAttribute: getDyntElement(" + sOid + ") " + e.toString(), 5);
				setLastError("res_err_dev_read");
			}
		}

		if (oValue != null)
			oValue = prObject.mapObjToXml(oValue);

		return oValue;
	}

	/**
	 * Loads the device objects from the XML file. The function encapsulates
	 * the call to the parser so that the details of the parser can be
	 * encapsulated.
	 * 
	 * @return boolean "true" for success
	 */
	protected boolean load() {

		boolean boolRet = true;

		setLastError(null);

		// Get the XML file and load it

		DeviceObjectsHandler objsHandler = new DeviceObjectsHandler(m_objects);

		XMLParser fxp = new XMLParser();

		try {

			boolRet = fxp.parseDocument(objsHandler, m_filename);

			// check for error in processing
			if (boolRet == false) {
				setLastError(fxp.getLastError());
			}

		} catch (Exception e) {
			DebugOutput.println("PrinterObjectAttribute: load: " + e.toString(), 5);
			setLastError("PrinterObjectAttribute: load: " + e.toString());
			LogFile.msg(getLastError());
			boolRet = false;
		}

		return boolRet;
	}

	private boolean getValuesFromDevice(Set p_set) {

		Iterator it = p_set.iterator();
		while (it.hasNext()) {

			String sElemName = (String) it.next();

			PrinterObject prObject = (PrinterObject) getObject(sElemName, m_objects);
			if (prObject != null) {
				Object oValue = null;

				// If has a bit collection name (Ej:
				// Status/StatusSeverity/Info#PRINTER_PAUSED)
				// Cut it from name to use the internal value of object (Ej:
				// Status/StatusSeverity/Info)
				int pos = sElemName.indexOf("#");
				if (pos > 0)
					sElemName = sElemName.substring(0, pos);

				String sOID = null;
				TrappedObject trappedobj = null;

				sOID = getOid(prObject);

				//
				// Verify if this object is trapped to obtain its value
				//

				trappedobj = (TrappedObject) m_trappedObjects.get(sOID);
				if (trappedobj != null) {

					// Object is trapped: obtain the corresponding value.
					oValue = trappedobj.getValue();
				}

				//
				// If the object is not trapped or the trap does not contain the
				// value, we will need to get the value from device
				//
				if (oValue == null) {

					// obtain value and convert to xml type
					try {
						oValue = getValue(sOID, prObject.getSyntax());
					} catch (PrinterOffException poe) {

						DebugOutput.println("PrinterObjectAttribute: getValuesFromDevice: " + poe.toString(), 5);
						setLastError("res_err_device_not_available");
						return false;
					} catch (PrinterObjectAttributeException e) {

						DebugOutput.println("PrinterObjectAttribute: getValuesFromDevice: " + e.toString(), 5);
					}
				}
				prObject.setValue(oValue);
				m_Tree.put(sElemName, prObject);
			}
		}
		return true;
	}

	private boolean parseMapFile(Map p_map, String p_sFilePath) {

		boolean boolRet = true;

		DeviceMapHandler mapHandler = new DeviceMapHandler(p_map);
		XMLParser xmlParser = new XMLParser();

		try {

			xmlParser.parseDocument(mapHandler, p_sFilePath);

		} catch (XMLParserException e) {

			DebugOutput.println(p_sFilePath + " could not be parsed.", 5);
			setLastError("res_err_unknown");
			boolRet = false;
		}

		return boolRet;
	}

	private String extractBitCollection(String p_sElementName) {

		String sRet = null;
		int nPos = p_sElementName.indexOf("#");

		if (nPos > 0)
			sRet = p_sElementName.substring(nPos + 1);

		return sRet;
	}

	private boolean isElementBeingListened(String p_sElementName) {

		HashMap hashMap = m_handler.getListeners();
		Iterator it = hashMap.keySet().iterator();

		Iterator itListeners = null;

		// En caso de que el elemento tenga "#" en el nombre buscamos
		// si existen listeners definidos con el elemento tal cual,
		// sin hacer ningún tratamiento del nombre del elemento
		if (p_sElementName.indexOf("#") > 0) {

			while (it.hasNext()) {

				ElementChangeListener ecListener = (ElementChangeListener) it.next();
				Set set = (Set) hashMap.get(ecListener);

				if (set.contains(p_sElementName)) {

					return true;
				}
			}

		} else {

			// En caso de que el nombre del elemento no contenga "#":
			// Realizamos tratamiento del nombre del elemento para quitar lo que
			// este despues del "#" en caso de que exista.
			// Luego buscamos si existen listeners definidos sin el "#", es
			// decir sin tener en cuenta lo que hay despues del "#"
			while (it.hasNext()) {

				ElementChangeListener ecListener = (ElementChangeListener) it.next();
				Set set = (Set) hashMap.get(ecListener);

				itListeners = set.iterator();

				while (itListeners.hasNext()) {

					String sListener = (String) itListeners.next();
					int pos = sListener.indexOf("#");
					if (pos > 0) {
						sListener = sListener.substring(0, pos);
					}

					if (p_sElementName.equalsIgnoreCase(sListener)) {

						return true;
					}
				}
			}

		}

		return false;
	}

	private PrinterObject getObject(String p_sElementName, TreeMap p_tree) {

		PrinterObject prObject = null;

		if ((p_sElementName == null) || (p_tree == null))
			return null;

		// Check if the name has the "#"
		String sBitCollectionName = extractBitCollection(p_sElementName);

		if (sBitCollectionName != null) {
			prObject = (PrinterObject) p_tree.get(p_sElementName.substring(0, (p_sElementName.length() - sBitCollectionName
					.length()) - 1));
			if (prObject != null) {
				if (prObject.isCollection()) {
					int nBitInt = ((CollectionObject) prObject).getBitInt(sBitCollectionName);
					if (nBitInt == -1)
						prObject = null;

				} else {
					prObject = null;
				}
			}
		} else {
			prObject = (PrinterObject) p_tree.get(p_sElementName);
		}

		return prObject;
	}

	public Map addElementChangeListener(ElementChangeListener p_listener, Set p_set)
			throws ElementChangeListenerException {

		Object oValue = null;
		String sOID = null;
		String sBitCollectionName = null;
		int nBitInt = -1;
		PrinterObject prObject = null;
		TrappedObject trappedobj = null;
		Map mapListeners = null;
		String sElemName = null;

		// If handler not exists, create it
		if (null == m_handler)
			m_handler = new ElementChangeHandler();

		mapListeners = new HashMap();

		Iterator it = p_set.iterator();

		while (it.hasNext()) {

			sElemName = (String) it.next();

			if (sElemName.startsWith(":::")) {

				mapListeners.put(sElemName, "");

				if (p_set.contains(":::Alerts")) {
					// start polling thread to alerts
					startPollingAlerts();
				}

			} else {

				//
				// Get the object associated with this element (obtain the
				// PrinterObject from m_objects)
				//

				prObject = (PrinterObject) getObject(sElemName, m_objects);

				//
				// Verify if this object exists and is trappable. If the object
				// is trappable
				//
				if (prObject != null) {
					if (prObject.isTrappable() == true) {

						sOID = getOid(prObject);

						//
						// Verify if this object is already trapped. If trapped,
						// the value of
						// the trap will be used as XML object; otherwise the
						// object value
						// will be obtained and the trap will be turned on
						//
						trappedobj = (TrappedObject) m_trappedObjects.get(sOID);
						oValue = null;
						sBitCollectionName = extractBitCollection(sElemName);
						nBitInt = -1;
						if (sBitCollectionName != null)
							nBitInt = ((CollectionObject) prObject).getBitInt(sBitCollectionName);

						if (trappedobj != null) {
							//
							// Get value from local trap and convert to XML
							// object
							//
							oValue = trappedobj.getValue();

							if (sBitCollectionName != null) {

								// bool to XMLobj
								trappedobj.setBit(nBitInt);
								oValue = ((CollectionObject) prObject).mapObjToXml(oValue, sBitCollectionName);

							} else {

								// all elements case...
								oValue = prObject.mapObjToXml(oValue);
							}

							mapListeners.put(sElemName, oValue);

						} else {

							if (setTrap(sOID)) {

								//
								// Trap set up successful: get object value from
								// device
								//
								try {
									oValue = getValue(sOID, prObject.getSyntax());
								} catch (PrinterObjectAttributeException e) {
									// trap will have the value reported from the
									// device
									// if error, nothing happens
								}

								//
								// object will be trapped, create the trap info:
								//
								int syntax = prObject.getSyntax();

								if (sBitCollectionName != null) {
									String sTrapName = sElemName.substring(0,
											(sElemName.length() - sBitCollectionName.length()) - 1);
									trappedobj = new TrappedObject(sTrapName, oValue, nBitInt, syntax);

									oValue = ((CollectionObject) prObject).mapObjToXml(oValue, sBitCollectionName);

								} else {
									trappedobj = new TrappedObject(sElemName, oValue, -1, syntax);

									oValue = prObject.mapObjToXml(oValue);
								}

								//
								// Add trap info to local list of traps:
								//
								m_trappedObjects.put(sOID, trappedobj);

								// Add XMLobj
								mapListeners.put(sElemName, oValue);

							}
						}
					}
				}
			}
		}

		if (mapListeners.isEmpty())
			return null;

		// Add listener into generic listeners list
		super.addElementChangeListener(p_listener, mapListeners.keySet());

		// Prepare the map to return to caller
		return mapListeners;
	}

	/**
	 * Removes a element change listener
	 * 
	 * @param p_listener
	 *            Element change listener to remove
	 */
	public void removeElementChangeListener(ElementChangeListener p_listener) {

		if (null != m_handler) {
			HashMap hashMap = m_handler.getListeners();
			Set setElemName = (Set) hashMap.get(p_listener);
			if (setElemName != null)
				removeElementChangeListener(p_listener, new HashSet(setElemName));
		}
	}

	/**
	 * Removes a element change listener
	 * 
	 * @param p_listener
	 *            Element change listener to remove
	 * @param p_set
	 *            Set of elements whose changes will no longer be reported to
	 *            this listener
	 */
	public synchronized void removeElementChangeListener(ElementChangeListener p_listener, Set p_set) {

		String sElemName = null;
		PrinterObject prObject = null;
		String sOID = null;
		String sBitCollectionName = null;

		if (null != m_handler) {
			// Remove listener from listeners list
			super.removeElementChangeListener(p_listener, p_set);

			Iterator it = p_set.iterator();
			while (it.hasNext()) {

				sElemName = (String) it.next();

				if (!sElemName.startsWith(":::")) {
					// Get PrinterObject from m_objects
					prObject = (PrinterObject) getObject(sElemName, m_objects);

					if (prObject != null) {
						// If exists proceed to turn off trap
						sBitCollectionName = extractBitCollection(sElemName);
						String sElemNameWithoutBits = sElemName;

						if (sBitCollectionName != null)
							sElemNameWithoutBits = sElemName.substring(0,
									(sElemName.length() - sBitCollectionName.length()) - 1);

						sOID = getOid(prObject);

						// Verify if exists some listener for this element or
						// only for this bit (if it has)
						if (!isElementBeingListened(sElemNameWithoutBits)) {
							// If not exists any listener, remove trap from
							// traps list and release it from server
							m_trappedObjects.remove(sOID);
							turnOffTrap(sOID);
						} else if ((sBitCollectionName != null) && (!isElementBeingListened(sElemName))) {
							// If exists some listener for this element but not
							// for
							// this bit, remove this bit from TrappedObject bit
							// list
							int nBitInt = ((CollectionObject) prObject).getBitInt(sBitCollectionName);
							TrappedObject trappedobj = (TrappedObject) m_trappedObjects.get(sOID);

							if (trappedobj != null)
								trappedobj.resetBit(nBitInt);
						}
					}
				}
			}
		}

		if (p_set.contains(":::Alerts")) {
			stopPollingAlerts();
		}
	}

	protected Object getContainerElement(String p_sElementName) {

		PrinterObject prObject = null;
		Object oCurrentValue = null;

		prObject = (PrinterObject) getObject(p_sElementName, m_Tree);
		if (prObject != null) {

			oCurrentValue = prObject.getValue();

		} else {
			DebugOutput.println("PrinterObjectAttribute: getContainerElement(" + p_sElementName
					+ "): object was not updated.", 5);
		}

		if (oCurrentValue != null) {
			String sBitCollectionName = extractBitCollection(p_sElementName);

			if (sBitCollectionName == null)
				oCurrentValue = prObject.mapObjToXml(oCurrentValue);
			else
				oCurrentValue = ((CollectionObject) prObject).mapObjToXml(oCurrentValue, sBitCollectionName);
		}

		return oCurrentValue;
	}

	protected void setContainerElement(String p_sElementName, Object p_oNewValue) {

		setLastError(null);

		if (p_oNewValue == null) {

			DebugOutput.println("PrinterObjectAttribute: setContainerElement: new value is null.", 5);
			setLastError("res_err_dev_write");

		} else {

			PrinterObject prObject = (PrinterObject) getObject(p_sElementName, m_objects);
			if (prObject == null) {

				DebugOutput.println("PrinterObjectAttribute: setContainerElement: this object is unknown.", 5);
				setLastError("res_err_dev_write");

			} else if ((prObject.getValue() == null) || (!((prObject.mapObjToXml(prObject.getValue())).equals(p_oNewValue)))) {

				//
				// Forbidden change?
				//
				if (prObject.isWrite() == true) {

					String sOID = getOid(prObject);
					Object oBearerValue = null;
					String sBitCollectionName = extractBitCollection(p_sElementName);

					try {

						if (sBitCollectionName != null) {

							oBearerValue = getValue(sOID, prObject.getSyntax());
							oBearerValue = ((CollectionObject) prObject).mapXmlToObj(oBearerValue, sBitCollectionName,
									p_oNewValue);

						} else {

							oBearerValue = prObject.mapXmlToObj(p_oNewValue);
						}

						if (oBearerValue != null)
							setValue(sOID, oBearerValue, prObject.getSyntax());

					} catch (PrinterObjectAttributeException e) {

						DebugOutput.println("PrinterObjectAttribute: setContainerElement: " + e.toString(), 5);
						setLastError("res_err_dev_write");
					}
				} else {
					DebugOutput
							.println(
									"PrinterObjectAttribute: setContainerElement: this object has not write access.",
									5);
					setLastError("res_err_dev_write");
				}
			}
		}
	}

	/**
	 * Handler for trapped objects at the attribute level. This method is called
	 * from the trap management portion of the lower layers. Notify all the
	 * listeners registered with this attribute
	 * 
	 * @param p_sOID
	 *            the oid of the one trapped object that is associated with this
	 *            trap.
	 * @param p_oNewValue
	 *            The new value received from the trap
	 */
	protected synchronized void trapsHandler(String p_sOID, Object p_oNewValue) {

		TrappedObject trappedobj = (TrappedObject) m_trappedObjects.get(p_sOID);

		if (trappedobj != null) {

			PrinterObject prObject = (PrinterObject) m_objects.get(trappedobj.getElemName());

			if (prObject != null) {

				// this object has bits collection
				int nBitMask = trappedobj.getBits();
				if (nBitMask > 0) {

					String sBitName = null;
					int nBit = 1;
					for (int i = 0; i < 16; i++) {

						if ((nBitMask & nBit) == nBit) {

							// get bit value
							sBitName = ((CollectionObject) prObject).getBitName(new Integer(i));
							Boolean boolOldValue = (Boolean) ((CollectionObject) prObject).mapObjToXml(
									(Integer) trappedobj.getValue(), sBitName);
							Boolean boolNewValue = (Boolean) ((CollectionObject) prObject).mapObjToXml(
									(Integer) p_oNewValue, sBitName);

							if (boolOldValue.equals(boolNewValue) == false) {

								// value changed
								String sName = (String) trappedobj.getElemName() + '#' + sBitName;
								fireElementChangeEvent((String) sName, boolOldValue, boolNewValue);
							}
						}

						nBit = nBit << 1;
					}
				}

				// fire event notifying change. Send all values converted to XML
				// objects
				fireElementChangeEvent(trappedobj.getElemName(), prObject.mapObjToXml(trappedobj.getValue()), prObject
						.mapObjToXml(p_oNewValue));

				trappedobj.setValue(p_oNewValue);
			}
		}
	}

	// ---- subclass responsibilities ----------------------------------------

	protected abstract void setAddress(String p_sIP);

	protected abstract Object getValue(String p_sOID, int p_nClassType) throws PrinterObjectAttributeException;

	protected abstract Object[] getNextValue(String p_sOID) throws PrinterObjectAttributeException;

	protected abstract void setValue(String p_sOID, Object p_oValue, int p_nClassType)
			throws PrinterObjectAttributeException;

	protected abstract boolean setTrap(String p_sOID);

	protected abstract void turnOffTrap(String p_sOID);

	/**
	 * Obtains the OID of PrinterObject
	 * 
	 * @param p_object
	 *            PrinterObject's reference
	 */
	protected abstract String getOid(PrinterObject p_object);

	protected abstract void startPollingAlerts();

	protected void stopPollingAlerts() {

		if (m_pollingAlertsStarted) {
			m_pollingAlertsTimer.cancel();
			m_pollingAlertsTimer = null;
			m_pollingAlertsStarted = false;
		}
	}

	// METHODS FOR PML
	// ------------------------------------------------------------------------

	/**
	 * Add Symbol Set to String value
	 * 
	 * @param p_sSymbSet
	 *            Name of Symbol Set; "ROMAN8" gets its own prefix bytes.
	 */
	protected Object addSymbolSet(Object p_oValue, String p_sSymbSet) {
		byte[] bytes = new byte[2];

		if (p_sSymbSet.equals("ROMAN8")) {
			bytes[0] = 1;
			bytes[1] = (byte) 21;
		}
		String s = new String(bytes);

		return s.concat((String) p_oValue);
	}

	/**
	 * Remove Symbol Set of String value
	 */
	protected Object removeSymbolSet(Object p_oValue) {
		if (p_oValue instanceof String && ((String) p_oValue).startsWith("\u0001")) {
			if (((String) p_oValue).length() > 2)
				p_oValue = ((String) p_oValue).substring(2);
			else if (((String) p_oValue).length() > 0)
				p_oValue = new String("");
		}
		return p_oValue;
	}

	public abstract String queryDeviceID();

	public String toString() {

		StringBuffer buffer = new StringBuffer(256);

		buffer.append("com.hp.webapp.devkit.pml.PrinterObjectAttribute: ");
		buffer.append("filename = ");
		buffer.append(m_filename);
		buffer.append("\r\n");

		Set set = m_Tree.keySet();
		String sKey = null;
		PrinterObject prObject = null;

		for (Iterator it = set.iterator(); it.hasNext();) {

			sKey = (String) it.next();
			buffer.append("  - ");
			buffer.append(sKey);
			buffer.append(" = '");
			prObject = (PrinterObject) m_Tree.get(sKey);

			buffer.append(prObject.getSnmpOid() + " | ");
			buffer.append(prObject.getPmlOid() + " | ");
			buffer.append(prObject.getAccess() + " | ");
			buffer.append(prObject.getSyntax());
			buffer.append("'\r\n");
		}
		return buffer.toString();
	}

	/**
	 * This method converts a Real class byte array into a Float object. In PML,
	 * the real object is represented by 4 bytes: (sign) (exponent)
	 * (mantissa1) (mantissa2) (mantissa3) where (sign) is the sign (bit 31,
	 * the MSB). (exponent) is 8 bits (bits 30-23). (mantissa|) is 23 bits of
	 * mantissa, bits 22-0 The mantissa is represented as (1+xxxxxxx....)
	 * 
	 * A Java float is represented with 1 sign bit (bit 31, the MSB) 8 bits of
	 * exponent (bits 30-23) 23 bits of mantissa, bits 22-0 The mantissa is
	 * represented as (1+xxxxxxx....)
	 * 
	 * Values below 0.01 are returned as 0.
	 * 
	 * @return Float
	 * @param p_bytes
	 *            a 4-element byte array, exactly as received from the device
	 */
	protected Float convertRealUnits(byte[] p_bytes) {

		long lByte0 = 0;
		long lByte1 = 0;
		long lByte2 = 0;
		long lByte3 = 0;

		// extract all of the bytes
		lByte0 = (long) ((p_bytes[0] < 0) ? (256 + p_bytes[0]) : (p_bytes[0]));
		lByte1 = (long) ((p_bytes[1] < 0) ? (256 + p_bytes[1]) : (p_bytes[1]));
		lByte2 = (long) ((p_bytes[2] < 0) ? (256 + p_bytes[2]) : (p_bytes[2]));
		lByte3 = (long) ((p_bytes[3] < 0) ? (256 + p_bytes[3]) : (p_bytes[3]));
		// combine all data into a single 32-bit value
		long lRawRealValue = (((((lByte0 << 8) | lByte1) << 8) | lByte2) << 8) | lByte3;

		float Mult = 1;
		if ((lRawRealValue & 0x80000000L) != 0) {
			Mult = -1;
		}
		float lfExponent = (float) ((lRawRealValue >> 23) & 0xff);
		lfExponent -= 127;
		float lfMantissa = (float) (1 + ((lRawRealValue & 0x7FFFFF) / (float) 8388608));

		float fRet = (float) (Mult * lfMantissa * Math.pow(2, lfExponent));

		if (fRet < 0.01) {
			fRet = 0;
		}

		return (new Float(fRet));
	}

}
