/*
 * Maps AudioService broadcasts onto the episode screen's controls. State changes drive the
 * play/pause buttons, the blinking, the seek bar and the status text only when they concern the
 * shown track under player type 2; any other state change resets the controls. Position changes
 * for the shown track move the seek bar and are saved in the cache, a track change loads the new
 * index, and errors are shown only while the audio service is bound.
 */
package com.mivorio.dev86290.app256799;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays AudioService broadcasts (state, position, track change, error) to the episode screen.
 */
public class EpisodeAudioServiceReceiver extends BroadcastReceiver {

	final Podcast4795_Episode episode;
	
	public EpisodeAudioServiceReceiver(Podcast4795_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app256799.broadcast.STATE_CHANGED".equals(action)) {
			final String stateName = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.STATE");
			// A missing PLAYER_TYPE reads as 0, so such a state change always resets the controls.
			final int playerType = intent.getIntExtra("com.mivorio.dev86290.app256799.extra.PLAYER_TYPE", 0);
			final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev86290.app256799.extra.CURRENT_ITEM");
			
			// Controls follow the player only for player type 2 and when the playlist's current
			// track is the shown one, same index and same item. Any other event resets them.
			if (playerType != 2 ||
					episode.playlist == null ||
					currentItem == null ||
					episode.playlist.getCurrentIndex() != episode.trackIndex ||
					!currentItem.isSameAs(episode.playlist.getCurrentItem())) 
			{	
				// Not this player's current track: reset the controls
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopBlinking();
			} else {
				// valueOf throws for a null or unknown state name.
				final PlayerState state = PlayerState.valueOf(stateName);

				// The buttons get true only for Playing; Paused, Stopped and Preparing all pass
				// false.
				episode.updatePlayPauseButtons(state == PlayerState.Playing);

				if (state == PlayerState.Playing) {
					episode.updateSeekBar();
					episode.stopBlinking();
					episode.updateStatusText(episode.resolveStatus(episode.getCurrentUrl(), DownloadStatus.PLAYING));
				} else if (state == PlayerState.Paused) {
					// A paused track keeps blinking until a later Playing, Stopped or Preparing
					// event, or a reset, calls stopBlinking.
					episode.startBlinking();
					episode.updateStatusText(DownloadStatus.PAUSED);
				} else if (state == PlayerState.Stopped) {
					episode.resetProgress();
					episode.stopBlinking();
					episode.updateStatusText(episode.resolveStatus(episode.getCurrentUrl(), DownloadStatus.STOPPED));
				} else if (state == PlayerState.Preparing) {
					episode.stopBlinking();
					if (episode.playlist != null) {
						AudioItem currentAudioItem = episode.playlist.getItem(episode.trackIndex);
						// The buffering text is shown only for a remote item that the cache has
						// not loaded, or when no cache service is bound to ask; a local or cached
						// item keeps its current text.
						if (currentAudioItem != null && currentAudioItem.isRemote() && 
								(episode.audioCacheService == null || !episode.audioCacheService.isLoaded(currentAudioItem.getUrl())))
						{
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}
				// The goto-current item is re-evaluated only when playback starts.
				if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
					episode.updateGotoCurrentItem();
				}
			}
		} else if ("com.mivorio.dev86290.app256799.broadcast.POSITION_CHANGED".equals(action)) {
			// Here the track's URL comes from FILE, and only positions for the shown track are
			// used.
			final String extraFile = intent.getStringExtra("com.mivorio.dev86290.app256799.extra.FILE");
			if (episode.isCurrentTrack(extraFile)) {
				// Position is in ms. It is also stored in the cache so cache-based refreshes show
				// it later.
				final int position = intent.getIntExtra("com.mivorio.dev86290.app256799.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormat.formatTime(position));
				}
				if (episode.audioCacheService != null) {
					// The cache write does not depend on the seek bar, so the position is saved
					// even when no seek bar is shown.
					episode.audioCacheService.putInt(extraFile, position);
				}
			}
		} else if ("com.mivorio.dev86290.app256799.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// ignored
		} else if ("com.mivorio.dev86290.app256799.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing TRACK_INDEX reads as -1, which is passed to loadTrack whenever the shown
			// index is not -1.
			int trackIndex = intent.getIntExtra("com.mivorio.dev86290.app256799.extra.TRACK_INDEX", -1);
			// Reloads only when the index differs from the shown one.
			if (trackIndex != episode.trackIndex) {
				episode.loadTrack(trackIndex);
			}
		} else if ("com.mivorio.dev86290.app256799.broadcast.ERROR".equals(action)) {
			// Errors are shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.updateStatusText(DownloadStatus.ERROR);
			}
		}		
	}
}
