/*
 * Builds XML descriptions of a client's enumerated devices, the per-device alert on/off settings
 * and the current alert list, and posts each one to the local ToolboxManager deviceRegistry
 * endpoint, with an xmlParserType query value that names the kind of payload. The constructor
 * reads the client's name and alerts object and subscribes to change events from the client alerts
 * and the status client monitor. It then posts the first device list. Alerts are posted only when
 * initializeAlerts is called or when an alert event arrives. elementChange sends each event, by
 * its element name, to one of three senders. The device-list and alert-settings senders keep their
 * XMLGenerator and root node in fields while a document is being built, and buildDeviceInfo
 * appends to the client node stored during a device-list build.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.ContextWrapper;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.ElementChangeHandler;
import com.hp.webapp.tablerock.devkit.ElementChangeListener;
import com.hp.webapp.tablerock.devkit.ElementChangeListenerException;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IConstants;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.Manifest;
import com.hp.webapp.tablerock.devkit.PersistenceManager;
import com.hp.webapp.tablerock.devkit.XMLGenerator;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.w3c.dom.Node;

/**
 * Listens for enumeration and alert changes and turns each into an HTTP post of XML. It holds one
 * XML document at a time in its generator fields, so the builds share that state instead of each
 * keeping its own.
 */
public class RegisterDevices implements IConstants, IDevKitConstants,
                                      IHWEPConstants, IAlertsConstants,
									  ElementChangeListener
{

	/**
	 * Servlet context taken from the wrapper; it is used for attribute lookups, resource paths and
	 * server details.
	 */
	protected ServletContext m_theContext;
    /**
     * Count of friendly names written by the most recent getFriendlyNames call.
     */
    protected int m_numFriendlyNames;
    /**
     * Status client monitor looked up from the context; null if that attribute is absent.
     */
    protected StatusClientMonitor m_scMonitor;
    /**
     * Alerts object read from the client's "ClientAlerts" element; it is the source for
     * initializeAlerts and for each device's alert settings.
     */
    protected ClientAlerts m_clientAlerts;
    /**
     * Holds no value in any of the code here.
     */
    protected Map m_allClients;
	/**
	 * Generator for the document being built; it is set at the start of a build and set back to
	 * null after a successful post.
	 */
	protected XMLGenerator m_XMLGenerator;
	/**
	 * Root node of the document in m_XMLGenerator.
	 */
	protected Node m_XMLRootNode;
	/**
	 * Client element of the device-list document; buildDeviceInfo appends DevInfo nodes under it.
	 */
	protected Node m_XMLTBClient;
	/**
	 * Client passed to the constructor.
	 */
	protected Client m_client;
	/**
	 * Name read from the client's "ClientName" element; it identifies this client to the
	 * ToolboxManager.
	 */
	protected String m_clientName;
	/**
	 * Holds no value in any of the code here.
	 */
	protected String m_tbVersion;
	
    /**
     * The order matters: initialize sets the context and name that the later steps read, and the
     * monitor must be registered before the device list is sent, because the send asks m_scMonitor
     * whether the client supports alerts. The client itself is passed as the device enumerator.
     */
    public RegisterDevices(ContextWrapper theContext, Client aClient) {
		
		initialize(theContext, aClient);
		registerWithClientAlerts(aClient);
		registerWithStatusClientMonitor();
		sendDeviceListToToolboxManager(aClient, m_clientName);		
    }

	/**
	 * Expects m_clientAlerts to have been found at construction, since both calls read from it
	 * directly; the alert settings are posted before the current alerts.
	 */
	public void initializeAlerts() {
		sendDeviceAlertInfoToToolboxManager(m_clientAlerts.getDevicesWithAlerts());
		sendCurrentAlertsToToolboxManager(m_clientAlerts.getAlerts());
	}
	
	
	/**
	 * Stores only the context, the client and its name; no listeners are added here.
	 */
	private void initialize(ContextWrapper aContext, Client aClient) {
		m_theContext = aContext.getContext();
		m_client = aClient;
		m_clientName = (String)aClient.getElement("ClientName");
	}
	
	/**
	 * Subscribes only to the CurrentAlerts and DevicesWithAlerts properties. Any failure to
	 * subscribe is swallowed, so the object is still built but receives no alert updates; if the
	 * client has no ClientAlerts element, no subscription is made.
	 */
	protected void registerWithClientAlerts(Client aClient) {
		m_clientAlerts = (ClientAlerts)aClient.getElement("ClientAlerts");
		
		HashSet props = new HashSet();
		props.add("CurrentAlerts");
		props.add("DevicesWithAlerts");
		try {
			//register for changes to client alerts
			if (null != m_clientAlerts) {
				m_clientAlerts.addElementChangeListener(this, props);
			}
		} catch (ElementChangeListenerException ex) {
			// failed to subscribe
		} catch (Exception e) {
		}
	}
	
	/**
	 * The monitor comes from the "StatClientMonitor" context attribute and is cast to
	 * ElementChangeHandler to subscribe to ENUMERATION_CHANGED only; failures are swallowed just
	 * as for alerts.
	 */
	protected void registerWithStatusClientMonitor() {
		m_scMonitor = (StatusClientMonitor)m_theContext.getAttribute("StatClientMonitor");
		HashSet props = new HashSet();
		props.add("ENUMERATION_CHANGED");
		try {
		    //register for device enumeration changes
			if (null != m_scMonitor) {
				((ElementChangeHandler)m_scMonitor).addElementChangeListener(this, props);
			}
		} catch (ElementChangeListenerException ex) {
		    // failed to subscribe
		} catch (Exception e) {
		}
	}
	
	/**
	 * Events with any other element name are ignored.
	 */
	public void elementChange(ElementChangeEvent evt) {
		if (evt.getElemName().equals("ENUMERATION_CHANGED")) {
			// For enumeration changes the new value is a client name, not a device list. The
			// enumerator is looked up by that name in the context's "deviceManagerContainer" map
			// and posted under that name, which may differ from m_clientName.
			String clientName = (String)evt.getNewValue();
			DeviceEnumerator de =
				(DeviceEnumerator)((Map)m_theContext.getAttribute("deviceManagerContainer")).get(
						clientName);
			sendDeviceListToToolboxManager(de, clientName);
		} else if (evt.getElemName().equals("DevicesWithAlerts")) {
			// send the new list of devices with alerts to the ToolboxManager
			Set deviceAlertInfo = (Set)evt.getNewValue();
			sendDeviceAlertInfoToToolboxManager(deviceAlertInfo);
		} else if (evt.getElemName().equals("CurrentAlerts")) {
			// send the current alerts list to the ToolboxManager
			List alerts = (List)evt.getNewValue();
			sendCurrentAlertsToToolboxManager(alerts);
		}

	}
	
	
	/*
	 * XML on Alert Settings Looks as follows
	 * <?xml version="1.0" encoding="UTF8"?>
   	 * <AlertDevices>
   	 *   <Device address="P-UD4Q-R10-02BB-PXL-203.0.113.8">
   	 *      <AlertState> On </AlertState>
   	 *   </Device>
   	 * </AlertDevices>
   	 * 
   	 * .deviceRegistry?xmlParserType="alertSettingsType"
   	 */
	protected void sendDeviceAlertInfoToToolboxManager(Set deviceAlertInfo) {
		// Each address in the set becomes a Device element with an address attribute and an
		// AlertState child holding that device's "alertsOnOff" setting. An empty set posts a
		// document with only the AlertDevices root.
		Iterator i = deviceAlertInfo.iterator();

		m_XMLGenerator = new XMLGenerator("AlertDevices");
		m_XMLRootNode = m_XMLGenerator.getRoot();
		
		while (i.hasNext()) {
			String address = (String)i.next();
    		
			// get the the settings for this device
    		ClientAlertsDevice cad = m_clientAlerts.getClientAlertsDevice(address);
			Node deviceNode = m_XMLGenerator.appendElementNode(m_XMLRootNode, 
													"Device", "address", address);
			Node alertState = m_XMLGenerator.appendTextNode(deviceNode, "AlertState",
													(String)cad.getAlertsSettings().get("alertsOnOff"));
		}			
		// The settings document goes to deviceRegistry with the alertSettingsType parser; the
		// generator fields are then cleared, so a later build starts a new document.
		StringBuffer uri = new StringBuffer("http://127.0.0.1:5225/" + "ToolboxManager");
		uri.append("/deviceRegistry?xmlParserType=" + "alertSettingsType");			
		ToolboxUtilities.postDataToURL(uri.toString(),
				m_XMLGenerator.getXMLFile());
		m_XMLGenerator = null;
		m_XMLRootNode = null;		
	}

    /*
     * the document looks like this: <?xml version="1.0" encoding="UTF8"?>
     * <ToolboxAlertInfo> 
     *	  <AlertInfo device="Printer" code="No|Low" illustration="cartridgeNo.gif"
     *         component="Cartridge" status="No" counterLevel="0" location="+" orientation="+">
     *      No Cartridge detected
     *   </AlertInfo> 
     *	 <AlertInfo ......> 
     *   </AlertInfo> 
     * </ToolboxAlertInfo>	 
     */
	protected void sendCurrentAlertsToToolboxManager(List alerts) {
		// The list must be non-null; its XML text is built entirely by ToolboxUtilities, using
		// ToolboxAlertInfo as the root tag.
		Iterator i  = alerts.iterator();
		String tag = "ToolboxAlertInfo";
		
		String appName = m_clientName;
		String xml = ToolboxUtilities.generateXMLFromAlertInfo(alerts, tag);
		// Debug level 4 output of the full payload.
		DebugOutput.println("Alert XML data: \n" + xml, 4);
		StringBuffer uri = new StringBuffer("http://127.0.0.1:5225/" + "ToolboxManager");
		uri.append("/deviceRegistry?xmlParserType=" + "alertInfoType");			
		// The client name is appended to the query as-is, with no URL encoding, so the manager can
		// tie the alerts to this client.
		uri.append("&" + "clientName=" + appName);
		
		ToolboxUtilities.postDataToURL(uri.toString(), xml);
	}

	/**
	 * Registers all devices that are enumerated using this frameworks
	 * APIs with the toolbox manager server.
	 */
	protected void sendDeviceListToToolboxManager(
				DeviceEnumerator deviceRegistry, String appName) {
		// Builds one ToolboxInfo document: a Toolbox element with a version attribute, a Client
		// element whose address is appName, then one DevInfo per enumerated device. It posts the
		// document with the devInfoType parser. If a MalformedURLException or EnumerationException
		// occurs, nothing is posted.
		StringBuffer regDeviceURL = new StringBuffer();
		
		try {
			String si = m_theContext.getServerInfo();
			String localhost = m_theContext.getServletContextName();
			
			// build the local base URL used for the device links

			// setting the scheme of the communication
			String scheme = "http";
			String host = "127.0.0.1";
			String port = "5225";
			
			String colon = ":";
			String absoluteURI = scheme + colon + "//" + host + colon + port;
 
			// The getResource call still runs and can throw MalformedURLException, which ends the
			// whole send; the context root from ToolboxUtilities then replaces its value.
			String serverPath =  m_theContext.getResource("/").getPath();
			serverPath = ToolboxUtilities.getContextRoot(m_theContext);
			String XMLRoot = "ToolboxInfo";
    		
    		// create a new XML
    		m_XMLGenerator = new XMLGenerator(XMLRoot);
    		m_XMLRootNode = m_XMLGenerator.getRoot();
    		
    		// add the version of the toolbox to the XML
    		String tbVersion = getToolboxVersion();
    		Node toolboxNode = m_XMLGenerator.appendElementNode(m_XMLRootNode, 
    												"Toolbox", "version", tbVersion);
    		
    		// now add an entry for the client
			m_XMLTBClient = m_XMLGenerator.appendElementNode(toolboxNode, 
					"Client", "address", appName);
						
			// The monitor's answer is keyed by client name; when it has no value the element
			// defaults to "true".
			Boolean bSupportsAlerts = (Boolean) m_scMonitor.getStatusClientData(appName, "-SupportsStatusAlerts");
			if (null != bSupportsAlerts) {
				m_XMLGenerator.appendTextNode(m_XMLTBClient,
		    			"SupportsAlerts", bSupportsAlerts.toString());
			} else {
				m_XMLGenerator.appendTextNode(m_XMLTBClient,
						"SupportsAlerts", Boolean.TRUE.toString());
			}
			
			// A null argument is passed to Enumerate, and each returned id is resolved to its
			// Device before its elements are read.
			Iterator deviceIds = deviceRegistry.Enumerate(null);
			
			while (deviceIds.hasNext()) {
				Device device = deviceRegistry.getDevice((String) deviceIds.next());
				// Prefers the "modelText" element and falls back to "Model"; the chosen value is
				// then URL-encoded with the platform default encoding.
				String deviceModel = (String) device.getElement("modelText");
				if (null == deviceModel) {
					deviceModel = (String) device.getElement("Model");
				}
				deviceModel = URLEncoder.encode(deviceModel);
			
				// Address and version are inserted unencoded; only the model, the links and the
				// friendly names are URL-encoded.
				String deviceAddress = (String) device.getElement("address");
				String deviceVersion =  (String) device.getElement("deviceVersion");
					
				Vector m_friendlyNames = getVectorFriendlyNames(deviceRegistry,
						deviceAddress);
				// Each link is URL-encoded before it is stored as element text. Both setup-alerts
				// links are empty strings when the device yields no alerts category.
				buildDeviceInfo(deviceModel, deviceAddress, deviceVersion,
						URLEncoder.encode(constructIconLink(absoluteURI, serverPath, device)),
							URLEncoder.encode(constructCallBackRoot(absoluteURI, serverPath)),
							URLEncoder.encode(constructCallBackLink(absoluteURI, serverPath, deviceAddress,device)),
							URLEncoder.encode(constructDeviceTextMapLink(absoluteURI, serverPath, deviceAddress,device)),
							URLEncoder.encode(constructSetupAlertsLink(absoluteURI, serverPath, deviceAddress, device)),
							URLEncoder.encode(constructSetupAlertsTextMapLink(absoluteURI, serverPath, deviceAddress, device)),
							m_friendlyNames);
			}
			
    		// send the XML to the ToolboxManager
   			StringBuffer uri = new StringBuffer("http://127.0.0.1:5225/" + "ToolboxManager");
   			uri.append("/deviceRegistry?xmlParserType=" + "devInfoType");			

	        ToolboxUtilities.postDataToURL(uri.toString(),
					m_XMLGenerator.getXMLFile());
    		
			// Reached only after a successful post; after an exception the fields keep the partial
			// document until the next build replaces them.
			m_XMLGenerator = null;
			m_XMLRootNode = null;
		} catch (MalformedURLException e) {
		} catch (EnumerationException e) {
		} 		
	}
	
	/**
	 * Appends the info of a single device to the client node of the XML.
	 * 
	 */
	public void buildDeviceInfo(String deviceModel, String deviceAddress,
			String deviceVersion, String iconLink, String callBackRoot,
			String callBackLink, String deviceTextMapLink,
			String setupAlertsLink, String setupAlertsTextMapLink, 
			Vector friendlyNames) {
		
		//build the structure out.
		
		/*
		 * 		collect all the attributes and add it to an XML doc.
		*/
	   		Node deviceInfo = m_XMLGenerator.appendElementNode(m_XMLTBClient, 
	   							"DevInfo");
    			
		    //append some elements under that element
	   		Node model = m_XMLGenerator.appendTextNode(deviceInfo,
		    			"DevModel", deviceModel);
	   		// Children are appended in a fixed order (DevModel, DevAddress, DevVersion, IconURL,
	   		// CallBackRoot, CallBackURL, DeviceTextMapURL, SetupAlertsURL, SetupAlertsTextMapURL,
	   		// FriendlyNames). The method expects m_XMLGenerator and m_XMLTBClient to be set by an
	   		// open device-list build.
	   		Node address = m_XMLGenerator.appendTextNode(deviceInfo,
		    			"DevAddress", deviceAddress);
	   		Node version = m_XMLGenerator.appendTextNode(deviceInfo,
	    			"DevVersion", deviceVersion);
			Node iconURL = m_XMLGenerator.appendTextNode(deviceInfo,
					"IconURL", iconLink);	   
			Node callBackRootLink = m_XMLGenerator.appendTextNode(deviceInfo, 
					"CallBackRoot", callBackRoot);
			Node callBackURL = m_XMLGenerator.appendTextNode(deviceInfo, 
					"CallBackURL", callBackLink);
			Node TextMapAccess = m_XMLGenerator.appendTextNode(deviceInfo, 
					"DeviceTextMapURL", deviceTextMapLink);
			Node setupAlertsAcccess = m_XMLGenerator.appendTextNode(deviceInfo, 
					"SetupAlertsURL", setupAlertsLink);
			Node setupAlertsTextMapAccess = m_XMLGenerator.appendTextNode(deviceInfo, 
					"SetupAlertsTextMapURL", setupAlertsTextMapLink);
			// The FriendlyNames container is added even when the vector is empty, so every DevInfo
			// has one.
			Node friendlyNamesList = m_XMLGenerator.appendElementNode(deviceInfo, "FriendlyNames");
		 
		 Iterator name_itr = friendlyNames.iterator();

		 Enumeration elements = friendlyNames.elements();
		 String friendlyName = new String("FriendlyName");
		 // Each vector entry becomes a FriendlyName text node, in vector order.
		 while (elements.hasMoreElements()) {
			 Node friendlyNameNode = m_XMLGenerator.appendTextNode(
					 friendlyNamesList,
					 friendlyName,
					 (String)elements.nextElement());
		 }
	}

	/**
	 * Produces base + serverPath + "/"; for example, a context root of "/app" gives the base
	 * followed by "/app/".
	 */
	private String constructCallBackRoot(String absoluteURL, String serverPath) {
        StringBuffer callBackURL = new StringBuffer(absoluteURL);
        callBackURL.append(serverPath);
        callBackURL.append("/");
		return (callBackURL.toString());
	}

	/**
	 * The path is base + serverPath + "/" + baseProductURI + "/" + iconURI. A missing element is
	 * appended by StringBuffer as the text "null".
	 */
	private String constructIconLink(String absoluteURL, String serverPath,
			Device device) {
        StringBuffer callBackURL = new StringBuffer(absoluteURL);
        callBackURL.append(serverPath);
        callBackURL.append("/");
        String baseProductURI = (String) device.getElement("baseProductURI");
        callBackURL.append(baseProductURI);
        callBackURL.append("/");
        callBackURL.append((String) device.getElement("iconURI"));
        return (callBackURL.toString());
	}
	
	/**
	 * Servlet and JSP default to the values in layout category "0"; a persisted text-only flag can
	 * override both.
	 */
	private String constructCallBackLink(String absoluteURL, String serverPath,
			String deviceAddress, Device device) {
        StringBuffer callBackURL = new StringBuffer(absoluteURL);
        // The cat and pos values in this link are fixed at "0".
        String position = "0";
        String category = "0";
        String defCategory = null;
        String defPosition = null;
        UIConfigNavEntry uIConfigNavEntry = null;
        UIConfig theUIConfig = null;
        
        
        String baseDeviceURI = (String) device.getElement("baseDeviceURI");
        String baseProductURI = (String) device.getElement("baseProductURI");
        
        LayoutAttribute la = (LayoutAttribute) device
				.getElement("LayoutAttribute");
        
		Attribute thePager = (CategoryAttribute) la.getElement("0");
		String servlet = (String) thePager
				.getElement("servlet");
		String jSP = (String) thePager.getElement(
				"JSP");
		
		// check to see if status alerts are supported by this device		
		Boolean blhSupportsAlerts = (Boolean)device.getElement("supportsAlerts");
		if ((null != blhSupportsAlerts) && blhSupportsAlerts.booleanValue()) {
			// we have to see if the device specifies an alternate location
			// for the alerts nav entry
			Boolean blhUseUIConfig = (Boolean)device.getElement("useUIConfig");
			if ((null != blhUseUIConfig ) && blhUseUIConfig.booleanValue()) {
				theUIConfig = (UIConfig)device.getElement("UIConfigurationAttribute");
			}
			
			if (null != theUIConfig) {
				uIConfigNavEntry = theUIConfig.getNavigationEntry("SetUpStatusAlerts");
				if (null != uIConfigNavEntry) {
					defCategory = uIConfigNavEntry.m_category;
					defPosition = uIConfigNavEntry.m_position;
				}
			} else {
				defCategory = (String)device.getElement("alertsCategory");
				defPosition = "0";
			}
		}

        // Reads the per-device "alwaysTextOnly" setting. Only the exact, case-sensitive string
        // "true" switches the link to DeviceTextMap.jsp on the "device" servlet.
        String isAlwaysTextMap = (String) PersistenceManager.GetObject(
				"alwaysTextOnly", deviceAddress);
		String textMapExtension = "";
        if ( (null != isAlwaysTextMap) &&
     	     (isAlwaysTextMap.compareTo("true") == 0) ) {
     	   textMapExtension = "&" + "textMap" +
     	   						"=" + "true";
     	   jSP = "DeviceTextMap.jsp";
     	   servlet = "device";
     	 }
        
        // For servlet S, address A and page P the result is base + serverPath +
        // "/controller/S/A/P?device=A", followed by "&textMap=true" in text-only mode or else
        // "&cat=0&pos=0". The address is appended unencoded.
        callBackURL.append(serverPath);
        //append service Name
        callBackURL.append("/");
        callBackURL.append("controller");
        callBackURL.append("/");
        callBackURL.append(servlet);
        callBackURL.append("/");
        callBackURL.append(deviceAddress);
        callBackURL.append("/");
        callBackURL.append(jSP + "?");
        callBackURL.append("device=");
        callBackURL.append(deviceAddress);
        if ( (null != isAlwaysTextMap) && 
        	 (isAlwaysTextMap.compareTo("true") == 0) ) {
        	callBackURL.append(textMapExtension);
        } else {
        	callBackURL.append("&cat=");
        	callBackURL.append(category);
        	callBackURL.append("&pos=");
        	callBackURL.append(position);
        }
		return (callBackURL.toString());
	}

	/**
	 * Always builds the text-map form, whatever the persisted flag says: base + serverPath +
	 * "/controller/device/A/DeviceTextMap.jsp?device=A&textMap=true".
	 */
	private String constructDeviceTextMapLink(String absoluteURL, String serverPath,
			String deviceAddress, Device device) {
        StringBuffer callBackURL = new StringBuffer(absoluteURL);
        String textMapExtension = null;
        String jSP = "DeviceTextMap.jsp";
        String servlet = "device";
 
        
		textMapExtension = "&" + "textMap" + "=" + "true";
	
        callBackURL.append(serverPath);
        //append service Name
        callBackURL.append("/");
        callBackURL.append("controller");
        callBackURL.append("/");
        callBackURL.append(servlet);
        callBackURL.append("/");
        callBackURL.append(deviceAddress);
        callBackURL.append("/");
        callBackURL.append(jSP + "?");
        callBackURL.append("device=");
        callBackURL.append(deviceAddress);
    	callBackURL.append(textMapExtension);
		return (callBackURL.toString());
	}
	
    /**
     * The category, position and servlet come from the "SetUpStatusAlerts" navigation entry when
     * the device supports alerts, sets useUIConfig and has a UIConfigurationAttribute. Otherwise,
     * for a device that supports alerts, they come from "alertsCategory", position "0" and servlet
     * "device".
     */
    private String constructSetupAlertsLink(String absoluteURL, String serverPath,
            String deviceAddress, Device device) {
    			StringBuffer callBackURL = new StringBuffer();
                String position = null;
                String category = null;
                String servlet = null;
                String defCategory = null;
                String defPosition = null;
                String defServlet = null;

                UIConfigNavEntry uIConfigNavEntry = null;
                UIConfig theUIConfig = null;
                
                LayoutAttribute la = (LayoutAttribute) device
        				.getElement("LayoutAttribute");
                
        		Attribute thePager = (CategoryAttribute) la.getElement("0");
        		String theServlet = (String) thePager
        				.getElement("servlet");
        		String theJSP = (String) thePager.getElement(
        				"JSP");
        		
        		// check to see if status alerts are supported by this device		
        		Boolean blhSupportsAlerts = (Boolean)device.getElement("supportsAlerts");
        		if ((null != blhSupportsAlerts) && blhSupportsAlerts.booleanValue()) {
        			// we have to see if the device specifies an alternate location
        			// for the alerts nav entry
        			Boolean blhUseUIConfig = (Boolean)device.getElement("useUIConfig");
        			if ((null != blhUseUIConfig ) && blhUseUIConfig.booleanValue()) {
        				theUIConfig = (UIConfig)device.getElement("UIConfigurationAttribute");
        			}
        			
        			if (null != theUIConfig) {
        				uIConfigNavEntry = theUIConfig.getNavigationEntry("SetUpStatusAlerts");
        				if (null != uIConfigNavEntry) {
        					defCategory = uIConfigNavEntry.m_category;
        					defPosition = uIConfigNavEntry.m_position;
        					defServlet  = uIConfigNavEntry.m_servlet;
        					// A navigation entry with no servlet of its own falls back to
        					// "device".
        					if (null == defServlet) {
        						defServlet = "device";
        					}
        				}
        			} else {
        				defCategory = (String)device.getElement("alertsCategory");
        				defPosition = "0";
        				defServlet  = "device";
        			}
        		}
         
						
                category = defCategory;
                position = defPosition;
         
                servlet = defServlet;
                if (servlet == null) 
                	servlet = theServlet;
        
                // With no category (alerts unsupported, or a UI config without the nav entry), no
                // URL is built and the method returns the empty string.
                if (category != null) {
	                String isAlwaysTextMap = (String) PersistenceManager.GetObject(
							"alwaysTextOnly", deviceAddress);
					StringBuffer textMapExtension = new StringBuffer();
                	
					// Text-only mode swaps the page for DeviceTextMap.jsp but keeps the resolved
					// servlet, and adds "&textMap=true" after the pos value. For example:
					// .../controller/device/A/DeviceTextMap.jsp?device=A&cat=C&pos=0&textMap=true.
					if ( (null != isAlwaysTextMap) &&
                		 (isAlwaysTextMap.compareTo("true") == 0) ) {
                		textMapExtension.append("&").append("textMap");
                		textMapExtension.append("=").append("true");
                		theJSP = "DeviceTextMap.jsp";
                	}
    
					callBackURL.append(absoluteURL);
                    callBackURL.append(serverPath);
                    //append service Name
                    callBackURL.append("/");
                    callBackURL.append("controller");
                    callBackURL.append("/");
                    callBackURL.append(servlet);
                    callBackURL.append("/");
                    callBackURL.append(deviceAddress);
                    callBackURL.append("/");
                    callBackURL.append(theJSP + "?");
                    callBackURL.append("device=");
                    callBackURL.append(deviceAddress);
                    callBackURL.append("&cat=");
                    callBackURL.append(category);
                    callBackURL.append("&");
                    callBackURL.append("pos=");
                    callBackURL.append(position);
	                if ( (null != isAlwaysTextMap) && 
	                     (isAlwaysTextMap.compareTo("true") == 0) ) {
	                	callBackURL.append(textMapExtension);
        			} 
                }

                return (callBackURL.toString());
            }    
	
    /**
     * Resolves category, position and servlet exactly as constructSetupAlertsLink does, but always
     * uses DeviceTextMap.jsp and always appends textMap=true, whatever the persisted flag says.
     */
    private String constructSetupAlertsTextMapLink(String absoluteURL, String serverPath,
            String deviceAddress, Device device) {
    			StringBuffer callBackURL = new StringBuffer();
                String position = null;
                String category = null;
                String servlet = null;
                String defCategory = null;
                String defPosition = null;
                String defServlet = null;

                UIConfigNavEntry uIConfigNavEntry = null;
                UIConfig theUIConfig = null;
                
                LayoutAttribute la = (LayoutAttribute) device
        				.getElement("LayoutAttribute");
                
        		Attribute thePager = (CategoryAttribute) la.getElement("0");
        		String theServlet = (String) thePager
        				.getElement("servlet");
        		String theJSP = "DeviceTextMap.jsp";
        		
        		// check to see if status alerts are supported by this device		
        		Boolean blhSupportsAlerts = (Boolean)device.getElement("supportsAlerts");
        		if ((null != blhSupportsAlerts) && blhSupportsAlerts.booleanValue()) {
        			// we have to see if the device specifies an alternate location
        			// for the alerts nav entry
        			Boolean blhUseUIConfig = (Boolean)device.getElement("useUIConfig");
        			if ((null != blhUseUIConfig ) && blhUseUIConfig.booleanValue()) {
        				theUIConfig = (UIConfig)device.getElement("UIConfigurationAttribute");
        			}
        			
        			if (null != theUIConfig) {
        				uIConfigNavEntry = theUIConfig.getNavigationEntry("SetUpStatusAlerts");
        				if (null != uIConfigNavEntry) {
        					defCategory = uIConfigNavEntry.m_category;
        					defPosition = uIConfigNavEntry.m_position;
        					defServlet  = uIConfigNavEntry.m_servlet;
        					if (null == defServlet) {
        						defServlet = "device";
        					}
        				}
        			} else {
        				defCategory = (String)device.getElement("alertsCategory");
        				defPosition = "0";
        				defServlet  = "device";
        			}
        		}
         
						
                category = defCategory;
                position = defPosition;
         
                servlet = defServlet;
                if (servlet == null) 
                	servlet = theServlet;
        
                // As in the non-text form, a null category gives an empty string.
                if (category != null) {
                	callBackURL.append(absoluteURL);
                	callBackURL.append(serverPath);
                	//append service Name
                	callBackURL.append("/");
                	callBackURL.append("controller");
                	callBackURL.append("/");
                	callBackURL.append(servlet);
                	callBackURL.append("/");
                	callBackURL.append(deviceAddress);
                	callBackURL.append("/");
                	callBackURL.append(theJSP + "?");
                	callBackURL.append("device=");
                	callBackURL.append(deviceAddress);
                	callBackURL.append("&cat=");
                	callBackURL.append(category);
                	callBackURL.append("&");
                	callBackURL.append("pos=");
                	callBackURL.append(position);
            		callBackURL.append("&").append("textMap");
            		callBackURL.append("=").append("true");
                }

                return (callBackURL.toString());
            } 	
	/**
	 * The Manifest is built from manifest.txt, the application's real path and the "DocumentPath"
	 * context attribute before the version section is read. Any failure is logged at level 1 and
	 * gives an empty string.
	 */
	private String getToolboxVersion() {
		// use the manifest.txt to find the current toolbox version
		Manifest mf = new Manifest("manifest.txt",
				m_theContext.getRealPath("/"),
    	 		(String)m_theContext.getAttribute("DocumentPath"));
    	
		Hashtable section = null;
		Manifest.ManifestElement element = null;
		
		try {
			section = Manifest.getSection("version");
		} catch (Exception e) {
   		    DebugOutput.println(
				   "Exception getting Manifest section: " +
				   e.getMessage(), 
				   1);
		}
		
		try {
			// Section entries are keyed by Integer 0 to size-1. The first entry whose key equals
			// "toolbox", ignoring case, supplies the version. If the section lookup failed,
			// section is null, the exception is caught below, and the method returns "".
			int size = section.size();
			for (int i = 0; i < size; i++)
			{
				Object key = new Integer(i);
				element = (Manifest.ManifestElement) section.get(key);
				
				if(element.m_sKey.equalsIgnoreCase("toolbox"))
				{
					return element.m_sValue;
				}
			}
		} catch (Exception e) {
		    DebugOutput.println(
		    		"Exception getting toolbox version: " +
		    		e.getMessage(), 1);
		}
		
		return "";
    

	}
	
	/**
	 * Produces base + serverPath + "/deviceRegistry".
	 */
	private String constructDeviceRefreshLink(String absoluteURL, String serverPath) {
        StringBuffer callBackURL = new StringBuffer();
        
        callBackURL.append(absoluteURL);
        callBackURL.append(serverPath);
        //append service Name
        callBackURL.append("/");
        callBackURL.append("deviceRegistry");
        return (callBackURL.toString());	
	}
	
	
	/**
	 * Produces base + serverPath + "/controller/alSummary/AlertsSummary.jsp?alSummary=display".
	 */
	private String constructAlertsSummaryLink(String absoluteURL, String serverPath) {
        StringBuffer callBackURL = new StringBuffer();
        
        callBackURL.append(absoluteURL);
        callBackURL.append(serverPath);
        //append service Name
        callBackURL.append("/");
        callBackURL.append("controller");
        callBackURL.append("/");
        callBackURL.append("alSummary");
        callBackURL.append("/");
        callBackURL.append("AlertsSummary.jsp" + "?");
        callBackURL.append("alSummary" + "=");
        callBackURL.append("display");

        return (callBackURL.toString());	
	}
	
	/**
	 * This path has no servlet segment: base + serverPath +
	 * "/controller/AlertsPreferences.jsp?alPrefs=display&alSelect=alDialogTester".
	 */
	private String constructAlertDialogLink(String absoluteURL, String serverPath) {
        StringBuffer callBackURL = new StringBuffer();
        
        callBackURL.append(absoluteURL);
        callBackURL.append(serverPath);
        //append service Name
        callBackURL.append("/");
        callBackURL.append("controller");
        callBackURL.append("/");
        callBackURL.append("AlertsPreferences.jsp" + "?");
        callBackURL.append("alPrefs" + "=");
        callBackURL.append("display");
    	callBackURL.append("&");
        callBackURL.append("alSelect" + "=");
        callBackURL.append("alDialogTester");

        return (callBackURL.toString());	
	}		

	/**
	 * Produces base + serverPath + "/controller/about/AboutToolbox.jsp?about=true".
	 */
	private String constructAboutToolboxLink(String absoluteURL, String serverPath) {
        StringBuffer callBackURL = new StringBuffer();
        
        callBackURL.append(absoluteURL);
        callBackURL.append(serverPath);
        //append service Name
        callBackURL.append("/");
        callBackURL.append("controller");
        callBackURL.append("/");
        callBackURL.append("about");
        callBackURL.append("/");
        callBackURL.append("AboutToolbox.jsp" + "?");
        callBackURL.append("about" + "=");
        callBackURL.append("true");
        return (callBackURL.toString());	
	}		

    /**
     * URL-encodes each friendly name and keeps enumerator order. An EnumerationException
     * propagates to sendDeviceListToToolboxManager, which drops the whole send.
     */
    private Vector getVectorFriendlyNames(DeviceEnumerator de,
    			String deviceAddress) throws EnumerationException {
    	Iterator friendlyNames = de.getFriendlyNames(deviceAddress);
    	Vector v = new Vector();
    	
    	while(friendlyNames.hasNext()) {
    		v.add(URLEncoder.encode((String)friendlyNames.next()));
    	}
    	return v;
    }
    
    /**
     * Builds a query fragment with zero-based indexes, for example
     * "&friendlyName0=a&friendlyName1=b" for two names, and records the count (2 here) in
     * m_numFriendlyNames. No names gives "" and a count of 0.
     */
    private String getFriendlyNames(DeviceEnumerator de,
        	String deviceAddress) throws EnumerationException {
        Iterator friendlyNames = de.getFriendlyNames(deviceAddress);
        int i = 0;
        StringBuffer fName = new StringBuffer();

        while ( friendlyNames.hasNext() ) {
        	fName.append("&").append("friendlyName").append(i).append("=")
        	.append(URLEncoder.encode((String)friendlyNames.next()));
        	i++;
        } 

        m_numFriendlyNames = i;
        return fName.toString();
    }

	/**
	 * Returns the last non-empty segment with a leading slash. For "/x/y/app/" the tokens are x, y
	 * and app, so count is 3 and the result is "/app". An empty path or one made only of slashes
	 * returns null.
	 */
	private String getContextRoot(String serverPath) {
		String contextRoot = null;
		StringTokenizer st = new StringTokenizer(serverPath, "/");
		int count = st.countTokens(), i = 0;
		while (st.hasMoreTokens()) {
			
			i++;
			if (i == count) {
				contextRoot = "/" + st.nextToken();
				break;
			}
			st.nextToken();
		}
		
		return contextRoot;
	}
}
