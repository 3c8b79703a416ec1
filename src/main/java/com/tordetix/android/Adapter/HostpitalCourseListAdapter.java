/*
 * Lists a hospital's courses, each row showing a cover, the name, the teacher, a material-type
 * icon and a weekly schedule line built from the start and end times. Tapping a row always opens
 * CheeseDetailActivity with the lesson as Gson JSON under the key "lesson". Rows are recycled, so
 * every field is set on each bind.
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
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * My Hospital Adapter
 */

public class HostpitalCourseListAdapter extends BaseAdapter {
    // weekday names, Monday to Sunday
    private String[] WKS = {"一", "二", "三", "四", "五", "六", "日"};
    private Context mContext = null;
    private List<ExtLesson> mResults = null;

    public HostpitalCourseListAdapter(Context c, List<ExtLesson> Results) {
        mContext = c;
        mResults = Results;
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

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_hostpital_courselist_item, null);
        }

        // Declared final so the click listener below keeps this row's lesson; the listener is
        // replaced on each bind, so recycled rows open the right course.
        final ExtLesson lesson =  mResults.get(position);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CheeseDetailActivity.class);
                Gson gson = new Gson();
                intent.putExtra("lesson", gson.toJson(lesson));
                mContext.startActivity(intent);
            }
        });

        ImageView item_cheese_image = (ImageView) convertView.findViewById(R.id.item_cheese_image);
        // A null or empty URL shows the placeholder image instead.
        if (lesson.getImg() != null && !lesson.getImg().isEmpty()){
            Picasso.with(mContext).load(lesson.getImg()).into(item_cheese_image);
        } else {
            item_cheese_image.setImageResource(R.drawable.image_temp);
        }

        TextView item_cheese_name = (TextView) convertView.findViewById(R.id.item_cheese_name);
        item_cheese_name.setText(lesson.getName());

        ImageView item_right_icon = (ImageView) convertView.findViewById(R.id.i_ico_time);

        // The video icon needs material present with type 1. Missing material or any other type
        // gets the document icon. The getDrawable overload that takes a theme is used from API 21.
        if (lesson.getMaterial() != null && lesson.getMaterial().getMaterialType() == 1){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                item_right_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_syllabus_icon_video,mContext.getTheme()));
            }else {
                item_right_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_syllabus_icon_video));
            }
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                item_right_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_syllabus_icon_doc,mContext.getTheme()));
            }else {
                item_right_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_syllabus_icon_doc));
            }
        }

        TextView item_cheese_teche = (TextView) convertView.findViewById(R.id.item_cheese_teche);
        String teacher = lesson.getTeacher();
        // A null or empty teacher is shown as "无".
        if (teacher == null || teacher.isEmpty()){
            teacher = "无";
        }

        item_cheese_teche.setText(teacher);

        TextView item_cheese_weekday = (TextView) convertView.findViewById(R.id.item_cheese_weekday);

        // Each time is parsed and formatted again as "HH:mm", so "9:05" becomes "09:05". parse
        // reads only from the start of the string, so any text after the minutes is ignored.
        SimpleDateFormat dateDetailFormat = new SimpleDateFormat("HH:mm");

        String startTime = lesson.getStartTime();
        String endTime = lesson.getEndTime();

        // If either time fails to parse or is null, the exception is printed and the weekday field
        // is left empty.
        try{
            Date start = dateDetailFormat.parse(startTime);
            String time = dateDetailFormat.format(start);

            Date end = dateDetailFormat.parse(endTime);
            String endStr = dateDetailFormat.format(end);
            // A weekday of 3 with times "08:00" and "09:30" gives "每周3 08:00-09:30".
            item_cheese_weekday.setText("每周" + lesson.getWeekday() + " " +time + "-" + endStr);

        } catch (Exception e){
            e.printStackTrace();
            // Setting empty text clears a schedule left by the lesson a recycled row showed
            // before.
            item_cheese_weekday.setText("");
        }

        return convertView;
    }
}
