/*
 * Click handler that pauses playback on the episode screen passed to its constructor.
 */
package com.mivorio.dev86290.app256799;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
    final Podcast4795_Episode episode;

    PauseClickListener(Podcast4795_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void onClick(View v) {
        // A click calls pausePlayback.
        episode.pausePlayback();
    }
}
