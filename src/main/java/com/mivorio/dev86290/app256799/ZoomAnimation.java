/*
 * Each run sets the zoom for the elapsed fraction of durationMs and reposts itself until that
 * fraction reaches 1.
 */
package com.mivorio.dev86290.app256799;

import android.os.SystemClock;

/**
 * One step of a view's zoom from one scale to another about a point, posted again each frame
 * until durationMs have passed since it was made.
 */
final class ZoomAnimation implements Runnable {
	final ImageViewTouchBase view;
	final float from;
	final float scale;
	final float centerX;
	final float centerY;
	final float durationMs;
	final long start = SystemClock.uptimeMillis();

	ZoomAnimation(final ImageViewTouchBase view, final float from, final float scale, final float centerX,
			final float centerY, final float durationMs) {
		this.view = view;
		this.from = from;
		this.scale = scale;
		this.centerX = centerX;
		this.centerY = centerY;
		this.durationMs = durationMs;
	}

	@Override
	public final void run() {
		// Linear progress clamped to 1; Math.max guards a zero duration. Example: from 1 to scale
		// 3, 100 ms into 400 gives 0.25 and zoom 1.5.
		float done = Math.min(1F, (SystemClock.uptimeMillis() - start) / Math.max(1F, durationMs));
		view.zoomTo(from + (scale - from) * done, centerX, centerY);
		if (done < 1F) view.handler.postDelayed(this, ImageViewTouchBase.FRAME_MS);
	}
}
