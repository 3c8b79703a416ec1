/*
 * Shows a list of hospital-name strings and marks one row as selected: the row whose index equals
 * the public ActivePosition field shows its image and orange text on a background chosen by
 * ObjType. Callers set both public fields directly, and since getView is the only place that reads
 * them, a change shows once rows are drawn again.
 */
package com.tordetix.android.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.android.R;

import java.util.ArrayList;

public class SelectHostpitaAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> HospitalLists;
    /**
     * Defaults to 0, so until a caller sets it the first row is drawn as the active one.
     */
    public int ActivePosition;
    /**
     * 1 and 2 pick the two highlight backgrounds; any other value hides the marker image even on
     * the active row.
     */
    public int ObjType;

    public SelectHostpitaAdapter(Context context, ArrayList<String> hospitalNames) {
        mContext = context;
        HospitalLists = hospitalNames;
    }


    @Override
    public int getCount() {
        return HospitalLists.size();
    }

    @Override
    public View getItem(int position) {
        // Returns null for every row, so item lookups by position must go to the caller's own
        // list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.selecthostactivity_showlistview, null);
        }


        TextView TV = (TextView) convertView.findViewById(R.id.text1);
        TV.setText(HospitalLists.get(position));
        final ImageView img= (ImageView) convertView.findViewById(R.id.imageView);

        if(ActivePosition ==position) {

            img.setVisibility(View.VISIBLE);

            if (ObjType == 1) {
                TV.setBackgroundColor(Color.parseColor("#f8f8f8"));
                TV.setTextColor(Color.parseColor("#ff8960"));

            }else if(ObjType == 2)
            {
                TV.setBackgroundColor(Color.parseColor("#F0F0F0"));
                TV.setTextColor(Color.parseColor("#ff8960"));
            }else img.setVisibility(View.GONE);

        }
        else
        {
            // Non-active rows reset image, background and text colour, so a recycled view that was
            // once the active row is not left marked.
            img.setVisibility(View.GONE);
            TV.setBackgroundColor(Color.TRANSPARENT);
            TV.setTextColor(Color.BLACK);

        }

        return convertView;
    }

}
