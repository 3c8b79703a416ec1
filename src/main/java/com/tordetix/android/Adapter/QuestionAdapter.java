/*
 * Binds consultations to rows showing who sent the first message, its decoded text and how long
 * ago it was sent, plus a button that opens CheeseContactActivity for that consultation's lesson
 * and expert. getView reuses convertView, reads the first entry of the consultation's detail list
 * and the signed-in user from UserManager. The detail's fromUser flag picks the current user's or
 * the expert's avatar and name. The sender, text and time fields are filled only when that first
 * detail is not null.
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

import com.squareup.picasso.Picasso;
import com.tordetix.android.Activity.Mine.CheeseContactActivity;
import com.tordetix.android.CustomView.RoundedImageView;
import com.tordetix.android.Models.Message.ConsulationDetail;
import com.tordetix.android.Models.Message.ExtConsulation;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.R;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QuestionAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ExtConsulation> mQuestions;
    private DateFormat dateFormat;

    public QuestionAdapter(Context c, ArrayList<ExtConsulation> consulations) {
        super();
        mContext = c;
        mQuestions = consulations;
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    }

    @Override
    public int getCount() {
        return mQuestions.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_question_adapter, null);
        }
        RoundedImageView imageView = (RoundedImageView) convertView.findViewById(R.id.consulation_expert_headimg);
        TextView nameView = (TextView) convertView.findViewById(R.id.consulation_expert_name);
        TextView timeView = (TextView) convertView.findViewById(R.id.consulation_expert_time);
        TextView textView = (TextView) convertView.findViewById(R.id.consulation_expert_text);
        ImageView isExpert=(ImageView)convertView.findViewById(R.id.consulation_is_expert);
        TextView isBack=(TextView)convertView.findViewById(R.id.consulation_expert_back);
        final ExtConsulation consulation = mQuestions.get(position);
        // Only the first detail drives the row, and get(0) runs before the null check, so each
        // consultation needs at least one entry in its detail list.
        ConsulationDetail detail = consulation.getCdList().get(0);
        String expertHead = consulation.getExpertImg();
        // The signed-in user supplies the avatar and nickname when that user sent the message.
        User me = UserManager.getInstance(mContext).getUser();
        String myHead = me.getImg();

        if (detail != null) {
            //主动发起咨询方
            if(detail.getFromUser()==1){
                if (myHead == null || myHead.isEmpty()) {
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        imageView.setImageDrawable(
                                mContext.getResources().getDrawable(R.drawable.user_temp,mContext.getTheme()));
                    }else{
                        imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_temp));
                    }
                } else {
                    Picasso.with(mContext).load(myHead).into(imageView);
                }
                isExpert.setVisibility(View.GONE);
                isBack.setVisibility(View.GONE);
                nameView.setText(me.getNickName());
            }else {
                // A null or empty expert image falls back to the same placeholder, using the
                // theme-aware getDrawable on API 21 and later.
                if (expertHead == null || expertHead.isEmpty()) {
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        imageView.setImageDrawable(
                                mContext.getResources().getDrawable(R.drawable.user_temp,mContext.getTheme()));
                    }else{
                        imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_temp));
                    }
                } else {
                    Picasso.with(mContext).load(expertHead).into(imageView);
                }
                isExpert.setVisibility(View.VISIBLE);
                isBack.setVisibility(View.VISIBLE);
                nameView.setText(consulation.getExpertName());
            }

            // Null content decodes as "". The decoded text is shown and the model keeps the
            // server's text, so a rebind decodes it once only. If decoding fails, the content
            // shows as it was.
            textView.setText(detail.getContent());
            try{
              //服务器消息已经转码
                String decode = detail.getContent() == null ? "" : detail.getContent();
                decode = URLDecoder.decode(decode,"utf-8" );
                textView.setText(decode);
            }catch (Exception e){e.printStackTrace();}

            // 获取时间
            String commentTime = detail.getTime();

            // Time text follows the same days, hours, minutes cascade as the other lists; e.g. a
            // diff of 300,000 ms shows 5分钟前.
            final DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date starts = dateformat.parse(commentTime);
                Date ends = new Date();
                long diff = ends.getTime() - starts.getTime();
                long days = diff / (1000 * 60 * 60 * 24);
                long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
                        / (1000 * 60);
                // Seconds are the whole diff in seconds; the seconds branch is reached only when
                // days, hours and minutes are all zero, e.g. 42,000 ms shows 42秒前.
                long secondes = diff / 1000;
                if (days > 0) {
                    timeView.setText(days + "天前");
                } else if (hours > 0) {
                    timeView.setText(hours + "小时前");
                } else if (minutes > 0) {
                    timeView.setText(minutes + "分钟前");
                } else {
                    timeView.setText(secondes + "秒前");
                }
            } catch (Exception e) {
                // An unparseable time clears the view, so a recycled row does not keep the
                // previous consultation's time.
                timeView.setText("");
            }
        }

        // The listener captures this row's consultation; these extra keys must match the ones
        // CheeseContactActivity reads.
        convertView.findViewById(R.id.item_scan_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resourceIntent = new Intent(mContext, CheeseContactActivity.class);
                resourceIntent.putExtra("INTENT_LESSONID", consulation.getLessonId());
                resourceIntent.putExtra("INTENT_EXPERTID", consulation.getExpertId());
                resourceIntent.putExtra("INTENT_EXPERTNAME", consulation.getExpertName());
                mContext.startActivity(resourceIntent);
            }
        });
        return convertView;
    }
}
