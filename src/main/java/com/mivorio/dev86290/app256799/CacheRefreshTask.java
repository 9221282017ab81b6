/*
 * Background pass that reconciles the cache service's per-URL records with the activity's playlist
 * and the player. For each track it writes false to a downloaded record when storage is unmounted
 * or the cached file is gone. It also starts queued auto-downloads for remote tracks, moves
 * playing, streaming or paused records of non-current tracks to STOPPED, and stamps the current
 * track with the player's live state. The Boolean result tells onPostExecute whether to refresh
 * the list adapter. Without an audio service, only the downloaded-file check runs.
 */
package com.mivorio.dev86290.app256799;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

    final class CacheRefreshTask extends AsyncTask {
        final Podcast4795 podcast;

        public CacheRefreshTask(Podcast4795 activity) {
            this.podcast = activity;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            DownloadStatus status;
            boolean modified = false;
            if (podcast.playlist != null && podcast.audioCacheService != null) {
                String state = Environment.getExternalStorageState();
                // Read-only media counts as mounted, so existing files can still be checked; the
                // separate FileUtils result gates only new downloads.
                boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
                boolean storageWritable = FileUtils.isStorageMounted();
                if (podcast.audioService != null) {
                    boolean playlistPlaying = podcast.playlist.matches(podcast.audioService.getPlaylist());
                    // When this playlist is not the one playing, tracks are compared against
                    // AudioItem.empty() instead of the service's current item.
                    AudioItem currentTrack = (playlistPlaying) ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                    int count = podcast.playlist.size();

                    // Cancellation is checked before each track, so a cancelled task stops
                    // mid-list; records already written stay changed.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = podcast.playlist.getItem(i);
                        if (track != null) {
                            String url = track.getUrl();
                            boolean isCurrentTrack = track.isSameAs(currentTrack);
                            if (podcast.audioCacheService.hasItem(url)) {
                                CacheItem cacheItem = podcast.audioCacheService.getCacheItem(url);
                                if (cacheItem.isDownloaded()) {
                                    // A record marked downloaded is reset when external storage is
                                    // absent or the activity cannot find the cached file.
                                    if (!externalStorageMounted || !podcast.isCachedFileAvailable(url)) {
                                        podcast.audioCacheService.putBoolean(url, false);
                                        modified = true;
                                    }
                                }
                                status = cacheItem.getStatus();
                                // Queued items start only when storage is writable and the track
                                // is auto-download and not local; starting a download leaves
                                // modified unchanged.
                                if (storageWritable && status == DownloadStatus.QUEUED) {
                                    if (track.isAutoDownload() && !track.isLocal()) {
                                        podcast.audioCacheService.download(track.getUrl(), false, false);
                                    }
                                } else if ((status == DownloadStatus.PLAYING || status == DownloadStatus.STREAMING || status == DownloadStatus.PAUSED) && (!playlistPlaying || !isCurrentTrack)) {
                                    // A playing, streaming or paused record whose track is not the
                                    // current one of the playing playlist is reset to STOPPED.
                                    podcast.audioCacheService.putItem(url, DownloadStatus.STOPPED);
                                    modified = true;
                                }
                            }
                            // This runs whether or not the cache already had a record for the URL.
                            if (playlistPlaying && isCurrentTrack) {
                                // Streaming is tested inside playing, so a streaming track is
                                // stored as STREAMING, not PLAYING; a stopped player writes
                                // nothing.
                                if (podcast.audioService.isPlaying()) {
                                    if (podcast.audioService.isStreaming()) {
                                        podcast.audioCacheService.putItem(url, DownloadStatus.STREAMING);
                                        modified = true;
                                    } else {
                                        podcast.audioCacheService.putItem(url, DownloadStatus.PLAYING);
                                        modified = true;
                                    }
                                } else if (podcast.audioService.isPaused()) {
                                    podcast.audioCacheService.putItem(url, DownloadStatus.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no player bound, playback states in the cache are left untouched.
                    int count = podcast.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = podcast.playlist.getItem(i);
                        if (track != null) {
                            String url = track.getUrl();
                            if (podcast.audioCacheService.hasItem(url) && podcast.audioCacheService.getCacheItem(url).isDownloaded()
                                    && (!externalStorageMounted || !podcast.isCachedFileAvailable(url))) {
                                podcast.audioCacheService.putBoolean(url, false);
                                modified = true;
                            }
                        }
                    }
                }
            }
            return new Boolean(modified);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean modified = (Boolean) result;
            // A cancelled task never refreshes the adapter, even if records were already changed.
            if (!this.isCancelled()) {
                if (modified) {
                    // The adapter is cast to BaseAdapter to call notifyDataSetChanged; a null
                    // adapter skips the refresh.
                    BaseAdapter ba = (BaseAdapter) podcast.getListAdapter();
                    if (ba != null) {
                        ba.notifyDataSetChanged();
                    }
                }
            }
        }
    }
