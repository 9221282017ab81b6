/*
 * When the loading dialog is cancelled, stops the running track-info task, clears it and any
 * gathered info, and removes the progress dialog.
 */
package com.mivorio.dev86290.app256799;

import android.content.DialogInterface;

// Cancel listener for loading dialog
final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Podcast4795 podcast;

    CancelLoadingListener(Podcast4795 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when no track-info task is set.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            Podcast4795.clearTrackInfoTask(podcast);
            Podcast4795.clearTrackInfo(podcast);
            podcast.removeDialog(Podcast4795.TRACK_INFO_PROGRESS_DIALOG);
        }
    }
}
