/*
 * Shows a week strip that changes week on a sideways fling, using two stacked WeekView children.
 * Touch interception claims sideways drags past the touch slop, and the release velocity in
 * onTouchEvent selects the previous or next week. The back view moves first and slides in while
 * the front view slides out. When the incoming slide finishes, the front view steps to the same
 * week. initializeDate and setToday put both views on one date, so later steps keep them matched.
 */
package com.synebex.BohraCalendar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.utils.IConstants;
import com.synebex.BohraCalendar.widgets.anim.AnimationFactory;
import com.synebex.BohraCalendar.widgets.anim.AnimationListenerImp;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class BohraWeekLayout extends FrameLayout {

	private WeekView mainView;
	private WeekView anotherView;
	/**
	 * Release speed in pixels per second needed to change week. A rightward release at 150 px/s
	 * shows the previous week; 80 px/s leaves it unchanged here, though it would pass the month
	 * layout's 70.
	 */
	private static final int SNAP_VELOCITY = 100;
	

	/** The velocity tracker. */
	private VelocityTracker mVelocityTracker;

	/** The m last motion x. */
	private float mLastMotionX;

	/** The m last motion y. */
	private float mLastMotionY;

	/** The Constant TOUCH_STATE_REST. */
	private static final int TOUCH_STATE_REST = 0;

	/** The m touch state. */
	private static int mTouchState = TOUCH_STATE_REST;

	/** The m touch slop. */
	private int mTouchSlop;


	private static final int TOUCH_STATE_SCROLLING = 2;
	/**
	 * Holds the two animations of the last week change. isAnimationEnd empties it before another
	 * pair is added.
	 */
	private ArrayList<Animation> animations = null;
	/**
	 * Read from the isIslamic XML attribute in the constructor and given to both WeekViews.
	 */
	private boolean isIslamicView = false;

	/**
	 * Built once by initAnimations and reused for every change, each lasting 500 ms.
	 */
	Animation moveToRightAnimation = null;
	Animation moveFromLeftAnimation = null;
	Animation moveToLeftAnimation = null;
	Animation moveFromRightAnimation = null;

	public BohraWeekLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The editor gets a centred placeholder label, and no WeekViews are created.
		if (isInEditMode()) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setText("Week View");
			addView(tv);
			return;
		}
		
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BohraWeekLayout,
                    defStyle, 0);
			isIslamicView = ta.getBoolean(R.styleable.BohraWeekLayout_isIslamic, isIslamicView);
			ta.recycle();

		}
		this.mainView = new WeekView(context, null,
				isIslamicView);
		this.mainView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.anotherView = new WeekView(context, null,isIslamicView);
		this.anotherView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Both views are clickable here, but only the front view receives the day click listener.
		this.anotherView.setClickable(true);

		this.mainView.setClickable(true);

		// The child added last draws on top, so mainView hides anotherView outside a slide.
		addView(this.anotherView);
		addView(this.mainView);

		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		this.animations = new ArrayList<Animation>();

		initAnimations();
	}

	public BohraWeekLayout(Context context) {
		this(context, null);
	}

	public BohraWeekLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Resets both views to today so they start on the same week.
	 */
	public void initializeCalendar() {
		this.mainView.setToday();
		this.anotherView.setToday();

	}

	public WeekView getMainView() {
		return this.mainView;
	}

	public WeekView getAnotherView() {
		return this.anotherView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// After a sideways drag starts, later moves go straight to this layout. mTouchState is
		// static, so every BohraWeekLayout instance shares it.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mTouchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance from the down point is compared. With a slop of 16 px, 20
			// px sideways starts scrolling, and any vertical movement is ignored.
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// True hands the remaining events of the gesture to onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Obtained on first use and recycled on ACTION_UP, so the next gesture gets a new tracker.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;

			break;
		case MotionEvent.ACTION_MOVE:

			mLastMotionX = x;
			mLastMotionY = y;

			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_UP:
			mLastMotionX = x;
			mLastMotionY = y;
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity comes out in pixels per second; positive means a rightward fling, which
			// goes to the previous week.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// now find where we are : go next or go previous

			if (velocityX > SNAP_VELOCITY) {
				// A fling during a running slide is ignored rather than queued.
				if (isAnimationEnd()) {
					showPreviousWeek();
				}

			} else if (velocityX < -SNAP_VELOCITY
					) {
				if (isAnimationEnd()) {
					showNextWeek();
				}
			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			mTouchState = TOUCH_STATE_REST;
			break;
		}

		return mTouchState != TOUCH_STATE_REST;
	}

	/**
	 * True when all tracked animations have ended, or none are tracked; the list is then cleared
	 * for the next change.
	 */
	private boolean isAnimationEnd() {

		for (Animation animation : this.animations) {

			if (!animation.hasEnded()) {
				return false;
			}
		}
		this.animations.clear();
		return true;
	}

	void initAnimations() {
		moveToRightAnimation = AnimationFactory.getMoveToRightAnimation();
		moveToRightAnimation.setDuration(500);
		moveFromLeftAnimation = AnimationFactory.getMoveFromLeftAnimation();
		moveFromLeftAnimation.setDuration(500);

		moveToLeftAnimation = AnimationFactory.getMoveToLeftAnimation();
		moveToLeftAnimation.setDuration(500);

		moveFromRightAnimation = AnimationFactory.getMoveFromRightAnimation();
		moveFromRightAnimation.setDuration(500);

	}

	private void showPreviousWeek() {
		// The back view steps to the target week first, so it shows that week while sliding in
		// from the left.
		this.anotherView.previousWeek();

		this.mainView.startAnimation(moveToRightAnimation);
		this.anotherView.startAnimation(moveFromLeftAnimation);
		this.animations.add(moveToRightAnimation);
		this.animations.add(moveFromLeftAnimation);

		// Replaced on each call. When the incoming slide ends, the front view steps to match the
		// back view.
		moveFromLeftAnimation
				.setAnimationListener(new AnimationListenerImp() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (IConstants._DEBUG) {
							Log.e("anim", "end");
						}

						mainView.previousWeek();

					}

				});

	}

	/**
	 * Delegates to initializeCalendar, which resets both views to today, then requests a redraw.
	 */
	public void setToday() {
		initializeCalendar();
		this.invalidate();
	}

	private void showNextWeek() {
		this.anotherView.nextWeek();

		this.mainView.startAnimation(moveToLeftAnimation);
		this.anotherView.startAnimation(moveFromRightAnimation);
		this.animations.add(moveToLeftAnimation);
		this.animations.add(moveFromRightAnimation);
		moveFromRightAnimation
				.setAnimationListener(new AnimationListenerImp() {

					@Override
					public void onAnimationEnd(Animation animation) {
						if (IConstants._DEBUG) {
							Log.e("anim", "end");
						}

						mainView.nextWeek();

					}

				});

	}

	public void setOnDayClickListener(WeekView.OnWeekDayClickListener onDayClickListener) {
		this.mainView.setOnDayClickListener(onDayClickListener);
	}

	/**
	 * Both views get the same starting date, so a later swipe moves them from a shared week.
	 */
	public void initializeDate(GregorianCalendar initialCalendar) {
		this.mainView.initializeDate(initialCalendar);
		this.anotherView.initializeDate(initialCalendar);
	}

}
