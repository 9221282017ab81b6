/*
 * Feeds touch events to a platform ScaleGestureDetector whose listener reports back through this
 * detector's listener, and reports scaling while that detector has a gesture in progress.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A ScaleDetector over the platform's ScaleGestureDetector (Android 2.2 and later).
 */
final class FroyoScaleDetector extends ScaleDetector {
	private final ScaleGestureDetector detector;

	FroyoScaleDetector(Context context) {
		detector = new ScaleGestureDetector(context, new FroyoScaleGestureListener(this));
	}

	@Override
	boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	boolean isScaling() {
		return detector.isInProgress();
	}
}
