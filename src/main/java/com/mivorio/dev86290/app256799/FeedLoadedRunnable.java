/*
 * Runs on the handler's thread and passes the fetch number and the cursor, which may be null after
 * a failed load, to onFeedLoaded.
 */
package com.mivorio.dev86290.app256799;

import android.database.Cursor;

/**
 * Hands a loaded feed's cursor to the screen that fetched it.
 */
final class FeedLoadedRunnable implements Runnable {
	final RSSActivityBase activity;
	final int fetch;
	final Cursor loaded;

	FeedLoadedRunnable(final RSSActivityBase activity, final int fetch, final Cursor loaded) {
		this.activity = activity;
		this.fetch = fetch;
		this.loaded = loaded;
	}

	@Override
	public final void run() {
		activity.onFeedLoaded(fetch, loaded);
	}
}
