/*
 * A JSP tag that writes a product support link for the device named by the request's device
 * parameter, falling back to advDevice. The product name comes from the device's UI configuration
 * entry productSupportName, but only when the device's useUIConfig flag is true; otherwise, or
 * when there is no device, the default placeholder is used. Language and country come from the
 * session's GlobalStrings string factory and go into the link's query string. If the device lookup
 * throws, an error page is included instead.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ProductSupportLinkTag extends TagSupport implements IToolBoxConstants, IHWEPConstants, IDevKitConstants
{
    private String m_prodSuppName;
    private String m_address;
    private Device m_currentDevice;
    private String m_language;
    private String m_locale;
    private StringFactory m_sf;

    public int doStartTag()
    {


        String deviceAddr = super.pageContext.getRequest().getParameter("device");

        if (deviceAddr==null)
            deviceAddr = super.pageContext.getRequest().getParameter("advDevice");


        try
        {

            // With neither request parameter present, no session device lookup happens.
            if (deviceAddr == null)
            {
                m_prodSuppName = "QxxxxA";
            }
            else
            {
                m_prodSuppName = null;
                DeviceEnumerator enumerator = (DeviceEnumerator)super.pageContext.getSession().getAttribute("DeviceManager");
                m_currentDevice = enumerator.getDevice(deviceAddr);

                boolean useUIConfig = false;
                // If the flag is missing or false, type stays null and the name falls through to
                // the default below.
                Boolean uiConfigFlag = (Boolean)m_currentDevice.getElement("useUIConfig");
                UIConfig type = null;
                if (uiConfigFlag != null)
                {
                    useUIConfig = uiConfigFlag.booleanValue();
                    if (useUIConfig)
                    {
                        type = (UIConfig)m_currentDevice.getElement("UIConfigurationAttribute");
                     
                    }
                }

                if (type != null)
                    m_prodSuppName=type.getConfigurationValue("productSupportName");
            

                // This also catches a UI configuration that has no productSupportName entry.
                if (m_prodSuppName == null)
                
                    m_prodSuppName = "QxxxxA";
                
             

            }

            // GlobalStrings is read on both branches, since the link text and query need it even
            // for the default product.
            m_sf = (StringFactory)super.pageContext.getSession().getAttribute("GlobalStrings");
            m_language = m_sf.getLanguage();

            m_locale = m_sf.getCountry();

            writeProductSupportLink();
        }
        catch (EnumerationException exception)
        {

            LogFile.msg("ProductSupportLinkTag: doStartTag: "+exception.toString());

            // Failures while including the error page are discarded, so the tag still returns
            // normally.
            try {
                String path = "/"; 
                path+="/ErrorPageInclude.jsp?param=nouse";
                path+="&";
                path+="message";
                path+="=";
                path+="res_err_v1";
                super.pageContext.include(path);
            }
            catch (Exception e) 
            {
            }
        }
        
        // The tag body is always evaluated, whether or not the link was written.
        return EVAL_BODY_INCLUDE;

    }

    /*
     * Writes the product support link for the current device
     */
    private void writeProductSupportLink()
    {
        String supportText = m_sf.getString("res_prodSupportText");
        String supportHover = m_sf.getString("res_prodSupportHover");

        String appendStr="";
        String refText = "http://productfinder.vendor.example/tps/Hub";
             
            
        // When textMap is present, the link is wrapped in list markup instead of being followed by
        // a line break.
        String textMap = super.pageContext.getRequest().getParameter("textMap");
        if(textMap != null)
        appendStr = "&" + "textMap=" + textMap;

        try
        {
            JspWriter out=null;
            // For product QxxxxA, language en and country us, the query becomes
            // ?h_product=QxxxxA&h_language=en&h_cc=us&h_tool=prodhomes.
            refText = refText +"?"+ "h_product" +"="+ m_prodSuppName + "&"+"h_language" + "="+ m_language ;

            refText = refText + "&"+"h_cc"+"="+ m_locale + "&"+"h_tool"+"="+ "prodhomes";

            if (textMap == null)
            {

                super.pageContext.getOut().println("<a href=\"Javascript:launchNew('" + refText +  "');\"" + "title=\""+supportHover+"\"" + "> "+supportText);
                super.pageContext.getOut().println("              </a><br>");
            }
            else
            {
            
                super.pageContext.getOut().println("<ul><li><a href=\"Javascript:launchNew('" + refText +  "');\"" + "title=\""+supportHover+"\"" + "> "+supportText);
                super.pageContext.getOut().println("              </a></li></ul>");
            }
        }

        catch(Exception ex)
        {
            // Write errors are logged at level 0 and not rethrown, so the page keeps rendering
            // without the link.
            DebugOutput.println("Exception writing Product Support Link: " +  ex.getMessage() ,0);

        }

    }
}
