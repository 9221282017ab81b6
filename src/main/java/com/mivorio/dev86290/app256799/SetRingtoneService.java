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
import java.net.URL;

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
		int type = intent.getIntExtra("com.mivorio.dev86290.app256799.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = "com.mivorio.dev86290.app256799.SetRingtoneService.ERROR";
		try {
			String dirName = (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS
					: (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
			File dir = Environment.getExternalStoragePublicDirectory(dirName);
			dir.mkdirs();
			File file = new File(dir, item.getUrl().substring(item.getUrl().lastIndexOf('/') + 1));
			InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUrl()) : new URL(item.getUrl()).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int count; (count = in.read(buffer)) != -1; ) out.write(buffer, 0, count);
			} finally {
				in.close();
				out.close();
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
			result = "com.mivorio.dev86290.app256799.SetRingtoneService.RINGTONE_SET";
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		Intent broadcast = new Intent(result);
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}
}
