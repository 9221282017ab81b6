/*
 * Plays soundboard sounds as an AudioService subclass by turning incoming intents into playback
 * calls. onStartCommand matches the intent's action against the soundboard action strings and
 * sends it to the inherited playback methods. onPlay restarts a sound that is already playing, and
 * onPrepared marks playback as started once the media player is ready. The lifecycle hooks and
 * both notification methods are empty, so the service shows no notification.
 */
package com.mivorio.dev86290.app256799;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {


	@Override
	protected final void onComplete() {
	}

	@Override
	protected final void onRelease() {
	}

	@Override
	protected final void onPause() {
	}

	@Override
	protected final void onResume() {
	}

	@Override
	final int getServiceType() {
		return 1;
	}

	@Override
	final int getServiceMode() {
		return 2;
	}

	@Override
	final void requestAudioFocus() {
		// Asks only when focus is not already held and a helper exists; focusState changes only
		// when the request is granted, so a refused request is tried again on the next call.
		if (focusState != FocusState.Focused && audioFocusHelper != null) {
			if(audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
				focusState = FocusState.Focused;
			}
		}
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev86290.app256799.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev86290.app256799.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev86290.app256799.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev86290.app256799.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev86290.app256799.soundboard.action.REWIND";
	}

	@Override protected final void showNotification(String text) {
		// No Impl
	}

	@Override protected final void showNotificationWithTime(String text, long when) {
		// No Impl
	}

	@Override public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override final void onPlay(Intent intent) {
		// Restart the sound from the beginning if it is already playing
		if (playerState == PlayerState.Playing && player != null && player.supports(PlayerCommand.SEEK_TO))
			player.seekTo(0);
		// Playback itself is left to AudioService, after the optional rewind above.
		super.onPlay(intent);
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// An action that matches none of the branches is ignored; the URL action has no getter, so
		// it is compared as a literal.
		final String action = intent.getAction();

		if (action.equals(getPlayAction())) {
			onPlay(intent);
		}

		else if (action.equals(getPauseAction())) {
			pausePlayback();
		}

		else if (action.equals(getSkipAction())) {
			skipPlayback();
		}

		else if (action.equals(getStopAction())) {
			stopPlayback();
		}

		else if (action.equals(getRewindAction())) {
			rewindPlayback();
		}

		else if (action.equals("com.mivorio.dev86290.app256799.soundboard.action.URL")) {
			playUrl(intent);
		}

		// START_NOT_STICKY tells the system not to recreate the service after killing it while no
		// start commands are pending.
		return START_NOT_STICKY;
	}

	@Override public void onPrepared(MediaPlayer mp) {
		// Runs once the MediaPlayer has finished preparing; for a title of "Kick" the status text
		// becomes "Kick (playing)".
		setPlayerState(PlayerState.Playing);

		setStatusText(getCurrentTitle() + " (playing)");
		onPlaybackStarted();
	}
}
