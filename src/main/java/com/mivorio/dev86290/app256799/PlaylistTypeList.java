/*
 * Three playlist content types in a fixed-size list; Arrays.asList allows no adding or removing of
 * entries.
 */
package com.mivorio.dev86290.app256799;

import java.util.Arrays;
import java.util.List;

/**
 * Playlists: content types that are not ICY audio streams, so IcyMetadataTask does not probe them.
 */
final class PlaylistTypeList {
	static final List<String> types = Arrays.asList("audio/x-scpls", "audio/x-mpegurl", "application/vnd.apple.mpegurl");
}
