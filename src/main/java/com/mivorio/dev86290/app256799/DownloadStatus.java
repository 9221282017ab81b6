/*
 * Cache and playback states, each holding a string resource id for its label, where 0 means no
 * label.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;

/**
 * State of one cached URL. The name is broadcast and read back with valueOf.
 */
public enum DownloadStatus {
	/**
	 * Renaming or removing a constant makes valueOf throw for any name still broadcast under the
	 * old spelling.
	 */
	NONE(0), QUEUED(R.string.status_queued), DOWNLOADING(R.string.status_downloading),
	DOWNLOADED(R.string.status_downloaded), CANCELLED(R.string.status_cancelled), ERROR(R.string.status_error),
	READY(0), PLAYING(R.string.status_playing), STREAMING(R.string.status_streaming),
	PAUSED(R.string.status_paused), STOPPED(0);

	private final int textId;

	DownloadStatus(int textId) {
		this.textId = textId;
	}

	/**
	 * The status word shown beside an item; NONE, READY and STOPPED show nothing.
	 */
	public String getDisplayText(Context context) {
		return (textId != 0) ? context.getString(textId) : "";
	}
}
