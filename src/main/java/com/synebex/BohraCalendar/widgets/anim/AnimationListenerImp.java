/*
 * Carries no state, so one instance can be shared by several animations.
 */
package com.synebex.BohraCalendar.widgets.anim;

import android.view.animation.Animation;

/**
 * An AnimationListener whose methods do nothing, so that a listener overrides only the ones it
 * needs.
 */
public class AnimationListenerImp implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
