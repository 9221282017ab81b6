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
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				return listener == null || listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
			}
		});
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
