package com.mivorio.dev86290.app256799;

/**
 * Order in which a playlist's tracks follow each other.
 */
public enum PlaybackMode { SEQUENTIAL, SHUFFLE }
