/*
 * Deletes each path on a worker thread, then reports one combined result to the callback on the
 * main thread.
 */
package com.mivorio.dev86290.app256799;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and reports to the callback whether all of them
 * are gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final FileDeleteCallback callback;

	FileDeleteTask(FileDeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (int i = 0; i < paths.length; i++) {
			File file = new File(paths[i]);
			// A missing file counts as deleted; a failed delete makes the result false, yet later
			// paths are still tried.
			if (file.exists() && !file.delete()) deleted = false;
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		callback.onDeleteResult(result);
	}
}
