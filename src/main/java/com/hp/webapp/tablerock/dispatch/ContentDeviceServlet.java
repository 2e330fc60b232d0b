/*
 * Includes a content page into the response of the page that calls it. A page name is resolved
 * against the selected device's product folder, and an include-style error page is shown when the
 * device or the page cannot be found.
 */
package com.hp.webapp.tablerock.dispatch;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The "contentDevice" servlet that DeviceContent.jsp includes for the content
 * of the selected button: contentDevice=&lt;address&gt;&amp;processPage=&lt;n&gt;&amp;contentURL=&lt;page&gt;.
 * It includes the page, which is relative to the device's product folder
 * unless it starts with '/'.
 */
public class ContentDeviceServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String contentURL = request.getParameter("contentURL");
		try {
			// contentURL is required. A relative name needs the session's DeviceManager; for
			// example, "status.jsp" with baseProductURI "prod" becomes "/prod/status.jsp".
			if (!contentURL.startsWith("/")) {
				Device device = ((DeviceEnumerator) request.getSession().getAttribute("DeviceManager"))
						.getDevice(request.getParameter("contentDevice"));
				contentURL = "/" + device.getElement("baseProductURI") + "/" + contentURL;
			}
		} catch (EnumerationException e) {
			DebugOutput.println("ContentDeviceServlet: " + e, 1);
			// The Include variant of the error page is used because this output lands inside the
			// calling page.
			request.getRequestDispatcher("/ErrorPageInclude.jsp?param=nouse&message=res_err_invalid_device").include(request, response);
			return;
		}
		// getResource takes a path without a query, so "/prod/a.jsp?x=1" is checked as
		// "/prod/a.jsp"; the query stays on the include.
		String page = (contentURL.indexOf('?') < 0) ? contentURL : contentURL.substring(0, contentURL.indexOf('?'));
		if (getServletContext().getResource(page) == null) {
			request.setAttribute("additionalInfo", contentURL);
			request.getRequestDispatcher("/ErrorPageInclude.jsp?param=nouse&message=res_err_file_not_found").include(request, response);
			return;
		}
		request.getRequestDispatcher(contentURL).include(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}
}
