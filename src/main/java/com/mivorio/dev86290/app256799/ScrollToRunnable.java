package com.mivorio.dev86290.app256799;

import android.widget.ScrollView;

    // Runnable that scrolls a ScrollView to a saved Y position
    final class ScrollToRunnable implements Runnable {
        final Podcast4795 podcast;
        final ScrollView scrollView;

        ScrollToRunnable(Podcast4795 activity, ScrollView sv) {
            this.podcast = activity;
            this.scrollView = sv;
        }

        @Override
        public final void run() {
            scrollView.scrollTo(0, podcast.trackInfoScrollY);
        }
    }
