// Stand-in for a Google Analytics class (the service can't be used here); the app keeps analytics off, and nothing is ever sent.
package com.google.analytics.tracking.android;

/** Told the opt-out flag. */
public interface as {
	void a(boolean optOut);
}
