// Stand-in for a Google Analytics class (the service can't be used here); the app keeps analytics off, and nothing is ever sent.
package com.google.analytics.tracking.android;

import android.content.Context;

/** The analytics entry point: hands out trackers and takes the opt-out flag. */
public class ap {
	private static ap instance;

	public static ap a(Context context) {
		if (instance == null) instance = new ap();
		return instance;
	}

	/** A tracker for the given property id. */
	public bn a(String trackingId) {
		return new bn();
	}

	/** Takes the listener of the opt-out flag; with analytics off it is never told. */
	public void a(as listener) {
	}

	/** Sets the opt-out flag. */
	public void b(boolean optOut) {
	}
}
