/*
 * Builds the track-info dialog from a stream status result. For a non-empty status, the title
 * gains the current song and a text block lists online state, listener counts and bitrate;
 * otherwise only the item title is used. Artist, album and year are always empty here. The flow
 * ends by marking the info as showing, clearing the task and showing the dialog.
 */
package com.mivorio.dev86290.app256799;

final class TrackInfoListener implements StreamStatusCallback {
    final Podcast4795 podcast;
    final AudioItem item;

    TrackInfoListener(Podcast4795 activity, AudioItem track) {
        this.podcast = activity;
        this.item = track;
    }

    @Override
    public final void onStreamStatus(StreamStatus status) {
        podcast.removeDialog(Podcast4795.TRACK_INFO_PROGRESS_DIALOG);
        Podcast4795.clearTrackInfo(podcast);
        if (status != null && status != StreamStatus.empty()) {
            String br = System.getProperty("line.separator");
            // Example: item "News" with song "Song A" gives "News", two line separators, then
            // "Song A"; an empty song title leaves just "News".
            if (status.getSongTitle().length() > 0)
                podcast.trackInfoTitle = item.getTitle() + br + br + status.getSongTitle();
            else podcast.trackInfoTitle = item.getTitle();
            StringBuilder shoutcast = new StringBuilder();
            // Any nonzero getStreamStatus() value counts as online.
            if (status.getStreamStatus() != 0) shoutcast.append("Status: online"); else shoutcast.append("Status: offline");
            shoutcast.append(br);
            // Example: 12 current and 9 unique listeners give "Current Listeners: 12 (9 unique)".
            shoutcast.append("Current Listeners: ").append(status.getCurrentListeners()).append(" (").append(status.getUniqueListeners()).append(" unique)").append(br);
            shoutcast.append("Peak Listeners: ").append(status.getPeakListeners()).append(br);
            shoutcast.append("Max Listeners: ").append(status.getMaxListeners()).append(br);
            shoutcast.append("Bitrate: ").append(status.getBitrate());
            podcast.trackInfoShoutcast = shoutcast.toString();
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast4795.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast4795.clearTrackInfoTask(podcast);
        podcast.showDialog(Podcast4795.TRACK_INFO_DIALOG);
        Analytics.logEvent("Podcast", "Show Track Info", "7.html");
    }
}
