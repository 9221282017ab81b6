/*
 * Each run toggles the list screen's current-time view between visible and invisible, then flips
 * blinkVisible; it never reposts itself.
 */
package com.mivorio.dev86290.app256799;

import android.view.View;

final class VisibilityBlinker implements Runnable {
    final Podcast4795 podcast;

    VisibilityBlinker(Podcast4795 activity) {
        this.podcast = activity;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView == null) {
            return;
        }
        // The flag names the state to apply now, so back-to-back runs alternate.
        if (podcast.blinkVisible) {
            podcast.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            podcast.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        podcast.blinkVisible = !podcast.blinkVisible;
    }
}
