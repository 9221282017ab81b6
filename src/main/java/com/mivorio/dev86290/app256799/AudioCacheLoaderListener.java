/*
 * Forwards each cache state change to the receiver's service, first as a broadcast and then to the
 * service's listener if one is set.
 */
package com.mivorio.dev86290.app256799;

final class AudioCacheLoaderListener implements CacheListener {
	
	final AudioCacheLoaderReceiver receiver;

	AudioCacheLoaderListener(final AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void onStateChanged(String url, DownloadStatus state) {
		receiver.service.broadcastStatusChange(url, state);
		if (receiver.service.listener != null) {
			receiver.service.listener.onStateChanged(url, state);
		}
	}
	
}
