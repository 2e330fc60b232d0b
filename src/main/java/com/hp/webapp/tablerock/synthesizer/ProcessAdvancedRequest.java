package com.hp.webapp.tablerock.synthesizer;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.DeviceAttributeContextManager;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.PositionAttribute;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;
import com.hp.webapp.tablerock.dispatch.DeviceSecurityManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * class ProcessAdvancedRequest - This class processes the incoming
 * advanced HTTP request to a device (through the gateway) web server.
 */
public class ProcessAdvancedRequest extends ComboDispatchee
{
	/**
	 * HttpServletRequest object
	 */
	private HttpServletRequest m_request;

	/**
	 * HttpServletResponse object
	 */
	private HttpServletResponse m_response;

	/**
	 * Remote host name
	 */
	private String m_remoteHost;

	/**
	 * Request headers
	 */
	private String m_requestHeaders;

	/**
	 * Query String
	 */
	private String m_queryString;

	/**
	 * Servlet context object
	 */
	private ServletContext m_servletContext;

	/**
	 * HttpSession context object
	 */
	private HttpSession m_sessionContext;

	/**
	 * Synthesizer Name
	 */
	private String m_synthesizer;

	/**
	 * Device object
	 */
	private Device m_device;

	/**
	 * Device request path
	 */
	private String m_deviceRequest;

	private String m_urlType;

	/**
	 * Position number within the selected category
	 */
	private String m_position;

	/**
	 * Synthesizer category number
	 */
	private String m_category;

	/**
	 * Menu number
	 */
	private String m_menu;

	/**
	 * Alternate Content flag
	 */
	private String m_altContent = null;

	private String m_propFilename;

	private String m_EWSAuthorized = null;

	private Attribute m_currentAttrib;

	/**
	 * Default Constructor
	 */
	public ProcessAdvancedRequest()
	{
	}

	/**
     * Constructs a local FilePath and forwards the request to the
     * constructed path based on passed request parameters.
     *
     * @param request the HttpServletRequest object
     * @param response the HttpServletResponse object
     *
     * @exception ServletException, IOException, EnumerationException
	 */
	public void doRequest(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException, EnumerationException
	{
		try
		{
        	initializeParameters(request, response);
        }
        catch (IOException e)
        {
			m_forwardPath.delete(0, m_forwardPath.capacity());

			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
						.append("&")
				   		.append("message").append("=")
				   		.append(e.getMessage());
				   		
            m_request.setAttribute("additionalInfo", request.getParameter("device"));
            LogFile.msg("dorequest: "+e.toString());
            return;
        }

        boolean isV3CredRequired = configDeviceCommunication(request, response, m_device);
        if (!isV3CredRequired) {
    		DeviceSecurityManager.parseRequest(request, m_device);

    		// authenticate when required, otherwise check access to the category
    		if(DeviceSecurityManager.isAuthenticationRequired(response))
    		{
    			if (DeviceSecurityManager.isUserAuthenticated(request,response))
    			{
    				continueProcessingPage(m_deviceRequest);
    			}
    			else
    			{
    				DeviceSecurityManager.sendAuthToClient(response);
    			}
    		}
    		else if (hasAccess())
   			{
           		continueProcessingPage(m_deviceRequest);
   			}
   			else
   			{
           			m_forwardPath.delete(0, m_forwardPath.capacity());

           			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
           					.append("&")
           					.append("message").append("=")
           					.append("res_err_http_401_unauthorized");
           			m_request.setAttribute("additionalInfo", null);
           			m_returnType = 1;
   			}
        }
	}
    /**
     * Determines whether or not the menu or any other affected resources
     * are locked or not.
     * @return false if the category uses PasswordLookup and the device has a
     * security password set; true otherwise.
    */
    private boolean hasAccess()
    {
		if (m_device == null)
			return true;

    	CategoryAttribute category = (CategoryAttribute)((LayoutAttribute)m_device.getElement("SynthesizerAttribute")).getElement(m_category);

	    String passLookup = (String)category.getElement("PasswordLookup");
    	boolean hasAccess = true;

    	if (passLookup != null)
    	{
		    //try to open the connection to the device
       		Attribute dynamicData = (Attribute)m_device.getElement("DeviceLanguageAttribute");

            if (dynamicData != null )
            {
		        dynamicData.update("Complete",(String)m_device.getElement("EWSSecurityInfo"));

                String password = (String)dynamicData.getElement("SecurityPassword");

		        if (password != null && !password.equals("") && !password.equals("NOT_SET"))
                    hasAccess = false;
            }
            else
            {
                DebugOutput.println("ProcessAdvancedRequest: hasAccess(): dynamicData is null", 5);
            }
    	}

    	return hasAccess;
    }

    /**
     * Builds the forward path and, unless processing is skipped, posts to
     * or gets from the device depending on the request method.
     * @param pageName the device request page
     */
    private void continueProcessingPage(String pageName) throws ServletException, IOException, EnumerationException
    {
        if (!constructForwardPath())
        {
            if (m_request.getMethod().equals("POST"))
                postToDevice(pageName);
            else
                getFromDevice(pageName);
        }
    }

  /**
   * Initialize request, response, remotehost info. The query string etc.
   * @param request
   * @param response
   */
     private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException
     {
       m_request = request;
       m_response = response;
       m_remoteHost = m_request.getRemoteHost();
       m_queryString = request.getQueryString();
       m_sessionContext = m_request.getSession();
       m_servletContext = m_request.getSession().getServletContext();
       m_synthesizer = m_request.getParameter("synthesizer");
       String encodedDevIP = m_request.getParameter("advDevice");
       if(encodedDevIP == null)
           encodedDevIP = m_request.getParameter("device");
	   m_deviceRequest = m_request.getParameter("devRequest");
	   m_urlType = m_request.getParameter("urlType");
       m_EWSAuthorized = (String)request.getSession().getAttribute("PasswordLookup");
       m_EWSAuthorized = (String)request.getSession().getAttribute("PasswordLookup");
	   m_category = m_request.getParameter("cat");
       m_position = m_request.getParameter("pos");
       m_menu = m_request.getParameter("menu");
       if((m_menu != null) && (m_menu.equals("null")))
			m_menu=null;
       m_altContent = m_request.getParameter("altContent");
       if(encodedDevIP != null)
           {
               m_device = getDevice(encodedDevIP);

            String layoutParam = m_request.getParameter("layout");
    		String advDeviceParam = m_request.getParameter("advDevice");

    		if (layoutParam == null && advDeviceParam == null)
               m_currentAttrib =(LayoutAttribute)m_device.getElement("LayoutAttribute");
    		else
    		  m_currentAttrib = (LayoutAttribute)m_device.getElement("SynthesizerAttribute");
	    }

     	if(m_device != null)
		{
			m_propFilename = (String)m_device.getElement("localizationBaseName");

			setStringFactory(m_request,m_propFilename);
		}

		m_response.setHeader("Cache-Control", "public, max-age=3600");
     }

    /**
    *	Constructs a path String containing path + query String
    *   of the local filesystem based resource.
    *
    * @returns boolean true if further processing should be skipped, false otherwise
    *
    * @throws ServletException, IOException
	 */
	private boolean constructForwardPath() throws ServletException, IOException
	{
    	boolean skipProcessing = false;

    	m_forwardPath.delete(0, m_forwardPath.capacity());

    	if(m_device == null)
    	{
     		try
     		{

     			String resourceURI = getResourceURI(false);

     			String baseProductURI = (String)m_device.getElement("baseProductURI");

        		if(!doesResourceExistLocally(new StringBuffer("/").append(baseProductURI).append(resourceURI), m_servletContext))
        		{
         			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                           			.append("&")
            						.append("message").append("=").append("res_err_invalid_device_request");
        		}
     		}
     		catch(EnumerationException ee)
     		{
     			m_forwardPath.delete(0, m_forwardPath.capacity());

         		m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                				 .append("&")
                				 .append("message").append("=")
                				 .append("res_err_invalid_device_request");
     		}
     		skipProcessing = true;
    	}
    	else if(m_deviceRequest == null)
     		{
         		StringBuffer synthesizerPath = new StringBuffer("/" + m_synthesizer);

	 			if(!doesResourceExistLocally(synthesizerPath, m_servletContext))
	 			{
	     			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
	                   			.append("&")
	           					.append("message").append("=")
	           					.append("res_err_file_not_found")
	           					.append("&")
	           					.append("device").append("=")
	           					.append(m_device.getElement("address"));

	         		m_request.setAttribute("additionalInfo", synthesizerPath);
	 			}
	 			else
	 				m_forwardPath.append(synthesizerPath).append("?").append(m_queryString);
	 			skipProcessing = true;
     		}
     		else
     		{
     			String baseProductURI = (String)m_device.getElement("baseProductURI");

         		StringBuffer synthesizerPath = new StringBuffer("/" + m_synthesizer);

    			if(doesResourceExistLocally(synthesizerPath, m_servletContext))
     			{
            		m_forwardPath.append("?")
            					.append("device").append("=").append(m_device.getElement("address"));

    		        	      //handle synthesizer processing.
		                   if ((m_category == null)&&(m_position == null)&&(m_menu==null))
			                   {
			                      m_forwardPath.append("&").append("cat").append("=").append("0");
                                m_forwardPath.append("&").append("pos").append("=").append("0");
                                m_forwardPath.append("&").append("menu").append("=").append("0");
			                   }
                               else if (m_category != null)
                               {
				                   if ( m_position == null)
	               		           {
                                       if (m_menu != null)
                                       {
                                          //Category selected but position number not found
				                          m_forwardPath.append("&").append("cat").append("=").append(m_category).append("&").append("pos").append("=").append("0");
                                          m_forwardPath.append("&").append("menu").append("=").append(m_menu);
                                       }
                                       else
                                       {
  				                          m_forwardPath.append("&").append("cat").append("=").append(m_category).append("&").append("pos").append("=").append("0");
                                          m_forwardPath.append("&").append("menu").append("=").append("0");
                                       }

			                       }
			                       else
			                       {
                                      if (m_menu == null)
                                      {
				                              m_forwardPath.append("&").append("cat").append("=").append(m_category).append("&").append("pos").append("=").append(m_position);
                                              m_forwardPath.append("&").append("menu").append("=").append("0");
                                      }
                                      else
                                      {
                                              m_forwardPath.append("&").append("cat").append("=").append(m_category).append("&").append("pos").append("=").append(m_position);
                                              m_forwardPath.append("&").append("menu").append("=").append(m_menu);
                                      }

                                      if(m_altContent != null)
                                          { // alternate content
                                             m_forwardPath.append("&").append("altContent").append("=").append(m_altContent);
                                          }
                                     }
                               }

		                   m_request.setAttribute("device", m_device.getElement("address"));
     				skipProcessing = false;
     			}
     			else
     			{
	     			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
	                			.append("&")
	        					.append("message").append("=").append("res_err_file_not_found")
	        					.append("&")
	        					.append("device").append("=")
	        					.append(m_device.getElement("address"));
	 				m_request.setAttribute("additionalInfo", synthesizerPath);
     				skipProcessing = true;
     			}
    	}

    	return skipProcessing;
	}


	/**
     * function that enables posting to the devices through the gateway.
     * @param pageName
     */
	private void postToDevice(String pageName)
	{
		// initialize the HashMap for passing parameters to native device
		HashMap map = new HashMap();

		// Add the path of the jsp page this parameter list is generated from.
		map.put("synthPageName", pageName);

		// put all the request parameters received, except those in the query string
		String key, value;
		String query = m_request.getQueryString();

		for(Enumeration e = m_request.getParameterNames(); e.hasMoreElements();)
		{
			key = (String)e.nextElement();

			value = m_request.getParameter(key);

			if(query == null || query.indexOf(key + "=" + value) == -1)
				map.put(key, value);
		}

		// Getting the cached device language attribute from the session
		Attribute da = (Attribute)m_device.getElement("DeviceLanguageAttribute");

		//set the values for the post request
		if(da.setMultipleElements(map))
		{
			Boolean prototypeUI;

			prototypeUI = null;

			String updateMode;

			if (m_urlType != null && m_urlType.equals("POST_ONLY"))
					updateMode = "NoUpdate";
			else
					updateMode = "Complete" ;

			boolean status = da.update(updateMode,(String)((PositionAttribute)((CategoryAttribute)m_currentAttrib.getElement(m_category)).getElement(m_position)).getElement("xmlURL"));

			if (status)
				m_request.setAttribute("deviceResponse", da.duplicate());
		}
		else
		{
			processError(da);
		}

		m_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
		m_response.setHeader("Cache-Control", "no-cache");
		m_response.setHeader("Pragma", "no-cache");
	}

	/**
     * function that enables getting from the devices through the gateway.
     * @param pageName
     */
	private void getFromDevice(String pageName)
	{
			boolean status = true;
   			Attribute da = (Attribute)m_device.getElement("DeviceLanguageAttribute");
		if(!pageName.equals(""))
		{
			String updateMode;
			Boolean prototypeUI;

			prototypeUI = null;

			if (m_urlType != null && m_urlType.equals("POST_ONLY"))
					updateMode = "NoUpdate";
			else
					updateMode = "Complete" ;

			status = da.update(updateMode, pageName);

			prototypeUI = (Boolean)m_device.getElement("prototypeUI");

			if(prototypeUI == null)
				prototypeUI = Boolean.FALSE;

			if(prototypeUI || status)
			{
				m_request.setAttribute("deviceResponse", da.duplicate());
				m_forwardPath.append("&").append("devResponse").append("=").append("deviceResponse");
			}
			else
			{
				//return error here
				processError(da);
			}
		}
		else
		{
				m_request.setAttribute("deviceResponse", da.duplicate());
    			m_forwardPath.append("&").append("devResponse").append("=").append("deviceResponse");
    	}
		m_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
		m_response.setHeader("Cache-Control", "no-cache");
		m_response.setHeader("Pragma", "no-cache");
	}


	/**
     * Builds the error page path from the last error of the attribute.
     * @param da
     */
	private void processError(Attribute da)
	{
		m_forwardPath.delete(0, m_forwardPath.capacity());

		String strError = da.getLastError();
   		String ErrorPageTitle = ((StringFactory)m_request.getSession().getAttribute("GlobalStrings")).getString("res_err_v2");

		if (strError == null)
		{
			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
   						.append("&")
   						.append("message").append("=")
   						.append("res_err_unknown")
   						.append("&")
   						.append("device").append("=")
   						.append(m_device.getElement("address"));
   	 		m_request.setAttribute("additionalInfo",ErrorPageTitle);
		}
		else
		{

			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
	 					.append("&")
	 					.append("message").append("=").append(strError)
	 					.append("&")
	 					.append("device").append("=").append(m_device.getElement("address"));
       		m_request.setAttribute("additionalInfo",ErrorPageTitle);
		}
	}

	/**
	 * Return the resourceURI pertaining to an URL request.
	 * @return String
	 * @exception IOException, EnumerationException
	 */
	 private String getResourceURI(boolean isLocalRequest) throws IOException, EnumerationException
	 {
     			String path;

     			String encodedDevIP;

				StringBuffer requestURL = m_request.getRequestURL();

    			path = requestURL.toString();

       	        StringTokenizer requestTokenizer = new StringTokenizer(path, "/");

				// skip the leading URL segments up to the device token
       	        requestTokenizer.nextToken();
       	        requestTokenizer.nextToken();
       	        requestTokenizer.nextToken();
               	requestTokenizer.nextToken();
       	        requestTokenizer.nextToken();
               	encodedDevIP = requestTokenizer.nextToken(); // Encoded Device IP

               	if(m_device == null)
               	    m_device = getDevice(encodedDevIP);

      	        StringBuffer resourceURI = new StringBuffer("");
				int i =1;
				while(requestTokenizer.hasMoreTokens())
				{
	        		resourceURI.append("/").append(requestTokenizer.nextToken());
				}

				StringBuffer strQuery = new StringBuffer("");

				if(isLocalRequest)
				{
	                if(m_queryString != null)
	                 strQuery.append("?").append(m_queryString);
				}

				return resourceURI.append(strQuery).toString();

 	 	}



    /**
     * Checks whether the device communication requires SNMPv3 credentials.
     * If so, stores the current request information and sets the forward
     * path to the SNMPv3 authentication link.
     *
     * @param device
     * @return true if type of device communication is SNMPv3
     */
    private boolean configDeviceCommunication(HttpServletRequest request, HttpServletResponse response, Device device) throws ServletException, IOException {
        boolean isV3CredRequired = false;

        DeviceAttributeContextManager dacm = new DeviceAttributeContextManager(request, device);
        String contextPath = request.getContextPath();

        if (dacm.isSNMPv3Required()) {
	        dacm.setPrevRequestInfo();
	        String redirectToLink = contextPath + dacm.getSNMPv3AuthenticationLink();
            m_forwardPath.delete(0, m_forwardPath.capacity());
    		m_forwardPath.append(redirectToLink);
    		m_returnType = 2;
            isV3CredRequired = true;
        }

        return isV3CredRequired;
    }
}
