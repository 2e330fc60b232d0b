/*
 * Stand-in for the status client host program: the tray program ("status client") that runs
 * on the user's PC and is a TCP client of the Toolbox (StatusClientServer / StatusClientMonitor).
 * It speaks the status-client protocol as StatusClientMonitor reads and writes it; it has no
 * canned answers and no dependencies beyond the JDK.
 *
 * Start (Java single-file launch):
 *   java stubs/hosts/standin/StatusClientStandIn.java <toolboxHost> <port> <queuesFile>
 *
 * The queues file lists the PC's print queues, one per line ('#' starts a comment line):
 *   printer name|driver name|port name|port type
 * with port type NETWORK or DIRECT, e.g.
 *   HP LaserJet 1320|hp LaserJet 1320 PCL 5e|127.0.0.2|NETWORK
 *
 * On start it connects (retrying for up to 30 seconds while the Toolbox is not listening yet)
 * and sends, each message ending with "\r\n\r\n", its lines split by "\r\n":
 *   VERSION 1, LOCALE en_US, STATUS ALERTS YES, the enumeration ("ENUM DEVICE" blocks, one per
 *   queue, in one message; "ENUM NODEVICE" when there is no queue), GET SYSTRAY_TEXT and, when
 *   there is a queue, GET ICON with Type=BMP and the first queue's driver name.
 * Each enumeration block holds PrinterName, DriverName, PortName, PortNumber (9100 for NETWORK,
 * 1 for DIRECT), PortType, isDefault (TRUE for the first queue) and isShared (FALSE).
 *
 * Then it reads commands from standard input, one per line:
 *   queue IDLE|PRINTING|PAUSED <printer name>   the QUEUE message for that queue
 *   enum                                        reads the queues file again and sends the enumeration
 *   icon <driver name>                          GET ICON, Type=BMP
 *   text                                        GET SYSTRAY_TEXT
 *   locale <ll_CC>                              LOCALE
 *   alerts YES|NO                               STATUS ALERTS
 *   quit                                        closes the connection and ends
 * When standard input ends it keeps running until the Toolbox closes the connection, so it can
 * be started in the background with standard input from a fifo or /dev/null.
 *
 * Output: every line the Toolbox sends goes to standard output prefixed "<< ", one flushed
 * line each (the empty line that ends a message too). "BINARY <n>" is followed by exactly n
 * bytes and "\r\n"; they are read and shown as "<< BINARY <n> bytes received". What the
 * stand-in sends and its own remarks go to standard error (sent lines prefixed ">> ").
 */

package standin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class StatusClientStandIn
{
	private static final String CRLF = "\r\n";
	private static final long CONNECT_TIMEOUT_MS = 30000L;

	private final String m_host;
	private final int m_port;
	private final String m_queuesFile;

	private List m_queues = new ArrayList();	// String[] {printer name, driver name, port name, port type}

	private Socket m_socket = null;
	private OutputStream m_out = null;
	private final Object m_sendLock = new Object();
	private volatile boolean m_quitting = false;

	private final PrintStream m_stdout;
	private final PrintStream m_stderr;

	public StatusClientStandIn(String host, int port, String queuesFile) throws IOException
	{
		m_host = host;
		m_port = port;
		m_queuesFile = queuesFile;
		m_stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		m_stderr = new PrintStream(new FileOutputStream(FileDescriptor.err), true, "UTF-8");
	}

	public static void main(String[] args) throws Exception
	{
		if(3 != args.length)
		{
			System.err.println("usage: java stubs/hosts/standin/StatusClientStandIn.java <toolboxHost> <port> <queuesFile>");
			System.exit(2);
		}

		int port = 0;
		try
		{
			port = Integer.parseInt(args[1].trim());
		}
		catch(NumberFormatException e)
		{
			System.err.println("bad port: " + args[1]);
			System.exit(2);
		}

		StatusClientStandIn standIn = new StatusClientStandIn(args[0], port, args[2]);
		standIn.run();
	}

	private void run() throws IOException
	{
		List queues = readQueues();
		if(null == queues)
		{
			System.exit(2);
		}
		m_queues = queues;

		connect();

		Thread reader = new Thread(new Runnable()
		{
			public void run()
			{
				readToolbox();
			}
		}, "toolbox reader");
		reader.start();

		sendStartup();
		readCommands();

		remark("standard input ended; running until the connection closes");
	}

	//=======================================================================
	//======= Queues file ====================================================

	/**
	 * @return the queues of the file, or null when it cannot be read
	 */
	private List readQueues()
	{
		List queues = new ArrayList();
		BufferedReader reader = null;

		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(m_queuesFile), "UTF-8"));

			String line;
			int lineNumber = 0;
			while(null != (line = reader.readLine()))
			{
				lineNumber++;
				line = line.trim();
				if((0 == line.length()) || line.startsWith("#"))
				{
					continue;
				}

				String[] fields = line.split("\\|", -1);
				if(4 != fields.length)
				{
					remark(m_queuesFile + ":" + lineNumber + ": expected printer name|driver name|port name|port type, skipped");
					continue;
				}

				for(int i = 0; i < fields.length; i++)
				{
					fields[i] = fields[i].trim();
				}
				fields[3] = fields[3].toUpperCase();

				if((0 == fields[0].length()) || (0 == fields[1].length()) || (0 == fields[2].length())
					|| !(fields[3].equals("NETWORK") || fields[3].equals("DIRECT")))
				{
					remark(m_queuesFile + ":" + lineNumber + ": empty name or port type not NETWORK/DIRECT, skipped");
					continue;
				}

				queues.add(fields);
			}
		}
		catch(IOException e)
		{
			remark("cannot read the queues file " + m_queuesFile + ": " + e.getMessage());
			return null;
		}
		finally
		{
			if(null != reader)
			{
				try
				{
					reader.close();
				}
				catch(IOException e)
				{
					// read already
				}
			}
		}

		return queues;
	}

	private String[] findQueue(String printerName)
	{
		for(int i = 0; i < m_queues.size(); i++)
		{
			String[] queue = (String[])m_queues.get(i);
			if(queue[0].equals(printerName))
			{
				return queue;
			}
		}
		for(int i = 0; i < m_queues.size(); i++)
		{
			String[] queue = (String[])m_queues.get(i);
			if(queue[0].equalsIgnoreCase(printerName))
			{
				return queue;
			}
		}
		return null;
	}

	//=======================================================================
	//======= Sending ========================================================

	private void connect()
	{
		long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
		boolean told = false;

		while(true)
		{
			try
			{
				m_socket = new Socket(m_host, m_port);
				m_socket.setTcpNoDelay(true);
				m_out = m_socket.getOutputStream();
				remark("connected to " + m_host + ":" + m_port + " from " + m_socket.getLocalAddress().getHostAddress());
				return;
			}
			catch(IOException e)
			{
				if(System.currentTimeMillis() >= deadline)
				{
					remark("cannot connect to " + m_host + ":" + m_port + ": " + e.getMessage());
					System.exit(1);
				}
				if(!told)
				{
					remark("waiting for " + m_host + ":" + m_port + " (" + e.getMessage() + ")");
					told = true;
				}
				try
				{
					Thread.sleep(500L);
				}
				catch(InterruptedException ie)
				{
					System.exit(1);
				}
			}
		}
	}

	/**
	 * Sends one message: the lines joined by "\r\n", ended by "\r\n\r\n".
	 */
	private void sendMessage(List lines)
	{
		StringBuffer message = new StringBuffer();
		for(int i = 0; i < lines.size(); i++)
		{
			if(i > 0)
			{
				message.append(CRLF);
			}
			message.append((String)lines.get(i));
		}
		message.append(CRLF).append(CRLF);

		synchronized(m_sendLock)
		{
			try
			{
				m_out.write(message.toString().getBytes("UTF-8"));
				m_out.flush();
			}
			catch(IOException e)
			{
				remark("send failed: " + e.getMessage());
				return;
			}
			for(int i = 0; i < lines.size(); i++)
			{
				m_stderr.println(">> " + lines.get(i));
			}
		}
	}

	private void sendMessage(String oneLine)
	{
		List lines = new ArrayList();
		lines.add(oneLine);
		sendMessage(lines);
	}

	private void sendStartup()
	{
		sendMessage("VERSION 1");
		sendMessage("LOCALE en_US");
		sendMessage("STATUS ALERTS YES");
		sendEnumeration();
		sendMessage("GET SYSTRAY_TEXT");
		if(0 < m_queues.size())
		{
			sendIconRequest(((String[])m_queues.get(0))[1]);
		}
	}

	private void sendEnumeration()
	{
		if(0 == m_queues.size())
		{
			sendMessage("ENUM NODEVICE");
			return;
		}

		List lines = new ArrayList();
		for(int i = 0; i < m_queues.size(); i++)
		{
			String[] queue = (String[])m_queues.get(i);

			lines.add("ENUM DEVICE");
			lines.add("PrinterName=" + queue[0]);
			lines.add("DriverName=" + queue[1]);
			lines.add("PortName=" + queue[2]);
			lines.add("PortNumber=" + (queue[3].equals("NETWORK") ? "9100" : "1"));
			lines.add("PortType=" + queue[3]);
			lines.add("isDefault=" + ((0 == i) ? "TRUE" : "FALSE"));
			lines.add("isShared=FALSE");
		}
		sendMessage(lines);
	}

	private void sendIconRequest(String driverName)
	{
		List lines = new ArrayList();
		lines.add("GET ICON");
		lines.add("Type=BMP");
		lines.add("DriverName=" + driverName);
		sendMessage(lines);
	}

	private void sendQueueStatus(String status, String[] queue)
	{
		List lines = new ArrayList();
		lines.add("QUEUE " + status);
		lines.add("PrinterName=" + queue[0]);
		lines.add("DriverName=" + queue[1]);
		lines.add("PortName=" + queue[2]);
		sendMessage(lines);
	}

	//=======================================================================
	//======= Commands =======================================================

	private void readCommands() throws IOException
	{
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;

		while(null != (line = stdin.readLine()))
		{
			line = line.trim();
			if((0 == line.length()) || line.startsWith("#"))
			{
				continue;
			}

			String command = line;
			String rest = "";
			int space = line.indexOf(' ');
			if(space > 0)
			{
				command = line.substring(0, space);
				rest = line.substring(space + 1).trim();
			}

			if(command.equalsIgnoreCase("queue"))
			{
				commandQueue(rest);
			}
			else if(command.equalsIgnoreCase("enum"))
			{
				List queues = readQueues();
				if(null != queues)
				{
					m_queues = queues;
				}
				sendEnumeration();
			}
			else if(command.equalsIgnoreCase("icon"))
			{
				if(0 == rest.length())
				{
					remark("usage: icon <driver name>");
				}
				else
				{
					sendIconRequest(rest);
				}
			}
			else if(command.equalsIgnoreCase("text"))
			{
				sendMessage("GET SYSTRAY_TEXT");
			}
			else if(command.equalsIgnoreCase("locale"))
			{
				if(0 == rest.length())
				{
					remark("usage: locale <ll_CC>");
				}
				else
				{
					sendMessage("LOCALE " + rest);
				}
			}
			else if(command.equalsIgnoreCase("alerts"))
			{
				if(!(rest.equalsIgnoreCase("YES") || rest.equalsIgnoreCase("NO")))
				{
					remark("usage: alerts YES|NO");
				}
				else
				{
					sendMessage("STATUS ALERTS " + rest.toUpperCase());
				}
			}
			else if(command.equalsIgnoreCase("quit"))
			{
				quit();
			}
			else
			{
				remark("unknown command: " + line);
			}
		}
	}

	private void commandQueue(String rest)
	{
		String status = rest;
		String printerName = "";
		int space = rest.indexOf(' ');
		if(space > 0)
		{
			status = rest.substring(0, space).toUpperCase();
			printerName = rest.substring(space + 1).trim();
		}

		if(!(status.equals("IDLE") || status.equals("PRINTING") || status.equals("PAUSED")) || (0 == printerName.length()))
		{
			remark("usage: queue IDLE|PRINTING|PAUSED <printer name>");
			return;
		}

		String[] queue = findQueue(printerName);
		if(null == queue)
		{
			remark("no queue named " + printerName + " in " + m_queuesFile);
			return;
		}

		sendQueueStatus(status, queue);
	}

	private void quit()
	{
		m_quitting = true;
		remark("quit");
		try
		{
			m_socket.close();
		}
		catch(IOException e)
		{
			// ending anyway
		}
		System.exit(0);
	}

	//=======================================================================
	//======= Reading the Toolbox ============================================

	private void readToolbox()
	{
		try
		{
			InputStream in = new BufferedInputStream(m_socket.getInputStream());
			String line = readLine(in);

			while(null != line)
			{
				String next = null;
				boolean haveNext = false;

				if(line.startsWith("BINARY ") && line.substring("BINARY ".length()).trim().matches("[0-9]+"))
				{
					int length = Integer.parseInt(line.substring("BINARY ".length()).trim());
					int received = skipBytes(in, length);
					if(received < length)
					{
						printReceived("BINARY " + length + " bytes announced, " + received + " received before the connection closed");
						break;
					}
					printReceived("BINARY " + length + " bytes received");

					// the data is followed by "\r\n"
					next = readLine(in);
					if((null != next) && (0 < next.length()))
					{
						haveNext = true;
					}
				}
				else
				{
					printReceived(line);
				}

				line = haveNext ? next : readLine(in);
			}
		}
		catch(IOException e)
		{
			if(!m_quitting)
			{
				remark("read failed: " + e.getMessage());
			}
		}

		if(!m_quitting)
		{
			remark("the connection was closed");
			System.exit(0);
		}
	}

	private void printReceived(String line)
	{
		synchronized(m_stdout)
		{
			m_stdout.println("<< " + line);
			m_stdout.flush();
		}
	}

	/**
	 * @return one line without its "\r\n" (or "\n"), or null at the end of the stream
	 */
	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;

		while(-1 != (b = in.read()))
		{
			if('\n' == b)
			{
				break;
			}
			line.write(b);
		}

		if((-1 == b) && (0 == line.size()))
		{
			return null;
		}

		byte[] bytes = line.toByteArray();
		int length = bytes.length;
		if((length > 0) && ('\r' == bytes[length - 1]))
		{
			length--;
		}
		return new String(bytes, 0, length, "UTF-8");
	}

	/**
	 * Reads and drops count bytes.
	 * @return the number of bytes read: count, or less when the stream ended
	 */
	private static int skipBytes(InputStream in, int count) throws IOException
	{
		byte[] buf = new byte[4096];
		int done = 0;

		while(done < count)
		{
			int n = in.read(buf, 0, Math.min(buf.length, count - done));
			if(n < 0)
			{
				break;
			}
			done += n;
		}
		return done;
	}

	private void remark(String text)
	{
		m_stderr.println("[status client stand-in] " + text);
	}
}
