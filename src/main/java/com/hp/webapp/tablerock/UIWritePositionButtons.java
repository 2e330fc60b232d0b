/*
 * Renders a device page's navigation column as HTML through a JSP page context. It writes one link
 * button per position of the current category, then the lower menu bar, an optional other-links
 * include, and the main content area. writePositionButtons records the category's JSP name, the
 * selected position's content URL and its processing indicator in fields, and
 * writeLowerPositionButtonBar reads them to either copy a static HTML file or include a content
 * servlet URL. For "Advanced.jsp" pages, the selected position's menus are then written as a
 * recursive expand/collapse tree, followed by the selected menu's content include.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;
import com.hp.webapp.tablerock.synthesizer.MenuSelection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * All output goes through the page context passed to the constructor. Every writer method catches
 * and logs its own exceptions, so a failure leaves whatever HTML was already printed in place.
 */
public class UIWritePositionButtons extends TagSupport implements IHWEPConstants, IDevKitConstants {
    /**
     * Target of every println and include in this class.
     */
    private PageContext         m_pC;

    // This utility class is shared amongst all of the ui classes.
    private UIUtilities         m_uiUtilities = new UIUtilities();

    // URL of content inhereted from parent
    private String              m_contentURL = null;

    // Language Attributes
    private Attribute           m_languageAttribute = null;

    // Platform Layout information
    private LayoutAttribute     m_layoutAttribute = null;

    /**
     * JSP name of the current category, set by writePositionButtons. The other public writer calls
     * startsWith on it, so writePositionButtons must run first.
     */
    private String              m_selectedJSP = null;

    /**
     * Prefix for the other-links include, menu content includes and static file paths.
     */
    private String              m_baseProductURI = null;

    // Used for language internationalization
    private StringFactory       m_sf = null;

    // Which category has been selected in the UI
    private Integer             m_selectedCategory = null;

    // Which position has been selected in the UI
    private Integer             m_selectedPosition = null;

    // Hold the current device that this synthesizer is displaying information for.
    private Device              m_currentDevice = null;

    // advanced ui support.
    private MenuSelection       m_selectedMenu = null;
    /**
     * One Boolean per tree depth; writeMenu draws a vertical line in a column when the entry for
     * that depth is true.
     */
    private Vector              m_verticalLineDraw  = null;

    // Text direction taken from the session, used to pick the matching style classes and images.
    private String              m_textDirection = "";

    /**
     * Device UI configuration; may be null, in which case both link flags keep their "false"
     * defaults.
     */
    private UIConfig            m_uiConfig;

    /**
     * Kept as a string; only the exact value "true" suppresses the other-links include.
     */
    private String              m_dontUseOtherLinks;
    private String              m_dontUseNetworkLink;


    /**
     *      Constructor
     *
     */
    public UIWritePositionButtons(PageContext    pc,
                                  LayoutAttribute layoutAttribute,
                                  StringFactory  sf,
                                  Integer        selectedCategory,
                                  Integer        selectedPosition,
                                  String         baseProductURI,
                                  Device         currentDevice) {

        // This constructor leaves m_languageAttribute, m_selectedMenu and m_verticalLineDraw null,
        // so it serves the "DeviceContent.jsp" branch, which reads m_layoutAttribute.
        m_pC                = pc;
        m_layoutAttribute   = layoutAttribute;
        m_sf                = sf;
        m_selectedCategory  = selectedCategory;
        m_selectedPosition  = selectedPosition;
        m_baseProductURI    = baseProductURI;
        m_currentDevice     = currentDevice;

        // Text direction (ltr or rtl) selects the matching style classes.
        m_textDirection  = (String)pc.getSession().getAttribute("textDirection");

        // The configuration is looked up by element name on the device; when it is missing, both
        // flags keep the defaults set just below.
        m_uiConfig = (UIConfig)m_currentDevice.getElement("UIConfigurationAttribute");
        m_dontUseOtherLinks = "false";
        m_dontUseNetworkLink = "false";
        if (m_uiConfig != null) {
	        m_dontUseOtherLinks = m_uiConfig.getConfigurationValue("dontUseOtherLinks");
	        // A key absent from the configuration yields null, which falls back to "false".
	        if(m_dontUseOtherLinks == null) {
	            m_dontUseOtherLinks = "false";
	        }
			m_dontUseNetworkLink = m_uiConfig.getConfigurationValue("dontUseNetworkLink");
				if(m_dontUseNetworkLink == null) {
				    m_dontUseNetworkLink = "false";
				}
        }
    }


    /**
     *      Constructor For Synthesizer
     *
     */
    public UIWritePositionButtons(PageContext    pc,
                                  Attribute      layoutAttribute,
                                  StringFactory  sf,
                                  Integer        selectedCategory,
                                  Integer        selectedPosition,
                                  String         baseProductURI,
                                  Device         currentDevice,
                                  MenuSelection  selectedMenu,
                                  Vector         verticalLineDraw ) {

        // The Attribute passed as layoutAttribute is stored as the language attribute, and
        // m_layoutAttribute stays null, so this constructor serves the non-"DeviceContent.jsp"
        // branch and the menu tree.
        m_pC                = pc;
        m_languageAttribute   = layoutAttribute;
        m_sf                = sf;
        m_selectedCategory  = selectedCategory;
        m_selectedPosition  = selectedPosition;
        m_baseProductURI    = baseProductURI;
        m_currentDevice     = currentDevice;
        m_selectedMenu      = selectedMenu;
        // The caller's vector itself is kept, so the entries writeMenu inserts into it are visible
        // to the caller.
        m_verticalLineDraw  = verticalLineDraw;

        // Text direction (ltr or rtl) selects the matching style classes.
        m_textDirection  = (String)pc.getSession().getAttribute("textDirection");

        // Same configuration defaults as in the other constructor.
        m_uiConfig = (UIConfig)m_currentDevice.getElement("UIConfigurationAttribute");
        m_dontUseOtherLinks = "false";
        m_dontUseNetworkLink = "false";
        if (m_uiConfig != null) {
	        m_dontUseOtherLinks = m_uiConfig.getConfigurationValue("dontUseOtherLinks");
	        if(m_dontUseOtherLinks == null) {
	            m_dontUseOtherLinks = "false";
	        }
			m_dontUseNetworkLink = m_uiConfig.getConfigurationValue("dontUseNetworkLink");
				if(m_dontUseNetworkLink == null) {
				    m_dontUseNetworkLink = "false";
				}
        }
    }


    /**
     *  Writes out the buttons that represent the current positions
     *  on the HP web page.
     *
     */
    public void writePositionButtons(CategoryAttribute  currentCategoryAttribute,
                                     String             language,
                                     String             contentText,
                                     String             WebSphereLinkText) {

        // Writes the opening container, one button per position, closes the container, then
        // delegates to the lower bar and, for "Advanced.jsp", to the menu tree of the selected
        // position.
        Attribute           currentPositionAttribute = null;
        // Positions are stored on the category under the keys "0" to numPositions-1.
        Integer             numPositions = currentCategoryAttribute.getNumPositions();
        String              title = "";
        String              description = "";
        String              servlet = "";
        String              JSP = "21";

        String              title_x = null;
        String              description_x = null;


        StringBuffer        buffer = new StringBuffer();

        LanguageConstants.getSingleLineStringLength(language);
        LanguageConstants.getDoubleLineStringLength(language);

        Integer textProcessIndicator = null;

        // The category's JSP name chooses the page kind here and in writeLowerPositionButtonBar.
        m_selectedJSP = (String)currentCategoryAttribute.getElement("JSP");

        //get root of language tree
        try {

            // Device-content pages use the toolbox navigation class; every other page uses the
            // plain one.
            if (m_selectedJSP.startsWith("DeviceContent.jsp")) {
                m_layoutAttribute.getNameIterator(null);
            	m_pC.getOut().println("<!-- Position Buttons -->");
                m_pC.getOut().println("<td>");
                m_pC.getOut().println("<div class=\"hpToolboxButtonNavigation\"><div class=\"hpButtonSpacer\"></div>");
            } else {
                m_languageAttribute.getNameIterator(null);
            	m_pC.getOut().println("<!-- Position Buttons -->");
                m_pC.getOut().println("<td>");
                m_pC.getOut().println("<div class=\"hpButtonNavigation\"><div class=\"hpButtonSpacer\"></div>");
			}

            // Default processing indicator, replaced only when a position matches
            // m_selectedPosition.
            textProcessIndicator = new Integer(1);

			for( int x = 0; x < numPositions.intValue(); x++ ) {
				// Empties the reused link buffer; StringBuffer.delete clamps an end past the
				// length to the length.
				buffer.delete(0, buffer.capacity());
				// The position key is the decimal loop index, e.g. x = 3 reads element "3".
				currentPositionAttribute = (PositionAttribute)currentCategoryAttribute.getElement(new Integer(x).toString());
				title = (String)currentPositionAttribute.getElement("title");
                description = (String)currentPositionAttribute.getElement("description");

                // title_x and description_x are not reset per position, so a later position with
                // no factory lookup keeps the earlier values.
                if (m_sf != null) {
                    title_x = m_sf.getString(title);
                    description_x = m_sf.getString(description);
                }
				if( title == null ) {
					title = "No Position Title Provided";
					description = "";
				}

				// A translation, when the factory returned one, replaces the raw resource key for
				// both the link text and its tooltip.
				if (title_x != null) {
	                title = title_x.toString();
	                title.length();
				}
				if (description_x != null) {
					description = description_x.toString();
				}

                servlet = (String)currentPositionAttribute.getElement("servlet");
                JSP = (String)currentPositionAttribute.getElement("JSP");

                // The boolean from convertSpecialCharacters decides whether the device parameter
                // is joined with "&" or starts the query with "?".
                StringBuffer JSPbf = new StringBuffer(JSP);
                if (m_uiUtilities.convertSpecialCharacters(JSPbf)) {
                    JSPbf.append("&");
                } else {
                    JSPbf.append("?");
                }

                if (m_selectedJSP.startsWith("DeviceContent.jsp")) {

                    // Example, assuming the JSP name comes back unchanged: a prefix "/app",
                    // servlet "S", address "A", JSP "P.jsp", category 2 and x = 1 give
                    // "/app/controller/S/A/P.jsp?device=A&cat=2&pos=1".
                    buffer.append(WebSphereLinkText).append("/").append("controller").append("/").append(servlet).append("/")
                          .append(m_currentDevice.getElement("address")).append("/").append(JSPbf.toString()).append("device")
                          .append("=").append(m_currentDevice.getElement("address")).append("&").append("cat")
                          .append("=").append(m_selectedCategory.toString()).append("&").append("pos")
                          .append("=").append(x);

                } else {
                    // Example: address "A", category 2 and x = 1 give
                    // "servlet.controller?synthesizer=Advanced.jsp&advDevice=A&cat=2&pos=1&menu=0",
                    // so switching positions resets the menu to 0. The trailing toString result is
                    // discarded; the buffer already holds the text.
                    buffer.append("servlet.controller").append("?").append("synthesizer").append("=")
                          .append("Advanced.jsp").append("&").append("advDevice").append("=").append(m_currentDevice.getElement("address"))
                          .append("&").append("cat").append("=").append(m_selectedCategory.toString()).append("&")
                          .append("pos").append("=").append(x).append("&").append("menu")
                          .append("=").append("0").toString();
                }

				String buttonStyle = null;

                // Only the selected position supplies the content URL and processing indicator
                // that the lower bar uses.
                if (x == m_selectedPosition.intValue()) {
                    // The text direction is appended to the class name, e.g. "rtl" gives
                    // hpNavigationButtonSelected_rtl.
                    buttonStyle =  (new StringBuffer()).append("<div class=\"hpNavigationButtonSelected_").append(m_textDirection).append("\">").toString();

                    this.m_contentURL =  (String)currentPositionAttribute.getElement("contentURL");
                    textProcessIndicator = m_uiUtilities.howIsContentToBeProcessed((PositionAttribute)currentPositionAttribute);

                } else {
                    buttonStyle = (new StringBuffer()).append("<div class=\"hpNavigationButtonUnselected_").append(m_textDirection).append("\">").toString();
                }

                // Each button is a styled div wrapping an anchor whose title attribute carries the
                // description.
                m_pC.getOut().println((new StringBuffer()).append("").append(buttonStyle).toString());             // button border

                	m_pC.getOut().println((new StringBuffer()).append("<a href=\"").append(buffer.toString()).append("\" class=\"hpButtonNavigationLink\"").toString() );

                	m_pC.getOut().println((new StringBuffer()).append("style=\"text-decoration: none;\" title=\"").append(description).append("\"><font class=\"mif\" >").append(title).append("</a>").toString());

                m_pC.getOut().println("</div>");                                               // button border
            }

            // Closes the navigation div and table cell opened before the loop.
            m_pC.getOut().println("</div>");
            m_pC.getOut().println("</td>");
            // A non-null contentText overrides the content URL taken from the selected position.
            if (contentText != null) {
                this.m_contentURL = contentText;
            }

            // Must follow the loop, because the lower bar reads the content URL and m_selectedJSP
            // set above.
            writeLowerPositionButtonBar(textProcessIndicator);

            // A second pass finds the selected position and writes its menu tree; the return ends
            // the scan at the first match, and an out-of-range selection writes no tree.
            if (m_selectedJSP.startsWith("Advanced.jsp")) {
                for( int x = 0; x < numPositions.intValue(); x++ ) {
                    currentPositionAttribute = (PositionAttribute)currentCategoryAttribute.getElement(new Integer(x).toString());
                    if (x == m_selectedPosition.intValue()) {
                        writeMenuTree((PositionAttribute)currentPositionAttribute);
                        return;
                    }
                }
            }

        } catch( Exception pcie ) {
            // Exceptions anywhere above, including a null JSP name, are logged here and not
            // rethrown.
            DebugOutput.println("DeviceContentTag - Exception writing Position buttons: " + pcie.toString(), 1 );
            LogFile.msg("Exception writing Position buttons: " + pcie.getMessage());
        }
    }


    /**
     *  Writes the lower portion of the position button bar. This is the
     *  bottom part of the bar, near the content area. It also contains
     *  the call to the main content area framework.
     *
     */
    public void writeLowerPositionButtonBar(Integer processIndicator) {
        // Background colour by page kind: "#CCCCFF" for device content, "#FFCC66" otherwise.
        // Requires m_selectedJSP to have been set.
        String bgcolor = null;

        if (m_selectedJSP.startsWith("DeviceContent.jsp")) {
            bgcolor = "#CCCCFF";
        } else {
            bgcolor = "#FFCC66";
        }

        try {
            // BEGIN lower portion of left menu
			m_pC.getOut().println("<!-- Lower portion of the left menu -->");
			// Spacer row; on device-content pages the left navigation links are included into this
			// cell.
			m_pC.getOut().println("<tr><td width=\"160\" height=\"15\" nowrap align=\"center\"style=\"margin-left: 7; margin-right: 7\">&nbsp;");

			if (m_selectedJSP.startsWith("DeviceContent.jsp")) {
               m_pC.include("/LeftNavLinks.jsp");
			}

			m_pC.getOut().println("</td></tr>");

			// The bottom image is chosen by text direction, e.g. "ltr" gives
			// images/Menu_base_background_ltr.gif. The closing </table> ends a table this method
			// does not open.
			m_pC.getOut().println((new StringBuffer()).append("<tr><td width=\"160\"  bgcolor=\"").append(bgcolor).append("\" nowrap valign=\"top\" ").append(">").toString());
				m_pC.getOut().println((new StringBuffer()).append("<img border=\"0\" src=\"images/Menu_base_background_").append(m_textDirection).append(".gif\" height=\"19\" width=\"160\" align=\"top\">").toString());
			m_pC.getOut().println("</td></tr></table>");
			//END lower portion of left menu



			//WRITE OUT THE "OTHER LINKS" SECTION

            //Empty table to create a margin under our left-hand-nav elements. Before other links "subtree".

            m_pC.getOut().println("<table><tr><td height=\"15\" bgcolor=\"#FFFFFF\">&nbsp;</td></tr></table>");
            //      DeviceContent.jsp  Other Links

            if (!m_dontUseOtherLinks.equals("true")) {
                // The other-links page is resolved under the base product URI, e.g. "/prod" gives
                // "/prod/DeviceOtherLinks.jsp".
                m_pC.include(m_baseProductURI + "/DeviceOtherLinks.jsp");
			}


           //      DeviceContent.jsp  main content
            if (m_selectedJSP.startsWith("DeviceContent.jsp")) {

                // Device-content pages always write the content div. Inside it, a URL whose last
                // dot-separated part starts with "htm" is copied from disk; any other URL goes
                // through the contentDevice include.
                m_pC.getOut().println((new StringBuffer()).append("<div class=\"contentarea_").append(m_textDirection).append("\">").toString());

				//      DeviceContent.jsp  -main content
	    		m_pC.getOut().println("<!-- Main Content Area -->");

	    		//StaticContent or ServletProcess
	    		if (isStaticHTML(this.m_contentURL)) {
	        		//Content provided from a file, we're reading the file
					//and writing it to the browser.
					writeStaticHTMLToBrowser(this.m_contentURL);
	    		} else {
        			try {
	                    /* Generate the servlet call for the content device call */
        	  			StringBuffer cDeviceURL = new StringBuffer();
		          		// Example: address "A", indicator 1, URL "d/p.xml", category 2 and
		          		// position 0 give
		          		// "contentDevice?contentDevice=A&processPage=1&contentURL=d%2Fp.xml&cat=2&pos=0".
		          		// The one-argument encode uses the platform default charset.
		          		cDeviceURL.append("contentDevice").append("?").append("contentDevice").append("=");
        	  			cDeviceURL.append(m_currentDevice.getElement("address")).append("&").append("processPage").append("=");
          				cDeviceURL.append(processIndicator.toString()).append("&").append("contentURL").append("=");
        	  			cDeviceURL.append(URLEncoder.encode(this.m_contentURL)).append("&").append("cat").append("=");
        	  			cDeviceURL.append(m_selectedCategory).append("&").append("pos").append("=").append(m_selectedPosition);

	          			m_pC.include(cDeviceURL.toString());
        			} catch( Exception pcie ) {
	            		DebugOutput.println("UIWritePosition - Exception doing pageContext.include: " + this.m_contentURL + " " + pcie.toString(), 1 );
	            		DebugOutput.println("                   - Check for syntax errors, or un-caught exceptions in JSP.  Compiled JSP may not be available for include.  ", 1);
	            		LogFile.msg("UIWritePosition - Exception doing pageContext.include: " + this.m_contentURL + " " + pcie.getMessage());
        			}
	    		}
			    	m_pC.getOut().println("</div>");

			} else if (this.m_contentURL !=null) {

                // Pages other than device content write a content area only when a content URL is
                // known.
                m_pC.getOut().println((new StringBuffer()).append("<div class=\"contentarea_").append(m_textDirection).append("\">").toString());

				//      WebSphere  main content
	    		m_pC.getOut().println("<!-- Main Content Area -->");
				String tempUrl;
				// Example: "/x/y.xml" is used as it stands, while "y.xml" with the device's
				// baseProductURI "prod" becomes "/prod/y.xml". This branch reads the device's own
				// element, not m_baseProductURI.
				if ((this.m_contentURL.toString()).startsWith("/")) {
					// Starts with a / so this URL will be fully resolved when used
					tempUrl = this.m_contentURL;
				} else {
					// Prefix the device's base product URI to get a full URL
					String baseProduct = (String)m_currentDevice.getElement("baseProductURI");
					tempUrl = "/" + baseProduct + "/" + this.m_contentURL;
				}

                /* Generate the servlet call for the content device call */
                StringBuffer cDeviceURL = new StringBuffer();
                cDeviceURL.append("contentDevice").append("?").append("contentDevice").append("=");
                cDeviceURL.append(m_currentDevice.getElement("address")).append("&").append("processPage").append("=");
                cDeviceURL.append(processIndicator.toString()).append("&").append("contentURL").append("=");
                // Here the URL is appended without encoding and without cat or pos parameters.
                cDeviceURL.append(tempUrl);

                m_pC.include(cDeviceURL.toString());
                //End Servlet Call

		    	m_pC.getOut().println("</div>");
			}

        } catch( Exception pcie ) {
            String curMessage = "Exception writing Lower part of the Position button bar: " + pcie.getMessage();
            DebugOutput.println(curMessage, 1 );
            LogFile.msg(curMessage);
        }
    }


    /**
     * Writes a title table and section heading, then the tree rooted at menu "1", then the
     * selected menu's content. A position with zero menus writes nothing.
     */
    private void writeMenuTree(PositionAttribute startPositionAttribute) {
        String selectMenuText = "";
        String configureTitle = "";
        String configureText = "";

        try {
            int numberOfMenus = startPositionAttribute.getNumMenus().intValue();

            if (numberOfMenus == 0) {
                // No menus to process
                return;
            }

            // Base link ending in "menu="; writeMenu appends a dotted path of sub-indices, e.g.
            // "...&menu=1.2".
            String contexturl = "servlet.controller";
            contexturl += "?";
            contexturl += "synthesizer" + "=";
            contexturl += "Advanced.jsp" + "&";
            contexturl += "advDevice" + "=";
            contexturl += m_currentDevice.getElement("address") + "&";
            contexturl += "cat" + "=";
            contexturl += m_selectedCategory.toString() + "&";
            contexturl += "pos" + "=";
            contexturl += m_selectedPosition.toString() + "&";
            contexturl += "menu" + "=";

            // Without a string factory, the heading texts stay empty strings.
            if (m_sf != null) {
                // This is the title that is displayed above the menu to the end user.
                selectMenuText   = m_sf.getString("res_Select_Menu");

                configureTitle = m_sf.getString("res_Configure_Device");
                configureText = m_sf.getString("res_Configure_Device_Text");
            }

            m_pC.getOut().println("<table class=\"hpTable\">");
            m_pC.getOut().println("<tr>");

            m_pC.getOut().println("<td nowrap  height=\"40\" valign=\"top\" align=\"left\"   background=\"images/Blue_line_header.gif\">");

            	m_pC.getOut().println((new StringBuffer()).append("<div class=\"hpPageTitle\" >").append(configureTitle).append("</div>").toString());

            m_pC.getOut().println("</td>");

           m_pC.getOut().println("<tr>");
           m_pC.getOut().println("<td>");
           m_pC.getOut().println((new StringBuffer()).append("<div  class=\"hpPageText\" >").append(configureText).append("</div>").toString());
           m_pC.getOut().println("</td>");
           m_pC.getOut().println("</tr>");

           m_pC.getOut().println("</tr>");
            m_pC.getOut().println("</table>");

            m_pC.getOut().println("<!-- Main Content Area -->");
            m_pC.getOut().println("<div>");

            	m_pC.getOut().println("<table class=\"hpTable\">");
            	m_pC.getOut().println("<tr>");

            	m_pC.getOut().println("<td>");
            		m_pC.getOut().println((new StringBuffer()).append("<div class=\"hpSection\">").append(selectMenuText).append("</div>").toString());
            	m_pC.getOut().println("</td>");

            	m_pC.getOut().println("</tr>");
            	m_pC.getOut().println("</table>");
            // The tree starts at menu key "1" at depth 0; the last flag passed here has no effect
            // on drawing.
            writeMenu(startPositionAttribute, "1", 0, contexturl, false);
            writeMenuContent(startPositionAttribute);

            m_pC.getOut().println("</div>");
        } catch( Exception pcie ) {
            String message = "Exception writing Menu tree: " + pcie.getMessage();
            DebugOutput.println(message, 1 );
            LogFile.msg(message);
        }
    }


    /**
     * Recursively writes one tree node, then its children when the node lies on the selected path,
     * then its next sibling by a further call at the same level. Recursion depth therefore grows
     * with both tree depth and sibling count.
     */
    private void writeMenu(PositionAttribute   startPositionAttribute,
                           String              start_str_index,
                           int                 level,
                           String              prepend_context,
                           boolean             last) {

        MenuAttribute mAtt = null;
        String img_num = "";
        String title = "";
        String description = "";
        String thisLink= "";
        String title_x = "";
        String href_url = "";

        // start_str_index is the menu's element key on the position.
        mAtt = (MenuAttribute)(startPositionAttribute.getElement(start_str_index));

        try {
            // Selected sub-index for this depth from the menu selection; absent depths fall back
            // to 0.
            Integer menuLevel = m_selectedMenu.getSelection(level);

            if (menuLevel == null) {
                // This position doesn't have any menus
                menuLevel = new Integer(0);
            }

            // Whether later siblings exist picks the tee image over the last-node image.
            boolean notlast = startPositionAttribute.hasOtherSameLevelMenu(start_str_index);

            // A node whose sub-index equals the selection at its depth shows the minus (expanded)
            // image; any other node shows plus.
            if ((Integer.parseInt(mAtt.getSubIndex())) == menuLevel.intValue()) {
                // selected
                img_num = (notlast == true) ? "images/menus_minus_node.gif" : "images/menus_minus_lastnode.gif";

            } else {
                // not selected
                img_num = (notlast == true) ? "images/menus_plus_node.gif" : "images/menus_plus_lastnode.gif";
            }

			title = (String)mAtt.getElement("title");
			description = (String)mAtt.getElement("description");

            //CHECK LANGUAGE
            if( m_sf != null ) {
                // Without a string factory, title_x stays "" and the link text is empty.
                title_x      = m_sf.getString(title);
                m_sf.getString(description);
            }

			// Link example: at depth 0 with sub-index "2" the link ends "menu=2"; its children get
			// the prefix "...menu=2." and so end "menu=2.3".
			thisLink= prepend_context + (mAtt.getSubIndex()).toString();
            m_pC.getOut().println("<!-- start navigation tree element -->");
            m_pC.getOut().println("<!-- The &nbsp; in the alt tags are used to make the navigation display as a tree view in text browsers much like it does in graphical browsers-->");
            m_pC.getOut().println("<div  style=\"height: 22px; \"><!--the previous div ensures Opera renders correctly-->");
            m_pC.getOut().println("<div style=\"height: 22px; position: relative; left; 0px;\">");

			//line mapping, a vertical line is drawn only where the ancestor level has further siblings
           	for (int loop=0; loop<level; loop++) {
                m_pC.getOut().println("<div style=\"text-align: left; width: 50px; position: relative; float: left; height: 22px;\" >");

		        // Entries for shallower depths are inserted into m_verticalLineDraw before
		        // recursing one level deeper.
		        if ((Boolean)m_verticalLineDraw.elementAt(loop)==true) {
		                m_pC.getOut().println("<img src=\"images/menus_vert_line.gif\" alt=\"\" style=\"height: 22px;\"/>");
		        }

                m_pC.getOut().println("</div>");
            }
			//end mapping of vertical lines

			//draw tree with images
	        m_pC.getOut().println("<div style=\"position: relative; float: left; height: 22px;\" >");

			String src_url  = thisLink;

			m_pC.getOut().println("<a href=\""+src_url+"\"><img src=\""+img_num+"\" style=\"cursor: pointer;height: 22px;border: none;\" alt=\"+&nbsp;Picture representing a collapsed node in the tree view\"  title=\"Click to show the children of this element\"></a>");

            m_pC.getOut().println("</div>");

            // The closing quote and inline style are built into href_url, so the anchor below is
            // completed by appending ">".
            href_url=thisLink+"\""+" style=\"font-family: helvetica, arial; color: #3366cc; text-decoration: none; font-size: 12px;\"";

            m_pC.getOut().println((new StringBuffer()).append("<table style=\"border: none;\"><tr><td style=\"vertical-align: middle;\"><a href=\"").append(href_url).append(">").append(title_x).append("</a>").toString());
            m_pC.getOut().println("</td></tr></table></div>");

            m_pC.getOut().println("</div>");
            m_pC.getOut().println(" <!-- end navigation tree element -->");

            // Only the selected node is expanded, and only if it has a submenu.
            if ( ((Integer.parseInt(mAtt.getSubIndex())) == menuLevel.intValue()) && (startPositionAttribute.hasSubMenu(mAtt.getIndex())) ) {

			 	// Records at this depth whether the expanded node has later siblings, so its
			 	// descendants keep drawing a vertical line in this column.
			 	if (startPositionAttribute.hasOtherSameLevelMenu(mAtt.getIndex())) {
			 		m_verticalLineDraw.add(level, new Boolean(true));
			 	} else {

			 		m_verticalLineDraw.add(level, new Boolean(false));
			 	}

                // First child of the expanded node, which starts the deeper recursion.
                MenuAttribute subMenu = startPositionAttribute.nextSubMenu(mAtt.getIndex());

                if (startPositionAttribute.hasOtherSameLevelMenu(mAtt.getIndex())) {
                    last = false;
                } else {
                    last = true;  // no sibling has a different value
                }
                // Children inherit this node's link plus "." as their prefix.
                writeMenu(startPositionAttribute, subMenu.getIndex(), level + 1, thisLink+".", last );
            }

            // The next sibling is written by recursion with the same level and prefix, not by a
            // loop.
            if (startPositionAttribute.hasOtherSameLevelMenu(mAtt.getIndex())) {
                mAtt = (MenuAttribute)startPositionAttribute.nextSameLevelMenu(mAtt.getIndex());
                if (startPositionAttribute.hasOtherSameLevelMenu(mAtt.getIndex())) {
                    last = false;
                } else {
                    last = true;  // no sibling has a different value
                }
                writeMenu(startPositionAttribute, mAtt.getIndex(), level, prepend_context, last);
            }
        } catch( Exception pcie ) {
            // A failure stops the rest of this subtree and its later siblings; nodes already
            // printed remain.
            String errorMessage = "Exception writing menu: " + pcie.getMessage();
            DebugOutput.println(errorMessage, 1 );
            LogFile.msg(errorMessage);
        }
    }


    /**
     * Looks up the selected menu using the selection's string form as the key. When found, it
     * overwrites m_contentURL with the menu's content URL and includes it under the base product
     * URI, e.g. "/prod" and "m.jsp" give "/prod/m.jsp". When no menu matches, nothing is written.
     */
    private void writeMenuContent(PositionAttribute startPositionAttribute) {
        Attribute mAtt = null;
        try {
            mAtt = (MenuAttribute)(startPositionAttribute.getElement(m_selectedMenu.toString()));
            if (mAtt != null) {
                m_contentURL = (String)mAtt.getElement("contentURL");
                String menuContentUrl = m_baseProductURI + "/" + m_contentURL;

                m_pC.include(menuContentUrl);

            }
        } catch( Exception pcie ) {
            String errorMessage = "Exception writing menu: " + pcie.getMessage();
            DebugOutput.println(errorMessage, 1 );
            LogFile.msg(errorMessage);
        }
    }


    /**
     *      Opens a file for reading, and writes it to the browser.
     *      This is useful for writing out simple static HTML files.
     *
     *  @param relativePath Path of the file relative to the product directory under HomePath
     */
	private void writeStaticHTMLToBrowser(String relativePath) {
		File           targetFile = null;
		String         HomePath = null;
		FileInputStream   fis = null;
		BufferedReader    bis = null;
		StringBuffer      filecontents = new StringBuffer();
		String            line = null;
		String            pathName = null;
		try {

			// get location of content files from the HomePath preference
			HomePath = Preferences.getValue("HomePath");
			// No separator is inserted after HomePath, e.g. "/opt/home" + "/prod" + "/" + "a.htm"
			// gives "/opt/home/prod/a.htm".
			pathName = HomePath + m_baseProductURI + "/" + relativePath.toString();

			targetFile = new File(pathName);
			fis = new FileInputStream(targetFile);

			// The file is decoded as UTF-8 regardless of the platform default.
			bis = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

			// readLine strips line terminators, so the lines are concatenated with nothing between
			// them.
			while ((line = bis.readLine()) != null) {
				filecontents.append(line);
	        }

			// The whole file is buffered before printing, so a read error writes none of it.
			bis.close();

			//      DeviceContent.jsp  "output results  write out page results"
			m_pC.getOut().print(filecontents.toString());
		} catch (Exception exp) {
			DebugOutput.println("Exception writing Static HTML to browser: " + exp.getMessage(), 1 );
			LogFile.msg("Exception writing Static HTML to browser: " + exp.getMessage());
			// The file path is passed to the error page as request attribute "additionalInfo". If
			// the failure happened before the File was built, targetFile is null and the inner
			// catch absorbs the result.
			try {
				m_pC.getRequest().setAttribute("additionalInfo", targetFile.toString());
				//      DeviceContent.jsp  errorResults  err_file_not_found
				m_pC.include("/" + "/ErrorPageInclude.jsp?param=nouse&" + "message" + "=" + "res_err_file_not_found");
			} catch (Exception ee) {
			}
		}
	}  // end of writeStaticHTMLToBrowser(filename)


    /**
     *      Checks to see if the file that we are targeting is a static HTML file,
     *      judged by its extension starting with "htm".
     *
     *  @param path The relative path to the Content XML file, or the staticHTML file
     *  @return Returns true is this is a staticHTML file
     */
    private boolean isStaticHTML(String path) {

		// Tests the text after the last dot, case-insensitively. For example, "d/page.HTML" gives
		// "HTML", which is true; "c.xml" is false; a path with no dot is tested whole, so
		// "htmlpage" is true.
		boolean isStaticHTML = false;
		String  file = null;
		StringTokenizer st = new StringTokenizer(path, ".");
		while (st.hasMoreTokens()) {
			file = st.nextToken();
		}

		if (file.toLowerCase().startsWith("htm")) {
			isStaticHTML = true;
		}
		return isStaticHTML;
	} // end of isStaticHTML

}
