/*
 * Tests a connection's Content-Type by keeping only the media type before any semicolon, trimmed
 * and lowercased; a missing header never matches.
 */
package com.mivorio.dev86290.app256799;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

final class ContentTypeMatcher {

	/**
	 * True when the connection's content type, without parameters, is one of the types.
	 */
	static boolean matches(URLConnection connection, List types) {
		String type = connection.getContentType();
		if (type == null) return false;
		// For example, "Application/JSON; charset=utf-8" becomes "application/json" before it is
		// looked up.
		return types.contains(type.split(";")[0].trim().toLowerCase(Locale.US));
	}
}
