package com.mivorio.dev86290.app256799;

/**
 * Holds the Analytics2 singleton, created when this class is first loaded.
 */
final class AnalyticsHolder {
	public static final Analytics2 instance = new Analytics2();
}
