/*
 * Wraps one MediaPlayer for one track. AudioService creates it, calls prepare once and releases it
 * when leaving the track, then builds a new one for the next. Preparation is asynchronous:
 * onPrepared sets prepared and forwards to the service, while completion and errors go straight to
 * the service.
 */
package com.mivorio.dev86290.app256799;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The MediaPlayer of AudioService, knowing whether it is prepared and whether it plays a live
 * stream, which can't seek.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener {
	final MediaPlayer mediaPlayer = new MediaPlayer();
	private final AudioService service;
	private boolean prepared;
	private boolean live;

	AudioPlayer(AudioService service) {
		this.service = service;
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(service);
		mediaPlayer.setOnErrorListener(service);
	}

	/**
	 * Starts preparing the source; the service hears when it is ready.
	 */
	void prepare(String source, boolean live) throws IOException {
		this.live = live;
		mediaPlayer.setDataSource(source);
		mediaPlayer.prepareAsync();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		service.onPrepared(mp);
	}

	boolean isPrepared() {
		return prepared;
	}

	boolean supports(PlayerCommand command) {
		// The command itself is not looked at: every command counts as supported once the player
		// is prepared and not live.
		return prepared && !live;
	}

	void seekTo(int ms) {
		mediaPlayer.seekTo(ms);
	}

	int getPosition() {
		// Until the player is prepared, 0 is returned without asking MediaPlayer.
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	int getDuration() {
		return (prepared && !live) ? mediaPlayer.getDuration() : 0;
	}

	void release() {
		prepared = false;
		mediaPlayer.release();
	}
}
