package com.hp.webapp.tablerock.dispatch;

import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request handler of the controller: one instance per moniker serves the
 * requests /controller/&lt;moniker&gt;/&lt;device address&gt;/&lt;resource&gt;.
 * The controller sets the request fields, calls doRequest, then forwards
 * (m_returnType 0), includes (1) or redirects (2) to m_forwardPath; an empty
 * path means the response is written. This class itself serves the plain
 * monikers by forwarding to the local resource.
 */
public class ComboDispatchee {

	protected StringBuffer m_forwardPath = new StringBuffer();
	protected int m_returnType = 0;
	protected Device m_device;
	protected HttpServletRequest m_request;
	protected String m_queryString;
	protected String m_requestURI;

	public ComboDispatchee() {
	}

	public void doRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, EnumerationException {
		if (request.getParameter("device") != null) {
			m_device = getDevice(request.getParameter("device"));
			request.setAttribute("device", request.getParameter("device"));
		}
		handleResourceURI(true);
	}

	/**
	 * Forwards to the requested resource when the webapp has it, else to the
	 * error page.
	 */
	protected void handleResourceURI(boolean specialEnh) throws IOException, EnumerationException {
		StringBuffer path = new StringBuffer("/").append(getResourceURI(true, true, true, false));
		m_forwardPath.setLength(0);
		if (doesResourceExistLocally(path, m_request.getSession().getServletContext())) {
			m_forwardPath.append(path);
			if (m_queryString != null) {
				m_forwardPath.append("?").append(m_queryString);
			}
		} else {
			m_forwardPath.append("/ErrorPage.jsp?param=nouse&message=res_err_file_not_found");
			m_request.setAttribute("additionalInfo", path.toString());
		}
	}

	/**
	 * The resource of the request, relative to the webapp, without a leading
	 * '/' or query: the path after the device address (after the moniker when
	 * there is no address), or for "servlet.controller" and a path that ends at
	 * the device address the value of the moniker's parameter.
	 */
	protected String getResourceURI(boolean serviceIndependent, boolean locale, boolean profile, boolean tui) {
		String[] tokens = pathTokens(m_request);
		String resource = (tokens.length > 0) ? tokens[tokens.length - 1] : "";
		if (tokens.length > 3) {
			StringBuffer rest = new StringBuffer();
			for (int i = 3; i < tokens.length; i++) {
				rest.append(i > 3 ? "/" : "").append(tokens[i]);
			}
			resource = rest.toString();
		}
		if (tokens.length == 3 && m_request.getRequestURI().endsWith("/")) {
			// /controller/<moniker>/<device address>/?...: no resource of its own
			resource = "";
		}
		String page = m_request.getParameter((String) m_request.getAttribute(ControllerServlet.MONIKER));
		if (resource.endsWith("servlet.controller")) {
			resource = (page == null) ? "" : page;
		} else if (tokens.length == 3 && page != null
				&& !doesResourceExistLocally(new StringBuffer(resource), m_request.getSession().getServletContext())) {
			// the path ends at the device address: the moniker's parameter names the page
			resource = page;
		}
		return resource;
	}

	/**
	 * The request path after the context as tokens: "controller", the moniker,
	 * the device address, the resource's path.
	 */
	static String[] pathTokens(HttpServletRequest request) {
		String path = request.getRequestURI().substring(request.getContextPath().length());
		StringTokenizer tokens = new StringTokenizer(path, "/");
		String[] result = new String[tokens.countTokens()];
		for (int i = 0; i < result.length; i++) {
			result[i] = tokens.nextToken();
		}
		return result;
	}

	protected boolean doesResourceExistLocally(StringBuffer path, ServletContext context) {
		String resource = path.toString();
		int query = resource.indexOf('?');
		if (query >= 0) {
			resource = resource.substring(0, query);
		}
		if (!resource.startsWith("/")) {
			resource = "/" + resource;
		}
		try {
			return context.getResource(resource) != null;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * The device of the session's PC, or of the PC that sent the request.
	 */
	protected Device getDevice(String address) throws EnumerationException {
		Device device = null;
		DeviceEnumerator manager = (DeviceEnumerator) m_request.getSession().getAttribute("DeviceManager");
		if (manager != null) {
			device = manager.getDevice(address);
		}
		if (device == null) {
			Map clients = (Map) m_request.getSession().getServletContext().getAttribute("deviceManagerContainer");
			manager = (DeviceEnumerator) clients.get(m_request.getRemoteAddr());
			if (manager != null) {
				device = manager.getDevice(address);
			}
		}
		if (device == null) {
			throw new EnumerationException("NoDevice");
		}
		return device;
	}

	/**
	 * The session's strings: the bundle baseName (a device's), over GlobalStrings.
	 */
	protected void setStringFactory(HttpServletRequest request, String baseName) {
		request.getSession().setAttribute("GlobalStrings", new StringFactory(baseName, request.getLocale()));
	}
}
