/*
 * Forwards each scale step's factor and focus point to the detector's listener, read anew each
 * step. With no listener it returns true, so the platform detector does not keep accumulating
 * movement.
 */
package com.mivorio.dev86290.app256799;

import android.view.ScaleGestureDetector;

/**
 * Hands the platform detector's scale steps to a FroyoScaleDetector's listener.
 */
final class FroyoScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final FroyoScaleDetector detector;

	FroyoScaleGestureListener(final FroyoScaleDetector detector) {
		this.detector = detector;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector platformDetector) {
		return detector.listener == null || detector.listener.onScale(platformDetector.getScaleFactor(), platformDetector.getFocusX(), platformDetector.getFocusY());
	}
}
