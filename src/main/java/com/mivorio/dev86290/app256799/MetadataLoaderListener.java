/*
 * Applies loaded track metadata to the AudioService: the current item is rebuilt with the loaded
 * title as its name, then now-playing is refreshed and the item broadcast.
 */
package com.mivorio.dev86290.app256799;

final class MetadataLoaderListener implements TrackMetadataListener {
	final AudioService service;
	
    MetadataLoaderListener(AudioService service) {
        this.service = service;
    }
    
	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		// The loaded title becomes the item's name. An empty result changes nothing, and
		// onMetadataHandled runs either way.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
			builder.name = metadata.getTitle();
			service.currentItem = builder.build();
			service.updateNowPlaying(service.buildNowPlaying());
			service.broadcastCurrentItem();
		}
		service.onMetadataHandled();
	}

}
