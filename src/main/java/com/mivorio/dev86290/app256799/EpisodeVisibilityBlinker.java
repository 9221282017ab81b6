package com.mivorio.dev86290.app256799;

import android.view.View;

// Runnable that toggles the visibility of current time text for blinking during seek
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
            if (episode.pendingFlag) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.pendingFlag = !episode.pendingFlag;
        }
    }
