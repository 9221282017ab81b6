/*
 * Shows the track-info dialog with only the item's title and description. It removes the progress
 * dialog, clears earlier info and the task, fills the fields, marks the info as showing, opens the
 * dialog and logs an error-path event.
 */
package com.mivorio.dev86290.app256799;

final class ErrorInfoRunnable implements Runnable {
        final Podcast4795 podcast;
        final AudioItem item;

        ErrorInfoRunnable(Podcast4795 activity, AudioItem track) {
            this.podcast = activity;
            this.item = track;
        }

        @Override
        public final void run() {
            podcast.removeDialog(Podcast4795.TRACK_INFO_PROGRESS_DIALOG);
            Podcast4795.clearTrackInfo(podcast);
            Podcast4795.clearTrackInfoTask(podcast);
            podcast.trackInfoTitle = item.getTitle();
            // Fields other than title and description are set to empty strings, so values from an
            // earlier lookup cannot show.
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
            podcast.trackInfoShoutcast = "";
            podcast.trackInfoDescription = item.getDescription();
            Podcast4795.resetTrackInfoScroll(podcast);
            podcast.showingTrackInfo = true;
            podcast.showDialog(Podcast4795.TRACK_INFO_DIALOG);
            Analytics.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
        }
    }
