/*
 * Turns loaded track metadata into the track-info dialog. It removes the progress dialog and
 * clears old info. It takes title and description from the item and artist, album and year from
 * the metadata. It then marks the info as showing, clears the task and shows the dialog.
 */
package com.mivorio.dev86290.app256799;

final class MetadataCallback implements TrackMetadataListener {
    final Podcast4795 podcast;
    final AudioItem item;

    MetadataCallback(Podcast4795 activity, AudioItem track) {
        this.podcast = activity;
        this.item = track;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        podcast.removeDialog(Podcast4795.TRACK_INFO_PROGRESS_DIALOG);
        Podcast4795.clearTrackInfo(podcast);

        podcast.trackInfoTitle = item.getTitle();
        // A null metadata result still opens the dialog, with artist, album and year empty.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The stream-status text stays empty on this path; only TrackInfoListener fills it.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast4795.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast4795.clearTrackInfoTask(podcast);
        podcast.showDialog(Podcast4795.TRACK_INFO_DIALOG);
        Analytics.logEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
