/*
 * Binds a list of Tag objects to a three-column grid of buttons and keeps track of one highlighted
 * position. getView draws each cell, giving the highlight background to the button whose index
 * equals clickItem. Pressing a button highlights it, stores its position and reports that position
 * to the listener with 0 as the second argument. Callers swap the data with setmTags and move the
 * highlight with setClickItem, and the grid shows either change only after it redraws.
 */
package com.tordetix.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.tordetix.android.Models.lesson.Tag;
import com.tordetix.android.R;

import java.util.ArrayList;

/**
 * Classify Adapter, shown is various categories
 * Use data for List<Tag>
 */

public class CheeseCategoryActivityAdapter extends BaseAdapter{

    private Context mContext = null;
    private AdatperClickListener mListener = null;
    private ArrayList<Tag> mTags = null;
    /**
     * Index of the highlighted cell; -1 matches no position, so no cell starts highlighted.
     */
    private int clickItem = -1;

    public CheeseCategoryActivityAdapter(Context c, ArrayList<Tag> tags,AdatperClickListener adapterClickListener) {
        mContext = c;
        mTags = tags;
        mListener = adapterClickListener;
    }

    /***
     * Load new data
     * @param tags
     */
    public void setmTags(ArrayList<Tag> tags){
        // Only the reference is replaced; cells show the new tags once the adapter is notified and
        // redraws.
        this.mTags = tags;
    }

    public int getCount() {
        return mTags.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_library_category_gridview_item
                    ,null);
        }

        // the last column of each row has no right separator
        if((position + 1) % 3 == 0){
            // Positions 2, 5, 8 and so on end a row: position 5 gives 6 % 3 = 0, so its separator
            // is hidden.
            convertView.findViewById(R.id.rightSolid).setVisibility(View.GONE);
        } else {
            // The separator is shown again here because a recycled cell may have had it hidden at
            // its old position.
            convertView.findViewById(R.id.rightSolid).setVisibility(View.VISIBLE);
        }

        final Tag tag =  mTags.get(position);
        final Button Btn = (Button) convertView.findViewById(R.id.GridItemBtn);

        // Both branches set the background because convertView may be a recycled cell that was
        // highlighted before.
        if(clickItem == position){
            Btn.setBackgroundResource(R.drawable.library_category_activity_griditembg);
        }else{
            Btn.setBackgroundResource(R.drawable.bg_category_item_selector);
        }
        Btn.setText(tag.getName());

        Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the pressed button is repainted at once; the cell highlighted before keeps
                // its background until the grid is redrawn.
                Btn.setBackgroundResource(R.drawable.library_category_activity_griditembg);
                clickItem = position;
                if(mListener != null){
                    mListener.onBtnClick(position,0);
                }
            }
        });

        return convertView;

    }

    public void setClickItem(int pos){
        this.clickItem = pos;
    }

}
