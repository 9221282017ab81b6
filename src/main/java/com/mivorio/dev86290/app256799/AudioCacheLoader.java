/*
 * Runs on the IntentService worker thread, so the file read and the unmarshalling stay off the
 * main thread. The file holds the raw bytes of a Parcel that AudioCacheSaver filled with
 * writeToParcel, and the Parcel constructor of AudioCacheMap reads them back in the same order. A
 * missing file is expected before the first save and leads quietly to ERROR.
 */
package com.mivorio.dev86290.app256799;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the private file named in FILENAME and broadcasts LOADED with it in
 * AUDIO_CACHE, or ERROR when the file is missing or unreadable.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");
		AudioCacheMap cache = null;

		if (filename != null) {
			Parcel parcel = Parcel.obtain();
			try {
				byte[] bytes;
				FileInputStream in = openFileInput(filename);
				try {
					bytes = FileUtils.readAllBytes(in, 0);
				} finally {
					in.close();
				}
				parcel.unmarshall(bytes, 0, bytes.length);
				// unmarshall leaves the read position at the end of the data; rewinding to 0 lets
				// the constructor start at the first count.
				parcel.setDataPosition(0);
				cache = new AudioCacheMap(parcel);
			} catch (FileNotFoundException e) {
				// no cache saved yet
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// A corrupt or foreign file can fail here, for example with a status name
				// DownloadStatus.valueOf does not know; it ends as ERROR like a read failure.
				e.printStackTrace();
			} finally {
				parcel.recycle();
			}
		}

		Intent broadcast = new Intent(cache != null ? "com.mivorio.dev86290.app256799.AudioCacheLoader.broadcast.LOADED"
				: "com.mivorio.dev86290.app256799.AudioCacheLoader.broadcast.ERROR");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The filename goes out with every outcome, because the receiver acts only on results for
		// the file it is waiting for.
		broadcast.putExtra("com.mivorio.dev86290.app256799.extra.FILENAME", filename);
		if (cache != null) broadcast.putExtra("com.mivorio.dev86290.app256799.extra.AUDIO_CACHE", cache);
		sendBroadcast(broadcast);
	}
}
