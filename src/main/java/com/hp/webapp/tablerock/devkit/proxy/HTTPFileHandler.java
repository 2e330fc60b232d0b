package com.hp.webapp.tablerock.devkit.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an uploaded form, a multipart/form-data request body: the value of
 * each field, and the content of the file sent with it.
 */
public class HTTPFileHandler {

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	private InputStream m_in;
	private HashMap m_parameters;
	private String m_fileBody;

	public HTTPFileHandler(InputStream in) {
		m_in = in;
	}

	/**
	 * Reads the body; its first line is the delimiter of the parts.
	 */
	public void readStream() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = m_in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		String body = bytes.toString("UTF-8");
		m_parameters = new HashMap();
		m_fileBody = "";
		int lineEnd = body.indexOf("\r\n");
		if (lineEnd <= 0) {
			return;
		}
		String delimiter = "\r\n" + body.substring(0, lineEnd);
		int start = lineEnd + 2;
		for (int next; (next = body.indexOf(delimiter, start)) != -1; start = next + delimiter.length() + 2) {
			String part = body.substring(start, next);
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd != -1) {
				String headers = part.substring(0, headersEnd);
				String value = part.substring(headersEnd + 4);
				Matcher name = NAME.matcher(headers);
				if (name.find()) {
					m_parameters.put(name.group(1), value);
				}
				if (FILENAME.matcher(headers).find()) {
					m_fileBody = value;
				}
			}
		}
	}

	/**
	 * The value of the named field (for the file field, the file's content).
	 */
	public String getParameter(String name) {
		return (String) m_parameters.get(name);
	}

	/**
	 * The content of the uploaded file, "" when none was sent.
	 */
	public String getHttpFileBody() throws IOException {
		if (m_parameters == null) {
			readStream();
		}
		return m_fileBody;
	}
}
