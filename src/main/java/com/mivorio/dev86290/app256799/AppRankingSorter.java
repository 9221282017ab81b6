/*
 * Scores a list of ScoredApp entries from a usage history and sorts it. Weights are zeroed and
 * each entry is indexed by package name. The history is then read from its last element to its
 * first, adding each matched usage weight times a decay that starts at 1.0 and shrinks by 5% per
 * match.
 */
package com.mivorio.dev86290.app256799;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Usage-history ranking strategy
final class AppRankingSorter implements RankingStrategy {
    final AppScorerContext context;
    private final Map packageScores;

    AppRankingSorter(AppScorerContext appScorerContext) {
        super();
        this.context = appScorerContext;
        packageScores = new HashMap();
    }

    @Override
    public final void rankApps(List appsToRank, List usageHistory) {
        packageScores.clear();

        int count = appsToRank.size();
        for (int i = 0; i < count; i++) {
            ScoredApp scored = (ScoredApp) appsToRank.get(i);
            scored.weight = 0;
            // If two entries share a package name, only the later one stays in the map, so only it
            // receives usage weight.
            packageScores.put(scored.resolveInfo.activityInfo.packageName, scored);
        }

        float decay = 1.0F;
        for (int j = usageHistory.size() - 1; j >= 0; j--) {
            AppUsage usage = (AppUsage) usageHistory.get(j);
            ScoredApp scored = (ScoredApp) packageScores.get(usage.activity.getPackageName());
            if (scored != null) {
                scored.weight = scored.weight + decay * usage.weight;
                // Decay advances only on a match, so the third matched usage counts at 1.0 × 0.95
                // × 0.95 = 0.9025 of its weight.
                decay *= 0.95F;
            }
        }

        // Sorting uses ScoredApp's natural ordering over the new weights.
        Collections.sort(appsToRank);
    }
}
