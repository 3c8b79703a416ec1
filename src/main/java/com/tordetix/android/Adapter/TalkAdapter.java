/*
 * Builds a chat view of one consultation: getView maps each list position to a ConsulationDetail
 * from the consultation's detail list, counted from the end, and fills either the own-side or the
 * other-side half of a shared row layout. A detail whose fromUser is 1 is drawn on the own side
 * with the signed-in user's avatar from UserManager; any other value goes to the other side with
 * the expert image stored on the consultation. Each message shows its formatted time and either a
 * picture that Picasso loads from its URL or its text.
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
import com.tordetix.android.Models.Message.ConsulationDetail;
import com.tordetix.android.Models.Message.ExtConsulation;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.R;
import com.tordetix.android.Utils.DateHelper;

public class TalkAdapter extends BaseAdapter{
    private Context mContext;
    private ExtConsulation mExtConsulation;

    public TalkAdapter(Context context, ExtConsulation extConsulation) {
        mContext = context;
        mExtConsulation = extConsulation;
    }

    @Override
    public int getCount() {
        // The count is read from the consultation on each call, so messages added to that same
        // list appear once the list view asks again.
        return mExtConsulation.getCdList().size();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_talk_msg, null);
        }

        String expertHeadImg = mExtConsulation.getExpertImg();
        // newest message is shown last
        ConsulationDetail cd = mExtConsulation.getCdList().get(mExtConsulation.getCdList().size() - position - 1);
        String msg = cd.getContent();
        String time = DateHelper.getInstance().getDateDetailByString(cd.getTime());
        String imgUrl = cd.getUrl();
        String userImgUrl = UserManager.getInstance(mContext).getUser().getImg();

        // longValue() unboxes fromUser, so a value of exactly 1 selects the own side and every
        // other number the other side.
        if (cd.getFromUser().longValue() == 1) {
            convertView.findViewById(R.id.item_talk_mine).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.item_talk_other).setVisibility(View.GONE);

            TextView msgTV = (TextView) convertView.findViewById(R.id.item_mine_msg_TV);
            ImageView msgIV = (ImageView) convertView.findViewById(R.id.item_mine_msg_IV);
            ImageView headIV = (ImageView) convertView.findViewById(R.id.item_mine_msg_HeadImage);
            TextView timeTV = (TextView) convertView.findViewById(R.id.item_mine_msg_time);
            timeTV.setText(time);

            // An image URL takes precedence over text: when both are set, only the picture is
            // shown and the text view is hidden.
            if (imgUrl != null && !imgUrl.isEmpty()) {
                Picasso.with(mContext).load(imgUrl).into(msgIV);
                msgIV.setVisibility(View.VISIBLE);
                msgTV.setVisibility(View.GONE);
            } else {
                if (msg != null && !msg.isEmpty()) {
                    msgTV.setText(msg);
                    msgTV.setVisibility(View.VISIBLE);
                    msgIV.setVisibility(View.GONE);
                } else {
                    // With neither picture nor text, both views are emptied while their visibility
                    // stays as the recycled row left it.
                    msgTV.setText("");
                    msgIV.setImageDrawable(null);
                }
            }

            if (userImgUrl != null && !userImgUrl.isEmpty()) {
                Picasso.with(mContext).load(userImgUrl).into(headIV);
            } else {
                // Without an avatar URL a bundled placeholder is set, so a recycled row does not
                // keep an older avatar.
                headIV.setImageResource(R.drawable.user_temp);
            }
        } else {
            convertView.findViewById(R.id.item_talk_mine).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_talk_other).setVisibility(View.VISIBLE);

            TextView msgTV = (TextView) convertView.findViewById(R.id.item_other_msg_TV);
            ImageView msgIV = (ImageView) convertView.findViewById(R.id.item_other_msg_IV);
            ImageView headIV = (ImageView) convertView.findViewById(R.id.item_other_msg_HeadImage);
            TextView timeTV = (TextView) convertView.findViewById(R.id.item_other_msg_time);
            timeTV.setText(time);

            // As on the own side, the shown view is switched, so a recycled row keeps no stale
            // image or text.
            if (imgUrl != null && !imgUrl.isEmpty()) {
                Picasso.with(mContext).load(imgUrl).into(msgIV);
                msgIV.setVisibility(View.VISIBLE);
                msgTV.setVisibility(View.GONE);
            } else if (msg != null && !msg.isEmpty()){
                msgTV.setText(msg);
                msgTV.setVisibility(View.VISIBLE);
                msgIV.setVisibility(View.GONE);
            }

            if (expertHeadImg != null && !expertHeadImg.isEmpty()) {
                Picasso.with(mContext).load(expertHeadImg).into(headIV);
            } else {
                // The expert side falls back to its own placeholder drawable when the consultation
                // has no expert image.
                headIV.setImageResource(R.drawable.experct_temp);
            }
        }

        return convertView;
    }
}
