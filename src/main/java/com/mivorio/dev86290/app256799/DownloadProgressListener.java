/*
 * Lets a listener count the bytes written and end a transfer early.
 */
package com.mivorio.dev86290.app256799;

/**
 * Told of each chunk that UrlDownloader writes; checkDone gets the total length (-1 when unknown)
 * and returns true to stop the transfer.
 */
interface DownloadProgressListener {
	boolean checkDone(long length);
	void addBytes(long count);
}
