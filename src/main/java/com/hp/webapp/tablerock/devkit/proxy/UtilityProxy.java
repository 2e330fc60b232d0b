package com.hp.webapp.tablerock.devkit.proxy;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Finds out how a device can be reached.
 */
public class UtilityProxy {

	public UtilityProxy() {
	}

	/**
	 * Sends the request (method, default HEAD, and path, default "/") to
	 * address:port.
	 * @return "NETWORK" when an HTTP server answers there, else "DIRECT"
	 */
	public String getConnectionType(String address, int port, String connectionRequest, String method, Boolean trySimulator) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, port), 30000);
			socket.setSoTimeout(30000);
			OutputStream out = socket.getOutputStream();
			String request = (method == null ? "HEAD" : method) + " " + (connectionRequest == null ? "/" : connectionRequest)
					+ " HTTP/1.1\r\nHOST:" + address + "\r\nCONNECTION:close\r\n\r\n";
			out.write(request.getBytes("ISO-8859-1"));
			out.flush();
			String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1")).readLine();
			if (status != null && status.startsWith("HTTP/")) {
				return "NETWORK";
			}
		} catch (IOException e) {
			DebugOutput.println("UtilityProxy: (" + address + ":" + port + ") no HTTP server: " + e, 3);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		return "DIRECT";
	}
}
