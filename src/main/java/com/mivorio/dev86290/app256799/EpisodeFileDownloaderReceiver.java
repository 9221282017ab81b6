/*
 * Updates one episode screen from the downloader's PROGRESS, CANCELLED and ERROR broadcasts,
 * acting only when the broadcast's source URI equals the episode's current URL. Each branch sets
 * the status text, then shows, fills or hides the progress bar, and ends with updateDownloadItems.
 * The bar is looked up on first need and kept in the episode's downloadProgress field, which this
 * receiver and the episode share.
 */
package com.mivorio.dev86290.app256799;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows download progress, cancellation and errors for the shown track's URL. Broadcasts for other
 * URLs are ignored.
 */
public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * The screen all updates go to; its getCurrentUrl decides which broadcasts count.
	 */
	final Podcast4795_Episode episode;

	public EpisodeFileDownloaderReceiver(Podcast4795_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app256799.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String extraFile = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			// The check is repeated in each branch, so a broadcast for another download leaves
			// this screen's text and bar untouched.
			if (extraFile != null && extraFile.length() > 0 && extraFile.equals(episode.getCurrentUrl())) {
				final long progress = intent.getLongExtra("com.mivorio.dev86290.app256799.extra.PROGRESS_BYTES", 0);
				final long total = intent.getLongExtra("com.mivorio.dev86290.app256799.extra.TOTAL_BYTES", 0);
				// A total of 0 means the size is unknown, so only the bytes so far are shown and
				// the bar is left as it was.
				if (total > 0) {
					episode.setStatusText("Downloading " + TimeFormat.formatSizeProgress(progress, total, episode.getString(R.string.progress_size_format_string)));
					// Byte counts are long but ProgressBar takes int, so both pass through
					// scaleProgress.
					final int progressScaled = TimeFormat.scaleProgress(progress);
					final int totalScaled = TimeFormat.scaleProgress(total);
					// The view is found once and cached; if the layout has no such view it stays
					// null and the bar steps are skipped.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(totalScaled);
						episode.downloadProgress.setProgress(progressScaled);
						// The bar hides once progress reaches the total.
						episode.downloadProgress.setVisibility(progressScaled < totalScaled ? View.VISIBLE : View.GONE);
					}
				} else {
					// Indeterminate size
					episode.setStatusText("Downloading " + TimeFormat.formatSize(progress, "%.1f %s"));
				}
				// Runs for known and unknown sizes alike, after the text has been set.
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app256799.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String extraFile = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			if (extraFile != null && extraFile.length() > 0 && extraFile.equals(episode.getCurrentUrl())) {
				episode.updateStatusText(DownloadStatus.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app256799.FileDownloader.broadcast.ERROR".equals(action)) {
			final String extraFile = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FROM_URI");
			if (extraFile != null && extraFile.length() > 0 && extraFile.equals(episode.getCurrentUrl())) {
				final String error = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic ERROR status text.
				if (error != null && error.length() > 0) {
					episode.setStatusText("Error: " + error);
				} else {
					episode.updateStatusText(DownloadStatus.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadItems();
			}
		}
	}
}
