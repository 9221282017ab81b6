package com.mivorio.dev86290.app256799;

/**
 * Where an item's address points: a URI, or a file name inside the playlist's asset folder.
 */
public enum PlaylistSource { URI, ASSET }
