/*
 * Binds lessons to list rows with name, introduction, date range, a status icon, a cover image and
 * watch and comment counts, and reports taps back through an AdatperClickListener. getView reuses
 * convertView when one is given and fills it from the lesson at that position. It installs fresh
 * listeners that pass the position plus PlaygroundAdapterTag or PlaygroundShareTag, so the caller
 * can tell a row tap from a share tap.
 */
package com.tordetix.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.R;
import com.tordetix.android.Utils.DateHelper;

import java.util.ArrayList;

public class PlaygroundMainActivityAdapter extends BaseAdapter {
    // 点击item的标签
    public static int PlaygroundAdapterTag = 1;
    // 点击分享标签
    public static int PlaygroundShareTag = 2;
    private Context mContext;
    private ArrayList<ExtLesson> Lists;
    /**
     * Receives every tap; the listeners call it without a null check, so a listener must be
     * supplied.
     */
    private AdatperClickListener mListener;

    public PlaygroundMainActivityAdapter(Context c, ArrayList<ExtLesson> Datas,AdatperClickListener listener) {
        mContext = c;
        Lists=Datas;
        this.mListener=listener;
    }


    @Override
    public int getCount() {
        return Lists.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every view, image and listener is set again below, so
        // nothing from the previously shown lesson remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_playground_main_item, null);
        }
        ExtLesson play = Lists.get(position);
        final TextView title = (TextView) convertView.findViewById(R.id.play_title);
        final TextView content = (TextView) convertView.findViewById(R.id.play_introduce);
        final TextView time = (TextView) convertView.findViewById(R.id.play_time);
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.play_image);
        final TextView watch = (TextView) convertView.findViewById(R.id.play_watch);
        final TextView comment = (TextView) convertView.findViewById(R.id.play_comment);
        final ImageView checkView = (ImageView) convertView.findViewById(R.id.play_check_time);
        title.setText(play.getName());
        content.setText(play.getIntroduction());
        DateHelper dateHelper=DateHelper.getInstance();
        // Both dates go through DateHelper once, and the same strings feed the displayed range and
        // the status test below.
        String startDate=dateHelper.getDateByString(play.getStartTime());
        String endDate=dateHelper.getDateByString(play.getEndTime());
        time.setText("活动时间："+startDate+" ~ "+endDate);
        // The first icon is used when the range ended before today or starts after today, the
        // second when today falls inside the range.
        if(dateHelper.isEarlierThanToday(endDate)||dateHelper.isAfterThanToday(startDate)){

            checkView.setImageResource(R.drawable.playground_ico_activity_w);
        }else {
            checkView.setImageResource(R.drawable.playground_ico_activity_y);
        }
        // A null or empty cover URL shows the bundled image placeholder instead of starting a
        // Picasso load.
        if (play.getImg() == null || play.getImg().isEmpty()) {
            imageView.setImageResource(R.drawable.image_temp);
        } else {
            Picasso.with(mContext).load(play.getImg()).into(imageView);
        }
        watch.setText(play.getWatchCount()+"");
        comment.setText(play.getCommentCount() +"");
        // Listeners are replaced on each bind, so the captured position always matches the lesson
        // now shown in a recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onBtnClick(position,PlaygroundAdapterTag);
            }
        });
        final View frameView = convertView.findViewById(R.id.item_playground_frame);
        final View titleView = convertView.findViewById(R.id.item_playground_title_layout);
        View shareView=convertView.findViewById(R.id.play_share);
        // A share tap reports PlaygroundShareTag and then clicks the frame and title views in
        // code, running any click listeners set on them.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onBtnClick(position,PlaygroundShareTag);
                frameView.performClick();
                titleView.performClick();
            }
        });
        return convertView;
    }
}
