package com.mivorio.dev86290.app256799;

final class PlaybackListener implements StreamStatusCallback {
	final AudioService service;
	
    PlaybackListener(AudioService service) {
        this.service = service;
    }

	@Override
	public final void onStreamStatus(StreamStatus streamStatus) {
		// The loader is cleared first, even when the status is empty.
		service.clearPlaylistLoader();

		String url = null;
		if (streamStatus != null && streamStatus != StreamStatus.empty()) {
			url = streamStatus.getUrl();
		}

		// A missing or empty URL restarts from the playlist source's URL instead, if there is a
		// source.
		if (url == null || "".equals(url)) {
			if (service.playlistSource != null) {
				service.restartStream(service.playlistSource.getUrl());
			}
		} else {
			// The item is rebuilt and broadcast only when the URL changed. Playback is scheduled
			// either way, with a delay that depends on connectivity.
			if (service.currentItem == null || !url.equals(service.currentItem.getUrl())) {
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.url = url;
				service.currentItem = builder.build();
				service.updateNowPlaying(service.buildNowPlaying());
				service.broadcastCurrentItem();
			}
			long delay = NetworkUtils.isConnected(service) ? AudioService.START_DELAY_CONNECTED : AudioService.START_DELAY_DISCONNECTED;
			service.startStreamDelayed(service.currentItem.getUrl(), delay);
		}
	}

}
