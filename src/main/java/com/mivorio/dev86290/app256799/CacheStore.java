/*
 * Contract for a store that keeps a download status and file paths per URL, plus named string,
 * boolean and int values, and accepts listeners.
 */
package com.mivorio.dev86290.app256799;

public interface CacheStore {
	public void addListener(CacheListener listener);
	
	public void putItem(String url, DownloadStatus state);
	/**
	 * Same as putItem, but also records an int of flags for the URL.
	 */
	public void putItemWithFlags(String url, int flags, DownloadStatus state);
	public void putString(String name, String value);
	public void putBoolean(String name, boolean value);
	public void putInt(String name, int value);
	
	public boolean hasItem(String url);
	public boolean isLoaded(String url);

	public CacheItem getCacheItem(String url);
	public DownloadStatus getState(String url);
	public String getDownloadPath(String url);
	public String getPath(String url);
	public String getString(String name);
	public String getDirectory();
	public int getInt(String name);
}
