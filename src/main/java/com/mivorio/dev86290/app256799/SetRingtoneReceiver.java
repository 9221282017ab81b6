/*
 * Listens for the two result actions SetRingtoneService broadcasts, RINGTONE_SET and ERROR, and
 * keeps the podcast screen that created it. Its only constructor takes that screen, so it is
 * registered in code rather than from the manifest.
 */
package com.mivorio.dev86290.app256799;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast4795 podcast;
	
	public SetRingtoneReceiver(Podcast4795 activity) {
		super();
		podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing is done for these broadcasts.
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app256799.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev86290.app256799.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
