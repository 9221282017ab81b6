package com.mivorio.dev86290.app256799;

/**
 * Whether a playlist's feeds are fetched when the user asks (MANUAL) or as soon as it is built (AUTO).
 */
public enum ExpandMode { MANUAL, AUTO }
