/*
 * Handles user drags on the episode seek bar. The player seeks only if it is playing this screen's
 * playlist at this track. The time text and the cache's saved position for the current URL are
 * updated either way.
 */
package com.mivorio.dev86290.app256799;

import android.widget.SeekBar;

    final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
        final Podcast4795_Episode episode;

        EpisodeSeekListener(Podcast4795_Episode activity) {
            this.episode = activity;
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls arrive with fromUser false and are ignored. A drag
            // with no audio service bound changes nothing, not even the cached position.
            if (fromUser && episode.audioService != null) {
                boolean playlistPlaying = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
                if (playlistPlaying && episode.audioService.getCurrentIndex() == episode.trackIndex) {
                    episode.audioService.seekTo(progress);
                }
                episode.setCurrentTimeText(TimeFormat.formatTime(progress));
                if (episode.audioCacheService != null) {
                    episode.audioCacheService.putInt(episode.getCurrentUrl(), progress);
                }
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
