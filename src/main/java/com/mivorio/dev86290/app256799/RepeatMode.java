/*
 * Three repeat settings: no repeat, repeat the current track, or repeat every track.
 */
package com.mivorio.dev86290.app256799;

public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }
