/*
 * Reconciles the episode screen with the audio service when it binds. If the screen has a
 * playlist, it adopts the service's playlist when the items match. It installs its own when the
 * service playlist is empty, or when the service is not preparing, playing or paused. It then
 * rebuilds the menu and blinks the time text if this track is the paused current one. With no
 * playlist of its own, the screen takes over the service playlist in mode 2 when the owner
 * matches, then loads its current track.
 */
package com.mivorio.dev86290.app256799;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    final class EpisodeServiceConnection implements ServiceConnection {
        final Podcast4795_Episode episode;

        EpisodeServiceConnection(Podcast4795_Episode activity) {
            this.episode = activity;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            episode.audioService = (AudioService) ((ServiceBinder) service).getService();
            if (episode.audioService != null) {
                // The bound flag and seek bar are set up only after a non-null service is
                // obtained.
                episode.audioServiceBound = true;
                episode.updateSeekBar();
                if (episode.playlist != null) {
                    Playlist svcPlaylist = episode.audioService.getPlaylist();
                    if (svcPlaylist != null && svcPlaylist.size() != 0) {
                        if (episode.playlist.hasSameItems(svcPlaylist)) {
                            // Sharing the service's instance means the getCurrentIndex() check
                            // below reads the service's own position.
                            episode.playlist = svcPlaylist;
                        } else {
                            PlayerState serviceState = svcPlaylist.getPlayerState();
                            // A different playlist is replaced only when the service is idle; one
                            // that is preparing, playing or paused keeps running.
                            if (serviceState != PlayerState.Preparing
                                    && serviceState != PlayerState.Playing
                                    && serviceState != PlayerState.Paused) {
                                episode.audioService.setPlaylist(episode.playlist);
                                episode.audioService.refreshPlaylist();
                            }
                        }
                    } else {
                        // A missing or empty service playlist is always replaced with this
                        // screen's.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.refreshPlaylist();
                    }
                    episode.invalidateOptionsMenu();
                    // If this track is current and paused, the current time text starts blinking.
                    if (episode.audioService != null
                            && episode.playlist.getCurrentIndex() == episode.trackIndex
                            && episode.audioService.playerState == PlayerState.Paused) {
                        // The item comparison covers the case where this screen kept its own
                        // playlist while the service is paused on another playlist at the same
                        // index.
                        AudioItem playingItem = episode.playlist.getCurrentItem();
                        if (playingItem != null && playingItem.isSameAs(episode.audioService.getCurrentItem())) {
                            episode.startBlinking();
                            return;
                        }
                    }
                } else {
                    Playlist svcPlaylist = episode.audioService.getPlaylist();
                    // The screen attaches only to a non-empty service playlist when
                    // getServiceMode() returns 2 and the owner class name equals this class or is
                    // contained in it.
                    if (svcPlaylist != null && svcPlaylist.size() > 0 && episode.audioService.getServiceMode() == 2) {
                        String episodeClassName = episode.getClass().getName();
                        if (episodeClassName.equals(svcPlaylist.getOwnerClassName()) || episodeClassName.contains(svcPlaylist.getOwnerTag())) {
                            episode.playlist = svcPlaylist;
                            // Loads whichever track the service playlist currently points to, so
                            // the screen follows the player.
                            episode.loadTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            episode.audioServiceBound = false;
            // With the reference nulled, EpisodeProgressUpdater and EpisodeSeekListener skip
            // player work until the next bind.
            episode.audioService = null;
        }
    }
