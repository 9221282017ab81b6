/*
 * Cancelling a dialog that uses this listener clears the activity's showingTrackInfo flag and
 * changes nothing else.
 */
package com.mivorio.dev86290.app256799;

import android.content.DialogInterface;

// Cancel listener
final class CancelResetListener implements DialogInterface.OnCancelListener {
    final Podcast4795 podcast;

    CancelResetListener(Podcast4795 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
