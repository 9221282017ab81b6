/*
 * Callback for stream metadata: song title first, then station name.
 */
package com.mivorio.dev86290.app256799;

/**
 * Receives the current song title and station name; either may be empty.
 */
public interface IcyMetadataListener {
    void onMetadata( String song, String station );
}
