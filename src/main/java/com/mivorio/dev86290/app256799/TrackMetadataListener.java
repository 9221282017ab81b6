/*
 * Callback that receives the tags loaded for one track.
 */
package com.mivorio.dev86290.app256799;

/**
 * Told the tags read from a track; TrackMetadata.empty() when none could be read.
 */
public interface TrackMetadataListener {
	void onMetadataLoaded(TrackMetadata metadata);
}
