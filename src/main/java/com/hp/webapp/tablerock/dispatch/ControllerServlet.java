/*
 * Routes each request to the dispatchee chosen by its moniker, then carries out that dispatchee's
 * decision. init builds the moniker table once. doPost serves static files directly, sets up the
 * session's GlobalStrings, DeviceManager and baseServerURI, runs the shared dispatchee under its
 * lock, and then redirects, includes or forwards to the path it returned.
 */
package com.hp.webapp.tablerock.dispatch;

import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.ToolboxUtilities;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.EnumerationException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The controller: routes /controller/&lt;moniker&gt;/&lt;device address&gt;/&lt;resource&gt;
 * and "servlet.controller?&lt;moniker&gt;=..." to the ComboDispatchee of the
 * moniker. The moniker-to-class table is the servlet's init-params; one
 * instance of each class is made at start.
 */
public class ControllerServlet extends HttpServlet {

	static final String MONIKER = "controllerMoniker";
	private HashMap m_dispatchees = new HashMap();

	/**
	 * Each init-param name is a moniker and its value a class name. A class that fails to load or
	 * build is logged and skipped, so its moniker later gets the 404 error page.
	 */
	public void init() throws ServletException {
		ServletContext context = getServletContext();
		Enumeration names = getInitParameterNames();
		while (names.hasMoreElements()) {
			String moniker = (String) names.nextElement();
			String className = getInitParameter(moniker);
			try {
				m_dispatchees.put(moniker, makeDispatchee(Class.forName(className), context));
			} catch (Exception e) {
				DebugOutput.println("ControllerServlet: no dispatchee for " + moniker + " (" + className + "): " + e, 1);
			}
		}
	}

	/**
	 * Constructors are tried in order: ContextWrapper, then ServletContext, then the no-argument
	 * one. Only a missing constructor moves on; any other failure reaches the catch in init.
	 */
	private static Object makeDispatchee(Class dispatcheeClass, ServletContext context) throws Exception {
		try {
			return dispatcheeClass.getConstructor(new Class[] { ContextWrapper.class })
					.newInstance(new Object[] { new ContextWrapper(context) });
		} catch (NoSuchMethodException e) {
		}
		try {
			return dispatcheeClass.getConstructor(new Class[] { ServletContext.class })
					.newInstance(new Object[] { context });
		} catch (NoSuchMethodException e) {
		}
		return dispatcheeClass.newInstance();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// This is set before anything reads a parameter, because the container ignores it
		// afterwards.
		request.setCharacterEncoding("UTF-8");
		String staticFile = getStaticFile(request);
		if (staticFile != null) {
			request.getRequestDispatcher(staticFile).forward(request, response);
			return;
		}
		String moniker = getMoniker(request);
		ComboDispatchee dispatchee = (ComboDispatchee) m_dispatchees.get(moniker);
		if (dispatchee == null) {
			request.setAttribute("additionalInfo", request.getRequestURI());
			request.getRequestDispatcher("/ErrorPage.jsp?param=nouse&message=res_err_http_404_not_found")
					.forward(request, response);
			return;
		}
		request.setAttribute(MONIKER, moniker);
		if (request.getSession().getAttribute("GlobalStrings") == null) {
			request.getSession().setAttribute("GlobalStrings", new StringFactory("GlobalStrings", request.getLocale()));
		}
		// Keyed by the client's address. When there is no entry, setting null leaves the attribute
		// absent, so the lookup runs again on the next request.
		if (request.getSession().getAttribute("DeviceManager") == null) {
			Map clients = (Map) getServletContext().getAttribute("deviceManagerContainer");
			request.getSession().setAttribute("DeviceManager", clients.get(request.getRemoteAddr()));
		}
		String baseServerURI = ToolboxUtilities.getContextRoot(getServletContext());
		request.setAttribute("baseServerURI", baseServerURI);
		request.getSession().setAttribute("baseServerURI", baseServerURI);

		String path;
		int returnType;
		// One instance per moniker serves every request, so its fields are set, doRequest runs and
		// the result is read back under its lock. Requests for one moniker therefore run one at a
		// time, and dispatching happens after the lock is released.
		synchronized (dispatchee) {
			// Clears the previous request's result, so a dispatchee that sets nothing leaves an
			// empty path.
			dispatchee.m_forwardPath.setLength(0);
			dispatchee.m_returnType = 0;
			dispatchee.m_device = null;
			dispatchee.m_request = request;
			dispatchee.m_queryString = request.getQueryString();
			dispatchee.m_requestURI = request.getRequestURI();
			try {
				dispatchee.doRequest(request, response);
			} catch (EnumerationException e) {
				DebugOutput.println("ControllerServlet: " + moniker + ": " + e, 1);
				// An EnumerationException, such as NoDevice from getDevice, replaces any path set
				// so far with the invalid-device error page, which is forwarded.
				dispatchee.m_forwardPath.setLength(0);
				dispatchee.m_forwardPath.append("/ErrorPage.jsp?param=nouse&message=res_err_invalid_device");
				dispatchee.m_returnType = 0;
				request.setAttribute("additionalInfo", request.getRequestURI());
			}
			path = dispatchee.m_forwardPath.toString();
			returnType = dispatchee.m_returnType;
		}
		// An empty path means the dispatchee wrote the response itself; a committed response can
		// no longer be forwarded.
		if (path.length() == 0 || response.isCommitted()) {
			return;
		}
		if (returnType == 2) {
			response.sendRedirect(path);
			return;
		}
		// A path that is only a query goes to the page named by the moniker's parameter. With
		// moniker "m", m=Main.jsp and path "?a=1", the target is "/Main.jsp?a=1".
		if (path.startsWith("?")) {
			path = "/" + request.getParameter(moniker) + path;
		} else if (!path.startsWith("/")) {
			path = "/" + path;
		}
		RequestDispatcher dispatcher = request.getRequestDispatcher(path);
		if (returnType == 1) {
			dispatcher.include(request, response);
		} else {
			dispatcher.forward(request, response);
		}
	}

	/**
	 * A file of the webapp other than a page, named by a link relative to a
	 * page under /controller/&lt;moniker&gt;[/&lt;address&gt;]/; null for others.
	 */
	private String getStaticFile(HttpServletRequest request) throws IOException {
		String[] tokens = ComboDispatchee.pathTokens(request);
		String name = (tokens.length > 0) ? tokens[tokens.length - 1] : "";
		// Pages, controller routes and dotless segments are not static files.
		if (name.endsWith(".jsp") || name.endsWith(".controller") || name.indexOf('.') < 0) {
			return null;
		}
		for (int first = 2; first < tokens.length; first++) {
			StringBuffer path = new StringBuffer();
			for (int i = first; i < tokens.length; i++) {
				path.append("/").append(tokens[i]);
			}
			if (getServletContext().getResource(path.toString()) != null) {
				return path.toString();
			}
		}
		return null;
	}

	/**
	 * The moniker: for "servlet.controller" the first parameter that names a
	 * moniker other than "device", else the path segment after /controller/.
	 */
	private String getMoniker(HttpServletRequest request) {
		String[] tokens = ComboDispatchee.pathTokens(request);
		if (request.getRequestURI().endsWith("servlet.controller")) {
			String query = (request.getQueryString() == null) ? "" : request.getQueryString();
			StringTokenizer params = new StringTokenizer(query, "&");
			while (params.hasMoreTokens()) {
				// "device" is skipped because it carries the device address; the first other
				// parameter whose name is in the table wins.
				String name = params.nextToken().split("=")[0];
				if (!name.equals("device") && m_dispatchees.containsKey(name)) {
					return name;
				}
			}
		}
		// A path that does not start with /controller/<moniker> goes to the dispatchee registered
		// as "device".
		return (tokens.length > 1 && tokens[0].equals("controller")) ? tokens[1] : "device";
	}
}
