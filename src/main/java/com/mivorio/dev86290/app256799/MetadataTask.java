/*
 * Reads audio tags from an asset file descriptor on an AsyncTask background thread. The result is
 * a TrackMetadata that is empty on any failure. It is passed to the listener on the main thread
 * unless the task was cancelled. readTags is shared so other callers can read tags from a
 * retriever they have set up themselves.
 */
package com.mivorio.dev86290.app256799;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements CancellableTask {
	private TrackMetadataListener listener;
	
	public MetadataTask(final TrackMetadataListener listener) {
		this.listener = listener;
	}
	
	private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
		// Starts empty, so a null descriptor or a failure still gives a non-null result.
		TrackMetadata metadata = TrackMetadata.empty();
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		
		try {
			// Only the first descriptor is read. An empty array throws
			// ArrayIndexOutOfBoundsException, which the RuntimeException handler catches.
			if (params[0] != null) {
				AssetFileDescriptor afd = params[0];
				// Offset and length restrict reading to the asset's part of the underlying file.
				mediaMetadataRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

				metadata = readTags(mediaMetadataRetriever);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// Released in finally so the native retriever is freed on every path; the call is
			// wrapped because it is declared to throw IOException.
			try {
				mediaMetadataRetriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return metadata;
	}

	/**
	 * The tags of the retriever's data source; UrlMetadataTask reads remote files with it too.
	 */
	static TrackMetadata readTags(MediaMetadataRetriever mediaMetadataRetriever) {
		// Artist falls back to the album artist tag when the artist tag is missing; year and
		// duration are passed on as the retriever's raw strings.
		return new TrackMetadataBuilder()
			.title(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
			.artist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
			.album(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
			.year(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
			.duration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
			.genre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
			.build();
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return extractMetadata((AssetFileDescriptor[]) params);
	}
	
	@Override
	protected final void onCancelled() {
		// Clearing the listener on cancel means it is no longer held; onPostExecute also checks
		// isCancelled.
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		TrackMetadata metadata = (TrackMetadata) result;
		if (!isCancelled()) {
			if (listener != null) {
				listener.onMetadataLoaded(metadata);
			}
		}
	}
}
