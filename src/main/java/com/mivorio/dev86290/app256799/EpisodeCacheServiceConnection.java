/*
 * Connects the episode screen to the audio cache service. On connect it selects the shared cache
 * file and refreshes the status for the screen's track. It loads that track's progress unless the
 * audio service is playing the same playlist at the same index, then updates the download menu
 * items. On disconnect the service reference is dropped.
 */
package com.mivorio.dev86290.app256799;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    // Service connection to AudioCacheService
    final class EpisodeCacheServiceConnection implements ServiceConnection {
        final Podcast4795_Episode episode;

        EpisodeCacheServiceConnection(Podcast4795_Episode activity) {
            this.episode = activity;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
            episode.cacheServiceBound = true;
            if (episode.audioCacheService != null) {
                // This is the same file name the list screen selects, so both screens use one
                // cache.
                episode.audioCacheService.selectAudio("Podcast4795_cache.dat");
                if (episode.playlist != null) {
                    AudioItem track = episode.playlist.getItem(episode.trackIndex);
                    if (track != null) {
                        episode.updateStatusFor(track.getUrl());
                        if (episode.audioService != null) {
                            // Progress is loaded from the URL only when the player is on another
                            // playlist or index; otherwise the running player's position stays in
                            // charge.
                            if (!episode.playlist.matches(episode.audioService.getPlaylist())
                                    || episode.audioService.getCurrentIndex() != episode.trackIndex) {
                                episode.updateProgressFor(track.getUrl());
                            }
                        } else {
                            episode.updateProgressFor(track.getUrl());
                        }
                    }
                    // Download items are updated even when the track index yields no item.
                    episode.updateDownloadItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            episode.cacheServiceBound = false;
            episode.audioCacheService = null;
        }
    }
