package com.hp.webapp.tablerock.devkit.pml;

/**
 * A printer object being trapped for listeners: its element name, its last
 * value and the mask of the bits (of a collection) that are listened to.
 */
public class TrappedObject {

	private String m_elemName;
	private Object m_value;
	private int m_bits = 0;
	private int m_syntax;

	public TrappedObject(String elemName, Object value, int bit, int syntax) {
		m_elemName = elemName;
		m_value = value;
		m_syntax = syntax;
		if (bit >= 0)
			setBit(bit);
	}

	public String getElemName() {
		return m_elemName;
	}

	public Object getValue() {
		return m_value;
	}

	public void setValue(Object value) {
		m_value = value;
	}

	public int getSyntax() {
		return m_syntax;
	}

	public void setBit(int bit) {
		m_bits |= (1 << bit);
	}

	public void resetBit(int bit) {
		m_bits &= ~(1 << bit);
	}

	/**
	 * The mask of the listened bits, over the 16 bits of a collection.
	 */
	public int getBits() {
		return m_bits & 0xFFFF;
	}
}
