package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.proxy.EIOConnectionStream;
import com.hp.webapp.tablerock.devkit.proxy.StreamsInterface;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* <pre>
* Description
* This is the servlet will open the connection to the file specified in a jsp parameter and then stream it to the device
* specified in another jsp parameter.
*</pre>
*
*/
public class ProcessPrintStreamRequest extends ComboDispatchee implements Runnable {
	
	private ServletContext		m_servletContext;
	private String				m_remoteHost;
	private HttpSession			m_sessionContext;
	private String m_fileName = null;
	private String				m_streamConnection = null;
	private BufferedInputStream m_bisIn = null;
	private String				m_connectionType = null;
	private StreamsInterface	m_si = null;
	private EIOConnectionStream m_eio = null; 
	private HttpServletRequest m_request = null;
	private HttpServletResponse m_response = null;
	private String				m_requestHeaders;
	private String				m_queryString;
	private String				m_requestURI;
	
	private String				m_propFilename;
	private Device				m_device;

	public ProcessPrintStreamRequest() {
		super();
        m_remoteHost = null;
        m_queryString = null;
        m_requestURI = null;
        m_servletContext = null;
        m_sessionContext = null;
        m_device = null;
	}
	
	/**
	 * The run method makes this class implement the Runnable interface.
	 * So that the independent thread may stream the file to the device.
	 */
	public void run() {
		if (m_connectionType.startsWith("Network")) { 
			boolean success;
			success = StreamFile(m_eio,m_streamConnection);
			if (success == false) {
				DebugOutput.println("Unable to write bytes to port: " + m_streamConnection,5);
			}
			
			/** Now we have to close the connection. */
			try {
				m_eio.closeConnection();
			} catch(IOException exc) {
				DebugOutput.println("Unable to close EIO connection: " + m_streamConnection,5);
			}
		} else if (m_connectionType.startsWith("Direct")) {
			boolean success;
			success = StreamFile(m_si,m_streamConnection);
			if (success == false) {
				DebugOutput.println("Unable to write bytes to port: " + m_streamConnection,5);
			}
		}
		
	}
	
	public void doRequest(HttpServletRequest request, HttpServletResponse
			response) throws ServletException, IOException, EnumerationException {
		File tmpFile = null;
		long fileSize = 0;
		boolean error = false;
		
		// create a string buffer to store the resultant forward path.
		m_forwardPath.delete(0, m_forwardPath.capacity());
        try {
	        initializeParameters(request, response);
	    } catch (IOException exc) {}
	    
	    m_fileName = request.getSession().getServletContext().getRealPath("/");
	    m_fileName += request.getParameter("printStreamFile");
	    try {
			m_bisIn = new BufferedInputStream(new FileInputStream(m_fileName));
		} catch (FileNotFoundException e) {
			DebugOutput.println("File Not Found: " + m_fileName,5);
			ChangeForwardPageToError("res_err_file_not_found",m_fileName);
			error = true;
		}
	    
	    if (error != true) {
		    m_streamConnection = request.getParameter("printStreamDevice");
		    DeviceEnumerator deviceEnum = (DeviceEnumerator) request.getSession().getAttribute("DeviceManager");
		    Device device = null;
		    try {
		    	device = deviceEnum.getDevice(m_streamConnection);
		    } catch (EnumerationException exc) {
		    	ChangeForwardPageToError("res_err_invalid_device",m_streamConnection);
		    	error = true;
		    }
		    if (device != null) {
		    	m_connectionType = (String)device.getElement("Connection");
		    }
	    }
		
		if ((error != true) && (m_connectionType.startsWith("Network"))) {
			m_eio = new EIOConnectionStream(m_streamConnection, new Integer(9100), new Integer(30000));
			try {
				m_eio.openConnection(false);
			} catch (IOException exc) {
				ChangeForwardPageToError("res_err_no_connection",m_streamConnection);
				error = true;
			}
		} else if ((error != true) && (m_connectionType.startsWith("Direct"))) {
			try {
				m_si = new StreamsInterface(m_streamConnection,"PRINT");
			} catch (IOException exc) {
			    DebugOutput.println("Unable to connect to device on port: " + m_streamConnection,5);
			    ChangeForwardPageToError("res_err_no_connection",m_streamConnection);
				error = true;
			}
		}
		
		if ((error != true) && ((m_eio != null) || (m_si != null))) {
			Thread streamRequest = new Thread(this,"ProcessPrintStreamRequest");
        	streamRequest.start();
		}
	    
	    if (error != true) {
			buildForwardPath();
	    }
	    
	}
	
	public boolean StreamFile(StreamsInterface theStream, String printStreamDevice) {
	    boolean success = false;
		File tmpFile = null;
		long fileSize = 0;
		byte[] theFileBytes = null;
		tmpFile = new File(m_fileName);
		fileSize = tmpFile.length();
		theFileBytes = new byte[(int)fileSize];
		
		try {
			if(m_bisIn.read(theFileBytes,0,theFileBytes.length) != -1) {
		        success = theStream.writeByteArray(theFileBytes);
			}
			theStream.close();
			m_bisIn.close();
		} catch (java.io.IOException e) {
			DebugOutput.println("IOException Raised: " + e,5);
		}
		return success;
	}
	
	public boolean StreamFile(EIOConnectionStream eio, String printStreamDevice) {
	    boolean success = false;
		OutputStream osOut = eio.getOutputStream();
		File tmpFile = null;
		long fileSize = 0;
		byte[] theFileBytes = null;
		tmpFile = new File(m_fileName);
		fileSize = tmpFile.length();
		theFileBytes = new byte[(int)fileSize];
		
		try {
			if(m_bisIn.read(theFileBytes,0,theFileBytes.length) != -1) {
		        osOut.write(theFileBytes);
		        success = true;
			}
			
			osOut.close();
			m_bisIn.close();
		} catch (java.io.IOException e) {
			DebugOutput.println("IOException Raised: " + e,5);
		}
		return success;
	}
	
		/**
		* This method is called from doRequest to change the forward page to the
	* Error Page.
	*
	* @param    eMsgKey         the key into the actual error message 
	*                           table to display the localized message
	* @param    additionalInfo  any additional information to associate
	*                           with this error message.
	*/
	private void ChangeForwardPageToError(String eMsgKey, String additionalInfo) {
		m_forwardPath.append("/ErrorPage.jsp?param=nouse")
			.append("&").append("message").append("=").append(eMsgKey)
			.append("&").append("additionalInfo").append("=").append(additionalInfo);

        // set the attribute so that the error page can access it to display it.
        m_request.setAttribute("additionalInfo", additionalInfo);

	}
	
	/**
	* This method will initialize the parameters & values from the
	* request.
	*
	* @param		 request		Incoming request to the servlet
	* @param		 response		Outgoing response from the servlet
	*/
	private void initializeParameters(HttpServletRequest request, HttpServletResponse response) throws IOException, EnumerationException {

        m_request = request;
        m_response = response;
        m_requestURI = request.getRequestURI();
		m_remoteHost = request.getRemoteHost();
		m_queryString = request.getQueryString();
        m_sessionContext = request.getSession();
        m_servletContext = request.getSession().getServletContext();
		        
        String devName = request.getParameter("printStreamDevice");
        if(devName != null) {
            m_device = this.getDevice( devName );
        }
        
        if(m_device != null) {
            m_propFilename = (String)m_device.getElement("localizationBaseName");
            setStringFactory(request,m_propFilename);
        }
	   
	}

	/**
	* This method constructs the forward path from the current request.
	* @exception	ServletException
	* @exception	IOException
	*/
	private void buildForwardPath()
		throws ServletException, IOException
	{
		//	The target resource URI is used for checking if the resource
		//	exists
		String targetResourceURI = getResourceURI(true, true, true, false);

		//	The source URI is used for direct forward or include
		StringBuffer sourceURI = new StringBuffer("/").append(
				(targetResourceURI));
		if ( !doesResourceExistLocally(sourceURI, m_request.getSession().getServletContext()) ) {
			// clear the string buffer.
			m_forwardPath.delete(0, m_forwardPath.capacity());    
			m_forwardPath.append("/ErrorPage.jsp?param=nouse")
				.append("&").append("message").append("=").append("res_err_file_not_found");
            m_request.setAttribute("additionalInfo", sourceURI.toString());
		}
		else {
		 	// clear the string buffer.
			m_forwardPath.delete(0, m_forwardPath.capacity());    
			
	    	String displayTextMap = m_request.getParameter("textMap");
	    	String displayTextMapParam = "";
	    	
			if(displayTextMap != null) {
		    	displayTextMapParam = new StringBuffer().append("&textMap=").append(displayTextMap).toString();
		    	if(m_request.getParameter("layout") != null) {
		    		displayTextMapParam += "&layout=adv";
		    	}
			    targetResourceURI = "DeviceTextMap.jsp"; 
		    } 
		 	
        	m_forwardPath.append(m_request.getContextPath()).append("/").append("controller").append("/")
            		.append("device").append("/").append(m_device.getElement("address"))
            		.append("/").append(targetResourceURI).append("?").append(m_queryString)
            		.append("&").append("device").append("=").append(m_device.getElement("address"))
            		.append(displayTextMapParam);

            m_request.setAttribute("device", m_device.getElement("address"));
		
			// set our return type to return via Forward
			m_returnType = 2;
		} 

	}

}
