/*
 * A fixed-size list of three image MIME types; entries cannot be added or removed.
 */
package com.mivorio.dev86290.app256799;

import java.util.Arrays;
import java.util.List;

/**
 * Images: content types that are not ICY audio streams, so IcyMetadataTask does not probe them.
 */
final class ImageTypeList {
	static final List<String> types = Arrays.asList("image/jpeg", "image/png", "image/gif");
}
