package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp from src/main/webapp in an embedded Jetty on port 5225 at
 * /Toolbox, started once for all the tests of a run.
 */
public class ToolboxServer {

	private static Server m_server;
	private static WebAppContext m_webapp;
	private static ContextHandlerCollection m_contexts;
	private static WebAppContext m_manager;

	public static synchronized ServletContext start() throws Exception {
		if (m_server == null) {
			useEmptyDataFolder();
			System.setProperty("toolbox.StatusClientPort", "0");
			m_server = new Server(5225);
			Configuration.ClassList.setServerDefault(m_server).addBefore(
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
					"org.eclipse.jetty.annotations.AnnotationConfiguration");
			m_webapp = new WebAppContext("src/main/webapp", "/Toolbox");
			m_webapp.setParentLoaderPriority(true);
			m_contexts = new ContextHandlerCollection(m_webapp);
			m_server.setHandler(m_contexts);
			startWhenPortIsFree();
		}
		return m_webapp.getServletContext();
	}

	/**
	 * The Toolbox Manager stand-in (stubs/ToolboxManager) at /ToolboxManager,
	 * started once on the test's demand, after the Toolbox's own start-up
	 * query has had its answer: the Toolbox learns of it only when asked again
	 * (ManagerQuery), so the other tests stay without it.
	 */
	public static synchronized ServletContext startManager() throws Exception {
		if (m_manager == null) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof ManagerQuery) {
					thread.join();
				}
			}
			m_manager = new WebAppContext("stubs/ToolboxManager", "/ToolboxManager");
			m_contexts.addHandler(m_manager);
			m_manager.start();
		}
		return m_manager.getServletContext();
	}

	/**
	 * Points the persisted objects at a folder emptied once per test run.
	 */
	public static synchronized void useEmptyDataFolder() throws IOException {
		if (System.getProperty("toolbox.DataPath") == null) {
			Path folder = Paths.get("target", "test-data");
			if (Files.exists(folder)) {
				Object[] paths = Files.walk(folder).sorted(Comparator.reverseOrder()).toArray();
				for (int i = 0; i < paths.length; i++) {
					Files.delete((Path) paths[i]);
				}
			}
			System.setProperty("toolbox.DataPath", folder.toString());
		}
	}

	/**
	 * Another test run on this machine may hold the port for a while.
	 */
	private static void startWhenPortIsFree() throws Exception {
		for (int tries = 0;; tries++) {
			try {
				m_server.start();
				return;
			} catch (IOException e) {
				if (tries == 60) {
					throw e;
				}
				m_server.stop();
				Thread.sleep(5000);
			}
		}
	}

	/**
	 * GETs a path of the Toolbox and gives the page's text.
	 */
	public static String get(String path) throws IOException {
		return read((HttpURLConnection) new URL("http://localhost:5225/Toolbox" + path).openConnection());
	}

	/**
	 * The text of the connection's page (of its error page from 400 on).
	 */
	public static String read(HttpURLConnection connection) throws IOException {
		return readAll(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * A GET (form null) or a form POST of the browser on the PC of the
	 * address; the response, its header lines too.
	 */
	public static String http(String from, String path, String form) throws IOException {
		return http(from, path, null, Browser.FORM, form);
	}

	/**
	 * A request in HTTP/1.0 of the browser on the PC of the address (a
	 * loopback address of its own, which the Toolbox takes for the PC): a GET
	 * (body null) or a POST of the body of the content type, with the session
	 * cookie if one is given; the response, its header lines too.
	 */
	public static String http(String from, String path, String cookie, String type, String body) throws IOException {
		Socket socket = new Socket();
		socket.bind(new InetSocketAddress(from, 0));
		socket.connect(new InetSocketAddress("127.0.0.1", 5225));
		socket.setSoTimeout(60000);
		String content = (body == null) ? "" : body;
		socket.getOutputStream().write(((body == null ? "GET " : "POST ") + "/Toolbox" + path + " HTTP/1.0\r\nHost: localhost:5225\r\n"
				+ (cookie == null ? "" : "Cookie: " + cookie + "\r\n") + "Content-Type: " + type + "\r\nContent-Length: " + content.length()
				+ "\r\n\r\n" + content).getBytes("UTF-8"));
		String response = readAll(socket.getInputStream());
		socket.close();
		return response;
	}

	/**
	 * The port of the Toolbox's status-client service.
	 */
	public static int statusClientPort() {
		return ((StatusClientServer) m_webapp.getServletContext().getAttribute("StatClientServer")).getLocalPort();
	}

	/**
	 * The Client of the PC of the address.
	 */
	public static Client client(String address) {
		return (Client) ((Map) m_webapp.getServletContext().getAttribute("deviceManagerContainer")).get(address);
	}

	/**
	 * The items, sorted.
	 */
	public static List sorted(Iterator items) {
		List list = new ArrayList();
		while (items.hasNext()) {
			list.add(items.next());
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * A print queue of a network printer in an enumeration text (EnumerationData).
	 */
	public static String queue(String name, String driver, String address, boolean isDefault) {
		return "PrinterName=" + name + "\nDriverName=" + driver + "\nPortName=" + address
				+ "\nPortNumber=9100\nPortType=NETWORK\nisDefault=" + (isDefault ? "TRUE" : "FALSE") + "\nisShared=FALSE\n";
	}

	public static String queue(String name, String driver, String address) {
		return queue(name, driver, address, false);
	}

	/**
	 * A browser session on the Toolbox: it keeps its session cookie and, unless
	 * told to, does not follow redirects.
	 */
	public static class Browser {

		public static final String FORM = "application/x-www-form-urlencoded";

		private boolean m_followRedirects;
		private String m_cookie;
		private String m_authorization;

		public Browser() {
		}

		/**
		 * The browser of the PC of the address, which first opens the PC's
		 * home page (its clientMgr page).
		 */
		public Browser(String pc, boolean followRedirects) throws IOException {
			m_followRedirects = followRedirects;
			get("/controller/clientMgr/servlet.controller?clientMgr=getClient&clientAddress=" + pc, null);
		}

		/**
		 * The Authorization header of the requests from now on.
		 */
		public void setAuthorization(String authorization) {
			m_authorization = authorization;
		}

		public HttpURLConnection open(String path) throws IOException {
			return open(path, FORM, null);
		}

		/**
		 * GETs the path (form null), or POSTs the form to it.
		 */
		public HttpURLConnection open(String path, String form) throws IOException {
			return open(path, FORM, form);
		}

		/**
		 * GETs the path (body null), or POSTs the body of the content type to it.
		 */
		public HttpURLConnection open(String path, String type, String body) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:5225/Toolbox" + path).openConnection();
			connection.setInstanceFollowRedirects(m_followRedirects);
			connection.setReadTimeout(60000);
			if (m_cookie != null) {
				connection.setRequestProperty("Cookie", m_cookie);
			}
			if (m_authorization != null) {
				connection.setRequestProperty("Authorization", m_authorization);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", type);
				connection.getOutputStream().write(body.getBytes("UTF-8"));
			}
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				m_cookie = cookie.split(";")[0];
			}
			return connection;
		}

		public String get(String path) throws IOException {
			return read(open(path));
		}

		/**
		 * The page of a GET of the path (form null) or of a POST of the form to it.
		 */
		public String get(String path, String form) throws IOException {
			return read(open(path, form));
		}

		public String get(String path, String type, String body) throws IOException {
			return read(open(path, type, body));
		}
	}
}
