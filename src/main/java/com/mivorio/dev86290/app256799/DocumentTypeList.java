/*
 * Arrays.asList gives a fixed-size list; its entries must stay lowercase to match headers that
 * ContentTypeMatcher lowercases.
 */
package com.mivorio.dev86290.app256799;

import java.util.Arrays;
import java.util.List;

/**
 * Documents and feeds: content types that are not ICY audio streams, so IcyMetadataTask does not probe them.
 */
final class DocumentTypeList {
	static final List<String> types = Arrays.asList("application/json", "application/xml", "application/rss+xml");
}
