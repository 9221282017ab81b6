/*
 * An Android service that holds an audio cache behind the CacheStore interface, passing each
 * getter and putter through to an AudioCacheMap and returning fallback values once that map is
 * null. Downloading, saving and loading are handed to the FileDownloader, AudioCacheSaver and
 * AudioCacheLoader services through intents. Their results come back as broadcasts to three
 * receivers that onCreate registers and onDestroy unregisters. The saving and loading fields
 * record the latest save and load requested, so a repeat request for the same file is dropped.
 * Outcomes reach the rest of the app as package-scoped broadcasts built by the broadcast methods
 * at the end.
 */
package com.mivorio.dev86290.app256799;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService
extends Service
implements CacheStore
{
	/**
	 * Empty means no cache file is loaded yet, so selectAudio loads directly instead of saving
	 * first; onDestroy saves the cache under this name.
	 */
	String loadedFile = "";
	/**
	 * Holds the file selectAudio wants next while the current one is being saved; loadCache clears
	 * it once that file's load is started.
	 */
	String pendingFile = "";
	/**
	 * Only the most recently added listener is kept; a second addListener call replaces the first.
	 */
	CacheListener listener;
	/**
	 * Set to null in onDestroy, which is why every CacheStore method checks it and falls back to
	 * an empty value.
	 */
	CacheStore cache;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	 * service.
	 */
	private final Handler handler;

	/**
	 * Set when a save or load intent is started, and reset to false in onCreate and onDestroy.
	 */
	boolean saving;
	boolean loading;
	/**
	 * These start as null, so the equals checks in saveCache and loadCache let the first request
	 * through.
	 */
	String savingFile;
	String loadingFile;

	/**
	 * Creating the map here lets CacheStore calls work before onCreate runs; onCreate replaces it
	 * only if it is null or AudioCacheMap.EMPTY.
	 */
	public AudioCacheService()
	{
		cache = new AudioCacheMap();
		handler = new Handler();
	}

	@Override
	public final void addListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final CacheItem getCacheItem(String key) {
		// With no cache the fallbacks are CacheItem.empty(), "", DownloadStatus.NONE, -1 or false,
		// depending on the return type.
		return (cache != null) ? cache.getCacheItem(key) : CacheItem.empty();
	}

	@Override
	public final String getDirectory() {
		return (cache != null) ? cache.getDirectory() : "";
	}

	@Override
	public final DownloadStatus getState(String key) {
		return (cache != null) ? cache.getState(key) : DownloadStatus.NONE;
	}

	@Override
	public final String getString(String key) {
		return (cache != null) ? cache.getString(key) : "";
	}

	@Override
	public final int getInt(String key) {
		return (cache != null) ? cache.getInt(key) : -1;
	}

	@Override
	public final String getPath(String key) {
		return (cache != null) ? cache.getPath(key) : "";
	}

	@Override
	public final String getDownloadPath(String key) {
		return (cache != null) ? cache.getDownloadPath(key) : "";
	}

	@Override
	public final void putBoolean(String key, boolean value) {
		if (cache != null) cache.putBoolean(key, value);
	}

	@Override
	public final void putInt(String key, int value) {
		if (cache != null) cache.putInt(key, value);
	}

	@Override
	public final void putItem(String url, DownloadStatus status) {
		if (cache != null) cache.putItem(url, status);
	}
	
	@Override
	public final void putItemWithFlags(String key, int flags, DownloadStatus status) {
		if (cache != null) cache.putItemWithFlags(key, flags, status);
	}

	@Override
	public final void putString(String key, String value) {
		if (cache != null) cache.putString(key, value);
	}

	/**
	 * Rejects a null or empty name, a missing cache, or the same name as the save already
	 * recorded, so two SAVE_CACHE requests for "x.dat" start the saver only once.
	 */
	final void saveCache(String filename)
	{
		if ((filename == null) || (filename.length() <= 0) || (cache == null)) return;
		if (filename.equals(savingFile)) return;


		Intent intent = new Intent(this, AudioCacheSaver.class);

		// The whole map travels in the intent; the cast requires cache to be an AudioCacheMap, and
		// any other CacheStore would throw ClassCastException.
		intent.putExtra("com.mivorio.dev86290.app256799.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FILENAME", filename);

		// The flags are set before startService so that a repeat call made while the saver runs is
		// filtered out by the check above.
		saving = true;
		savingFile = filename;
		startService(intent);
	}

	/**
	 * Only the file name is sent; the loaded data comes back by broadcast to loaderReceiver.
	 */
	final void loadCache(String filename)
	{
		if ((filename == null) || (filename.length() <= 0) || (cache == null)) return;
		if (filename.equals(loadingFile)) return;


		Intent intent = new Intent(this, AudioCacheLoader.class);

		intent.putExtra("com.mivorio.dev86290.app256799.extra.FILENAME", filename);
		loading = true;
		loadingFile = filename;
		startService(intent);

		// Clearing pendingFile here completes the switch that selectAudio began by saving the old
		// file.
		if (filename.equals(pendingFile)) pendingFile = "";
	}

	@Override
	public final boolean hasItem(String key) {
		return (cache != null) && cache.hasItem(key);
	}

	@Override
	public final boolean isLoaded(String key) {
		return (cache != null) && cache.isLoaded(key);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind gets a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate()
	{
		if ((cache == null) || (cache == AudioCacheMap.EMPTY))
			cache = new AudioCacheMap();

		// The cache reports its changes through an AudioCacheServiceListener tied to this service;
		// onDestroy detaches it by passing null.
		cache.addListener(new AudioCacheServiceListener(this));

		// Each receiver is created and registered only while its field is null, so a repeated
		// onCreate does not register it twice.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter();

			filter.addAction("com.mivorio.dev86290.app256799.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app256799.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev86290.app256799.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app256799.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, filter);
		}

		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter();

			filter.addAction("com.mivorio.dev86290.app256799.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev86290.app256799.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app256799.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);

				// A freshly registered receiver means no save result is still expected, so the
				// save state starts clear.
				saving = false;
				savingFile = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter();

			filter.addAction("com.mivorio.dev86290.app256799.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev86290.app256799.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app256799.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);

				loading = false;
				loadingFile = "";
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Receivers are unregistered and the save state cleared before the final save, so the
		// equals check in saveCache cannot block saving loadedFile.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}

		if (loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}

		// This has to run before cache is set to null, because saveCache returns early without a
		// cache.
		saveCache(loadedFile);

		if (cache != null)
			cache.addListener(null);

		cache = null;
	}

	@Override
	public  int onStartCommand(Intent intent, int flags, int startId)
	{
		// Every branch ends with START_NOT_STICKY, so the system does not recreate the service
		// after killing it.
		String action = intent.getAction();

		if (action.equals("com.mivorio.dev86290.app256799.AudioCache.action.START")) return START_NOT_STICKY;

		else if (action.equals("com.mivorio.dev86290.app256799.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");

			// A missing or empty FILENAME extra falls back to the default cache file name;
			// LOAD_CACHE below does the same.
			if ((filename == null) || (filename.length() == 0))
				filename = "com.mivorio.dev86290.app256799_cache.dat";

			saveCache(filename);
		}
		else if (action.equals("com.mivorio.dev86290.app256799.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");

			if ((filename == null) || (filename.length() == 0))
				filename = "com.mivorio.dev86290.app256799_cache.dat";

			loadCache(filename);
		}
		else if (action.equals("com.mivorio.dev86290.app256799.AudioCache.action.SET_ITEM"));

		else if (action.equals("com.mivorio.dev86290.app256799.AudioCache.action.DOWNLOAD")) {
			// Missing boolean extras default to false, so a plain DOWNLOAD request neither
			// overwrites nor autoplays.
			String uri = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app256799.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", false);

			download(uri, overwrite, autoplay);
		}
		else if (action.equals("com.mivorio.dev86290.app256799.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");

			deleteAudio(uri);
		}

		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind when clients bind again later.
		return true;
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33 (TIRAMISU) a receiver must say whether it is exported; RECEIVER_NOT_EXPORTED
		// limits these to broadcasts from within the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	/**
	 * Returns true when the request is satisfied from the cache or a download is started, and
	 * false for a missing cache, an empty uri or unmounted storage.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay)
	{

		if ((cache == null) || (uri == null) || (uri.length() <= 0)) return false;

		// A cached copy is reused only when overwrite is false, the item is loaded and its file
		// still exists; if the file is gone it is downloaded again.
		if (!overwrite && cache.isLoaded(uri)) {
			String filename = cache.getString(uri);

			if (new File(filename).exists()) {
				cache.putItem(uri, DownloadStatus.READY);

				Intent intent = new Intent();

				intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.setPackage(getPackageName());
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", uri);
				intent.putExtra("com.mivorio.dev86290.app256799.extra.TO_PATH", filename);
				intent.putExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}

		// The storage check comes before any status change, so a false return leaves the item's
		// state as it was.
		if (!FileUtils.isStorageMounted()) return false;

		// The item is marked QUEUED before the downloader is started; cancelDownload leaves QUEUED
		// items alone.
		cache.putItem(uri, DownloadStatus.QUEUED);

		File dir = new File(cache.getDirectory());

		// Creates the cache directory and any missing parents; an existing directory is left as it
		// is.
		dir.mkdirs();

		// The target path from getDownloadPath is stored under the uri, and TO_PATH below reads it
		// back from the cache.
		String filename = cache.getDownloadPath(uri);

		cache.putString(uri, filename);

		Intent intent = new Intent(this, FileDownloader.class);

		intent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.TO_PATH", cache.getString(uri));
		intent.putExtra("com.mivorio.dev86290.app256799.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", autoplay);
		// The overwrite argument only decides whether the cached copy is reused above; the
		// downloader is always sent false.
		intent.putExtra("com.mivorio.dev86290.app256799.extra.OVERWRITE", false);

		ArrayList<String> unacceptableTypes = new ArrayList<String>();

		unacceptableTypes.add("text/html");
		intent.putStringArrayListExtra("com.mivorio.dev86290.app256799.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
		startService(intent);
		return true;
	}

	/**
	 * Only an item in DOWNLOADING state gets a CANCEL intent; QUEUED returns at once and any other
	 * state does nothing.
	 */
	public final void cancelDownload(String uri)
	{
		if ((cache == null) || (uri == null) || (uri.length() <= 0)) return;

		DownloadStatus state = cache.getState(uri);

		if (state == DownloadStatus.QUEUED) return;
		if (state == DownloadStatus.DOWNLOADING) {
			// setPackage limits the CANCEL action to this app's own FileDownloader.
			Intent intent = new Intent("com.mivorio.dev86290.app256799.FileDownloader.action.CANCEL");

			intent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", uri);
			intent.setPackage(getPackageName());
			startService(intent);
		}
	}

	/**
	 * Returns false for bad input, unmounted storage or an item that is not loaded, and true
	 * otherwise, even when the stored path is empty and nothing changes.
	 */
	public final boolean deleteAudio(String uri)
	{
		if ((cache == null) || (uri == null) || (uri.length() <= 0)) return false;
		if (!FileUtils.isStorageMounted()) return false;


		if (!cache.isLoaded(uri)) return false;


		String filename = cache.getString(uri);

		if ((filename == null) || (filename.length() <= 0)) return true;


		// An existing file goes to FileDeleteTask with a DeleteCallback. A file already gone is
		// marked false and READY right away.
		if (new File(filename).exists()) {
			FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, uri, filename));
			task.execute(new String[] { filename });
		}
		else {
			cache.putBoolean(uri, false);
			cache.putItem(uri, DownloadStatus.READY);
		}

		return true;
	}

	// Switching to another cache file saves the current one first; the new one is loaded once saving finishes.
	public final void selectAudio(String filename)
	{
		// With loadedFile "a.dat", selecting "b.dat" sets pendingFile to "b.dat" and saves
		// "a.dat"; selecting "a.dat" again just clears any pending switch.
		if ((filename == null) || (filename.length() <= 0)) return;

		if ((loadedFile == null) || (loadedFile.length() == 0))
			loadCache(filename);
		else if (!filename.equals(loadedFile))
		{
			pendingFile = filename;
			saveCache(loadedFile);
		}
		else
			pendingFile = "";
	}

	/**
	 * Carries both the source uri and the deleted local path so listeners can match the item.
	 */
	final void broadcastDeleted(String uri, String filename)
	{
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.DELETED");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.TO_PATH", filename);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String uri, String toPath, boolean autoplay)
	{
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.DOWNLOADED");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.TO_PATH", toPath);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String uri, String toPath)
	{
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.DOWNLOADING");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	/**
	 * All three error broadcasts share the ERROR action; this one sends an empty FILE and no
	 * ERROR_MESSAGE.
	 */
	final void broadcastError() {
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.ERROR");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FILE", "");
		sendBroadcast(intent);
	}

	/**
	 * Used when there is a message to report along with the file that failed.
	 */
	final void broadcastErrorMessage(String filename, String errorMessage) {
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.ERROR");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FILE", filename);
		sendBroadcast(intent);
	}

	/**
	 * Reports only the failing file, with no message.
	 */
	final void broadcastFileError(String filename) {
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.ERROR");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FILE", filename);
		sendBroadcast(intent);
	}

	/**
	 * The status travels as its enum name() string under STATUS, with the item's uri under FILE.
	 */
	final void broadcastStatusChange(String uri, DownloadStatus state)
	{
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.STATUS_CHANGE");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.STATUS", state.name());
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FILE", uri);
		sendBroadcast(intent);
	}

	/**
	 * Unlike the download broadcasts, this one names the file under FILENAME rather than FILE or
	 * FROM_URI.
	 */
	final void broadcastCancelled(String filename)
	{
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.CANCELLED");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * Sent under the FILENAME extra, which SAVE_CACHE and LOAD_CACHE requests use as well.
	 */
	final void broadcastSaved(String filename)
	{
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.SAVED");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * Mirrors broadcastSaved for a finished load, with the same FILENAME extra.
	 */
	final void broadcastLoaded(String filename)
	{
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev86290.app256799.AudioCache.broadcast.LOADED");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app256799.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
}
