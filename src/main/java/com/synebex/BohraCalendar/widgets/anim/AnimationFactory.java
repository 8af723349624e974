/*
 * Builds sliding TranslateAnimation objects for calendar views, with every offset measured as a
 * fraction of the animated view's own size. The named helpers each pass a fixed combination of 0
 * and ±1 offsets to the single general builder.
 */
package com.synebex.BohraCalendar.widgets.anim;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Factory for the Animations used in the Calendar
 *
 */
public class AnimationFactory {

    /**
     * Each value is read RELATIVE_TO_SELF, so 1f is one full width on X or one full height on Y.
     * Only the motion is set here, so duration and listeners are left to the caller.
     */
    public static Animation getMoveTranslateAnimation(final float fromValueX, final float toValueX, final float fromeValueY, final float toValueY) {
        Animation moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromValueX,
                Animation.RELATIVE_TO_SELF, toValueX,
                Animation.RELATIVE_TO_SELF, fromeValueY,
                Animation.RELATIVE_TO_SELF, toValueY);

        return moveAnimation;
    }

    public static Animation getMoveToBottomAnimation() {
        // Y goes from 0 to 1, so the view slides down by its own height and ends just below where
        // it started.
        return getMoveTranslateAnimation(0f, 0f, 0f, 1f);
    }

    public static Animation getMoveFromTopAnimation() {
        return getMoveTranslateAnimation(0f, 0f, -1f, 0f);
    }

    public static Animation getMoveToTopAnimation() {
        return getMoveTranslateAnimation(0f, 0f, 0f, -1f);
    }

    public static Animation getMoveFromBottomAnimation() {
        return getMoveTranslateAnimation(0f, 0f, 1f, 0f);
    }

    public static Animation getMoveFromLeftAnimation() {
        return getMoveTranslateAnimation(-1f, 0f, 0f, 0f);
    }

    public static Animation getMoveFromRightAnimation() {
        return getMoveTranslateAnimation(1f, 0f, 0f, 0f);
    }

    public static Animation getMoveToLeftAnimation() {
        return getMoveTranslateAnimation(0f, -1f, 0f, 0f);
    }

    public static Animation getMoveToRightAnimation() {
        return getMoveTranslateAnimation(0f, 1f, 0f, 0f);
    }

}
