/*
 * A WebView acting as a nested-scrolling child for vertical touch scrolling. On each move it
 * offers the delta to the parent first, scrolls itself with what remains, then reports consumed
 * and unconsumed amounts back. nestedOffsetY accumulates how far the view has shifted in the
 * window during a gesture, and each copied event is offset by it so WebView sees steady
 * coordinates. The dispatch methods delegate to NestedScrollingChildHelper with touch type.
 */
package com.syverex.virobim;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
	public static final String TAG = NestedScrollWebView.class.getSimpleName();

	/**
	 * Reused output arrays for the parent's answers; index 1 holds the vertical value.
	 */
	private final int[] scrollConsumed = new int[2];
	private final int[] scrollOffset = new int[2];
	private int lastTouchY;
	/**
	 * Total window shift since the last ACTION_DOWN.
	 */
	private int nestedOffsetY;
	private NestedScrollingChildHelper nestedHelper;

	public NestedScrollWebView(Context context) {
		super(context);
		initNestedScroll();
	}

	public NestedScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNestedScroll();
	}

	public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initNestedScroll();
	}

	private void initNestedScroll() {
		nestedHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean hasNestedScrollingParent() {
		// Every nested call here is for touch input.
		return nestedHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return nestedHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean returnValue = false;
		// A copy, so offsetLocation never alters the caller's event.
		MotionEvent event = MotionEvent.obtain(ev);
		final int action = ev.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			// A new gesture starts with no accumulated shift.
			nestedOffsetY = 0;
		}

		int eventY = (int) ev.getY();
		event.offsetLocation(0, nestedOffsetY);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = eventY;
				// start NestedScroll
				startNestedScroll(SCROLL_AXIS_VERTICAL);
				returnValue = super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// end NestedScroll
				stopNestedScroll();
				returnValue = super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:

				// Positive when the finger moves up: lastTouchY 500 and eventY 480 give 20.
				int deltaY = lastTouchY - eventY;
				// NestedPreScroll
				if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
					// If the parent takes 15 of 20, only 5 remain for this view.
					deltaY -= scrollConsumed[1];
					event.offsetLocation(0, scrollOffset[1]);
					nestedOffsetY += scrollOffset[1];
				}
				int oldY = getScrollY();
				lastTouchY = eventY - scrollOffset[1];
				// Scrolling stops at the top: scrollY 3 with deltaY -10 gives 0, so 3 is consumed
				// as -3 and -7 is passed on as unconsumed.
				int newScrollY = Math.max(0, oldY + deltaY);
				int dyConsumed = newScrollY - oldY;
				int dyUnconsumed = deltaY - dyConsumed;
				// NestedScroll
				if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
					lastTouchY -= scrollOffset[1];
					event.offsetLocation(0, scrollOffset[1]);
					nestedOffsetY += scrollOffset[1];
				}
				returnValue = super.onTouchEvent(event);
				event.recycle();
				break;
			default:
				break;
		}
		return returnValue;
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		nestedHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return nestedHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
	}

	@Override
	public void stopNestedScroll() {
		nestedHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
	}
}
