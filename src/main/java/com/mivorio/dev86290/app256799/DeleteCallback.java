/*
 * Reports the outcome of deleting a cached file back to the owning service.
 */
package com.mivorio.dev86290.app256799;

final class DeleteCallback implements FileDeleteCallback {
	final AudioCacheService service;
	final String key;
	final String filePath;
	
    DeleteCallback(final AudioCacheService service, String key, String filePath) {
        this.service = service;
        this.key = key;
        this.filePath = filePath;
    }
    
	@Override
	public final void onDeleteResult(boolean result) {
		// On success, the key's boolean is cleared and its status set to READY before the deletion
		// is broadcast. On failure, only an error naming the path is sent.
		if (result) {
			service.cache.putBoolean(key, false);
			service.cache.putItem(key, DownloadStatus.READY);
			service.broadcastDeleted(key, filePath);
		} else {
			service.broadcastErrorMessage(key, "Unable to delete file: '" + filePath + "'");
		}
	}
	
}
