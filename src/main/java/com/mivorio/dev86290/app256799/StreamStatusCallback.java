/*
 * A single callback method, which StreamMetadataTask calls on the main thread.
 */
package com.mivorio.dev86290.app256799;

/**
 * Told a live stream's status; StreamStatus.empty() when it could not be had.
 */
public interface StreamStatusCallback {
	void onStreamStatus(StreamStatus status);
}
