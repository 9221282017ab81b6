/*
 * Wraps the system AudioManager for one caller, requesting and abandoning music-stream focus. It
 * translates the system's focus-change codes into gain and loss calls on the given callback.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager audioManager;
	AudioFocusCallback callback;
	
	public AudioFocusHelper(Context context, AudioFocusCallback callback) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.callback = callback;
	}
	
	/**
	 * True only when the result is AudioManager.AUDIOFOCUS_REQUEST_GRANTED.
	 */
	public final boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}
	
	public final boolean requestFocus(int durationHint) {
		// Asks for music-stream focus with the caller's duration hint and returns true only if it
		// is granted at once.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		// With no callback set, every change is dropped.
		if (callback != null) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				callback.onFocusGained();
				break;
			// Permanent and transient loss both report canDuck false. Any other code, such as the
			// transient gain variants, is ignored.
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				callback.onFocusLost(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				callback.onFocusLost(true);
				break;
			default:
			}
		}
	}
}
