// Stand-in for the ad side (ad networks can't be used here): no ad is fetched or shown.
package com.mivorio.dev86290.app256799;

import android.app.Activity;
import android.widget.LinearLayout;

/** Follows a screen's lifecycle for its ad container. */
final class AppLifecycle {
	/** The screen's ad container, or null when it has none. */
	static void init(Activity activity, LinearLayout adContainer) {
	}

	static void start() {
	}

	static void resume(Activity activity) {
	}

	static void pause() {
	}

	static void suspend() {
	}

	static void stop() {
	}

	static void onBackPressed(Activity activity) {
	}
}
