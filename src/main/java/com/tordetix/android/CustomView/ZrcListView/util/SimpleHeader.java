/*
 * Keeps the state and tip the list passes to stateChange and draws them each frame. Both are
 * centred in the lowest headBgHeight pixels of the row, so they ride at the row's bottom edge as
 * it opens.
 */
package com.tordetix.android.CustomView.ZrcListView.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Header that shows the list's tip for the current state beside a dot, at the bottom of the part
 * pulled open. The dot is filled while loading.
 */
public class SimpleHeader implements Headable {
	private static final int HEIGHT_DP = 50;
	private static final int TEXT_SP = 14;

	private int mHeight;
	private int mState = STATE_REST;
	private String mTip = "";
	private int mTextColor = 0xff808080;
	private int mCircleColor = 0xff808080;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleHeader(Context context) {
		mHeight = (int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		mPaint.setTextSize(TEXT_SP * context.getResources().getDisplayMetrics().scaledDensity);
		// The ring is a twentieth of the header height wide: 50dp at density 2 is 100 pixels,
		// giving a 5-pixel stroke.
		mPaint.setStrokeWidth(mHeight / 20f);
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public boolean draw(Canvas canvas, int canvasWidth, int canvasHeight, int headBgWidth, int headBgHeight) {
		// With a 60-pixel open row and headBgHeight 100, the centre is at y 10, so the top of the
		// content is cut off until the row is fully open.
		float centerY = canvasHeight - headBgHeight / 2f;
		float textWidth = mPaint.measureText(mTip);
		mPaint.setColor(mCircleColor);
		mPaint.setStyle(mState == STATE_LOADING ? Paint.Style.FILL : Paint.Style.STROKE);
		// The dot sits a quarter of the header height left of the text start, with a radius of an
		// eighth of it.
		canvas.drawCircle((canvasWidth - textWidth) / 2f - headBgHeight / 4f, centerY, headBgHeight / 8f, mPaint);
		mPaint.setColor(mTextColor);
		mPaint.setStyle(Paint.Style.FILL);
		// Subtracting half of ascent plus descent centres the glyphs on centerY.
		canvas.drawText(mTip, (canvasWidth - textWidth) / 2f, centerY - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
		return false;
	}

	@Override
	public void stateChange(int headState, String tip) {
		mState = headState;
		mTip = tip;
	}

	@Override
	public int getState() {
		return mState;
	}

	/**
	 * The result is shown in the header itself.
	 */
	@Override
	public void toastResultInOtherWay(Context context, int action) {
	}
}
