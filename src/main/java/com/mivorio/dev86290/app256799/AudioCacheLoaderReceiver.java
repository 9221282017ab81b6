/*
 * Handles the loader's LOADED, CANCELLED and ERROR broadcasts on the main thread and writes the
 * owning AudioCacheService's fields directly. Each branch first checks the filename against
 * loadingFile. It then reports the outcome through the service's own broadcasts and clears loading
 * and loadingFile, which leaves the service free to start another load.
 */
package com.mivorio.dev86290.app256799;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from the cache loader. A result for any file other than loadingFile is ignored,
 * so a stale or repeated broadcast changes nothing.
 */
public class AudioCacheLoaderReceiver
extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService svc) {
        super();
        this.service = svc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app256799.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");
            // A null filename, sent when the load request carried none, never matches and is never
            // applied.
            if (filename == null || !filename.equals(this.service.loadingFile)) {
                return;
            }
            this.service.loadedFile = filename;
            // The received map replaces the current one entirely. The listener set up in onCreate
            // stays on the old map, so the new map gets one of its own below.
            this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app256799.extra.AUDIO_CACHE");
            // A file that was also queued as pending is dropped from the queue, so the saver
            // receiver does not load it again after its next save.
            if (this.service.loadedFile.equals(this.service.pendingFile)) {
                this.service.pendingFile = "";
            }
            this.service.cache.addListener(new AudioCacheLoaderListener(this));
            // cache and loadedFile are set before this broadcast goes out, so its receivers find
            // the new map in place.
            this.service.broadcastLoaded(filename);
            this.service.loading = false;
            this.service.loadingFile = "";
        } else if ("com.mivorio.dev86290.app256799.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");
            if (filename == null || !filename.equals(this.service.loadingFile)) {
                return;
            }
            // A cancel or an error leaves cache and loadedFile as they were.
            this.service.broadcastCancelled(filename);
            this.service.loading = false;
            this.service.loadingFile = "";
        } else if ("com.mivorio.dev86290.app256799.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");
            if (filename == null || !filename.equals(this.service.loadingFile)) {
                return;
            }
            this.service.broadcastError();
            this.service.loading = false;
            this.service.loadingFile = "";
        }
    }
}
