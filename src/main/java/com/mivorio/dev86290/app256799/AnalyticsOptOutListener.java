/*
 * Turns the analytics library's opt-out callback into the app's analytics-enabled setting for the
 * owner's context.
 */
package com.mivorio.dev86290.app256799;

final class AnalyticsOptOutListener implements com.google.analytics.tracking.android.as {
	final AnalyticsTracker owner;
	
	AnalyticsOptOutListener(final AnalyticsTracker owner) {
		this.owner = owner;
	}

	@Override
	public final void a(boolean disabled) {
		// Inverted: disabled true stores enabled false.
		Analytics.setAnalyticsEnabled(owner.context, !disabled);
	}
}
