/*
 * Binds each reply entry to a list row that shows the replier's avatar and nickname, how long ago
 * the reply was made, the comment it answered and the reply text. getView inflates the row layout
 * and fills it from the entry at that position and from that entry's original comment. It then
 * measures the reply text to decide whether to fold it to five lines behind a toggle. The list is
 * held by reference, so changes the caller makes appear once the adapter is told its data changed.
 */
package com.tordetix.android.Adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tordetix.android.CustomView.RoundedImageView;
import com.tordetix.android.Models.lesson.ExtComments;
import com.tordetix.android.R;
import com.tordetix.android.Utils.Constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ExtComments> mMessages;

    public MessageHistoryAdapter(Context c, ArrayList<ExtComments> messages) {
        super();
        mContext = c;
        mMessages = messages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry; callers that need the model read it
        // from the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each bind starts
        // from the layout's default visibilities and fold state, with no listener left over from a
        // recycled row.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_history_adapter, null);
        final ExtComments comment = mMessages.get(position);
        // The original comment is the one this reply answers; its text or deletion notice goes
        // into myComment below, while the reply itself goes into discuss_TV.
        final ExtComments origComment = comment.getOrigComment();

        final LinearLayout discussDetail_Btn = (LinearLayout) convertView.findViewById(R.id.item_discuss_Detail_Btn);
        final ImageView discussDevelop_Icon = (ImageView) convertView.findViewById(R.id.develop_icon);
        final TextView discussDevelop_TV = (TextView) convertView.findViewById(R.id.develop_TV);

        RoundedImageView comment_headimg = (RoundedImageView) convertView.findViewById(R.id.comment_headimg);
        TextView userName = (TextView) convertView.findViewById(R.id.comment_user_name);
        TextView userTime = (TextView) convertView.findViewById(R.id.comment_user_time);
        final TextView myComment = (TextView) convertView.findViewById(R.id.comment_my_comment);
        final TextView discuss_TV = (TextView) convertView.findViewById(R.id.item_discuss_Content);

        // 设置头像
        String imgUrl = comment.getUser().getImg();
        // A null or empty avatar URL falls back to the bundled placeholder; on API 21 and later
        // the theme-aware getDrawable overload is used, and the one-argument form otherwise.
        if (imgUrl == null || imgUrl.isEmpty()) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                comment_headimg.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.user_temp,mContext.getTheme()));
            }else{
                comment_headimg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_temp));
            }
        } else {
            Picasso.with(mContext).load(imgUrl).into(comment_headimg);
        }
        userName.setText(comment.getUser().getNickName());
        // 获取时间
        String commentTime = comment.getTime();

        // The stored time must match this pattern; if parsing throws, the empty catch below leaves
        // the time view showing whatever the inflated layout holds.
        final DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date starts = dateformat.parse(commentTime);
            Date ends = new Date();
            long diff = ends.getTime() - starts.getTime();
            // The difference is split into whole days, then leftover hours, minutes and seconds,
            // and only the largest non-zero unit is shown; e.g. a diff of 90,061,000 ms is 1 day,
            // 1 hour, 1 minute, 1 second and shows 1天前.
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
                    / (1000 * 60);
            long secondes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes
                    * (1000 * 60))
                    / 1000;
            if (days > 0) {
                userTime.setText(days + "天前");
            } else if (hours > 0) {
                userTime.setText(hours + "小时前");
            } else if (minutes > 0) {
                userTime.setText(minutes + "分钟前");
            } else {
                // With days, hours and minutes all zero, a time under a second old, or a few
                // seconds in the future (e.g. diff -5,000 ms gives -5), is shown as 1 second.
                if (secondes < 1) {
                    secondes = 1;
                }
                userTime.setText(secondes + "秒前");
            }
        } catch (Exception e) {
        }

        // 我的评论
        if (origComment.isDelected()) {
            myComment.setText("该评论已经删除！");
        } else {
            myComment.setText(origComment.getContent());
        }

        // 回复的评论
        if (comment.isDelected()) {
            discuss_TV.setText("该评论已删除！");
        } else {
            discuss_TV.setText(Constants.ToDBC(comment.getContent()));
        }

        // The reply is measured at up to 338dp wide with unbounded height, e.g. 676 px at density
        // 2.0, so the line count and measured height describe the full text before any folding.
        int fixWidth = (int) (338 * mContext.getResources().getDisplayMetrics().density);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(fixWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        discuss_TV.measure(widthSpec, heightSpec);
        int singleLineHeight = discuss_TV.getLineHeight();
        int realHeight = discuss_TV.getMeasuredHeight();

        // line is the unfolded line count the toggle restores, e.g. a measured height of 320 px
        // with 40 px lines gives 8; it is captured by the click listener below.
        final int line = realHeight / singleLineHeight;

        // Only text longer than five lines is folded with an end ellipsis and gets both toggle
        // views; shorter text hides them, so the listener below can only be reached on folded
        // rows.
        if (discuss_TV.getLineCount() > 5) {
            discuss_TV.setLines(5);
            discuss_TV.setEllipsize(TextUtils.TruncateAt.END);

            discussDetail_Btn.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.item_open_btn).setVisibility(View.VISIBLE);
        } else {
            discussDetail_Btn.setVisibility(View.GONE);
            convertView.findViewById(R.id.item_open_btn).setVisibility(View.GONE);
        }

        discussDetail_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int DiscussionLine = discuss_TV.getMaxLines();
                    // setLines sets both minimum and maximum, so a max of 5 means folded;
                    // expanding sets the measured count and swaps icon and label, folding returns
                    // to 5, and the ellipsize set above stays in effect throughout.
                    if (DiscussionLine == 5) {
                        discuss_TV.setLines(line);

                        discussDevelop_Icon.setImageDrawable(
                                mContext.getResources().getDrawable(R.drawable.cheese_discuss_fold));
                        discussDevelop_TV.setText("折叠内容");
                    } else {
                        discuss_TV.setLines(5);
                        discussDevelop_Icon.setImageDrawable(
                                mContext.getResources().getDrawable(R.drawable.cheese_discuss_develop));
                        discussDevelop_TV.setText("展开内容");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }
}
