/*
 * Keeps the episode screen in step with download-cache events. LOADED refreshes the download items
 * when the cache file name matches; every other event first checks that its URL extra equals
 * episode.getCurrentUrl(), so events for other tracks are ignored. A finished or already-cached
 * download hides the progress bar, writes a new status to the cache and, with autoplay, asks the
 * audio service to play the shown track. Deletions, cancellations, errors and status changes
 * update the status text and then the download items.
 */
package com.mivorio.dev86290.app256799;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Relays AudioCache broadcasts to the episode screen. Apart from LOADED, only events whose URL
 * equals the shown track's URL are handled.
 */
public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver
{
	final Podcast4795_Episode episode;

	public EpisodeAudioCacheServiceReceiver(Podcast4795_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.LOADED".equals(action))
		{
			// LOADED is filtered by FILENAME rather than by the shown track's URL, so it refreshes
			// the items whatever track is shown.
			final String filename = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILENAME");
			// LOADED matters only for this screen's own cache file.
			if (filename != null && filename.equals("Podcast4795_cache.dat"))
			{
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			final String extraFile = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			// A missing or empty URL never matches, even when the current URL is empty as well.
			if (extraFile != null && extraFile.length() > 0 && extraFile.equals(episode.getCurrentUrl()))
			{
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev86290.app256799.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			final String extraFile = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			if (extraFile != null && extraFile.length() > 0 && extraFile.equals(episode.getCurrentUrl())) {
				// The progress bar is looked up once and kept on the episode; a layout without
				// download_progress leaves it null, and the hide is skipped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadItems();

				// With autoplay, the shown track is played. The service position is stored with
				// the status when the audio service is bound; -1 means unbound, so only the status
				// is stored.
				final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app256799.extra.AUTOPLAY", false);
				if (autoplay) {
					// setPackage limits the play intent to this app.
					Intent playIntent = new Intent("com.mivorio.dev86290.app256799.audio.action.PLAY").setPackage(episode.getPackageName());
					episode.updateStatusText(DownloadStatus.PLAYING);
					// The cache write is skipped when the cache service is unbound or no playlist
					// is loaded, but the status text and the play request still go ahead.
					if (episode.audioCacheService != null && episode.playlist != null) {
						int position = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (position != -1) {
							episode.audioCacheService.putItemWithFlags(extraFile, position, DownloadStatus.PLAYING);
						} else {
							episode.audioCacheService.putItem(extraFile, DownloadStatus.PLAYING);
						}
					}
					// TRACK_INDEX names the playlist entry to play; PLAYER_TYPE 2 is the value
					// EpisodeAudioServiceReceiver requires before player events drive this
					// screen's controls.
					playIntent.putExtra("com.mivorio.dev86290.app256799.extra.TRACK_INDEX", episode.trackIndex);
					playIntent.putExtra("com.mivorio.dev86290.app256799.extra.PLAYER_TYPE", 2);
					episode.startAudioService(playIntent);
				} else {
					// Without autoplay, the same cache write happens with DOWNLOADED, so the
					// stored status still records the finished file.
					episode.updateStatusText(DownloadStatus.DOWNLOADED);
					if (episode.audioCacheService != null && episode.playlist != null) {
						int position = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (position != -1) {
							episode.audioCacheService.putItemWithFlags(extraFile, position, DownloadStatus.DOWNLOADED);
						} else {
							episode.audioCacheService.putItem(extraFile, DownloadStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.DELETED".equals(action))
		{
			final String extraFile = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			if (extraFile != null && extraFile.length() > 0 && extraFile.equals(episode.getCurrentUrl()))
			{
				episode.setStatusText(context.getString(R.string.status_deleted));
				// Without a handler, the deleted text stays until another event changes the
				// status.
				if (episode.handler != null) {
					// status_deleted stays up for 4500 ms before ReceiverRefreshRunnable runs.
					episode.handler.postDelayed(new ReceiverRefreshRunnable(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.CANCELLED".equals(action))
		{
			final String extraFile = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			if (extraFile != null && extraFile.length() > 0 && extraFile.equals(episode.getCurrentUrl()))
			{
				episode.updateStatusText(DownloadStatus.CANCELLED);
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.ERROR".equals(action))
		{
			final String extraFile = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			if (extraFile != null && extraFile.length() > 0 && extraFile.equals(episode.getCurrentUrl()))
			{
				final String error = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.ERROR_MESSAGE");
				// A non-empty message is shown after an "Error: " prefix; otherwise the generic
				// error word is shown, and in both cases the download items are refreshed.
				if (error != null && error.length() > 0)
				{
					episode.setStatusText("Error: " + error);
				} else
				{
					episode.updateStatusText(DownloadStatus.ERROR);
				}
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app256799.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// STATUS_CHANGE carries the URL in FILE, not FROM_URI.
			final String extraFile = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILE");
			if (extraFile != null && extraFile.length() > 0 && extraFile.equals(episode.getCurrentUrl()))
			{
				// A missing STATUS extra leaves the screen unchanged.
				String statusName = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.STATUS");
				if (statusName != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// DownloadStatus constant.
					DownloadStatus status = DownloadStatus.valueOf(statusName);
					episode.updateStatusText(status);
					episode.updateDownloadItems();
				}
			}
		}
	}
}
