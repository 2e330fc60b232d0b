package hp_LaserJet_OzFW;

import com.hp.webapp.tablerock.AlertInfo;
import com.hp.webapp.tablerock.AlertTable;
import com.hp.webapp.tablerock.DeviceAlertsHandler;
import com.hp.webapp.tablerock.IAlertsConstants;
import com.hp.webapp.tablerock.PMLAlertInfo;
import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.ElementChangeEvent;
import com.hp.webapp.tablerock.devkit.XMLAttribute;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * The alerts of a printer that tells them in its PML alert table (the Printer
 * MIB prtAlertTable, read over the device's "MapEmbeddedAttribute"). The
 * model's alert table file (the element's text, under the webapp) lists the
 * printer's alert events: for each event, its Group, GroupIndex, Location and
 * AlertCode ('*' matches any one character), its Severity and alert type
 * (AlertGroup). The device's "alertMap" file maps an event to the Toolbox
 * alert that is shown for it; this handler holds one AlertInfo per Toolbox
 * alert, by name.
 * <p>
 * It reads the table when asked (the control panel messages); it does not
 * poll the printer for status alerts.
 */
public class PrinterObjectAlertsHandler extends DeviceAlertsHandler implements IAlertsConstants
{
    public AlertTable m_alertTable = null;

    private Device devObject = null;

    public PrinterObjectAlertsHandler(Device devObject, String alertTableFile)
    {
	DebugOutput.println("PrinterObjectAlertsHandler constructor >", 3);
	this.devObject = devObject;
	m_alertTable = new AlertTable(devObject);

	XMLAttribute events = new XMLAttribute(alertTableFile);
	XMLAttribute alertMap = new XMLAttribute((String)devObject.getElement("alertMap"));
	Set eventNames = new HashSet();
	for (Iterator i = events.getNameIterator(null); i.hasNext(); )
	{
	    String name = (String)i.next();
	    eventNames.add(name.substring(0, name.indexOf('.')));
	}
	for (Iterator i = eventNames.iterator(); i.hasNext(); )
	{
	    String eventName = (String)i.next();
	    PMLAlertInfo entry = new PMLAlertInfo();
	    entry.setEventName(eventName);
	    entry.setGroup((String)events.getElement(eventName + ".Group"));
	    entry.setGroupIndex((String)events.getElement(eventName + ".GroupIndex"));
	    entry.setLocation((String)events.getElement(eventName + ".Location"));
	    entry.setAlertCode((String)events.getElement(eventName + ".AlertCode"));
	    m_alertTable.addAlertInfo(entry);

	    String alertName = (String)alertMap.getElement(eventName);
	    if (alertName == null || alertName.length() == 0)
		alertName = eventName;
	    AlertInfo alertInfo = new AlertInfo();
	    alertInfo.setDevAddress((String)devObject.getElement("Address"));
	    alertInfo.setDevModel((String)devObject.getElement("Model"));
	    alertInfo.setName(alertName);
	    alertInfo.setDescription(alertName);
	    alertInfo.setSeverity((String)events.getElement(eventName + ".Severity"));
	    alertInfo.setAlertGrpName((String)events.getElement(eventName + ".AlertGroup"));
	    alertInfo.setSDKey("res_SD_" + alertName);
	    alertInfo.setLDKey("res_LD_" + alertName);
	    setElement(alertName, alertInfo);
	}
	DebugOutput.println("PrinterObjectAlertsHandler constructor <", 3);
    }

    /**
     * The rows of the printer's alert table now, as PMLAlertInfo; empty when
     * the printer does not answer.
     */
    public Set getAlertTableFromPrinter()
    {
	Set alerts = new HashSet();
	Attribute pml = (Attribute)devObject.getElement("MapEmbeddedAttribute");
	String tableOid = oidPrefix + commonAlertOid;
	TreeMap table = new TreeMap();
	Object[] next = pml.getNextElement(tableOid.substring(0, tableOid.length() - 1));
	while (next != null && ((String)next[0]).startsWith(tableOid))
	{
	    table.put(next[0], next[1]);
	    next = pml.getNextElement((String)next[0]);
	}

	String codeColumn = oidPrefix + alertCodeOid;
	for (Iterator i = table.keySet().iterator(); i.hasNext(); )
	{
	    String oid = (String)i.next();
	    if (!oid.startsWith(codeColumn))
		continue;
	    String index = oid.substring(codeColumn.length());
	    PMLAlertInfo alert = new PMLAlertInfo();
	    alert.setDevAddress((String)devObject.getElement("Address"));
	    alert.setStatus(1);
	    alert.setGroup(String.valueOf(table.get(oidPrefix + groupOid + index)));
	    alert.setGroupIndex(String.valueOf(table.get(oidPrefix + groupIndexOid + index)));
	    alert.setLocation(String.valueOf(table.get(oidPrefix + locationOid + index)));
	    alert.setAlertCode(String.valueOf(table.get(oidPrefix + alertCodeOid + index)));
	    alert.setDescription(String.valueOf(table.get(oidPrefix + descriptionOid + index)));
	    alerts.add(alert);
	}
	DebugOutput.println("PrinterObjectAlertsHandler: " + alerts.size() + " alerts in the table of " + devObject.getElement("Address"), 3);
	return alerts;
    }

    /**
     * Nothing to do: this handler listens to nothing.
     */
    public void elementChange(ElementChangeEvent event)
    {
    }

    public Attribute duplicate()
    {
	Attribute copy = null;
	try {
	    copy = (Attribute) this.clone();
	} catch (CloneNotSupportedException e) {
	    DebugOutput.println(e.getMessage(), 3);
	}
	return copy;
    }

    public String toString()
    {
	return "DeviceAlertsHandler";
    }
}
