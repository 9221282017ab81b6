package com.mivorio.dev86290.app256799;

import android.view.View;

final class TogglePlayClickListener implements View.OnClickListener {
    final Podcast4795_Episode episode;

    private TogglePlayClickListener(Podcast4795_Episode activity) {
        this.episode = activity;
    }

    // Constructor with an unused marker byte
    TogglePlayClickListener(Podcast4795_Episode activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onClick(View v) {
        // A click calls pausePlayback.
        episode.pausePlayback();
    }
}
