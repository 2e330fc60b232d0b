package CydeDor.fax.faxPhoneBook;

import CydeDor.fax.IFaxConstants;
import CydeDor.fax.faxPhoneBook.phoneBookDefinitionParser.PhoneBookDefinitionHandler;
import CydeDor.fax.faxPhoneBook.supportedPhoneBooks.PhonebookParser;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.PositionAttribute;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;
import com.hp.webapp.tablerock.devkit.proxy.HTTPFileHandler;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dispatchee that imports fax phone book files and forwards to the matching JSP.
 *
 */
public class ProcessFaxPhoneBookImport extends ComboDispatchee implements IFaxConstants
{
	private HttpServletRequest m_request;
    private HttpServletResponse m_response;
    private Device m_theDevice;
    private String m_category;
    private String m_position;
    private String m_altContent;
    private String m_xmlRequest;
	
	// specific to phonebook...	
	private HashMap m_phoneBookContainer;
	private TreeSet m_faxPhoneBookEntries;
	private String m_faxPhoneBookType = null;
	private String m_faxPhoneBookInfo = null;
	private PhonebookParser m_phonebookParser;
	private StringFactory m_sf;	
    private FaxPhoneBookDownloadManager m_fpbDownloadMgr;
	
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
      boolean hasError = false;
      String errorParam = null;

      try
      {
		  m_sf = (StringFactory) request.getSession().getAttribute("GlobalStrings");

		  initializeParameters(request, response);
		  parseRequestInputStream(request); 

		  if ((m_faxPhoneBookType != null) && (m_faxPhoneBookInfo != null))
		  {
			  if ((errorParam = handlePhoneBookEntryRetrieval()) != null)
			     hasError = true;
			  else if ( (errorParam = handleRetrievingPhoneBookFromDevice()) != null )
			     hasError = true;
			  else		  
				 ((ServletRequest) m_request).setAttribute("faxPhoneBookImports", m_faxPhoneBookEntries);
		  }	      
		  // processing has an error or not, we still need to forward to the JSP unless
		  // we get exception during OAD
		  if (hasError)
			 processError(errorParam);
		  else
			  constructForwardPath(); 
      } 
      catch (EnumerationException e)
      {
         handleResourceURI(true);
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

      //load up the query string
      m_queryString = m_request.getQueryString();

      m_category = ((ServletRequest) request).getParameter ("cat");
      m_position = ((ServletRequest) request).getParameter ("pos");
      m_altContent = ((ServletRequest) request).getParameter ("altContent");
      
      // specific to phonebook...
      m_faxPhoneBookType = ((ServletRequest) request).getParameter("faxPhoneBookType");
      m_faxPhoneBookInfo = ((ServletRequest) request).getParameter("faxPhoneBookInfo");         

      String requestedDevice = ((ServletRequest) request).getParameter ("device");

      if (null != requestedDevice)
      {
         m_theDevice = getDevice (requestedDevice);
         m_xmlRequest = ((ServletRequest) request).getParameter("devRequest");
      }
      else
      {
         throw new EnumerationException ("NoDevice");
      }
   }//initializeParameters
   
   private void parseRequestInputStream(HttpServletRequest request)
   {
	  if (request.getContentLength() == -1)
	  {
		  return;
	  }
	   
	  try
	  {
		  HTTPFileHandler fileHandler = new HTTPFileHandler(new BufferedInputStream(request.getInputStream()));
		  fileHandler.readStream();
		  m_faxPhoneBookType = fileHandler.getParameter("faxPhoneBookType");
		  m_faxPhoneBookInfo = fileHandler.getParameter("faxPhoneBookInfo");
	  } 
	  catch (IOException e)
	  {		  
	  }
   }
  
   private String handlePhoneBookEntryRetrieval() 
   { 	
	   String errorParam = null;
	   TreeSet phoneBookEntries = null;
	   
	   try
	   {
		   StringBuffer phonebookMappingFN = new StringBuffer((String) Preferences.getValue("HomePath"));
		   phonebookMappingFN.append("products/CydeDor/fax/faxPhoneBook/supportedPhoneBooks/phoneBookMapping.txt");		   
		   StringBuffer phonebookDefinitionFN = new StringBuffer((String) Preferences.getValue("HomePath"));
		   phonebookDefinitionFN.append("products/CydeDor/fax/faxPhoneBook/supportedPhoneBooks/phoneBookDefinition.xml");
		   
		   Properties properties = new Properties();		   
		   properties.load(new FileInputStream(new File(phonebookMappingFN.toString())));
		   String phonebookType = properties.getProperty(m_faxPhoneBookType);
		  
		   // parse container file...
		   parseSupportedPhoneBooksContainer(phonebookDefinitionFN.toString(),m_request.getSession().getServletContext());
		   m_phonebookParser = (PhonebookParser) m_phoneBookContainer.get(phonebookType);
		   m_phonebookParser.setStringFactory(m_sf);
		   
		   // now parse the phone book file...
		   m_phonebookParser.ParsePhonebookFile(m_faxPhoneBookInfo.getBytes());
		   phoneBookEntries = m_phonebookParser.getPhoneBookEntries();
	   }
	   catch (Exception e)
	   {
		   DebugOutput.println("handlePhoneBookEntryRetrieval - Exception occurred while attampting to retrieve Phone Book entries:"+e,3);
		   errorParam = e.getMessage();
	   }
	   m_faxPhoneBookEntries = phoneBookEntries;
	   	   
	   return errorParam;
		   
   }//handlePhoneBookEntryRetrieval

   protected void parseSupportedPhoneBooksContainer(String fullFNAME,ServletContext context)
   {
	   HashMap phonebookFunctCodeMap = new HashMap();
	   HashMap phonebookFamilyMap = new HashMap();
	   m_phoneBookContainer = new HashMap();
	   
	   PhoneBookDefinitionHandler handler = new PhoneBookDefinitionHandler(m_phoneBookContainer,phonebookFunctCodeMap,phonebookFamilyMap,context);
	   XMLParser parser = new XMLParser();
	   
	   try
	   {
		   if (!parser.parseDocument(handler, fullFNAME))
		   {
			   DebugOutput.println("--> ProcessFaxPhoneBookImport, ParseContainer() failed: " + parser.getLastError(), 1);
		   }
	   }
	   catch (Exception e)
	   {
		   DebugOutput.println("--> ProcessFaxPhoneBookImport, ParseContainer() Exception: " + parser.getLastError(), 1);
	   }
   }

   private String handleRetrievingPhoneBookFromDevice()
   {
	  String errorParam = null;

	  try
	  {
		  TreeSet faxPhoneBookResponse = new FaxPhoneBookUploadManager(m_theDevice).getPhoneBookContainer();

		  if (faxPhoneBookResponse != null)
			 ((ServletRequest) m_request).setAttribute("faxPhoneBookResponse", faxPhoneBookResponse);
		  else
			  errorParam = "res_err_v2";
	  } 
	  catch (Exception ex)
	  {
		  DebugOutput.println("Exception handling retrieving Phone Book:" + ex, 3);
		  errorParam = ex.toString();
	  }
	  return errorParam;
   }//handleRetrievingPhoneBookFromDevice

   /**
    * Construct the standard forward URL
    */
   private void constructForwardPath()
   {
      StringBuffer relPath = new StringBuffer("/");
      String resourceURI = getResourceURI(true, true, true,false);

      relPath.append(resourceURI);

      if (false == doesResourceExistLocally(relPath, m_request.getSession().getServletContext()))
      {
         // clear the forward path
         m_forwardPath.delete(0, m_forwardPath.capacity());
         m_forwardPath.append("/ErrorPage.jsp?param=nouse")
             .append("&").append("message").append("=").append("res_err_file_not_found");
         ((ServletRequest) m_request).setAttribute("additionalInfo", relPath.toString());
      }
      else
      {
         //clear the forward path
         m_forwardPath.delete(0, m_forwardPath.capacity());

         //grab the destination for the requested argument
         String theDest = (String) ((PositionAttribute)
                 ((CategoryAttribute)
                    ((LayoutAttribute)m_theDevice.getElement("LayoutAttribute"))
                    .getElement(m_category))
                 .getElement(m_position))
                 .getElement("JSP");

         // strip an encoded query string from the destination
         int indexOfQueryStr = theDest.indexOf("%3F");
         if (indexOfQueryStr != -1)
            theDest = theDest.substring(0, indexOfQueryStr);         
         
         m_forwardPath.append(theDest).append("?").append(m_queryString);
         ((ServletRequest) m_request).setAttribute("device", m_theDevice.getElement("address"));
      }
   }//constructForwardPath

   /**
    * Process an error in the incomming message.
    *
    * @param errorParam Parameter describing what went wrong.
    */
   protected void processError(String errorParam)
   {
      m_forwardPath.delete(0, m_forwardPath.capacity());

      // The forward path needs a message key and a device address.
      m_forwardPath.append("/ErrorPage.jsp?param=nouse")
          .append("&").append("message").append("=").append(errorParam)
          .append("&").append("device").append("=").append(m_theDevice.getElement("address"));
   }//processError
   
}//ProcessFaxPhoneBookImport
