/*
 * Animation listener that sets the sliding panel to GONE when the animation it is attached to
 * ends; start and repeat events are ignored.
 */
package com.mivorio.dev86290.app256799;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the sliding panel once its closing slide ends.
 */
final class PanelHideListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	PanelHideListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		panel.setVisibility(View.GONE);
	}
}
