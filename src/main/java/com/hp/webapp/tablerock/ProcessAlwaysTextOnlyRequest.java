/*
 * Handles the form that turns a device's always-text-only view on or off for the requesting
 * client, then forwards to that device's text map page. doRequest runs three steps in order. It
 * reads the request into fields and looks up the device, then saves the checkbox state through
 * PersistenceManager, then builds the target in the inherited m_forwardPath buffer. Enumeration
 * and I/O exceptions are swallowed, so a failed lookup still goes on to the save and path steps.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessAlwaysTextOnlyRequest extends ComboDispatchee
    implements IToolBoxConstants
  {

  private HttpServletRequest m_request        = null;
  private HttpServletResponse m_response      = null;
  private String m_remoteHost                 = null;
  private String m_requestHeaders;
  private String m_queryString                = null;
  private String m_requestURI                 = null;
  private String m_propFilename;
  private ServletContext m_servletContext     = null;
  private HttpSession m_sessionContext        = null;
  private Device m_device                     = null; 
  private String alwaysTextOnlyCheckbox       = null;
  private String device;

  public void doRequest(HttpServletRequest request, HttpServletResponse response)
  { 
    try
    {
      try
      {
        // An EnumerationException here keeps whatever fields were already set, and processing
        // continues with the save.
        initializeParameters(request, response);
      }
      catch (EnumerationException ee)
      {
      }

      saveAlwaysTextOnlyParam();

      setForwardPath();

    }
    catch (IOException ioe)
    {
    }
  }

  private void initializeParameters(HttpServletRequest request,
                                    HttpServletResponse response)
    throws IOException, EnumerationException
  {
    m_request  = request;
    m_response = response;

    m_requestURI    = request.getRequestURI();
    m_remoteHost    = request.getRemoteHost();
    m_queryString   = request.getQueryString();

    m_sessionContext  = request.getSession();
    m_servletContext  = request.getSession().getServletContext();

    device  = request.getParameter("device");
    alwaysTextOnlyCheckbox = request.getParameter("alwaysTextOnlyCheckbox");

    // m_device is filled only when a device parameter is present; its localizationBaseName then
    // selects the string resources for this request.
    if (null  != device)
      m_device = getDevice(device);
            
    if (null  != m_device)
    {
      m_propFilename = (String)m_device.getElement ("localizationBaseName");
      setStringFactory(request, m_propFilename);
    }
  }

  private void saveAlwaysTextOnlyParam()
  {
    try
    {
      // A browser sends a checkbox only when it is ticked, so absence is stored as false and any
      // submitted value, whatever its text, is stored as true.
      if (null == alwaysTextOnlyCheckbox)
      {
        alwaysTextOnlyCheckbox = "false";
      }
      else
      {
        alwaysTextOnlyCheckbox = "true";
      }

      // Keyed by setting name, the device name as given in the request, and the client's remote
      // host; alwaysTextOnly is the same setting name InterfaceLinkTag looks up.
      PersistenceManager.SaveObject("alwaysTextOnly", 
                                    alwaysTextOnlyCheckbox, 
                                    device, 
                                    m_remoteHost);
    }

    catch( Exception ex )
    {
      // Save failures are printed and logged but not reported to the user; the forward path is
      // still built afterwards.
      System.out.println("Exception saving AlwaysTextOnly setting to persistence: " + ex.getMessage());
      LogFile.msg("Exception saving AlwaysTextOnly setting to persistence: " + ex.getMessage());
    }   	
  }

  private void setForwardPath()
  {
    String resourceURI = getResourceURI(true, 
                                        true, 
                                        true, 
                                        false);

    StringBuffer resourcePathBuffer = new StringBuffer().append("/")
                                                        .append(resourceURI);
                                  
    // This checks that the resource for the current request exists in the web application; the
    // forward target built below is a different page.
    boolean respResourceExists = doesResourceExistLocally(resourcePathBuffer, 
                                                          m_request.getSession().getServletContext());
                            
    if (!respResourceExists)
    {
      //Redirect to errorPage
      m_forwardPath.delete(0, m_forwardPath.capacity());         
      m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                   .append("&").append("message")
                   .append("=")
                   .append("res_err_file_not_found");

      // The error page receives the missing path as a request attribute rather than in its query
      // string.
      m_request.setAttribute("additionalInfo", resourcePathBuffer.toString());
    }
    else
    {
      // Deleting up to the capacity clears the whole buffer, because StringBuffer.delete clamps
      // the end index to the current length.
      m_forwardPath.delete(0, m_forwardPath.capacity());

      String contextPath = m_request.getContextPath();

      // With context path /app, address P1 and textMap=true, the finished path is
      // /app/controller/device/P1/DeviceTextMap.jsp?param=nouse&device=P1&textMap=true.
      m_forwardPath.append(contextPath).append("/") 
                   .append("controller").append("/") 
                   .append("device").append("/")
                   .append(m_device.getElement("address"));

      String textMapTag = m_request.getParameter("textMap");

      // With no textMap parameter, the path built so far is replaced by the error page;
      // m_returnType and the device attribute below are still set.
      if (null == textMapTag)
      {
        // should not get here
        m_forwardPath.delete(0, m_forwardPath.capacity());

        m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                     .append("&").append("message")
                     .append("=")
                     .append("res_err_file_not_found");

        m_request.setAttribute("additionalInfo", resourcePathBuffer);
      }
      else
      {
        m_forwardPath.append("/DeviceTextMap.jsp?param=nouse").append("&")
                     .append("device").append("=")
                     .append(m_device.getElement("address")).append("&")
                     .append("textMap").append("=")
                     .append(textMapTag);
      }

      m_returnType = 2;

      // Publishes the device address as the device request attribute, which InterfaceLinkTag falls
      // back to when no device parameter is present.
      m_request.setAttribute("device", m_device.getElement("address"));

    } 
  }
}
