package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Client;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.jsp.tagext.TagSupport;

/*******************************************************************
 *
 * This JSP custom tag inserts the page header.
 *
 *******************************************************************
 *
 *<p>The JSP custom tag library "ToolBoxJSPHeaderTag" is implemented in this class.</p> 
 *
 * Attributes include:
 *	<p>title1 = Label displayed in small font (ie, "Toolbox" or remote UI display label, such as "Settings")</p>
 *	<p>title2 = Label displayed in large title (ie, "TRM" or remote UI display label, such as "Change Settings")</p>
 *
 *	<p>showBack type indicates whether the destination for the start button
 *	should be back to the return page (value="true") or to the About Toolbox page (value="false")
 *	</p>
 *
 *******************************************************************
 *
 */  
  
public class ToolBoxJSPHeaderTag extends TagSupport implements IHWEPConstants,IDevKitConstants 
{
  String title1           = "Title One";
  String secondTitle1     = ""; // Optional second title shown after title1
  String title2           = "Title Two";
  String includeGlobal    = "false";
  String showBack         = "false";
  String noLink           = "false";
  String closeButton      = "false";
  private String m_baseServerURI;
  private String m_characterEncoding = "";
  private StringFactory m_sf;
  private String m_contentLanguage;           // Language code presented as content
  private String m_contentCountry;            // Country code presented as content

  private String m_textOnlyParam   = null;    
  private String m_deviceParam     = null;    
  private String m_synthesizeParam = null;
  private String m_orderSuppliesParam = null;

  private Device m_currentDevice;
  private boolean m_devicePage;

  private UIConfig m_uic = null;

  // Simple Tag Interface  
  public void setTitle1(String title1)
  {
     this.title1 = title1;
  }
   
  public void setTitle2(String title2)
  {
     this.title2 = title2;
  }

  public void setIncludeGlobal(String includeGlobal)
  {
    this.includeGlobal = includeGlobal;
  }

  public void setShowBack(String showBack)
  {
     this.showBack = showBack;
  }
  
  public void setNoLink(String noLink)
  {
     this.noLink = noLink;
  }

  //  Appends a second title, separated by a dash, after title1
  public void setSecondTitle1(String secondTitle)
  {
     this.secondTitle1 = "&nbsp;-&nbsp;" + secondTitle;
  }

 /**
  * <p>This method sets the value for the closeButton attribute.</p>
  *
  */
  public void setCloseButton(String closeButton)
  {
     this.closeButton = closeButton;
  }

  /**
   * <p>Starts the tag; it sets up the HTML, header, and calls the method
   * printOutFriendlyNames to display the name of the device on the page.</p>
   *
   *
   */
  public int doStartTag() 
  {
    String link = "";
    String stext = "";
    String sdesc = "";
    String staticUrl = null;
    boolean useToggleButton = false;
    boolean useLaunchButton = false;
    boolean useProxyButton = false;
    String  aboutText = null;
    String  proxyButtonUrl = null;

    //  Retrieve the string factory
    m_baseServerURI = ToolboxUtilities.getContextRoot(pageContext.getServletContext());

    m_sf = (StringFactory)pageContext.getSession().getAttribute("GlobalStrings");
    m_contentLanguage = m_sf.getLanguage();
    m_contentCountry  = m_sf.getCountry();

    String contentLanguage = m_contentLanguage;
    if (m_contentCountry.compareTo("") != 0) {
        contentLanguage += "-" + m_contentCountry;
    }

    // Determine whether text is "ltr" (left to right) or "rtl" (right to left)
    String textDirection = Il8nUtilities.getTextDirection(m_contentLanguage, m_contentCountry);
    pageContext.getSession().setAttribute("textDirection", textDirection);

    // Find the device index among the request parameters
    m_devicePage = false;
    String deviceParamValue = pageContext.getRequest().getParameter("device");
    if (deviceParamValue != null) {
        // "device" parameter found on query string
        m_devicePage = true;
    }
    else {
        if (deviceParamValue == null) {
            deviceParamValue = pageContext.getRequest().getParameter("advDevice");
            if (deviceParamValue != null) {
                // "advDevice" parameter found on query string
                m_devicePage = true;
            }
        }
    }
    if (deviceParamValue == null) {
        // May have been called from OrderSupplies
        deviceParamValue = pageContext.getRequest().getParameter("osDev");
    }
    m_deviceParam = deviceParamValue;

    //See if device is in text-only mode
    m_textOnlyParam = pageContext.getRequest().getParameter("textMap");

    //See if the device is in synthesizable mode
    m_synthesizeParam = pageContext.getRequest().getParameter("synthesizer");

    //See if the Order Supplies page is loading
    m_orderSuppliesParam = pageContext.getRequest().getParameter("orderSupplies");
    
    //  Retrieve a handle for the page session device once and only once to be used on rest of page
    try
    {
    	m_currentDevice = ((DeviceEnumerator) pageContext.getSession().getAttribute("DeviceManager")).getDevice(deviceParamValue);
    }
    catch ( EnumerationException e )
    {
      LogFile.msg("DeviceContentTag: " + e.toString());
      try
      {
        pageContext.include("/" + "/ErrorPageInclude.jsp?param=nouse" + "&" + "message" + "=" + "res_err_v1");      
      }
      catch ( Exception f ) { }
    }

    if ( m_currentDevice != null )
    {
       //  See if the Static XML data was properly loaded.
       //  If the data is not in the Attribute, attempt to read it again.
       Attribute infoAttribute = (Attribute)m_currentDevice.getElement("DeviceInformationAttribute");
       if ( ( infoAttribute != null ) && ( infoAttribute.getLastError() != null) )
       {
           DebugOutput.println("ToolBoxJSPHeaderTag:  Error in Static XML Data.  Updating the attribute...", 5);
           infoAttribute.update("Complete", infoAttribute.m_updateTarget);
           if ( infoAttribute.getLastError() != null )
           {
               DebugOutput.println("ToolBoxJSPHeaderTag::  Error in Static XML Data after update.  The update didn't work.", 5);
           }
           else
           {
               DebugOutput.println("ToolBoxJSPHeaderTag::  SUCCESS: Static XML Data has been updated.", 5);
           }
       }

       staticUrl = TextOnlyLink.getTextOnlyURL(m_baseServerURI, m_currentDevice);
       Boolean prototypeUI = (Boolean) m_currentDevice.getElement("prototypeUI");

       // Use the UI configuration only when the device asks for it
               Boolean useUIConfig = (Boolean) m_currentDevice.getElement("useUIConfig");
                  if ((useUIConfig != null) && (useUIConfig.booleanValue())) {
                    m_uic = (UIConfig) m_currentDevice.getElement("UIConfigurationAttribute");
                  }

    	if (m_uic != null) {
          
          //  Get configuration data
          useToggleButton = m_uic.getConfigurationValue("useContextToggleButton",true);
          useLaunchButton = m_uic.getConfigurationValue("useContextLaunchButton", true);
          useProxyButton = m_uic.getConfigurationValue("useProxyButton", true);
          String toolboxTitle = m_uic.getConfigurationValue("toolboxTitle");
          String advancedTitle = m_uic.getConfigurationValue("advancedTitle");
          
          if (useLaunchButton) {
              aboutText = m_sf.getString(advancedTitle); 
          } else if (useToggleButton) {
              if (m_synthesizeParam != null) {
                  aboutText = m_sf.getString("res_to_toolbox");
              }
              else { 
                  aboutText = m_sf.getString(advancedTitle); 
              }
          } else if (useProxyButton) {
              proxyButtonUrl = m_uic.getConfigurationValue("proxyButtonURL");
              aboutText = m_sf.getString(m_uic.getConfigurationValue("proxyButtonTitle"));
          }
           
          // Disable buttons on Order Supplies page
          if (pageContext.getRequest().getParameter("orderSupplies") != null) {
              useToggleButton = false;
              useLaunchButton = false;
          }
          
          LayoutAttribute catAttr = (LayoutAttribute)m_currentDevice.getElement("LayoutAttribute");
          if (null != catAttr) {
              if (!catAttr.getScannedForRemoval()) {
                  pruneLayout(catAttr, "Toolbox", m_uic, infoAttribute);
              }
          }
          LayoutAttribute synAttr = (LayoutAttribute)m_currentDevice.getElement("SynthesizerAttribute");
          if (null != synAttr) {
              if (!synAttr.getScannedForRemoval()) {
                  pruneLayout(synAttr, "Advanced", m_uic, infoAttribute);
              }
          }          
          
          Boolean clientSupportsPopUpAlerts = (Boolean)((Client)pageContext.getSession().getAttribute("DeviceManager")).getElement("scSupportsStatusAlerts");
          DebugOutput.println("ToolBoxJSPHeaderTag.java:  clientSupportsPopUpAlerts = " + clientSupportsPopUpAlerts.toString(), 5);
          if (clientSupportsPopUpAlerts.booleanValue() == false) {
               String alertsTabName = m_sf.getString("res_Alerts");
               PruningManager rtPrune = new PruningManager(m_currentDevice, m_sf);
               rtPrune.LayoutTabPrune(alertsTabName);
          }          
          
     	}
    }
    //  Print the title for the page
    try
    {
       // Set the character encoding before writing anything else
       pageContext.getResponse().setContentType("text/html; charset=UTF-8");
       m_characterEncoding = pageContext.getResponse().getCharacterEncoding();

       DebugOutput.println("ToolBoxJSPHeaderTag.java:", 4);
       DebugOutput.println("  HTTP Response:  Character Encoding = " + m_characterEncoding, 4);
       DebugOutput.println("                  Locale = " + pageContext.getResponse().getLocale(), 4);
       DebugOutput.println("  String factory: Language = \"" + m_contentLanguage + "\"", 4);
       DebugOutput.println("                  Country = " + m_contentCountry, 4);
   }
   catch (Exception e)
   {
      DebugOutput.println("Exception setting Response Content Type: " + e.getMessage(), 1);
   }


    // Decide where the About Toolbox link resolves
    String aboutTBurl = null;

    Boolean runningFromTBManager = (Boolean)pageContext.getServletContext().getAttribute("ToolboxManager");
    if(runningFromTBManager.booleanValue())
    {
      aboutTBurl = "/ToolboxManager/AboutToolbox.jsp?about=true";
    } else {
       aboutTBurl = m_baseServerURI + "/controller/about/AboutToolbox.jsp?about=true";
    }

    String goBackURL = "JavaScript:goBack();"; 
    String navPrintPlate = "";

    navPrintPlate = getToggleButtonLink(deviceParamValue);

    //  Set up the local variables used to tell the page how to print out the HTML and JavaScript
    String hp_web_site   = m_sf.getString("res_hp_web_site");  
    String About_Toolbox = m_sf.getString("res_About_Toolbox"); 
    String Displays_the_software = m_sf.getString("res_Displays_the_software");;
    String return_back = m_sf.getString("res_back"); 
    String return_descrip = m_sf.getString("res_back_descr"); 
    String textOnly = m_sf.getString("res_Text_only_page"); 

    if(noLink.equals("false"))
    {
	    if(showBack.equals("true"))
	    {
	        stext           = return_back;
	        sdesc           = return_descrip;
	        link            = goBackURL; 
	    }else 
	    {
	      link         = aboutTBurl;
	      stext        = About_Toolbox;
	      sdesc        = Displays_the_software;
	    }
	}

    //  Print out the HTML for the page
    //   Use Internationalization-friendly lang attribute.
    try {
        pageContext.getOut().println("<html lang=\"" + contentLanguage + "\" dir=\"" + textDirection + "\">");

        pageContext.getOut().println("<head>");
        pageContext.getOut().println("<!--  ");
        pageContext.getOut().println("  acme Toolbox: Copyright (c) 2002, 2003 - Acme Company.");
        pageContext.getOut().println("  All rights reserved.");
        pageContext.getOut().println("-->");
        pageContext.getOut().println("<title>acme " + title2 + " - " + title1 + "</title>");
        pageContext.getOut().println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + m_characterEncoding + "\">");
        pageContext.getOut().println("<meta http-equiv=\"Content-Language\" content=\"" + contentLanguage + "\">");		
      
        pageContext.getOut().println("<script language=\"JavaScript\">");
        pageContext.getOut().println("  if (navigator.appVersion.indexOf(\"X11\") != -1)");
        pageContext.getOut().println("    {");
        pageContext.getOut().println("      document.writeln('<LINK REL=StyleSheet HREF=\"" + m_baseServerURI  + "/jsfiles/formatting.css\" TYPE=\"text/css\" MEDIA=screen>');");
        pageContext.getOut().println("      document.writeln('<LINK REL=StyleSheet HREF=\"" + m_baseServerURI  + "/jsfiles/styles.css\" TYPE=\"text/css\" MEDIA=screen>');");
        pageContext.getOut().println("    }");
        pageContext.getOut().println("  else ");
        pageContext.getOut().println("    {");
        pageContext.getOut().println("      document.writeln('<LINK REL=StyleSheet HREF=\"" + m_baseServerURI  + "/jsfiles/formatting.css\" TYPE=\"text/css\" MEDIA=all>');");
        pageContext.getOut().println("      document.writeln('<LINK REL=StyleSheet HREF=\"" + m_baseServerURI  + "/jsfiles/styles.css\" TYPE=\"text/css\" MEDIA=all>');");
        pageContext.getOut().println("    }");
        pageContext.getOut().println("</script>");
              
        pageContext.getOut().println("<script language=\"JavaScript\" charset=\"ISO-8859-1\" src=\"" + m_baseServerURI + "/jsfiles/toolbox.js\" type=\"text/javascript\"></script>");
        pageContext.getOut().println("</head>");

        pageContext.getOut().println("<body>");
 
       if (m_textOnlyParam == null) {
         pageContext.getOut().println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"57\">");
         pageContext.getOut().println("  <tr> ");
         pageContext.getOut().println("    <td width=\"160\" align=\"center\" valign=\"middle\">");
         pageContext.getOut().println("      <a href=\"http://www.acme.example\" target=\"_blank\" title=\"" +  hp_web_site + "\"> ");
		 pageContext.getOut().print(  "        <img border=\"0\" src=\"" + m_baseServerURI);
              pageContext.getOut().println("/images/hp_invent_logo.gif\" width=\"160\" height=\"52\" alt=\"" + hp_web_site + "\"> ");
         pageContext.getOut().println("      </a>");
         pageContext.getOut().println("    </td>");
              pageContext.getOut().println("    <td valign=\"middle\" nowrap bgcolor=\"#3366CC\" style=\"margin-left: 5; margin-right: 5\"> ");
         pageContext.getOut().println("      <p style=\"margin-left: 5; margin-right: 5\"> <font face=\"Arial,Helvetica\" color=\"#FFFFFF\"  size=\"2\">");
         pageContext.getOut().print  ("          " + title1 + secondTitle1);
              
         //  Code to add friendly names to the title of the board
         if(deviceParamValue!=null)
         {
            printOutFriendlyNames(deviceParamValue);
         }
              
        pageContext.getOut().println( "        <br>");
        pageContext.getOut().println( "        </font><font face=\"Arial,Helvetica\" color=\"#FFFFFF\"  size=\"5\">");
        pageContext.getOut().println( "          " + title2);
        pageContext.getOut().println( "        </font></p>");
        pageContext.getOut().println( "    </td>");
         pageContext.getOut().println(  "    <td align=\"right\" valign=\"middle\" bgcolor=\"#3366CC\" style=\"margin-left: 5; margin-right: 5\"> ");
                 
         // Add the code for the close button 
           if ( (closeButton != null) && ( closeButton.equalsIgnoreCase("true")) )
           {
              String closeString = m_sf.getString("res_Button_Close");
              pageContext.getOut().println( "      <form>");
              pageContext.getOut().print(   "        <input type=\"button\" value=\"" + closeString + "\" ");
              pageContext.getOut().println(  "onClick=\"JavaScript:window.close()\"')\" >");
              pageContext.getOut().println( "      </form>");
          } else 
          if (m_devicePage && (useToggleButton || (useLaunchButton && (m_synthesizeParam == null)) || (useProxyButton  && (m_synthesizeParam == null))))   {
          		pageContext.getOut().println( "      <form>");
              pageContext.getOut().print(   "        <input type=\"button\" value=\"" + aboutText + "\" ");
              if (useLaunchButton){
                 pageContext.getOut().println(  "onClick=\"JavaScript:launchNew('" + navPrintPlate + "')\" >");
              } else if (useToggleButton) {
                 pageContext.getOut().println(  "onClick=\"JavaScript:buttonLink('" + navPrintPlate + "')\" >");
              } else {
                 pageContext.getOut().println(  "onClick=\"JavaScript:launchNew('" + proxyButtonUrl + "')\" >");
		  }
              pageContext.getOut().println( "      </form>");
          }
          
              
        pageContext.getOut().println( "    </td>");
           pageContext.getOut().println(  "    <td bgcolor=\"#3366CC\">&nbsp;</td>");
         pageContext.getOut().println( "  </tr>");
         pageContext.getOut().println( "</table>");
              
         pageContext.getOut().println( "<table border=\"0\" cellspacing=\"0\" width=\"100%\" height=\"28\">");
         pageContext.getOut().println( "  <tr> ");
           pageContext.getOut().println(  "    <td width=\"140\" valign=\"top\" align=\"center\" style=\"margin-left: 5; margin-right: 5\"> ");

         if(link.compareToIgnoreCase("") != 0)
         {
            pageContext.getOut().println( "        <a href=\"" + link + "\" title=\"" + sdesc +  "\">");
            pageContext.getOut().println( "        <font face=\"Helvetica,Arial\" style=\"font-size: 11px\">" + stext);
            pageContext.getOut().println( "        </font></a>");
         }
                    
         pageContext.getOut().println( "    </td>");
         pageContext.getOut().println( "    <td valign=\"top\">");
              
         if ((m_deviceParam != null) && (m_textOnlyParam == null) && (m_synthesizeParam == null) && (m_orderSuppliesParam == null)) {
         		 DebugOutput.println("Text Only URL = " + staticUrl, 5);
              pageContext.getOut().println( "      <a href=\"" + staticUrl + "\" class=\"hidden\"><font class=\"hlf\">"
                    + textOnly + "</font></a>");
         }
              
            pageContext.getOut().println( "    &nbsp;</td>");
         pageContext.getOut().println( "  </tr>");
         pageContext.getOut().println( "</table>");
              
       }
      }
    catch(Exception e)
      {
         DebugOutput.println("Exception writing ToolBox JSP header table: " + e.getMessage(), 1);
         LogFile.msg("Exception writing ToolBox JSP header table: " + e.getMessage());
      }
              
    return EVAL_BODY_INCLUDE;
  }

  /**
   * <p>This method writes the device name at the top of the page as provided by the data file.</p>
   *
   * @param deviceIndexString - index of the device whose friendly names are written
   *
   * @return boolean - false if the friendly names could not be retrieved, otherwise true
   *
   */
  private boolean printOutFriendlyNames(String deviceIndexString)
  {
    String  name       = null;
    Iterator it        = null;
    DeviceEnumerator de = (DeviceEnumerator) pageContext.getSession().getAttribute("DeviceManager");

    try
    {
      it = de.getFriendlyNames(deviceIndexString);
    }
    catch ( EnumerationException e )
    {
      LogFile.msg("ToolBoxJSPHeaderTag: printOutFriendlyNames: " + e.toString());
      try
      {
        pageContext.include("/" + "/ErrorPageInclude.jsp?param=nouse" + "&" + "message" + "=" + "res_err_v1");      
      }
      catch ( Exception f ) { }
      return false;
    }
      
    while (it.hasNext())
    {
      name = it.next().toString();
      try 
      {
        pageContext.getOut().println(" - " + name + " ");
      }
      catch(Exception e)
      {
        DebugOutput.println("Exception writing the Friendly Names: " + e.getMessage(), 1);
      }
    }
    
    return true;
  }

  /**
   * <p>This method builds the link used by the context toggle and launch buttons.</p>
   *
   * @param devIndex - index of the current device
   *
   * @return String - the link, or an empty string if it could not be built
   *
   */
  String getToggleButtonLink(String devIndex) {
    String returnValue = "";
    
    if (m_synthesizeParam != null) {
        returnValue = UILink.getUILink("ToolboxDefault", m_currentDevice);
    }
    else {
        if ((m_uic != null) && (m_uic.getConfigurationValue("AdvancedLink") != null)){
           String port = String.valueOf(pageContext.getRequest().getServerPort());
           String version = ToolboxUtilities.getToolboxVersion(pageContext.getServletContext());
           String fastPath = "/Toolbox" + version;
           QueryStringsHelper qsh = new QueryStringsHelper(m_currentDevice, port, fastPath);
           Boolean isQueryStringCapableJetDirect = new Boolean(qsh.isQueryStringCapableJetDirect());
           
           // Append the query strings for the device language and localized text
           try {
               String localizationBaseName = (String)m_currentDevice.getElement("localizationBaseName");
               StringFactory localizedSf = new StringFactory(localizationBaseName, Locale.ENGLISH);
               StringFactory sf          = new StringFactory("GlobalStrings", Locale.ENGLISH);
               String jdInfoFlag = m_uic.getConfigurationValue("JetDirectFlag");
               if (jdInfoFlag == null) jdInfoFlag = "false";
               returnValue = "http://" + m_currentDevice.getElement("address") + m_uic.getConfigurationValue("AdvancedLink") +
                            "&" + "QueryStringCapableJetDirect" + "=" + isQueryStringCapableJetDirect.toString() +
                            "&" + "JetDirectFlag"      + "=" + jdInfoFlag +
                            "&" + "ButtonText"         + "=" + URLEncoder.encode(m_sf.getString("res_to_toolbox")) + 
                            "&" + "ButtonTextEnglish"  + "=" + URLEncoder.encode(localizedSf.getString("res_to_toolbox")) +
                            "&" + "TitleText"          + "=" + URLEncoder.encode(m_sf.getString("res_cat_printer_settings_title")) + 
                            "&" + "TitleTextEnglish"   + "=" + URLEncoder.encode(sf.getString("res_cat_printer_settings_title")) +
                            "&" + "ButtonAction"       + "=" + qsh.mountButtonActionPath();
           }
           catch(RuntimeException e) {
               returnValue = "";
           }
        } else {
          // Find toolbox navigation location
          String cat = "1";
          String pos = "0";
          if (m_uic != null) {
              UIConfigNavEntry entry = m_uic.getNavigationEntry("AdvancedDefault");
              if (entry != null) {
                  cat = entry.m_category;
                  pos = entry.m_position;
              }
          }
          
          returnValue = m_baseServerURI + "/" + 
                                       "controller" + "/" + 
                                       "synthesizer" + "/" + 
                                       devIndex + "/Advanced.jsp?param=nouse" +
                                       "&" + "synthesizer"      + "=" + "Advanced.jsp" +
                                       "&" + "advDevice"  + "=" + devIndex +
                                       "&" + "cat" + "=" + cat +
                                       "&" + "pos" + "=" + pos;
        }
    }
    
    return returnValue;
  }
 
  /**
   * <p>This method removes from the layout the navigation entries of the given panel
   * whose prune condition in the device information is not "1".</p>
   *
   * @return void
   *
   */ 
 private void pruneLayout(LayoutAttribute catAttr, String panel, UIConfig uic, Attribute infoAttr) {
     Iterator navEntries = uic.getNavEntryIterator();
     String stateData = null;

     int maxCats = catAttr.getNumCategories();
     int maxPoss = catAttr.getCategories().getNumPositions();
     Integer [] deleteCats = new Integer[maxCats];
     Pair []    deletePoss = new Pair[(maxCats*maxPoss)];
     int idc = 0;
     int idp = 0;

     // Loop through the ToolBox navigation entries for entries that must be taken out of the menu layout
     while (navEntries.hasNext()) {
         UIConfigNavEntry entry = (UIConfigNavEntry)navEntries.next();
         if (panel.compareToIgnoreCase(entry.m_type) == 0) {
             if (entry.m_prune != null) {
                 String pruneCondition = entry.m_prune;
                 
                 // If a condition exists for this navigation item then there is a possibility that it may need to be pruned.
                 stateData = (String)infoAttr.getElement(pruneCondition);
                 if ((stateData != null) && !(stateData.equals("1"))) {
                     DebugOutput.println("Pruning "+panel+" entry: " + entry.m_name, 5);
                     Integer icat = new Integer(entry.m_category);
                     if ( entry.m_position != null) {
                          Integer ipos = new Integer(entry.m_position);
                          deletePoss[idp] = new Pair(icat.intValue(), ipos.intValue());
                          idp++;
                     } else {
                          deleteCats[idc] = new Integer(icat.intValue());
                          idc++;
                     }
                 }
             }
         }
     }
     
     if (idp > 0) {
         catAttr.removeItems(deletePoss);
     }
     if (idc > 0) {            
         catAttr.removeItems(deleteCats);
     }

     catAttr.setScannedForRemoval();
  }
}
