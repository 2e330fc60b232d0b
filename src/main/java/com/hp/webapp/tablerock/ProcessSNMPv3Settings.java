/*
 * Handles a submitted SNMPv3 credentials form for one device and picks where the request goes
 * next. doRequest must call initializeParameters before determineSNMPv3SettingsInfo, because the
 * latter reads the request, device and credential fields that the former sets. If any credential
 * was sent empty, the user goes back to the authentication page with an error flag. Otherwise the
 * credentials are written as a temporary SNMPv3 preferences XML, keyed by device address, through
 * PersistenceManager. The device's map attribute is then tested, the next page is chosen from the
 * result, and the XML is deleted again.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.pml.PrinterObjectAttributeException;
import com.hp.webapp.tablerock.devkit.pml.SNMPAttribute;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessSNMPv3Settings extends ComboDispatchee implements IAlertsConstants
{
    private ServletContext m_servletContext;
    protected ClientAlerts clientAlerts;
    private String m_SNMPv3AuthenticationJSPFile;
    private String m_SNMPv3SelectDeviceJSPFile;
    private String m_SNMPv3User;
    private String m_SNMPv3AuthenticationPass;
    private String m_SNMPv3PrivacyPass;
    private Device m_device;
    private HttpServletRequest m_request;
    private HttpServletResponse m_response;
    private String m_deviceAddress;

    public ProcessSNMPv3Settings()
    {
    }

    /**
     * ClientAlerts comes from the servlet context, so it stays null if no such attribute exists;
     * the no-argument constructor leaves both fields null.
     */
    public ProcessSNMPv3Settings(ServletContext servletContext)
    {
        m_servletContext = servletContext;
        clientAlerts = (ClientAlerts)m_servletContext.getAttribute("ClientAlerts");
    }

    public void doRequest(HttpServletRequest request, HttpServletResponse response)
        throws EnumerationException, IOException
    {
        initializeParameters(request, response);
        determineSNMPv3SettingsInfo();


    }


    private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException
    {
        m_request = request;
        m_response = response;
        // A parameter that is absent gives null, which the blank check below does not reject; only
        // a value sent as an empty string fails that check.
        m_SNMPv3User = request.getParameter("Username");
        m_SNMPv3AuthenticationPass = request.getParameter("AuthenticationPassword");
        m_SNMPv3PrivacyPass = request.getParameter("PrivacyPassword");
        // The device named by osDev supplies the address that keys both the stored XML and every
        // redirect URL built below.
        m_device = getDevice(request.getParameter("osDev"));
        m_deviceAddress = (String)m_device.getElement("address");


    }

    public void determineSNMPv3SettingsInfo()
    {
        StringBuffer forwardPath;
        SNMPAttribute mapAtt ;

        String baseProdURI = (String)m_device.getElement("baseProductURI");
        // The context path is rebuilt from the first URI segment, so "/app/controller/x" yields
        // the token "app" and contextPath "/app".
        StringTokenizer tokens = new StringTokenizer(m_request.getRequestURI().toString(),"/");
        String tmp = tokens.nextToken();
        String contextPath = new StringBuffer().append("/").append(tmp).toString();

    
        // For example, Username="" with both passwords filled takes this branch, while a request
        // missing Username entirely does not.
        if ((m_SNMPv3User != null && m_SNMPv3User.equals("")) || (m_SNMPv3PrivacyPass != null &&m_SNMPv3PrivacyPass.equals("")) || (m_SNMPv3AuthenticationPass != null && m_SNMPv3AuthenticationPass.equals("")) )  
        {
            StringBuffer newPath = new StringBuffer();
            newPath.append(contextPath).append("/").append("controller").append("/").append("SNMPv3Authentication").append("/").append(m_deviceAddress);
          
            newPath.append("?").append("SNMPv3Authentication").append("=").append("SNMPv3Authentication.jsp").append("&").append("osDev").append("=").append(m_deviceAddress);
            newPath.append("&").append("SNMPv3SettingsError").append("=").append("true");
            // The forward path buffer is inherited and may hold an earlier value; deleting up to
            // its capacity clears it, because StringBuffer.delete stops at the current length.
            m_forwardPath.delete(0,m_forwardPath.capacity());
            m_forwardPath.append(newPath.toString());
            m_returnType = 2;
            m_request.setAttribute("device",m_device.getElement("address"));
            return;
        }          
      
        mapAtt = (SNMPAttribute)m_device.getElement("MapEmbeddedAttribute");

     
        try
        {
            // The preferences XML has to be saved before testVersionAccess is called, and it is
            // destroyed afterwards.
            createSNMPConfigXML();

            if( mapAtt != null )
            {

                // A true result sends the user back to the authentication page, this time flagged
                // with SNMPv3AuthenticationError rather than SNMPv3SettingsError.
                if (mapAtt.testVersionAccess())
                {
                    StringBuffer newPath = new StringBuffer();
                    newPath.append(contextPath).append("/").append("controller").append("/").append("SNMPv3Authentication").append("/").append(m_deviceAddress);
                    newPath.append("?").append("SNMPv3Authentication").append("=").append("SNMPv3Authentication.jsp").append("&").append("osDev").append("=").append(m_deviceAddress);
                    newPath.append("&").append("SNMPv3AuthenticationError").append("=").append("true");
                    m_forwardPath.delete(0,m_forwardPath.capacity());
                    m_forwardPath.append(newPath.toString());
                    m_returnType = 2;
                    m_request.setAttribute("device",m_device.getElement("address"));

                }
                else
                {
                    // The alert for this device is cleared only when a ClientAlerts object was
                    // found at construction.
                    if (clientAlerts != null) 
                        clientAlerts.removeSNMPv3Alert(m_deviceAddress);

                    // Redirect back to the page stored before authentication was requested
                    forwardPath = new StringBuffer((m_request.getSession().getAttribute("RedirectPath")).toString());
                    // The session must still hold RedirectPath and RedirectQuery from the page
                    // that requested authentication; their values are joined with "?".
                    String prevQuery = new String ((m_request.getSession().getAttribute("RedirectQuery")).toString());
                    if (prevQuery != null)
                    {
                      forwardPath.append("?");
                    forwardPath.append(prevQuery);
                    }
                    m_returnType = 2;
                    m_forwardPath.delete(0,m_forwardPath.capacity());
                    m_forwardPath.append(forwardPath.toString());                
                    m_request.setAttribute("device",m_device.getElement("address"));
                }
            }
            else
            {
                // Without a map attribute, the error page is included straight into the response
                // and the forward path is then emptied again.
                m_forwardPath.delete(0,m_forwardPath.capacity());
                m_forwardPath.append("/ErrorPageInclude.jsp?param=nouse").append("&").append("message").append("=").append("res_err_no_device_language_attrib").append("&").append("device").append("=").append(m_device.getElement("address"));
                m_request.getRequestDispatcher(m_forwardPath.toString()).include(m_request,m_response);
               
                m_forwardPath.delete(0,m_forwardPath.capacity());

            }

            destroySNMPConfigXML();

            return;
        }
        catch (PrinterObjectAttributeException ex)
        {
            DebugOutput.println("ProcessSNMPv3Settings: "+"Unable to access the device."+ex.toString(), 5);
        }

        catch (Exception e)
        {
            DebugOutput.println("ProcessSNMPv3Settings: "+"Could not create the config.xml ", 5);
        }

        // Only reached after one of the exceptions above, and it replaces any partly built path
        // with a file-not-found error page.
        m_forwardPath.delete(0,m_forwardPath.capacity());
        m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append("res_err_file_not_found");
       
        // The stored redirect path is passed to the error page as additionalInfo.
        m_request.setAttribute("additionalInfo",m_request.getSession().getAttribute("RedirectPath").toString());
        destroySNMPConfigXML();
    }

    /**
     * Credentials are placed between the tags exactly as received. The SNMP version is always 3,
     * the context name is fixed, and both authentication and privacy are always set to true.
     */
    protected void createSNMPConfigXML()
    {
       

        StringBuffer configXML =new StringBuffer();
        configXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        configXML.append("<SNMPv3Preferences>");
        configXML.append("<SNMPVersion>"+"3"+"</SNMPVersion>");
        configXML.append("<Username>"+m_SNMPv3User+"</"+"Username"+">");
        configXML.append("<PrivacyPassword>"+m_SNMPv3PrivacyPass+"</"+"PrivacyPassword"+">");
        configXML.append("<AuthenticationPassword>"+m_SNMPv3AuthenticationPass+"</"+"AuthenticationPassword"+">");
        configXML.append("<SNMPContextName>"+"Jetdirect"+"</SNMPContextName>");
        configXML.append("<UseAuthentication>"+"true"+"</UseAuthentication>");
        configXML.append("<UsePrivacy>"+"true"+"</UsePrivacy>");
        configXML.append("</SNMPv3Preferences>");
            

        PersistenceManager.SaveObject ("configXML", configXML, m_deviceAddress);
    }

    /**
     * Returns true only when PersistenceManager removes the configXML object for this device
     * address; otherwise it logs a level-5 message and returns false.
     */
    protected boolean destroySNMPConfigXML ()
    {
        boolean ret = false;

         if (PersistenceManager.DeleteObject ("configXML", m_deviceAddress))
           ret = true;
         else
           DebugOutput.println("ProcessSNMPv3Settings: Could not destroy the config.xml ", 5);

         return ret;
    }

}
