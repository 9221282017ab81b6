/*
 * Immutable record for one URL, with getters for status and downloaded; empty() always returns the
 * same shared instance (NONE, zero flags, not downloaded), so an unknown URL gets a value without
 * allocation or null.
 */
package com.mivorio.dev86290.app256799;

/**
 * What the cache holds for one URL: its state, its flags (the last play position for a played
 * item) and whether its file is downloaded.
 */
public final class CacheItem {
	private static final CacheItem EMPTY = new CacheItem(DownloadStatus.NONE, 0, false);

	final DownloadStatus status;
	final int flags;
	final boolean downloaded;

	CacheItem(DownloadStatus status, int flags, boolean downloaded) {
		this.status = status;
		this.flags = flags;
		this.downloaded = downloaded;
	}

	public static CacheItem empty() {
		return EMPTY;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public boolean isDownloaded() {
		return downloaded;
	}
}
