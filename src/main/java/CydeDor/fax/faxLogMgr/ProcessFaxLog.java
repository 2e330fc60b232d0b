package CydeDor.fax.faxLogMgr;

import CydeDor.fax.IFaxConstants;
import CydeDor.fax.faxSendMgr.FaxJobSendManager;

import com.hp.webapp.tablerock.CategoryAttribute;
import com.hp.webapp.tablerock.DeviceStringMap;
import com.hp.webapp.tablerock.LayoutAttribute;
import com.hp.webapp.tablerock.NativeAppLauncher;
import com.hp.webapp.tablerock.PositionAttribute;
import com.hp.webapp.tablerock.StringFactory;
import com.hp.webapp.tablerock.UIConfig;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessFaxLog extends ComboDispatchee implements IFaxConstants {

    // pointer to the request and resopnse objects
    private HttpServletRequest m_request;
    private HttpServletResponse m_response;
    
    protected String m_xmlRequest;
    protected String m_faxType;
    protected String m_faxLogPolling;
    protected Set    m_sentFaxLog;
    protected Set    m_receivedFaxLog;
    protected String m_sortField;
    protected String m_sortOrder;
    protected String m_faxLogID;
    protected String m_swFaxLogID;
    protected String m_recipient;
    protected Integer m_sentPageNum;
    protected String m_fileReference;
    protected boolean m_faxRead;
    protected String m_logAction;
    protected Integer m_maxNumDays;
    protected Integer m_maxBytes;    
    
    // FaxLogProcessor reference
    private FaxLogProcessor m_faxLogProcessor;

    // the position and category of the caller
    private String m_position;
    private String m_category;
    
    public ProcessFaxLog() {}
    
    // the dispatcher calls this method       
    public void doRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, EnumerationException {

        String error = null;
        boolean errorOccured = false;

        try {
            initializeParameters(request, response);

            // check if a log action is specified
            if ((error = handleLogAction()) != null) {
                errorOccured = true;
            }

            // check if a log type is specified
            else if ((error = handleFaxType()) != null) {
                errorOccured = true;
            }

            // check if scrubber parameters are specified
            else if ((error = handleScrubber()) != null) {
                errorOccured = true;
            }

            else if ((error = handleAddFaxLogEntry()) != null) {
                errorOccured = true;
            }

            // report the error, or construct the forward path if there was none
            if (errorOccured) {
		processError(error);
	    } else {
                constructForwardPath();
            }
        }
        catch (EnumerationException ee) {
            handleResourceURI(true);
        }
    }
    
    // this method initializes members of this class
    private void initializeParameters(HttpServletRequest request,
        HttpServletResponse response) throws IOException, EnumerationException {

        // set the request and response objects
        m_request = request;
        m_response = response;

        // set the query string
        m_queryString = request.getQueryString();
    
        // set the category and position
        m_category = request.getParameter("cat");
        m_position = request.getParameter("pos");
    
        // set the device serial number and request XML
        String serialNumber = request.getParameter("device");
        m_xmlRequest = request.getParameter("devRequest");

        // set the fax type -- 'sent' or 'received'
        m_faxType = request.getParameter("logType");
    
        // determine if a fax log polling call is made
        m_faxLogPolling = request.getParameter("logPolling");
    
        // sorting options
        m_sortOrder = request.getParameter("sortOrder");
        m_sortField = request.getParameter("sortColumn");
    
        // check to see if a log action is specified
        m_logAction = request.getParameter("logAction");
        if (m_logAction == null) {
            m_logAction = "";
        }
    
        // check to see if a scrubber request is made
        m_maxBytes = m_maxNumDays = m_sentPageNum = null; // not the last request's (one dispatchee serves all)
        String maxData = request.getParameter("Max_Data_MB");
        if (maxData != null) {
            m_maxBytes = new Integer(maxData);
        }
        maxData = request.getParameter("Max_Data_Days");
        if (maxData != null) {
            m_maxNumDays = new Integer(maxData);
        }
    
        // get the faxRead flag
        String faxRead = request.getParameter("faxRead");
        if (faxRead != null) {
            m_faxRead = faxRead.equals("true");
        }
    
        // get the faxLogID
        m_faxLogID = request.getParameter("faxLogID");
        m_fileReference = request.getParameter("faxLogFileRef");
        m_recipient = request.getParameter("recipient");
        m_swFaxLogID = request.getParameter("swFaxLogID");
        maxData = request.getParameter("pageNum");
        if (maxData != null) {
            m_sentPageNum = new Integer(maxData);
        }
    
        // get a device object
        if (serialNumber != null) {
            m_device = getDevice(serialNumber);
            m_faxLogProcessor =
                (FaxLogProcessor)m_device.getElement("FaxLog");
            m_faxLogProcessor.setXMLRequest(m_xmlRequest);
        } else {
            throw new EnumerationException("NoDevice");
        }
    }
    
    // process the log action
    // valid log actions are 'forward', 'view' and 'getScrubberLimits'
    protected String handleLogAction() {
        String error = null;
    
        // check to see if fax data has to be forwarded
        if (m_logAction.equals(
            "forward")) {
            // set the fax as 'read'
            if (m_faxLogID != null) {
                error = handleForwardFaxes(m_faxLogID);
            }
        } else if (m_logAction.equals(
            "view")) {
            // set the fax as 'read'
            if (m_faxLogID != null) {
                if (m_faxLogID.equals("") &&
                    m_swFaxLogID != null) {
                    error = handleViewingFaxesBySWLogID(m_swFaxLogID);
                } else {
                    error = handleViewingFaxes(m_faxLogID);
                }
            }
        } else if (m_logAction.equals(
            "getScrubberLimits")) {
            getScrubberLimits();
        }
        return error;
    }
    
    // process the fax type request -- 'fax sent' or 'fax received'
    protected String handleFaxType() {
        String error = null;
        boolean infoRequestFlag = false;
        if (m_logAction.equals("refresh")) {
            infoRequestFlag = true;
        }
        if (m_faxType != null) {
            if (m_faxType.equals("sent")) {
                m_sentFaxLog = getSentFaxLog(infoRequestFlag);
            } else if (m_faxType.equals("received")) {
                m_receivedFaxLog =
                    getReceivedFaxLog(infoRequestFlag);
            }
            if (m_faxLogPolling != null) {
                m_faxLogProcessor.setFaxLogPollingState(m_faxLogPolling);
            }
            error = m_faxLogProcessor.getLastError();
        }
        return error;
    }
    
    protected String handleForwardFaxes(String faxLogID) {
        String error = null;
        try {
            FaxLogEntry entry = setFaxRead(faxLogID);
        
            String faxNumber = entry.getFaxNumber();
            String fileReference= entry.getURLReference();
            String numberOfPages = entry.getNumberOfPages().toString();
            StringBuffer buffer = new StringBuffer();
            buffer.append("-faxNum").append(" ");
            buffer.append(faxNumber).append(" ");
        
            String URLReference = m_request.getContextPath()  + "/" +
                fileReference;
            buffer.append("-numPages").append(" ");
            buffer.append(numberOfPages).append(" ");
            buffer.append("-urlRef").append(" ");
            buffer.append(URLReference);
        
            String callersIP = m_request.getRemoteAddr();
            NativeAppLauncher.launchNativeApp(callersIP, "hppgfax.exe",
                buffer.toString());

            // change the query string based on whether the fax was sent or received
            // also call getSentFaxLog or getReceivedFaxLog so that all preparations
            // for forwarding are created
            if (entry.getSentFaxFlag()) {
                m_queryString =
                    new StringBuffer(m_queryString).append("&").append("logType").append(
                    "=").append("sent").toString();
                getSentFaxLog(false);
            } else {
                m_queryString =
                    new StringBuffer(m_queryString).append("&").append("logType").append(
                    "=").append("FaxType_2").toString();
                getReceivedFaxLog(false);
            }
        } catch (FaxLogEntryException faxLogException) {
            error = "res_fax_log_entry_exception";
        }
        return error;
    }

    protected String handleViewingFaxesBySWLogID(String SWIDFaxLogID) {
        String error = null;
        try {
            FaxLogEntry entry = setSWIDFaxRead(SWIDFaxLogID);
            m_request.setAttribute("faxLogEntryResponse", entry);
        } catch (FaxLogEntryException faxLogException) {
            error = "res_fax_log_entry_exception";
        }
        return error;
    }

    protected String handleViewingFaxes(String faxLogID) {
        String error = null;
        try {
            FaxLogEntry entry = setFaxRead(faxLogID);
            m_request.setAttribute("faxLogEntryResponse", entry);
        } catch (FaxLogEntryException faxLogException) {
            error = "res_fax_log_entry_exception";
        }
        return error;
    }
    
    // set scrubber parameters, if specified, and publish the
    // resulting ScrubberLimits on the request.
    protected String  handleScrubber() {
        String error = null;

        // check to see if this request contains a set of scrubber parameters
        if (m_maxNumDays != null && m_maxBytes != null) {
            m_faxLogProcessor.setScrubberLimits(m_maxNumDays, m_maxBytes);
            getScrubberLimits();
        }
        return error;
    }

    protected String handleAddFaxLogEntry() throws IOException {
        String error = null;
        if (m_swFaxLogID != null && m_sentPageNum != null) {
            // the SW fax log id must be numeric
            Integer.parseInt(m_swFaxLogID);
            addFaxLogEntry();
        }
        return error;
    }
    
    protected Set getSentFaxLog(boolean infoOnly) {
	SortedFaxLog sortedLog = new ProcessSentLog(m_faxLogProcessor,
	    m_sortField, m_sortOrder);
	return getSortedFaxLog(sortedLog, "sentLog",
	    infoOnly); 
    }

    protected Set getReceivedFaxLog(boolean infoOnly) {
	SortedFaxLog sortedLog = new ProcessReceivedLog(m_faxLogProcessor,
            m_sortField, m_sortOrder);
	return getSortedFaxLog(sortedLog, "receivedLog",
	    infoOnly);
    }

    protected Set getSortedFaxLog(SortedFaxLog sortedLog,
	String persistenceKey, boolean infoOnly) {

    	sortedLog.setStringFactory((StringFactory)
	    m_request.getSession().getAttribute("GlobalStrings"));
    
        DeviceStringMap deviceStringMap = (DeviceStringMap)m_device.getElement("DeviceStringMap");
   	    sortedLog.setDeviceStringMap(deviceStringMap);
 
	// get sorting options
	SortingOptions options = (SortingOptions)PersistenceManager.GetObject(
	    persistenceKey, (String)m_device.getElement("address"));

    	if (m_sortField != null && m_sortOrder != null) {
	    // passed in args for sorting criteria take precedence
	    if (options == null) {
		options = new SortingOptions(null, null);
	    }
	    options.m_sortField = m_sortField;
	    options.m_sortOrder = m_sortOrder;
	} else {
	    // use whatever was persisted, or fall back to default values
	    if (options != null) {
		// use persisted values
	    	m_sortField = options.m_sortField;
    		m_sortOrder = options.m_sortOrder;
	    } else {
		// use default values
		options = new SortingOptions(null, null);
	    }
	    // set values on sortedLog object
	    setSortingOptions(sortedLog, options);
	}

	// update the fax log
     	Set faxLog = sortedLog.getSortedFaxLog(infoOnly);

	// save the sorting options
	PersistenceManager.SaveObject(persistenceKey, options,
	    (String)m_device.getElement("address"));
    
	m_request.setAttribute("faxLogResponse", faxLog);
    
	m_queryString =
            new StringBuffer(m_queryString).append("&").append("sortOrder").append(
            "=").append(m_sortOrder).append("&").append("sortColumn").append(
            "=").append(m_sortField).toString();
	return faxLog;
    }

    protected void setSortingOptions(SortedFaxLog sortedLog,
	SortingOptions options) {

	// use sorting options passed in http request
	if (m_sortField != null && m_sortOrder != null) {
	    sortedLog.setSortField(m_sortField);
	    sortedLog.setSortOrder(m_sortOrder);
	} else {
	    // use last used sorting options
	    String field = sortedLog.getSortField();
	    String order = sortedLog.getSortOrder();
	    // sorted log may not have a sort option set if it
	    // is being retrieved for the first time
	    if (field == null || order == null) {
		// use defaults from the UIConfiguration element
		UIConfig config = (UIConfig)m_device.getElement(
		    "UIConfigurationAttribute");
		String sortField = 
		    config.getConfigurationValue(
		        "defaultSortField");
		String sortOrder = 
		    config.getConfigurationValue(
		        "defaultSortOrder");
		// save them back into the sorted log
	        sortedLog.setSortField(sortField);
	        sortedLog.setSortOrder(sortOrder);
		// save them back into the options object
		options.m_sortField = sortField;
		options.m_sortOrder = sortOrder;
		// save them back into member variables
		m_sortField = sortField;
		m_sortOrder = sortOrder;
	    }
	}
    }
    
    protected Collection getFaxLog(boolean infoRequestFlag) {
        Collection faxLog = m_faxLogProcessor.getFaxLog(infoRequestFlag);
        return (faxLog);
    }
    
    // retrieves scrubber parameters by calling the same
    // method on our FaxLogProcessor
    protected ScrubberLimits getScrubberLimits() {
        ScrubberLimits limits = m_faxLogProcessor.getScrubberLimits();
        m_request.setAttribute("faxLogScrubberResponse", limits);
        return (limits);
    }

    protected void addFaxLogEntry() throws IOException {
        FaxJobSendManager faxJob =
             (FaxJobSendManager)m_device.getElement("FaxSend");
        String finished = m_request.getParameter("job");
        boolean faxSendFinished = false;
        if (finished != null && finished.equals("finished")) {
            faxSendFinished = true;
        }
	faxJob.processSentFax(m_swFaxLogID, m_request.getRemoteAddr(), 
            m_request.getInputStream(), 
            new Integer(m_request.getContentLength()),
            m_sentPageNum, 
            m_recipient, 
            m_request.getSession().getServletContext(), 
            faxSendFinished);
    }

    protected FaxLogEntry setSWIDFaxRead(String SWIDFaxLogID) 
        throws FaxLogEntryException {
        FaxLogEntry faxLogEntry = m_faxLogProcessor.setSWFaxLogEntryAsRead(
            SWIDFaxLogID);
        return faxLogEntry;
    }

    // call the FaxLogProcessor to set the fax as 'read'
    // based on the fax log id.
    protected FaxLogEntry setFaxRead(String faxLogID)
                                     throws FaxLogEntryException {
        FaxLogEntry faxLogEntry =
            m_faxLogProcessor.setFaxLogEntryAsRead(faxLogID);
        return faxLogEntry;
    }

    // constructs a forward path for the dispatcher
    protected void constructForwardPath() {
        // get the resource URI 
        String resourceURI = getResourceURI(true, true, true, false);

        // check if the file exists on this web tier
        StringBuffer buffer = new StringBuffer();
        buffer.append("/").append(resourceURI);
        if (!(doesResourceExistLocally(buffer,
            m_request.getSession().getServletContext()))) {
            m_forwardPath.delete(0, m_forwardPath.capacity());
            m_forwardPath.append("/ErrorPage.jsp?param=nouse").append(
                "&").append("message").append("=").append(
                "res_err_file_not_found");
            m_request.setAttribute("additionalInfo", buffer.toString());
        } else {        
            // clear the forward path 
            m_forwardPath.delete(0, m_forwardPath.capacity());
            // check to see if the caller wants a specific destination
            // followed by fax log status -- used when forwarding fax data
            String destination = m_request.getParameter("viewer");
            if (destination != null) {
                m_forwardPath.append(destination).append(
                    "?").append(m_queryString);
            } else {
                // check if a SW Fax application is calling for incremental fax send
                if (m_swFaxLogID != null) {
                    m_forwardPath.delete(0, m_forwardPath.capacity());
                    m_response.setStatus(HttpServletResponse.SC_ACCEPTED);
                } else {
                    // retrieve the default resource path from the LayoutAttribute
                    LayoutAttribute layout =
                        (LayoutAttribute)m_device.getElement(
                            "LayoutAttribute");
            
                    // get category and position elements
                    CategoryAttribute catElement =
                        (CategoryAttribute)layout.getElement(m_category);
                    PositionAttribute posElement =
                        (PositionAttribute)catElement.getElement(m_position);
            
                    // get the JSP path
                    String path = (String)posElement.getElement("JSP");
            
                    // cut off a URL-encoded query part of the JSP path
                    int index = path.indexOf("%3F");
                    if (index != -1) {
                        path = path.substring(0, index);
                    }
                    // append the query string to the destination
                    m_forwardPath.append(path).append("?").append(m_queryString);
                }
            }
            if (m_faxLogProcessor.isFaxLogPollingTurnedOn()) {
                m_request.setAttribute("FaxLogChanged", "1");
            } else {
                m_request.setAttribute("FaxLogChanged", "0");
            }
            m_request.setAttribute("device", m_device.getElement("address"));
        }
    }
    protected void  processError(String error) {
        m_forwardPath.delete(0, m_forwardPath.capacity());
        m_forwardPath.append("/ErrorPage.jsp?param=nouse").append(
            "&").append("message").append("=").append(error).append(
            "&").append("device").append("=").append(
            m_device.getElement("address"));
    }
}
