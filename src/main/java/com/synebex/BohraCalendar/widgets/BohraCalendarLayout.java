/*
 * Hosts two stacked CalendarView children and turns a sideways fling into an animated month
 * change. onInterceptTouchEvent claims the gesture once the finger has moved sideways past the
 * touch slop, and onTouchEvent reads the release velocity to pick the previous or next month. The
 * back view steps first and slides in while the front view slides out. When the incoming slide
 * ends, the front view steps too, so both show the same month again. Animations started by a
 * change are tracked, and a new fling is ignored until they have all ended.
 */
package com.synebex.BohraCalendar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.synebex.BohraCalendar.R;
import com.synebex.BohraCalendar.utils.IConstants;
import com.synebex.BohraCalendar.widgets.anim.AnimationFactory;
import com.synebex.BohraCalendar.widgets.anim.AnimationListenerImp;

import java.util.ArrayList;

public class BohraCalendarLayout extends FrameLayout {

	private CalendarView mainView;
	private CalendarView anotherView;
	/**
	 * Minimum release speed in pixels per second, because the tracker is computed over 1000 ms. A
	 * release at 250 px/s to the right passes 70 and shows the previous month; 50 px/s changes
	 * nothing.
	 */
	private static final int SNAP_VELOCITY = 70;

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

	/** The Constant TOUCH_STATE_SCROLLING. */
	private static final int TOUCH_STATE_SCROLLING = 2;
	/**
	 * Holds the pair of animations started by the last month change. isAnimationEnd clears it
	 * before a new pair is added, so it holds at most two entries.
	 */
	private ArrayList<Animation> animations = null;
	/**
	 * Read from the isIslamic and showMarker XML attributes in the constructor and handed to both
	 * child views; nothing reads them afterwards.
	 */
	private boolean isIslamicView = false;
	private boolean hasMarker = true;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The four slides are built once by initAnimations and reused for every change, each lasting
	 * 500 ms.
	 */
	Animation moveToRightAnimation = null;
	Animation moveFromLeftAnimation = null;
	Animation moveToLeftAnimation = null;
	Animation moveFromRightAnimation = null;

	public BohraCalendarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// In the layout editor no child views are built, so mainView and anotherView stay null
		// there.
		if (isInEditMode()) {
			return;
		}

		if (attrs != null) {
			// Missing attributes keep the field defaults: not Islamic, marker shown.
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BohraCalendarLayout,
                    defStyle, 0);
			isIslamicView = ta.getBoolean(R.styleable.BohraCalendarLayout_isIslamic, isIslamicView);
			hasMarker = ta.getBoolean(R.styleable.BohraCalendarLayout_showMarker, true);
			ta.recycle();

		}
		this.mainView = new CalendarView(context, null,
				isIslamicView,hasMarker);
		this.mainView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.anotherView = new CalendarView(context, null,isIslamicView,hasMarker);
		this.anotherView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Only the front view takes clicks, and only it is given the day click listener.
		this.anotherView.setClickable(false);

		this.mainView.setClickable(true);

		// Order matters: the child added last draws on top, so mainView covers anotherView except
		// during a slide.
		addView(this.anotherView);
		addView(this.mainView);

		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		this.animations = new ArrayList<Animation>();

		initAnimations();
	}

	public BohraCalendarLayout(Context context) {
		this(context, null);
	}

	public BohraCalendarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Calls setValues on both views so the back view starts in step with the front one.
	 */
	public void initializeCalendar() {
		this.mainView.setValues();
		this.anotherView.setValues();

	}

	public CalendarView getMainView() {
		return this.mainView;
	}

	public CalendarView getAnotherView() {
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
		// Once a sideways drag is underway, every further move is taken from the children without
		// rechecking. mTouchState is static, so this state is shared by every BohraCalendarLayout
		// instance.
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
			// Only horizontal travel counts. With a slop of 16 px, a move 20 px sideways from the
			// down point starts scrolling, while vertical drift never does.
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

		// Returning true sends the rest of the gesture to onTouchEvent instead of to the child
		// views.
		return mTouchState != TOUCH_STATE_REST;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The tracker is obtained lazily and recycled on ACTION_UP, so the next gesture starts
		// with a fresh one.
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
			// Velocity comes out in pixels per second; a positive value means the finger moved
			// right.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// now find where we are : go next or go previous

			if (velocityX > SNAP_VELOCITY) {
				// A fling made while the previous slide is still running is dropped, not queued.
				if (isAnimationEnd()) {
					showPreviousMonth();
				}

			} else if (velocityX < -SNAP_VELOCITY) {
				if (isAnimationEnd()) {
					showNextMonth();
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
	 * Returns true when every tracked animation has ended, including when none are tracked, and
	 * then empties the list for the next change.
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

	private void showPreviousMonth() {
		// The back view moves to the target month before the slide, so it already shows that month
		// as it enters from the left.
		this.anotherView.previousMonth();

		this.mainView.startAnimation(moveToRightAnimation);
		this.anotherView.startAnimation(moveFromLeftAnimation);
		this.animations.add(moveToRightAnimation);
		this.animations.add(moveFromLeftAnimation);

		// The listener is replaced on every call. The front view catches up only when the incoming
		// slide ends, leaving both views on the new month.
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

						mainView.previousMonth();

					}

				});

	}

	/**
	 * Resets both views so they agree on the month before the next fling.
	 */
	public void setToday() {
		this.mainView.setToday();
		this.anotherView.setToday();
		this.invalidate();
	}

	private void showNextMonth() {
		this.anotherView.nextMonth();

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

						mainView.nextMonth();

					}

				});

	}

	public void setOnDayClickListener(CalendarView.OnDayClickListener onDayClickListener) {
		this.mainView.setOnDayClickListener(onDayClickListener);
	}

}
