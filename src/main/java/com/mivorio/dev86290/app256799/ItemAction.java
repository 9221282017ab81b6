package com.mivorio.dev86290.app256799;

/**
 * What a click on a feed item does: open it in the feed's content screen, or open its link.
 */
public enum ItemAction { SHOW_RSS_CONTENT, OPEN_LINK }
