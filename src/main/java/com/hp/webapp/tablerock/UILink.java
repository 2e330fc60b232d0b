package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.util.StringTokenizer;

import javax.servlet.ServletContext;

public class UILink implements IHWEPConstants, IDevKitConstants, IAlertsConstants {
    private static StringBuffer m_baseServerURI;
    private static String m_webApp;

    public UILink(ServletContext ctx) {
        try {
            String contextRootPath = "/localhost" + ToolboxUtilities.getContextRoot(ctx) + "/";
            if (contextRootPath != null) {
                StringTokenizer tokens = new StringTokenizer(contextRootPath, "/");
                if (tokens != null) {
                    tokens.nextToken(); 
                    String hostName = (String) Preferences.getValue("HostName");
                    if (hostName == null) {
                        hostName = "localhost";
                    }
                    String localPort = new String("5225");
                    m_webApp = tokens.nextToken();
                    m_baseServerURI = new StringBuffer("http://").append(hostName).append(":")
                            .append(localPort).append("/").append(m_webApp).append("/");
                    DebugOutput.println("UILink constructor: Base Server URI = " + m_baseServerURI.toString(),
                            4);
                } else {
                    throw new Exception("Exception: malformed contextRootPath.");
                }
            } else {
                throw new Exception("Exception: contextRootPath is null.");
            }
        }
        catch (Exception ex) {
            DebugOutput.println("Exception in UILink constructor: " + ex, 1);
        }
    }

    /**
     * Returns the base link (base machine name plus port number
     * to be used to build a URL to the application.
     * @return The base link to use in the formation of a full URL.
     */
    public static String getBaseLink() {
        StringBuffer tempStr = new StringBuffer(m_baseServerURI.toString());
        String result = tempStr.deleteCharAt(tempStr.length() - 1).toString();
        return result;
    }

    /**
     * Fetches the URL associated with this link from the device's UI Configuration.
     *
     * @param linkName a string representing the desired link name
     * @param deviceContext the device whose UI configuration is used
     * @return The resolved link.
     */
    public static String getUILink(String linkName, Device deviceContext) {

        Attribute posAttribs = null;
        String result = null;
        if (deviceContext != null) {
            String deviceName = (String) deviceContext.getElement("baseDeviceURI");
            String deviceAddress = (String) deviceContext.getElement("address");
            UIConfig devConfig = (UIConfig) deviceContext.getElement("UIConfigurationAttribute");
            if (devConfig != null) {
                UIConfigNavEntry navEntry = devConfig.getNavigationEntry(linkName);
                if (navEntry != null) {
                    String type = navEntry.m_type;
                    String category = navEntry.m_category;
                    String position = navEntry.m_position;
                    String menu = navEntry.m_menu;
                    String content = navEntry.m_content;
                    String servletName = navEntry.m_servlet;
                    String baseJsp = navEntry.m_baseJSP;
                    String displayMode = navEntry.m_displayMode;
                    String action = navEntry.m_action;
                    String servletContext = navEntry.m_servletContext;
                    if (servletName != null) { 
                        if (action != null && action.equalsIgnoreCase("POST")) {
                            result = buildServletLink(servletName, baseJsp,
                                    deviceAddress, type, category, position, menu, content, displayMode, action,
                                    deviceContext);
                        } else {
                            result = buildServletLink(servletName, baseJsp,
                                    deviceAddress, type, category, position, menu, content, displayMode, deviceContext);
                        }
                    } else {
                        if (action != null && action.equalsIgnoreCase("POST")) {
                            try {
                                result = buildSimpleLink(deviceName, deviceAddress,
                                        type, category, position, menu, content, displayMode, action, deviceContext);
                            } catch (Exception ex) {

                            }
                        } else {
                            result = buildSimpleLink(deviceName, deviceAddress,
                                    type, category, position, menu, content, displayMode, servletContext);
                        }
                    }
                } else {
                    result = buildSimpleLink(deviceName, deviceAddress,
                            "toolbox", null, null, null, null, null, null);
                    DebugOutput.println("UILink: Requested named link not defined.",
                            5);
                }
            } else {
                DebugOutput.println("UILink: UIConfig Object not available.", 5);
                result = buildSimpleLink(deviceName, deviceAddress, "toolbox", null, null, null, null, null, null);
            }
        } else {
            DebugOutput.println("UILink: Device object is null.", 5);
            result = buildSimpleLink(null, null, null, null, null, null, null, null, null);
        }
        DebugOutput.println("UILink: linkName = " + linkName + " --> " + result, 5);
        return result;
    }

    /**
     * Builds a link from a set of parameters for a link which uses JSP pages in 
     * this application.  A null type defaults to Toolbox.
     *
     * @param deviceContext the device the link refers to
     * @param type one of Toolbox, SingleContent, StaticRelative, or Advanced
     * @param category a string representing the desired category.  If null, it is
     * left out of the link.  Has no effect on StaticRelative
     * @param position a string identifying the postion.  If null, it is
     * left out of the link.  Has no effect on StaticRelative
     * @param menu a string identifying a specific menu.  If null, it is
     * left out of the link.  Has no effect on StaticRelative
     * @param alternateName a string identifying the alternate name for an object
     * @param displayType one of 'html' or 'text', allowing for alternate formatted results
     * @return a link as a String
     */
    public static String getUILink(Device deviceContext, String type, String category,
                                   String position, String menu,
                                   String alternateName, String displayType) {

        Attribute posAttribs = null;
        
        String linkType = "toolbox";
        String result = null;
        if (deviceContext != null) {
            String deviceName = (String) deviceContext.getElement("baseDeviceURI");
            String deviceAddress = (String) deviceContext.getElement("address");
            if (type != null) {
                linkType = type;
            }
            result = buildSimpleLink(deviceName, deviceAddress, linkType, category,
                    position, menu, alternateName, displayType, null);
        } else {
            result = buildSimpleLink(null, null, null, null, null, null, null, null, null);
        }

        return result;
    }

    /**
     * Builds a link from a set of parameters for a link which uses JSP pages in 
     * this application.  A null type defaults to Toolbox.
     *
     * @param deviceContext the device the link refers to
     * @param type one of Toolbox, SingleContent, StaticRelative, or Advanced
     * @param category a string representing the desired category.  If null, it is
     * left out of the link.  Has no effect on StaticRelative
     * @param position a string identifying the postion.  If null, it is
     * left out of the link.  Has no effect on StaticRelative
     * @param menu a string identifying a specific menu.  If null, it is
     * left out of the link.  Has no effect on StaticRelative
     * @param displayType one of 'html' or 'text', allowing for alternate formatted results
     * @return a link as a String
     */
    public static String getUILink(Device deviceContext, String type, String category,
                                   String position, String menu,
                                   String displayType) {

        Attribute posAttribs = null;
        
        String linkType = "toolbox";
        String result = null;
        if (deviceContext != null) {
            String deviceName = (String) deviceContext.getElement("baseDeviceURI");
            String deviceAddress = (String) deviceContext.getElement("address");
            if (type != null) {
                linkType = type;
            }
            result = buildSimpleLink(deviceName, deviceAddress, linkType, category,
                    position, menu, null, displayType, null);
        } else {
            result = buildSimpleLink(null, null, null, null, null, null, null, null, null);
        }

        return result;
    }
    
    /**
     * Builds a link of the given type which uses JSP pages in 
     * this application.  A null type defaults to Toolbox.
     *
     * @param deviceContext the device the link refers to
     * @param type one of Toolbox, SingleContent, StaticRelative, or Advanced
     * @return a link as a String
     */
    public static String getUILink(Device deviceContext, String type) {

        Attribute posAttribs = null;
        
        String linkType = "toolbox";
        String result = null;
        if (deviceContext != null) {
            String deviceName = (String) deviceContext.getElement("baseDeviceURI");
            String deviceAddress = (String) deviceContext.getElement("address");
            if (type != null) {
                linkType = type;
            }
            result = buildSimpleLink(deviceName, deviceAddress, linkType, null,
                    null, null, null, null, null);
        } else {
            result = buildSimpleLink(null, null, null, null, null, null, null, null, null);
        }

        return result;
    }
    
    /**
     * Builds the default Toolbox link for the given device.
     *
     * @param deviceContext the device the link refers to
     * @return a link as a String
     */
    public static String getUILink(Device deviceContext) {

        Attribute posAttribs = null;
        
        String linkType = "toolbox";
        String result = null;
        if (deviceContext != null) {
            String deviceName = (String) deviceContext.getElement("baseDeviceURI");
            String deviceAddress = (String) deviceContext.getElement("address");
           
            result = buildSimpleLink(deviceName, deviceAddress, linkType, null,
                    null, null, null, null, null);
        } else {
            result = buildSimpleLink(null, null, null, null, null, null, null, null, null);
        }

        return result;
    }
    
    /**
     * Builds a link from a set of parameters for a link which uses JSP pages in 
     * this application.
     *
     * @param baseUri a string identifying the base device URI
     * @param deviceAddress a string identifying the Address of the device
     * @param type a string identifying the type of constructed link
     * @param category a string identifying the category if required
     * @param postion a string identifying the postion if required
     * @param menu a string identifying the menu if required
     * @param content an alternate content string if required
     * @param displayMode one of 'html' or 'text', allowing for alternate formatted results
     * @param servletContext when non-null, the link is made relative to the web application
     * @return a link as a String
     */
    private static String buildSimpleLink(String baseUri, String deviceAddress,
            String type, String category, String position, String menu, String content,
            String displayMode, String servletContext) {

        StringBuffer newLink = new StringBuffer();
        String dispMode = "";
        
        if (servletContext != null) {
        	newLink.append("/" + m_webApp + "/");
        } else {
        	newLink.append(m_baseServerURI);
        }
        if (baseUri != null) { 
        	if (type != null && type.equalsIgnoreCase("Toolbox")) {
            newLink.append(baseUri);
            if (displayMode != null && displayMode.equalsIgnoreCase("text")) {
                newLink.append("/DeviceTextMap.jsp?param=nouse");
            } else {
                newLink.append("/DeviceContent.jsp?param=nouse");
            }
            newLink.append("&").append("device").append("=");
            if (deviceAddress != null) {
                newLink.append(deviceAddress);
            } else {
                newLink.append(baseUri);
            }
            if ((category != null) && (position != null) && 
            		!category.equalsIgnoreCase("null") && !position.equalsIgnoreCase("null")) {
                newLink.append("&").append("cat").append("=").
                        append(category).append("&").append("pos").
                        append("=").append(position);
                if (content != null && !content.equalsIgnoreCase("null")) {
                    newLink.append("&").append("altContent").append("=").
                            append(content);
                }
            }
        } else if (type.equalsIgnoreCase("SingleContent")) {
            newLink.append(baseUri).append("/DeviceTextMap.jsp?param=nouse").append("&").
                    append("device").append("=");
            if (deviceAddress != null) {
                newLink.append(deviceAddress);
            } else {
                newLink.append(baseUri);
            }
            if ((category != null) && (position != null) && 
                    !category.equalsIgnoreCase("null") && !position.equalsIgnoreCase("null")) {
                newLink.append("&").append("cat").
                        append("=").append(category).append("&").
                        append("pos").append("=").
                        append(position);
                if (content != null && !content.equalsIgnoreCase("null")) {
                    newLink.append("&").append("altContent").append("=").
                            append(content);
                }
            }
        } else if (type.equalsIgnoreCase("StaticRelative")) {
            newLink.append(baseUri);
            if (content != null && !content.equalsIgnoreCase("null")) {
                newLink.append("/" + content);
            }
            if (displayMode != null && displayMode.equalsIgnoreCase("text")) {
                newLink.append("&").append("textMap").append("=").append("true");
            }
		} else if (type.equalsIgnoreCase("StaticRelative")) {
		    newLink.append(baseUri);
		    if (content != null && !content.equalsIgnoreCase("null")) {
			newLink.append("/" + content);
		    }
		} else if (type != null && type.equalsIgnoreCase("Advanced")) {
		    newLink.append("controller").append("/").append("synthesizer").append("/").
		            append(deviceAddress).append("/").append("servlet.controller").
		            append("?").append("synthesizer").append("=");
		    if (displayMode != null && displayMode.equalsIgnoreCase("text")) {
		        newLink.append("DeviceTextMap.jsp");
		    } else {
		        newLink.append("Advanced.jsp");
		    }
		    newLink.append("&").append("advDevice").append("=");
		    if (deviceAddress != null) {
		        newLink.append(deviceAddress);
		    } else {
		        newLink.append(baseUri);
		    }
		    if ((category != null) && (position != null) && (menu != null) &&
		            !category.equalsIgnoreCase("null") && !position.equalsIgnoreCase("null") &&
		            !menu.equalsIgnoreCase("null")) {
		        newLink.append("&").append("cat").
		                append("=").append(category).append("&").
		                append("pos").append("=").
		                append(position).append("&").append("menu").
		                append("=").append(menu);
		        if (content != null && !content.equalsIgnoreCase("null")) {
		            newLink.append("&").append("altContent").append("=").
		                    append(content);
		        }
		    }
		    if (displayMode != null && displayMode.equalsIgnoreCase("text")) {
		        newLink.append("&").append("textMap").append("=").
		                append("true").append("&").
		                append("layout").append("=").
		                append("adv");
		    }
		} else {
		    newLink.append("/ToolBox.jsp?param=nouse");
		}
	    } else {
	    	newLink.append("/ToolBox.jsp?param=nouse");
	    }
        return newLink.toString();
    }

    /**
     * Builds a link from a set of parameters for a link which requires a POST
     * and uses JSP pages in this application.
     *
     * @param baseUri a string identifying the base device URI
     * @param deviceAddress a string identifying the Address of the device
     * @param type a string identifying the type of constructed link
     * @param category a string identifying the category if required
     * @param postion a string identifying the postion if required
     * @param menu a string identifying the menu if required
     * @param content an alternate content string if required
     * @param displayMode one of 'html' or 'text', allowing for alternate formatted results
     * @param action the request action
     * @param deviceContext the device supplying the action URI
     * @return a link as a String
     * @throws Exception if the type is Toolbox
     */
    private static String buildSimpleLink(String baseUri, String deviceAddress,
            String type, String category, String position, String menu, String content,
            String displayMode, String action, Device deviceContext) throws Exception {

        StringBuffer newLink = new StringBuffer();

        newLink.append(m_baseServerURI);
        if (type != null && type.equalsIgnoreCase("Toolbox")) {
            throw new Exception("Exception: Trying to use an undefined method");
        } else if (type != null && type.equalsIgnoreCase("Advanced")) {
            newLink.append("controller").append("/").append("synthesizer").append("/").
                    append(deviceAddress).append("/").append("servlet.controller").append("?").
                    append("synthesizer").append("=");
            if (displayMode != null && displayMode.equalsIgnoreCase("text")) {
                newLink.append("DeviceTextMap.jsp");
            } else {
                newLink.append("Advanced.jsp");
            }
            newLink.append("&").append("advDevice").append("=");
            if (deviceAddress != null) {
                newLink.append(deviceAddress);
            } else {
                newLink.append(baseUri);
            }
            newLink.append("&").append("devRequest").append("=").append(deviceContext.getElement("actionURI"));
            if ((category != null) && (position != null) && (menu != null) &&
                    !category.equalsIgnoreCase("null") && !position.equalsIgnoreCase("null") &&
                    !menu.equalsIgnoreCase("null")) {
                newLink.append("&").append("cat").append("=").
                        append(category).append("&").append("pos").
                        append("=").append(position).append("&").
                        append("menu").append("=").append(menu);
                if (content != null && !content.equalsIgnoreCase("null")) {
                    newLink.append("&").append("altContent").append("=").
                            append(content);
                }
            }
            if (displayMode != null && displayMode.equalsIgnoreCase("text")) {
                newLink.append("&").append("textMap").append("=").append("true").
                        append("&").append("layout").append("=").
                        append("adv");
            }
        } else {
            newLink.append("/ToolBox.jsp?param=nouse");
        }
        return newLink.toString();
    }

    /**
     * Builds a link from a set of parameters for a link which uses Servlets in 
     * this application.
     *
     * @param servlet a string identifying the servlet
     * @param baseJsp a string identifying the starting page for the servlet
     * @param deviceAddress a string identifying the Address of the device
     * @param type a string identifying the type of constructed link
     * @param category a string identifying the category if required
     * @param postion a string identifying the postion if required
     * @param menu a string identifying the menuif required
     * @param content an alternate content string if required
     * @param displayMode one of 'html' or 'text', allowing for alternate formatted results
     * @return a link as a String
     */
    private static String buildServletLink(String servlet, String baseJsp,
            String deviceAddress, String type, String category, String position, String menu,
            String content, String displayMode, Device deviceContext) {

        StringBuffer newLink = new StringBuffer();
        newLink.append(m_baseServerURI);
        if (type != null && type.equalsIgnoreCase("Toolbox")) {
            LayoutAttribute layout = (LayoutAttribute) deviceContext.getElement("LayoutAttribute");
            CategoryAttribute catAttribs = (CategoryAttribute) layout.getElement(category);
            PositionAttribute posAttribs = (PositionAttribute) catAttribs.getElement(position);
            String xmlURL = "";
            if (posAttribs != null) { 
            	xmlURL = (String) posAttribs.getElement("xmlURL");
            } else {
            	DebugOutput.println("UILink:  buildServletLink() found posAttribs = null", 4);
            }
            if (servlet != null && deviceAddress != null) {
                newLink.append("controller").append("/").append(servlet).append("/").
                        append(deviceAddress).append("/");
                if (baseJsp != null) {
                    StringBuffer temp = new StringBuffer(baseJsp);
                    if (convertSpecialCharacters(temp)) {
                        temp = temp.append("&");
                    } else {
                        temp = temp.append("?");
                    }
                    newLink.append(temp.toString());
                    newLink.append("device").append("=").append(deviceAddress);
                    if ((category != null) && (position != null) && 
                            !category.equalsIgnoreCase("null") && !position.equalsIgnoreCase("null")) {
                        newLink.append("&").append("cat").
                                append("=").append(category).
                                append("&").append("pos").
                                append("=").append(position);
                        if (content != null && !content.equalsIgnoreCase("null")) {
                            newLink.append("&").append("altContent").
                                    append("=").append(content);
                        }
                    }
                    if (displayMode != null && displayMode.equalsIgnoreCase("text")) {
                        newLink.append("&").append("textMap").append("=").append("true");
                    }
                }
            }
		} else if (type != null && type.equalsIgnoreCase("Advanced")) {
		    LayoutAttribute synthAttribs = 
		            (LayoutAttribute) deviceContext.getElement("SynthesizerAttribute");
		    CategoryAttribute catAttribs = (CategoryAttribute) synthAttribs.getElement(category);
                    PositionAttribute posAttribs = (PositionAttribute) catAttribs.getElement(position);
		    String xmlURL = (String) posAttribs.getElement("xmlURL");

		    if (servlet != null && deviceAddress != null) {
			newLink.append("controller").append("/").append(servlet).append("/").
		                append(deviceAddress).append("/").append("servlet.controller").
		                append("?").append("synthesizer").append("=");
			if (baseJsp != null) {
			    StringBuffer temp = new StringBuffer(baseJsp);
			    temp.append("&");
			    newLink.append(temp.toString());
			    newLink.append("advDevice").append("=").append(deviceAddress);
			    newLink.append("&").append("devRequest").append("=").append(xmlURL);
			    if ((category != null) && (position != null) && (menu != null) &&
			            !category.equalsIgnoreCase("null") && !position.equalsIgnoreCase("null") &&
			            !menu.equalsIgnoreCase("null")) {
			        newLink.append("&").append("cat").append("=").
		                        append(category).append("&").append("pos").
		                        append("=").append(position).append("&").
		                        append("menu").append("=").append(menu);
			        if (content != null && !content.equalsIgnoreCase("null")) {
			            newLink.append("&").append("altContent").append("=").
			                    append(content);
			        }
			    }
			    if (displayMode != null && displayMode.equalsIgnoreCase("text")) {
			        newLink.append("&").append("textMap").append("=").append("true").append("&").
			                append("layout").append("=").append("adv");
			    }
			}
		    }
		} else {
		    DebugOutput.println("Problem with buildServletLink", 5);
		}
        return newLink.toString();
    }


    /**
     * Builds a link from a set of parameters for a link which uses Servlets in 
     * this application and requires a POST.
     *
     * @param servlet a string identifying the servlet
     * @param baseJsp a string identifying the starting page for the servlet
     * @param deviceAddress a string identifying the Address of the device
     * @param type a string identifying the type of constructed link
     * @param category a string identifying the category if required
     * @param postion a string identifying the postion if required
     * @param menu a string identifying the menuif required
     * @param content an alternate content string if required
     * @param displayMode one of 'html' or 'text', allowing for alternate formatted results
     * @return a link as a String
     */
    private static String buildServletLink(String servlet, String baseJsp,
            String deviceAddress, String type, String category, String position, String menu,
            String content, String displayMode, String action, Device deviceContext) {

        StringBuffer newLink = new StringBuffer();

        newLink.append(m_baseServerURI);
        if (type != null && type.equalsIgnoreCase("Toolbox")) {
            // Toolbox links get nothing beyond the base server URI here
        } else if (type != null && type.equalsIgnoreCase("Advanced")) {
            if (servlet != null && deviceAddress != null) {
                newLink.append("controller").append("/").append(servlet).append("/").
                        append(deviceAddress).append("/").
                        append("servlet.controller").append("?").
                        append("synthesizer").append("=");
                if (baseJsp != null) {
                    StringBuffer temp = new StringBuffer(baseJsp);
                    temp.append("&");
                    newLink.append(temp.toString());
                    newLink.append("advDevice").append("=").append(deviceAddress).append("&").
                            append("devRequest").append("=").append(deviceContext.getElement("actionURI"));
                    if ((category != null) && (position != null) && (menu != null) &&
                            !category.equalsIgnoreCase("null") && !position.equalsIgnoreCase("null")) {
                        newLink.append("&").append("cat").
                                append("=").append(category).append("&").
                                append("pos").append("=").
                                append(position).append("&").append("menu").
                                append("=").append(menu);
                        if (content != null && !content.equalsIgnoreCase("null")) {
                            newLink.append("&").append("altContent").
                                    append("=").append(content);
                        }
                    }
                    if (displayMode != null && displayMode.equalsIgnoreCase("text")) {
                        newLink.append("&").append("textMap").append("=").append("true").
                                append("&").append("layout").append("=").
                                append("adv");
                    }
                }
            }
        } else {
            DebugOutput.println("Problem with buildServletLink", 5);
        }
        return newLink.toString();
    }

    /**
     * Fixes the string in place by replacing encoded URL characters with their
     * normal forms. Returns true if an encoded '?' was found, meaning that the
     * caller must continue the query with '&' rather than start it with '?'.
     *
     * @param source a buffer containing the URL to be fixed
     * @return a result boolean
     */
    private static boolean convertSpecialCharacters(StringBuffer source) {

        boolean result = false;
        String currStr = source.toString();

        if (currStr.indexOf("%25") != -1) {
            replaceString(source, "%25", "%");
        }
        if (currStr.indexOf("%26") != -1) {
            replaceString(source, "%26", "&");
        }
        // Warning ... setting result to true if a ? is found
        if (currStr.indexOf("%3F") != -1) {
            replaceString(source, "%3F", "?");
            result = true;
        }
        if (currStr.indexOf("%3D") != -1) {
            replaceString(source, "%3D", "=");
        }
        return result;
    }


    /**
     * Replaces each substring of the source StringBuffer that matches the sub
     * string with the specified replace string.
     *
     * @param source the String subject to search
     * @param subStr the String to be replaced
     * @param replaceStr the new String to be inserted
     */
    private static void replaceString(StringBuffer source, String subStr, 
            String replaceStr) {

        int i = source.toString().indexOf(subStr);
        while (i != -1) {
        	source.replace(i, i + subStr.length(), replaceStr);
            i = source.toString().indexOf(subStr);
        }
    }
}
