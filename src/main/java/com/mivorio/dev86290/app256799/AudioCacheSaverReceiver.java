/*
 * Handles the saver's SAVED, CANCELLED and ERROR broadcasts on the main thread for
 * AudioCacheService. A load asked for during a save waits in pendingFile. Each outcome reports
 * itself, clears saving and savingFile, and only then starts that queued load.
 */
package com.mivorio.dev86290.app256799;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from the cache saver. Only a result whose filename equals savingFile is acted
 * on.
 */
public class AudioCacheSaverReceiver
extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService svc) {
        super();
        this.service = svc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app256799.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");
            // A result for any other file, or one without a filename, belongs to no running save
            // and is ignored.
            if (filename == null || !filename.equals(this.service.savingFile)) {
                return;
            }
            this.service.broadcastSaved(filename);
            this.service.saving = false;
            this.service.savingFile = "";
            // Every outcome, whether saved, cancelled or failed, ends the save first and then
            // starts any queued load. savingFile is already clear at that point.
            if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                this.service.loadCache(this.service.pendingFile);
                // pendingFile is cleared here as well, in case loadCache returned early because
                // that file was already loading, so the request is not repeated later.
                this.service.pendingFile = "";
            }
        } else if ("com.mivorio.dev86290.app256799.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");
            if (filename == null || !filename.equals(this.service.savingFile)) {
                return;
            }
            this.service.broadcastCancelled(filename);
            this.service.saving = false;
            this.service.savingFile = "";
            // The CANCELLED and ERROR branches repeat the SAVED steps, so a queued load still
            // starts when the save does not complete.
            if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                this.service.loadCache(this.service.pendingFile);
                this.service.pendingFile = "";
            }
        } else if ("com.mivorio.dev86290.app256799.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");
            if (filename == null || !filename.equals(this.service.savingFile)) {
                return;
            }
            // Unlike the other outcomes, broadcastError carries no filename.
            this.service.broadcastError();
            this.service.saving = false;
            this.service.savingFile = "";
            if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                this.service.loadCache(this.service.pendingFile);
                this.service.pendingFile = "";
            }
        }
    }
}
