package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 *    Description:  
 *        OrderSuppliesLink inserts an HTML Order Supplies link into 
 *        an HTML page.
 * 
 *    This tag writes and displays the Order Supplies link if one of the
 *    following conditions is met:
 * 
 *    1. the product is directly connected.
 *    2. the ShowOrderSuppliesLink preference is set to true.
 *       
 */

public class OrderSuppliesLinkTag extends TagSupport
   implements IToolBoxConstants, IHWEPConstants, IDevKitConstants
{


  private String m_orderSuppliesLink;
  private StringFactory m_sf;
  private String m_baseServerURI = null;
  private Device m_currentDevice = null;
  private String m_connection = null;
  private String m_textDirection = null;
  private String m_leftAlign = "left";
  private String m_rightAlign = "right";



  /**
   *  
   * doStartTag looks up the current device and writes the Order Supplies
   * link to the page when it should be shown.
   * 
   * @return an int
   * 
   */

  public int doStartTag()
  {
   
    m_textDirection = (String) super.pageContext.getSession().getAttribute("textDirection");
    if (m_textDirection.equals("rtl")){
    	m_leftAlign = "right";
    	m_rightAlign = "left";
    }
   
    m_sf  = (StringFactory)super.pageContext.getSession().getAttribute("GlobalStrings");
    m_baseServerURI = (String) super.pageContext.getRequest().getAttribute("baseServerURI");

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    // Get device Id from request, if not there from the advDevice parameter
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    String myDevice = super.pageContext.getRequest().getParameter("device"); 
    if( null == myDevice ) myDevice = super.pageContext.getRequest().getParameter("advDevice");

    // Get the Manager object from the session;
    // Then, get the device object given the deviceID from the request param
    try
    {
        DeviceEnumerator m_manager = (DeviceEnumerator)super.pageContext.getSession().getAttribute("DeviceManager");
        m_currentDevice = m_manager.getDevice(myDevice);
        m_connection = (String)m_currentDevice.getElement("Connection");

    }
    catch ( EnumerationException e )
    {
      LogFile.msg("OrderSuppliesLinkTag: "+ e.toString());

      //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
      // If GetDevice fails to return a valid device
      // include the error page
      //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
      try
      {
        super.pageContext.include(   "/"
                                  + "/ErrorPageInclude.jsp" + "?" 
                                  + "param=nouse" 
                                  + "&" + "message" + "=" 
                                  + "res_err_v1"
                                  );  
      }
      catch ( Exception except )
      {          
      }
    }        

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    //  Initialize the String that stores the URL-encoded Order Supplies Link
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    m_orderSuppliesLink = OrderSuppliesLink.getOrderSuppliesLink(m_currentDevice,
                                                                 Boolean.TRUE,
                                                                 m_baseServerURI);

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    //  The following string is used to determine if the Order Supplies Link
    //  should be shown. In order for the Order Supplies Link to be shown one
    //  of the following conditions must be met :-
    //    1. The ShowOrderSuppliesLink value is set to true.
    //    2. A device is connected locally (directly).
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    String strShowOrderSuppliesLink = (String)Preferences.getValue("ShowOrderSuppliesLink");

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    //  The following variable is used to store whether the Order Supplies Link
    //  should be shown.
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    boolean bShowOrderSuppliesLink = false;

    if (   null       != strShowOrderSuppliesLink
        && 0          == strShowOrderSuppliesLink.compareToIgnoreCase("true")
       )
    {
      bShowOrderSuppliesLink = true;
    }

    if (   ( m_currentDevice != null 
             && m_connection.toUpperCase().indexOf("DIRECT") >= 0 ) 
        || bShowOrderSuppliesLink == true
       )
    {
      writeOrderSuppliesLink();
    }

    return EVAL_BODY_INCLUDE;
  }  //  END doStartTag

  /**
   *  
   * writeOrderSuppliesLink writes out the link.
   * 
   */

  private void writeOrderSuppliesLink()
  {
    String orderSuppliesText = m_sf.getString("res_Order_Supplies");  
    String orderSuppliesTitle = m_sf.getString("res_Order_supplies_for"); 
 
    String textonly = (String)super.pageContext.getRequest()
               .getParameter("textMap");

    String textonlytag = "";
    if (null != textonly)
    {
      textonlytag = "&" + "textMap" + "=" + textonly; 
    }
	
	try
	{
      if ( null == textonly ) 
      {
        super.pageContext.getOut().println("        <tr>");
        super.pageContext.getOut().println("          <td width=\"100%\" height=\"16\" style=\"padding-" + m_leftAlign + ": 5px\"> <font class=\"olf\">");
        super.pageContext.getOut().println("            <a href=\"" + m_orderSuppliesLink + "\" " +                                 
                                         "title=\"" + orderSuppliesTitle + "\" " +
                                         "target=\"_blank\"" + "> " +                                         
                                         orderSuppliesText );
        super.pageContext.getOut().println("            </a><br>");                                                                                
        super.pageContext.getOut().println("          </td>");
        super.pageContext.getOut().println("        </tr>");
      }
      else // Text Map
      {
        super.pageContext.getOut().println("        <tr>");                
        super.pageContext.getOut().println("          <td width=\"100%\"> <font class=\"if\">");

        super.pageContext.getOut().println("            <ul><li><a href=\"" + m_orderSuppliesLink + "\" " +                                 
                                           "title=\"" + orderSuppliesTitle + "\" " +
                                           "target=\"_blank\"" + "> " +                                         
                                           orderSuppliesText );
        super.pageContext.getOut().println("            </a></li></ul></font>");                                                                                
        super.pageContext.getOut().println("          </td>");
        super.pageContext.getOut().println("        </tr>");      
      }
    }
    catch (Exception ex)
    {
      DebugOutput.println("Exception writing Order Supplies Link Tag: " + ex.getMessage(), 0 );
      LogFile.msg("Exception writing Order Supplies Link Tag: " + ex.getMessage());
    }   	
  }
}
