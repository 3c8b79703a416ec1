/*
 * Feeds a list view with one row per search-history string from the list handed in, and reports a
 * tap on a row to an optional click listener with that row's position.
 */
package com.tordetix.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordetix.android.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mHistorys;
    private AdatperClickListener mListener;

    public SearchHistoryAdapter(Context context, ArrayList<String> historys) {
        mContext = context;
        mHistorys = historys;
    }

    /**
     * The listener given here is how taps are reported; with the two-argument constructor
     * mListener stays null and a tapped row does nothing.
     */
    public SearchHistoryAdapter(Context context, ArrayList<String> historys, AdatperClickListener listener) {
        mContext = context;
        mHistorys = historys;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mHistorys.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the history string, so a caller that needs the
        // text has to look it up in its own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates the layout; a recycled row is reused as it is.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_search_history, null);
        }
        TextView history_TV = (TextView) convertView.findViewById(R.id.item_history);
        final String history = mHistorys.get(position);

        // A null entry skips both the text and the click listener, so the row keeps whatever a
        // recycled view last had.
        if (history != null) {
            history_TV.setText(history);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // The second argument is 0 on this call; the position alone tells which
                        // history entry was tapped.
                        mListener.onBtnClick(position, 0);
                    }
                }
            });
        }
        return convertView;
    }
}
