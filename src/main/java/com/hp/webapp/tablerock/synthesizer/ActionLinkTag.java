/*
 * Custom JSP tag that prints a controller link for the advanced device view. It looks up the
 * device named by the advDevice request parameter through the session's DeviceManager. It then
 * copies the device address and the cat, pos, menu, devRequest and urlType request parameters into
 * a query string and prints it. When a needed value is missing, it prints an empty line, and a
 * lookup failure also includes an error fragment.
 */
package com.hp.webapp.tablerock.synthesizer;

import com.hp.webapp.tablerock.IHWEPConstants;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

public class ActionLinkTag extends TagSupport 
	implements IHWEPConstants, IDevKitConstants {
	
	
	/* Private Members variables */
	private String m_baseServerURI;
	/**
	 * These per-request values are refilled on each doStartTag only when the device is found;
	 * m_actionLink alone is reset on every call.
	 */
	private String m_devName;
	private Device m_currentDevice;
	private String m_deviceParam;
	private String m_catParam;
	private String m_posParam;
	private String m_menuParam;
	private String m_actionLink;
	private String m_devRequest;
	private String m_urlType;
	
	public ActionLinkTag() {
		super();
	}

	public int doStartTag() {
		// The link is cleared first, so a reused tag instance prints an empty link whenever the
		// device or a required parameter is absent.
		m_actionLink = "";
		m_devName = super.pageContext.getRequest().getParameter("advDevice");

		if(m_devName != null){
			
			try{
				m_currentDevice = (((DeviceEnumerator)(super.pageContext.getSession().getAttribute("DeviceManager"))).getDevice(m_devName));
				if (m_currentDevice != null) {
					// The link carries the device's address element, not the device name taken
					// from the request.
					m_deviceParam = (String)(m_currentDevice.getElement("address"));
					m_catParam = super.pageContext.getRequest().getParameter("cat");
					m_posParam = super.pageContext.getRequest().getParameter("pos");
					m_menuParam = super.pageContext.getRequest().getParameter("menu");
					//init the devRequest string
					m_devRequest = (String)super.pageContext.getRequest().getParameter("devRequest");
					m_urlType = (String)super.pageContext.getRequest().getParameter("urlType");;
					if (null == m_urlType)
					{
						m_urlType = "GET_POST";
					}
		
					String JSPName = "Advanced.jsp";
					String textMap = "";
					String textMapType = super.pageContext.getRequest().getParameter("textMap");
					// A textMap parameter switches the target to DeviceTextMap.jsp and appends two
					// pairs after urlType; for example, textMap=x adds &textMap=x&layout=adv.
					if (textMapType != null)
					{
						textMap = "&"+"textMap"+"="+textMapType+"&"+"layout"+"=adv";
						JSPName = "DeviceTextMap.jsp";
					}
					DebugOutput.println("JSPName = "+JSPName, 5);
					// All four values must be present, while devRequest is not checked and urlType
					// already has its default.
					if( (m_deviceParam !=null) && (m_catParam !=null) && (m_posParam !=null) && (m_menuParam !=null) ) 
					{
		
						m_actionLink = "servlet." + "controller" + "?" + 
						"synthesizer" + "=" + JSPName + "&" + 
						"advDevice" + "=" + m_deviceParam + "&" + 
						"cat" + "=" + m_catParam + "&" +
						"pos" + "=" + m_posParam + "&" + 
						"menu" + "=" +m_menuParam + "&" +
						"devRequest" + "=" + m_devRequest + "&" +  
						"urlType" + "=" + m_urlType + textMap;
						
					}
				}
			}
			catch(EnumerationException e) {
				// On lookup failure the link stays empty, an error fragment is included, and any
				// error from that include is ignored.
				LogFile.msg("ActionLinkTag: EnumerationException"+ e.toString());
				try {
					super.pageContext.include("/" + "/ErrorPageInclude.jsp?param=nouse" + "&" + "message" + "=" + "res_err_v1"); 
				}
				catch (Exception ex) {
					// not much we can do besides return a blank value
				}
			}
				
		}
		
		try {
			// This runs on every path, so the page gets exactly one line, which is empty when no
			// link was built.
			super.pageContext.getOut().println( m_actionLink);
		}
		catch (Exception e) {	
			String exMsg = "Exception writing Action Link: " + e.getMessage();
			DebugOutput.println(exMsg, 5);
			LogFile.msg(exMsg);
		}	
		// The value 1 is Tag.EVAL_BODY_INCLUDE, so the tag body is rendered after the link.
		return 1;
	}
	
	public int doAfterBody() {
		return 5;
	}	
}
