/*
 * Renders each discussion comment as a row with the author's avatar and nickname, a relative
 * posting time, the comment text and a toggle that folds long text. For replies, the text starts
 * with "@" and the original author's nickname. A new row is inflated on every call, so nothing
 * from another row carries over. The fold state lives only in the TextView's max-line setting.
 * Tapping the row passes its position to the listener with 0 as the second argument.
 */
package com.tordetix.android.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tordetix.android.Activity.Cheese.CheeseCommentActivity;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.lesson.ExtComments;
import com.tordetix.android.R;
import com.tordetix.android.Utils.Constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Discuss lesson Adapter
 */

public class CheeseDiscussAdapter extends BaseAdapter {

    private Context mContext = null;
    private AdatperClickListener mListener = null;
    private ArrayList<ExtComments> mDiscuss = null;

    public CheeseDiscussAdapter(Context c, ArrayList<ExtComments> discuss,AdatperClickListener adapterClickListener) {
        mContext = c;
        mDiscuss = discuss;
        mListener = adapterClickListener;
    }

    public int getCount() {
        return mDiscuss.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position,View convertView,ViewGroup parent) {
        // convertView is ignored, so every bind starts from the layout's defaults and needs no
        // reset of a previous row's state.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cheese_discuss,
                null);
        final ExtComments comments = mDiscuss.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBtnClick(position, 0);
                }
            }
        });

        final LinearLayout discussDetail_Btn = (LinearLayout) view.findViewById(
                R.id.item_discuss_Detail_Btn);


        final ImageView discussDevelop_Icon = (ImageView) view.findViewById(R.id.develop_icon);
        final TextView discussDevelop_TV = (TextView) view.findViewById(R.id.develop_TV);

        final TextView discuss_TV = (TextView) view.findViewById(R.id.item_discuss_Content);
        TextView userName_TV = (TextView) view.findViewById(R.id.item_userName);
        TextView time_TV = (TextView) view.findViewById(R.id.item_comment_Time);
        ImageView headImg = (ImageView) view.findViewById(R.id.item_userImage);

        String time = comments.getTime();
        // The stored time is read as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
            // If the time is null or does not match the pattern, the exception is swallowed and
            // the time field keeps the layout's default text.
            Date posted = df.parse(time);
            Date now = new Date();
            long diff = now.getTime() - posted.getTime();//这样得到的差值是毫秒级别
            // Each unit comes from integer division of the one before, and the largest nonzero
            // unit is shown. A 90-minute gap gives hours 1, so the hours label is used. A
            // 59-second gap gives minutes 0, so the seconds label is used.
            long seconds = diff / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;

            if (days > 0){
                time_TV.setText(days + "天前");
            } else if (hours > 0){
                time_TV.setText(hours + "小时前");
            } else if(minutes > 0){
                time_TV.setText(minutes + "分钟前");
            } else {
                // A posting time at or after the current clock gives 0 or negative seconds, which
                // is shown as 1.
                if (seconds < 1){
                    seconds = 1;
                }
                time_TV.setText(seconds + "秒前");
            }

        } catch (Exception e){

        }

        discuss_TV.setText(comments.getContent());

        // For a reply of type CMT_COMMENT whose original is present, the plain content set just
        // above is replaced by "@", the original author's nickname, ":" and the content passed
        // through Constants.ToDBC.
        if(comments.getCommentIdType() == CheeseCommentActivity.CMT_COMMENT && comments.getOrigComment() != null){
                String nickName = comments.getOrigComment().getUser().getNickName();
                discuss_TV.setText("@"+ nickName + ":" + Constants.ToDBC(comments.getContent()));
        }

        if(comments.getUser() != null){

            User user = comments.getUser();

            //TODO 判断用户头像是否为空
            if (user.getImg() != null && !user.getImg().isEmpty()){
                Picasso.with(mContext).load(user.getImg()).into(headImg);
            } else {
                headImg.setImageResource(R.drawable.user_temp);
            }

            //TODO 判断用户昵称
            userName_TV.setText(user.getNickName());
        }


        // 338 dp is converted to pixels, so density 2 gives 676 px. The text is measured at most
        // that wide with unbounded height, and the measured height divided by the line height
        // gives its full line count: 400 px / 40 px = 10 lines, stored in line for expanding.
        int width = (int) (338 * mContext.getResources().getDisplayMetrics().density);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        discuss_TV.measure(widthSpec, heightSpec);
        int lineHeight = discuss_TV.getLineHeight();
        final int line = discuss_TV.getMeasuredHeight() / lineHeight;

        // Text over five lines is cut to five with an ellipsis and the expand button is shown;
        // otherwise the button is hidden.
        if (discuss_TV.getLineCount() > 5) {
            discuss_TV.setLines(5);
            discuss_TV.setEllipsize(TextUtils.TruncateAt.END);
            discussDetail_Btn.setVisibility(View.VISIBLE);
            discussDevelop_TV.setText("展开内容");
        } else {
            discussDetail_Btn.setVisibility(View.GONE);
        }

        discussDetail_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // setLines also sets the max lines, so getMaxLines reads 5 while folded.
                    // Expanding sets it to the measured count line, and any value other than 5
                    // folds back to five lines.
                    int lines = discuss_TV.getMaxLines();
                    if (lines == 5) {
                        discuss_TV.setLines(line);
                        discussDevelop_Icon.setImageResource(R.drawable.cheese_discuss_fold);
                        discussDevelop_TV.setText("折叠内容");
                    } else {
                        discuss_TV.setLines(5);
                        discussDevelop_Icon.setImageResource(R.drawable.cheese_discuss_develop);
                        discussDevelop_TV.setText("展开内容");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

}
