/*
 * Runs on a worker thread: loads the feed at url, with or without photos, and posts the result
 * back through the activity's handler along with the fetch number it was given.
 */
package com.mivorio.dev86290.app256799;

import android.database.Cursor;

import java.io.IOException;

/**
 * Loads a feed off the main thread, then hands the cursor (null when the fetch failed) to the
 * screen on the main thread.
 */
final class FeedLoadRunnable implements Runnable {
	final RSSActivityBase activity;
	final int fetch;
	final String url;
	final boolean photos;

	FeedLoadRunnable(final RSSActivityBase activity, final int fetch, final String url, final boolean photos) {
		this.activity = activity;
		this.fetch = fetch;
		this.url = url;
		this.photos = photos;
	}

	@Override
	public final void run() {
		Cursor loaded = null;
		try {
			loaded = RSSActivityBase.load(url, photos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Posted even after a failed load, so the screen always hears back.
		activity.handler.post(new FeedLoadedRunnable(activity, fetch, loaded));
	}
}
