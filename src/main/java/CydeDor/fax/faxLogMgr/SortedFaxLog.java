/*
 * Filters the processor's fax log through the subclass's isInLog, sorts the chosen entries by the
 * key of the current sort field and returns them as an insertion-ordered set. The sort field and
 * order may be changed between calls.
 */
package CydeDor.fax.faxLogMgr;

import CydeDor.fax.IFaxConstants;

import com.hp.webapp.tablerock.DeviceStringMap;
import com.hp.webapp.tablerock.StringFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One of a device's fax logs (the faxes isInLog takes) in the order of a
 * column: "timeDate", "faxNumber", "pages" or "result" (by the text the user
 * reads, res_fax_result_&lt;code&gt;), "ascending" or "descending".
 */
public abstract class SortedFaxLog implements IFaxConstants
{
	protected FaxLogProcessor m_faxLogProcessor;
	protected String m_sortField;
	protected String m_sortOrder;
	protected StringFactory m_stringFactory;
	protected DeviceStringMap m_deviceStringMap;

	public SortedFaxLog(FaxLogProcessor processor, String sortField, String sortOrder)
	{
		m_faxLogProcessor = processor;
		m_sortField = sortField;
		m_sortOrder = sortOrder;
	}

	protected abstract boolean isInLog(FaxLogEntry entry);

	/**
	 * The log's faxes, sorted; read from the device first when forceDeviceRead.
	 */
	public Set getSortedFaxLog(boolean forceDeviceRead)
	{
		List faxes = new ArrayList();
		// Whether the device is read again is left to the processor's getFaxLog.
		Iterator it = m_faxLogProcessor.getFaxLog(forceDeviceRead).iterator();
		while (it.hasNext())
		{
			FaxLogEntry entry = (FaxLogEntry) it.next();
			if (isInLog(entry))
			{
				faxes.add(entry);
			}
		}
		Collections.sort(faxes, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				int order = key((FaxLogEntry) a).compareTo(key((FaxLogEntry) b));
				// Any order other than "descending" sorts ascending; Collections.sort is stable,
				// so faxes with equal keys keep their log order in both directions.
				return "descending".equals(m_sortOrder) ? -order : order;
			}
		});
		// LinkedHashSet keeps the sorted order; FaxLogEntry does not override equals, so only the
		// same object added twice would collapse.
		return new LinkedHashSet(faxes);
	}

	protected Comparable key(FaxLogEntry entry)
	{
		if ("faxNumber".equals(m_sortField))
		{
			// Fax numbers compare as text, so "10" sorts before "9"; pages compare as numbers.
			return entry.getFaxNumber();
		}
		if ("pages".equals(m_sortField))
		{
			return entry.getNumberOfPages();
		}
		if ("result".equals(m_sortField))
		{
			// Needs setStringFactory first; results sort by their display text, not by their code.
			return m_stringFactory.getString("res_fax_result_" + entry.getResultCode());
		}
		// Any other field sorts by time, and yyyyMMddHHmmss text sorts chronologically.
		return entry.getTimeDate();
	}

	public void setStringFactory(StringFactory stringFactory)
	{
		m_stringFactory = stringFactory;
	}

	public void setDeviceStringMap(DeviceStringMap deviceStringMap)
	{
		m_deviceStringMap = deviceStringMap;
	}

	public void setSortField(String field)
	{
		m_sortField = field;
	}

	public String getSortField()
	{
		return m_sortField;
	}

	public void setSortOrder(String order)
	{
		m_sortOrder = order;
	}

	public String getSortOrder()
	{
		return m_sortOrder;
	}
}
