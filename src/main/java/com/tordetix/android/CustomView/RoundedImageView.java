/*
 * Draws the image clipped to a circle, rebuilding one reused path on every draw from the view's
 * current size.
 */
package com.tordetix.android.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose drawable shows inside the largest circle centred in the view.
 */
public class RoundedImageView extends ImageView {

    private final Path mClip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // A 200x120 view gives a circle centred at (100, 60) with radius 60.
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Restore drops the clip once the image is drawn.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
