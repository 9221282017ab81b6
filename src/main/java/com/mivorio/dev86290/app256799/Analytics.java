package com.mivorio.dev86290.app256799;

import android.content.Context;

/**
 * The screens' analytics calls, over Analytics2. Analytics2 keeps analytics switched off, so none
 * of these sends anything.
 */
final class Analytics {

	static void init(Context context) {
		Analytics2.getInstance().init(context);
	}

	static void startSession(Context context, String screenName) {
		trackScreen(context, screenName);
	}

	static void endSession(Context context) {
		Analytics2.getInstance().sendEmptyEvent();
	}

	static void stop(Context context) {
		endSession(context);
	}

	static void trackScreen(Context context, String screenName) {
		Analytics2.getInstance().trackScreen(screenName);
	}

	static void trackEvent(String category, String action, String label) {
		Analytics2.getInstance().trackEvent(category, action, label, null);
	}

	static void logEvent(String category, String action, String label) {
		trackEvent(category, action, label);
	}

	/**
	 * Opting out of analytics.
	 */
	static void setAnalyticsEnabled(Context context, boolean enabled) {
		Analytics2.getInstance().setOptOut(!enabled);
	}
}
