/*
 * Routes every GET and POST by URI path. init runs once: it builds the shared setup, hands the
 * context's device table to a DeviceScrubber that is started at once, and sends a status query to
 * the Toolbox Manager. doGet and doPost then split the request URI on slashes and forward to the
 * resource named by the third segment. Requests with fewer than three segments go to the error
 * page instead. Both handlers share the same logic, and only their log prefixes differ.
 */
package com.hp.webapp.tablerock.dispatch;

import com.hp.webapp.tablerock.DeviceScrubber;
import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.ManagerQuery;
import com.hp.webapp.tablerock.UILink;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.Initializer;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.io.IOException;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DispatchServlet extends HttpServlet
implements IHWEPConstants, IDevKitConstants {

	/**
	 * Initialize global variables
	 */
	public void init() throws ServletException
	{
		ServletConfig mySConfig = getServletConfig();
		ServletContext myContext = getServletContext();
		Initializer init = new Initializer(mySConfig, myContext, null);
		// The device table is read from the context attribute after the Initializer is
		// constructed, and the same Map is passed to the scrubber.
		Map devTable = (Map)myContext.getAttribute("devContainer");
		DeviceScrubber ds = new DeviceScrubber(devTable);
		ds.start();

		new  UILink(getServletContext());

		// Register startup with the Toolbox Manager
		ManagerQuery mgrQry = new ManagerQuery("http://localhost:5225/" + "ToolboxManager" + "/deviceRegistry?Status=exists",true);
		mgrQry.sendRequestToToolboxManager(myContext);

	}

	/**
	 * Forwards the request to the resource named by the third URI path segment.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException,IOException {
		// This must run before any parameter is read, because the servlet API only applies the
		// encoding to parameters parsed after this call.
		request.setCharacterEncoding("UTF-8");
		String targetResource = "";
		String strWriteOut;
		String reqURI = request.getRequestURI();
		// StringTokenizer drops empty tokens, so the leading slash and any doubled slashes produce
		// no empty segments; for example, /app/dev1/Status.jsp/extra gives four tokens and
		// forwards to /Status.jsp.
		StringTokenizer strTok = new StringTokenizer(reqURI,  "/");

		/*
		 Dispatch page accordingly 
		 [0] contextname
		 [1] moniker
		 [2] target Resource
		 [3] Other params
		 */
		if (strTok.countTokens() >= 3)
		{
			strTok.nextToken();
			strTok.nextToken();
			// Only the third segment is used and any later segments are ignored, while the
			// original request parameters stay available to the forwarded resource.
			targetResource = strTok.nextToken();
			try{
				request.getRequestDispatcher("/" + targetResource).forward(request, response); 
			}
			catch(ServletException e)
			{
				// Forward failures are logged and swallowed, so the container sees no exception
				// and the response is left in whatever state the failed forward left it.
				strWriteOut = "DispatchServlet doGet: ServletException: " + e.toString();
				DebugOutput.println(strWriteOut,1);
				LogFile.msg(strWriteOut);
			}
			catch(IOException e)
			{
				strWriteOut = "DispatchServlet doGet: IOException: " + e.toString();
				DebugOutput.println(strWriteOut,1);
				LogFile.msg(strWriteOut);
			}
		}
		/*
		 Dispatch error page if param match was not found
		 */
		else
		{
			// With fewer than three segments, as in /app/dev1, the error page gets a fixed 404
			// message key and the full URI as the additionalInfo attribute; unlike the forward
			// above, a failure here is not caught and reaches the container.
			targetResource = "/ErrorPage.jsp"+"?param=nouse";
			targetResource += "&"+"message"+"="+"res_err_http_404_not_found"; 
			request.setAttribute("additionalInfo",reqURI);
			request.getRequestDispatcher(targetResource).forward(request, response); 
		}
	}

	/**
	 * Forwards the request to the resource named by the third URI path segment.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException,IOException {

		// This uses the same routing as doGet, so a change to either method should be made in
		// both.
		request.setCharacterEncoding("UTF-8");
		String targetResource = "";
		String strWriteOut;
		String reqURI = request.getRequestURI();
		StringTokenizer strTok = new StringTokenizer(reqURI,  "/");

		// Dispatch page accordingly
		if (strTok.countTokens() >= 3)
		{
			strTok.nextToken();
			strTok.nextToken();
			targetResource  = strTok.nextToken();
			try{
				request.getRequestDispatcher("/" + targetResource).forward(request, response); 
			}
			catch(ServletException e)
			{
				strWriteOut = "DispatchServlet doPost: ServletException: " + e.toString();
				DebugOutput.println(strWriteOut,1);
				LogFile.msg(strWriteOut);
			}
			catch(IOException e)
			{
				strWriteOut = "DispatchServlet doPost: IOException: " + e.toString();
				DebugOutput.println(strWriteOut,1);
				LogFile.msg(strWriteOut);
			}
		}
		// Dispatch error page if param match was not found
		else
		{
			targetResource = "/ErrorPage.jsp"+"?param=nouse";
			targetResource += "&"+"message"+"="+"res_err_http_404_not_found"; 
			request.setAttribute("additionalInfo",reqURI);
			request.getRequestDispatcher(targetResource).forward(request, response); 
		}

	}

}
