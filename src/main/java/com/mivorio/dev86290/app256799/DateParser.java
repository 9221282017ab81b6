/*
 * Tries each pattern in FORMATS in order and returns the first date that parses; blank or unknown
 * text falls through every pattern to null.
 */
package com.mivorio.dev86290.app256799;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the date forms that feeds give in pubDate.
 */
public final class DateParser {
	private static final String[] FORMATS = {
		"EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "dd MMM yyyy HH:mm:ss Z",
		"EEE, dd MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"
	};

	/**
	 * Null when the text is in none of the forms.
	 */
	public static Date parse(String text) {
		if (text == null) return null;
		for (int i = 0; i < FORMATS.length; i++) {
			try {
				// SimpleDateFormat.parse accepts a matching prefix and ignores trailing text, so
				// fuller patterns must come before shorter ones; a new formatter for each attempt
				// avoids sharing this non-thread-safe class.
				return new SimpleDateFormat(FORMATS[i], Locale.US).parse(text.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
