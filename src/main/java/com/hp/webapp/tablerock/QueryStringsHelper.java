package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.IConstants;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.pml.SNMPException;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * This class is a helper to operate on the DeviceToolbox buttons. It allows to check if a printer's Jetdirect
 * supports DeviceToolbox query strings.
 *
 */
public class QueryStringsHelper implements IConstants, IDevKitConstants, IHWEPConstants
{
  private Device      m_device     = null;  // this is the device currently managed by DeviceToolbox.
  private String      m_serverPort = null;
  private String      m_contextPath = null;

  // this is the UI configuration (File).
  private UIConfig    m_uic = null;

  // this list should hold the JetDirects that support DeviceToolbox.
  private String      m_supportedJetDirects = null;

  /**
   * Constructor.
   *
   * @param device
   * @param serverPort
   * @param contextPath
   */
  QueryStringsHelper(Device device, String serverPort, String contextPath)
  {
    m_device = device;
    m_serverPort = serverPort;
    m_contextPath = contextPath;

    // get reference to the UI Configuration attribute.
    m_uic = (UIConfig) m_device.getElement("UIConfigurationAttribute");

    // get the list of JetDirects that support DeviceToolbox.
    if (m_uic != null)
      m_supportedJetDirects = m_uic.getConfigurationValue("QueryStringsSupportedJetDirects");
    else
    {
      DebugOutput.println("QueryStringsHelper.QueryStringsHelper(): Could not get supported JetDirects list from UI configuration file", 5);
      m_supportedJetDirects = null;
    }
  }


  /**
   * Returns true if the device's Jetdirect supports DeviceToolbox query strings.
   *
   * @return boolean    true if it supports, false if not or if the device could not be queried.
   */
  public boolean isQueryStringCapableJetDirect()
  {
    String sDescr = null;

    try
    {
      SnmpHelper.init( (String) m_device.getElement("address"));
      sDescr = SnmpHelper.getObject("1.3.6.1.2.1.1.1.0");
      SnmpHelper.release();
    }
    catch (SNMPException exc)
    {
      // this might happen with SNMPv1 Jetdirects.
      DebugOutput.println("QueryStringsHelper: isQueryStringCapableJetDirect(): Fail trying to communicate SNMPv1 with Jetdirect", 3);
      DebugOutput.println("Exception: " + exc.getMessage(), 3);
      return false;
    }

    return checkJDSupport(sDescr);
  }


  /**
   * Returns the base path to the DeviceContent.jsp for the specified device.
   * This method URL-encodes the resulting string, as needed for the
   * DeviceToolbox Query-String ButtonAction attribute.
   *
   * @return String    The encoded base path to the DeviceContent.jsp for the specified Device, or null on error.
   */
  public String mountButtonActionPath()
  {
    StringBuffer  sbReturn = new StringBuffer();

    try
    {
      // this is the value for the ButtonAction attribute.
      // first, append the IP address and the Port.
      // without a device, point to ToolBox.jsp instead.
      if ( null == m_device )
      {
        sbReturn.append("http://").append(InetAddress.getLocalHost().getHostAddress()).append(":").append(m_serverPort).append(m_contextPath).append("/ToolBox.jsp?param=nouse");
      }
      else
      {

        sbReturn.append("http://").append(InetAddress.getLocalHost().getHostAddress()).append(":").append(m_serverPort);
        sbReturn.append(m_contextPath).append("/").append("controller").append("/").append("proxy").append("/").append((String) m_device.getElement("address")).append("/DeviceContent.jsp?param=nouse");
        // append the DeviceIPAddress in which DeviceCenter will do the redirect to.
        sbReturn.append("&").append("device").append("=").append((String) m_device.getElement("address"));
        // append the Pane id in which the DeviceCenter will launch the DeviceToolbox.
        sbReturn.append("&").append("cat").append("=").append("0");

        // append the position number.
        sbReturn.append("&").append("pos").append("=").append("0");
      }
    }
    catch (Exception exc)
    {
      DebugOutput.println("ProxyDispatchee: " + "mountButtonActionPath() : Could not create ButtonAction path.", 5);
      DebugOutput.println("Exception: " + exc.getMessage(), 5);
      return null;
    }

    return URLEncoder.encode(sbReturn.toString());
  }


  /**
   * This will add Parameters to a basepath.
   * This is the usual approach for doing GET request.
   * This method encodes the parameter value.
   *
   * @param String sBasePath : the actual path.
   * @param String sParam : the parameter string that will be added into the QueryString.
   * @param String sValue : the parameter value, not yet encoded.
   * @return String : the sBasePath + the parameters encoded properly.
   */
  private String addParameter(String sBasePath, String sParam, String sValue)
  {
    String sEncondedValue = URLEncoder.encode(sValue);
    StringBuffer sbPath = new StringBuffer();

    if (-1 == sBasePath.indexOf("?")) // if it does not have a query string, create it.
    {
      sbPath = (sbPath.append(sBasePath).append("?")).append(sParam).append("=").append(sEncondedValue);
    }
    else
      sbPath = ((sbPath.append(sBasePath).append("&")).append(sParam).append("=")).append(sEncondedValue);
    return sbPath.toString();
  }


  /**
   * This method check if the Jetdirect supports DeviceToolbox Query-Strings.
   *
   * @param  String sysDescr   The sysDescr value read from the device.
   * @return boolean           true if the device supports DeviceToolbox Query-Strings false if not and if any error occurs.
   */
  private boolean checkJDSupport(String sysDescr)
  {
    boolean isJetDirectSupported = true;

    try
    {
      if (null == sysDescr)
      {
        return false; // if we couldnt get the sysDescr, we cannot tell the support.
      }
      else
      {
        StringTokenizer strToken = null;
        String sLine = null;

        // split the sysDescr into comma separated entries and look for
        // the one starting with "EEPROM".
        strToken = new StringTokenizer(sysDescr, ",");
        while ((strToken.hasMoreTokens()) && (null == sLine))
        {
          sLine = strToken.nextToken().trim();
          if (! (sLine.startsWith("EEPROM")))
          {
            sLine = null; // this is not the line we are looking for.
          }
        }
        // at this point, we should have the Line with the EEPROM version,
        // e.g. "EEPROM K.yy.zz" with K = firmware revision, yy = Major revision, zz = minor revision.
        // We only check the firmware revision and the Major revision.
        strToken = new StringTokenizer(sLine, " ");
        if  (strToken.hasMoreTokens())
        {
          strToken.nextToken(); // EEPROM string
          sLine = strToken.nextToken(); // EEPROM version number.

          strToken = new StringTokenizer(sLine, ".");

          if  (strToken.hasMoreTokens())
          {
            sLine = strToken.nextToken(); // firmware revision, e.g. "B" in "EEPROM B.20.07"
            String sKey1 = sLine;
            sLine = strToken.nextToken(); // Major revision number, e.g. "20" in "EEPROM B.20.07"
            String sKey2 = sLine;

            // check the revision against the configured list.
            if (! (isJetDirectSupported(sKey1, sKey2)))
            {
              isJetDirectSupported = false;
            }
          }
          else
            isJetDirectSupported = false; // cannot get any information.
        }
        else
          isJetDirectSupported = false; // cannot get any information.
      }
    }
    catch (Exception exc)
    {
      DebugOutput.println("QueryStringsHelper.checkJDSupport(): " + exc.getMessage(), 5);
      return false;
    }

    return isJetDirectSupported;
  }


  /**
   * Verify if the settings in the Jetdirect supports DeviceToolbox Query Strings.
   * This verification is based on the information already stored in the UI configuration.
   *
   * @param String sKey1: information associated with the revision of the firmware.
   * @param String sKey2: information associated with the Major revision of the firmware.
   *
   * @return boolean: true if it supports DeviceToolbox, false if not.
   */
  private boolean isJetDirectSupported(String sKey1, String sKey2)
  {
    if (m_supportedJetDirects != null) // this needs to be not null.
    {
      if ( m_supportedJetDirects.indexOf(sKey1 + "." + sKey2) != -1)
        return true; // We found the Jetdirect firmware revision that supports DeviceToolbox.
      else
        return false;
    }
    else
    {
      DebugOutput.println("QueryStringsHelper.checkJetDirectSupported(): " + "m_supportedJetDirects is null !", 5);
      return false; // could not find any information about supported/non-supported Jetdirects.
    }
  }
}
