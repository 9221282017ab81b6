package com.mivorio.dev86290.app256799;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps to offer (ScoredApp) and the history of their use (AppUsage, oldest first), ranked by
 * its strategy: most and most lately used first.
 */
final class AppScorerContext {
	final List apps = new ArrayList();
	final List history = new ArrayList();
	private final RankingStrategy strategy = new AppRankingSorter(this, (byte) 0);

	/** Sorts apps, most wanted first. */
	void rank() {
		strategy.rankApps(apps, history);
	}
}
