/*
 * Updates the Podcast4795 list screen from AudioService broadcasts, but only while its playlist is
 * playing. State changes redraw the list and the controls, position changes move the seek bar and
 * the time text, and errors replace the track title. Now-playing text changes and track changes
 * are received but do nothing.
 */
package com.mivorio.dev86290.app256799;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4795 podcast;
	
	public AudioServiceReceiver(Podcast4795 activity) {
		super();
		this.podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (podcast.isPlaylistPlaying()) {   // If the playlist is being managed by the service...
			if ("com.mivorio.dev86290.app256799.broadcast.STATE_CHANGED".equals(action)) {
				// The adapter is null until the list is set up; the list refresh is skipped then,
				// but the controls still refresh.
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				podcast.refreshControls();

			} else if ("com.mivorio.dev86290.app256799.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev86290.app256799.broadcast.POSITION_CHANGED".equals(action)) {
				if (podcast.seekBar != null) {
					// A broadcast without SEEK_POSITION moves the bar back to 0.
					int position = intent.getIntExtra("com.mivorio.dev86290.app256799.extra.SEEK_POSITION", 0);
					podcast.seekBar.setProgress(position);

					// The time view is looked up once and kept on the activity; if the layout has
					// no time_current view, it stays null and is looked up again on each update.
					if (podcast.timeCurrentView == null) {
						podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
					}

					if (podcast.timeCurrentView != null) {
						podcast.timeCurrentView.setText(TimeFormat.formatTime(position));
					}
				}

			} else if ("com.mivorio.dev86290.app256799.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.mivorio.dev86290.app256799.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.ERROR_MESSAGE");
				if (message != null) {
					podcast.setTrackTitle(message);
				} 

			}
		}
	}
}
