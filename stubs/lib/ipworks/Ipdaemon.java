/*
 * Stand-in replacement for the outside library "ipworks" (no registry serves it).
 * Written from the calls that com.hp.webapp.tablerock.StatusClientMonitor makes,
 * not from the real product: only the members the Toolbox uses are here.
 */

package ipworks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A TCP server over java.net.ServerSocket. A subclass sets the port with
 * setLocalPort and starts it with setListening(true); it listens on all local
 * addresses.
 *
 * For each accepted socket, on the accepting thread:
 * connectionRequest (the listener may refuse: the socket is closed), then the
 * connection gets an id, then connected(statusCode 0) and readyToSend. Only then
 * does a thread of its own start reading the connection.
 *
 * The reading thread cuts the incoming bytes at the connection's EOL bytes
 * (setEOL) and fires dataIn(text = the bytes before the EOL, EOL = true) for
 * each message. When InBufferSize bytes have come without an EOL, it fires them
 * with EOL = false; so it does with the bytes left when the peer closes.
 * disconnect may be called from inside dataIn: the messages still buffered are
 * dropped. disconnected is fired once per connection, on its reading thread, and
 * the connection id stays known (getRemoteHost, getLocalAddress) until that
 * event has returned.
 *
 * send and setDataToSend write all the bytes and flush, one writer at a time per
 * connection. Failures of accept, read and write go to the error event; the
 * error codes are the ERROR_... numbers below.
 */
public class Ipdaemon
{
	// error codes of IpdaemonErrorEvent and of connected events with a statusCode other than 0
	private static final int ERROR_ACCEPT = 101;
	private static final int ERROR_CONNECT = 102;
	private static final int ERROR_READ = 103;
	private static final int ERROR_WRITE = 104;

	private static final int READ_CHUNK = 8192;

	private List m_listeners = new ArrayList();
	private Map m_connections = new HashMap();	// Integer connection id -> Connection
	private final Object m_lock = new Object();

	private int m_nextConnectionId = 1;
	private int m_localPort = 0;
	private volatile int m_inBufferSize = 32768;
	private volatile int m_outBufferSize = 32768;

	private ServerSocket m_serverSocket = null;

	public Ipdaemon()
	{
	}

	//=======================================================================
	//======= Listening ======================================================

	/**
	 * Sets the TCP port to listen on; 0 lets the system choose one (getLocalPort
	 * then tells it once listening).
	 */
	public void setLocalPort(int port) throws IPWorksException
	{
		if((port < 0) || (port > 65535))
		{
			throw new IPWorksException("Invalid port: " + port);
		}

		synchronized(m_lock)
		{
			if(null != m_serverSocket)
			{
				throw new IPWorksException("The port cannot be changed while listening");
			}
			m_localPort = port;
		}
	}

	/**
	 * @return the port listened on while listening, else the port that was set
	 */
	public int getLocalPort()
	{
		synchronized(m_lock)
		{
			if(null != m_serverSocket)
			{
				return m_serverSocket.getLocalPort();
			}
			return m_localPort;
		}
	}

	/**
	 * true: binds the port on all local addresses and starts accepting.
	 * false: stops accepting; the open connections stay open.
	 */
	public void setListening(boolean listening) throws IPWorksException
	{
		synchronized(m_lock)
		{
			if(listening)
			{
				if(null != m_serverSocket)
				{
					return;
				}

				final ServerSocket serverSocket;
				try
				{
					serverSocket = new ServerSocket();
					serverSocket.setReuseAddress(true);
				}
				catch(IOException e)
				{
					throw new IPWorksException("Cannot create the server socket: " + e.getMessage(), e);
				}

				try
				{
					serverSocket.bind(new InetSocketAddress(m_localPort), 50);
				}
				catch(IOException e)
				{
					closeQuietly(serverSocket);
					throw new IPWorksException("Cannot listen on port " + m_localPort + ": " + e.getMessage(), e);
				}

				m_serverSocket = serverSocket;

				Thread acceptThread = new Thread(new Runnable()
				{
					public void run()
					{
						acceptLoop(serverSocket);
					}
				}, "Ipdaemon accept " + serverSocket.getLocalPort());
				acceptThread.setDaemon(true);
				acceptThread.start();
			}
			else
			{
				if(null != m_serverSocket)
				{
					closeQuietly(m_serverSocket);
					m_serverSocket = null;
				}
			}
		}
	}

	//=======================================================================
	//======= Properties =====================================================

	public void addIpdaemonEventListener(IpdaemonEventListener listener)
	{
		if(null != listener)
		{
			synchronized(m_listeners)
			{
				m_listeners.add(listener);
			}
		}
	}

	/**
	 * @return the number of open connections
	 */
	public int getConnectionCount()
	{
		int count = 0;

		synchronized(m_lock)
		{
			Iterator it = m_connections.values().iterator();
			while(it.hasNext())
			{
				if(!((Connection)it.next()).isClosed())
				{
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * The most bytes held without an EOL: reaching it fires them with EOL false.
	 */
	public void setInBufferSize(int size) throws IPWorksException
	{
		if(size <= 0)
		{
			throw new IPWorksException("Invalid InBufferSize: " + size);
		}
		m_inBufferSize = size;
	}

	/**
	 * Kept as a number only: send and setDataToSend write all their bytes whatever it is.
	 */
	public void setOutBufferSize(int size) throws IPWorksException
	{
		if(size <= 0)
		{
			throw new IPWorksException("Invalid OutBufferSize: " + size);
		}
		m_outBufferSize = size;
	}

	public int getOutBufferSize() throws IPWorksException
	{
		return m_outBufferSize;
	}

	//=======================================================================
	//======= Per connection =================================================

	/**
	 * Sets the bytes that end a message on the connection. Without them (null or
	 * empty) the bytes are fired as they come, with EOL false.
	 */
	public void setEOL(int connectionId, byte[] eol) throws IPWorksException
	{
		Connection connection = getConnection(connectionId);

		connection.m_eol = (null == eol) ? null : eol.clone();
	}

	/**
	 * @return the IP address of the peer, e.g. "127.0.0.1"
	 */
	public String getRemoteHost(int connectionId) throws IPWorksException
	{
		return getConnection(connectionId).m_remoteHost;
	}

	/**
	 * @return the local IP address the connection came in on
	 */
	public String getLocalAddress(int connectionId) throws IPWorksException
	{
		return getConnection(connectionId).m_localAddress;
	}

	/**
	 * Closes the connection. disconnected follows on the connection's reading
	 * thread. A connection that is already closed is left as it is.
	 */
	public void disconnect(int connectionId) throws IPWorksException
	{
		getConnection(connectionId).close();
	}

	/**
	 * Writes all the bytes and flushes.
	 */
	public void send(int connectionId, byte[] data) throws IPWorksException
	{
		if(null == data)
		{
			throw new IPWorksException("No data to send");
		}

		getOpenConnection(connectionId).write(data, 0, data.length);
	}

	/**
	 * Writes len bytes of buf from off and flushes; getBytesSent then gives len
	 * (0 when the write failed).
	 */
	public void setDataToSend(int connectionId, byte[] buf, int off, int len) throws IPWorksException
	{
		if((null == buf) || (off < 0) || (len < 0) || (off + len > buf.length))
		{
			throw new IPWorksException("Invalid data to send");
		}

		Connection connection = getOpenConnection(connectionId);

		synchronized(connection.m_writeLock)
		{
			connection.m_bytesSent = 0;
			connection.write(buf, off, len);
			connection.m_bytesSent = len;
		}
	}

	/**
	 * @return the number of bytes the last setDataToSend on the connection wrote
	 */
	public int getBytesSent(int connectionId) throws IPWorksException
	{
		return getConnection(connectionId).m_bytesSent;
	}

	//=======================================================================
	//======= Threads ========================================================

	private void acceptLoop(ServerSocket serverSocket)
	{
		while(!serverSocket.isClosed())
		{
			Socket socket = null;

			try
			{
				socket = serverSocket.accept();
			}
			catch(IOException e)
			{
				if(!serverSocket.isClosed())
				{
					fireError(ERROR_ACCEPT, "accept failed: " + e.getMessage());
					pause(100);
				}
				continue;
			}

			acceptConnection(socket);
		}
	}

	private void acceptConnection(Socket socket)
	{
		IpdaemonConnectionRequestEvent requestEvent = new IpdaemonConnectionRequestEvent();
		fireConnectionRequest(requestEvent);

		if(!requestEvent.accept)
		{
			closeQuietly(socket);
			return;
		}

		int connectionId;
		synchronized(m_lock)
		{
			connectionId = m_nextConnectionId++;
		}

		final Connection connection;
		try
		{
			socket.setTcpNoDelay(true);
			connection = new Connection(connectionId, socket);
		}
		catch(IOException e)
		{
			closeQuietly(socket);
			fireConnected(new IpdaemonConnectedEvent(connectionId, ERROR_CONNECT, "connection setup failed: " + e.getMessage()));
			return;
		}

		synchronized(m_lock)
		{
			m_connections.put(Integer.valueOf(connectionId), connection);
		}

		fireConnected(new IpdaemonConnectedEvent(connectionId, 0, "OK"));
		fireReadyToSend(new IpdaemonReadyToSendEvent(connectionId));

		Thread readThread = new Thread(new Runnable()
		{
			public void run()
			{
				readLoop(connection);
			}
		}, "Ipdaemon connection " + connectionId + " " + connection.m_remoteHost);
		readThread.setDaemon(true);
		readThread.start();
	}

	private void readLoop(Connection connection)
	{
		byte[] chunk = new byte[READ_CHUNK];

		try
		{
			while(!connection.isClosed())
			{
				int count = connection.m_in.read(chunk);
				if(count < 0)
				{
					break;
				}

				connection.append(chunk, count);
				deliverMessages(connection);
			}
		}
		catch(IOException e)
		{
			if(!connection.isClosed())
			{
				fireError(ERROR_READ, "connection " + connection.m_id + ": " + e.getMessage());
			}
		}

		// the peer closed: pass on what came without an EOL
		if(!connection.isClosed() && (connection.m_pendingLength > 0))
		{
			fireDataIn(new IpdaemonDataInEvent(connection.m_id, connection.take(connection.m_pendingLength, 0), false));
		}

		connection.close();

		try
		{
			fireDisconnected(new IpdaemonDisconnectedEvent(connection.m_id));
		}
		finally
		{
			synchronized(m_lock)
			{
				m_connections.remove(Integer.valueOf(connection.m_id));
			}
		}
	}

	/**
	 * Fires dataIn for each complete message held, and for each full in-buffer.
	 */
	private void deliverMessages(Connection connection)
	{
		while(!connection.isClosed() && (connection.m_pendingLength > 0))
		{
			byte[] eol = connection.m_eol;

			if((null == eol) || (0 == eol.length))
			{
				fireDataIn(new IpdaemonDataInEvent(connection.m_id, connection.take(connection.m_pendingLength, 0), false));
				continue;
			}

			int index = connection.indexOf(eol);
			if(index >= 0)
			{
				fireDataIn(new IpdaemonDataInEvent(connection.m_id, connection.take(index, eol.length), true));
				continue;
			}

			int inBufferSize = m_inBufferSize;
			if(connection.m_pendingLength >= inBufferSize)
			{
				fireDataIn(new IpdaemonDataInEvent(connection.m_id, connection.take(inBufferSize, 0), false));
				continue;
			}

			break;
		}
	}

	//=======================================================================
	//======= Events =========================================================

	private IpdaemonEventListener[] listeners()
	{
		synchronized(m_listeners)
		{
			return (IpdaemonEventListener[])m_listeners.toArray(new IpdaemonEventListener[m_listeners.size()]);
		}
	}

	private void listenerFailed(String eventName, Throwable t)
	{
		System.err.println("ipworks.Ipdaemon: the " + eventName + " listener failed: " + t);
		t.printStackTrace();
	}

	private void fireConnectionRequest(IpdaemonConnectionRequestEvent event)
	{
		IpdaemonEventListener[] listeners = listeners();
		for(int i = 0; i < listeners.length; i++)
		{
			try
			{
				listeners[i].connectionRequest(event);
			}
			catch(Throwable t)
			{
				listenerFailed("connectionRequest", t);
			}
		}
	}

	private void fireConnected(IpdaemonConnectedEvent event)
	{
		IpdaemonEventListener[] listeners = listeners();
		for(int i = 0; i < listeners.length; i++)
		{
			try
			{
				listeners[i].connected(event);
			}
			catch(Throwable t)
			{
				listenerFailed("connected", t);
			}
		}
	}

	private void fireReadyToSend(IpdaemonReadyToSendEvent event)
	{
		IpdaemonEventListener[] listeners = listeners();
		for(int i = 0; i < listeners.length; i++)
		{
			try
			{
				listeners[i].readyToSend(event);
			}
			catch(Throwable t)
			{
				listenerFailed("readyToSend", t);
			}
		}
	}

	private void fireDataIn(IpdaemonDataInEvent event)
	{
		IpdaemonEventListener[] listeners = listeners();
		for(int i = 0; i < listeners.length; i++)
		{
			try
			{
				listeners[i].dataIn(event);
			}
			catch(Throwable t)
			{
				listenerFailed("dataIn", t);
			}
		}
	}

	private void fireDisconnected(IpdaemonDisconnectedEvent event)
	{
		IpdaemonEventListener[] listeners = listeners();
		for(int i = 0; i < listeners.length; i++)
		{
			try
			{
				listeners[i].disconnected(event);
			}
			catch(Throwable t)
			{
				listenerFailed("disconnected", t);
			}
		}
	}

	private void fireError(int errorCode, String description)
	{
		IpdaemonErrorEvent event = new IpdaemonErrorEvent(errorCode, description);
		IpdaemonEventListener[] listeners = listeners();
		for(int i = 0; i < listeners.length; i++)
		{
			try
			{
				listeners[i].error(event);
			}
			catch(Throwable t)
			{
				listenerFailed("error", t);
			}
		}
	}

	//=======================================================================
	//======= Helpers ========================================================

	private Connection getConnection(int connectionId) throws IPWorksException
	{
		Connection connection;

		synchronized(m_lock)
		{
			connection = (Connection)m_connections.get(Integer.valueOf(connectionId));
		}

		if(null == connection)
		{
			throw new IPWorksException("Unknown connection id: " + connectionId);
		}

		return connection;
	}

	private Connection getOpenConnection(int connectionId) throws IPWorksException
	{
		Connection connection = getConnection(connectionId);

		if(connection.isClosed())
		{
			throw new IPWorksException("Connection " + connectionId + " is closed");
		}

		return connection;
	}

	private static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private static void closeQuietly(Socket socket)
	{
		try
		{
			socket.close();
		}
		catch(IOException e)
		{
			// closing anyway
		}
	}

	private static void closeQuietly(ServerSocket serverSocket)
	{
		try
		{
			serverSocket.close();
		}
		catch(IOException e)
		{
			// closing anyway
		}
	}

	/**
	 * One accepted socket: its streams, its EOL and the bytes read but not yet fired.
	 */
	private final class Connection
	{
		final int m_id;
		final Socket m_socket;
		final InputStream m_in;
		final OutputStream m_out;
		final String m_remoteHost;
		final String m_localAddress;
		final Object m_writeLock = new Object();

		volatile byte[] m_eol = null;
		volatile boolean m_closed = false;
		volatile int m_bytesSent = 0;

		// used by the reading thread only
		byte[] m_pending = new byte[READ_CHUNK];
		int m_pendingLength = 0;
		int m_scanFrom = 0;

		Connection(int id, Socket socket) throws IOException
		{
			m_id = id;
			m_socket = socket;
			m_in = socket.getInputStream();
			m_out = socket.getOutputStream();
			m_remoteHost = socket.getInetAddress().getHostAddress();
			m_localAddress = socket.getLocalAddress().getHostAddress();
		}

		boolean isClosed()
		{
			return m_closed;
		}

		void close()
		{
			m_closed = true;
			closeQuietly(m_socket);
		}

		void write(byte[] buf, int off, int len) throws IPWorksException
		{
			synchronized(m_writeLock)
			{
				if(m_closed)
				{
					throw new IPWorksException("Connection " + m_id + " is closed");
				}

				try
				{
					m_out.write(buf, off, len);
					m_out.flush();
				}
				catch(IOException e)
				{
					fireError(ERROR_WRITE, "connection " + m_id + ": " + e.getMessage());
					throw new IPWorksException("Send failed on connection " + m_id + ": " + e.getMessage(), e);
				}
			}
		}

		void append(byte[] buf, int len)
		{
			if(m_pendingLength + len > m_pending.length)
			{
				byte[] bigger = new byte[Math.max(m_pending.length * 2, m_pendingLength + len)];
				System.arraycopy(m_pending, 0, bigger, 0, m_pendingLength);
				m_pending = bigger;
			}
			System.arraycopy(buf, 0, m_pending, m_pendingLength, len);
			m_pendingLength += len;
		}

		/**
		 * @return the index of eol in the pending bytes, or -1
		 */
		int indexOf(byte[] eol)
		{
			int last = m_pendingLength - eol.length;

			for(int i = Math.max(0, m_scanFrom); i <= last; i++)
			{
				int j = 0;
				while((j < eol.length) && (m_pending[i + j] == eol[j]))
				{
					j++;
				}
				if(j == eol.length)
				{
					return i;
				}
			}

			// an EOL can only start in the last eol.length - 1 bytes from now on
			m_scanFrom = Math.max(0, last + 1);
			return -1;
		}

		/**
		 * Removes count bytes plus skip more from the front of the pending bytes.
		 * @return the count bytes
		 */
		byte[] take(int count, int skip)
		{
			byte[] text = new byte[count];
			System.arraycopy(m_pending, 0, text, 0, count);

			int removed = count + skip;
			System.arraycopy(m_pending, removed, m_pending, 0, m_pendingLength - removed);
			m_pendingLength -= removed;
			m_scanFrom = 0;

			return text;
		}
	}
}
