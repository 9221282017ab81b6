// Stand-in for a Google Analytics class (the service can't be used here); the app keeps analytics off, and nothing is ever sent.
package com.google.analytics.tracking.android;

/** Dispatches the queued hits. */
public class v {
	private static final v instance = new v();

	public static v a() {
		return instance;
	}

	/** Sets the dispatch period in seconds. */
	public void a(int seconds) {
	}
}
