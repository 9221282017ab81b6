/*
 * Pans the view by the part of (dx, dy) the eased curve has added since the last run, so the
 * requested steps sum to (dx, dy), and reposts itself every FRAME_MS until FLING_MS have passed.
 */
package com.mivorio.dev86290.app256799;

import android.os.SystemClock;

/**
 * One step of a view's slide by (dx, dy) that slows to a stop, posted again each frame until
 * FLING_MS have passed since it was made.
 */
final class FlingAnimation implements Runnable {
	final ImageViewTouchBase view;
	final float dx;
	final float dy;
	final long start = SystemClock.uptimeMillis();
	private float moved = 0;

	FlingAnimation(final ImageViewTouchBase view, final float dx, final float dy) {
		this.view = view;
		this.dx = dx;
		this.dy = dy;
	}

	@Override
	public final void run() {
		float done = Math.min(1F, (SystemClock.uptimeMillis() - start) / ImageViewTouchBase.FLING_MS);
		// Ease-out: halfway through, done is 0.5 and eased 0.75, so three quarters of the move is
		// done.
		float eased = 1F - (1F - done) * (1F - done);
		view.panBy(dx * (eased - moved), dy * (eased - moved));
		moved = eased;
		if (done < 1F) view.handler.postDelayed(this, ImageViewTouchBase.FRAME_MS);
	}
}
