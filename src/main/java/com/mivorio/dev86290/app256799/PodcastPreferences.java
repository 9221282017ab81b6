/*
 * Shows the podcast settings screen from an XML preference resource. The static getPlayMode reads
 * the stored play mode from the default shared preferences, so it works without this screen being
 * open.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The podcast's settings: how an episode plays (stream, or download then play).
 */
public class PodcastPreferences extends PreferenceActivity {
	static final String PLAY_MODE = "play_mode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_preferences);
	}

	/**
	 * The chosen play mode; STREAM until one is chosen.
	 */
	static PlayMode getPlayMode(Context context) {
		// The stored string must be the name of a PlayMode constant; any other value makes valueOf
		// throw IllegalArgumentException.
		return PlayMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PLAY_MODE, PlayMode.STREAM.name()));
	}
}
