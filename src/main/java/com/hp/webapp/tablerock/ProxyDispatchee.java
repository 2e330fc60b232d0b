package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.HttpRequest;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PropAttribute;
import com.hp.webapp.tablerock.devkit.proxy.HttpResponse;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProxyDispatchee extends ComboDispatchee {

    private HttpServletRequest m_request;
    private HttpServletResponse m_response;
    private String m_remoteHost;
    private String m_requestHeaders;
    private String m_queryString;
    private String m_requestURI;
    private String m_propFilename;
    private ServletContext m_servletContext;
    private HttpSession m_sessionContext;
    private Device m_device;
    private String m_position;
    private String m_category;
    private Object m_deviceAddress;
    private String m_altContent;

    private final String LastPostContentTypeAttribute = "lastPostContentTypeAttribute";
    private final String LastPostHeadersAttribute = "lastPostHeadersAttribute";
    private final String LastPostContentAttribute = "lastPostContentAttribute";

    public ProxyDispatchee ( ServletContext servletContext) {
        m_request = null;
        m_response = null;
        m_remoteHost = null;
        m_queryString = null;
        m_requestURI = null;
        m_servletContext = null;
        m_sessionContext = null;
        m_device = null;
        m_category = null;
        m_position = null;

        m_servletContext = servletContext;
        m_deviceAddress = null;
        m_altContent = null;
    }

    public void doRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, EnumerationException {

        // Initialize parameters; a read failure is ignored
        try {
            initializeParameters(request, response);
        }
        catch (IOException exception) {
        }

        // Config media back channel and quit if configuration required
        if (configDeviceCommunication(request, response, m_device)) 
        {
             return;
        }

        if (m_device == null || m_request.getMethod().equals("POST")) 
        {
            // If this is a request for a native resource within the hp package
            handleResourceURI(true);
        }
        else 
        {
            // If this is a request for a device specific resource be sure if it
            // is in hp/device or some other location as defined by the selected
            // device's base product URI
            processDeviceParameter();
        }

        // If this is a POST request then forward to the request URL with its
        // query string
        if (m_request.getMethod().equals("POST") && m_deviceAddress != null) 
        {
            m_forwardPath.delete(0,m_forwardPath.capacity());
            String cat = "0";
            if (m_category != null)
                cat = m_category;
            String pos = "0";
            if (m_position != null)
                pos =  m_position;
                          
            m_forwardPath = new StringBuffer(m_request.getRequestURL()+(m_request.getQueryString() == null ? "" : "?"+m_request.getQueryString()));
            m_returnType = 2;
            return;
        }
    }

    // Initialize all the member attributes of this class
    private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException {

        m_request = request;
        m_response = response;

        // Get the requested path
        m_requestURI = request.getRequestURI();

        // Get the remote host address
        m_remoteHost = request.getRemoteHost();

        // Query String
        m_queryString = request.getQueryString();

        // Session
        m_sessionContext = request.getSession();

        // ServletContext
        m_servletContext = request.getSession().getServletContext();

        // Device Attribute
        String deviceAddr = request.getParameter("device");
        m_deviceAddress = deviceAddr;

        // Custom actions for this request
        m_altContent = request.getParameter("altContent");
        if (m_altContent != null) {
            m_altContent = URLDecoder.decode(m_altContent);
        }

        // Get the devAddr from the requestURL if it is not sent as a param.
        if (deviceAddr == null) {
            try {
                String url = m_request.getRequestURL().toString();

                // Using '/' as the delimiter, the devAddr is the sixth token.
                // ex: http://localhost:81/hp/device/this/Home/DVTest
                StringTokenizer strTkn = new StringTokenizer(url, "/");

                // Discard the non-devAddr part.
                strTkn.nextToken();
                strTkn.nextToken();
                strTkn.nextToken();
                strTkn.nextToken();
                strTkn.nextToken();

                // make the next token the devAddr.
                m_deviceAddress = strTkn.nextToken();
            }
            catch (RuntimeException e) {
                m_deviceAddress = null;
            }
        }

        // Category
        m_category = request.getParameter("cat");

        // Position
        m_position = request.getParameter("pos");

        // The device is only looked up when a device parameter was sent
        m_device = null;
        if (deviceAddr != null) {
            m_device = getDevice(deviceAddr);
        }

        if (m_device != null) {
            // Get the name of the resource property file
            m_propFilename = (String) m_device.getElement("localizationBaseName");

            // Set the locale in the request
            setStringFactory(m_request, m_propFilename);
        }
    }

    // Determine the correct parameter of a device request and take the
    // necessary action on it
    private void processDeviceParameter() throws ServletException, IOException {

        // Reset the forward path
        m_forwardPath.delete(0,m_forwardPath.capacity());

        // Get the resource URI
        String resourceURI = getResourceURI(true, true, true, false);
        StringBuffer fileName = new StringBuffer("/" + resourceURI);

        // Check if the file exists locally
        if (!doesResourceExistLocally(fileName, m_request.getSession().getServletContext())) {
            m_forwardPath.delete(0,m_forwardPath.capacity());
            m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append("res_err_file_not_found");

            // Append the missing file name for the error page
            m_request.setAttribute("additionalInfo",fileName.toString());
        }
        else {
            // Forward to resourceURI with queryString
            m_forwardPath.delete(0,m_forwardPath.capacity());
            m_forwardPath.append(resourceURI).append("?").append(m_queryString);
        }

        // Put the device address in the request for the forward
        m_request.setAttribute("device",m_device.getElement("address"));
    }

    // Determine which resourceURI to use
    protected void handleResourceURI(boolean specialEnh) throws IOException, EnumerationException {

        String resourceURI;
        try {
            if (m_request.getMethod().equals("POST") && m_altContent != null) {
                resourceURI = m_altContent;
            }
            else {
                resourceURI = getResourceURI(specialEnh);
            }
        }
        catch (IOException exception) {
            m_forwardPath.delete(0,m_forwardPath.capacity());
            m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append(exception.getMessage());

            // Append the device address for error message to ErrorJSP
            m_request.setAttribute("additionalInfo",m_request.getParameter("device"));

            return;
        }

        // The local resource path is relative to the base product URI.
        String baseProdURI = (String) m_device.getElement("baseProductURI");

        // Check if the file exists locally
        if (!doesResourceExistLocally(new StringBuffer(baseProdURI + resourceURI), m_servletContext)) 
        {
            // proxy it over
            processDevice(resourceURI);
        }
    }

    // Take care of the business logic of processing the device. The
    // ResourceURI has come from getResourceURI()
    private void processDevice(String resourceURI) {

        String resourceURIMod = resourceURI;

        // If resourceURI does not contain /hp/device add it to the beginning.
        if (!resourceURIMod.startsWith("/hp/device") && !resourceURIMod.startsWith("/hp/jetdirect")) 
        {
            resourceURIMod = "/hp/device" + resourceURIMod;
        }

        HttpRequest phr = new HttpRequest(m_request,m_device);
        phr.removeHeader("IF-NONE-MATCH");

        String newAddress = (String) m_device.getElement("address");
        phr.setAddress(newAddress);
        m_requestHeaders = phr.createRequest(resourceURIMod);

        // Key into device map for ProxyAttribute
        String deviceMapKey = "Proxy_" + newAddress + "_" + m_request.getRemoteAddr();

        // Retrieve the session's map of ProxyAttributes
        // Use the key from above to get the proper
        // ProxyAttribute
        Map proxyDeviceMap = (Map) m_sessionContext.getAttribute("proxyDevices");
        if (null == proxyDeviceMap) 
        {
            // Create the map if there isn't one
            proxyDeviceMap = new HashMap();
            m_sessionContext.setAttribute("proxyDevices", proxyDeviceMap);
        }
        ProxyAttribute proxyDevice = (ProxyAttribute) proxyDeviceMap.get(deviceMapKey);

        // Assume there's no errors
        boolean noErrors = true;
        if (proxyDevice == null) 
        {
            try {
                // Create the one that has the Session
                proxyDevice = new ProxyAttribute(m_requestHeaders, m_device, new Boolean(true));
                proxyDeviceMap.put(deviceMapKey, proxyDevice);
            }
            catch (Exception e) 
            {
                // Creating the proxy attribute failed
                noErrors = false;
            }
        }
        else 
        {
            noErrors = proxyDevice.update("Complete", m_requestHeaders);
        }

        if (noErrors) 
        {
            // Forward proxyDevice data
            m_forwardPath.delete(0,m_forwardPath.capacity());

            // Create the buffers to hold file contents
            byte[] content = proxyDevice.getDeviceContent();
            String charset;
            try {
                charset = m_request.getCharacterEncoding();
                String contentString = new String(content, charset);
                String mimeType = determineMimeType(resourceURIMod);
                if (!m_request.getMethod().equals("POST")) 
                {
                    setResponseHeaders(proxyDevice.getProxyHttpResponse());

                    m_response.setContentType(mimeType);

                    // Send the client the information received from the
                    // printer, as text or as raw bytes depending on the
                    // mime type.
                    if (mimeType.indexOf("text") != -1) 
                    {
                        m_response.getWriter().write(contentString);
                    }
                    else 
                    {
                        OutputStream os = m_response.getOutputStream();
                        os.write(content, 0, content.length);
                    }
                }
                else 
                {
                    // Save the content in the session for post
                    m_sessionContext.setAttribute(resourceURIMod + "_Content", content);
                }
            }
            catch (IOException e) 
            {
                LogFile.msg("ProxyDispatchee.processDevice(): " + e.toString());
            }

        }
        else 
        {
            // There were errors, forward to error page
            processError(proxyDevice);
        }
    }

    private void setResponseHeaders(HttpResponse r) {
        String key;
        String value;
        Iterator keys = r.getHeaderValues();
        while (keys.hasNext()) 
        {
            key = (String) keys.next();
            value = r.getHeaderValue(key);
            m_response.setHeader(key, value);
        }
    }

    private void processError(Attribute device) 
    {
       
        // Forward to ErrorPage
        m_forwardPath.delete(0,m_forwardPath.capacity());
        String message = null;
        if (null != device) 
        {
            message = device.getLastError();
        }
        if (message == null) 
        {
            m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append("res_err_unknown").append("&").append("device").append("=").append(m_device.getElement("address"));
            
        }
        else 
        {
            m_forwardPath.append("/ErrorPage.jsp?param=nouse").append("&").append("message").append("=").append(message).append("&").append("device").append("=").append(m_device.getElement("address"));
        }
       
     
     
       
    }

    // Get the path if this is a device page
    private String getResourceURI(boolean includeQuery) throws IOException, EnumerationException {

        String url = m_request.getRequestURL().toString();

        StringTokenizer strTkn = new StringTokenizer(url, "/");
        // Discard the first 5 tokens, which does not involve
        // resource
        for (int i = 0; i < 5; i++) 
        {
            strTkn.nextToken();
        }
        // The sixth token is devAddr.
        String devAddr = strTkn.nextToken();

        // rely on device address being passed in
        if (m_device == null) 
        {
            m_device = getDevice(devAddr);
        }

        StringBuffer buffer = new StringBuffer("");

        int count = 1;
        while (strTkn.hasMoreTokens())
        {
            buffer.append("/").append(strTkn.nextToken());
        }

        // Add query String
        if (includeQuery == true && m_queryString != null)
        {
            buffer.append("?").append(m_queryString);
        }

        return buffer.toString();
    }

    // Based on the file extension reference mimetypes.txt to determine
    // the mime type to use when sending out the
    // data from the device.
    private String determineMimeType(String fileName) {

        // Get the file extension
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);

        String result = "";

        PropAttribute extensionFile = new PropAttribute(m_servletContext.getRealPath("/" + "defaults" + "/" + "mimetypes.txt"));
        result = (String) extensionFile.getElement(extension);

        // Set the default mime type to be text
        if (result == null) 
        {
            result = "text/html";
        }

        return result;
    }

    private boolean configDeviceCommunication(HttpServletRequest request, HttpServletResponse response, Device device) throws ServletException, IOException {

        boolean result = false;

        //Create Communication Manager
        DeviceAttributeContextManager deviceManager = new DeviceAttributeContextManager(request, device);
            
        //Get the Context Path
        String contextPath = request.getContextPath();

        // Check if SNMPv3 settings need to be collected
        if (deviceManager.isSNMPv3Required()) 
        {
        	
            // Set the previous request information in the session
            deviceManager.setPrevRequestInfo();
            
            // Get the authentication link
            String authenticationLink = deviceManager.getSNMPv3AuthenticationLink();
            
            

            // Redirect to the link
            m_forwardPath.delete(0,m_forwardPath.capacity());
            m_forwardPath.append(contextPath).append(authenticationLink);
            m_returnType = 2;

            result = true;
        }

        return result;
    }
}
