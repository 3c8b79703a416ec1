package com.tordetix.android.CustomView.SlidingMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The home screen's side menu. Its first child is the menu, drawn at the left edge at its own
 * width; its second child is the content, on top. Opening shows the menu and moves the content
 * right by the menu's width; closing hides the menu and puts the content back.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnMenuOpenListener {
        void onMenuOpen();
    }

    public interface OnMenuCloseListener {
        void onMenuClose();
    }

    private boolean mOpen;
    private OnMenuOpenListener mOpenListener;
    private OnMenuCloseListener mCloseListener;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        place();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    public void openMenu() {
        if (mOpen) return;
        mOpen = true;
        place();
        if (mOpenListener != null) mOpenListener.onMenuOpen();
    }

    public void closeMenu() {
        if (!mOpen) return;
        mOpen = false;
        place();
        if (mCloseListener != null) mCloseListener.onMenuClose();
    }

    public void toggle() {
        if (mOpen) closeMenu();
        else openMenu();
    }

    public void setOnMenuOpenListener(OnMenuOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnMenuCloseListener(OnMenuCloseListener listener) {
        mCloseListener = listener;
    }

    private void place() {
        View menu = getChildAt(0);
        View content = getChildAt(1);
        if (content == null) return;
        menu.setVisibility(mOpen ? VISIBLE : INVISIBLE);
        content.setTranslationX(mOpen ? menu.getWidth() : 0);
    }
}
