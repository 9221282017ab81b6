/*
 * Downloads one URL at a time to a file on a worker thread and reports each stage through
 * broadcasts that carry the source URL. onStartCommand runs on the main thread before an intent is
 * queued, so a cancel takes effect at once by raising the cancelled flag and marking the current
 * DownloadWatcher done. onHandleIntent then reads the extras, calls download, and picks the final
 * broadcast from cancelled and the returned file. download works out the destination and holds a
 * Wi-Fi lock while UrlDownloader does the transfer; it reports an IOException itself and returns
 * null.
 */
package com.mivorio.dev86290.app256799;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Service to download files in background.
 */
public class FileDownloader extends IntentService {

	// Action for onStartCommand
	public static final String ACTION_CANCEL = "com.mivorio.dev86290.app256799.FileDownloader.action.CANCEL";

	// Intent extras
	public static final String EXTRA_FROM_URI = "com.mivorio.dev86290.app256799.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev86290.app256799.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev86290.app256799.extra.ACCEPT_HEADER";
	/**
	 * Read with a default of true, so an intent without it replaces an existing file.
	 */
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev86290.app256799.extra.OVERWRITE";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev86290.app256799.extra.UNACCEPTABLE_MIME_TYPES";
	/**
	 * Defaults to false and is only copied into the DOWNLOADED broadcast.
	 */
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev86290.app256799.extra.AUTOPLAY";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app256799.extra.ERROR_MESSAGE";
	/**
	 * Both progress values are put as longs by broadcastProgress.
	 */
	public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev86290.app256799.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev86290.app256799.extra.TOTAL_BYTES";

	// Broadcast actions
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev86290.app256799.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev86290.app256799.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev86290.app256799.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_PROGRESS = "com.mivorio.dev86290.app256799.FileDownloader.broadcast.PROGRESS";
	public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app256799.FileDownloader.broadcast.ERROR";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(ACTION_CANCEL)) {
					String fromUri = intent
							.getStringExtra(EXTRA_FROM_URI);
					// A cancel naming a URL applies only if it matches the download in progress,
					// and an empty or different URL is ignored. A cancel with no URL extra stops
					// whatever is current.
					if (fromUri != null) {
						if (fromUri.length() <= 0 || !fromUri.equals(this.fromUri)) {
							return super.onStartCommand(intent, flags, startId);
						}
					}
					// The flag and watcher.done are set before stopSelf so the worker thread sees
					// the cancel. CANCELLED goes out now with the current URL, which is null if no
					// download has started.
					this.cancelled = true;
					if (watcher != null) {
						watcher.done = true;
					}
					broadcastCancelled(this.fromUri);
					this.stopSelf();
				}
			}
		}
		// Every intent, a cancel included, still goes to IntentService, which queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Volatile because onStartCommand reads it on the main thread while onHandleIntent writes it
	 * on the worker thread.
	 */
	private volatile String fromUri;

	/**
	 * Set on the main thread by a cancel or onDestroy and read by the worker after download
	 * returns.
	 */
	private volatile boolean cancelled;

	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was handled in onStartCommand; it is queued here too and needs nothing more.
		if (ACTION_CANCEL.equals(intent.getAction())) return;
		this.fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		final ArrayList<String> unacceptableMimeTypes = intent
				.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

		// A missing URL or path becomes an ERROR broadcast, whose URL is null if the URL was the
		// missing part.
		if (this.fromUri == null || toPath == null) {
			broadcastError(this.fromUri, "Invalid Parameters");
			return;
		}

		File dst = download(this.fromUri, toPath, acceptHeader,
				unacceptableMimeTypes, overwrite);

		// A cancel wins over success, so CANCELLED is sent even if download returned a file. A
		// null result sends nothing here, since download has already broadcast any IOException.
		if (this.cancelled) {
			broadcastCancelled(this.fromUri);
		} else if (dst != null) {
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			broadcastDownloaded(this.fromUri, dst.getAbsolutePath(), autoplay);
		}
	}

	private void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(intent);
	}

	private void broadcastDownloaded(String fromUri, String toPath,
			boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}

	private void broadcastCancelled(String fromUri) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String fromUri, String message) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	/**
	 * Not private like the other broadcast helpers, so other code in the package can report
	 * progress.
	 */
	final void broadcastProgress(String fromUri, long downloaded, long total) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PROGRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_PROGRESS_BYTES, downloaded);
		intent.putExtra(EXTRA_TOTAL_BYTES, total);
		sendBroadcast(intent);
	}

	/**
	 * Replaced for each download. A cancel or onDestroy marks it done.
	 */
	DownloadWatcher watcher;

	private File download(String from, String to, String acceptHeader,
			Collection unacceptableMimeTypes, boolean overwrite) {
		if (from != null && to != null) {
			File dst = new File(to);
			// Given a folder such as "/sdcard/Music" and a URL ending in "song.mp3", the file
			// becomes "/sdcard/Music/song.mp3".
			if (dst.isDirectory()) {
				// Name the file after the source URL when only a folder is given
				String fileName = URLUtil.guessFileName(from, null, null);
				if (fileName == null) {
					throw new IllegalArgumentException(
							"Could not determine filename.");
				}
				dst = new File(dst, fileName);
			}
			// With overwrite false an existing file is returned untouched, so onHandleIntent still
			// reports it as DOWNLOADED without any transfer.
			if (!overwrite && dst.exists()) {
				return dst;
			}

			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiManager.WifiLock wifiLock = wm.createWifiLock(
					WifiManager.WIFI_MODE_FULL, "Acme-FileDownloader");
			try {
				if (wifiLock != null) {
					// Not reference counted, so one release frees it. If acquire throws
					// UnsupportedOperationException, the error is logged and the download goes on
					// without the lock.
					wifiLock.setReferenceCounted(false);
					try {
						wifiLock.acquire();
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}
				}

				// Carries the resolved absolute path, which differs from the requested one when a
				// folder was given.
				broadcastDownloading(from, dst.getAbsolutePath());

				watcher = new DownloadWatcher(this, from);
				UrlDownloader.download(from, dst, acceptHeader, unacceptableMimeTypes, watcher);

				return dst;
			} catch (IOException e) {
				e.printStackTrace();
				broadcastError(from, e.getMessage());
				return null;
			} finally {
				// Runs whether the transfer returns or throws. isHeld guards the case where
				// acquire failed.
				if (wifiLock != null && wifiLock.isHeld()) {
					wifiLock.release();
				}
			}
		}
		return null;
	}

	@Override
	public void onDestroy() {
		// Destroying the service counts as a cancel, so the worker reports CANCELLED and the
		// current watcher is marked done.
		cancelled = true;
		if (watcher != null) {
			watcher.done = true;
		}
		super.onDestroy();
	}

}
