/*
 * Starts an animation on a view later, holding the view only weakly so a pending post does not
 * keep it alive.
 */
package com.mivorio.dev86290.app256799;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationRunnable implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationRunnable(View view, Animation animation) {
		viewRef = new WeakReference(view);
		this.animation = animation;
	}

	@Override
	public final void run() {
		View view = (View) viewRef.get();

		if (view != null && animation != null) {
			// INVISIBLE views still animate; only GONE ones are skipped.
			if (view.getVisibility() != View.GONE) {
				view.startAnimation(animation);
			}
		}
	}
}
