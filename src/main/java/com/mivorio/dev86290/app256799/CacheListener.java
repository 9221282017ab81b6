/*
 * Callback for download status changes of a cached URL.
 */
package com.mivorio.dev86290.app256799;

public interface CacheListener {
	public void onStateChanged(String url, DownloadStatus state);
}
