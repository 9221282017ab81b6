/*
 * Background tag reader for a URL: doInBackground opens it with MediaMetadataRetriever and hands
 * the retriever to MetadataTask.readTags, and the result reaches the listener in onPostExecute.
 */
package com.mivorio.dev86290.app256799;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file off the main thread and reports them to the listener unless the
 * task is cancelled; TrackMetadata.empty() when they can't be read.
 */
public final class UrlMetadataTask extends AsyncTask<String, Void, TrackMetadata> implements CancellableTask {
	private TrackMetadataListener listener;

	public UrlMetadataTask(TrackMetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return MetadataTask.readTags(retriever);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return TrackMetadata.empty();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Clearing the listener means a cancelled task keeps no reference to it and cannot deliver
		// to it.
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		if (!isCancelled() && listener != null) listener.onMetadataLoaded(metadata);
	}
}
