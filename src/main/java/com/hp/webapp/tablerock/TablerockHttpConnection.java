package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class creates an http connection and sends a message to the server.
 * It looks at the connection response to verify that we are connected to
 * something reasonable.
 */
public class TablerockHttpConnection extends Thread {

	protected String m_location;
	protected byte m_response[];
	protected String m_outputData;
	protected HttpURLConnection m_connection;
	protected String m_lastError;
	protected boolean m_useThreading;
	protected int m_responseCode;


	/**
	 * Constructor
	 * @param host the URL to connect to
	 */
	public TablerockHttpConnection(String host) {
		m_location = host;
		m_useThreading = false;
	}


	/**
	 * Constructor
	 * @param host the URL to connect to
	 * @param useThreading true if you want to send the request in a thread, false if not.
	 * 					If using threading, then since the result is asynchronus you'll
	 * 					have to use either the getter methods, or override this class.
	 */
	public TablerockHttpConnection(String host, boolean useThreading) {
		m_location = host;
		m_useThreading = useThreading;
	}


	/**
	 * sendRequestToServer: use this method if you don't have to send
	 * any data to the server.
	 */
	public boolean sendRequestToServer() {
		return sendRequestToServer(null);
	}


	/**
	 * sendRequestToServer: creates a connection to the location that was
	 * supplied in the constructor.  If threading is used, this method
	 * returns false immediately; use the getters to get status, output and
	 * connection. Otherwise it returns whether the request succeeded.
	 * @param outputData: optional data to post to the server.
	 */
	public boolean sendRequestToServer(String outputData) {
		boolean retVal = false;
		m_outputData = outputData;
		if (m_useThreading) {
			start();
		} else {
			retVal = connect();
		}

		return retVal;
	}


	/**
	 * getResponse
	 */
	public byte[] getResponse() {
		return m_response;
	}


	/**
	 * getResponseCode: 200 is success
	 */
	public int getResponseCode() {
		return m_responseCode;
	}


	/**
	 * getConnection
	 */
	public URLConnection getConnection() {
		return m_connection;
	}


	/**
	 * getLastError
	 */
	public String getLastError() {
		return m_lastError;
	}


	/**
	 * setLastError
	 */
	protected void setLastError(String s) {
		m_lastError=s;
	}


	protected boolean connect() {

		boolean retVal = false;

		int responseCode = 0;
		String outputData = m_outputData;
		String location = m_location;

		try {
			URL url = new URL(location);
			m_connection = (HttpURLConnection) url.openConnection();
			HttpURLConnection connection = m_connection;
			m_connection.setDoOutput(true);
			connection.setDoInput(true);

			if ((outputData != null) && (!outputData.equals(""))) {
				connection.setRequestMethod("POST");
												DataOutputStream out = new DataOutputStream(connection.
														getOutputStream());
				DebugOutput.println(outputData, 5);
				out.writeBytes(outputData);
				out.close();
			} else {
				connection.setRequestMethod("GET");
			}

			HttpURLConnection.setFollowRedirects(true);
			m_responseCode = connection.getResponseCode();
			if (m_responseCode != 200) {
//for a bad request the response message tells what went wrong, so keep it
				if (m_responseCode == 400) {
					setLastError(connection.getResponseMessage());
				}
				DebugOutput.println(
					"-------> TablerockHttpConnection: run(), sendRequestToServer(), response code from: " +
					location + ", was not 200.  It was " + m_responseCode, 1);
			} else {
				int length = connection.getContentLength();
				if (length != -1) {
					byte[] response = new byte[length];
					DataInputStream io = new DataInputStream(connection.
						getInputStream());
					int totalBytesRead = 0;
					int bytesReadThisTime = 0;
					while (totalBytesRead < response.length) {
						bytesReadThisTime = io.read(response, totalBytesRead,
							response.length - totalBytesRead);
						if (bytesReadThisTime < 0) {
							break;
						}
						totalBytesRead = totalBytesRead + bytesReadThisTime;
					}
					DebugOutput.println(new String(response), 5);
					m_response = response;
				}
				retVal = true;
			}
		} catch (InterruptedIOException ex3) {
			DebugOutput.
				println(
				"-------> TablerockHttpConnection: run(), sendRequestToServer(), InterruptedIOException from: " +
				location + ", " + ex3.getMessage(), 1);
			setLastError(
				"-------> TablerockHttpConnection: run(), sendRequestToServer(), InterruptedIOException from: " +
				location + ", " + ex3.getMessage());
		} catch (MalformedURLException ex) {
			DebugOutput.
				println(
				"-------> TablerockHttpConnection: run(), sendRequestToServer(), MalformedURLException from: " +
				location + ", " + ex.getMessage(), 1);
			setLastError(
				"-------> TablerockHttpConnection: run(), sendRequestToServer(), MalformedURLException from: " +
				location + ", " + ex.getMessage());
		} catch (IOException ex1) {
			DebugOutput.
				println(
				"-------> TablerockHttpConnection: run(), sendRequestToServer(), IOException from: " +
				location + ", " + ex1.getMessage(), 1);
			setLastError(
				"-------> TablerockHttpConnection: run(), sendRequestToServer(), IOException from: " +
				location + ", " + ex1.getMessage());
		}
		return retVal;
	}


	/**
	 * run
	 */
	public void run() {
		connect();
	}
}
