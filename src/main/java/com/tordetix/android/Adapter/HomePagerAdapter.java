/*
 * Binds lessons to cards showing the watch and comment counts, the title, a cover image and a
 * large material-type badge. Each card is bound inside one try block. The badge is visible only
 * when the lesson has both a cover image and material. The image check shows or hides it, then the
 * material check hides it again for a lesson without material, or sets its icon otherwise.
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

import java.util.ArrayList;

/**
 * Viewpager的adapter
 */

public class HomePagerAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<ExtLesson> mLesssons = null;

    public HomePagerAdapter(Context c, ArrayList<ExtLesson> lesson) {
        mContext = c;
        mLesssons = lesson;
    }

    public int getCount() {
        return mLesssons.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_viewpager,
                    null);
        }

        // Any exception while binding is printed and leaves the row partly bound instead of
        // crashing.
        try {
            ExtLesson lesson = mLesssons.get(position);

            TextView marqueewatch = (TextView) convertView.findViewById(R.id.marquee_watch);
            // Appending "" makes the counts strings, so setText does not read them as resource
            // ids.
            marqueewatch.setText(lesson.getWatchCount() + "");
            TextView marqueecomment = (TextView) convertView.findViewById(R.id.marquee_comment);
            marqueecomment.setText(lesson.getCommentCount() + "");
            TextView title = (TextView) convertView.findViewById(R.id.item_cheese_title);
            // A null name is shown as empty text.
            title.setText(lesson.getName() == null?"":lesson.getName());
            ImageView image = (ImageView) convertView.findViewById(R.id.item_cheese_image);
            ImageView imageType = (ImageView) convertView.findViewById(R.id.item_cheese_type);
            // Visibility is set on both branches so a recycled card is reset. The material check
            // below can only hide the badge or change its icon, never show it, so a lesson with no
            // image never shows one.
            if (lesson.getImg() == null || lesson.getImg().equals("")){
                image.setImageResource(R.drawable.image_temp);
                imageType.setVisibility(View.GONE);
            } else {
                Picasso.with(mContext).load(lesson.getImg()).into(image);
                imageType.setVisibility(View.VISIBLE);
            }

            // Material type 1 shows the big video icon. Every other type shows the document icon,
            // and a lesson without material none.
            if (lesson.getMaterial() == null){
                imageType.setVisibility(View.GONE);
            } else if (lesson.getMaterial().getMaterialType() == 1){
                imageType.setImageResource(R.drawable.ico_video_big);
            } else {
                imageType.setImageResource(R.drawable.ico_doc_big);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }
}
