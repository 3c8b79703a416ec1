package com.tordetix.android.CustomView.ZrcListView.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Footer that shows a dot in the middle of the row below the last item while more is loading.
 */
public class SimpleFooter implements Footable {
	private static final int HEIGHT_DP = 40;

	private int mHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleFooter(Context context) {
		mHeight = (int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		mPaint.setColor(0xff808080);
	}

	public void setCircleColor(int color) {
		mPaint.setColor(color);
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public boolean draw(Canvas canvas, int canvasWidth, int canvasHeight, int headBgWidth, int headBgHeight) {
		canvas.drawCircle(canvasWidth / 2f, canvasHeight / 2f, mHeight / 8f, mPaint);
		return false;
	}
}
