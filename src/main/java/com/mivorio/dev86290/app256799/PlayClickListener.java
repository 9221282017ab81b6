/*
 * Clicking the play view starts playback in the episode's current playMode, then records an
 * analytics event.
 */
package com.mivorio.dev86290.app256799;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
        final Podcast4795_Episode episode;

        PlayClickListener(Podcast4795_Episode activity) {
            this.episode = activity;
        }

        @Override
        public final void onClick(View v) {
            episode.startPlayback(episode.playMode);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast4795");
        }
    }
