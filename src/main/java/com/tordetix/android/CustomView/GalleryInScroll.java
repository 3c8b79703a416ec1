package com.tordetix.android.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The home carousel: a Gallery that moves one slide a fling, as an arrow key does. A sideways drag
 * already keeps an enclosing ScrollView from taking the touch (Gallery does that itself).
 */
public class GalleryInScroll extends Gallery {

    public GalleryInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
