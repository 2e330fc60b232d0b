/*
 * Collects byte chunks in order and returns them joined as one array.
 */
package com.hp.webapp.tablerock.devkit.proxy;

import java.io.ByteArrayOutputStream;

/**
 * A growing array of bytes.
 */
public class ByteBuffer {

	private ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();

	public ByteBuffer() {
	}

	/**
	 * Appends the first length bytes of the array.
	 */
	public void appendBytes(int length, byte[] bytes) {
		m_bytes.write(bytes, 0, length);
	}

	public byte[] getByteArray() {
		return m_bytes.toByteArray();
	}
}
