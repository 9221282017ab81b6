package com.mivorio.dev86290.app256799;

final class MetadataCallback implements MetadataListener3 {
    final Podcast4795 podcast;
    final AudioItem item;

    MetadataCallback(Podcast4795 activity, AudioItem track) {
        this.podcast = activity;
        this.item = track;
    }

    // From MetadataListener3
    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        podcast.removeDialog(3);
        Podcast4795.clearTrackInfo(podcast);

        // Set text
        podcast.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Media metadata has no stream block, so it is cleared.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast4795.prepareTrackInfo(podcast);
        podcast.showingTrackInfo = true;
        Podcast4795.resetTrackInfo(podcast);
        podcast.showDialog(2);
        Analytics.logEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
