package CydeDor.fax;

import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessFaxGeneralRequest
    extends ComboDispatchee
{
    private HttpServletRequest      m_request;              // The request object sent from the client
    private HttpServletResponse     m_response;             // The response object sent back to the client
    private String                  m_remoteHost;           // The host to get the resources from
    private String                  m_requestHeaders;       // The header information from the client request
    private String                  m_queryString;          // The query string information from the client
    private ServletContext          m_servletContext;       // Gets a handle to the applications servlet context
    private HttpSession             m_sessionContext;       // Gets the user session information
    private String                  m_synthesizer;          // The synthesize request parameter
    private Device                  m_device;               // IP Lib generated Device parameter
    private String                  m_deviceRequest;        // The URL on the device to request which is derived 
                                                            // from the synth request parameter
    private String                  m_urlType;              // Indicates to use POST or GET when contacting the device
    private String                  m_position;             // menu position
    private String                  m_category;             // menu category
    private String                  m_menu;                 // menu id
    private String                  m_altContent = null;    // string specifying alternate page in same menu
    private String                  m_propFilename;         // Name of property file for producing GlobalStrings

    //fax header fields
    private String name;
    private String faxCompanyName;
    private String faxNumber;
    private String phoneNumber;

    public void doRequest(
        final HttpServletRequest request,
        final HttpServletResponse response)
        throws javax.servlet.ServletException,
        java.io.IOException,
        EnumerationException
    {
        try
        {
            initializeParameters(request, response);
        }
        catch(java.io.IOException ioException)
        {
            m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append("/ErrorPage.jsp?param=nouse").
            append("&").append("message").append("=").
                append(ioException.getMessage());
        ((ServletRequest)m_request).
            setAttribute("additionalInfo",
                request.getParameter("device"));
        LogFile.msg("dorequest: " + ioException.toString());
            return;
        }

        // Construct the forward path if there is an error also post/get from
        // device if device is valid
        if(!constructForwardPath())
        {
            if(m_request.getMethod().equals("POST"))
            {
                // Post it to the device
                postToDevice(m_deviceRequest);
                writeFaxHeader();

            }
            else
            {
                // Get it from the device
                getFromDevice(m_deviceRequest);
            }
        }
    }

    private void initializeParameters(
    final HttpServletRequest  request,
    final HttpServletResponse response)
    throws java.io.IOException,
        EnumerationException
    {
        // Get the parameters sent by the user
        m_request        = request;
        m_response       = response;
        m_remoteHost     =     request.getRemoteHost();
        m_queryString    =     request.getQueryString();
        m_sessionContext =     request.getSession();
        m_servletContext =     request.getSession().getServletContext();
        m_synthesizer    =     request.getParameter("synthesizer");  // device page
        final String advDevice  =     request.getParameter("advDevice");   // can be null
        m_deviceRequest  =     request.getParameter("devRequest");  // Null if printer page
        m_urlType       = request.getParameter("urlType");
        //category and menu for syn'ing the printer to LSS
        m_category      = request.getParameter("cat");
        m_position      = request.getParameter("pos");
        m_menu          = request.getParameter("menu");

        if(m_menu != null && m_menu.equals("null"))
            m_menu = null;

        // Will be null for the first request, but a valid value for subsequent
        // requests regarding alternate content in the same action menu
        m_altContent   = request.getParameter("altContent");

        // If we can get the device (as advDevice parameter) we should use that
        if (advDevice != null)
            m_device = getDevice(advDevice);
        
        // Obtain a reference to the StringFactory for this user/device
        if (m_device != null)
        {
            m_propFilename = (String)m_device.getElement("localizationBaseName");
            setStringFactory(m_request, m_propFilename);
        }
        
        // Enable client caching for 1 hour
        m_response.setHeader("Cache-Control", "public, max-age=3600");
    }

    //==========================================================================
    // FUNCTION: constructForwardPath()
    //--------------------------------------------------------------------------
    private boolean constructForwardPath()
        throws javax.servlet.ServletException,
        java.io.IOException
    {
        boolean error = false;

        // Clear the forward path
        m_forwardPath.delete(0, m_forwardPath.capacity());

        if (m_device == null)
        {
            // This is the case of a static UI URI; check that the resource
            // exists locally under the product's base URI.

            try
            {
                // getResourceURI() throws an exception if the device URI is invalid
                String resourceURI = getResourceURI(false);
                String baseProductURI = (String)m_device.getElement("baseProductURI");

                if (doesResourceExistLocally(
                        (new StringBuffer("/").
                         append(baseProductURI)).append(resourceURI),
                        m_servletContext))
                {
                    // Valid URI, do nothing as the resource will get picked up
                    // when URLForward is called to forward this request.
                }
                else
                {
                    // Valid device format, but the path wasn't found.
                    m_forwardPath.append("/ErrorPage.jsp?param=nouse").
                    append("&").append("message").append("=").
                        append("res_err_invalid_device_request");
                }
            }
            catch(EnumerationException enumErr)
            {
                // Impossible to get the device URI portion, so it will just be a
                // generic error msg.
                m_forwardPath.delete(0, m_forwardPath.capacity());
                m_forwardPath.append("/ErrorPage.jsp?param=nouse").
                append("&").append("message").append("=").
                    append("res_err_invalid_device_request");
            }

            error = true;
        }
        // Here we have a valid device, so check to see if we also have a device request URI.
        else if (m_deviceRequest == null)
        {
            // Handle the case of the synth only mode.
            StringBuffer synthRequest = new StringBuffer("/").append(m_synthesizer);

            if (!doesResourceExistLocally(synthRequest, m_servletContext))
            {
                // UI Synth page couldn't be located
                m_forwardPath.append("/ErrorPage.jsp?param=nouse").
                append("&").append("message").append("=").
                    append("res_err_file_not_found").
                    append("&").append("device").append("=").
                    append(m_device.getElement("address"));

                // Set the additional info to indicate which file was trying to be located
                ((ServletRequest)m_request).setAttribute("additionalInfo", synthRequest);
            }

            error = true;
        }
        else
        {
            // Handle the case of a printer/UI request
            final String baseProductURI = (String)m_device.getElement("baseProductURI");

            // Protect against the case where a client misspells the synthesize value.
            StringBuffer synthRequest =
                new StringBuffer("/").append(m_synthesizer);

            if (doesResourceExistLocally(synthRequest, m_servletContext))
            {
                // At this point the forward happens like a printer page
                // request.
                m_forwardPath.append("?").append("device").
                    append("=").append(
                        m_device.getElement("address"));

                // Handle default desktop category, position and menu
                if(m_category == null && m_position == null && m_menu == null)
                {
                    m_forwardPath.append("&").append("cat").
                        append("=").append("0").
                        append("&").append("pos").
                        append("=").append("0").
                        append("&").append("menu").
                        append("=").append("0");
                }
                // Handle user selected category (category varies and position/menu probably 0)
                else if(m_category != null)
                {
                    // User selected category w/o position
                    if(m_position == null)
                    {
                        // User selected category while on a menu
                        if(m_menu != null)
                        {
                            m_forwardPath.append("&").append("cat").
                                append("=").append(m_category).
                                append("&").append("pos").
                                append("=").append("0").
                                append("&").append("menu").
                                append("=").append(m_menu);
                        }
                        // User selected category nr not on a menu
                        else
                        {
                            m_forwardPath.append("&").append("cat").
                                append("=").append(m_category).
                                append("&").append("pos").
                                append("=").append("0").
                                append("&").append("menu").
                                append("=").append("0");
                        }
                    }
                    // User selected category with relevant position
                    else
                    {
                        // User selected menu without there being a menu already
                        if(m_menu == null)
                        {
                            m_forwardPath.append("&").append("cat").
                                append("=").append(m_category).
                                append("&").append("pos").
                                append("=").append(m_position).
                                append("&").append("menu").
                                append("=").append("0");
                        }
                        // User must have selected a menu as there was a menu position
                        else
                        {
                            m_forwardPath.append("&").append("cat").
                                append("=").append(m_category).
                                append("&").append("pos").
                                append("=").append(m_position).
                                append("&").append("menu").
                                append("=").append(m_menu);
                        }

                        if (m_altContent != null)
                            m_forwardPath.append("&").append("altContent").
                                append("=").append(m_altContent);
                    }
                }

                ((ServletRequest)m_request).setAttribute("device",
                    m_device.getElement("address"));

            }
            else
            {
                // UI Synth page couldn't be located
                m_forwardPath.append("/ErrorPage.jsp?param=nouse").
                append("&").append("message").append("=").
                    append("res_err_file_not_found").
                    append("&").append("device").append("=").
                        append(m_device.getElement("address"));

                // Set the additional info to indicate which file was trying to be located
                ((ServletRequest)m_request).setAttribute("additionalInfo", synthRequest);
                error = true;
            }
        }   // Printer/UI Requests

        // Return error flag
        return error;
    }   // constructForwardPath()

    //==========================================================================
    // FUNCTION: postToDevice()
    //--------------------------------------------------------------------------
    private void postToDevice(
        final String synthPageName)
    {
        final HashMap   cmdElements = new HashMap();        // Represents command elements
                                                            // for Attribute
        final String    addrFields  = synthPageName;        // FirstDeviceRequested

        // cmdElements hashmap to simulate query string
        cmdElements.put("synthPageName", addrFields);
        final Enumeration paramEnum =
            ((ServletRequest)m_request).getParameterNames();
        final String queryString = m_request.getQueryString();
        while (paramEnum.hasMoreElements())
        {
            String paramName = (String)paramEnum.nextElement();                 // Name of query string elmt
            String paramValue = ((ServletRequest)m_request).getParameter(paramName);  // Value of query elmt
            
            // Only parameters that are not already in the query string
            if (queryString == null
                || queryString.indexOf(paramName + "=" + paramValue) == -1)
            {
                cmdElements.put(paramName, paramValue);
            }
            if(paramName.compareTo("Name") == 0)
                name = paramValue;
            else if(paramName.compareTo("FaxCompanyName") == 0)
                faxCompanyName = paramValue;
            else if(paramName.compareTo("FaxNumber") == 0)
                faxNumber = paramValue;
            else if(paramName.compareTo("PhoneNumber") == 0)
                phoneNumber = paramValue;
            
        }

        // Grab the device language attribute from the device
        final Attribute devLangAttrib = (Attribute)m_device.getElement("DeviceLanguageAttribute");

        // The product is responsible for acting on the URI send via the Dispatcher page
        if (!devLangAttrib.setMultipleElements(cmdElements))
        {
            processError(devLangAttrib);
        }

        // Disable client caching for the success page
        m_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
        m_response.setHeader("Cache-Control", "no-cache");
        m_response.setHeader("Pragma", "no-cache");
    }

    //==========================================================================
    // Function: getFromDevice()
    //--------------------------------------------------------------------------
    private void getFromDevice(final String URI)
    {
        final String selector;
        
        // Grab the device language attribute from the device
        final Attribute devLangAttrib = (Attribute)m_device.getElement("DeviceLanguageAttribute");
        
        // Determine if the update should be complete or partial
        if ((m_urlType != null) && m_urlType.equals("POST_ONLY"))
        {
            selector = "NoUpdate";
        }
        else
        {
            selector = "Complete";
        }
        
        // The product is responsible for acting on the URI send via the Dispatcher page
        final boolean    updateErr = !devLangAttrib.update(selector, URI);
        
        final Boolean    prototype = ((Boolean) m_device.getElement("prototypeUI"));
        final Boolean    prototypeUI = (prototype == null ? Boolean.FALSE : prototype);
        
        // In prototype mode the page is shown even when the device update failed
        
        if (prototypeUI.booleanValue() || !updateErr)
        {
            ((ServletRequest)m_request).setAttribute("deviceResponse", devLangAttrib.duplicate());

            m_forwardPath.append("&").append("devResponse").append("=").append("deviceResponse");
        }
        else
        {
            processError(devLangAttrib);
        }

        // Disable client caching
        m_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
        m_response.setHeader("Cache-Control", "no-cache");
        m_response.setHeader("Pragma", "no-cache");
    }

    //===========================================================================
    // FUNCTION: processError()
    //---------------------------------------------------------------------------
    private void processError(
        final Attribute devLangAttrib)
    {
        // Initialize the forwarding path to the error page
        m_forwardPath.delete(0, m_forwardPath.capacity());
        
        // Return the error page JSP with the error message from
        // the device language attribute
        final String err = devLangAttrib.getLastError();
        final StringFactory sFact = (StringFactory)m_request.getSession().getAttribute("GlobalStrings");
        final String additionalInfo = sFact.getString("res_err_v2");
        
        if (err == null)
        {
            m_forwardPath.append("/ErrorPage.jsp?param=nouse").
            append("&").append("message").append("=").
                append("res_err_unknown").
                append("&").append("device").append("=").
                append(m_device.getElement("address"));
            
            ((ServletRequest)m_request).setAttribute("additionalInfo", additionalInfo);
        }
        else
        {
            m_forwardPath.append("/ErrorPage.jsp?param=nouse").
            append("&").append("message").append("=").
                append(err).
                append("&").append("device").append("=").
                append(m_device.getElement("address"));
                
            ((ServletRequest)m_request).setAttribute("additionalInfo", additionalInfo);
        }
    }   // processError()

    //===========================================================================
    // FUNCTION: getResourceURI()
    //---------------------------------------------------------------------------
    // PURPOSE: Builds the resource path that follows the device address in the
    //          request URL
    //---------------------------------------------------------------------------
    // PARAMETERS:
    //     useQueryString - boolean as to whether or not to append the query string
    //                      to the end of the URI
    //---------------------------------------------------------------------------
    // RESULT: The resource path
    //---------------------------------------------------------------------------
    // NOTES: Creates the device from the address token if it has not been
    //        created yet.
    //---------------------------------------------------------------------------
    private String getResourceURI(final boolean useQueryString)
        throws java.io.IOException,
        EnumerationException
    {
        // The full request URL
        final String fullServletRequest = m_request.getRequestURL().toString();
        
        final StringTokenizer urls = new StringTokenizer(fullServletRequest, "/");
        int fileNameCount = 0;
        StringBuffer DeviceURL = new StringBuffer("");
        
        // Skip the tokens in front of the device address
        urls.nextToken();
        urls.nextToken();
        urls.nextToken();
        urls.nextToken();
        urls.nextToken();
        final String deviceAddress = urls.nextToken(); // The address

        // Create the Device if it hasn't already been created
        if (m_device == null)
            m_device = getDevice(deviceAddress);
        
        // Get the rest of the String from the tokenizer
        while(urls.hasMoreTokens())
        {
            final String str = urls.nextToken();

            DeviceURL.append("/").append(str);
            fileNameCount++;
        }

        // Append the query string if desired
        if(useQueryString && m_queryString != null)
            DeviceURL.append("?").append(m_queryString);

        return DeviceURL.toString();
    }

    //============================================================================
    // FUNCTION: writeFaxHeader()
    //----------------------------------------------------------------------------
    // PURPOSE: Will write the given values into the FaxHeader file.
    //----------------------------------------------------------------------------
    // INPUTS: values to write into the file
    //      - Name
    //      - Company name
    //      - Fax Number
    //      - Phone Number
    //----------------------------------------------------------------------------
    // OUTPUTS: none
    //----------------------------------------------------------------------------
    // RESULTS: The File is updated
    //----------------------------------------------------------------------------
    private void writeFaxHeader()
    {
        String homePath = (String)com.hp.webapp.tablerock.devkit.Preferences.getValue("HomePath");
        StringBuffer defaultPath = new StringBuffer(homePath).append("defaults");
        File faxHeaderFile;
        String path;
        int failure;

        faxHeaderFile = new File(defaultPath.toString(), "faxHeader.txt");
        path = faxHeaderFile.getAbsolutePath();
        
        try
        {
            if (!faxHeaderFile.exists())
            {
                faxHeaderFile.createNewFile();
            }
        }
        catch (IOException e)
        {
            System.out.println("ProcessFaxGeneralRequest - Could not create fax header file.");
            LogFile.msg("ProcessFaxGeneralRequest - Could not create fax header file. Error:" + e.getMessage());
        }

        // Write the data to the file

        // First write the name
        failure = com.hp.webapp.tablerock.devkit.Preferences.writeINIFileString("Name", name, path);

        if (failure == 0)
        {
            DebugOutput.println("Wrote Name to file", 5);
            // Write company name
            failure = com.hp.webapp.tablerock.devkit.Preferences.writeINIFileString("FaxCompanyName", faxCompanyName, path);
            
            if (failure == 0)
            {
                DebugOutput.println("Wrote Company Name to file", 5);
                // Write fax number
                failure = com.hp.webapp.tablerock.devkit.Preferences.writeINIFileString("FaxNumber", faxNumber, path);
                
                if (failure == 0)
                {
                    DebugOutput.println("Wrote Fax Number to file", 5);
                    // Write phone number
                    failure = com.hp.webapp.tablerock.devkit.Preferences.writeINIFileString("PhoneNumber", phoneNumber, path);
                    
                    if (failure == 0)
                    {
                        DebugOutput.println("Wrote Phone Number to file", 5);
                    }
                    else
                        DebugOutput.println("Could not write Phone Number to file", 5);
                }
                else
                    DebugOutput.println("Could not write Fax Number to file", 5);
            }
            else
                DebugOutput.println("Could not write Company Name to file", 5);
        }
        else
            DebugOutput.println("Could not write Name to file", 5);
    }
}   // class ProcessFaxGeneralRequest
