/*
 * Keeps five hash maps. states and flags are keyed by URL and always written together, so every
 * URL in states also has a flags entry. strings, ints and booleans hold named values, and a URL
 * also serves as the name of its path and its downloaded flag. Reads and writes lock on the map
 * itself, so writeToParcel sees a consistent snapshot. The Parcel form is four count-prefixed
 * sections in a fixed order (states with flags, then strings, ints and booleans), and the Parcel
 * constructor reads them back in that same order.
 */
package com.mivorio.dev86290.app256799;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The download cache: each URL's state and flags, and named string, int and boolean values. A
 * URL's string is the path of its file and its boolean says the file is downloaded. The listener
 * is told whenever an item's state changes; it is not parcelled.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final Map<String, DownloadStatus> states = new HashMap<String, DownloadStatus>();
	private final Map<String, Integer> flags = new HashMap<String, Integer>();
	private final Map<String, String> strings = new HashMap<String, String>();
	private final Map<String, Integer> ints = new HashMap<String, Integer>();
	private final Map<String, Boolean> booleans = new HashMap<String, Boolean>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	AudioCacheMap(Parcel in) {
		// Each section counts down from its stored size, so a size of 0 reads nothing. States are
		// stored by enum name, so renaming a DownloadStatus constant makes valueOf throw on files
		// written with the old name.
		for (int i = in.readInt(); i > 0; i--) {
			String url = in.readString();
			states.put(url, DownloadStatus.valueOf(in.readString()));
			flags.put(url, in.readInt());
		}
		for (int i = in.readInt(); i > 0; i--) strings.put(in.readString(), in.readString());
		for (int i = in.readInt(); i > 0; i--) ints.put(in.readString(), in.readInt());
		// Stored as 1 or 0; any non-zero int reads as true.
		for (int i = in.readInt(); i > 0; i--) booleans.put(in.readString(), in.readInt() != 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int parcelFlags) {
		out.writeInt(states.size());
		Iterator<Map.Entry<String, DownloadStatus>> stateIterator = states.entrySet().iterator();
		while (stateIterator.hasNext()) {
			Map.Entry<String, DownloadStatus> e = stateIterator.next();
			out.writeString(e.getKey());
			out.writeString(e.getValue().name());
			// Unboxed directly, which relies on every URL in states also having a flags entry.
			out.writeInt(flags.get(e.getKey()));
		}
		out.writeInt(strings.size());
		Iterator<Map.Entry<String, String>> stringIterator = strings.entrySet().iterator();
		while (stringIterator.hasNext()) {
			Map.Entry<String, String> e = stringIterator.next();
			out.writeString(e.getKey());
			out.writeString(e.getValue());
		}
		out.writeInt(ints.size());
		Iterator<Map.Entry<String, Integer>> intIterator = ints.entrySet().iterator();
		while (intIterator.hasNext()) {
			Map.Entry<String, Integer> e = intIterator.next();
			out.writeString(e.getKey());
			out.writeInt(e.getValue());
		}
		out.writeInt(booleans.size());
		Iterator<Map.Entry<String, Boolean>> booleanIterator = booleans.entrySet().iterator();
		while (booleanIterator.hasNext()) {
			Map.Entry<String, Boolean> e = booleanIterator.next();
			out.writeString(e.getKey());
			out.writeInt(e.getValue() ? 1 : 0);
		}
	}

	@Override
	public void addListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void putItem(String url, DownloadStatus state) {
		Integer old = flags.get(url);
		// A new URL starts with flags 0; a known one keeps its flags and only its state changes.
		putItemWithFlags(url, (old != null) ? old : 0, state);
	}

	@Override
	public void putItemWithFlags(String url, int itemFlags, DownloadStatus state) {
		DownloadStatus old;
		synchronized (this) {
			old = states.put(url, state);
			flags.put(url, itemFlags);
		}
		// The listener is called outside the lock and only on a real change: putting the same
		// state twice notifies once, while a URL seen for the first time (old is null) always
		// notifies.
		if (old != state && listener != null) listener.onStateChanged(url, state);
	}

	@Override
	public synchronized void putString(String name, String value) {
		strings.put(name, value);
	}

	@Override
	public synchronized void putBoolean(String name, boolean value) {
		booleans.put(name, value);
	}

	@Override
	public synchronized void putInt(String name, int value) {
		ints.put(name, value);
	}

	@Override
	public synchronized boolean hasItem(String url) {
		return states.containsKey(url);
	}

	/**
	 * True when the URL's file is downloaded.
	 */
	@Override
	public synchronized boolean isLoaded(String url) {
		Boolean loaded = booleans.get(url);
		return loaded != null && loaded;
	}

	@Override
	public synchronized CacheItem getCacheItem(String url) {
		DownloadStatus state = states.get(url);
		// An unknown URL gives CacheItem.empty() rather than null; for a known URL the state and
		// flags are read under one lock.
		return (state != null) ? new CacheItem(state, flags.get(url), isLoaded(url)) : CacheItem.empty();
	}

	@Override
	public synchronized DownloadStatus getState(String url) {
		DownloadStatus state = states.get(url);
		return (state != null) ? state : DownloadStatus.NONE;
	}

	/**
	 * The file a download of url goes to, inside getDirectory().
	 */
	@Override
	public String getDownloadPath(String url) {
		// guessFileName takes the name from the URL, so for example ".../feed/ep12.mp3" becomes
		// ep12.mp3 inside the podcasts folder.
		return new File(getDirectory(), URLUtil.guessFileName(url, null, null)).getAbsolutePath();
	}

	/**
	 * The path stored for url, or "" when none is.
	 */
	@Override
	public String getPath(String url) {
		return getString(url);
	}

	@Override
	public synchronized String getString(String name) {
		String value = strings.get(name);
		return (value != null) ? value : "";
	}

	/**
	 * The podcasts folder on external storage.
	 */
	@Override
	public String getDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getAbsolutePath();
	}

	/**
	 * -1 when no value is stored.
	 */
	@Override
	public synchronized int getInt(String name) {
		Integer value = ints.get(name);
		return (value != null) ? value : -1;
	}
}
