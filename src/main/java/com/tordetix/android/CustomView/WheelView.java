/*
 * A three-row picker built as a ScrollView over one column of fixed-height text rows, with one
 * blank row at each end. Child i of the column shows item i-OFFSET, so scrolling to
 * index*rowHeight puts item index in the middle row. After a finger lifts, a polling runnable
 * waits for the scroll to settle and then snaps to a row. Taps and snaps both go through select,
 * which clamps, scrolls, recolours and notifies, while setSeletion only scrolls and recolours.
 */
package com.tordetix.android.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker showing three rows, the selected item in the middle one. A drag stops on the nearest
 * row and a tap picks a row; both tell the listener. setSeletion moves the wheel without telling
 * it.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ROW_DP = 40;
    /** Empty rows above the first item and below the last, so each item can reach the middle. */
    private static final int OFFSET = 1;

    private LinearLayout mRows;
    private List<String> mItems = new ArrayList<String>();
    private int mSelectedIndex;
    private int mRowHeight;
    private OnWheelViewListener mListener;

    /**
     * Polls every 50 ms until scrollY is the same on two runs in a row, then rounds to the nearest
     * row: scrollY 130 with 80-pixel rows gives round(1.625) = 2. lastY goes back to -1 so the
     * next check starts fresh.
     */
    private final Runnable mScrollStopCheck = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            if (getScrollY() != lastY) {
                lastY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            select(Math.round((float) getScrollY() / mRowHeight));
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = (int) (ROW_DP * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows);
    }

    public void setItems(List<String> items) {
        mItems = new ArrayList<String>(items);
        mRows.removeAllViews();
        // Builds size + 2 rows; the first and last stay blank and take no clicks.
        for (int i = -OFFSET; i < mItems.size() + OFFSET; i++) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mRowHeight));
            if (i >= 0 && i < mItems.size()) {
                row.setText(mItems.get(i));
                final int index = i;
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(index);
                    }
                });
            }
            mRows.addView(row);
        }
        // Keeps the old selection inside the new list; an empty list gives max(0, -1) = 0.
        mSelectedIndex = Math.max(0, Math.min(mSelectedIndex, mItems.size() - 1));
        refreshItemView(mSelectedIndex);
    }

    public int getSeletedIndex() {
        return mSelectedIndex;
    }

    /**
     * The scroll is posted so it runs after layout has sized the rows; the index is not clamped
     * here and the listener is not called.
     */
    public void setSeletion(final int index) {
        mSelectedIndex = index;
        refreshItemView(index);
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, index * mRowHeight);
            }
        });
    }

    /**
     * Marks the row of the given item as the selected one.
     */
    public void refreshItemView(int index) {
        // Child index+1 holds the item, so it turns black and every other row grey.
        for (int i = 0; i < mRows.getChildCount(); i++) {
            ((TextView) mRows.getChildAt(i)).setTextColor(i - OFFSET == index ? Color.BLACK : Color.LTGRAY);
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    private void select(int index) {
        if (mItems.isEmpty()) {
            return;
        }
        // Clamps into 0..size-1 so the scroll target and the item lookup stay in range.
        index = Math.max(0, Math.min(index, mItems.size() - 1));
        mSelectedIndex = index;
        smoothScrollTo(0, index * mRowHeight);
        refreshItemView(index);
        if (mListener != null) {
            mListener.onSelected(index, mItems.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to three rows (OFFSET*2+1) whatever the parent offers; width is
        // measured as usual.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((OFFSET * 2 + 1) * mRowHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The check starts on lift because a fling keeps scrolling after ACTION_UP.
            postDelayed(mScrollStopCheck, 50);
        }
        return super.onTouchEvent(ev);
    }
}
