package com.hp.webapp.tablerock;

/**
 * Internationalization helpers.
 */
public class Il8nUtilities {

	/**
	 * "rtl" for the languages written right to left, else "ltr".
	 */
	public static String getTextDirection(String language, String country) {
		if (language.equals("ar") || language.equals("he") || language.equals("iw") || language.equals("fa")) {
			return "rtl";
		}
		return "ltr";
	}
}
