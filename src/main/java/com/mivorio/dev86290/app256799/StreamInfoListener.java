/*
 * Handles ICY metadata for the stream AudioService is playing. It renames the current item after
 * the song or the station, and counts a missing song title as a failed attempt. It then schedules
 * the next restart of the stream, with a delay set by connectivity and outcome, until the attempt
 * limit is reached. It reads and writes the service's currentItem and attemptCount directly.
 */
package com.mivorio.dev86290.app256799;

final class StreamInfoListener implements IcyMetadataListener {
	final AudioService service;
	
    StreamInfoListener(AudioService service) {
        this.service = service;
    }
    
	@Override
	public final void onMetadata(String songTitle, String stationName) {
		// Connectivity is read once and used for the normal delay, the failure delay and the
		// attempt limit alike.
		boolean connected = NetworkUtils.isConnected(service);
		// The retry delay depends on connectivity and is never shorter than 10 seconds.
		long delay = connected ? AudioService.RETRY_DELAY_CONNECTED : AudioService.RETRY_DELAY_DISCONNECTED;
		if (delay < 10000L) {
			delay = 10000L;
		}
		// A null, empty or "unspecified" song title counts as a failure. A usable station name
		// becomes the item's name, the attempt count goes up, and the failure delay is capped at
		// 60 seconds.
		if (songTitle == null || "".equals(songTitle) || "unspecified".equalsIgnoreCase(songTitle)) {
			if (stationName != null && !"".equals(stationName) && !"unspecified".equalsIgnoreCase(stationName)) {
				if (service.currentItem == null || !stationName.equals(service.currentItem.getTitle())) {
					// The item is rebuilt with the new name and then published, first to the
					// now-playing display and then as a broadcast; nothing is republished when the
					// name already matches.
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.name = stationName;
					service.currentItem = builder.build();
					service.updateNowPlaying(service.buildNowPlaying());
					service.broadcastCurrentItem();
				}
			}
			// Example: with song title "unspecified" and station "Radio X" unlike the current
			// title, the item is renamed "Radio X" and attemptCount goes up by one.
			service.attemptCount++;
			delay = connected ? AudioService.FAILURE_RETRY_DELAY_CONNECTED : AudioService.FAILURE_RETRY_DELAY_DISCONNECTED;
			if (delay > 60000L) {
				delay = 60000L;
			}
		} else {
			if (service.currentItem == null || !songTitle.equals(service.currentItem.getTitle())) {
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.name = songTitle;
				service.currentItem = builder.build();
				service.updateNowPlaying(service.buildNowPlaying());
				service.broadcastCurrentItem();
			}
			// A usable song title resets the retry count.
			service.resetRetryCount();
		}
		// Called on every path, before any restart is scheduled.
		service.clearStreamInfoLoader();
		int tries = connected ? AudioService.MAX_ATTEMPTS_CONNECTED : AudioService.MAX_ATTEMPTS_DISCONNECTED;
		// No restart is scheduled once attemptCount reaches the limit for the current
		// connectivity. onStreamInfoHandled runs in every case.
		if (service.attemptCount < tries) {
			// currentItem's url is read here, so currentItem must be set by this point.
			service.restartStreamDelayed(service.currentItem.getUrl(), delay);
		}
		service.onStreamInfoHandled();
	}

}
