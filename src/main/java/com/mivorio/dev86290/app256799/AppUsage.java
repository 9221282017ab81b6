/*
 * An immutable pair: an activity's component name and the weight its use carries in the ranking.
 */
package com.mivorio.dev86290.app256799;

import android.content.ComponentName;

/**
 * One use of an app's activity, with its weight in the ranking.
 */
final class AppUsage {
	final ComponentName activity;
	final float weight;

	AppUsage(ComponentName activity, float weight) {
		this.activity = activity;
		this.weight = weight;
	}
}
