package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.EnumerationException;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;
import com.hp.webapp.tablerock.devkit.LogFile;

import javax.servlet.jsp.tagext.TagSupport;

/** 
 * <code>ContrastTag</code> displays the device contrast value. 
 */

public class ContrastTag extends TagSupport 
									implements IHWEPConstants,IDevKitConstants
	{
	String contrastValue = "Default";
	String noLocalize  = "false";
        
        /**
		  * The device we're operating on.  Obtained from the session's device manager.
		  */
	    private Device m_currentDevice;

        /**
		  *	The string factory for this session.
		  */
	    private StringFactory m_sf;

        /**
		  *	The device string map for this device.
		  */
	    private DeviceStringMap m_dsm;

	/**
	  * Set value for the data string tag.
	  */
	public void setContrastValue(String contrastValue)
		{
		this.contrastValue = contrastValue;
		}		

	/**
	  * Set if you want to localize this output.
	  */
	public void setNoLocalize(String noLocalize)
		{
		this.noLocalize = noLocalize;
		}		

	/**
	  * Implement the tag.
	  */

	public int doStartTag() 
		{
		String deviceAddress = (String)super.pageContext.getRequest().getAttribute("device");
		if (deviceAddress == null)
			{
			deviceAddress = super.pageContext.getRequest().getParameter("advDevice");
			}
		if (deviceAddress == null)
			{
			return TagSupport.SKIP_BODY;
			}
		// Get the device info

        try
            {
		    m_currentDevice = ((DeviceEnumerator) (super.pageContext.getSession().getAttribute("DeviceManager"))).getDevice(deviceAddress);
		    }
	    catch (EnumerationException ee)
		    {
		    LogFile.msg("EnumEntryMapperTag: doStartTag: " + ee.toString());
		    try
			    {
			    String url = "/" + "/ErrorPageInclude.jsp?param=nouse";

			    url += "&" + "message" + "=" + "res_err_v1";
			    super.pageContext.include(url);
			    }
		    catch (Exception e)
			    {
                }
		    }
		m_sf = (StringFactory)(super.pageContext.getSession().getAttribute("GlobalStrings"));
		m_dsm = (DeviceStringMap)m_currentDevice.getElement("DeviceStringMap");
		try
			{
			String value = null; // Value to output.
			value = contrastValue;
			super.pageContext.getOut().println(value);
			}
		catch(Exception e)
			{
			DebugOutput.println("Exception writing ContrastTag: Bad data Static XML tree?" + e.getMessage(), 5);
			}
		return TagSupport.EVAL_BODY_INCLUDE;
		}
	}
