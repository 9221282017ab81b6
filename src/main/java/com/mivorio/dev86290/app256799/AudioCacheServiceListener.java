/*
 * Relays each cache state change to a service broadcast and then, when present, to the service's
 * own listener.
 */
package com.mivorio.dev86290.app256799;

final class AudioCacheServiceListener implements CacheListener {
	final AudioCacheService service;

	AudioCacheServiceListener(final AudioCacheService service) {
		this.service = service;
	}

	@Override
	public final void onStateChanged(String url, DownloadStatus state) {
		service.broadcastStatusChange(url, state);
		if (service.listener != null) {
			service.listener.onStateChanged(url, state);
		}
	}
	
}
