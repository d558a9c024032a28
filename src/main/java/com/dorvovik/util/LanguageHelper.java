package com.dorvovik.util;

import java.util.Locale;

/**
 * The language the device is set to, as sent to the server and used to pick translations.
 */
public class LanguageHelper {

	/**
	 * Returns the language code of the default locale, such as "en", or with withCountry the code
	 * and the country joined by a dash, such as "en-US".
	 */
	public static String getLocale(boolean withCountry) {
		Locale locale = Locale.getDefault();
		if (withCountry && locale.getCountry().length() > 0) {
			return locale.getLanguage() + "-" + locale.getCountry();
		}
		return locale.getLanguage();
	}

	public static String getLanguageCode() {
		return getLocale(false);
	}
}
