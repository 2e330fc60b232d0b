/*
 * Renders a text-only site map of one device's pages as HTML when the JSP tag starts. doStartTag
 * finds the device through the session's DeviceEnumerator using the "device" request parameter and
 * copies request and page values into fields. It then passes each layout attribute to
 * writeCategoryEntries, which calls writeCategoryTable once per category; that method writes
 * either a single link or, through writePositionEntries, a bulleted list of positions. The writers
 * read fields that doStartTag sets (base URIs, m_baseURL, m_sf, menuParam), so those must be
 * assigned before any writer runs. Last come the left navigation includes, an optional network
 * link and an about link.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag handler that returns SKIP_BODY after it renders a device it found, and EVAL_BODY_INCLUDE
 * when no device matches or the lookup throws EnumerationException.
 */
public class DeviceTextMapTag extends TagSupport implements IHWEPConstants, IDevKitConstants 
{ 
    /**
     * URI pieces taken from the session and the device; m_baseURL is the prefix for plain category
     * links and is set in doStartTag before the writers use it.
     */
    private String m_baseServerURI, m_baseProductURI, m_baseDeviceURI, m_baseAddress, 
                   m_baseURL, m_base; 
                   
    private Device m_currentDevice;
    private UIConfig m_uiConfig;
    
    private LayoutAttribute m_layoutAttrib, m_synthesizerAttrib;
    private String m_layout;
    private Integer m_selectedCategory = null;
    private Integer m_selectedPosition = null;
    /**
     * Localized string lookup from the session attribute "GlobalStrings"; titles and descriptions
     * are resource keys passed to getString, and a null result leaves the key text in place.
     */
    private StringFactory m_sf;

/**
 * Evaluate a tag
 */
public int doStartTag()
{
	String   deviceUriParam = null;
    deviceUriParam = pageContext.getRequest().getParameter("device");
    
    try
    {
    	// getDevice returning null skips all rendering and falls through to return
    	// EVAL_BODY_INCLUDE, so the tag body is shown instead.
    	DeviceEnumerator deviceEnum = (DeviceEnumerator)pageContext.getSession().getAttribute("DeviceManager");
       	m_currentDevice = deviceEnum.getDevice(deviceUriParam);
    	pageContext.getRequest().getParameter("layout");
    
    	deviceParam = pageContext.getRequest().getParameter("advDevice");
    	controller = (String) pageContext.getAttribute("Controller");
    	synthesizerParam = pageContext.getRequest().getParameter("synthesizer");
    	categoryParam = pageContext.getRequest().getParameter("cat");
    	// Missing category, position and menu parameters default to "0", the first entry.
    	if (null == categoryParam) categoryParam = "0";
    	positionParam = pageContext.getRequest().getParameter("pos");
		if (null == positionParam) positionParam = "0";     
		menuParam = pageContext.getRequest().getParameter("menu");
		if (null == menuParam) menuParam = "0";  
		altContentParam = pageContext.getRequest().getParameter("altContent");
		JSPName = pageContext.getRequest().getParameter("JSPName");
		servlet = pageContext.getRequest().getParameter("servlet");
		devRequestParam = (String)pageContext.getAttribute("devRequest");
		urlTypeParam = (String)pageContext.getAttribute("urlType");
		// A missing page attribute "urlType" defaults to "GET_POST", the same default
		// writePositionEntries uses per position.
		if (null == urlTypeParam) urlTypeParam = "GET_POST";
		
		// Build altContent string
		if(altContentParam != null) 
		{
			// Stored only when the request carried altContent, so altContentString stays null
			// otherwise.
			altContentString = "&altContent=" +  altContentParam;
			DebugOutput.println("altContentString = " + altContentString, 5);
		}
		
		if ( m_currentDevice != null ) 
		{	
			m_sf = (StringFactory) pageContext.getSession().getAttribute("GlobalStrings") ;
			// Both attributes are written by the same method, each as its own centered table, with
			// the layout first and the synthesizer second.
			m_layoutAttrib = (LayoutAttribute) m_currentDevice.getElement("LayoutAttribute");
			m_synthesizerAttrib = (LayoutAttribute) m_currentDevice.getElement("SynthesizerAttribute");
	
			m_baseServerURI = (String)pageContext.getSession().getAttribute("baseServerURI");
			m_baseProductURI = (String)m_currentDevice.getElement("baseProductURI");
			m_baseDeviceURI = (String)m_currentDevice.getElement("baseDeviceURI");
			m_baseAddress = (String)m_currentDevice.getElement("address");
		
			m_base = m_baseServerURI + "/" + m_baseProductURI + "/";
			m_uiConfig = (UIConfig) m_currentDevice.getElement("UIConfigurationAttribute");
			// Both flags default to "false", and only the exact value "true" from the UI
			// configuration suppresses the matching link.
			String dontUseOtherLinks = "false";
			String dontUseNetworkLink = "false";
			
			if(m_uiConfig != null)
			{
				dontUseOtherLinks = m_uiConfig.getConfigurationValue("dontUseOtherLinks");
				if (dontUseOtherLinks == null) dontUseOtherLinks = "false";    
	
				dontUseNetworkLink = m_uiConfig.getConfigurationValue("dontUseNetworkLink");
				if (dontUseNetworkLink == null) dontUseNetworkLink = "false"; 
			}
			
			m_baseURL = "DeviceTextMap.jsp?device=" + m_baseAddress;
  				
  			if(m_layoutAttrib != null)
  			{ 
  	  			writeCategoryEntries(m_layoutAttrib);
  			} 
  		
			if(m_synthesizerAttrib != null)
			{ 
  	  			writeCategoryEntries(m_synthesizerAttrib);
  			} 
  			
  			try
  			{
  				
  			// now add in left nav links	
				pageContext.getOut().println("<div align=\"center\"><center><table border=\"0\" width=\"90%\"><tr><td width=\"50%\" valign=\"top\">");
				// Included pages write into the same output stream between these println calls, so
				// the order of the calls sets the order of the table cells.
				pageContext.include("/LeftNavLinks.jsp");   
				pageContext.getOut().println("</td></tr><tr><td>");
				if(!dontUseOtherLinks.equals("true"))
				{
		  			// The product-specific links page is found under m_baseProductURI.
		  			pageContext.include(m_baseProductURI + "/DeviceOtherLinks.jsp");	
		  		}
	  			pageContext.getOut().println("</td></tr><tr><td>&nbsp;</td></tr>");
	  			
				if(!dontUseNetworkLink.equals("true"))
				{
		 			m_connectionType = (String) m_currentDevice.getElement("Connection");
		  			DebugOutput.println("AdvancedContentTag:  Connection Type: " + m_connectionType, 3);
		
		 			if ( m_connectionType.startsWith("Network") ) 
		 			{
		 				String title="";
		 				String description="";
		 				String networkLink_web;
		 			
		 				DebugOutput.println("AdvancedContentTag:  NETWORK Connection Detected. Inserting Network Link.", 3);
		 				// give access to jetdirect or LJ web page 
			
		 				String deviceAddress = (String)m_currentDevice.getElement("address");
		 				if (m_connectionType.compareTo("NetworkEX") == 0)
			 				networkLink_web = "http://" + deviceAddress + "/";
				 		else
					 		networkLink_web = "http://" + deviceAddress + "/hp/jetdirect";
		
		 				title = m_sf.getString("res_cat_network_title");
		 				description=  m_sf.getString("res_cat_network_descr");
		
			 			String target_str = " target=\"_blank\" ";
			 			pageContext.getOut().println ( "<tr><td width=\"100%\"><font class=\"clf\">");
			 			pageContext.getOut().println( "<a href=\" ");
			 			pageContext.getOut().println(networkLink_web  + "\" " + target_str); 
			 			pageContext.getOut().println( "title =\"" + description +  "\">" + "<b> "  +  title  +  "</b></a></font>");	
				 		pageContext.getOut().println("</td></tr>");
			 		}
		   		}	// was not dontUseNetwork config
			  		

  		
  			// Add about link 
  			// We will display the Toolbox About link as part of the left nav pane.
        	Boolean toolbox = (Boolean)pageContext.getServletContext().getAttribute("ToolboxManager");
        	// The servlet context flag "ToolboxManager" picks between a fixed path and one under
        	// m_baseServerURI; both links end with the device address and textMap=true.
        	String toLnk = null;
        	if(toolbox)
        	{
        		toLnk = "/ToolboxManager/" + "AboutToolbox.jsp"  + "?about=true" + "&device=" + m_baseAddress + "&textMap=true";   
        	}
        	else
        	{
        		toLnk = m_baseServerURI + "/" + "controller" + "/" + "about" + "/" + "AboutToolbox.jsp"  + "?about=true";
        		toLnk += "&device=" + m_baseAddress + "&textMap=true";                      
        	}
        	
        	String desc = this.m_sf.getString("res_Displays_the_software");
        	String title = this.m_sf.getString("res_About_Toolbox");

        	pageContext.getOut ( ).println ( "<tr><td width=\"100%\"><font class=\"clf\">");
        	pageContext.getOut ( ).println ( "<a href=\" " );
        	
        	pageContext.getOut ( ).println ( toLnk +  " \" " ) ;
        	pageContext.getOut ( ).println ( "title =\"" + desc + "\">" + "<b> " + title + "</b></a></font>");
        	
        	pageContext.getOut().println("</td></tr>");       

  			// Closes the table opened before the left navigation include.
  			pageContext.getOut().println("</td></tr></table></center></div>");
  			}
  			catch(Exception ee) {/*sink*/}
  			
	
  			// Returned only after a device was found; any exception from the output or includes
  			// above has already been caught by the inner handler.
  			return SKIP_BODY; 
  		} // EndIf currentDevice != null
  		
  	}
	catch ( EnumerationException ee ) 
    {
        // On an enumeration failure the error page is included with message key "res_err_v1", and
        // any failure of that include is ignored.
        LogFile.msg("DeviceTextMapTag: " + ee.toString());
        
        try
        {
			String fw = "/" + "/ErrorPageInclude.jsp";  
	        pageContext.include(fw + "?" + "param" + "=" + "nouse" + "&" + 	
	        					"message" + "=" + "res_err_v1");
        }
        catch(Exception r){}
    } 
  
	return EVAL_BODY_INCLUDE; 
}

	
   /**
    * Create table entries for categories
    */
	private void writeCategoryEntries(LayoutAttribute layoutAttrib)
	{   
		layoutAttrib.getNameIterator(null);
		// Categories are addressed by index from 0 to count minus 1; a count of zero writes an
		// empty outer table. An exception stops the loop, and output already written stays on the
		// page.
		Integer numCategories = layoutAttrib.getNumCategories();
		String primaryColor = "";
		String secondaryColor = "";
	
		try
		{
			
			pageContext.getOut().println("<div align=\"center\"><center><table border=\"0\" width=\"90%\"><tr><td width=\"50%\" valign=\"top\">");
			for(int ind= 0;ind< numCategories.intValue();ind++)
			{
				writeCategoryTable( new Integer(ind),  layoutAttrib );
			} 
			
			pageContext.getOut().println("         </td></tr></table></center></div>");
			pageContext.getOut().println("<br>");
		}
		catch(Exception ee)
		{ 
		// Internal error
			System.out.println("Exception writing Device Content category entries: " + ee.getMessage());
			LogFile.msg("Exception writing Device Content category entries: " + ee.getMessage());
		}
	}


	/**
	 * Writes one category block: the title row, then either a single link when the category has a
	 * contentURL or a list of its positions.
	 */
	private  void writeCategoryTable(Integer ind, LayoutAttribute la)
	{
		String title;
		String description = null; 
		String contentURL;
		String tabType;
		String localizedTitle=null;
		String localizedDescr=null;
		
		try
		{
			// Category elements are keyed by the decimal string of their index, for example "2".
			CategoryAttribute ca = (CategoryAttribute)la.getElement(ind.toString());
			title = (String)ca.getElement("title");
			description = (String)ca.getElement("description");
                	tabType = (String)ca.getElement("tabType");
                	contentURL = (String)ca.getElement("contentURL");
                	String baseProdUri = null;	
					Attribute lang = (Attribute)m_currentDevice.getElement("DeviceLanguageAttribute");
			// Advanced tabs are rewritten. Without a ProxyAttribute language element the link is a
			// relative "servlet.controller?synthesizer=..." URL with cat=1 and pos=0. Otherwise
			// the URL is proxied: with base "S" and address "A", contentURL
			// "/x/$$ThisDevice$$%3Fa%3D1" loses its slash, gains the prefix "S/controller/", has
			// the marker replaced and is decoded into "S/controller/x/A?a=1".
			if(tabType != null && tabType.equals("advanced"))
					{
					if(lang==null || !(lang instanceof ProxyAttribute) )	
                      {
                      contentURL =  "servlet" + "." + "controller" 
                                    + "?" + "synthesizer" + "=" + contentURL 
                                    + "&" + "advDevice" + "=" + m_currentDevice.getElement("address")
									+ "&" + "cat" + "=" + "1"
									+ "&" + "pos" + "=" + "0";							
                      }
                    else
                      {
                      StringBuffer s = new StringBuffer( contentURL );
					  if(contentURL.startsWith("/"))	// strip a leading slash
					  	s = new StringBuffer( s.substring(1, s.length()) );
                      s = new StringBuffer( m_baseServerURI ).append("/").append("controller").append("/").append(s);
                      replaceString(s, "$$ThisDevice$$", (String)m_currentDevice.getElement("address"));
                      convertSpecialCharacters(s);
                      contentURL = s.toString();
                      }
                    // Both advanced branches end wrapped in a launchNew script call, so these
                    // links open through page script and not by direct navigation.
                    contentURL =  "Javascript:launchNew('" + contentURL + "');";
					}

			if(m_sf!=null) 
			{
				// The raw key is looked up before the null-title check below, so a localized
				// string, when found, replaces the fallback text.
				localizedTitle = m_sf.getString(title);	
				localizedDescr = m_sf.getString(description);
			}
	
				if(title == null)
				{
					title = "No Category Title Provided";
					description = "";
				}
			
				if(localizedTitle != null) title = localizedTitle.toString();
				if(localizedDescr != null) description = localizedDescr.toString();
	
	
				pageContext.getOut().println ( "<table border=\"0\" width=\"90%\"><tr><td>"
						+ "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" >"
						+ "<tr><td width=\"100%\"><font class=\"clf\"><b>" + title + "</b></font></td>" + "</tr>" );
				
				// A category with its own contentURL gets a single link. A non-advanced category
				// uses m_baseURL with its index, for example
				// "DeviceTextMap.jsp?device=A&cat=3&pos=0&textMap=true".
				if(contentURL != null )
				{
					pageContext.getOut().println ( "<tr><td width=\"100%\"><font class=\"if\">");
					if(tabType != null && tabType.equals("advanced"))
					{
					 pageContext.getOut().println ( "<ul><li><a href=\"" + contentURL + "\" title=\"" + description + "\">" + title + "</a></li>" + "</ul>" );	
					}
					else
					{
				        pageContext.getOut().println ( "<ul><li><a href=\"" + m_baseURL + "&cat=" + ind.toString() + "&pos=0" + "&textMap=true" + "\" title=\"" + description + "\">" + title + "</a></li>" + "</ul>" );
					}
						pageContext.getOut().println ( " </font></td></tr>" );
					
				}
				else
				{
					// Without a contentURL the positions are listed, but only when the category
					// reports at least one.
					if(ca.getNumPositions().intValue() > 0)
					{
						writePositionEntries(ca,  ind, la);
					}
				}
				pageContext.getOut().println("<tr><td width=\"100%\"></td></tr>");
				pageContext.getOut().println ( "</table>" );
				pageContext.getOut().println("</td></tr></table>");
			}
			catch(Exception ee)
			{
	
				System.out.println("Exception writing Device Content category tables: " + ee.getMessage());
				LogFile.msg("Exception writing Device Content category tables: " + ee.getMessage());
			}
	}


	/**
	 * Writes one list item per position of a category. Each link carries the category and position
	 * numbers so the target page can find the same entry again.
	 */
	private void writePositionEntries(CategoryAttribute ca, Integer categoryNum, LayoutAttribute la)
	{
		la.getNameIterator(null);
		Integer numPositions = ca.getNumPositions();
		String title = null;
		String description = null;
	
		String jsp;
		String xmlURL;
		String servlet;
		String contentURL;
		String localizedTitle=null;
		String localizedDescr=null;
		String advancedPage;
		try
		{
			pageContext.getOut().println("<ul>");
			for(int h=0;h<numPositions.intValue();h++)
			{   
				Integer posInt = new Integer(h);
				PositionAttribute pa = (PositionAttribute)ca.getElement( posInt.toString());
				title = (String)pa.getElement("title");
				if(title.equalsIgnoreCase("res_Setup_Status_Alerts") && m_sf.getLanguage().compareToIgnoreCase("de") == 0 ) // German: use the title without hyphen
							{title = "res_Setup_Status_Alerts_nohyphen";}
				
				description = (String)pa.getElement("description");
				jsp = (String)pa.getElement("JSP");
				xmlURL = (String)pa.getElement("xmlURL");
				servlet = (String)pa.getElement("servlet");
				contentURL = (String)pa.getElement("contentURL");	
				// Reads the same "xmlURL" element as xmlURL; it is sent as the devRequest
				// parameter of Advanced.jsp links.
				advancedPage = (String)pa.getElement("xmlURL");
	
				// default to GET_POST
				String urlType = (String)pa.getElement("urlType");
				if(urlType == null) urlType = "GET_POST";

				// The advanced layout flag belongs to the category, so every position in it gets
				// the same value; the comparison ignores case.
				String snt = (String)ca.getElement("useAdvancedLayout");

				boolean advLayout =  (snt != null &&  snt.equalsIgnoreCase("true") );
				// write out table.
				
				if(m_sf!=null)  
				{
					localizedTitle = m_sf.getString(title);
					localizedDescr = m_sf.getString(description);
				}
				if(localizedTitle != null) title = localizedTitle.toString();
				if(localizedDescr != null) description = localizedDescr.toString();
	
				
				pageContext.getOut().println ( "<tr><td width=\"100%\"><font class=\"if\">");
				pageContext.getOut().println ( "<li><a href=\"");
				

				// "Advanced.jsp" must match exactly. Such positions link through the synthesizer
				// servlet back to DeviceTextMap.jsp and carry cat, pos, the request's menuParam,
				// devRequest and urlType.
				if(jsp.compareTo("Advanced.jsp") == 0) // special cased link to advanced content
					{
					String URL = this.m_baseServerURI + "/" + "controller" + "/"+ 
								 "synthesizer" + "/" + m_baseAddress + "/" +  "servlet.controller" + 
									 "?" + "synthesizer" + "="	+ "DeviceTextMap.jsp" + 
									 "&" + "advDevice" + "=" + m_baseAddress +
									 "&" + "device" + "=" + m_baseAddress + 
									 "&" + "cat" + "=" + categoryNum.toString() + 
									 "&" + "pos" + "=" + posInt.toString() +
									 "&" + "menu" + "=" + this.menuParam + 
									 "&" + "devRequest" + "=" + advancedPage +
									 "&" + "urlType" + "=" + urlType + "&textMap=true" +"&layout=adv" ;
					pageContext.getOut().println ( URL);	
					}
				else
					{
					// decode escaped characters in the page link
					StringBuffer jspbuf = new StringBuffer(jsp);
					// The page name is swapped before decoding, so only a literal
					// "DeviceContent.jsp" is replaced, not an escaped form of it.
					replaceString(jspbuf, "DeviceContent.jsp", "DeviceTextMap.jsp");
					convertSpecialCharacters(jspbuf);
					// append changes jspbuf itself, and jsp_param is that same buffer. A name
					// ending in ".jsp" starts a query with "?"; otherwise "&" is used, because
					// decoding may already have added a query, as in "page.jsp%3Fx%3D1" becoming
					// "page.jsp?x=1&device=...".
					StringBuffer jsp_param = ( jspbuf.toString().endsWith(".jsp") ? jspbuf.append("?") : jspbuf.append("&") );
					// With servlet "proxy", address "A", category 2 and position 1 this builds
					// "S/controller/proxy/A/page.jsp?device=A&cat=2&pos=1&textMap=true".
					String URL = m_baseServerURI + "/" + "controller" + "/" +		
									 servlet + "/" + m_baseAddress + "/" + 		
									 jsp_param.toString() +
									 "device"	+ "=" + m_baseAddress +	
									 "&" + "cat" + "=" + categoryNum.toString() +
									 "&" + "pos" + "=" + posInt.toString() + "&textMap=true" ;
					// proxied pages with the advanced layout get layout, process and alternate content parameters
			if(servlet!=null && servlet.equalsIgnoreCase("proxy") && advLayout)
						{
						URL += "&" + "layout" + "=" + "adv";
						URL += "&" + "processPage" + "=" + 2;
						URL +=  "&" + "altContent" + "=" + contentURL ;
					
						}
						pageContext.getOut().println ( URL );
					}

				// Closes the anchor whose href was opened above, adding the localized description
				// as its tooltip.
				pageContext.getOut().println("\" title=\"" + description + "\">" + title + "</a></li>" + "</font>");
				pageContext.getOut().println ( " </td></tr>" );
			} //while positions exist

			pageContext.getOut().println("</ul>");

		} // end try
		catch(Exception ree)
			{
	
				System.out.println("Exception writing Position entries: " + ree.getMessage());
				LogFile.msg("Exception writing Position entries: " + ree.getMessage());
			}

	}
    

	/**
	 * Replaces every occurrence. It rescans from the start of the buffer after each replacement,
	 * so text produced by one replacement is searched again.
	 */
	private void replaceString(StringBuffer sBuff, String searchStr, String replaceStr)
    {
    	int last = sBuff.toString().indexOf(searchStr);   	
	
	    while (last != -1) 
	    {  
	        sBuff.replace(last, last+searchStr.length(), replaceStr);
	        last = sBuff.toString().indexOf(searchStr);
      	}    	
  	}


  // Decodes %25, %26, %3F and %3D; returns true if a '?' was decoded.
  private boolean convertSpecialCharacters(StringBuffer sBuff)
  {
  	// Each presence test runs on a snapshot taken before any decoding, so "%2526" becomes "%26"
  	// and stays that way, because the original text held no "%26". Decoding "%25" first keeps it
  	// from turning other escapes into their characters.
  	boolean hasParameters = false;
	String str = sBuff.toString();
  	
    int last = str.indexOf("%25");  // order is important
    if(last != -1) replaceString(sBuff, "%25", "%");

    last = str.indexOf("%26");
    if(last != -1) replaceString(sBuff, "%26", "&");

    last = str.indexOf("%3F");
    if(last != -1) 
    {
    	replaceString(sBuff, "%3F", "?");
    	hasParameters = true;
    }	

    last = str.indexOf("%3D");
    if(last != -1) replaceString(sBuff, "%3D", "=");
    
    return  hasParameters;
  }



    /**
     * Request and page values copied in doStartTag. Of these, the writers read only menuParam, and
     * m_connectionType is used only inside doStartTag.
     */
    private String m_connectionType,
						 deviceParam,
						 controller,  		
						 synthesizerParam,  
						 categoryParam, 
						 positionParam, 
						 menuParam,
						 altContentParam,
						 JSPName,
						 servlet,
						 altContentString,
						 devRequestParam,
						 urlTypeParam; 
	
} // end class
