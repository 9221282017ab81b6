/*
 * Pairs an app's resolve info with a mutable weight that a ranking sets, and orders apps by that
 * weight.
 */
package com.mivorio.dev86290.app256799;

import android.content.pm.ResolveInfo;

/**
 * An app that can be offered and its weight from the usage history; higher weights sort first.
 */
final class ScoredApp implements Comparable {
	final ResolveInfo resolveInfo;
	float weight;

	ScoredApp(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	@Override
	public final int compareTo(Object other) {
		// The arguments are reversed relative to natural order, so weights 2 and 5 sort as 5, 2.
		return Float.compare(((ScoredApp) other).weight, weight);
	}
}
