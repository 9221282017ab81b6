package com.mivorio.dev86290.app256799;

/**
 * State of the media player; the names are broadcast and read back with valueOf.
 */
public enum PlayerState { Stopped, Preparing, Playing, Paused }
