/*
 * Handles binding to the audio service for the podcast list screen. On connect it stores the
 * service, refreshes controls and reconciles playlists. A missing or empty service playlist gets
 * the activity's playlist. A service playlist with the same items replaces the activity's copy and
 * is given to the adapter. Any other service playlist is left alone, and the options menu is
 * rebuilt in every case.
 */
package com.mivorio.dev86290.app256799;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Podcast4795 podcast;

    AudioServiceConnection(Podcast4795 activity) {
        super();
        this.podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.audioServiceConnected = true;
        podcast.refreshControls();
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist svcPlaylist = podcast.audioService.getPlaylist();
            // The service has nothing queued, so this activity's playlist is installed and repeat
            // mode applied.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setRepeatMode(Podcast4795.getRepeatMode());
            } else if (podcast.playlist.hasSameItems(svcPlaylist)) {
                // Adopting the service's instance puts the activity, adapter and service on one
                // shared playlist object.
                podcast.playlist = svcPlaylist;
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setRepeatMode(Podcast4795.getRepeatMode());
                PlaylistAdapter pa = (PlaylistAdapter)podcast.getListAdapter();
                if (pa != null) pa.setPlaylist(svcPlaylist);
            }
            Podcast4795.refreshUi(podcast);
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; the audioService reference stays set.
        podcast.audioServiceConnected = false;
    }
}
