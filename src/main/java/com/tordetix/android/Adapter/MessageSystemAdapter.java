/*
 * Binds system messages to list rows that show a title, an image, how long ago the message was
 * created and its content, folding long content to five lines behind a toggle. getView inflates
 * the row, cleans the image URL, turns the creation time into relative text, then measures the
 * content to decide whether the toggle appears. The toggle's listener flips the content between
 * its measured line count and five lines. The message list is held by reference, and the URL
 * cleaning writes back into its objects.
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
import com.tordetix.android.CustomView.RoundedImageView;
import com.tordetix.android.Models.Message.SysMessage;
import com.tordetix.android.R;
import com.tordetix.android.Utils.DateHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageSystemAdapter extends BaseAdapter {

    private ArrayList<SysMessage> mMessages;
    private Context mContext;

    public MessageSystemAdapter(Context c, ArrayList<SysMessage> messages) {
        mContext = c;
        mMessages = messages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the message; callers read the model from their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and ignores convertView, so no fold state, visibility or
        // listener survives from a recycled row.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_system_adapter, null);

        final SysMessage message = mMessages.get(position);

        final LinearLayout discussDetail_Btn = (LinearLayout) convertView.findViewById(R.id.item_discuss_Detail_Btn);
        final ImageView discussDevelop_Icon = (ImageView) convertView.findViewById(R.id.develop_icon);
        final TextView discussDevelop_TV = (TextView) convertView.findViewById(R.id.develop_TV);

        final TextView title = (TextView) convertView.findViewById(R.id.message_title);
        title.setText(message.getTitle());

        final RoundedImageView imageView = (RoundedImageView) convertView.findViewById(R.id.message_image);

        // All spaces are stripped from the URL and stored back on the message, so later binds and
        // other holders of the same object see the stripped value; e.g. "a b.png" becomes
        // "ab.png".
        if (message.getUrl() != null) {
            message.setUrl(message.getUrl().replaceAll(" ", ""));
        }
        // A null or empty URL, including one that stripping left empty, shows the placeholder; an
        // exception thrown while starting the Picasso load is logged and also falls back to it.
        if (message.getUrl() == null || message.getUrl().isEmpty()) {
            imageView.setImageResource(R.drawable.user_temp);
        } else {
            try {
                Picasso.with(mContext).load(message.getUrl()).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.user_temp);
            }
        }

        // The creation time is first passed through DateHelper and that result is parsed with the
        // pattern below, so the two formats must agree or the empty catch leaves the time view
        // unset.
        String commentTime = DateHelper.getInstance().getDateDetailByString(message.getCreatedTime());
        TextView userTime = (TextView) convertView.findViewById(R.id.message_time);
        final DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date starts = dateformat.parse(commentTime);
            Date ends = new Date();
            long diff = ends.getTime() - starts.getTime();
            // Same split into days, hours, minutes and seconds as the history list; e.g. a diff of
            // 7,380,000 ms is 0 days and 2 hours, so the row shows 2小时前, and anything under a
            // minute shows at least 1 second.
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
                if (secondes < 1) {
                    secondes = 1;
                }
                userTime.setText(secondes + "秒前");
            }
        } catch (Exception e) {
        }

        final TextView discuss_TV = (TextView) convertView.findViewById(R.id.item_discuss_Content);
        discuss_TV.setText(message.getContent());

        // Content is measured at up to 338dp wide with no height limit, so getLineCount and the
        // measured height describe the full text; line, e.g. 360 px / 40 px = 9, is the expanded
        // size the toggle restores.
        int fixWidth = (int) (338 * mContext.getResources().getDisplayMetrics().density);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(fixWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        discuss_TV.measure(widthSpec, heightSpec);
        int singleLineHeight = discuss_TV.getLineHeight();
        int realHeight = discuss_TV.getMeasuredHeight();

        final int line = realHeight / singleLineHeight;

        // Only content longer than five lines is folded with an ellipsis and gets visible toggle
        // views; shorter content hides them.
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
                    // A max of 5 lines means folded, because setLines fixes both minimum and
                    // maximum; each branch swaps the icon and label to describe the next action,
                    // and any failure is only logged.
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
