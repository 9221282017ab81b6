/*
 * A Runnable that, when run, hands the held bitmap and its rotation to the view's
 * setImageBitmapReset, passing the reset flag through unchanged.
 */
package com.mivorio.dev86290.app256799;

/**
 * Holds a bitmap, its rotation and a reset flag, applied later through setImageBitmapReset.
 */
final class PendingBitmap implements Runnable {
	final boolean reset;
	final ImageViewTouchBase view;
	final RotatedBitmap bitmap;

	PendingBitmap(ImageViewTouchBase view, RotatedBitmap bitmap,
			boolean reset) {
		this.view = view;
		this.bitmap = bitmap;
		this.reset = reset;
	}

	@Override
	public final void run() {
		view.setImageBitmapReset(bitmap.bitmap, bitmap.getRotation(), reset);
	}
}
