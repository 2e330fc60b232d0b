/*
 * Writes an HTML table of the messages currently shown on a device's control panel. doStartTag
 * finds the device from the "device" or else the "advDevice" request parameter through the
 * session's device manager, and reads the printer's alert table through the device's alerts
 * handler. It maps each entry to an event name and then to a localized string, and passes the
 * collected set to writeHTMLOutput. Paused and unmatched events yield a message only when nothing
 * else was found. The fields hold per-request lookups assigned in doStartTag.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DeviceEnumerator;
import com.hp.webapp.tablerock.devkit.IDevKitConstants;

import hp_LaserJet_OzFW.PrinterObjectAlertsHandler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * <code>ControlPanelMessagesTag</code> lists all PML control panel messages
 * <p>
 */

public class ControlPanelMessagesTag extends TagSupport implements IHWEPConstants, IDevKitConstants, IAlertsConstants
{
    /**
     * The device we're operating on.  Obtained from the session's
     * device manager.
     */
    private Device m_currentDevice;

    /**
     * The string factory for this session.
     */
    private StringFactory m_sf;

    /**
     * The device string map for this device.
     */
    private DeviceStringMap m_dsm;

    /**
     * This device's device alerts handler.
     */
    private PrinterObjectAlertsHandler m_deviceAlerts;

    public ControlPanelMessagesTag()
    {
    }

    /** Implement the tag.
     */

    public int doStartTag()
    {
        // "device" takes precedence over "advDevice"; with neither parameter, nothing is written
        // and the body is skipped.
        String deviceAddress = super.pageContext.getRequest().getParameter("device");

        if (deviceAddress == null)
        {
            deviceAddress = super.pageContext.getRequest().getParameter("advDevice");
        }

        if (deviceAddress == null)
        {
            return TagSupport.SKIP_BODY;
        }

        try
        {

            // Any exception in the lookups or the loop below is caught at the end of this method
            // and turns into SKIP_BODY.
            m_currentDevice = ((DeviceEnumerator) (super.pageContext.getSession().getAttribute("DeviceManager"))).getDevice(deviceAddress);

            m_deviceAlerts = (PrinterObjectAlertsHandler)m_currentDevice.getElement("DeviceAlertsHandler");

            m_sf = (StringFactory)(super.pageContext.getSession().getAttribute("GlobalStrings"));
            m_dsm = (DeviceStringMap)m_currentDevice.getElement("DeviceStringMap");

            Set controlPanelMessageSet = new HashSet();
            // A set, so each distinct message appears once, in no fixed order.
            Set controlPanelMessages = new HashSet();
            AlertInfo alertInfo;
            boolean pausedFlag = false;
            boolean unknownFlag = false;

            // Crack the PML alerts into control panel messages
            controlPanelMessageSet = m_deviceAlerts.getAlertTableFromPrinter();

            for (Iterator i = controlPanelMessageSet.iterator(); i.hasNext(); )
            {
                PMLAlertInfo controlPanelMessage = (PMLAlertInfo) i.next();

                // Find an alert event for the message
                String eventName = m_deviceAlerts.m_alertTable.findAlertEvent(controlPanelMessage);

                // Entries for which no event is found are ignored entirely and set neither flag.
                DebugOutput.println("eventName: " + eventName, 1);

                // If the event is found, retrieve the
                // corresponding AlertInfo object
                if (eventName != null)
                {
                    // A paused event only sets a flag and is reported later, and only when no
                    // other message was collected.
                    if(eventName.equalsIgnoreCase("Paused"))
                    {
                        pausedFlag = true;
                    }
                    else if(eventName.equalsIgnoreCase("Cancel_Job"))
                    {
                        controlPanelMessages.add(m_sf.getString("res_Cancel_Job"));

                    }
                    else
                    {
                        // Any other event is looked up in the handler; if no AlertInfo exists for
                        // it, the unknown flag is set instead of a message.
                        alertInfo = (AlertInfo) m_deviceAlerts.getElement(eventName);
                        if (alertInfo != null)
                        {
                           controlPanelMessages.add(m_sf.getString( alertInfo.getSDKey()));
                        }
                        else
                        {
                            unknownFlag = true;
                        }
                    }

                }

            }

            // The flags matter only when no message was collected: paused alone gives res_Paused,
            // while paused with an unmatched event, an unmatched event alone, or an empty table
            // gives res_Unknown.
            if(controlPanelMessages.isEmpty())
            {
                if(pausedFlag && !unknownFlag)
                {
                    controlPanelMessages.add(m_sf.getString("res_Paused"));
                }
                else
                {
                    controlPanelMessages.add(m_sf.getString("res_Unknown"));
                }
            }

            // Output the control panel messages
            writeHTMLOutput(controlPanelMessages);

        }
        catch(Exception e)
        {
            // Output may already be partly written when this is reached.
            return TagSupport.SKIP_BODY;
        }
        // On success the body is evaluated, unlike AlertsSummaryTag, which skips it.
        return TagSupport.EVAL_BODY_INCLUDE;
    }

    /**
     * Writes one row per message and prints the text as-is, since it comes from the string
     * factory; any write error goes to standard output instead.
     */
    public void writeHTMLOutput(Set controlPanelMessages)
    {
        try
        {

            super.pageContext.getOut().println("<table>");

            for (Iterator j = controlPanelMessages.iterator(); j.hasNext(); )
            {
                String alert = (String) j.next();

                super.pageContext.getOut().println("  <tr>");
                super.pageContext.getOut().println("    <td valign=\"top\" align=\"left\" nowrap>" + alert);
                super.pageContext.getOut().println("    </td>");
                super.pageContext.getOut().println("  </tr>");
            }

            super.pageContext.getOut().println("</table>");

        }
        catch(Exception e)
        {
            System.out.println("Exception writing ControlPanelMessagesTag HTML: " + e.getMessage());
        }
    }

}
