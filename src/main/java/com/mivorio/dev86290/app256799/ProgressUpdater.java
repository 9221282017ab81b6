/*
 * Copies the audio service's position into the list screen's seek bar and time text, reposting
 * itself every second while playing. With no seek bar, it refreshes the controls instead.
 */
package com.mivorio.dev86290.app256799;

final class ProgressUpdater implements Runnable {
    final Podcast4795 podcast;

    ProgressUpdater(Podcast4795 activity) {
        podcast = activity;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int time = podcast.audioService.getPosition();
                // A position of -1 is passed to the seek bar unchanged but shown as 0:00.
                if (time != -1) {
                    podcast.seekBar.setProgress(time);
                    podcast.setCurrentTimeText(TimeFormat.formatTime(time));
                } else {
                    podcast.seekBar.setProgress(time);
                    podcast.setCurrentTimeText("0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.progressUpdater, 1000L);
                }
            } else {
                podcast.refreshControls();
            }
        }
    }
}
