package com.hp.webapp.tablerock.devkit.pml;

import java.util.Iterator;
import java.util.Map;

/**
 * A printer object whose integer value is a collection of named bits; the
 * element "name#BIT" is the Boolean of one bit.
 */
public class CollectionObject extends PrinterObject {

	// bit name -> Integer bit number (0 is the lowest)
	protected Map m_bits;

	public CollectionObject(String snmpOid, String pmlOid, String access, boolean trappable, Map bits) {
		super(snmpOid, pmlOid, access, COLLECTION, trappable);
		m_bits = bits;
	}

	public boolean isCollection() {
		return true;
	}

	/**
	 * The bit number of the named bit, -1 when the collection has no such bit.
	 */
	public int getBitInt(String bitName) {
		Integer bit = (Integer) m_bits.get(bitName);
		return bit == null ? -1 : bit.intValue();
	}

	public String getBitName(Integer bit) {
		Iterator it = m_bits.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue().equals(bit))
				return (String) entry.getKey();
		}
		return null;
	}

	/**
	 * Whether the named bit is set in the value; an unread value has no bit set.
	 */
	public Object mapObjToXml(Object value, String bitName) {
		if (value == null)
			return Boolean.FALSE;
		return Boolean.valueOf((((Integer) value).intValue() & (1 << getBitInt(bitName))) != 0);
	}

	/**
	 * The value of the printer (bearer) with the named bit set or cleared as
	 * the XML value ("true"/"false" or a Boolean) says.
	 */
	public Object mapXmlToObj(Object bearer, String bitName, Object xml) {
		int value = ((Integer) bearer).intValue();
		int mask = 1 << getBitInt(bitName);
		if (Boolean.valueOf(xml.toString().trim()).booleanValue())
			value |= mask;
		else
			value &= ~mask;
		return new Integer(value);
	}
}
