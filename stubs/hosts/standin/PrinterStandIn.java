/*
 * Stand-in for a network printer host: an HP printer or all-in-one with its embedded web server.
 * It listens on one loopback address (127.0.0.2, 127.0.0.3, ...; several run side by side) on
 *  - TCP port 80, HTTP/1.1 (persistent connections; GET, HEAD, POST). Its pages are the files of
 *    the printer's folder, stubs/printers/<model>: GET /hp/device/static.xml gives
 *    <folder>/hp/device/static.xml. The XML pages are held in memory and sent chunked (with
 *    Content-Length to an HTTP/1.0 request); other files are sent as they are, with
 *    Content-Length. A folder is redirected (301) to its index.html. A path without a file is 404.
 *    A POST of a form (application/x-www-form-urlencoded) sets values: each field sets the
 *    elements it names (an element without child elements whose dotted path below the page's
 *    root, or whose own tag, is the field's name) in the posted page when that is an XML page,
 *    else (e.g. /hp/device/set_config.html, the printer's form handler) in its settings pages: all its
 *    XML pages but the records of the phone book, fax log, fax upload list and Scan To list. The
 *    answer is the posted page, or a short confirmation page. Fields that name no element are
 *    only kept in the list of posts. An all-in-one's fax tasks: ReprintLastFaxes=1 prints the faxes
 *    stored in its memory again (notifications.xml FaxPrinted goes up), ClearStoredFaxes=1 deletes
 *    them (settings_fax_tasks.xml StoredFaxes).
 *    A post with a ScanToAction field (Add, Delete or DeleteAll, with HostID and DisplayName) changes the
 *    front panel's Scan To list, /hp/device/scanto.xml, instead. The printer's own field names
 *    that differ from its elements' are in the folder's forms.properties (field=element).
 *  - TCP port 9100, raw printing: it keeps every byte it is sent.
 *  - UDP port 161, SNMP: PrinterSnmpAgent with the folder's snmp.properties.
 * Its state changes by commands on stdin, one per line (pages are paths, e.g. /hp/device/alerts.xml):
 *    set <page> <element> <value>    sets an element, adding it when it is missing
 *    remove <page> <element>         removes an element
 *    raise <page> <element> <bits>   sets bits of a bit-word element (alerts), e.g.
 *                                    raise /hp/device/alerts.xml Alerts.PrinterAlerts 4
 *    clear <page> <element> <bits>   clears them
 *    show <page>                     prints the page
 *    fax <from> <pages>              an all-in-one receives a fax: notifications.xml FaxLogChangeIndicator
 *                                    goes up (LastFax tells of the fax), the fax is stored and, unless
 *                                    settings_fax_tasks.xml ReceiveToPC is 1, printed (FaxPrinted goes up);
 *                                    it is the next entry of faxlog.xml, and with ReceiveToPC 1 its pages
 *                                    (the stored fax/page<n>.mfp, n up to 2) wait in fax_upload.xml for the PC
 *    scanto <name>                   an all-in-one's user chooses the destination of that name on the front
 *                                    panel's Scan To list: notifications.xml ScanToDeviceDisplay goes up (ScanTo
 *                                    tells its PC, HostID, and name); with an empty list ScanToNotSetup goes up
 *    scan [adf]                      the user presses Start Scan (originals in the document feeder with adf):
 *                                    StartScan goes up (ScanTo.ADFLoaded 1 or 0)
 *    quit
 * Port 80 is privileged: run it as root, or allow it (sysctl net.ipv4.ip_unprivileged_port_start=80).
 *
 * Start from the command line, in the project folder:
 *     mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.PrinterStandIn \
 *         -Dexec.args="127.0.0.2 stubs/printers/CydeDor"
 * or in-process from a test:
 *     PrinterStandIn printer = PrinterStandIn.start("127.0.0.5", new File("stubs/printers/CydeDor"));
 *     ... printer.set/remove/raise/clear(page, element, ...), printer.value(page, element),
 *     printer.posts(), printer.printed(), printer.stop()
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrinterStandIn {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final String NOTIFICATIONS = "/hp/device/notifications.xml";
	private static final String FAX_TASKS = "/hp/device/settings_fax_tasks.xml";
	private static final String FAX_LOG = "/hp/device/faxlog.xml";
	private static final String FAX_UPLOAD = "/hp/device/fax_upload.xml";
	private static final List<String> RECORDS = Arrays.asList("/hp/device/fax_phonebook.xml", FAX_LOG, FAX_UPLOAD, "/hp/device/scanto.xml");

	/** One form post: the page it went to and its fields, in order. */
	public static class Post {
		public final String path;
		public final Map<String, String> fields;

		Post(String path, Map<String, String> fields) {
			this.path = path;
			this.fields = fields;
		}
	}

	private interface Handler {
		void handle(Socket socket) throws Exception;
	}

	private final String m_address;
	private final File m_folder;
	private final Map<String, Document> m_pages = new TreeMap<String, Document>();
	private final Properties m_fieldNames = new Properties();
	private final List<Post> m_posts = new ArrayList<Post>();
	private final ByteArrayOutputStream m_printed = new ByteArrayOutputStream();
	private final List<Closeable> m_running = new ArrayList<Closeable>();
	private final Set<Socket> m_connections = new HashSet<Socket>();

	public static void main(String[] args) throws Exception {
		if (args.length != 2 && args.length != 6) {
			System.err.println("usage: PrinterStandIn <loopback address> <printer folder> [community v3user authPassword privPassword]");
			System.exit(2);
		}
		PrinterStandIn printer = start(args[0], new File(args[1]));
		if (args.length == 6) {
			// its agent with the community and SNMPv3 user given
			PrinterSnmpAgent.start(args[0], args[1], args[2], args[3], args[4], args[5]);
		}
		System.out.println("Printer stand-in " + args[1] + " on " + args[0] + " (HTTP 80, raw print 9100); pages "
			+ printer.m_pages.keySet());
		BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, UTF8));
		for (String line; (line = commands.readLine()) != null;) {
			String[] words = line.trim().split("\\s+", 4);
			try {
				if (words[0].equals("set")) {
					printer.set(words[1], words[2], words.length > 3 ? words[3] : "");
				} else if (words[0].equals("remove")) {
					printer.remove(words[1], words[2]);
				} else if (words[0].equals("raise")) {
					printer.raise(words[1], words[2], Integer.decode(words[3]).intValue());
				} else if (words[0].equals("clear")) {
					printer.clear(words[1], words[2], Integer.decode(words[3]).intValue());
				} else if (words[0].equals("fax")) {
					printer.fax(words[1], Integer.parseInt(words[2]));
				} else if (words[0].equals("scanto")) {
					printer.chooseScanTo(line.trim().substring(6).trim());
				} else if (words[0].equals("scan")) {
					printer.startScan(words.length > 1 && words[1].equals("adf"));
				} else if (words[0].equals("show")) {
					System.out.println(new String(printer.page(words[1]), UTF8));
				} else if (words[0].equals("quit")) {
					printer.stop();
					return;
				} else if (words[0].length() > 0) {
					System.out.println("commands: set|remove|raise|clear <page> <element> [<value>|<bits>], show <page>, fax <from> <pages>, scanto <name>, scan [adf], quit");
				}
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
		}
		Thread.currentThread().join();
	}

	/**
	 * Starts a printer on address (ports 80 and 9100) with the pages of folder.
	 */
	public static PrinterStandIn start(String address, File folder) throws Exception {
		PrinterStandIn printer = new PrinterStandIn(address, folder);
		printer.listen(80, new Handler() {
			public void handle(Socket socket) throws Exception {
				printer.http(socket);
			}
		});
		printer.listen(9100, new Handler() {
			public void handle(Socket socket) throws Exception {
				printer.print(socket);
			}
		});
		PrinterSnmpAgent.start(address, folder.getPath());
		return printer;
	}

	private PrinterStandIn(String address, File folder) throws Exception {
		m_address = address;
		m_folder = folder;
		loadPages(folder, "/");
		File forms = new File(folder, "forms.properties");
		if (forms.isFile()) {
			m_fieldNames.load(Files.newInputStream(forms.toPath()));
		}
	}

	private void loadPages(File dir, String path) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("no printer folder " + dir);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				loadPages(file, path + file.getName() + "/");
			} else if (file.getName().endsWith(".xml")) {
				m_pages.put(path + file.getName(), DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
			}
		}
	}

	/** Stops listening and drops open connections. */
	public void stop() {
		PrinterSnmpAgent.stop(m_address);
		synchronized (m_running) {
			for (Closeable c : m_running) {
				close(c);
			}
			m_running.clear();
		}
		synchronized (m_connections) {
			for (Socket s : m_connections) {
				close(s);
			}
			m_connections.clear();
		}
	}

	/** The bytes received on port 9100 so far, all jobs one after the other. */
	public byte[] printed() {
		synchronized (m_printed) {
			return m_printed.toByteArray();
		}
	}

	/** The form posts received so far, oldest first. */
	public List<Post> posts() {
		synchronized (this) {
			return new ArrayList<Post>(m_posts);
		}
	}

	/** The value of an element of a page, or null when it has none. */
	public synchronized String value(String page, String element) {
		Element e = find(page, element);
		return e == null ? null : e.getTextContent();
	}

	/** The page as it is served now. */
	public synchronized byte[] page(String page) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document(page)), new StreamResult(bytes));
		return bytes.toByteArray();
	}

	/** Sets an element of a page, adding it (and the elements above it) when it is missing. */
	public synchronized void set(String page, String element, String value) {
		Element e = find(page, element);
		if (e == null) {
			Node parent = document(page).getDocumentElement();
			for (String tag : element.split("\\.")) {
				e = child((Element) parent, tag);
				if (e == null) {
					e = parent.getOwnerDocument().createElement(tag);
					parent.appendChild(e);
				}
				parent = e;
			}
		}
		e.setTextContent(value);
		System.out.println(m_address + " " + page + ": " + element + " = " + value);
	}

	public synchronized void remove(String page, String element) {
		Element e = find(page, element);
		if (e != null) {
			e.getParentNode().removeChild(e);
			System.out.println(m_address + " " + page + ": " + element + " removed");
		}
	}

	/** Sets bits of a bit-word element: raises the alerts they stand for. */
	public synchronized void raise(String page, String element, int bits) {
		set(page, element, String.valueOf(Integer.parseInt(value(page, element).trim()) | bits));
	}

	/** Clears bits of a bit-word element. */
	public synchronized void clear(String page, String element, int bits) {
		set(page, element, String.valueOf(Integer.parseInt(value(page, element).trim()) & ~bits));
	}

	/** An all-in-one receives a fax: it logs it, keeps it in its memory and prints it unless it goes to a PC. */
	public synchronized void fax(String from, int pages) {
		set(NOTIFICATIONS, "LastFax.FaxLogID", logFax(from, pages));
		set(NOTIFICATIONS, "LastFax.FaxFrom", from);
		set(NOTIFICATIONS, "LastFax.NumPages", String.valueOf(pages));
		set(NOTIFICATIONS, "LastFax.FaxTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		count(NOTIFICATIONS, "FaxLogChangeIndicator");
		count(FAX_TASKS, "StoredFaxes");
		if (!"1".equals(value(FAX_TASKS, "ReceiveToPC"))) {
			count(NOTIFICATIONS, "FaxPrinted");
		}
	}

	/** The fax tasks of a form: the stored faxes printed again or deleted. */
	private void faxTasks(Map<String, String> fields) {
		if ("1".equals(fields.get("ReprintLastFaxes")) && !"0".equals(value(FAX_TASKS, "StoredFaxes"))) {
			count(NOTIFICATIONS, "FaxPrinted");
		}
		if ("1".equals(fields.get("ClearStoredFaxes"))) {
			set(FAX_TASKS, "StoredFaxes", "0");
		}
	}

	/**
	 * The fax log (faxlog.xml) gets a received fax; for a PC (ReceiveToPC 1) its pages, the stored fax/page<n>.mfp, stay
	 * in memory (fax_upload.xml) until the PC has them. Gives its place in the log.
	 */
	private String logFax(String from, int pages) {
		Element log = document(FAX_LOG).getDocumentElement();
		String id = String.valueOf(log.getElementsByTagName("Fax").getLength() + 1);
		append(log, "Fax", new String[] { "FaxLogID", id, "FaxType", "received", "TimeDate",
			new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), "FaxNumber", from, "Result", "OK", "Pages",
			String.valueOf(pages), "SWFaxLogID", "0" });
		if ("1".equals(value(FAX_TASKS, "ReceiveToPC"))) {
			append(document(FAX_UPLOAD).getDocumentElement(), "FaxJob", new String[] { "FileHandleID", id, "FaxLogID", id,
				"FirstPageInMemory", "1", "LastPageInMemory", String.valueOf(pages) });
		}
		return id;
	}

	private static void append(Element parent, String tag, String[] values) {
		Element child = parent.getOwnerDocument().createElement(tag);
		for (int i = 0; i < values.length; i += 2) {
			Element value = parent.getOwnerDocument().createElement(values[i]);
			value.setTextContent(values[i + 1]);
			child.appendChild(value);
		}
		parent.appendChild(child);
	}

	/** A page of a fax in memory that the PC has (FaxUploaded, PageUploaded) leaves the memory, the fax with its last. */
	private void faxUploaded(String handle, int page) {
		Element memory = document(FAX_UPLOAD).getDocumentElement();
		for (Node n = memory.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && child((Element) n, "FileHandleID").getTextContent().equals(handle)) {
				if (page >= Integer.parseInt(child((Element) n, "LastPageInMemory").getTextContent())) {
					memory.removeChild(n);
				} else {
					child((Element) n, "FirstPageInMemory").setTextContent(String.valueOf(page + 1));
				}
				System.out.println(m_address + " fax " + handle + ": page " + page + " went to the PC");
				return;
			}
		}
	}

	/** The front panel: the user chooses a destination of its Scan To list, which tells the PC that put it there. */
	public synchronized void chooseScanTo(String name) {
		NodeList destinations = document("/hp/device/scanto.xml").getElementsByTagName("Destination");
		for (int i = 0; i < destinations.getLength(); i++) {
			if (destinations.item(i).getTextContent().equals(name)) {
				set(NOTIFICATIONS, "ScanTo.HostID", ((Element) destinations.item(i)).getAttribute("HostID"));
				set(NOTIFICATIONS, "ScanTo.DisplayName", name);
				count(NOTIFICATIONS, "ScanToDeviceDisplay");
				return;
			}
		}
		if (destinations.getLength() == 0) {
			count(NOTIFICATIONS, "ScanToNotSetup");
		}
	}

	/** The front panel's Start Scan button, with originals in the document feeder or not. */
	public synchronized void startScan(boolean adfLoaded) {
		set(NOTIFICATIONS, "ScanTo.ADFLoaded", adfLoaded ? "1" : "0");
		count(NOTIFICATIONS, "StartScan");
	}

	private void count(String page, String element) {
		set(page, element, String.valueOf(Integer.parseInt(value(page, element).trim()) + 1));
	}

	private Document document(String page) {
		Document document = m_pages.get(page);
		if (document == null) {
			throw new IllegalArgumentException("no page " + page + "; pages: " + m_pages.keySet());
		}
		return document;
	}

	private Element find(String page, String element) {
		Node node = document(page).getDocumentElement();
		for (String tag : element.split("\\.")) {
			node = child((Element) node, tag);
			if (node == null) {
				return null;
			}
		}
		return (Element) node;
	}

	private static Element child(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tag)) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Sets the elements the fields name in the pages. */
	private void applyForm(Collection<Document> pages, Map<String, String> fields) {
		for (Map.Entry<String, String> field : fields.entrySet()) {
			boolean found = false;
			for (Document page : pages) {
				found |= applyField(page.getDocumentElement(), "", m_fieldNames.getProperty(field.getKey(), field.getKey()), field.getValue());
			}
			System.out.println(m_address + " posted " + field.getKey() + " = " + field.getValue() + (found ? "" : " (no such element)"));
		}
	}

	private static boolean applyField(Element parent, String prefix, String name, String value) {
		boolean found = false;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				String path = prefix + n.getNodeName();
				boolean leaf = true;
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					leaf &= c.getNodeType() != Node.ELEMENT_NODE;
				}
				if (!leaf) {
					found |= applyField((Element) n, path + ".", name, value);
				} else if (path.equals(name) || n.getNodeName().equals(name)) {
					n.setTextContent(value);
					found = true;
				}
			}
		}
		return found;
	}

	/**
	 * The front panel's Scan To list, /hp/device/scanto.xml: a PC's (HostID's) destination added (Add) or deleted
	 * (Delete), or all of its destinations deleted (DeleteAll).
	 */
	private void scanTo(String action, String host, String name) {
		Element list = document("/hp/device/scanto.xml").getDocumentElement();
		for (Node n = list.getFirstChild(), next; n != null; n = next) {
			next = n.getNextSibling();
			if (n.getNodeType() == Node.ELEMENT_NODE && host.equals(((Element) n).getAttribute("HostID"))
					&& (action.equals("DeleteAll") || n.getTextContent().equals(name))) {
				list.removeChild(n);
			}
		}
		if (action.equals("Add")) {
			Element destination = list.getOwnerDocument().createElement("Destination");
			destination.setAttribute("HostID", host);
			destination.setTextContent(name);
			list.appendChild(destination);
		}
		System.out.println(m_address + " scan-to list: " + action + " " + host + (name == null ? "" : " " + name));
	}

	private void listen(int port, final Handler handler) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(m_address), port));
		synchronized (m_running) {
			m_running.add(server);
		}
		Thread accept = new Thread("PrinterStandIn " + m_address + ":" + port) {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						synchronized (m_connections) {
							m_connections.add(socket);
						}
						Thread connection = new Thread(getName() + " connection") {
							public void run() {
								try {
									handler.handle(socket);
								} catch (Exception e) {
									if (!socket.isClosed()) {
										System.out.println(getName() + ": " + e);
									}
								} finally {
									close(socket);
									synchronized (m_connections) {
										m_connections.remove(socket);
									}
								}
							}
						};
						connection.setDaemon(true);
						connection.start();
					} catch (IOException e) {
						// closed: stop accepting
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/** Port 9100: keeps what it is sent. */
	private void print(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		byte[] buffer = new byte[8192];
		int total = 0;
		for (int n; (n = in.read(buffer)) != -1; total += n) {
			synchronized (m_printed) {
				m_printed.write(buffer, 0, n);
			}
		}
		System.out.println(m_address + " printed a job of " + total + " bytes");
	}

	/** Port 80: answers HTTP requests until the client closes the connection. */
	private void http(Socket socket) throws Exception {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		OutputStream out = new BufferedOutputStream(socket.getOutputStream());
		while (true) {
			String requestLine = readLine(in);
			while (requestLine != null && requestLine.length() == 0) {
				requestLine = readLine(in);
			}
			if (requestLine == null) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			for (String line; (line = readLine(in)) != null && line.length() > 0;) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
				}
			}
			String length = headers.get("CONTENT-LENGTH");
			byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
			for (int read = 0, n; read < body.length; read += n) {
				if ((n = in.read(body, read, body.length - read)) == -1) {
					return;
				}
			}
			String[] request = requestLine.split(" ");
			boolean http10 = request.length > 2 && request[2].equals("HTTP/1.0");
			if (request.length != 3) {
				send(out, "400 Bad Request", "text/plain", "bad request line\n".getBytes(LATIN1), false, false, null);
			} else {
				answer(out, request[0], request[1], body, http10);
			}
			out.flush();
			if (http10 || "close".equalsIgnoreCase(headers.get("CONNECTION"))) {
				return;
			}
		}
	}

	private void answer(OutputStream out, String method, String target, byte[] body, boolean http10) throws Exception {
		String path = URLDecoder.decode(target.split("\\?")[0], "UTF-8");
		boolean head = method.equals("HEAD");
		String status = "200 OK";
		if (!head && !method.equals("GET") && !method.equals("POST")) {
			status = "501 Not Implemented";
			send(out, status, "text/plain", (method + " is not supported\n").getBytes(LATIN1), false, false, null);
		} else {
			synchronized (this) {
				Document page = m_pages.get(path);
				if (method.equals("POST")) {
					Map<String, String> fields = form(new String(body, LATIN1));
					m_posts.add(new Post(path, fields));
					if (fields.containsKey("ScanToAction")) {
						scanTo(fields.get("ScanToAction"), fields.get("HostID"), fields.get("DisplayName"));
					} else {
						Map<String, Document> settings = new TreeMap<String, Document>(m_pages);
						settings.keySet().removeAll(RECORDS);
						applyForm(page != null ? Collections.singletonList(page) : settings.values(), fields);
					}
					if (m_pages.containsKey(FAX_TASKS)) {
						faxTasks(fields);
					}
					if (fields.containsKey("FaxUploaded")) {
						faxUploaded(fields.get("FaxUploaded"), Integer.parseInt(fields.get("PageUploaded")));
					}
				}
				File file = new File(m_folder, path);
				if (page != null) {
					send(out, status, "text/xml; charset=UTF-8", page(path), !http10, head, null);
				} else if (method.equals("POST")) {
					send(out, status, "text/html", "<html><body>The settings were applied.</body></html>\n".getBytes(LATIN1), false, false, null);
				} else if (file.isDirectory() && new File(file, "index.html").isFile()) {
					status = "301 Moved Permanently";
					String index = "http://" + m_address + path + (path.endsWith("/") ? "" : "/") + "index.html";
					send(out, status, null, new byte[0], false, head, index);
				} else if (file.isFile()) {
					send(out, status, contentType(file.getName()), Files.readAllBytes(file.toPath()), false, head, null);
				} else {
					status = "404 Not Found";
					send(out, status, "text/html", ("<html><body>" + path + " was not found.</body></html>\n").getBytes(LATIN1), false, head, null);
				}
			}
		}
		System.out.println(m_address + " " + method + " " + target + " " + status);
	}

	private static void send(OutputStream out, String status, String contentType, byte[] body, boolean chunked, boolean head,
			String location) throws IOException {
		StringBuilder headers = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		headers.append("Server: PrinterStandIn\r\n");
		if (contentType != null) {
			headers.append("Content-Type: ").append(contentType).append("\r\n");
		}
		if (location != null) {
			headers.append("Location: ").append(location).append("\r\n");
		}
		headers.append(chunked ? "Transfer-Encoding: chunked\r\n" : "Content-Length: " + body.length + "\r\n");
		out.write(headers.append("\r\n").toString().getBytes(LATIN1));
		if (head) {
			return;
		}
		if (!chunked) {
			out.write(body);
			return;
		}
		for (int start = 0; start < body.length; start += 1024) {
			int size = Math.min(1024, body.length - start);
			out.write((Integer.toHexString(size) + "\r\n").getBytes(LATIN1));
			out.write(body, start, size);
			out.write("\r\n".getBytes(LATIN1));
		}
		out.write("0\r\n\r\n".getBytes(LATIN1));
	}

	private static String contentType(String name) {
		if (name.endsWith(".html") || name.endsWith(".htm")) {
			return "text/html";
		}
		return name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
	}

	/** The fields of an application/x-www-form-urlencoded body. */
	private static Map<String, String> form(String body) throws UnsupportedEncodingException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.trim().split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	/** A line up to LF (without CR LF); null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		String text = new String(line.toByteArray(), LATIN1);
		return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
