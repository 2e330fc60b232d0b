package CydeDor.fax.faxSetup;

import CydeDor.fax.IFaxConstants;

import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Dispatchee for the fax setup wizard: collects the wizard settings and exchanges them with the device.
 *
 */
public class ProcessFaxSetupRequest extends ComboDispatchee implements IFaxConstants
{
	private HttpServletRequest m_request;
    private HttpServletResponse m_response;
    private String m_remoteHost;
    private String m_requestHeaders;
    private String m_queryString;
    private ServletContext m_servletContext;
    private HttpSession m_sessionContext;

	private String m_synthesizer;
	private Device m_device;
	private String m_deviceRequest;
	private String m_urlType;
	private String m_position;
	private String m_category;
	private String m_menu;
	private String m_altContent = null;
	private String m_propFilename;
	private String finished;
	private String canceled;
	private String goneBack;
	private String backURL;
	
	private HashMap settings;
	private Stack backStack;
	private HashMap seenValues;
	private String seenKey;
	private String seenUI;
	private String seenDP;
	private String seenDRS;
	private String seenRP;
	private String seenFL;
	private String seenFVN;
	private String seenFN;
	private String seenPL;
	
// ********************************************************************************************
// 																					  Overrides
// ********************************************************************************************
   /**
    * Perform the work involved with the screen transition.
    *
    * @param request  The HTTP request we are processing.
    * @param response The HTTP response we are creating.
    *
    * @throws ServletException If the initial pass through is not handled correctly.
    * @throws IOException      If a screen can not be found.
    */
   public void doRequest(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException, EnumerationException
   {   	   
   	  try
	  {
         initializeParameters(request, response);         
	  }
   	  catch(IOException e)
      {      	
    	 // clear the forward path
         m_forwardPath.delete(0, m_forwardPath.capacity());
         m_forwardPath.append("/ErrorPage.jsp?param=nouse")
             .append("&").append("message").append("=").append(e.getMessage());
         ((ServletRequest) m_request).setAttribute("additionalInfo", ((ServletRequest) request).getParameter("device")); 
         LogFile.msg("dorequest: "+e.toString());
      	 return;
      }
   	  
   	  // this function will also set up the forward path
   	  if (!constructForwardPath())
   	  {
   	     if (m_request.getMethod().equals("POST"))
   	        postToDevice(m_deviceRequest);
   	     else
   	        getFromDevice(m_deviceRequest);
   	  }
   	  
   }//doRequest


// ********************************************************************************************
// 																					   Accesors
// ********************************************************************************************
   /**
    * Initialize the working variables based in the HTTP request that this servlet received.
    *
    * @param request  The HTTP request we are processing.
    * @param response The HTTP response we are creating.
    *
    * @throws IOException If the HTTP input or output streams can not be accessed.
    * @throws EnumerationException  If the requested device does not appear to be configured.
    */
   private void initializeParameters(HttpServletRequest request, HttpServletResponse response)
      throws IOException, EnumerationException 
   {
   	  m_request = request;
      m_response = response;

      // load up the pertinent request strings for later use in easy accessable form
      m_remoteHost = ((ServletRequest) request).getRemoteHost();
      m_queryString =  request.getQueryString();

      m_sessionContext = request.getSession();
      m_servletContext = request.getSession().getServletContext();
      
      // initialize device specific URI information
      m_synthesizer 	= ((ServletRequest) request).getParameter("synthesizer");
      String requestDeviceAddress = ((ServletRequest) request).getParameter("advDevice");
      m_deviceRequest = ((ServletRequest) request).getParameter("devRequest");
      m_urlType 		= ((ServletRequest) request).getParameter("urlType");
      m_category      = ((ServletRequest) request).getParameter("cat");
      m_position      = ((ServletRequest) request).getParameter("pos");
      m_menu          = ((ServletRequest) request).getParameter("menu");
      // a literal "null" menu value is treated as no menu
      if ((m_menu != null) && (m_menu.equals("null")))
      {
         m_menu = null;
      }
      m_altContent      = ((ServletRequest) request).getParameter("altContent");

      if (null != requestDeviceAddress)
        m_device = getDevice(requestDeviceAddress);
      
      // we should always have a device at this point, if we have one...
      if (m_device != null)
      {
      	// take the specific localization file for this product and construct
      	// a string factory for it
         m_propFilename = (String) m_device.getElement("localizationBaseName");
         setStringFactory(m_request, m_propFilename);
      }
      
      // hard code number of seconds to cache data
      m_response.setHeader("Cache-Control","public, max-age=3600");
      
      // load up the hashmap from the session variables, or create a new one
      if (((HttpServletRequest) m_request).getSession().getAttribute("faxSetupWizardContainer") != null)
      {
      	settings = (HashMap) ((HttpServletRequest) m_request).getSession().getAttribute("faxSetupWizardContainer");      	
      }
      else
      {
      	settings = new HashMap();
      }
      
      finished = ((ServletRequest) m_request).getParameter("finished");
      if ( finished == null)
      {
      	finished = "false";
      }
      canceled = ((ServletRequest) m_request).getParameter("canceled");
      if ( canceled == null)
      {
      	canceled = "false";
      }
	  goneBack = ((ServletRequest) m_request).getParameter("goBack");
      if ( goneBack == null)
      {
      	goneBack = "false";
      }
      backURL = ((ServletRequest) m_request).getParameter("thisURL");
	  if ( backURL == null)
      {
      	backURL = "";
      }
      
      // load up the backStack from the session variables, or create a new one
      if (((HttpServletRequest) m_request).getSession().getAttribute("backURLStack") != null)
      {
      	backStack = (Stack) ((HttpServletRequest) m_request).getSession().getAttribute("backURLStack");      	
      }
      else
      {
      	backStack = new Stack();
      }
      
	  goneBack = ((ServletRequest) m_request).getParameter("goBack");
      if ( goneBack == null)
      {
      	goneBack = "false";
      }
      
      // load up "seen" values from session stored containter.
      if (((HttpServletRequest) m_request).getSession().getAttribute("seenValues") != null)
      {
      	seenValues = (HashMap) ((HttpServletRequest) m_request).getSession().getAttribute("seenValues");      	
      }
      else
      {
      	seenValues = new HashMap();
      }
   }//initializeParameters

   /**
    * Construct the forwarding path for the JSP.
    *
    * @return boolean true if the forward path is already final and no device exchange is needed, false otherwise
    */
   private boolean constructForwardPath() throws ServletException,IOException
   {
   	  boolean fwdPathAlreadyTaken = false;
   	  
      // clear the forward path
      m_forwardPath.delete(0, m_forwardPath.capacity());

   	  if (null == m_device)
   	  {
   	     // assuming this is a request to get a resource locally
	     try
	     {
	        String resourceURI = getResourceURI(false);
	        String rev = (String) m_device.getElement("baseProductURI");
	         
	        if (!doesResourceExistLocally(new StringBuffer("/").append(rev).append(resourceURI),
	            m_servletContext))
            {
               m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                  .append("&").append("message").append("=").append("res_err_invalid_device_request");
            }
	     }
	     catch (EnumerationException ex)
	     {            	
	        m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                  .append("&").append("message").append("=").append("res_err_invalid_device_request");
	     }
	     fwdPathAlreadyTaken = true;
   	  }
   	  else if (null == m_deviceRequest)
   	  {
   	  	 // there only was a device specified, meaning we just want to know
         // if this revision exists on this box by itself.
         StringBuffer relPath = new StringBuffer("/").append(m_synthesizer);

         if (!doesResourceExistLocally(relPath, m_servletContext))
         {
            m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                  .append("&").append("message").append("=").append("res_err_file_not_found")
                  .append("&").append("device").append("=").append(m_device.getElement("address"));
            ((ServletRequest) m_request).setAttribute("additionalInfo", relPath);
         }
      	 fwdPathAlreadyTaken = true;
   	  }
   	  else
   	  {
         //assign the baseProductURI to a String for easy reuse
         String rev = (String) m_device.getElement("baseProductURI");

         // check for the resource before going mucking with the forward path
     	 StringBuffer relPath = new StringBuffer("/").append(m_synthesizer);

     	 if (doesResourceExistLocally(relPath, m_servletContext))
     	 {
         	m_forwardPath.append("?").append("device").append("=").append(m_device.getElement("address"));

	        if ((null == m_category)&&(null == m_position)&&(null == m_menu))
	        {
	        	m_forwardPath.append("&").append("cat").append("=").append("0").append("&")
	        	             .append("pos").append("=").append("0").append("&")
	        	             .append("menu").append("=").append("0");
	        } 
	        else
	        {
	        	if (null != m_category)
	        	{
	        		if (null == m_position)
	        		{
	        			if (null != m_menu)
	        			{
	        				m_forwardPath.append("&").append("cat").append("=").append(m_category).append("&")
	                                     .append("pos").append("=").append("0").append("&")
	                                     .append("menu").append("=").append(m_menu);	        				    
	        			} 
	        			else
	        			{
	        				m_forwardPath.append("&").append("cat").append("=").append(m_category).append("&")
                                         .append("pos").append("=").append("0").append("&")
                                         .append("menu").append("=").append("0");	        				    
	        			}
	        		} 
	        		else
	        		{
	        			if (null == m_menu)
	        			{
	        				m_forwardPath.append("&").append("cat").append("=").append(m_category).append("&")
                                         .append("pos").append("=").append(m_position).append("&")
                                         .append("menu").append("=").append("0");	        				    
	        			}
	        			else
	        			{
	        				m_forwardPath.append("&").append("cat").append("=").append(m_category).append("&")
                                         .append("pos").append("=").append(m_position).append("&")
                                         .append("menu").append("=").append(m_menu);	        				                                    
	        			}
	        			
	        			if (null != m_altContent)
	        			{
	        			    m_forwardPath.append("&").append("altContent").append("=").append(m_altContent);	        			    
	        			}
	        		}
	        	}
	        }
	
	        ((ServletRequest) m_request).setAttribute("device", m_device.getElement("address"));
     	 } 
     	 else
     	 {
            m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                  .append("&").append("message").append("=").append("res_err_file_not_found")
                  .append("&").append("device").append("=").append(m_device.getElement("address"));
            ((ServletRequest) m_request).setAttribute("additionalInfo", relPath);
      	    fwdPathAlreadyTaken = true;
     	 }

   	  }
   	  
   	  return fwdPathAlreadyTaken;
   }//constructForwardPath

   /**
    * Store the posted wizard values and, when finished, send them to the device.
    *
    * @param rev The synthesized page name.
    */
   private void postToDevice(String rev)
   {
      // collect the posted form parameters
      String theParam;
      // placing the synthesized page onto the container so we can redirect
      settings.put("synthPageName", rev);
      Enumeration e = ((ServletRequest) m_request).getParameterNames();
      while (e.hasMoreElements())
      {
         theParam = (String) e.nextElement();
         
         String paramValue = ((ServletRequest) m_request).getParameter(theParam);
         
         if (m_request.getQueryString().indexOf(theParam+"="+paramValue) == -1)
         {
         	// only store values that differ from the query string defaults
         	settings.put(theParam, paramValue);        		              	
         }
		 if ((theParam.equals("seenUI")) || (theParam.equals("seenDP")) || (theParam.equals("seenDRS")) || (theParam.equals("seenRP")) ||
		 	 (theParam.equals("seenFL"))|| (theParam.equals("seenFVN"))|| (theParam.equals("seenFN"))   || (theParam.equals("seenPL")))
		 {
		 	seenValues.put(theParam, paramValue);
		 }
      }
      
      if (finished.compareTo("true") == 0)
      {	      	
      	// reset the fax receive and forward settings
		settings.put("ReceiveToPC",			"0");
		settings.put("FaxMasterHostID", 	"");
		settings.put("FaxForwardEnabled", 	"0");
		settings.put("FaxForwardNumber", 	"");
      	
      	Attribute langAttr = (Attribute) m_device.getElement("DeviceLanguageAttribute");
      	if (!langAttr.setMultipleElements(settings))
      	{
         	processError(langAttr);
      	}     
        
		m_response.setHeader("Expires","Thu, 01 Jan 1970 00:00:00 GMT");
	  	m_response.setHeader("Cache-Control","no-cache");
	  	m_response.setHeader("Pragma","no-cache");

		writeFaxHeader();
      }
      else if (canceled.compareTo("true") == 0)
      {
      	// clear all the stuff 
      	settings.clear();
      	backStack.clear();
	    seenValues.clear();
      }
      
      // put the hash back up on the session variables
      ((HttpServletRequest) m_request).getSession().setAttribute("faxSetupWizardContainer", settings);
	  ((HttpServletRequest) m_request).getSession().setAttribute("goneBack", goneBack);
      
    // need to do backstack mechanism
      if (goneBack.equals("true"))
      {
      	// pop the last element of backStack if a back button was pushed
      	backStack.pop();      	
      }
      else if ( (backURL != null) && (!backURL.equals("")) )
      {
      	// push thisURL onto backStack
      	backStack.push(backURL);
      }
      // put it into the session
      ((HttpServletRequest) m_request).getSession().setAttribute("backURLStack", backStack);
      ((HttpServletRequest) m_request).getSession().setAttribute("seenValues", seenValues);
   }//postToDevice

   /**
    * Assign objects used during this request to process a get, then get from the device.
    *
    * @param rev The device request to update from.
    */
   private void getFromDevice(String rev)
   {
       String reqType;
       Boolean received;
       Attribute nextAttr = (Attribute) m_device.getElement("DeviceLanguageAttribute");

       // urlType may be null
       if ((m_urlType != null) && (m_urlType.equals("POST_ONLY"))) 
       {
          reqType = "NoUpdate";
       }
       else
       {
          reqType = "Complete";
       }
       
       received = Boolean.valueOf( nextAttr.update(reqType, rev) );

       Boolean prototypeUI = (Boolean) m_device.getElement("prototypeUI");
       if (null == prototypeUI)
       {
          prototypeUI = Boolean.FALSE;
       }

       if (prototypeUI.booleanValue() == true || received.booleanValue() == true)
       {
          ((ServletRequest) m_request).setAttribute ("deviceResponse", nextAttr.duplicate());
          m_forwardPath.append("&").append("devResponse").append("=").append("deviceResponse");
       }
       else
       {
          processError(nextAttr);
       }

      m_response.setHeader("Expires","Thu, 01 Jan 1970 00:00:00 GMT");
      m_response.setHeader("Cache-Control","no-cache");
      m_response.setHeader("Pragma","no-cache");
   }//getFromDevice

   /**
    * Process an error in the incomming message.
    *
    * @param errorParam Parameter describing what went wrong.
    */
   private void processError(Attribute errorParam)
   {
      // clear the forward path
      m_forwardPath.delete(0, m_forwardPath.capacity());

      // The forward path needs a message key and a device address.
      String errorStr = errorParam.getLastError();
      StringFactory sf = (StringFactory) ((HttpServletRequest) m_request).getSession().getAttribute("GlobalStrings");
      String additionalInfo = sf.getString ("res_err_v2");

      if (null == errorStr)
      {
         m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                .append("&").append("message").append("=").append("res_err_unknown")
                .append("&").append("device").append("=").append(m_device.getElement("address"));
         ((ServletRequest) m_request).setAttribute("additionalInfo", additionalInfo);
      }
      else
      {
         m_forwardPath.append("/ErrorPage.jsp?param=nouse")
                .append("&").append("message").append("=").append(errorStr)
                .append("&").append("device").append("=").append(m_device.getElement("address"));
         ((ServletRequest) m_request).setAttribute("additionalInfo", additionalInfo); 
      }
   }//processError

   private String getResourceURI(boolean includeQueryStr)
      throws IOException, EnumerationException
   {
      String requestURI = m_request.getRequestURL().toString();
      // translated path off of the device resource URI
      StringTokenizer t1 = new StringTokenizer(requestURI,"/");

      //eat up tokens for protocol, ip loop, servlet name, and encoding type
      t1.nextToken(); // <protocol>
      t1.nextToken(); // <server-IP>
      t1.nextToken(); // <WAR>
      t1.nextToken(); // RR
      t1.nextToken(); // <servlet-type>

      // if the device isn't initialized, do the work to do so...
      String deviceAddress = t1.nextToken();
      if (m_device == null)
      {
         m_device = getDevice(deviceAddress);
      }

      StringBuffer rev = new StringBuffer("");

      // Need to get the rest of the URI and build the string from that
      //request URI
      while (t1.hasMoreTokens())
         rev.append("/").append(t1.nextToken());

      if (includeQueryStr == true && m_queryString != null)
         rev.append("?").append(m_queryString);

      return rev.toString();
   }//getResourceURI

   private void writeFaxHeader() 
   { 
   	  String defaultsPath = new StringBuffer( (String) Preferences.getValue("HomePath") ).append("defaults").toString();
   	  File faxHeaderFile = new File(defaultsPath, "faxHeader.txt");
   	  String filePath = faxHeaderFile.getAbsolutePath();   	  
   	  try 
   	  {
   		faxHeaderFile.createNewFile();   		
   	  } 
   	  catch (IOException ioe) 
   	  {
   		System.out.println("ProcessFaxGeneralRequest - Could not create fax header file.");
   		LogFile.msg("ProcessFaxGeneralRequest - Could not create fax header file. Error:" + ioe.getMessage());   	  	
   	  }
   	  
   	  int status = Preferences.writeINIFileString("Name", (String) settings.get("Name"), filePath);      		  		
   	  if (status == 0)
   	  {    
   	  	DebugOutput.println("Wrote Name to file", 5);
   		   status = Preferences.writeINIFileString("FaxCompanyName",(String) settings.get("FaxCompanyName"), filePath);
   		   if (status == 0)
   		   {    
   			  DebugOutput.println("Wrote Company Name to file", 5);
   			  status = Preferences.writeINIFileString("FaxNumber", (String)settings.get("FaxNumber"), filePath);
   			  if (status == 0)
   			  {    
   				 DebugOutput.println("Wrote Fax Number to file", 5);
   				 status = Preferences.writeINIFileString("PhoneNumber", (String)settings.get("PhoneNumber"), filePath);
   				 if (status == 0)
   				 {    
   					 DebugOutput.println("Wrote Phone Number to file", 5);
   				 }
   				 else
   				 {
   					DebugOutput.println("Could not write Phone Number to file", 5);
   				 }
   			  }
   			  else
   			  {
   				DebugOutput.println("Could not write Fax Number to file", 5);
   			  }
   	      }
   		   else
   		   {
   			   DebugOutput.println("Could not write Company Name to file", 5);
   		   }

   	  }
   	  else
   	  {
   		DebugOutput.println("Could not write Name to file", 5);
   	  }
   }
   
}//ProcessFaxSetupRequest
