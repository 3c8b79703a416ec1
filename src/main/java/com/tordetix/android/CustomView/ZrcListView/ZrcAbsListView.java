/*
 * Adds pull-to-refresh and load-more to a ListView through two rows, a header and a footer, whose
 * heights it sets and whose drawing it hands to the Headable and Footable. dispatchTouchEvent
 * reads the drag before the list does: at the top, a downward drag becomes a pull that sizes the
 * header and moves the Headable between pull and release states. Lifting then starts loading or
 * collapses the header. onScrollChanged starts load-more when the footer row becomes the last
 * visible one. The Headable's state is the shared refresh state: while it is loading, touches go
 * straight to the list and load-more waits.
 */
package com.tordetix.android.CustomView.ZrcListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tordetix.android.CustomView.ZrcListView.util.Footable;
import com.tordetix.android.CustomView.ZrcListView.util.Headable;

/**
 * A list with pull-to-refresh and load-more. Dragging down from the top opens the header; let go
 * past the header's height and the refresh listener starts, the header showing "loading" until
 * setRefreshSuccess or setRefreshFail. While load-more is on (startLoadMore until stopLoadMore),
 * the footer follows the last row, and showing it starts the load-more listener once, until
 * setLoadMoreSuccess ends that load. Header and footer are list rows drawn by the Headable and
 * Footable.
 */
public class ZrcAbsListView extends ListView {

    public interface OnStartListener {
        void onStart();
    }

    /**
     * How long a success or fail tip stays before the header collapses.
     */
    private static final long RESULT_SHOW_MS = 500;

    private Headable mHeadable;
    private Footable mFootable;
    private OnStartListener mOnRefreshStart;
    private OnStartListener mOnLoadMoreStart;
    private final View mHeaderView;
    private final View mFooterView;
    private boolean mLoadMoreOn;
    /**
     * True from the start of a load-more until setLoadMoreSuccess, startLoadMore or stopLoadMore;
     * it blocks a second start while the footer stays in view.
     */
    private boolean mLoadingMore;
    private float mLastY;
    /** Where the finger was when the pull began, or -1 when no pull goes on. */
    private float mPullStartY = -1;

    public ZrcAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // draw returning true asks for another frame, so the row keeps redrawing while the
                // Headable animates. The canvas height is the row's current height; the last
                // argument is the Headable's full height.
                if (mHeadable != null && mHeadable.draw(canvas, getWidth(), getHeight(), getWidth(), mHeadable.getHeight())) {
                    invalidate();
                }
            }
        };
        mFooterView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                if (mFootable != null && mFootable.draw(canvas, getWidth(), getHeight(), getWidth(), mFootable.getHeight())) {
                    invalidate();
                }
            }
        };
        // Both rows start zero pixels high, so nothing shows until a pull or startLoadMore.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView, null, false);
        addFooterView(mFooterView, null, false);
    }

    public void setHeadable(Headable headable) {
        mHeadable = headable;
    }

    public void setFootable(Footable footable) {
        mFootable = footable;
        updateFooter();
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        mOnRefreshStart = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        mOnLoadMoreStart = listener;
    }

    public void startLoadMore() {
        mLoadMoreOn = true;
        mLoadingMore = false;
        updateFooter();
    }

    public void stopLoadMore() {
        mLoadMoreOn = false;
        mLoadingMore = false;
        updateFooter();
    }

    public void setLoadMoreSuccess() {
        mLoadingMore = false;
    }

    public void setRefreshSuccess() {
        endRefresh(Headable.STATE_SUCCESS, "刷新成功");
    }

    public void setRefreshFail() {
        endRefresh(Headable.STATE_FAIL, "刷新失败");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a Headable there is no pull, and during a refresh the list scrolls normally;
        // this guard also keeps the later mHeadable calls off null.
        if (mHeadable == null || mHeadable.getState() == Headable.STATE_LOADING) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = -1;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only on a downward move with the first row fully shown; the
                // previous y becomes its origin.
                if (mPullStartY < 0 && y > mLastY && isAtTop()) {
                    // The pull takes the gesture over: rows and the list's own scrolling let go.
                    mPullStartY = mLastY;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                mLastY = y;
                if (mPullStartY >= 0) {
                    // The header grows at half the finger distance: 300 pixels below the start
                    // gives 150. Dragging back above the start clamps to 0.
                    int pull = Math.max(0, (int) (y - mPullStartY) / 2);
                    setHeaderHeight(pull);
                    // Reaching the Headable's full height arms the refresh; dropping below it
                    // disarms it again.
                    if (pull >= mHeadable.getHeight()) {
                        setHeadState(Headable.STATE_RELEASE, "松开刷新");
                    } else {
                        setHeadState(Headable.STATE_PULL, "下拉刷新");
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullStartY >= 0) {
                    mPullStartY = -1;
                    // Only an armed pull refreshes: the header stays at full height and the
                    // listener runs once. A short pull collapses the header.
                    if (mHeadable.getState() == Headable.STATE_RELEASE) {
                        setHeaderHeight(mHeadable.getHeight());
                        setHeadState(Headable.STATE_LOADING, "加载中...");
                        if (mOnRefreshStart != null) {
                            mOnRefreshStart.onStart();
                        }
                    } else {
                        setHeaderHeight(0);
                        setHeadState(Headable.STATE_REST, "");
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * AbsListView calls this after every scroll and layout: the place to see the footer come up.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Needs at least one data row besides header and footer, and the footer row (position
        // getCount()-1) visible; no load-more starts during a refresh.
        if (mLoadMoreOn && !mLoadingMore && mOnLoadMoreStart != null
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1
                && (mHeadable == null || mHeadable.getState() != Headable.STATE_LOADING)) {
            mLoadingMore = true;
            mOnLoadMoreStart.onStart();
        }
    }

    private boolean isAtTop() {
        // True when the adapter's first row is the first child and its top is not above the top
        // padding.
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    private void endRefresh(final int state, String tip) {
        // Ignored unless a refresh is loading, so a late or repeated call does nothing.
        if (mHeadable == null || mHeadable.getState() != Headable.STATE_LOADING) {
            return;
        }
        setHeadState(state, tip);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Collapses only if no other state came in during the delay, such as a new pull.
                if (mHeadable.getState() == state) {
                    setHeaderHeight(0);
                    setHeadState(Headable.STATE_REST, "");
                }
            }
        }, RESULT_SHOW_MS);
    }

    private void setHeadState(int state, String tip) {
        // Skips unchanged states, so moves that stay past the threshold don't redraw the header
        // each time.
        if (mHeadable.getState() != state) {
            mHeadable.stateChange(state, tip);
            mHeaderView.invalidate();
        }
    }

    private void setHeaderHeight(int height) {
        setRowHeight(mHeaderView, height);
    }

    private void updateFooter() {
        setRowHeight(mFooterView, mLoadMoreOn && mFootable != null ? mFootable.getHeight() : 0);
    }

    private static void setRowHeight(View row, int height) {
        // Relayout only on a real change, since every pull move calls this.
        if (row.getLayoutParams().height != height) {
            row.getLayoutParams().height = height;
            row.requestLayout();
            row.invalidate();
        }
    }
}
