package CydeDor.fax.faxLogMgr;

/**
 * The column and order (ascending or descending) a fax log is shown in
 * (persisted per device as "sentLog" and "receivedLog").
 */
public class SortingOptions implements java.io.Serializable
{
	public String m_sortField;
	public String m_sortOrder;

	public SortingOptions(String field, String order)
	{
		m_sortField = field;
		m_sortOrder = order;
	}
}
