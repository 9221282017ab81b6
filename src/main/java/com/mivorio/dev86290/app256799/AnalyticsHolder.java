package com.mivorio.dev86290.app256799;

/**
 * Holds the AnalyticsTracker singleton, created when this class is first loaded.
 */
final class AnalyticsHolder {
	public static final AnalyticsTracker instance = new AnalyticsTracker();
}
