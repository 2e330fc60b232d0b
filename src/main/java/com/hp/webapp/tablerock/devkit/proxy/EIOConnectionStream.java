package com.hp.webapp.tablerock.devkit.proxy;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * A TCP connection to a network device (port 80 for its web server, 9100 for
 * printing), with a timeout in milliseconds for connecting and reading; a
 * secure connection goes to port 443 over TLS.
 * <p>
 * The stream is the device's one transport, shared by the threads that talk
 * to it: a thread that opens it has it until it closes it, and another
 * thread's open waits until then.
 */
public class EIOConnectionStream implements ConnectionStream {

	private String m_host;
	private int m_port;
	private int m_timeout;
	private Socket m_socket;
	private InputStream m_in;
	private OutputStream m_out;
	private Thread m_user;

	public EIOConnectionStream(String host, Integer port, Integer timeout) {
		m_host = host;
		m_port = port.intValue();
		m_timeout = timeout.intValue();
	}

	public synchronized void openConnection(boolean secure) throws IOException {
		while (m_user != null && m_user != Thread.currentThread()) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new InterruptedIOException("EIOConnectionStream: interrupted while waiting for " + m_host);
			}
		}
		m_user = Thread.currentThread();
		try {
			connect(secure);
		} catch (IOException e) {
			DebugOutput.println("EIOConnectionStream: (" + m_host + ":" + m_port + ") cannot connect: " + e, 3);
			release();
			throw e;
		}
	}

	public synchronized void reOpenConnection(boolean secure) throws IOException {
		disconnect();
		connect(secure);
	}

	/**
	 * Closes the connection of the calling thread; does nothing for a thread
	 * that has not opened it.
	 */
	public synchronized void closeConnection() throws IOException {
		if (m_user == Thread.currentThread()) {
			try {
				disconnect();
			} finally {
				release();
			}
		}
	}

	public synchronized InputStream getInputStream() {
		return m_in;
	}

	public synchronized OutputStream getOutputStream() {
		return m_out;
	}

	public synchronized void checkConnection() {
		boolean open = m_socket != null && m_socket.isConnected() && !m_socket.isClosed();
		DebugOutput.println("EIOConnectionStream: (" + m_host + ":" + m_port + ") connection " + (open ? "open" : "lost"), 3);
	}

	private void connect(boolean secure) throws IOException {
		Socket socket = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
		try {
			socket.connect(new InetSocketAddress(m_host, secure ? 443 : m_port), m_timeout);
			socket.setSoTimeout(m_timeout);
			m_in = socket.getInputStream();
			m_out = socket.getOutputStream();
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		m_socket = socket;
	}

	private void disconnect() throws IOException {
		Socket socket = m_socket;
		m_socket = null;
		m_in = null;
		m_out = null;
		if (socket != null) {
			socket.close();
		}
	}

	private void release() {
		m_user = null;
		notifyAll();
	}
}
