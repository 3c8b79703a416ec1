/*
 * Shows lesson search results as rows with a title, watch, comment and favorite counts, a cover
 * image and a material-type icon. Tapping a row serializes the lesson to JSON with Gson and opens
 * one of three detail screens, chosen by the lesson's owner type. It then raises that lesson's
 * in-memory watch count by one and redraws the list so the new count shows. setmResults swaps the
 * list, and rows reflect the change only after the adapter is notified.
 */
package com.tordetix.android.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tordetix.android.Activity.Cheese.CheeseDetailActivity;
import com.tordetix.android.Activity.Library.LibraryDetailActivity;
import com.tordetix.android.Activity.Playground.PlaygroundDetailActivity;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.R;

import java.util.ArrayList;

/**
 * 干货集中营界面课程搜索List信息
 */

public class CheeseItemAdapter extends BaseAdapter {
    private Context mContext = null;

    private ArrayList<ExtLesson> mResults = null;

    public CheeseItemAdapter(Context c, ArrayList<ExtLesson> Results) {
        mContext = c;
        mResults = Results;
    }

    /***
     * Load new data
     * @param results
     */
    public void setmResults(ArrayList<ExtLesson> results){
        // Only the reference is replaced; rows show the new results after notifyDataSetChanged.
        this.mResults = results;
    }

    public int getCount() {
        return mResults.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup group) {
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cheese_class_adapter
                ,null);
        }

        TextView cheese_class_title = (TextView) convertView.findViewById(R.id.cheese_class_title);
        TextView  cheese_class_watch = (TextView) convertView.findViewById(R.id.cheese_class_watchCount);
        TextView  cheese_class_discuss = (TextView) convertView.findViewById(R.id.cheese_class_commentCount);
        TextView  cheese_class_like = (TextView) convertView.findViewById(R.id.item_cheese_favor);

        ImageView image = (ImageView) convertView.findViewById(R.id.item_cheese_image);
        ImageView cheese_class_type = (ImageView) convertView.findViewById(R.id.cheese_class_type);

        if(position > mResults.size() ){
            return convertView;
        }
        // Declared final so the click listener below keeps this row's lesson. Each bind sets a new
        // listener, so a recycled row always opens the lesson it currently shows.
        final ExtLesson lesson = mResults.get(position);

        cheese_class_title.setText(lesson.getName());
        // Appending "" turns each count into a string; a bare int passed to setText would be read
        // as a resource id.
        cheese_class_watch.setText(lesson.getWatchCount() + "");
        cheese_class_discuss.setText(lesson.getCommentCount() + "");
        cheese_class_like.setText(lesson.getFavorCount() + "");


        String img = lesson.getImg();
        // A null or empty URL shows the placeholder. The getDrawable overload that takes a theme
        // exists from API 21 (Lollipop), so older devices use the one-argument form.
        if(img != null && !img.isEmpty()){

            Picasso.with(mContext).load(lesson.getImg()).into(image);

        } else {

           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
               image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_temp,mContext.getTheme()));
           }else {
               image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_temp));
           }
        }



        //根据materialType设置标识
        if (lesson.getMaterial() !=null){
            // Material type 1 shows the video icon and any other type shows the document icon.
            if (lesson.getMaterial().getMaterialType() == 1){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    cheese_class_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_syllabus_icon_video,mContext.getTheme()));
                }else {
                    cheese_class_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_syllabus_icon_video));
                }
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    cheese_class_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_syllabus_icon_doc,mContext.getTheme()));
                }else {
                    cheese_class_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_syllabus_icon_doc));
                }
            }
        } else {
            // A recycled row keeps no icon of the lesson it showed before.
            cheese_class_type.setImageDrawable(null);
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Owner type 4 opens LibraryDetailActivity with the JSON under "kIntent_Lesson",
                // and type 5 opens PlaygroundDetailActivity under "kPlaygroundContent". Any other
                // value opens CheeseDetailActivity under "lesson".
                if (lesson.getOwnerType() == 4) {
                    Intent intent = new Intent(mContext, LibraryDetailActivity.class);
                    intent.putExtra("kIntent_Lesson", new Gson().toJson(lesson));
                    mContext.startActivity(intent);

                } else if (lesson.getOwnerType() == 5) {

                    Intent intent = new Intent(mContext, PlaygroundDetailActivity.class);
                    intent.putExtra("kPlaygroundContent", new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, CheeseDetailActivity.class);
                    intent.putExtra("lesson", new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                }

                // This runs after the activity is started and changes only the lesson held in this
                // list. notifyDataSetChanged then rebinds the rows, so a count of 11 shows as 12.
                lesson.setWatchCount(lesson.getWatchCount() + 1);

                notifyDataSetChanged();

            }
        });

        return convertView;
    }
}
