package com.tordetix.android.CustomView.ZrcListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * The pull-to-refresh list whose row clicks report the position in the caller's adapter, the
 * header row not counted.
 */
public class ZrcListView extends ZrcAbsListView {

    public interface OnItemClickListener {
        void onItemClick(ZrcListView parent, View view, int position, long id);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(ZrcListView.this, view, position - getHeaderViewsCount(), id);
            }
        });
    }
}
