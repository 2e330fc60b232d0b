/*
 * Stand-in for an SMTP server host (the mail server a user names in the Toolbox's e-mail alert
 * settings). It listens on 127.0.0.1:<port>, speaks enough real SMTP for an ordinary client
 * (RFC 5321: 220 greeting, HELO/EHLO, MAIL FROM, RCPT TO, DATA with dot-unstuffing, RSET, NOOP,
 * QUIT) and keeps each message it receives as one file in <folder>: the envelope as header lines
 * "X-Envelope-From: ..." and "X-Envelope-To: ..." (one per recipient), then the data exactly as
 * sent (after dot-unstuffing, CRLF line ends). Each message is also printed to stdout.
 *
 * Start from the command line (JDK only, single-file launch):
 *     java stubs/hosts/standin/SmtpStandIn.java <port> <folder>
 * or in-process from a test:
 *     SmtpStandIn smtp = SmtpStandIn.start(0, folder);   // 0: a free port
 *     ... smtp.getPort() ..., smtp.waitForMessages(1, 10000), smtp.messages(), smtp.stop()
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmtpStandIn {

	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String HOST_NAME = "127.0.0.1";
	/** An idle client is dropped after this long, as real servers do. */
	private static final int IDLE_TIMEOUT = 5 * 60 * 1000;

	private final ServerSocket m_server;
	private final File m_folder;
	private final List<String> m_messages = new ArrayList<String>();
	private final Set<Socket> m_connections = new HashSet<Socket>();
	private final Thread m_acceptThread;
	private volatile boolean m_running = true;
	private int m_nextFileNumber = 1;

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java SmtpStandIn.java <port> <folder>");
			System.exit(2);
		}
		final SmtpStandIn smtp = start(Integer.parseInt(args[0]), new File(args[1]));
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				smtp.stop();
			}
		});
		System.out.println("SMTP stand-in listening on " + HOST_NAME + ":" + smtp.getPort()
			+ ", keeping messages in " + smtp.m_folder.getAbsolutePath());
		smtp.m_acceptThread.join();
	}

	/**
	 * Starts a server on 127.0.0.1:port that keeps its messages in folder (created if missing).
	 * @param port the port, or 0 for a free one (see getPort())
	 */
	public static SmtpStandIn start(int port, File folder) throws IOException {
		return new SmtpStandIn(port, folder);
	}

	private SmtpStandIn(int port, File folder) throws IOException {
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("cannot create folder " + folder);
		}
		m_folder = folder;
		m_server = new ServerSocket();
		m_server.setReuseAddress(true);
		m_server.bind(new InetSocketAddress(InetAddress.getByName(HOST_NAME), port));
		m_acceptThread = new Thread("SmtpStandIn accept " + getPort()) {
			public void run() {
				acceptLoop();
			}
		};
		m_acceptThread.setDaemon(true);
		m_acceptThread.start();
	}

	public int getPort() {
		return m_server.getLocalPort();
	}

	public File getFolder() {
		return m_folder;
	}

	/** The messages this instance has received so far, oldest first, as kept in their files. */
	public List<String> messages() {
		synchronized (m_messages) {
			return new ArrayList<String>(m_messages);
		}
	}

	/**
	 * Waits until at least count messages have arrived or timeoutMillis has passed.
	 * @return the messages received so far (check its size: it may hold fewer than count)
	 */
	public List<String> waitForMessages(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (m_messages) {
			long left;
			while (m_messages.size() < count && (left = end - System.currentTimeMillis()) > 0) {
				m_messages.wait(left);
			}
			return new ArrayList<String>(m_messages);
		}
	}

	/** Stops listening and drops open connections. Calling it again does nothing. */
	public void stop() {
		m_running = false;
		try {
			m_server.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (m_connections) {
			for (Socket s : m_connections) {
				try {
					s.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
			m_connections.clear();
		}
		if (Thread.currentThread() != m_acceptThread) {
			try {
				m_acceptThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void acceptLoop() {
		while (m_running) {
			final Socket socket;
			try {
				socket = m_server.accept();
			} catch (IOException e) {
				if (m_running) {
					System.err.println("SMTP stand-in: accept failed: " + e);
				}
				break;
			}
			synchronized (m_connections) {
				if (!m_running) {
					closeQuietly(socket);
					break;
				}
				m_connections.add(socket);
			}
			Thread t = new Thread("SmtpStandIn session " + socket.getRemoteSocketAddress()) {
				public void run() {
					try {
						new Session(socket).run();
					} catch (SocketException e) {
						// the client went away, or stop() closed the socket
					} catch (IOException e) {
						if (m_running) {
							System.err.println("SMTP stand-in: session ended: " + e);
						}
					} finally {
						closeQuietly(socket);
						synchronized (m_connections) {
							m_connections.remove(socket);
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	/** Writes one message to its file and the list, and prints it. */
	private void keep(String from, List<String> to, byte[] data) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		text.write(("X-Envelope-From: " + from + "\r\n").getBytes(UTF8));
		for (String rcpt : to) {
			text.write(("X-Envelope-To: " + rcpt + "\r\n").getBytes(UTF8));
		}
		text.write(data);
		byte[] bytes = text.toByteArray();
		File file;
		synchronized (this) {
			do {
				file = new File(m_folder, String.format("message-%04d.eml", Integer.valueOf(m_nextFileNumber++)));
			} while (!file.createNewFile());
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		String message = new String(bytes, UTF8);
		synchronized (System.out) {
			System.out.println("SMTP stand-in: message kept in " + file.getPath() + ":");
			System.out.print(message);
			System.out.println("-- end of " + file.getName() + " --");
			System.out.flush();
		}
		synchronized (m_messages) {
			m_messages.add(message);
			m_messages.notifyAll();
		}
	}

	/** One client connection. */
	private class Session {
		private final InputStream m_in;
		private final OutputStream m_out;
		private boolean m_greeted = false;
		private String m_from = null;
		private final List<String> m_to = new ArrayList<String>();

		Session(Socket socket) throws IOException {
			socket.setSoTimeout(IDLE_TIMEOUT);
			m_in = new BufferedInputStream(socket.getInputStream());
			m_out = socket.getOutputStream();
		}

		void run() throws IOException {
			reply("220 " + HOST_NAME + " ESMTP SMTP stand-in ready");
			byte[] raw;
			while ((raw = readLine()) != null) {
				String line = new String(raw, LATIN1);
				int sp = line.indexOf(' ');
				String verb = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
				String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
				if (verb.equals("HELO")) {
					if (arg.length() == 0) {
						reply("501 5.5.4 HELO needs a domain");
					} else {
						reset();
						m_greeted = true;
						reply("250 " + HOST_NAME + " Hello " + arg);
					}
				} else if (verb.equals("EHLO")) {
					if (arg.length() == 0) {
						reply("501 5.5.4 EHLO needs a domain");
					} else {
						reset();
						m_greeted = true;
						reply("250-" + HOST_NAME + " Hello " + arg);
						reply("250-8BITMIME");
						reply("250 HELP");
					}
				} else if (verb.equals("MAIL")) {
					String path = path(arg, "FROM:");
					if (!m_greeted) {
						reply("503 5.5.1 Send HELO or EHLO first");
					} else if (m_from != null) {
						reply("503 5.5.1 Sender already given");
					} else if (path == null) {
						reply("501 5.5.4 Syntax: MAIL FROM:<address>");
					} else {
						m_from = path;
						reply("250 2.1.0 Sender OK");
					}
				} else if (verb.equals("RCPT")) {
					String path = path(arg, "TO:");
					if (m_from == null) {
						reply("503 5.5.1 Need MAIL before RCPT");
					} else if (path == null || path.length() == 0) {
						reply("501 5.5.4 Syntax: RCPT TO:<address>");
					} else {
						m_to.add(path);
						reply("250 2.1.5 Recipient OK");
					}
				} else if (verb.equals("DATA")) {
					if (m_from == null) {
						reply("503 5.5.1 Need MAIL command");
					} else if (m_to.isEmpty()) {
						reply("503 5.5.1 Need RCPT command");
					} else if (arg.length() != 0) {
						reply("501 5.5.4 DATA takes no argument");
					} else {
						reply("354 End data with <CR><LF>.<CR><LF>");
						byte[] data = readData();
						if (data == null) {
							return;
						}
						keep(m_from, m_to, data);
						reset();
						reply("250 2.0.0 OK: message kept");
					}
				} else if (verb.equals("RSET")) {
					reset();
					reply("250 2.0.0 OK");
				} else if (verb.equals("NOOP")) {
					reply("250 2.0.0 OK");
				} else if (verb.equals("QUIT")) {
					reply("221 2.0.0 " + HOST_NAME + " closing connection");
					return;
				} else {
					reply("500 5.5.2 Command not recognized");
				}
			}
		}

		private void reset() {
			m_from = null;
			m_to.clear();
		}

		/**
		 * The address of "FROM:<a> params" or "TO:<a>": what is between the angle brackets
		 * (may be empty, and may hold spaces), or, without brackets, the rest of the line less any
		 * trailing KEY=VALUE parameters. Null when the keyword is missing.
		 */
		private String path(String arg, String keyword) {
			if (!arg.regionMatches(true, 0, keyword, 0, keyword.length())) {
				return null;
			}
			String rest = arg.substring(keyword.length()).trim();
			if (rest.startsWith("<")) {
				int close = rest.indexOf('>');
				if (close < 0) {
					return null;
				}
				return rest.substring(1, close);
			}
			return rest.replaceAll("(\\s+[A-Za-z0-9][A-Za-z0-9-]*=\\S*)+$", "");
		}

		/** The data after 354, up to the line ".", dot-unstuffed, with CRLF line ends; null at EOF. */
		private byte[] readData() throws IOException {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] line;
			while ((line = readLine()) != null) {
				if (line.length == 1 && line[0] == '.') {
					return data.toByteArray();
				}
				int start = (line.length > 0 && line[0] == '.') ? 1 : 0;
				data.write(line, start, line.length - start);
				data.write('\r');
				data.write('\n');
			}
			return null;
		}

		/** One line without its CRLF (a bare LF is taken as a line end too); null at EOF. */
		private byte[] readLine() throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			while ((c = m_in.read()) != -1) {
				if (c == '\n') {
					byte[] b = line.toByteArray();
					int n = b.length;
					if (n > 0 && b[n - 1] == '\r') {
						byte[] t = new byte[n - 1];
						System.arraycopy(b, 0, t, 0, n - 1);
						return t;
					}
					return b;
				}
				line.write(c);
			}
			return null;
		}

		private void reply(String text) throws IOException {
			m_out.write((text + "\r\n").getBytes(ASCII));
			m_out.flush();
		}
	}
}
