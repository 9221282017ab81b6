// Stand-in for a Google Analytics class (the service can't be used here); the app keeps analytics off, and nothing is ever sent.
package com.google.analytics.tracking.android;

/** A tracker; every hit is dropped. */
public class bn {
	/** Anonymises the client address. */
	public void a(boolean anonymize) {
	}

	/** Sets the app version. */
	public void b(String version) {
	}

	/** A screen view. */
	public void c(String screenName) {
	}

	/** An event. */
	public void a(String category, String action, String label, Long value) {
	}
}
