package com.hp.webapp.tablerock.devkit.proxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The status line and headers of a device's HTTP response.
 */
public class HttpResponse {

	private String m_responseCode;
	private HashMap m_values = new HashMap();
	private List m_names = new ArrayList();

	/**
	 * @param headerLines the status line, then one "Name: value" per line
	 */
	public HttpResponse(String[] headerLines) {
		StringTokenizer status = new StringTokenizer(headerLines[0], " ");
		status.nextToken();
		m_responseCode = status.nextToken();
		for (int i = 1; i < headerLines.length; i++) {
			int colon = headerLines[i].indexOf(':');
			if (colon > 0) {
				String name = headerLines[i].substring(0, colon).trim();
				if (m_values.put(name.toUpperCase(), headerLines[i].substring(colon + 1).trim()) == null) {
					m_names.add(name);
				}
			}
		}
	}

	/**
	 * The status code, e.g. "200".
	 */
	public String getResponseCode() {
		return m_responseCode;
	}

	/**
	 * The value of the named header (any case), or null.
	 */
	public String getHeaderValue(String name) {
		return (String) m_values.get(name.toUpperCase());
	}

	/**
	 * The names of the headers to pass on with the body the Proxy gives: the
	 * framing headers (Transfer-Encoding, Content-Length, Connection) are left
	 * out, since that body is already whole.
	 */
	public Iterator getHeaderValues() {
		List names = new ArrayList();
		for (int i = 0; i < m_names.size(); i++) {
			String name = ((String) m_names.get(i)).toUpperCase();
			if (!name.equals("TRANSFER-ENCODING") && !name.equals("CONTENT-LENGTH") && !name.equals("CONNECTION")) {
				names.add(m_names.get(i));
			}
		}
		return names.iterator();
	}
}
