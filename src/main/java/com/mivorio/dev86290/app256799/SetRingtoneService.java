/*
 * Handles each request on the IntentService worker thread, one at a time. It reads the item,
 * folder and type extras, copies the track's bytes into a public folder chosen by type, and points
 * that type's default sound at the copy. The outcome is then always broadcast to this package.
 */
package com.mivorio.dev86290.app256799;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a track (an asset of AUDIO_FOLDER, or a remote file) into the shared folder for its
 * RINGTONE_TYPE and makes it that default sound; broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app256799.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.mivorio.dev86290.app256799.SetRingtoneService.AUDIO_FOLDER");
		// Without a type extra, the phone ringtone is set.
		int type = intent.getIntExtra("com.mivorio.dev86290.app256799.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Starts as ERROR and becomes RINGTONE_SET only after the last step succeeds, so any
		// exception in between reports ERROR.
		String result = "com.mivorio.dev86290.app256799.SetRingtoneService.ERROR";
		try {
			// TYPE_ALARM goes to Alarms, TYPE_NOTIFICATION to Notifications, and any other value
			// to Ringtones.
			String dirName = (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS
					: (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
			File dir = Environment.getExternalStoragePublicDirectory(dirName);
			dir.mkdirs();
			// The name is the part after the last '/': "tones/bell.mp3" gives "bell.mp3", and a
			// url with no '/' is used whole.
			File file = new File(dir, item.getUrl().substring(item.getUrl().lastIndexOf('/') + 1));
			byte[] bytes;
			// Assets are read from folder + "/" + url; other items are fetched by their url.
			// Either way the whole track is held in memory before it is written.
			if (item.isAsset()) {
				InputStream in = getAssets().open(folder + "/" + item.getUrl());
				try {
					bytes = FileUtils.readAllBytes(in, 0);
				} finally {
					in.close();
				}
			} else {
				bytes = FileUtils.fetch(item.getUrl());
			}
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			// Runs only after the file has been written and closed.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
			result = "com.mivorio.dev86290.app256799.SetRingtoneService.RINGTONE_SET";
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		Intent broadcast = new Intent(result);
		// setPackage limits delivery to receivers in this app.
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}
}
