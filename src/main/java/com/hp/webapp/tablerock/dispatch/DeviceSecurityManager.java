package com.hp.webapp.tablerock.dispatch;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

import java.io.IOException;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The device password of an Advanced page. A category of the device's
 * SynthesizerAttribute with the element "PasswordLookup" is locked when the
 * device has a password: the element "SecurityPassword" of its page
 * "EWSSecurityInfo", other than "" or "NOT_SET". The browser then has to give
 * that password (HTTP Basic authentication; the user name is not checked).
 * parseRequest notes what the request of the current thread needs.
 */
public class DeviceSecurityManager {

	// the password the current request must give; null when it needs none
	private static ThreadLocal m_password = new ThreadLocal();

	public static void parseRequest(HttpServletRequest request, Device device) {
		m_password.set(null);
		LayoutAttribute synthesizer = (device == null) ? null : (LayoutAttribute) device.getElement("SynthesizerAttribute");
		String cat = request.getParameter("cat");
		CategoryAttribute category = (synthesizer == null || cat == null) ? null : (CategoryAttribute) synthesizer.getElement(cat);
		if (category == null || category.getElement("PasswordLookup") == null) {
			return;
		}
		Attribute securityInfo = ((Attribute) device.getElement("DeviceLanguageAttribute")).duplicate();
		if (!securityInfo.update("Complete", (String) device.getElement("EWSSecurityInfo"))) {
			DebugOutput.println("DeviceSecurityManager: cannot read the security page of " + device.getElement("address") + ": "
					+ securityInfo.getLastError(), 1);
			return;
		}
		String password = (String) securityInfo.getElement("SecurityPassword");
		if (password != null && !password.equals("") && !password.equals("NOT_SET")) {
			m_password.set(password);
		}
	}

	public static boolean isAuthenticationRequired(HttpServletResponse response) {
		return m_password.get() != null;
	}

	public static boolean isUserAuthenticated(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String authorization = request.getHeader("Authorization");
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return false;
		}
		String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), "ISO-8859-1");
		return credentials.substring(credentials.indexOf(':') + 1).equals(m_password.get());
	}

	public static void sendAuthToClient(HttpServletResponse response) throws IOException {
		response.setHeader("WWW-Authenticate", "Basic realm=\"hp Toolbox\"");
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	}
}
