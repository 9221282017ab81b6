/*
 * Progress listener for photo saves: checkDone always answers false and reported byte counts are
 * dropped.
 */
package com.mivorio.dev86290.app256799;

/**
 * Lets a photo's transfer run to its end; its progress is not shown.
 */
final class PhotoSaveProgressListener implements DownloadProgressListener {

	@Override
	public final boolean checkDone(long length) {
		return false;
	}

	@Override
	public final void addBytes(long count) {
	}
}
