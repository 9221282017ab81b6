package com.mivorio.dev86290.app256799;

/**
 * The context an AppRankingSorter is made with.
 */
final class AppScorerContext {
}
