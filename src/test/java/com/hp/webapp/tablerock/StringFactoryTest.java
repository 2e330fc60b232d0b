/*
 * Checks StringFactory's lookups. A key missing in the requested locale falls back to the base
 * text, an unknown key comes back as itself, and a null key gives null. The language and country
 * come from the locale, and a null locale still finds keys in another bundle.
 */
package com.hp.webapp.tablerock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

/**
 * StringFactory's lookup and its fallbacks.
 */
public class StringFactoryTest {

	@Test
	public void looksUpKeysAndFallsBack() {
		// German is asked for, but the English text is expected, so the lookup falls back to the
		// base bundle.
		StringFactory strings = new StringFactory("GlobalStrings", Locale.GERMAN);
		assertEquals("The page requested was not found.", strings.getString("res_err_http_404_not_found"));
		// A key that is not found comes back unchanged.
		assertEquals("res_no_such_key", strings.getString("res_no_such_key"));
		assertNull(strings.getString(null));
		assertEquals("de", strings.getLanguage());
		// Locale.GERMAN has no country, so the country is empty.
		assertEquals("", strings.getCountry());
		// A null locale still finds the key in this bundle.
		assertEquals("An unknown error occurred.", new StringFactory("jalsaZo/properties/SHRes", null).getString("res_err_unknown"));
	}
}
