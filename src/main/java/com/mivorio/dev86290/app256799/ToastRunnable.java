/*
 * Removes the track-info progress dialog and shows a long toast saying track info could not be
 * fetched for the item.
 */
package com.mivorio.dev86290.app256799;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Podcast4795 podcast;

    ToastRunnable(Podcast4795 activity) {
        this.podcast = activity;
    }

    @Override
    public final void run() {
        podcast.removeDialog(Podcast4795.TRACK_INFO_PROGRESS_DIALOG);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
