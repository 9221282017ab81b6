/*
 * Binds the podcast list screen to the audio cache service. On connect it stores the service,
 * marks it bound, selects the shared cache file, gives the cache to the list adapter and refreshes
 * the UI. On disconnect it clears the bound flag and cache state and detaches the adapter.
 */
package com.mivorio.dev86290.app256799;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final Podcast4795 podcast;

    AudioCacheServiceConnection(Podcast4795 activity) {
        super();
        this.podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheServiceBound = true;
        podcast.audioCacheService.selectAudio("Podcast4795_cache.dat");
        // Repeat mode is reapplied only when the audio service is also bound and playing this
        // activity's playlist; AudioServiceConnection sets it when it binds second.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.matches(podcast.audioService.getPlaylist()))
            podcast.audioService.setRepeatMode(Podcast4795.getRepeatMode());
        PlaylistAdapter pa = (PlaylistAdapter)podcast.getListAdapter();
        if (pa != null) pa.setCacheStore(podcast.audioCacheService);
        Podcast4795.refreshUi(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        podcast.cacheServiceBound = false;
        Podcast4795.clearCacheState(podcast);
        PlaylistAdapter pa = (PlaylistAdapter)podcast.getListAdapter();
        if (pa != null) pa.setCacheStore(null);
    }
}
