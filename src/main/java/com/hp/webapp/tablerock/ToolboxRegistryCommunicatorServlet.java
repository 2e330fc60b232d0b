/*
 * Runs as an HTTP servlet that registers this application with a manager service on the local
 * machine and exchanges requests with it in both directions. init reads the status client monitor
 * and toolbox version from the servlet context, posts the model list file as a registration, then
 * publishes the servlet under "ToolboxRegistryCommunicatorObject". doPost reads the client address
 * and the whole body and dispatches on reqType. Enumeration, alert settings, job queue and locale
 * data go to the monitor, a tray alerts switch goes to a client element, and power management
 * messages go to processAPMMessage. The send methods post alert XML, launch requests and the
 * alerts switch back to the same manager address.
 */
package com.hp.webapp.tablerock;

import CydeDor.scanto.ScanToDestProcessData;
import CydeDor.scanto.ScanToDeviceSetup;

import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 *         The ToolboxRegistryCommunicatorServlet object, when initialized,
 *         registers itself with the ToolboxRegistry (Toolbox Manager) and
 *         afterwards handles requests coming from it.
 *         <p>
 *         It sends the device model list, alert data, alerts on/off settings
 *         and launch requests to the manager. It handles requests from the
 *         manager carrying device enumeration data, status alerts settings,
 *         job queue status, the locale, alerts on/off settings and power
 *         management messages.
 *         <p>
 *         Each request is sent using a reqType parameter that defines the type
 *         of data/info the request contains. In the case where a request
 *         contains data, the data is sent as the body of the request.
 */
/**
 * @exclude
 */
public class ToolboxRegistryCommunicatorServlet extends HttpServlet implements
        IHWEPConstants, IAlertsConstants {

    private ServletContext m_servletContext;

    private Client m_client;
    /**
     * Read from the servlet context attribute "StatClientMonitor" in init; doPost uses it on every
     * call, so that attribute must exist before the first request.
     */
    private StatusClientMonitor m_statusClientMonitor;
    private StatusClientServer m_statusClientServer;

    /**
     * Set by each doPost and read afterwards by processAPMMessage as the key into the client map;
     * doPost is synchronized, so one call's address is not replaced by another's mid-request.
     */
    private String m_clientAddress;
    private final String defaultClientAddress = "127.0.0.1";

    /**
     * Sent as ToolboxVersion in the registration, alert and alerts-switch posts.
     */
    private String tbVersion;

    /**
     * Initializes the servlet and registers it with the Toolbox Manager.
     */
    public void init() throws ServletException {

        DebugOutput.println(toString() + ": init >", 3);

        m_servletContext = getServletContext();

        m_statusClientMonitor = (StatusClientMonitor) m_servletContext
                .getAttribute("StatClientMonitor");
        m_statusClientServer = (StatusClientServer) m_servletContext
                .getAttribute("StatClientServer");

        // Read before registration because registerWithToolboxManager puts it in the query string.
        tbVersion = ToolboxUtilities.getToolboxVersion(m_servletContext);

        // The registration result is ignored; init completes and publishes the servlet even if the
        // post fails.
        registerWithToolboxManager();

        // Publishes this servlet so other code with the servlet context can reach its send methods
        // under this key.
        m_servletContext.setAttribute("ToolboxRegistryCommunicatorObject", this);

        DebugOutput
                .println(toString() + ": init <", 3);
    }

    /**
     * Handles a request from the Toolbox Manager: reads the request body and
     * processes it according to the reqType parameter.
     * 
     * @param req
     * @param resp
     */
    public synchronized void doPost(HttpServletRequest req,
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

        // Drains the body into memory in 4096-byte chunks until read returns -1; a 10000-byte body
        // needs reads of 4096, 4096 and 1808 bytes.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = dis.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        byte[] read = body.toByteArray();
        // Every request must carry reqType; the branches below compare it case-insensitively.
        String reqType = req.getParameter("reqType");


        if (reqType.equalsIgnoreCase("devEnum")) {

            StringBuffer sb;
            // Decoded with the platform default charset; the literal text "null" means no devices
            // and reaches the monitor as a null buffer.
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
            // UnsupportedDriver selects the monitor overload: absent gives the two-argument call,
            // "true" in any case passes the flag along, and any other value, such as "false",
            // leaves the queue data unprocessed.
            String unsupportedDriver = req.getParameter("UnsupportedDriver");
            String jobQueueString = new String(read);
            if (null == unsupportedDriver) {
                m_statusClientMonitor.processQUEUE(jobQueueString,
                        m_clientAddress);
            } else if (unsupportedDriver.equalsIgnoreCase("true")) {
                m_statusClientMonitor.processQUEUE(jobQueueString,
                        m_clientAddress, unsupportedDriver);
            }
        } else if (reqType.equalsIgnoreCase("locale")) {

            // The locale body is forwarded as raw text without a "null" check.
            String locale = new String(read);
            m_statusClientMonitor.processLOCALE(locale, m_clientAddress);

        } else if (reqType.equalsIgnoreCase("SetAlertsOnOff")) {

            // Looks up the Client for this address in the context's "deviceManagerContainer" map;
            // both the map and an entry for the address must exist, since each is dereferenced
            // without a check.
            Map elocsMap = (Map) m_servletContext
                    .getAttribute("deviceManagerContainer");
            Client client = (Client) elocsMap.get(m_clientAddress);

            String onOff = req.getParameter("alertsOnOff");
            // The client's SystrayIconAlertsOnOff element receives a change event named
            // "SetToolboxAlertsOnOff" with a null old value and the alertsOnOff parameter as the
            // new value.
            SCSystrayIconAlertsOnOff systrayIconAlertsOnOff = 
               (SCSystrayIconAlertsOnOff)
                   client.getElement("SystrayIconAlertsOnOff");
            ElementChangeEvent changeEvent = new ElementChangeEvent(this, 
                                                 "SetToolboxAlertsOnOff",
                                                 null, onOff);
            systrayIconAlertsOnOff.elementChange(changeEvent);

        } else if (reqType.equalsIgnoreCase("APMMessage")) {

            // Bodies other than "null" go to processAPMMessage; an EnumerationException it throws
            // is logged and the request still ends normally.
            String stringAPMMessage = new String(read);
            if (!stringAPMMessage.equalsIgnoreCase("null")) {
                try {
                    processAPMMessage(stringAPMMessage);
                } catch (EnumerationException ex) {
                    DebugOutput.println("EnumerationException: "
                            + ex.getMessage(), 1);
                }
            }

        } else {
            // Unknown types are only logged; no branch writes anything to the response.
            DebugOutput.println(toString() + ": ** Unknown request type = "
                    + reqType, 1);
        }
    }

    /**
     * Returns the model list file's contents as text, or null when the file cannot be read;
     * registerWithToolboxManager sends it as the registration body.
     */
    private String getDeviceModelList(String tfileName) {

        DebugOutput.println(toString() + ": getDeviceModelList > ", 3);

        // use default model list file name, if necessary
        String actualFileName = tfileName;
        if (null == actualFileName) {
            actualFileName = "modellist.xml";
        }

        // Deliver full path of file
        String fullFileName = new StringBuffer(PersistenceManager.GetAppPath())
                .append(actualFileName).toString();
        // A relative app path is resolved against the process working directory.
        fullFileName = new File(fullFileName).getAbsolutePath();

        String fileData;
        if (null != fullFileName) {
            byte[] fileBytes = ToolboxUtilities.readFileToBytes(fullFileName);
            DebugOutput.println(toString() + ": getDeviceModelList < ", 3);
            if (null == fileBytes)
                // the file could not be read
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
        String appPath = PersistenceManager.GetAppPath();
        String contextRoot = null;

        try {
            // If the lookup throws, the failure is only logged and the URI below is built with
            // contextRoot still null.
            contextRoot = ToolboxUtilities.getContextRoot(m_servletContext);
        } catch (Exception ex) {
            DebugOutput.println("Exception setting resource and path", 1);
        }
        StringBuffer sbToolboxBaseURI = new StringBuffer(
                "http://localhost:5225").append(contextRoot).append(
                "/toolboxRegistryCommunicator");
        // Every outbound post in this class goes to this fixed registry address, with reqType
        // selecting the action.
        String toolboxRegistryLocationSB = "http://localhost:5225/ToolboxManager/toolboxRegistry";
        StringBuffer parameterSB = new StringBuffer("?reqType=registerToolbox");
        // The version goes in unencoded; the URL and app path use the one-argument
        // URLEncoder.encode with the platform default charset.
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
     * Posts one alert as XML, tagged in the query string with Status, ID, the toolbox version and
     * the client address; a null alert returns false with no request sent.
     */
    public boolean sendAlertDataToManager(AlertInfo ai, String clientAddress) {

        if (null == ai) {
            return false;
        }
        ToolboxUtilities.getLocalAddress();
        String toolboxRegistryLocationSB = "http://localhost:5225/ToolboxManager/toolboxRegistry";
        String alertDataAsXML = ToolboxUtilities.generateXMLFromAlertInfo(ai,
                "AlertData");
        // Status and id are rendered with String.valueOf, and the client address is appended
        // unencoded.
        StringBuffer parameterSB = new StringBuffer();
        parameterSB.append("?reqType=alertData");
        parameterSB.append("&Status="
                + String.valueOf(ai.getStatus()));
        parameterSB.append("&ID="
                + String.valueOf(ai.getId()));
        parameterSB.append("&ToolboxVersion=" + tbVersion);
        parameterSB.append("&ClientAddress=" + clientAddress);

        boolean sendSuccess = ToolboxUtilities.postDataToURL(
                toolboxRegistryLocationSB + parameterSB.toString(), alertDataAsXML);

        return sendSuccess;
    }

    /**
     * Asks the manager to launch a native application for the given client; the name and
     * parameters go both into the query string, unencoded, and into the body, and a null argument
     * returns false with no request.
     */
    public boolean sendNativeAppInfoToManager(String clientAddress, String appNameAndParameters) {
        
        if ((null == clientAddress) || (null == appNameAndParameters)) {
            return false;
        }
        ToolboxUtilities.getLocalAddress();
        String toolboxRegistryLocationSB = "http://localhost:5225/ToolboxManager/toolboxRegistry";
        StringBuffer parameterSB = new StringBuffer();
        parameterSB.append("?reqType=LaunchNativeAppExe");
        parameterSB.append("&ClientAddress=" + clientAddress);
        parameterSB.append("&" + "AppNameAndParameters" + "="
                + appNameAndParameters);

        boolean sendSuccess = ToolboxUtilities.postDataToURL(
                toolboxRegistryLocationSB + parameterSB.toString(), appNameAndParameters);

        return sendSuccess;
    }

    /**
     * Asks the manager to open a URL in the default browser for the given client; the URL is sent
     * unencoded in the query string and again as the body, and a null argument is logged and
     * returns false.
     */
    public boolean sendWebBrowserURLToManager(String clientAddress, String defaultWebBrowserURL) {
        
        if ((null == clientAddress) || (null == defaultWebBrowserURL)) {
            DebugOutput.println("launchBrowserTagAndURL: clientAddress or launchBrowserTagAndURL is null",
                                3);
            return false;
        }

        DebugOutput.println("launchDefaultWebBrowser: URL = " + defaultWebBrowserURL,
                            3);

        ToolboxUtilities.getLocalAddress();
        String toolboxRegistryLocationSB = "http://localhost:5225/ToolboxManager/toolboxRegistry";
        StringBuffer parameterSB = new StringBuffer();
        parameterSB.append("?reqType=LaunchDefaultWebBrowser");
        parameterSB.append("&ClientAddress=" + clientAddress);
        parameterSB.append("&DefaultWebBrowserURL="
                + defaultWebBrowserURL);

        boolean sendSuccess = ToolboxUtilities.postDataToURL(
                toolboxRegistryLocationSB + parameterSB.toString(), defaultWebBrowserURL);

        return sendSuccess;
    }

    /**
     * Tells the manager this client's tray alerts setting, sending onOff both in the query and as
     * the body; only a null onOff is rejected, with false and no request.
     */
    public boolean sendAlertsOnOffToManager(String onOff, String clientAddress) {

        if (null == onOff) {
            return false;
        }
        ToolboxUtilities.getLocalAddress();
        String toolboxRegistryLocationSB = "http://localhost:5225/ToolboxManager/toolboxRegistry";
        StringBuffer parameterSB = new StringBuffer();
        parameterSB.append("?reqType=SetSystrayIconAlertsOnOff");
        parameterSB.append("&ToolboxVersion=" + tbVersion);
        parameterSB.append("&ClientAddress=" + clientAddress);
        parameterSB.append("&AlertsOnOffSetting=" + onOff);

        boolean sendSuccess = ToolboxUtilities.postDataToURL(
                toolboxRegistryLocationSB + parameterSB.toString(), onOff);

        return sendSuccess;
    }

    /**
     * Handles power management events for the current client: SUSPEND removes scan destinations
     * from every enumerated device that supports them, RESUME restores them where the stored
     * settings ask for it, and any other message changes nothing.
     */
    private void processAPMMessage(String APMMsg) throws EnumerationException {

        Map elocsMap = (Map) m_servletContext
                .getAttribute("deviceManagerContainer");
        // Relies on m_clientAddress having been set by the doPost that called this method; the
        // client map must hold an entry for it.
        Client client = (Client) elocsMap.get(m_clientAddress);
        Iterator iDeviceNames = null;
        Device device = null;
        Boolean supportsScanTo = false;
        ElementChangeEvent event = null;
        String deviceName = null;

        if (!APMMsg.equalsIgnoreCase("null")) {

            try {
                // If enumeration throws, the error is logged and the iterator stays null, so the
                // loop below does not run.
                iDeviceNames = client.Enumerate(null);
            } catch (EnumerationException ex1) {
                DebugOutput.println("Enumeratrion Exception: "
                        + ex1.getMessage(), 1);
            } catch (Exception ex2) {
                DebugOutput.println("Exception: " + ex2.getMessage(), 1);
            }

            while (null != iDeviceNames && iDeviceNames.hasNext()) {
                deviceName = ((String) iDeviceNames.next());
                device = client.getDevice(deviceName);
                // Each device must carry a Boolean supportsScanTo element; devices where it is
                // false are skipped.
                supportsScanTo = (Boolean) device
                        .getElement("supportsScanTo");
                if (true == supportsScanTo.booleanValue()) {

                    // The device's ScanToDeviceSetup element performs both the removal and the
                    // re-adding of destinations.
                    ScanToDeviceSetup p = (ScanToDeviceSetup) device
                            .getElement("ScanToDeviceSetup"); // get the
                    // scan-to
                    // setup
                    // reference

                    if (APMMsg.equalsIgnoreCase("SUSPEND")) {
                        // Power management put the computer in sleep mode
                        // Turn off Scan To destinations
                        p.deleteAllDestinations(m_clientAddress);
                    } else if (APMMsg.equalsIgnoreCase("RESUME")) {
                        // Re-add the Scan To destinations
                        Map map = null;
                        // The per-device settings map sits in the client's
                        // ScanToMainSettingsAttrib element, keyed by device name; a missing map or
                        // a missing TurnOnScanToDests flag leaves destinations off after RESUME.
                        ScanToMainSettingsAttribute toolboxAppScanToMainSettings = (ScanToMainSettingsAttribute) client
                                .getElement("ScanToMainSettingsAttrib");
                        map = (Map) toolboxAppScanToMainSettings
                                .getElement(deviceName);

                        if (null != map) {
                            Boolean turnOnDests = (Boolean) map
                                    .get("TurnOnScanToDests");
                            if (null != turnOnDests) {
                                if (true == turnOnDests.booleanValue()) // Only
                                // if
                                // the
                                // user
                                // has Scan
                                // To
                                // Destinations
                                // turned
                                // on
                                // should
                                // we
                                // turn
                                // them
                                // back
                                // on.
                                {
                                    // Destinations are rebuilt from the stored entry info for this
                                    // device and client; the result must be a HashMap, because it
                                    // is cast to one for addAllDestinations.
                                    Map destMap = ScanToDestProcessData
                                            .getScanToEntryInfoMap(deviceName,
                                                    m_clientAddress);
                                    p.addAllDestinations((HashMap) destMap,
                                            m_clientAddress);
                                }
                            }
                        }
                    }
                }
            }
        } // end if (!APMMsg.equalsIgnoreCase("null"))
    }

    /**
     * Used as the prefix of the debug lines this servlet writes.
     */
    public String toString() {
        return "ToolboxRegistryCommunicatorServlet";
    }
}
