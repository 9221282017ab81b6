/*
 * Three text content types in a fixed-size list built by Arrays.asList.
 */
package com.mivorio.dev86290.app256799;

import java.util.Arrays;
import java.util.List;

/**
 * Text content: content types that are not ICY audio streams, so IcyMetadataTask does not probe them.
 */
final class TextTypeList {
	static final List<String> types = Arrays.asList("text/html", "text/plain", "text/xml");
}
