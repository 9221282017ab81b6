/*
 * Holds the process's analytics objects and checks on every call that they were set up. init must
 * run first. When the static enabled flag is true, it stores the application context, creates the
 * analytics and tracker objects and, on its first run, installs AnalyticsOptOutListener and a
 * default uncaught-exception handler. The track methods return at once while tracker is null or
 * enabled is false, and setListener and setOptOut do the same while analytics is null.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;

/**
 * Process-wide analytics wrapper. Its one instance is held by AnalyticsHolder, and every call goes
 * through getInstance.
 */
public final class AnalyticsTracker {
	private com.google.analytics.tracking.android.ap analytics;
	private com.google.analytics.tracking.android.bn tracker;
	/**
	 * Not assigned anywhere in this class, so it keeps its false value and init creates nothing.
	 */
	private static boolean enabled = false;
	
	Context context;
	
	AnalyticsTracker() {
	}
	
	public static final AnalyticsTracker getInstance() {
		return AnalyticsHolder.instance;
	}
	
	/**
	 * While enabled is false nothing is set up, so tracker stays null and every track call does
	 * nothing.
	 */
	public final void init(Context context) {
		// Read before this.context is assigned below, so only an init that finds no stored context
		// counts as the first run.
		boolean firstRun = this.context == null;
		
		if (context != null) {
			if (enabled) {
				this.context = context.getApplicationContext();
				
				analytics = com.google.analytics.tracking.android.ap.a(context);
				tracker = analytics.a("UA-00000000-0");
				tracker.a(true);
				tracker.b("3.2.9");
			}
		}
		
		// Runs once. this.context is set in the same branch as tracker, so a later init sees it
		// non-null. The current default handler is passed to the new one.
		if (firstRun && tracker != null) {
			// setup opt out handler
			
			setListener(new AnalyticsOptOutListener(this));

			// setup uncaught exception handler
			
			com.google.analytics.tracking.android.v.a().a(300);
			Thread.setDefaultUncaughtExceptionHandler(
					new com.google.analytics.tracking.android.s(tracker, com.google.analytics.tracking.android.v.a(),
							Thread.getDefaultUncaughtExceptionHandler(), this.context));
		}
	}
	
	public final void setListener(com.google.analytics.tracking.android.as listener) {
		if (analytics != null) {
			analytics.a(listener);
		}
	}
	
	public final void trackScreen(String screenName) {
		if (tracker != null && enabled) {
			tracker.c(screenName);
		}
	}
	
	public final void trackEvent(String category, String action, String label, Long value) {
		if (tracker != null && enabled) {
			// A missing label falls back to the package name.
			if (label == null) {
				label = "com.mivorio.dev86290.app256799";
			}
			
			tracker.a(category, action, label, value);
		}
	}
	
	public final void setOptOut(boolean disabled) {
		if (analytics != null) {
			analytics.b(disabled);
		}
	}
	
	public final void sendEmptyEvent() {
		// Category, action and label are empty strings with value 0. The empty label is sent as it
		// is, because only a null label is replaced.
		trackEvent("", "", "", 0L);
	}
}
