/*
 * Runs on a background thread: downloads the URL into the file, then posts the outcome to the
 * activity's handler so it is shown on that handler's thread.
 */
package com.mivorio.dev86290.app256799;

import java.io.File;
import java.io.IOException;

/**
 * Fetches a photo into a file off the main thread, then has the screen tell where it went.
 */
final class PhotoSaveRunnable implements Runnable {
	final RSSPhotoContentActivity activity;
	final String url;
	final File file;

	PhotoSaveRunnable(final RSSPhotoContentActivity activity, final String url, final File file) {
		this.activity = activity;
		this.url = url;
		this.file = file;
	}

	@Override
	public final void run() {
		boolean saved = false;
		try {
			// Parent folders are created before the download; whether this succeeds is not
			// checked.
			file.getParentFile().mkdirs();
			UrlDownloader.download(url, file, "image/*", null, new PhotoSaveProgressListener());
			// Reached only when download returns without an IOException; any other exception
			// escapes and nothing is posted.
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.handler.post(new PhotoSavedRunnable(activity, file, saved));
	}
}
