/*
 * Registers this web application with a manager service on the local machine and relays the
 * manager's HTTP requests to a status client monitor. The constructor reads the monitor and
 * toolbox version from the servlet context. It then posts a registration whose body is the model
 * list file, and publishes the object in the context under "ToolboxRegistryCommunicatorObject".
 * doRequest reads the client address and the whole request body, then dispatches on the reqType
 * parameter to the matching monitor method. sendAlertDataToManager posts alert XML in the other
 * direction, and request handling keeps the current client address in a field that the
 * synchronized doRequest overwrites per call.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.XMLGenerator;
import com.hp.webapp.tablerock.dispatch.ComboDispatchee;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;

/**
 * 
 *         The ToolboxRegistryCommunicator object, when instantiated, registers
 *         itself with the ToolboxRegistry (Toolbox Manager) and afterwards
 *         handles requests coming from it.
 *         <p>
 *         It sends the device model list and alert data to the manager. It
 *         handles requests from the manager carrying device enumeration data,
 *         status alerts settings, job queue status and the locale.
 *         <p>
 *         Each request is sent using a reqType parameter that defines the type
 *         of data/info the request contains. In the case where a request
 *         contains data, the data is sent as the body of the request.
 */
/**
 * @exclude
 */
public class ToolboxRegistryCommunicator extends ComboDispatchee {

    private HttpServletRequest m_request;
    private HttpServletResponse m_response;
    private String m_queryString;

    private ServletContext m_servletContext;
    private HttpSession m_session;

    private Client m_client;
    /**
     * Looked up once in the constructor from the servlet context attribute "StatClientMonitor";
     * doRequest dereferences it on every call, so that attribute has to be set before this object
     * is built.
     */
    private StatusClientMonitor m_statusClientMonitor;
    private StatusClientServer m_statusClientServer;

    /**
     * Overwritten at the start of each request with the clientAddress parameter, or the caller's
     * remote address when that is absent; doRequest is synchronized, so concurrent calls on this
     * instance do not mix values.
     */
    private String m_clientAddress;
    private String defaultClientAddress = "127.0.0.1";

    /**
     * Filled in the constructor before registration, because the registration query string carries
     * it as ToolboxVersion and alert posts repeat it.
     */
    private String tbVersion;
    private Set deviceModelsSet;

    /**
     * 
     * ToolboxRegistryCommunicator Constructor
     * 
     * @param sc
     */
    public ToolboxRegistryCommunicator(ContextWrapper sc) {
        DebugOutput.println(toString() + " constructor >", 3);
        m_servletContext = sc.getContext();
        deviceModelsSet = new HashSet();
        m_statusClientMonitor = (StatusClientMonitor) m_servletContext
                .getAttribute("StatClientMonitor");
        m_statusClientServer = (StatusClientServer) m_servletContext
                .getAttribute("StatClientServer");

        // Must run before registerWithToolboxManager, which reads tbVersion into the query string.
        tbVersion = ToolboxUtilities.getToolboxVersion(m_servletContext);

        // The registration result is ignored here; a failed post still leaves the object
        // constructed and published below.
        registerWithToolboxManager();

        // Publishes this instance so other code holding the servlet context can reach it under
        // this key.
        m_servletContext.setAttribute("ToolboxRegistryCommunicatorObject", this);

        DebugOutput.println(toString() + " constructor <", 3);
    }

    /**
     * Handles a request from the Toolbox Manager: reads the request body and
     * passes it to the status client monitor according to the reqType
     * parameter.
     * 
     * @param req
     * @param resp
     */
    public synchronized void doRequest(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {

        InputStream dis = null;
        Object activeThread = null;

        try {
            dis = req.getInputStream();
        } catch (Exception ex) {
            DebugOutput.println(ex.getMessage(), 1);
        }

        // The caller's context path is handed to the monitor before any dispatch, so every branch
        // below runs with it already set.
        m_statusClientMonitor.setBaseServerURI(req.getContextPath());

        m_clientAddress = req.getParameter("clientAddress");
        if (null == m_clientAddress) {
            m_clientAddress = req.getRemoteAddr();
        }
        if (null == m_clientAddress)
            throw new NullPointerException("client address does not exist.");

        DebugOutput.println("DispatchServlet: forwardPath = " + m_forwardPath,
                3);

        // Drains the whole body into memory in 4096-byte chunks until read returns -1, so a
        // 10000-byte body takes reads of 4096, 4096 and 1808 bytes before the end-of-stream read.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = dis.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        byte[] read = body.toByteArray();
        // Every request must carry reqType; matching is case-insensitive, so "DEVENUM" selects the
        // same branch as "devEnum".
        String reqType = req.getParameter("reqType");

        if (reqType.equalsIgnoreCase("devEnum")) {
            /**
             * a request type of "devEnum" carries the enumerated devices
             */
            StringBuffer sb;
            // The body is decoded with the platform default charset; the literal text "null", in
            // any case, means no devices and is passed to the monitor as a null buffer rather than
            // as text.
            String stringEnumData = new String(read);
            if (stringEnumData.equalsIgnoreCase("null")) {
                m_statusClientMonitor.sendEnumDevicesData(null, m_clientAddress);
                DebugOutput
                        .println(
                                "Enumeration data is null - there are no devices",
                                3);
            } else {
                sb = new StringBuffer(stringEnumData);
                m_statusClientMonitor.sendEnumDevicesData(sb, m_clientAddress);
            }
            return;

        } else if (reqType.equalsIgnoreCase("statusAlertsSupport")) {
            /**
             * a request type of "statusAlertsSupport" carries the status alerts
             * setting.
             */
            String stringStatusAlertsData = new String(read);
            // A body of "null" is only logged, so the monitor receives no alert setting for this
            // request.
            if (!stringStatusAlertsData.equalsIgnoreCase("null")) {
                m_statusClientMonitor.processSTATUSALERTS(
                        stringStatusAlertsData, m_clientAddress);
            } else {
                DebugOutput.println("Warning: Status Alerts setting is null!",
                        1);
            }
            return;
        } else if (reqType.equalsIgnoreCase("queueStatus")) {
            // Queue and locale bodies are forwarded as raw text, without the "null" check used by
            // the branches above.
            String jobQueueString = new String(read);
            m_statusClientMonitor.processQUEUE(jobQueueString, m_clientAddress);
        } else if (reqType.equalsIgnoreCase("locale")) {
            /**
             * a request type of "locale" passes the locale that this device is
             * running in
             */
            String locale = new String(read);
            m_statusClientMonitor.processLOCALE(locale, m_clientAddress);
        } else {
            // Unknown types are only logged; no branch writes anything to the response.
            DebugOutput.println(toString()
                    + ": ** Unknown request type **", 1);
        }
    }

    /**
     * Copies the request, response and session into fields and applies the same client-address
     * rule as doRequest; getSession creates a session when the request has none.
     */
    private void initRequestParams(HttpServletRequest req,
            HttpServletResponse resp) {

        m_request = req;
        m_response = resp;
        m_session = req.getSession();

        m_clientAddress = req.getParameter("clientAddress");
        if (null == m_clientAddress) {
            m_clientAddress = req.getRemoteAddr();
        }
        if (null == m_clientAddress)
            throw new NullPointerException("client address does not exist.");

        m_statusClientMonitor.setBaseServerURI(req.getContextPath());
    }

    /**
     * Builds the model list as XML rather than reading the file: the root is "modellist_" followed
     * by the version, then a ToolboxVersion child, then one text child per name in the generated
     * model list, named by its key and holding that key's value; the XML text is returned.
     */
    private String getDeviceModelList() {

        ModelListGenerator modelListGenerator = new ModelListGenerator(
                "modellist.xml");
        Attribute modelList = modelListGenerator.getModelList();

        Iterator ir = modelList.getNameIterator(null);
        Object listOfModels = null;
        Object listOfAttributes = null;

        XMLGenerator xmlModelList = null;
        Node root = null;

        String rootNode = "modellist_" + tbVersion;
        xmlModelList = new XMLGenerator(rootNode);
        root = xmlModelList.getRoot();
        xmlModelList.appendTextNode(root, "ToolboxVersion", tbVersion);

        while (ir.hasNext()) {
            String key = (String) ir.next();
            String modelListItem = (String) modelList.getElement(key);
            xmlModelList.appendTextNode(root, key, modelListItem);
        }

        ToolboxUtilities.saveXMLTreeToAFile(xmlModelList.getXMLFile(),
                "e:\\testXMLModelList.txt");

        return xmlModelList.getXMLFile();
    }

    /**
     * Returns the model list file's contents as text, or null when the file cannot be read;
     * registerWithToolboxManager sends this as the registration body.
     */
    private String getDeviceModelList(String fileName) {

        DebugOutput.println(toString() + ": getDeviceModelList > ", 3);
        if (null == fileName) {
            fileName = "modellist.xml"; //use the default
        }
        // App path and file name are joined with no separator, so GetAppPath has to end with one;
        // an app path of "/opt/app/" with the default name gives "/opt/app/modellist.xml".
        String fullFileName = new StringBuffer(PersistenceManager.GetAppPath())
                .append(fileName).toString();
        // A relative app path is resolved against the process working directory.
        fullFileName = new File(fullFileName).getAbsolutePath();

        String fileData;
        if (null != fullFileName) {
            byte[] fileBytes = ToolboxUtilities.readFileToBytes(fullFileName);
            DebugOutput.println(toString() + ": getDeviceModelList < ", 3);
            if (null == fileBytes)
                return null;

            // Decoded with the platform default charset.
            fileData = new String(fileBytes);
        } else {
            DebugOutput.println(toString() + ": getDeviceModelList < ", 3);
            return null;
        }

        return fileData;
    }

    /**
     * This routine communicates with the Toolbox Manager (registry) by posting
     * its URI and the device model list to the manager over HTTP.
     */
    public boolean registerWithToolboxManager() {

        ToolboxUtilities.getLocalAddress();
        String appPath = null;
        String contextRoot = null;

        appPath = PersistenceManager.GetAppPath();

        try {
            // If the lookup throws, the failure is only logged and the URI below is built with
            // contextRoot still null.
            contextRoot = ToolboxUtilities.getContextRoot(m_servletContext);
        } catch (Exception ex) {
            DebugOutput
                    .println("Exception setting resource and path", 1);
        }
        StringBuffer sbToolboxBaseURI = new StringBuffer(
                "http://localhost:5225").append(contextRoot).append(
                "/toolboxRegistryCommunicator");

        StringBuffer toolboxRegistryLocationSB = new StringBuffer(
                "http://localhost:5225/ToolboxManager/toolboxRegistry");
        StringBuffer parameterSB = new StringBuffer("?reqType=registerToolbox");

        // The version is appended unencoded, while the URL and app path are encoded by the
        // one-argument URLEncoder.encode, which uses the platform default charset.
        parameterSB.append("&ToolboxVersion=" + tbVersion);
        parameterSB.append("&ToolboxURL="
                + URLEncoder.encode(sbToolboxBaseURI.toString()));
        parameterSB.append("&ToolboxAppPath="
                + URLEncoder.encode(appPath));

        // The model list text is the POST body and is null when the file is missing; the returned
        // flag is whatever postDataToURL reports.
        boolean sendSuccess = ToolboxUtilities.postDataToURL(
                toolboxRegistryLocationSB.toString() + parameterSB.toString(),
                getDeviceModelList("modellist.xml"));

        return sendSuccess;
    }

    /**
     * Posts one alert to the manager as XML, tagged in the query string with its status, id, the
     * toolbox version and the client address it concerns; a null alert returns false without
     * sending any request.
     */
    public boolean sendAlertDataToManager(AlertInfo ai, String clientAddr) {

        if (null == ai) {
            return false;
        }
        ToolboxUtilities.getLocalAddress();

        StringBuffer toolboxRegistryLocationSB = new StringBuffer(
                "http://localhost:5225/ToolboxManager/toolboxRegistry");
        String alertDataAsXML = ToolboxUtilities.generateXMLFromAlertInfo(ai,
                "AlertData");

        // Status and id are rendered with String.valueOf, and the client address is appended
        // unencoded.
        StringBuffer parameterSB = new StringBuffer();
        parameterSB.append("?reqType=alertData");
        parameterSB.append("&alertStatus=" + String.valueOf(ai.getStatus()));
        parameterSB.append("&alertID=" + String.valueOf(ai.getId()));
        parameterSB.append("&ToolboxVersion=" + tbVersion);
        parameterSB.append("&ClientAddress=" + clientAddr);

        boolean sendSuccess = ToolboxUtilities.postDataToURL(
                toolboxRegistryLocationSB.toString() + parameterSB.toString(),
                alertDataAsXML);

        return sendSuccess;
    }

    /**
     * Used as the prefix of the debug lines this class writes.
     */
    public String toString() {
        return "ToolboxRegistryCommunicator";
    }
}
