/*
 * Track kinds, with a lenient lookup by name.
 */
package com.mivorio.dev86290.app256799;

/**
 * Kind of a track: an audio file, a live stream, or a feed whose items become tracks.
 * The names in lower case are the entries of the track types array.
 */
public enum TrackType {
	AUDIO, STREAM, FEED;

	public boolean isStream() {
		return this == STREAM;
	}

	/**
	 * Unknown or empty names are AUDIO.
	 */
	public static TrackType fromName(String name) {
		TrackType[] types = values();
		for (int i = 0; i < types.length; i++) {
			// Matches case-insensitively, so "Feed" gives FEED; a null name matches nothing and
			// falls through to AUDIO.
			if (types[i].name().equalsIgnoreCase(name)) return types[i];
		}
		return AUDIO;
	}
}
