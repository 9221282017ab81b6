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
            podcast.removeDialog(3);
            Podcast4795.clearTrackInfo(podcast);
            Podcast4795.resetTrackInfo(podcast);
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
            podcast.trackInfoShoutcast = "";
            podcast.trackInfoDescription = item.getDescription();
            Podcast4795.prepareTrackInfo(podcast);
            podcast.showingTrackInfo = true;
            podcast.showDialog(2);
            Analytics.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
        }
    }
