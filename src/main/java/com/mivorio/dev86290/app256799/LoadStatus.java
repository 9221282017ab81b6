/*
 * Lifecycle states for loading, expanding and saving, each with a cancelled and an error variant.
 */
package com.mivorio.dev86290.app256799;

public enum LoadStatus { LOADING, FRESH, STALE, NOT_FOUND, EXPANDING, EXPANDED, SAVING, SAVED,
    CANCELLED_LOADING, CANCELLED_EXPANDING, CANCELLED_SAVING,
    ERROR_LOADING, ERROR_EXPANDING, ERROR_SAVING,
    UNKNOWN }
