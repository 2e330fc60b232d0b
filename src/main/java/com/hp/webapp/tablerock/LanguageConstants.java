package com.hp.webapp.tablerock;

/**
 * Lengths of the button texts of the left navigation, in characters.
 */
public class LanguageConstants {

	public static int getSingleLineStringLength(String language) {
		return 22;
	}

	public static int getDoubleLineStringLength(String language) {
		return 44;
	}
}
