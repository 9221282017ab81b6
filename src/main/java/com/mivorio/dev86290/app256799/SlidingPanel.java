/*
 * Shows and hides a panel docked at the bottom of its parent, and can slide it up or down by its
 * own height on an accelerating curve. setOpen is the only entry point, and isOpen makes repeated
 * calls with the same state do nothing. The slide duration comes from the animationDuration
 * attribute, or 300 ms when that attribute is absent.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

@SuppressWarnings("unused")
public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	
	/**
	 * Only the closing slide gets this listener, and handling of the slide's end is left to
	 * PanelHideListener, which is given this panel.
	 */
	Animation.AnimationListener animationListener = new PanelHideListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel,0,0);
		this.duration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	public final void setOpen(boolean open, boolean animate) {
		if (open!=isOpen) {
			Rect r = new Rect();
			// True when some part of the panel is on screen; a closing slide is played only in
			// that case.
			boolean viewVis = this.getLocalVisibleRect(r);

			TranslateAnimation slide = null;
			// Passing true makes every child share the set's interpolator, so the fade also
			// follows the accelerating curve set below.
			AnimationSet set = new AnimationSet(true);
			isOpen = open;

			if (isOpen) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,  // Width
					RelativeLayout.LayoutParams.WRAP_CONTENT); // Height
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				this.setLayoutParams(lp);
				this.setVisibility(VISIBLE);
				if (animate) {
					// Starts one panel height below its resting spot and moves up to 0, e.g. from
					// 120 px for a 120 px tall panel; before the first layout getHeight() is 0, so
					// nothing visibly moves.
					slide = new TranslateAnimation(0.0f, 0.0f, this.getHeight(), 0.0f);
				}
			} else {
				if (animate && viewVis) {
					slide = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.getHeight());
					slide.setAnimationListener(animationListener);
					set.addAnimation(fadeAnimation);
				} else {
					// With no animation requested, or when the panel is not on screen, the panel
					// is hidden at once.
					this.setVisibility(GONE);
				}
			}
			if (animate && slide!=null) {
				set.addAnimation(slide);
				set.setDuration(this.duration);
				set.setInterpolator(new AccelerateInterpolator(1.0f));
				this.startAnimation(set);
			}
		}
	}
    
}
