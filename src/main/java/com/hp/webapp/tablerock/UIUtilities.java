package com.hp.webapp.tablerock;

/**
 * Helpers of the page-building classes.
 */
public class UIUtilities {

	/**
	 * Decodes %25, %26, %3F and %3D of a layout's page link in place.
	 * @return true when a '?' was decoded: the link then has a query already
	 */
	public boolean convertSpecialCharacters(StringBuffer link) {
		boolean hasQuery = false;
		replace(link, "%25", "%");
		replace(link, "%26", "&");
		if (link.toString().indexOf("%3F") != -1) {
			replace(link, "%3F", "?");
			hasQuery = true;
		}
		replace(link, "%3D", "=");
		return hasQuery;
	}

	private static void replace(StringBuffer text, String from, String to) {
		for (int i = text.toString().indexOf(from); i != -1; i = text.toString().indexOf(from)) {
			text.replace(i, i + from.length(), to);
		}
	}

	/**
	 * How the contentDevice servlet processes a position's content: 2 for a
	 * page of the printer (a "proxy" position), 1 for a page of the webapp.
	 */
	public Integer howIsContentToBeProcessed(PositionAttribute position) {
		String servlet = (String) position.getElement("servlet");
		if (servlet != null && servlet.equalsIgnoreCase("proxy")) {
			return new Integer(2);
		}
		return new Integer(1);
	}
}
