package com.hp.webapp.tablerock.devkit.pml;

/**
 * One object of a printer, as its object definition file describes it: its
 * SNMP and PML OIDs, access ("read-only", "read-write"), syntax (the PML data
 * types below) and whether it may be trapped; and the value last read.
 * Values are Integer (ENUMERATION, SIGNED_INTEGER, COLLECTION), Float (REAL),
 * byte[] (BINARY) or String; the XML value of an element is its text.
 */
public class PrinterObject {

	public static final int OBJECT_IDENTIFIER = 0x00;
	public static final int ENUMERATION = 0x04;
	public static final int SIGNED_INTEGER = 0x08;
	public static final int REAL = 0x0C;
	public static final int STRING = 0x10;
	public static final int BINARY = 0x14;
	public static final int COLLECTION = 0x20;

	protected String m_snmpOid;
	protected String m_pmlOid;
	protected String m_access;
	protected int m_syntax;
	protected boolean m_trappable;
	protected Object m_value = null;

	public PrinterObject(String snmpOid, String pmlOid, String access, int syntax, boolean trappable) {
		m_snmpOid = snmpOid;
		m_pmlOid = pmlOid;
		m_access = access;
		m_syntax = syntax;
		m_trappable = trappable;
	}

	public int getSyntax() {
		return m_syntax;
	}

	public String getSnmpOid() {
		return m_snmpOid;
	}

	public String getPmlOid() {
		return m_pmlOid;
	}

	public String getAccess() {
		return m_access;
	}

	public boolean isCollection() {
		return false;
	}

	public boolean isTrappable() {
		return m_trappable;
	}

	public boolean isWrite() {
		return m_access.indexOf("write") != -1;
	}

	public Object getValue() {
		return m_value;
	}

	public void setValue(Object value) {
		m_value = value;
	}

	/**
	 * The XML (text) form of a value read from the printer.
	 */
	public Object mapObjToXml(Object value) {
		if (value == null)
			return null;
		if (value instanceof byte[]) {
			StringBuffer hex = new StringBuffer();
			byte[] bytes = (byte[]) value;
			for (int i = 0; i < bytes.length; i++)
				hex.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1));
			return hex.toString();
		}
		return value.toString();
	}

	/**
	 * The printer's form of an XML (text) value.
	 */
	public Object mapXmlToObj(Object xml) {
		String text = xml.toString().trim();
		switch (m_syntax) {
		case ENUMERATION:
		case SIGNED_INTEGER:
		case COLLECTION:
			return Integer.valueOf(text);
		case REAL:
			return Float.valueOf(text);
		case BINARY:
			byte[] bytes = new byte[text.length() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
			return bytes;
		default:
			return text;
		}
	}
}
