/*
 * The reverse of AudioCacheLoader: writeToParcel flattens the map, and the Parcel's raw bytes are
 * written to a private app file that the loader later unmarshalls. Requests run one at a time on
 * the IntentService worker thread.
 */
package com.mivorio.dev86290.app256799;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map in AUDIO_CACHE to the private file named in FILENAME, then broadcasts
 * SAVED, or ERROR when it can't.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev86290.app256799.extra.AUDIO_CACHE");
		// ERROR is the default, so a missing map, a missing filename or a failed write all report
		// ERROR; only a finished write switches the result to SAVED.
		String result = "com.mivorio.dev86290.app256799.AudioCacheSaver.broadcast.ERROR";

		if (cache != null && filename != null) {
			Parcel parcel = Parcel.obtain();
			try {
				cache.writeToParcel(parcel, 0);
				FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
				try {
					out.write(parcel.marshall());
				} finally {
					out.close();
				}
				result = "com.mivorio.dev86290.app256799.AudioCacheSaver.broadcast.SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				parcel.recycle();
			}
		}

		Intent broadcast = new Intent(result);
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The filename is sent with both outcomes so the receiver can match the result to its
		// running save.
		broadcast.putExtra("com.mivorio.dev86290.app256799.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
