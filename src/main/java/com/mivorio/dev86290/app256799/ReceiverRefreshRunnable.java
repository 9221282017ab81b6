/*
 * Refreshes the episode screen's status text and download items. A bound player comes first:
 * playing or paused is shown directly. Otherwise the cache service's state for the current URL is
 * shown, and that is also the fallback when no player is bound.
 */
package com.mivorio.dev86290.app256799;

// Receiver that refreshes UI when audio cache/service status changes
    final class ReceiverRefreshRunnable implements Runnable {
        final EpisodeAudioCacheServiceReceiver receiver;

        ReceiverRefreshRunnable(EpisodeAudioCacheServiceReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public final void run() {
            if (receiver.episode.audioService != null) {
                if (receiver.episode.audioService.isPlaying()) {
                    receiver.episode.updateStatusText(DownloadStatus.PLAYING);
                } else if (receiver.episode.audioService.isPaused()) {
                    receiver.episode.updateStatusText(DownloadStatus.PAUSED);
                } else if (receiver.episode.audioCacheService != null) {
                    receiver.episode.updateStatusText(
                            receiver.episode.audioCacheService.getState(receiver.episode.getCurrentUrl())
                    );
                }
            } else if (receiver.episode.audioCacheService != null) {
                receiver.episode.updateStatusText(
                        receiver.episode.audioCacheService.getState(receiver.episode.getCurrentUrl())
                );
            }
            // Download items are updated even when neither service is bound and the status text
            // stays unchanged.
            receiver.episode.updateDownloadItems();
        }
    }
