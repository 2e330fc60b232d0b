package com.hp.webapp.tablerock.devkit.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A device's transport for the Proxy: opened for one exchange, then closed.
 */
public interface ConnectionStream {

	/**
	 * Opens the connection; secure asks for TLS.
	 */
	void openConnection(boolean secure) throws IOException;

	/**
	 * Closes and opens the connection again, e.g. to follow a redirection.
	 */
	void reOpenConnection(boolean secure) throws IOException;

	void closeConnection() throws IOException;

	InputStream getInputStream();

	OutputStream getOutputStream();

	/**
	 * Called after a read or write failed: reports the connection's state.
	 */
	void checkConnection();
}
