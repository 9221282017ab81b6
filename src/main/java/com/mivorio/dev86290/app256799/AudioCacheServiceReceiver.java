/*
 * Receives the cache service's broadcasts for the Podcast4795 screen and reads and writes that
 * screen's fields directly: playlist, audioService and cacheRefreshTask. STATUS_CHANGE makes the
 * list adapter redraw its rows. DOWNLOADED or ALREADY_IN_CACHE with AUTOPLAY set starts that track
 * through the audio service. DELETED shows a toast when the file belongs to the current playlist.
 * LOADED for this screen's cache file starts a CacheRefreshTask and redraws the list. CANCELLED
 * and ERROR are received but change nothing.
 */
package com.mivorio.dev86290.app256799;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast4795 podcast;
	
	public AudioCacheServiceReceiver(Podcast4795 activity) {
		super();
		podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			 final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			 if (adapter != null) {
				 adapter.notifyDataSetChanged();
			 }
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev86290.app256799.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				// Autoplay: look up the URI in the playlist to find the track to play.
				int trackIndex = -1;
				// With no playlist, or a URI the playlist does not contain, trackIndex stays -1
				// and nothing plays.
				if (podcast.playlist != null) trackIndex = podcast.playlist.indexOfUri(uri); 
				if (trackIndex != -1) {
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", false);
					if (autoplay) {
						if (podcast.audioService != null) {
							// The service gets this screen's playlist before PLAY, so TRACK_INDEX
							// refers to the same list. setUserInitiated(true) makes
							// AudioService.onError report a failure of this track instead of
							// skipping it.
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.refresh();
							podcast.audioService.setUserInitiated(true);
						}

				        Intent playIntent = new Intent("com.mivorio.dev86290.app256799.audio.action.PLAY").setPackage(podcast.getPackageName());
				        playIntent.putExtra("com.mivorio.dev86290.app256799.extra.TRACK_INDEX", trackIndex);
				        // 2 matches AudioService.getServiceType.
				        playIntent.putExtra("com.mivorio.dev86290.app256799.extra.PLAYER_TYPE", 2);
						// Sent as a start command as well as a bind, so PLAY reaches the service
						// even while audioService is still null here.
						podcast.startService(playIntent);

						// Bind to the audio service if not yet bound.
						podcast.bindAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.DELETED".equals(action)) {
			// Indicate which song was deleted.
			String uri = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (podcast.playlist != null && podcast.playlist.indexOfUri(uri) != -1) {
					String message = context.getString(R.string.downloaded_file_deleted);
					Toast.makeText(podcast, message, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.LOADED".equals(action)) {
			// Once the cache data is loaded, refresh it and the list.
			final String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");
			// Only this screen's cache file triggers the refresh; loads of other files are
			// ignored.
			if (filename != null && filename.equals("Podcast4795_cache.dat")) {
				podcast.cacheRefreshTask = new CacheRefreshTask(podcast);
				if (podcast.cacheRefreshTask != null) {
					podcast.cacheRefreshTask.execute();
				}
				
				final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.ERROR".equals(action)) {
		}
	}
}
