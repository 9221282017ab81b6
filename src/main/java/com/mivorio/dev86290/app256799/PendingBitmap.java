package com.mivorio.dev86290.app256799;

/**
 * Holds a bitmap, its rotation and an animate flag, applied later through setImageBitmapReset.
 */
final class PendingBitmap implements Runnable {
	final boolean animate;
	final ImageViewTouchBase view;
	final RotatedBitmap target;

	PendingBitmap(ImageViewTouchBase imageviewtouchbase, RotatedBitmap target,
			boolean animate) {
		view = imageviewtouchbase;
		this.target = target;
		this.animate = animate;
	}

	@Override
	public final void run() {
		view.setImageBitmapReset(target.bitmap, target.getRotation(), animate);
	}
}
