/*
 * Keeps the AudioCacheService's cache in step with the downloader: DOWNLOADING, DOWNLOADED,
 * CANCELLED and ERROR broadcasts set the matching state on the cached item and, except for a
 * cancel, the service sends its own broadcast. Every branch first checks that the source URI is
 * present, non-empty and already held by the cache, so this receiver never adds items.
 */
package com.mivorio.dev86290.app256799;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps downloader broadcasts onto cache item states. Uris the cache does not hold are ignored.
 */
public class FileDownloaderReceiver
extends BroadcastReceiver {
    /**
     * The service whose cache and broadcast methods every branch uses.
     */
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService svc) {
        super();
        this.service = svc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This test stands apart from the chain below. Each intent carries one action, so only one
        // branch runs.
        if ("com.mivorio.dev86290.app256799.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
            // Only an item the cache already holds is moved to DOWNLOADING.
            if (uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {
                // toPath is passed on as read, null when the extra is absent.
                String toPath = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.TO_PATH");
                // The state is stored before the service announces it.
                this.service.cache.putItem(uri, DownloadStatus.DOWNLOADING);
                this.service.broadcastDownloading(uri, toPath);
            }
        }
        if ("com.mivorio.dev86290.app256799.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
            // Unknown or missing URIs end handling here, before anything is stored or sent.
            if (uri == null || uri.length() <= 0 || !this.service.cache.hasItem(uri)) {
                return;
            }
            String toPath = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.TO_PATH");
            // Setting true here is the counterpart of putBoolean(uri, false) in deleteAudio for a
            // file that no longer exists.
            this.service.cache.putBoolean(uri, true);
            this.service.cache.putItem(uri, DownloadStatus.DOWNLOADED);
            // An intent without the AUTOPLAY extra counts as false.
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", false);
            this.service.broadcastDownloaded(uri, toPath, autoplay);
        } else if ("com.mivorio.dev86290.app256799.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
            if (uri == null || uri.length() <= 0 || !this.service.cache.hasItem(uri)) {
                return;
            }
            // A cancel only updates the state. No AudioCache broadcast is sent for it.
            this.service.cache.putItem(uri, DownloadStatus.CANCELLED);
        } else if ("com.mivorio.dev86290.app256799.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
            if (uri == null || uri.length() <= 0 || !this.service.cache.hasItem(uri)) {
                return;
            }
            // The item becomes ERROR, and an error broadcast goes out whether or not the
            // downloader supplied a message.
            this.service.cache.putItem(uri, DownloadStatus.ERROR);
            // The downloader's message is sent on when it is non-empty; otherwise the generic
            // error broadcast goes out.
            String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0) {
                this.service.broadcastFileError(errorMessage);
            } else {
                this.service.broadcastError();
            }
        }
    }
}
