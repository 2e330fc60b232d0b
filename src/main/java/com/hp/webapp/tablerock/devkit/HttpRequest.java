package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.devkit.proxy.ErrorCodesFromProxy;
import com.hp.webapp.tablerock.devkit.proxy.Proxy;
import com.hp.webapp.tablerock.devkit.proxy.ProxyReturnValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This class provides a utilities for
 * sending HTTP request messages off to printers.
 * 
 * It takes in the HttpServletRequest passed into the servlet,
 * and provides the methods doGet and doPost. These include
 * automatic manipulation of the HTTP headers, and valid
 * HTTP request format. This class ensures that all verbs and
 * HTTP protocol versions are valid.
 */
public class HttpRequest
	implements IDevKitConstants
{
    /**
     * The HttpServletRequest as passed into Servlet.service()
     */
	protected HttpServletRequest m_request;

	/**
	 * The Hash containing all the headers to send to the printer
	 */
	protected HashMap m_Headers;

	/**
	 * The URL of the initial redirection
	 */
	protected String m_url;

	/**
	 * The address of the device we are connected to, used only for debug purposes.
	 */
	protected String m_devAddress;

	/**
	 * The string buffer we hold the body of the POST request in
	 */
	protected StringBuffer m_body;

	/**
	 * The verb of this request ("GET", "POST", "HEAD")
	 */
	protected String m_method;

	/**
	 * The HTTP protocol version in this request ("HTTP/1.0" or "HTTP/1.1"
	 */
	protected String m_protocol;

    /**
     * Device object that we are going to the the request for.
     */
	protected Device m_device;
    
    /**
     * The response from the proxy for this request. 
     */
	protected ProxyReturnValue m_response;
    
    /**
     * The last error message in the class processing.
     */
    protected String m_lastError;
    
    /**
     * This is the constructor used if passing in request and body data
     */
	public HttpRequest(HttpServletRequest req_, String body)
	{
        m_request = req_;

        // set the address - for debug purposes only
        m_devAddress = "No device mentioned";
        
        //set method
        setMethod(m_request.getMethod());
        
        //set protocol
        setProtocol(m_request.getProtocol());
		m_Headers = new HashMap();
        m_body = new StringBuffer();

		addHeaders();
        
		addPOSTBody(body);
	}
    
    /**
     * This is the constructor used when create a 'POST' request object.
     */
	public HttpRequest(HttpServletRequest req_)
	{
        m_request = req_;
        
        // set the address - for debug purposes only
        m_devAddress = "No device mentioned";
       
		//set method
        setMethod(m_request.getMethod());
        
		//set protocol
        setProtocol(m_request.getProtocol());
        
		m_Headers = new HashMap();
		m_body = new StringBuffer();

		addHeaders();
        
		processPOSTBody();
	}


    /**
     * This is the main constructor used for creating 'POST' request object
     * given the URL and body data.
     */
    public HttpRequest(String theURL, Map hashOfPostData)
    {
        m_url = theURL;
        
        // set the address - for debug purposes only
        m_devAddress = "No device mentioned";
        
        m_Headers = new HashMap();
        m_body = new StringBuffer();
        
        setMethod("POST");
        setProtocol("HTTP/1.1");
       
        addHeaders(null);
        
        addPOSTBody(hashOfPostData);
    }
    
    /**
     * This is the main constructor used for creating 'POST' request object
     * given the Device and body data.
     */
    public HttpRequest(Device device_, Map hashOfPostData)
    {
        m_device = device_;
        m_devAddress = (String)m_device.getElement("address");
        
        m_Headers = new HashMap();
        m_body = new StringBuffer();
        
        setMethod("POST");
        setProtocol("HTTP/1.1");
       
        addHeaders(null);
        
        addPOSTBody(hashOfPostData);
    }
    
    /**
     * This is the constructor used when create a 'POST' request object.
     */
	public HttpRequest(HttpServletRequest req_, Device device_)
	{
		m_request = req_;
        m_device = device_;
        m_devAddress = (String)m_device.getElement("address");
        
		// set the method to match the request object
        setMethod(m_request.getMethod());
        
		// set the protocol to match the request object
        setProtocol(m_request.getProtocol());
        
		m_Headers = new HashMap();
        m_body = new StringBuffer();
        
		addHeaders();

    	processPOSTBody();
	}    
    
    /**
     * This constructor creates a 'GET' request object.
     */
	public HttpRequest(String theURL, Device device_)
	{
		// set the URL, device, error and response
        m_url = theURL;
		m_device = device_;
		m_devAddress = (String)m_device.getElement("address");
		m_lastError = null;
		m_response = null;
		
		m_Headers = new HashMap();
        
        setMethod("GET");
        
        setProtocol("HTTP/1.1");
		addHeaders(null);
	}

    /**
     * This constructor creates a 'GET' request object.
     */ 
    public HttpRequest(Device device_)
    {
        // The device, error and response
        m_device = device_;
        m_devAddress = (String)m_device.getElement("address");
        m_lastError = null;
        m_response = null;
       
        m_Headers = new HashMap();
        m_body = new StringBuffer();
        
        setMethod("GET");
        
        setProtocol("HTTP/1.1");
        addHeaders(null);
    }
    
    /**
     * This constructor creates a 'GET' request object without a device.
     */
    public HttpRequest()
    {
        m_device = null;
        m_lastError = null;
        m_response = null;
        m_devAddress = "No device mentioned";
        
		m_Headers = new HashMap();
        
       
        setMethod("GET");
        setProtocol("HTTP/1.1");
        addHeaders(null);
    }
    
    /**
     * This constructor creates a 'GET' request
     * object with headers already added to the request.
     */
    public HttpRequest(String theURL, Device device_, HashMap headers_)
    {
        m_url = theURL;
        m_device = device_;
        m_devAddress = (String)m_device.getElement("address");
        m_lastError = null;
        m_response = null;
       
        
        setMethod("GET");
        
        setProtocol("HTTP/1.1");

        m_Headers = (HashMap)headers_.clone();
    }
    
    // set the address - for debug purposes only
    public void setAddress(String m_devAddress)
    {
    	this.m_devAddress = m_devAddress;
    }

    /**
     * Returns the last error message set in class
     */
    public String getLastError()
    {
        return m_lastError;
    }
    
    /**
     * Sets then last error message in class
     */
    protected void setLastError(String newError)
    {
        m_lastError = newError;
    }
    
    /**
     * If given a hash of headers, this will add all the headers from that
     * hash into the internal hash. If given null, this will make sure that
     * the expected HttpHeaders are set in the internal hash.
     */
	public void addHeaders(Map inputHeaders)
	{
        //  given null, do the default processing
		if (inputHeaders != null)
		{
			Iterator headerIter = inputHeaders.keySet().iterator();
			while (headerIter.hasNext())
			{
				String curKey = (String) headerIter.next();
				String curVal = (String) inputHeaders.get(curKey);
				m_Headers.put(curKey.toUpperCase(), curVal);
			}
		}
		else
		{
            // add the default hash entries
            addHeader("HOST","localhost:5225");
            addHeader("USER-AGENT", "hp Proxy/2.5");

			// set content length to zero, until we know more about the body
			addHeader("CONTENT-LENGTH", "0");
		}
	}

    /**
     * Adds the given header to the internal hash of headers
     */
	public void addHeader(String key_, String value_)
	{
		m_Headers.put(key_, value_);
	}

    /**
     * Removes the given header from the internal hash
     */ 
	public void removeHeader(String key_)
	{
        if (m_Headers.containsKey(key_))
        {
            m_Headers.remove(key_);
        }
	}

    /**
     * Pulls the headers from httpReq, and add them into m_Headers so we can
     * re-use them for outgoing communication.
     */
    protected void addHeaders()
    {
        Enumeration headerNames = m_request.getHeaderNames();
        String key = "";
        
        // for each value
        while (headerNames.hasMoreElements())
        {
            key = (String) headerNames.nextElement();
            
            // got through the headers and add them to the hash
            Enumeration values = m_request.getHeaders(key);
            if (values != null)
            {
                StringBuffer csList = new StringBuffer();
                boolean first = true;
                
                // build up list of comma separated values
                for (int j = 0; values.hasMoreElements(); j++)
                {
                    if (!first)
                    {
                        csList.append(", ");
                    }
                    csList.append((String) values.nextElement());
                    first = false;
                }
            
     
            /*
             * The incoming User-Agent header is not passed on; our own
             * product string is sent instead.
             */
            if (key.compareToIgnoreCase("user-agent") == 0)
                addHeader(key.toUpperCase(), "hp Proxy/2.5");
            else
                addHeader(key.toUpperCase(), csList.toString());

            }// if (values != null)
        }// while (headerNames...
    }

    /**
     * Adds the given body to the internal body hash. It also sets the Content
     * Length based on the length of the given body
     */
	protected void addPOSTBody(String body)
	{
        m_body.append(body);
		if (m_Headers.containsKey("CONTENT-LENGTH"))
		{
			m_Headers.remove("CONTENT-LENGTH");
            try
            {
                m_Headers.put("CONTENT-LENGTH", new
                        Integer(m_body.toString().getBytes("UTF-8").length).toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugOutput.println("-----> HttpRequest: (" + m_devAddress + ") " +
                        "addPOSTBody exception: " + e.getMessage(),1);
            }
		}
        m_body.append("\r\n");
	}
    
    /**
     * Processes the given hash, and adds its entries as URL-encoded name value
     * pairs in the POST body. It also sets the Content Length based on the
     * length of the resulting body.
     */
    protected void addPOSTBody(Map hashOfPostData)
    {
        // For each parameter in the parameterNames...
        Iterator iterNames = hashOfPostData.keySet().iterator();
        while (iterNames.hasNext())
        {
            String curName = (String)iterNames.next();
            
            // encode the value of the parameter, VERY IMPORTANT
            String curValue = URLEncoder.encode((String) hashOfPostData.get(curName));
            m_body.append(curName).append(
                            "=").append(curValue);
            if (iterNames.hasNext())
                m_body.append("&");
        }// while (iterNames.hasNext())

        /*
         * reset the content length header, this is correct here because the
         * URLEncoder will have put entities in place of characters that
         * cannot be seen.
         */
        if (m_Headers.containsKey("CONTENT-LENGTH"))
        {
            m_Headers.remove("CONTENT-LENGTH");
            try
            {
                m_Headers.put("CONTENT-LENGTH", new
                        Integer(m_body.toString().getBytes("UTF-8").length).toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugOutput.println("-----> HttpRequest: (" + m_devAddress + ") " +
                        "addPostBody exception: " + e.getMessage(),1);
            }
        }
        m_body.append("\r\n");
    }
    /**
     * Reads the given req_ object and extracts all the parameters in its POST
     * body. This routine assumes that the POST body is set up
     * the same as POST from a <FORM> http element. 
     */
	protected void processPOSTBody()
	{
        if (m_method.equals("POST"))
        {
            // for each POST parameter in the request object
            Enumeration parameterNames = m_request.getParameterNames();
            
            // keep track of the first entry for the purposes of creating the
            // full entity body, part needs to be separated by an ampersand, the 
            // first one shouldn't
            boolean bFirst = true;
            while (parameterNames.hasMoreElements())
            {
                String curName = (String)parameterNames.nextElement();
                
                // encode the value of the parameter, VERY IMPORTANT
                String curValue = URLEncoder.encode(m_request.getParameter(curName));
                curName = curName + "=" + curValue;
                
                /*
                 * Make sure we don't add any URL parameters to the POST body.
                 */
                String queryString = m_request.getQueryString();
                if (queryString == null || queryString.indexOf(curName) == -1)
                {
                    // format the parameter to go in the entity body
                    if (!bFirst)
                    {
                        curName = "&" + curName;
                    }
                    // put the parameter into the body
                    m_body.append(curName);
                    bFirst = false;
                }
            }// while
            
            /*
             * reset the content length header, this is correct here because the
             * URLEncoder will have put entities in place of characters that
             * cannot be seen.
             */
            if (m_Headers.containsKey("CONTENT-LENGTH"))
            {
                m_Headers.remove("CONTENT-LENGTH");
                try
                {
                    m_Headers.put("CONTENT-LENGTH", new
                            Integer(m_body.toString().getBytes("UTF-8").length).toString());
                }
                catch (UnsupportedEncodingException e)
                {
                    DebugOutput.println("-----> HttpRequest: (" + m_devAddress + ") " +
                            "processPostBody exception: " + e.getMessage(),1);
                }
            }
            m_body.append("\r\n");
        }// if (m_method.equals(...
    }
    
    /**
     * Searches the given input string for any invalid characters. It replaces
     * the occurrences of such characters with their proper character. 
     * For example, it will replace 'percent sign' with its hex 
     * representation '%25'.
     */
    private String testAndConvertSpecialCharacter(String convertee)
    {
        if(convertee.indexOf("%") != -1)
        {
            convertee = convertSpecialCharacter(convertee, '%', "%25");
        }
        if(convertee.indexOf(" ") != -1)
        {
            convertee = convertSpecialCharacter(convertee, ' ', "%20");
        }
        if(convertee.indexOf("<") != -1)
        {
            convertee = convertSpecialCharacter(convertee, '<', "%3C");
        }
        if(convertee.indexOf("&") != -1)
        {
            convertee = convertSpecialCharacter(convertee, '&', "%26");
        }
        if(convertee.indexOf("+") != -1)
        {
            convertee = convertSpecialCharacter(convertee, '+', "%2B");
        }
        if(convertee.indexOf("\"") != -1)
        {
            convertee = convertSpecialCharacter(convertee, '"', "%22");
        }
          
        return convertee;
    }
    
    /**
     * This method replaces all the found occurrances of a particular
     * character in the input string with its hex representation.
     */
    private String convertSpecialCharacter(String inputString, char specialCharacter,
                                            String charHexRepresentation)
    {
        StringBuffer returnBuffer = new StringBuffer();
        
        // Total length of the input string.
        int inputStrLength = inputString.length();

        char[] inputStringArr = new char[inputStrLength];
        
        // The input string as an char array.
        inputString.getChars(0, inputStrLength, inputStringArr, 0);

        for(int i = 0; i != inputStrLength; i++)
        {
            if(inputStringArr[i] == specialCharacter)
            {
                returnBuffer.append(charHexRepresentation);
            }
            else
            {
                returnBuffer.append(inputStringArr[i]);
            }
        }
       
        return returnBuffer.toString();
    }
    /**
     * Creates a request we can use for sending ourselves and gets headers ready
     * for doGet or doPost.
     */
	public String createRequest(String theURL)
	{
		StringBuffer req = new StringBuffer();

        // reassign the internal url as the one to send out IF it was given to us
        if (null == theURL)
        {
            if (null == m_url)
                m_url = "/";
        } 
		else 
			m_url = theURL;
              
		// Add the verb from this request
		req.append(getMethod()).
            append(" ").append(m_url).
            append(" ").append(getProtocol()).
            append("\r\n");

		// Add all the headers in the request to the buffer
		Iterator headerIter = m_Headers.keySet().iterator();
		// For each header
		while (headerIter.hasNext())
		{
			String curKey = (String) headerIter.next();
            req.append(curKey).append(":");
			req.append((String) m_Headers.get(curKey));
            req.append("\r\n");
		}// while (headerIter.hasNext())
        
        // put something between headers and body
		req.append("\r\n");

        // If this is a POST request, add on the body
        if (m_body != null)
            req.append(m_body);

        DebugOutput.println("-----> HttpRequest: (" + m_devAddress + ") " +
            "Request headers begin\r\n=============================================\r\n" + 
            req.toString() + 
            "Request headers end\r\n=============================================\r\n",
            5);

        
        //return the request we have built up
        return req.toString();
	}

    /**
     * Sets the HTTP verb for this request object ("GET", "POST", "HEAD").
     * 
     * Returns true if it was set, false if it was not. Will not set it if it
     * was passed in something other then "GET", "POST", or "HEAD"
     */
	public boolean setMethod(String method_) 
	{
        if ((method_.equals("GET")) ||
            (method_.equals("POST")) ||
            (method_.equals("HEAD")))
        {
            m_method = method_;
            return true;
        }
        else
            return false;
	}

    /**
     * Sets the HTTP protocol for this request object.
     * 
     * Returns true if it was set, false if it was not. Will not set it if it 
     * was passed in something other then "HTTP/1.0" or "HTTP/1.1"
     */
	public boolean setProtocol(String protocol_) 
	{
        if ((protocol_.equals("HTTP/1.0")) ||
            (protocol_.equals("HTTP/1.1")))
        {
            m_protocol = protocol_;
            return true;
        }
        else
            return false;
	}

    /**
      * Returns the HTTP verb for this request object ("GET", "POST", "HEAD").
    */
	public String getMethod() 
	{
		return m_method;
	}

    /**
     * Returns the HTTP protocol for this request object.
     */
	public String getProtocol() 
	{
		return m_protocol;
	}

    /**
     * Creates a GET request and the internal properties to send to the device,
     * then sends the request off to the device using SendRequest. 
     * Returns true if we don't encounter a problem in sending this off, don't 
     * know if we got a good printer or not.
     */
	public boolean doGet() 
	{
        //  make sure this object has the right method set
		m_method = "GET";
		
        // create the request, setting the path to the default internally if we can't find a URL
        String buffReq = createRequest(m_url);
		DebugOutput.println("-----> HttpRequest: (" + m_devAddress + ") " +
            "doGet(): '" + buffReq + "'",5);
			
		return SendRequest(buffReq);
	}	

    /**
     * Creates a POST request and the internal properties to send to the device, 
     * then sends the request off to the device using SendRequest. 
     * Returns true if we don't encounter a problem in sending this off, don't 
     * know if we got a good printer or not.
     */
	public boolean doPost(String body) 
	{
		//  make sure this object has the right method set
        m_method = "POST";

        //  add the given body to the post body
		m_body.append(body).
            append("\r\n");
	
        // create the request, setting the path to the default internally if we can't find a URL
        String buffReq = createRequest(m_url);
		DebugOutput.println("-----> HttpRequest: (" + m_devAddress + ") " + 
           "doPost(): '" + buffReq + "'",5);

		return SendRequest(buffReq);		
	}
    
    /**
     * Returns the full response from the device as a streamed input.
     * This is only the body and the headers. 
     */
    public InputStream getResponseStream()
    {
        return new ByteArrayInputStream(m_response.getDeviceContent());
    }

    /**
     * Returns the full response from the device as a byte array.
     */
    public byte[] getResponse()
    {
        return (m_response.getDeviceContent());
    }
    
    /**
     * Sends the request over to the device, through the proxy.
     * @returns true if the proxy was able to send the request to the 
     * device. HttpRequest does not know if the device is a real printer or not.
     */
	public boolean SendRequest(String buffReq)
	{
        boolean bRet = false;
		//  create the proxy
		Proxy proxy = new com.hp.webapp.tablerock.devkit.proxy.Proxy();
		m_response = proxy.startProcessing(m_device, buffReq);

		ErrorCodesFromProxy proxyStatus = m_response.getErrorCode();
		
		if (proxyStatus == ErrorCodesFromProxy.errOK)
        {
            bRet = true;
        }
		else 
		{
			DebugOutput.println("-----> HttpRequest: "+
				"(" + m_devAddress + ") " +
				"SendRequest(): Error in proxy: " + proxyStatus.toString(),3);
            // set internal error info
            setLastError(proxyStatus.toString());
		}
        
        //  return our status to our caller
        return bRet;
	}// public boolean SendRequest(String buffReq)
}
