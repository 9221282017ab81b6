/*
 * Holds one stream's address plus the numbers read from its server's status page.
 * StreamMetadataTask fills the package-private fields, and other code reads them through the
 * getters.
 */
package com.mivorio.dev86290.app256799;

/**
 * A live stream's address and what its server tells of it: listeners, status (nonzero when on
 * air), bitrate and the song playing.
 */
public final class StreamStatus {
	/**
	 * empty() returns this one shared instance every time, so its fields must never be written.
	 */
	private static final StreamStatus EMPTY = new StreamStatus("");

	final String url;
	String songTitle = "";
	int streamStatus;
	int currentListeners;
	int uniqueListeners;
	int peakListeners;
	int maxListeners;
	int bitrate;

	StreamStatus(String url) {
		this.url = url;
	}

	public static StreamStatus empty() {
		return EMPTY;
	}

	public String getUrl() {
		return url;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public int getStreamStatus() {
		return streamStatus;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}
}
