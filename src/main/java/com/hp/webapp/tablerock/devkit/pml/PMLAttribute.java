package com.hp.webapp.tablerock.devkit.pml;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.proxy.StreamsInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The objects of a directly connected (USB) printer, over PML requests on its
 * DOT4 "HP-MESSAGE" channel (StreamsInterface, the native d4Channel library).
 * The element ":::ClientHandle" is the open channel; it is null when the
 * channel cannot be opened, as everywhere without the native library
 * (errNoLibrary). PML traps are not read from the channel: no object is
 * trapped and the alert table is not polled.
 */
public class PMLAttribute extends PrinterObjectAttribute {

	private static final int GET_REQUEST = 0x00;
	private static final int GET_NEXT_REQUEST = 0x01;
	private static final int SET_REQUEST = 0x04;
	private static final int ERROR_MAX_OK = 0x7F;
	private static final int ERROR_PAST_END_OF_OBJECTS = 0x86;
	// hrDeviceDescr.1 (Host Resources MIB) in PML form: the printer's model
	private static final String DEVICE_DESCR_OID = "3.3.2.1.3.1";

	private String m_address;

	public PMLAttribute(String address) throws PrinterObjectAttributeException {
		super();
		setAddress(address);
	}

	public PMLAttribute(PMLAttribute p_attribute) {
		super(p_attribute);
		m_address = p_attribute.m_address;
		setInternalElement(":::ClientHandle", p_attribute.getInternalElement(":::ClientHandle"));
	}

	public Attribute duplicate() {
		return new PMLAttribute(this);
	}

	protected void setAddress(String p_sIP) {
		m_address = p_sIP;
		try {
			setInternalElement(":::ClientHandle", new StreamsInterface(p_sIP, "HP-MESSAGE"));
		} catch (IOException e) {
			DebugOutput.println("PMLAttribute: no PML channel to " + p_sIP + ": " + e, 3);
		}
	}

	protected String getOid(PrinterObject p_object) {
		return p_object.getPmlOid();
	}

	protected Object getValue(String p_sOID, int p_nClassType) throws PrinterObjectAttributeException {
		return parseReply(exchange(GET_REQUEST, p_sOID, null))[1];
	}

	protected Object[] getNextValue(String p_sOID) throws PrinterObjectAttributeException {
		byte[] reply = exchange(GET_NEXT_REQUEST, p_sOID, null);
		return reply == null ? null : parseReply(reply);
	}

	protected void setValue(String p_sOID, Object p_oValue, int p_nClassType) throws PrinterObjectAttributeException {
		byte[] data;
		if (p_oValue instanceof Integer)
			data = ByteBuffer.allocate(4).putInt(((Integer) p_oValue).intValue()).array();
		else if (p_oValue instanceof Float)
			data = ByteBuffer.allocate(4).putFloat(((Float) p_oValue).floatValue()).array();
		else if (p_oValue instanceof byte[])
			data = (byte[]) p_oValue;
		else
			data = ((String) addSymbolSet(p_oValue, "ROMAN8")).getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(p_nClassType | (data.length >> 8));
		out.write(data.length & 0xFF);
		out.write(data, 0, data.length);
		exchange(SET_REQUEST, p_sOID, out.toByteArray());
	}

	protected boolean setTrap(String p_sOID) {
		return false;
	}

	protected void turnOffTrap(String p_sOID) {
	}

	protected void startPollingAlerts() {
	}

	/**
	 * The printer's own description of its model; null when it does not tell.
	 */
	public String queryDeviceID() {
		try {
			return (String) getValue(DEVICE_DESCR_OID, PrinterObject.STRING);
		} catch (PrinterObjectAttributeException e) {
			DebugOutput.println("PMLAttribute: queryDeviceID(" + m_address + "): " + e, 3);
			return null;
		}
	}

	/**
	 * Sends a request (command, OID, value) and gives the reply; null when a
	 * GetNext is past the last object.
	 */
	private byte[] exchange(int command, String oid, byte[] value) throws PrinterObjectAttributeException {
		StreamsInterface channel = (StreamsInterface) getInternalElement(":::ClientHandle");
		if (channel == null)
			throw new PrinterOffException("PMLAttribute: no PML channel to " + m_address);
		String[] parts = oid.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(command);
		out.write(PrinterObject.OBJECT_IDENTIFIER);
		out.write(parts.length);
		for (int i = 0; i < parts.length; i++)
			out.write(Integer.parseInt(parts[i]));
		if (value != null)
			out.write(value, 0, value.length);
		byte[] reply = new byte[4096];
		int length;
		synchronized (channel) {
			if (!channel.writeByteArray(out.toByteArray()))
				throw new PrinterOffException("PMLAttribute: cannot write to " + m_address);
			length = channel.read(reply);
		}
		if (length < 2 || (reply[0] & 0xFF) != (command | 0x80))
			throw new PrinterObjectAttributeException("PMLAttribute: no reply to " + oid + " from " + m_address);
		int error = reply[1] & 0xFF;
		if (command == GET_NEXT_REQUEST && error == ERROR_PAST_END_OF_OBJECTS)
			return null;
		if (error > ERROR_MAX_OK)
			throw new PrinterObjectAttributeException("PMLAttribute: " + oid + " at " + m_address + ": error 0x"
					+ Integer.toHexString(error));
		return Arrays.copyOf(reply, length);
	}

	/**
	 * {OID, value} of a reply: after the command and the outcome come the
	 * OID and the value, each as type (high 6 bits), length (10 bits), data.
	 */
	private Object[] parseReply(byte[] reply) {
		String oid = null;
		int pos = 2;
		while (pos + 1 < reply.length) {
			int type = reply[pos] & 0xFC;
			int length = ((reply[pos] & 0x03) << 8) | (reply[pos + 1] & 0xFF);
			byte[] data = Arrays.copyOfRange(reply, pos + 2, pos + 2 + length);
			pos += 2 + length;
			if (type == PrinterObject.OBJECT_IDENTIFIER && oid == null) {
				StringBuffer dotted = new StringBuffer();
				for (int i = 0; i < data.length; i++)
					dotted.append(i == 0 ? "" : ".").append(data[i] & 0xFF);
				oid = dotted.toString();
			} else if (type == PrinterObject.STRING) {
				return new Object[] { oid, removeSymbolSet(new String(data, StandardCharsets.ISO_8859_1)) };
			} else if (type == PrinterObject.REAL) {
				return new Object[] { oid, convertRealUnits(data) };
			} else if (type == PrinterObject.ENUMERATION || type == PrinterObject.SIGNED_INTEGER
					|| type == PrinterObject.COLLECTION) {
				int v = (type == PrinterObject.SIGNED_INTEGER && length > 0 && data[0] < 0) ? -1 : 0;
				for (int i = 0; i < data.length; i++)
					v = (v << 8) | (data[i] & 0xFF);
				return new Object[] { oid, new Integer(v) };
			} else {
				return new Object[] { oid, data };
			}
		}
		return new Object[] { oid, null };
	}
}
