/*
 * Fills a sliding side menu's header with the stored user's avatar, nickname, state label, lottery
 * total and unread badge, and makes five menu entries open their screens through the hosting
 * MainActivity. The constructor saves the context, the menu layout and the SlidingMenu, then runs
 * initUI and then initEvent. Both of those look views up inside the passed layout, so it must
 * already contain the menu ids. The open, close and toggle methods and the two listener setters
 * pass straight to the SlidingMenu, which keeps the sliding state itself.
 */
package com.tordetix.android.Activity.Mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.squareup.picasso.Picasso;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.CustomView.RoundedImageView;
import com.tordetix.android.CustomView.SlidingMenu.SlidingMenu;
import com.tordetix.android.Models.Lottery.LotteryManager;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

/**
 * A helper object rather than an Android Activity. It has no lifecycle of its own and lives as
 * long as whoever constructed it.
 */
public class MenuActivity {
    private Context mContext;

    private RequestQueue mQueue;
    private SlidingMenu mMenu;
    private LinearLayout mMenuContent;

    /**
     * The context must be a MainActivity, because every click handler casts it to one to call
     * startActivityForResult. Any other Context throws ClassCastException on the first tap.
     */
    public MenuActivity(Context context, LinearLayout menuLayout, SlidingMenu menu){
        mContext = context;
        mMenuContent = menuLayout;
        mMenu = menu;

        mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();

        initUI();
        initEvent();
    }

    /**
     * Reads the user, lottery total and unread counts fresh on each call, so calling it again
     * updates the header. When no user is stored it returns without touching any view, and the
     * layout's own defaults stay.
     */
    public void initUI(){
        User user = UserManager.getInstance(mContext).getUser();
        if(user != null){
            RoundedImageView roundedImageView = (RoundedImageView)mMenuContent.findViewById(R.id.menu_headimage);
            // The avatar loads only for a non-null, non-empty image URL. Otherwise the image view
            // keeps whatever it already shows.
            if(user.getImg() != null && !user.getImg().isEmpty()){
                Picasso.with(mContext).load(user.getImg()).into(roundedImageView);
            }

            TextView nickName= (TextView)mMenuContent.findViewById(R.id.menu_nickname);
            nickName.setText(user.getNickName());

            TextView userType = (TextView)mMenuContent.findViewById(R.id.menu_userType);
            // State 2 and state 1 each get their own label. Every other value, including 0, falls
            // through to the unknown label.
            long type = user.getState();
            if(type == 2){
                userType.setText("已生宝宝");
            }
            else if(type == 1){
                userType.setText("怀孕中");
            }
            else{
                userType.setText("未知");
            }

            TextView userlottery = (TextView)mMenuContent.findViewById(R.id.menu_userLottery);
            long lottery = LotteryManager.getInstance(mContext).getTotalLottery();
            userlottery.setText(lottery + "积分");

            TextView msgCount = (TextView)mMenuContent.findViewById(R.id.menu_msg_count);
            // The badge shows unread comments plus unread messages: 3 and 2 give "5". A total of 0
            // sets the badge to GONE, so it takes no space in the row.
            long count = UserManager.getInstance(mContext).getUnreadCommentCount()
                    + UserManager.getInstance(mContext).getUnreadMessageCount();
            if(count > 0){
                msgCount.setVisibility(View.VISIBLE);
                msgCount.setText(count+"");
            }
            else{
                msgCount.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Each entry is started for a result through MainActivity, so the result comes back to
     * MainActivity's onActivityResult. There it is matched by the request code passed here.
     */
    private void initEvent(){
        mMenuContent.findViewById(R.id.menu_Profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                ((MainActivity)mContext).startActivityForResult(intent,ProfileActivity.RequestCode);
            }
        });

        mMenuContent.findViewById(R.id.menu_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MessageActivity.class);
                ((MainActivity)mContext).startActivityForResult(intent,MessageActivity.RequestCode);
            }
        });
        mMenuContent.findViewById(R.id.menu_qustion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MineQuestionActivity.class);
                ((MainActivity)mContext).startActivityForResult(intent,MineQuestionActivity.RequestCode);
            }
        });
        mMenuContent.findViewById(R.id.menu_Collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MineCollectActivity.class);
                ((MainActivity)mContext).startActivityForResult(intent,MineCollectActivity.RequestCode);
            }
        });
        mMenuContent.findViewById(R.id.menu_Setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings passes a literal request code instead of a constant from its target
                // class, so the result handler must compare against that same number.
                Intent intent = new Intent(mContext, MineSettingActivity.class);
                ((MainActivity)mContext).startActivityForResult(intent,575);
            }
        });

    }

    /**
     * These three only drive the SlidingMenu. This class keeps no open or closed flag of its own.
     */
    public void closeMenu(){
        mMenu.closeMenu();
    }
    public void openMenu(){
        mMenu.openMenu();
    }
    public void toggleMenu(){
        mMenu.toggle();
    }

    public interface OnMenuToggleListener{
        void onOpen();
        void onClose();
        void onToggle();
    }

    public void setOnMenuCloseListener(SlidingMenu.OnMenuCloseListener listener){
        mMenu.setOnMenuCloseListener(listener);
    }

    public void setOnMenuOpenListener(SlidingMenu.OnMenuOpenListener listener){
        mMenu.setOnMenuOpenListener(listener);
    }




}
