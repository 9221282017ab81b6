/*
 * Static calls the screens make, each forwarding to the single AnalyticsTracker. startSession only
 * tracks the screen, and endSession and stop only send an empty event. setAnalyticsEnabled inverts
 * its flag because the tracker takes an opt-out.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;

/**
 * The screens' analytics calls, over AnalyticsTracker. AnalyticsTracker keeps analytics switched off, so none
 * of these sends anything.
 */
final class Analytics {

	static void init(Context context) {
		AnalyticsTracker.getInstance().init(context);
	}

	static void startSession(Context context, String screenName) {
		trackScreen(context, screenName);
	}

	static void endSession(Context context) {
		AnalyticsTracker.getInstance().sendEmptyEvent();
	}

	static void stop(Context context) {
		endSession(context);
	}

	static void trackScreen(Context context, String screenName) {
		AnalyticsTracker.getInstance().trackScreen(screenName);
	}

	static void trackEvent(String category, String action, String label) {
		// No value is passed; the tracker replaces a null label with the package name.
		AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
	}

	static void logEvent(String category, String action, String label) {
		trackEvent(category, action, label);
	}

	/**
	 * Opting out of analytics.
	 */
	static void setAnalyticsEnabled(Context context, boolean enabled) {
		// For example, enabled true becomes setOptOut(false).
		AnalyticsTracker.getInstance().setOptOut(!enabled);
	}
}
