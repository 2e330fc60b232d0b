/*
 * Applies the device polling master switch submitted from a device settings page, then forwards to
 * the page configured for the requested category and position. doRequest reads the request and
 * sends any switch change to the DevicePollingMasterSwitchObject held by the session's
 * DeviceManager. It then fills m_forwardPath with either that page or the error page. A request
 * naming no device raises EnumerationException, which doRequest turns into
 * handleResourceURI(true).
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessDeviceMasterSettings extends ComboDispatchee
  implements IHWEPConstants
{
  private HttpServletRequest m_request;
  private HttpServletResponse m_response;
 
  private String m_devName;
  private String m_position;
  private String m_category;
  private String m_pollingMasterSwitch;

  /**
   * The error branch runs only when handleMasterSwitchAction returns a message;
   * setPollingMasterSwitch returns null, so unless an exception occurs a found device ends in
   * constructForwardPath.
   */
  public void doRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, EnumerationException
  {
    boolean errorFound = false;

    try
    {
      initializeParameters(request, response);

      String errorMessage = null;

      //check the polling master switch
      if ((errorMessage = handleMasterSwitchAction()) != null) 
      {
        errorFound = true;
      }  

      if(errorFound)
      {
        processError(errorMessage);
      }
      else
      {
        constructForwardPath();
      }
    }
    catch (EnumerationException ee)
    {
      handleResourceURI(true);
    }
  }

  private void initializeParameters(HttpServletRequest request,
                                    HttpServletResponse response)
    throws IOException, EnumerationException
  {
    m_request  = request;
    m_response = response;

    m_queryString = request.getQueryString();
    m_category = request.getParameter("cat");
    m_position = request.getParameter("pos");
    m_devName  = request.getParameter("device");
           
    // fall back to the advDevice parameter
    if (null == m_devName)
    {
      m_devName = request.getParameter("advDevice");
    }

    if(null != m_devName)
    {
      m_device  = getDevice(m_devName);
      // The switch is read only when a device name is present; m_device and m_queryString are
      // fields inherited from ComboDispatchee.
      m_pollingMasterSwitch = request.getParameter("DevicePollingMasterSwitch");
    }
    else 
    {
      throw new EnumerationException("NoDevice");
    }
  }

  protected String handleMasterSwitchAction()
  {
    String errorMessage = null;

    //check the polling master switch
    if (m_pollingMasterSwitch != null)
    {
      // Exactly "1" turns polling on; any other submitted value, such as "0" or "", turns it off,
      // and an absent parameter leaves the setting unchanged.
      if (m_pollingMasterSwitch.equals("1"))
      {
        errorMessage = setPollingMasterSwitch(true);
      }
      else
      {
        errorMessage = setPollingMasterSwitch(false);
      }
    }

    return errorMessage;
  }

  protected void constructForwardPath()
  {
    m_forwardPath.delete(0, m_forwardPath.capacity());

    // Walks the device's SynthesizerAttribute layout by the cat and pos request values to reach
    // that position's JSP entry.
    PositionAttribute pa = (PositionAttribute)((CategoryAttribute)((LayoutAttribute)m_device.getElement("SynthesizerAttribute")).getElement(m_category)).getElement(m_position);
    String jspString = (String)pa.getElement("JSP");
    // Any encoded query in the configured JSP (%3F is an encoded question mark) is cut off and
    // replaced by this request's query string. For example, /dev/Set.jsp%3Ftab%3D1 becomes
    // /dev/Set.jsp?device=P1&cat=0&pos=0 when that is the request query.
    int endIndex = jspString.indexOf("%3F");
       if (endIndex != -1) jspString = jspString.substring(0,endIndex);
    m_forwardPath.append(jspString).append("?").append(m_queryString);

    m_request.setAttribute("device", m_device.getElement("address"));
  }

  protected void processError(String errorMessage)
  {
    m_forwardPath.delete(0, m_forwardPath.capacity());

    m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                 .append("&").append("message")
                 .append("=")
                 .append(errorMessage)
                 .append("&").append("device")
                 .append("=").append(m_device.getElement("address"));
  }
    
  private String setPollingMasterSwitch(boolean val)
  {
    String errorMessage = null;
    
    Client m_manager = (Client)m_request.getSession().getAttribute("DeviceManager");
    DevicePollingMasterSwitchManager dbm = (DevicePollingMasterSwitchManager)m_manager.getElement("DevicePollingMasterSwitchObject");
    Boolean bool = new Boolean(val);
    // Passes this handler as the event source, the device name as given in the request, and the
    // new value as a Boolean.
    dbm.elementChange(new ElementChangeEvent(this, m_devName, null, bool));

    return errorMessage;
  }

  
}
