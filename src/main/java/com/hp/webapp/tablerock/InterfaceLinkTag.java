/*
 * Writes one link that switches a device's view between its graphics page and its text-only page.
 * It works as a JSP tag with no body. The device name comes from the request, the device record
 * from the session's DeviceEnumerator, and the link text from the session's StringFactory. When
 * the request carries textMap=true, the tag is on the text page and links back to the graphics
 * content; that link is left out when the alwaysTextOnly setting saved for this device and client
 * is neither null nor "false". Otherwise it links to the text map page. Failures while building
 * the link are logged, and the link is left out.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.PersistenceManager;

import javax.servlet.jsp.tagext.TagSupport;

/**
 *  Description:
 *        InterfaceLinkTag outputs the link that switches between the
 *        graphics page and the text only page of a device.
 *
 */

public class InterfaceLinkTag extends TagSupport
   implements IHWEPConstants, IDevKitConstants
{
 
  /**
   * Returns SKIP_BODY on every path, so any tag body is never evaluated; the link is printed
   * straight to the page's JspWriter.
   */
  public int doStartTag()
  {
    int                   iResult              = SKIP_BODY;
    String                deviceName           = null;
    String                baseProductUri       = null;
    String                textMap;
    String                category;
    String                position;
    String                textOnlyPageText;
    String                clickLinkText;
    String                graphicsPageText;
    String                returnsToViewText;
    String                linkStart;
    String                linkTagEnd;
    String                anchorClose;
    String                emptyString;
    String                baseServerUri;
    StringFactory         sf;
  
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    // get the request parameters
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    deviceName = (String)super.pageContext.getRequest()
	    		    .getParameter("device");
    
    // A request attribute named device is the fallback, so a page reached by a forward still gets
    // a link; ProcessAlwaysTextOnlyRequest sets that attribute before forwarding.
    if (deviceName == null)
    	deviceName = (String)super.pageContext.getRequest()
	            .getAttribute("device");

    textMap = (String)super.pageContext.getRequest()
		    .getParameter("textMap");

    category = (String)super.pageContext.getRequest()
		    .getParameter("cat");

    position = (String)super.pageContext.getRequest()
		    .getParameter("pos");
    
    // The session must already hold a StringFactory under GlobalStrings; this lookup and the four
    // getString calls run before the try block, so exceptions from them are not handled by the
    // catch below.
    sf  = (StringFactory)super.pageContext.getSession().getAttribute("GlobalStrings");
    
    textOnlyPageText=sf.getString("res_Text_only_page");
    clickLinkText=sf.getString("res_Click_on_this_link_to");
    graphicsPageText=sf.getString("res_Graphics_page");
    returnsToViewText=sf.getString("res_Returns_to_view_the");

    linkStart = "<a href=\""; 
    linkTagEnd = ">";
    anchorClose = "</a>";
    emptyString = "";

    baseServerUri = (String)super.pageContext.getRequest()
      .getAttribute("baseServerURI");

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    // Write out the interface link
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    try
    {
      // With no device name from either source, nothing is written.
      if (null != deviceName)
      {
        //:::::::::::::::::::::::::::::::::::::::::
        // Set up variables for getting other
        // values out
        //:::::::::::::::::::::::::::::::::::::::::
        DeviceEnumerator deviceManager = (DeviceEnumerator)
          super.pageContext.getSession().getAttribute("DeviceManager");
        Device device = deviceManager.getDevice(deviceName);
        // The client's IP address, used with the device address as the key for the per-client
        // alwaysTextOnly setting.
        String strAddress = super.pageContext.getRequest().getRemoteAddr();
        
        //:::::::::::::::::::::::::::::::::::::::::
        // Get the device address from the 
        // Device class
        //:::::::::::::::::::::::::::::::::::::::::
        if (null != device)
        {
          String    address         = (String)device.getElement("address");
          baseProductUri            = (String)device.getElement("baseProductURI");

          String    baseDeviceUri   = (String)device.getElement("baseDeviceURI");
          
          // The servlet for the graphics link comes from the first layout slot, category "0" then
          // position "0", which matches the cat=0&pos=0 written into that link.
          LayoutAttribute la        = (LayoutAttribute)device.getElement("LayoutAttribute");
          CategoryAttribute ca      = (CategoryAttribute)la.getElement("0");
          PositionAttribute pa      = (PositionAttribute)ca.getElement("0");
          String servletName        = (String)pa.getElement("servlet");
          
          // Any textMap value other than exactly "true", including null, takes the else branch and
          // links to the text map; with baseServerUri /app, baseDeviceUri dev and address P1 that
          // link is /app/dev/DeviceTextMap.jsp?device=P1&textMap=true.
          if (null != textMap && textMap.equals("true"))
          {
            // Only null or "false" lets the graphics link through; any other stored value, such as
            // "true", suppresses it.
            String alwaysTextOnly   = (String)PersistenceManager.GetObject("alwaysTextOnly",
                                                                           address, 
                                                                           strAddress);
            
            if (null == alwaysTextOnly || 0 == alwaysTextOnly.compareTo("false"))
            {
              
              // For baseServerUri /app, servlet s and address P1 this prints a one-item list
              // linking to /app/controller/s/P1/DeviceContent.jsp?device=P1&cat=0&pos=0, titled
              // with the localized returns-to-view text.
              super.pageContext.getOut().println("<ul>" +
                                                 "<li>" +
                                                 linkStart + 
                                                 baseServerUri + "/" +
                                                 "controller" + "/" +
                                                 servletName + "/" + 
                                                 device.getElement("address") + "/" +
                                                 "DeviceContent.jsp" + "?" + "device" + "=" + 
                                                 device.getElement("address") +
                                                 "&cat=0&pos=0" + "\"" +
                                                 " title=\"" + returnsToViewText + "\"" +
                                                 linkTagEnd + graphicsPageText + anchorClose + "</li>" +
                                                 "</ul>");
            }
         
          }
          else
          {
            // if !textMap
            super.pageContext.getOut().println(linkStart + 
                                               baseServerUri + "/" +
                                               baseDeviceUri + "/" +
                                               "DeviceTextMap.jsp" + "?" + "device" + "=" + 
                                               device.getElement("address") + "&textMap=true" + "\"" +
                                               " title=\"" + clickLinkText + "\"" +
                                               linkTagEnd + textOnlyPageText + anchorClose);
          }
        }
      }
    } 
    catch ( Exception e )
    {
      // Every exception raised inside the try is written to both the debug output and the log
      // file, then swallowed, so the page still renders without the link.
      DebugOutput.println("Exception writing out interface link: " + e.getMessage(), 0 );
      LogFile.msg("Exception writing out interface link: " + e.getMessage());
    }
    
    return iResult;
  }
}
