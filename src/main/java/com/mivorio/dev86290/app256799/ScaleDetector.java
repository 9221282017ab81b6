/*
 * Base for pinch detectors: the owner sets the package-visible listener, passes every touch event
 * to onTouchEvent, and asks isScaling during a gesture.
 */
package com.mivorio.dev86290.app256799;

import android.view.MotionEvent;

/**
 * Reads pinches from touch events and reports each step to its listener.
 */
abstract class ScaleDetector {
	OnScaleListener listener;

	/** Feeds one touch event; true when it was used. */
	abstract boolean onTouchEvent(MotionEvent event);

	/** Whether a pinch is going on. */
	abstract boolean isScaling();
}
