/*
 * Receives the playlist manager's broadcasts for one Podcast4795 activity and updates it. A loaded
 * or expanded playlist replaces the activity's copy, a missing cached copy starts an expansion, an
 * ERROR_EXPANDING status hides the refresh progress, and saved notices are ignored. Both playlist
 * paths apply the same modes, attach the playlist to the service and redraw the list; only the
 * loaded path saves.
 */
package com.mivorio.dev86290.app256799;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast4795 podcast;
	
	public PlaylistManagerReceiver(Podcast4795 activity) {
		super();
		podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before podcast.playlist is replaced, so it compares against the old
			// playlist; a service with no playlist also counts as playing this one, while no
			// service at all counts as not.
			boolean playingMyPlaylist = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().matches(podcast.playlist));
	    	
	        // Make sure the playlist isn't null.
			RepeatMode repeatMode = RepeatMode.OFF;
			// Repeat is always reset to OFF, and the shuffle choice comes from the activity,
			// overriding what the broadcast playlist carried.
			PlaybackMode playbackMode = podcast.playbackMode();
	        Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
		        podcast.playlist.setRepeatMode(repeatMode);
		        podcast.playlist.setPlaybackMode(playbackMode);

		        // Update the player's playlist if it is managed by the service.
		        podcast.attachPlaylistToService(podcast.playlist);
	        
		        // Update the list view.
		        podcast.populateList(podcast.getListView());

		        // Save the loaded playlist.
		        podcast.savePlaylist();
		        
		        // The service gets the new instance and refreshes only when it was on this
		        // podcast's list.
		        if (playingMyPlaylist) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refresh();
		        }

		        // Have the options menu prepared again.
		        podcast.invalidateOptionsMenu();
			}
	        
		// No cached copy? Expand playlist!
        } else if ("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	podcast.expandPlaylist();
            
        // Expanded playlist? Set it!
        } else if ("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playingMyPlaylist = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().matches(podcast.playlist));

	        // Make sure the playlist isn't null.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackMode playbackMode = podcast.playbackMode();
	        Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.PLAYLIST");
			// Unlike the loaded branch, an expanded playlist is not saved here.
			if (newPlaylist != null) {
		        podcast.playlist = newPlaylist;
		        podcast.playlist.setRepeatMode(repeatMode);
		        podcast.playlist.setPlaybackMode(playbackMode);

		        // Update the player's playlist if it is managed by the service.
		        podcast.attachPlaylistToService(podcast.playlist);
		        
	        	// Update the list view.
	        	podcast.populateList(podcast.getListView());
	        	
	        	if (playingMyPlaylist) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refresh();
	        	}
	        	
				podcast.invalidateOptionsMenu();
	        }

	        // Hide the refresh progress.
	        podcast.hideRefreshProgress();

		} else if ("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev86290.app256799.Podcast4795.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusCode = intent.getStringExtra("com.mivorio.dev86290.app256799.PlaylistManager.extra.STATUS");
			if (statusCode != null) {
				// valueOf throws IllegalArgumentException for a status name that LoadStatus lacks.
				LoadStatus status = LoadStatus.valueOf(statusCode);
				// Only ERROR_EXPANDING acts; other statuses are ignored.
				switch (status) {
					case ERROR_EXPANDING:
						podcast.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
