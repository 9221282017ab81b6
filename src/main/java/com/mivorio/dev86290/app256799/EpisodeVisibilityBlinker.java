package com.mivorio.dev86290.app256799;

import android.view.View;

// Runnable that toggles the visibility of the current time text to blink it while paused
final class EpisodeVisibilityBlinker implements Runnable {
        final Podcast4795_Episode episode;

        EpisodeVisibilityBlinker(Podcast4795_Episode activity) {
            this.episode = activity;
        }

        @Override
        public final void run() {
            if (episode.currentTimeText == null) {
                return;
            }
            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
