/*
 * Any button on a dialog using this listener clears showingTrackInfo; whichButton is ignored, so
 * every button acts alike.
 */
package com.mivorio.dev86290.app256799;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Podcast4795 podcast;
    DialogClickListener(Podcast4795 podcast) { this.podcast = podcast; }
    @Override public final void onClick(DialogInterface dialogInterface, int whichButton) {
        podcast.showingTrackInfo = false;
    }
}
