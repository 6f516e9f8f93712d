/*
 * Checks two custom views inside an activity under Robolectric. NestedScrollWebView must offer
 * each drag to its nested scrolling parent first and then hand on the part it could not scroll.
 * MaxTextureSizeLinearLayout must record the canvas's largest bitmap size on its first hardware
 * draw. RecordingParent plays the parent and keeps what it was offered.
 */
package com.syverex.virobim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * A nested scrolling parent that takes nothing, records what it is offered and shifts the child
	 * down by 5 on each nested scroll.
	 */
	static class RecordingParent extends FrameLayout {
		int preScrollDy;
		int[] scroll;

		RecordingParent(Activity activity) {
			super(activity);
		}

		@Override
		public boolean onStartNestedScroll(View child, View target, int axes) {
			// Accepting every nested scroll makes the web view send its pre-scroll and scroll
			// calls here.
			return true;
		}

		@Override
		public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
			preScrollDy = dy;
		}

		@Override
		public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
			scroll = new int[] {dyConsumed, dyUnconsumed};
			// Moving the child down 5 changes its offset in the window, which the next event's
			// copy must take into account.
			target.offsetTopAndBottom(5);
		}
	}

	private static MotionEvent touch(int action, float y) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
	}

	@Test
	public void dragIsOfferedToParentFirstThenTheUnscrolledPart() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecordingParent parent = new RecordingParent(activity);
		NestedScrollWebView webView = new NestedScrollWebView(activity);
		parent.addView(webView);
		activity.setContentView(parent);
		// Starts 10 pixels down, so a downward drag can scroll the web view only that far.
		webView.scrollTo(0, 10);

		webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500));
		// Moving from y 500 to 530 is a drag of 30 downward, offered as dy -30: the last y minus
		// the new y.
		webView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 530));

		assertEquals(-30, parent.preScrollDy);
		// scrollY 10 and a drag of 30 down: 10 scrolled here, 20 left for the parent.
		assertArrayEquals(new int[] {-10, -20}, parent.scroll);

		// The parent's shift goes into the copy handed to the web view, not into the caller's event.
		MotionEvent move = touch(MotionEvent.ACTION_MOVE, 540);
		webView.onTouchEvent(move);
		assertEquals(540, move.getY(), 0);
	}

	@Test
	public void firstHardwareDrawRecordsTextureLimitsThenDrawingStops() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(activity, null);
		// A canvas that reports hardware acceleration and limits of 4096 by 2048, so onDraw sees a
		// hardware draw.
		Canvas hardware = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public boolean isHardwareAccelerated() {
				return true;
			}

			@Override
			public int getMaximumBitmapWidth() {
				return 4096;
			}

			@Override
			public int getMaximumBitmapHeight() {
				return 2048;
			}
		};

		layout.onDraw(hardware);
		assertEquals(4096, TextureLimits.maxBitmapWidth);
		assertEquals(2048, TextureLimits.maxBitmapHeight);
		// Once the limits are recorded, willNotDraw is set, so later frames skip onDraw.
		assertTrue(layout.willNotDraw());
	}
}
