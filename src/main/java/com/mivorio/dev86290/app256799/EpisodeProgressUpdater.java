/*
 * Refreshes the episode seek bar while the player is playing or paused. It copies the position
 * into the bar and time text only when the service plays this screen's playlist at this screen's
 * track index. It reposts episode.seekBarProgressRunnable every second only while playing, so
 * pausing or stopping ends the loop.
 */
package com.mivorio.dev86290.app256799;

    final class EpisodeProgressUpdater implements Runnable {
        final Podcast4795_Episode episode;

        EpisodeProgressUpdater(Podcast4795_Episode activity) {
            this.episode = activity;
        }

        @Override
        public final void run() {
            if (episode.seekBar != null && episode.audioService != null) {
                if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                    boolean playlistPlaying = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
                    if (playlistPlaying && episode.audioService.getCurrentIndex() == episode.trackIndex) {
                        int position = episode.audioService.getPosition();
                        // Zero or negative positions, such as -1, reset the bar to 0 and the text
                        // to 0:00.
                        if (position > 0) {
                            episode.seekBar.setProgress(position);
                            episode.setCurrentTimeText(TimeFormat.formatTime(position));
                        } else {
                            episode.seekBar.setProgress(0);
                            episode.setCurrentTimeText("0:00");
                        }
                    }
                    if (episode.audioService.isPlaying()) {
                        episode.seekBar.postDelayed(episode.seekBarProgressRunnable, 1000L);
                    }
                }
            }
        }
    }
