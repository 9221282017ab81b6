/*
 * Runs through the activity's handler and shows a long toast: the saved file's path on success, or
 * the save error text otherwise.
 */
package com.mivorio.dev86290.app256799;

import android.widget.Toast;

import java.io.File;

/**
 * Tells where a saved photo went, or that it could not be saved.
 */
final class PhotoSavedRunnable implements Runnable {
	final RSSPhotoContentActivity activity;
	final File file;
	final boolean saved;

	PhotoSavedRunnable(final RSSPhotoContentActivity activity, final File file, final boolean saved) {
		this.activity = activity;
		this.file = file;
		this.saved = saved;
	}

	@Override
	public final void run() {
		Toast.makeText(activity,
				saved ? activity.getString(R.string.photo_saved, file.getPath()) : activity.getString(R.string.photo_save_error),
				Toast.LENGTH_LONG).show();
	}
}
