/*
 * Callback for a finished playlist-source lookup in AudioService: it either retries the lookup or
 * updates the current item's URL and schedules the stream. It reads and writes the service's
 * attempt count and current item directly.
 */
package com.mivorio.dev86290.app256799;

import android.media.MediaPlayer;

final class PlaylistLoaderListener implements StreamStatusCallback {
	final AudioService service;
	
    PlaylistLoaderListener(AudioService service) {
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

		// A missing or empty URL counts as a failure: the playlist source's URL, if there is a
		// source, is fetched again after the failure delay, until the attempts for the current
		// connectivity run out and the stream can't be played.
		if (url == null || "".equals(url)) {
			if (service.playlistSource != null) {
				boolean connected = NetworkUtils.isConnected(service);
				// The count is raised before the check, so with a limit of 3 and a count starting
				// at 0, the third failure in a row reports the error.
				service.attemptCount++;
				if (service.attemptCount < (connected ? AudioService.MAX_ATTEMPTS_CONNECTED : AudioService.MAX_ATTEMPTS_DISCONNECTED)) {
					long delay = connected ? AudioService.FAILURE_RETRY_DELAY_CONNECTED : AudioService.FAILURE_RETRY_DELAY_DISCONNECTED;
					service.restartStreamDelayed(service.playlistSource.getUrl(), delay);
				} else {
					// The failure is reported through the service's own error path as an unknown
					// media error.
					service.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
		} else {
			// The item is rebuilt and broadcast only when the URL changed. The attempts start over,
			// and playback is scheduled either way, with a delay that depends on connectivity.
			if (service.currentItem == null || !url.equals(service.currentItem.getUrl())) {
				// Copies the current item's other fields and replaces only its URL.
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.url = url;
				service.currentItem = builder.build();
				service.updateNowPlaying(service.buildNowPlaying());
				service.broadcastCurrentItem();
			}
			service.resetRetryCount();
			long delay = NetworkUtils.isConnected(service) ? AudioService.START_DELAY_CONNECTED : AudioService.START_DELAY_DISCONNECTED;
			// At this point currentItem always carries url, whether it was rebuilt or not.
			service.startStreamDelayed(service.currentItem.getUrl(), delay);
		}
	}

}
