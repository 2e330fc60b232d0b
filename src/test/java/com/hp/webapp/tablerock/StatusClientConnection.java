package com.hp.webapp.tablerock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A status client connected to the Toolbox's status-client port from a
 * loopback address of its own (its PC): it sends messages and reads the lines
 * the Toolbox sends.
 */
public class StatusClientConnection {

	private Socket m_socket;
	InputStream m_in;
	OutputStream m_out;

	/**
	 * A connection whose reads give up after 20 s.
	 */
	public StatusClientConnection(String address) throws IOException {
		this(address, 20000);
	}

	/**
	 * A connection whose reads give up after the timeout (ms; 0: never).
	 */
	public StatusClientConnection(String address, int timeout) throws IOException {
		m_socket = new Socket(InetAddress.getByName("127.0.0.1"), ToolboxServer.statusClientPort(), InetAddress.getByName(address), 0);
		m_socket.setSoTimeout(timeout);
		m_in = m_socket.getInputStream();
		m_out = m_socket.getOutputStream();
	}

	/**
	 * Sends one message: its lines, then the empty line that ends it.
	 */
	public void send(String... lines) throws IOException {
		StringBuffer message = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			message.append(lines[i]).append("\r\n");
		}
		m_out.write(message.append("\r\n").toString().getBytes("UTF-8"));
		m_out.flush();
	}

	/**
	 * Waits until the Toolbox has handled the messages sent before.
	 */
	public void sync() throws IOException {
		send("VERSION 1");
		while (!readLine().equals("VERSION 100")) {
		}
	}

	/**
	 * The next line from the Toolbox, without its line end.
	 */
	public String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = m_in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("the Toolbox closed the connection");
			}
			line.write(c);
		}
		String text = line.toString("UTF-8");
		return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
	}

	/**
	 * The lines up to the empty one that ends a message.
	 */
	public List<String> readMessage() throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line; (line = readLine()).length() > 0;) {
			lines.add(line);
		}
		return lines;
	}

	/**
	 * The next line that starts so; the ones before it are skipped.
	 */
	public String nextLine(String start) throws IOException {
		String line;
		while (!(line = readLine()).startsWith(start)) {
		}
		return line;
	}

	public void close() throws IOException {
		m_socket.close();
	}
}
