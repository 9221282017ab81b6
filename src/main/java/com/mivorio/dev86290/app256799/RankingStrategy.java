/*
 * A single method that returns nothing, so its result is the order it leaves in appsToRank.
 */
package com.mivorio.dev86290.app256799;

import java.util.List;

/**
 * Orders apps (ScoredApp) by a history of their use (AppUsage, oldest first).
 */
interface RankingStrategy {
	void rankApps(List appsToRank, List usageHistory);
}
