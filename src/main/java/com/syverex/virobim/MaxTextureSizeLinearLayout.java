/*
 * Captures the canvas's maximum bitmap width and height into TextureLimits on the first draw of a
 * hardware-accelerated canvas, then turns its own drawing off.
 */
package com.syverex.virobim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A LinearLayout skips onDraw by default, so drawing is enabled for the capture.
		setWillNotDraw(false);
	}

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (canvas.isHardwareAccelerated()) {
				TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
				TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
			}
		}

		// Further draws are disabled after the first one, even if a software canvas recorded
		// nothing.
		setWillNotDraw(true);
	}
}
