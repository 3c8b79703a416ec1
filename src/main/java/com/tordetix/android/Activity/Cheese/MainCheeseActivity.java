/*
 * Builds the "cheese" home screen inside a host activity's content and title containers, then
 * fills it from the server. The constructor inflates both views, creates empty lesson lists and
 * the gallery adapter, wires every click handler and sends three POST requests through the shared
 * Volley queue: marquee lessons for the top gallery, and hot and newest lessons for two short
 * lists. Each response replaces the matching list and rebuilds its views, so the lists are the
 * state shared between the request callbacks and the render methods. Taps on any lesson open one
 * of three detail screens, chosen by the lesson's owner type.
 */
package com.tordetix.android.Activity.Cheese;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tordetix.android.Activity.Hospital.HospitalCourseListActivity;
import com.tordetix.android.Activity.Hospital.HospitalNullActivity;
import com.tordetix.android.Activity.Library.LibraryDetailActivity;
import com.tordetix.android.Activity.Mine.MenuActivity;
import com.tordetix.android.Activity.Playground.PlaygroundDetailActivity;
import com.tordetix.android.Activity.Search.SearchActivity;
import com.tordetix.android.Adapter.HomePagerAdapter;
import com.tordetix.android.CustomView.GalleryInScroll;
import com.tordetix.android.Models.Material;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainCheeseActivity {
    private Context mContext;
    private View mContentView;
    private View mTitle;
    private EditText mSearchEdit;

    /**
     * Horizontal gallery at the top of the content view. Its adapter reads mTopGalleryDatas
     * directly, so changes to that list only show after notifyDataSetChanged.
     */
    private GalleryInScroll mTopGallery;
    private HomePagerAdapter mGalleryAdapter;
    /**
     * Marquee lessons as shown by the gallery: after onGalleryRefresh this holds the real items
     * with a copy of the last one in front and a copy of the first one at the end.
     */
    private ArrayList<ExtLesson> mTopGalleryDatas;

    private LinearLayout mNewContentLayout;
    private LinearLayout mHotContentLayout;

    private LinearLayout LLWomenSchool;

    private LinearLayout topNavLayout;
    /**
     * View ids of the indicator dots under the gallery, one per real marquee item. They stay null
     * until the first successful marquee response reaches onGalleryRefresh.
     */
    private ArrayList<Integer> mNav_Ids;


    private ArrayList<ExtLesson> mNewCheeses;
    private ArrayList<ExtLesson> mHotCheeses;

    /**
     * Upper limit on marquee lessons taken from a response. With the two wraparound copies the
     * gallery holds at most 8 entries.
     */
    private final int MarqueeCount = 6;

    private RequestQueue mQueue;

    private LinearLayout mContentLayout;
    private RelativeLayout mTitlelayout;

    /**
     * Both layouts are inflated without a parent, so their layout params come from the addView
     * calls in onInit. Construction does all the work, including the network requests.
     */
    public MainCheeseActivity(Context context, LinearLayout contentLayout, RelativeLayout titleLayout) {
        mContext = context;
        mContentLayout = contentLayout;
        mTitlelayout = titleLayout;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.activity_cheese_main_content,null);
        mTitle = LayoutInflater.from(mContext).inflate(R.layout.title_cheese_main,null);
        onInit();
    }

    /**
     * initData must run before initUI, because initUI hands mGalleryAdapter to the gallery and
     * starts requests whose callbacks write into the lists. The views are attached to the host
     * containers only after that. The responses arrive later through Volley on the main thread.
     */
    public void onInit() {
        mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
        initData();
        initUI();
        mContentLayout.addView(mContentView);
        // The title fills the host RelativeLayout. The content view is added with the
        // LinearLayout's default params.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mTitlelayout.addView(mTitle,lp);
    }

    /**
     * Shows the total of unread comments and unread messages on the title badge. For example, 2
     * comments and 3 messages show "5". A total of zero hides the badge with GONE, so it takes no
     * space. Nothing in this class calls this method, so the host has to call it when the counts
     * change.
     */
    public void  setMsgCount(){
        TextView textView = (TextView)mTitle.findViewById(R.id.title_user_msg_count);
        long count = UserManager.getInstance(mContext).getUnreadCommentCount() + UserManager.getInstance(mContext).getUnreadMessageCount();
        if(count > 0)
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(""+count);
        }else
        {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Only creates empty containers. The adapter gets the same list instance that requestMarquee
     * later clears and refills, so the lists must not be replaced after this point.
     */
    private void initData() {
        mTopGalleryDatas  = new ArrayList<>();
        mGalleryAdapter = new HomePagerAdapter(mContext,mTopGalleryDatas);
        mNewCheeses = new ArrayList<>();
        mHotCheeses = new ArrayList<>();
    }

    /**
     * Wires the fixed entry points first and then the gallery and section headers. The three
     * requests go out last, after every view they render into has been looked up.
     */
    private void initUI() {
        initTitle();
        mContentView.findViewById(R.id.LLWomenSchool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users with a hospital id above zero get the hospital course list. Zero or
                // negative ids open the fallback screen.
                if(UserManager.getInstance(mContext).getUser().getHospitalId() > 0){
                    Intent intent = new Intent(mContext,HospitalCourseListActivity.class);
                    mContext.startActivity(intent);
                }else{

                    Intent in = new Intent(mContext,HospitalNullActivity.class);
                    mContext.startActivity(in);
                }
            }
        });
        mContentView.findViewById(R.id.home_class_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both category buttons open the same tabbed list screen and differ only in the
                // title extra and the lessonType value ("2" here, "3" for the skill button).
                Intent intent = new Intent(mContext, CheeseTabListActivity.class);
                intent.putExtra("mTitle", "大咖课堂");
                intent.putExtra("lessonType", "2");
                mContext.startActivity(intent);
            }
        });
        mContentView.findViewById(R.id.home_skill_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CheeseTabListActivity.class);
                intent.putExtra("mTitle", "技能速成");
                intent.putExtra("lessonType", "3");
                mContext.startActivity(intent);
            }
        });

        mTopGallery = (GalleryInScroll) mContentView.findViewById(R.id.home_TopGallery);
        mTopGallery.setAdapter(mGalleryAdapter);

        // Position i indexes the padded list directly. Tapping a wraparound copy therefore opens
        // the same lesson as its real counterpart.
        mTopGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                ExtLesson lesson = mTopGalleryDatas.get(i);
                // Routing by owner type: 4 opens the library detail, 5 opens the playground
                // detail, and any other value opens the cheese detail. Each target gets the lesson
                // as Gson JSON under its own extra key.
                if(lesson.getOwnerType() == 4)
                {
                    Intent intent = new Intent(mContext, LibraryDetailActivity.class);
                    intent.putExtra("kIntent_Lesson", new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                }else if(lesson.getOwnerType() == 5)
                {
                    Intent intent = new Intent(mContext, PlaygroundDetailActivity.class);
                    intent.putExtra("kPlaygroundContent",new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(mContext, CheeseDetailActivity.class);
                    intent.putExtra("lesson",new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                }
                // Bumps the watch count on the model itself and redraws the gallery, so the count
                // shown goes up by one on every tap.
                lesson.setWatchCount(lesson.getWatchCount() + 1);
                mGalleryAdapter.notifyDataSetChanged();

            }
        });
        // Keeps the padded gallery looping. With real items [A,B,C] the list is [C,A,B,C,A].
        // Landing on position 0, the copy of C, jumps to position 3, the real C. Landing on
        // position 4, the copy of A, jumps to position 1. Any other position p highlights dot p-1.
        mTopGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                {
                    mTopGallery.setSelection(mTopGalleryDatas.size() - 2);
                }else if(position == mTopGalleryDatas.size() - 1){
                    // With a single real item the list is [A,A,A]. This guard only affects lists
                    // of one entry, which never go through onGalleryRefresh.
                    if(mTopGalleryDatas.size() > 1)
                        mTopGallery.setSelection(1);
                }
                else
                {
                    // Dot i matches gallery position i+1. The matching dot gets the orange
                    // drawable and all others the yellow one. The theme-aware getDrawable overload
                    // is used from Lollipop on.
                    for (int i = 0; i < mNav_Ids.size(); i++) {
                        ImageView nav_Item = (ImageView) mContentView.findViewById(mNav_Ids.get(i));
                        if (position - 1 == i) {
                            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                                nav_Item.setImageDrawable(mContext.getResources().getDrawable(R.drawable.point_border_black_orange,mContext.getTheme()));
                            else
                                nav_Item.setImageDrawable(mContext.getResources().getDrawable(R.drawable.point_border_black_orange));

                        } else {
                            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                                nav_Item.setImageDrawable(mContext.getResources().getDrawable(R.drawable.point_yellow_border_black,mContext.getTheme()));
                            else
                                nav_Item.setImageDrawable(mContext.getResources().getDrawable(R.drawable.point_yellow_border_black));
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // These two containers are rebuilt from scratch by refreshNewCheese and refreshHotCheese
        // on every response.
        mNewContentLayout = (LinearLayout) mContentView.findViewById(R.id.cheeseMain_New_Content);
        mHotContentLayout = (LinearLayout) mContentView.findViewById(R.id.cheeseMain_Hot_Content);

        // Holds the indicator dots created in onGalleryRefresh.
        topNavLayout = (LinearLayout) mContentView.findViewById(R.id.topGallery_Nav);

        mContentView.findViewById(R.id.cheese_main_new_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both section headers open the full list across lesson types "1,2,3". They differ
                // in title and sort constant: SortCondition_NEW here, SortCondition_HOT below.
                Intent intent = new Intent(mContext, CheeseTabListActivity.class);
                intent.putExtra("mTitle", "最新芝士");
                intent.putExtra("sortCondition",CheeseTabListActivity.SortCondition_NEW);
                intent.putExtra("lessonType", "1,2,3");
                mContext.startActivity(intent);
            }
        });
        mContentView.findViewById(R.id.cheese_main_hot_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, CheeseTabListActivity.class);
                intent.putExtra("mTitle", "最热芝士");
                intent.putExtra("sortCondition",CheeseTabListActivity.SortCondition_HOT);
                intent.putExtra("lessonType", "1,2,3");
                mContext.startActivity(intent);
            }
        });

        // Fired together with no ordering between them. Each callback touches only its own list
        // and container, so the order in which they finish does not matter.
        requestMarquee();
        requestHotCheese();
        requestNewCheese();
    }

    private void initTitle() {
        mSearchEdit = (EditText) mTitle.findViewById(R.id.cheesse_main_title_search_ET);
        // Not focusable, so a tap fires the click listener and opens the search screen instead of
        // starting text entry here.
        mSearchEdit.setFocusable(false);
        mTitle.findViewById(R.id.title_user_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar does nothing until setOnMenuToggleListener has been called.
                if(onMenuToggleListener != null) {
                    onMenuToggleListener.onToggle();
                }
            }
        });

        mSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                mContext.startActivity(intent);
            }
        });

        ImageButton tagBtn = (ImageButton) mTitle.findViewById(R.id.cheese_nav_tag_btn);
        tagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CheeseCategoryActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Adds the wraparound copies, rebuilds one dot per real item and moves the selection onto a
     * real item. It expects mTopGalleryDatas to hold the freshly parsed real items only, with at
     * least one entry, because it reads the first and last elements. Calling it twice on the same
     * list would pad it again.
     */
    private void onGalleryRefresh() {

        // Both references are taken before either add, so lessonFirst is still the real first item
        // when it is appended. Inserting lessonLast at index 0 then shifts every real item up by
        // one.
        ExtLesson lessonLast = mTopGalleryDatas.get(mTopGalleryDatas.size() - 1);
        ExtLesson lessonFirst = mTopGalleryDatas.get(0);
        mTopGalleryDatas.add(lessonFirst);
        mTopGalleryDatas.add(0, lessonLast);
        mGalleryAdapter.notifyDataSetChanged();

        // The count of real items is the padded size minus the two copies. For example, 3 marquee
        // lessons give 5 entries and 3 dots.
        int size = mTopGalleryDatas.size() - 2;
        topNavLayout.removeAllViews();
        if (mNav_Ids == null) {
            mNav_Ids = new ArrayList<>();
        }
        mNav_Ids.clear();
        for (int i = 0; i < size; i++) {
            ImageView nav_Item = new ImageView(mContext);
            nav_Item.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each dot's view id is its index, which is what onItemSelected looks up again through
            // mNav_Ids.
            nav_Item.setId(i);
            mNav_Ids.add(i);
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            // Scale factor taken from the horizontal dpi over 160. On a 320 xdpi screen that is
            // 2.0, so each dot is 20 px square with 10 px side margins.
            float density = displayMetrics.xdpi / 160;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (10 * density), (int) (10 * density));
            lp.setMargins((int) (5 * density), 0, (int) (5 * density), 0);
            // The first dot starts highlighted, matching the selection of position 1 below.
            if (i == 0) {
                nav_Item.setImageDrawable(mContext.getResources().getDrawable(R.drawable.point_border_black_orange));
            } else {
                nav_Item.setImageDrawable(mContext.getResources().getDrawable(R.drawable.point_yellow_border_black));
            }
            topNavLayout.addView(nav_Item, lp);
        }
        // Read after the padding: position 0 is now the copy of the last item and a negative value
        // means nothing is selected. Either case moves the selection to position 1, the first real
        // item. Without the size check, a one-entry list would not be moved.
        int index = mTopGallery.getSelectedItemPosition();
        if (index == 0 && mTopGalleryDatas.size() > 1 || index < 0) {
            mTopGallery.setSelection(1);
        }
    }

    /**
     * Rebuilds the newest list with a 2 px grey divider between rows but none after the last. For
     * example, 3 lessons produce 5 children. The divider's left inset is 11 dp, scaled by the
     * display density.
     */
    private void refreshNewCheese() {
        mNewContentLayout.removeAllViews();
        for (int i = 0; i < mNewCheeses.size(); i++) {
            mNewContentLayout.addView(itemNewCheeseView(i));
            if (i != mNewCheeses.size() - 1) {
                View view = new View(mContext);
                view.setBackgroundColor(Color.parseColor("#ececec"));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                lp.setMargins((int) (11 * mContext.getResources().getDisplayMetrics().density), 0, 0, 0);
                mNewContentLayout.addView(view, lp);
            }
        }
    }

    /**
     * Same layout as refreshNewCheese but reads mHotCheeses and fills the hot container.
     */
    private void refreshHotCheese() {
        mHotContentLayout.removeAllViews();
        for (int i = 0; i < mHotCheeses.size(); i++) {
            mHotContentLayout.addView(itemHotCheeseView(i));
            if (i != mHotCheeses.size() - 1) {
                View view = new View(mContext);
                view.setBackgroundColor(Color.parseColor("#ececec"));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                lp.setMargins((int) (11 * mContext.getResources().getDisplayMetrics().density), 0, 0, 0);
                mHotContentLayout.addView(view, lp);
            }
        }
    }


    /**
     * Tells a tap from a swipe. A press that moves 10 px or less horizontally between down and up
     * clicks the child with id item_content. Returning false leaves the event to the view's own
     * handling, such as scrolling or its click listener.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        float oldX;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    oldX = event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    float xc = event.getX();
                    if(Math.abs(xc - oldX) <= 10)
                    {

                        // A view without an item_content child makes findViewById return null. The
                        // resulting exception is caught and only printed.
                        try{
                            v.findViewById(R.id.item_content).performClick();
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Inflates one row for newest lesson index. The row shows the image, a material type icon, the
     * title and the watch, comment and favourite counts. Clicking it opens the same detail routing
     * as the gallery.
     */
    private View itemNewCheeseView(int index) {
        final View mView = LayoutInflater.from(mContext).inflate(R.layout.item_cheesemain_cheese,null);
        mView.setBackgroundResource(R.drawable.bg_cheese_item_selector);
        final ExtLesson lesson = mNewCheeses.get(index);
        ImageView image = (ImageView) mView.findViewById(R.id.item_cheese_image);
        // Picasso is only asked to load when the image URL is non-null and non-empty. Otherwise
        // the layout's own image stays in place.
        if (lesson.getImg() != null && !lesson.getImg().equals("")) {
            Picasso.with(mContext).load(lesson.getImg()).into(image);
        }
        Material material = lesson.getMaterial();
        if (material != null) {
            ImageView type_Img = (ImageView) mView.findViewById(R.id.item_cheese_Type_IMG);
            // Material type 1 shows the video icon and types 2 and 3 show the document icon. Any
            // other type, or no material, keeps the layout's default icon.
            if (material.getMaterialType() == 1) {
                type_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_syllabus_icon_video));
            }
            if (material.getMaterialType() == 3 || material.getMaterialType() == 2) {
                type_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cheese_syllabus_icon_doc));
            }
        }
        TextView title_TV = (TextView) mView.findViewById(R.id.lesson_Title);
        // A null name shows as empty text rather than "null".
        title_TV.setText(lesson.getName() == null ? "" : lesson.getName());
        // Captured once at build time. The click handler below shows this value plus one.
        final long watch_Count = lesson.getWatchCount();
        final TextView watch_TV = (TextView) mView.findViewById(R.id.item_cheese_watch);
        watch_TV.setText("" + watch_Count);
        long comment_Count = lesson.getCommentCount();
        TextView comment_TV = (TextView) mView.findViewById(R.id.item_cheese_comment);
        comment_TV.setText("" + comment_Count);
        long favor_Count = lesson.getFavorCount();
        TextView favor_TV = (TextView) mView.findViewById(R.id.item_cheese_favor);
        favor_TV.setText("" + favor_Count);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lesson.getOwnerType() == 4) {
                    Intent intent = new Intent(mContext, LibraryDetailActivity.class);
                    intent.putExtra("kIntent_Lesson", new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                }else if(lesson.getOwnerType() == 5)
                {
                    Intent intent = new Intent(mContext, PlaygroundDetailActivity.class);
                    intent.putExtra("kPlaygroundContent",new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(mContext, CheeseDetailActivity.class);
                    intent.putExtra("lesson", new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                }
                // Only the row's text changes, not the lesson object, and the captured count is
                // fixed. A row built with 41 views shows 42 after the first tap and still 42 after
                // later taps, until the list is rebuilt from a new response.
                watch_TV.setText("" + (watch_Count + 1));
            }
        });

        return mView;
    }

    /**
     * Builds a hot lesson row from mHotCheeses. It matches itemNewCheeseView except that icons are
     * set with setImageResource.
     */
    private View itemHotCheeseView(int index) {
        final View mView = LayoutInflater.from(mContext).inflate(R.layout.item_cheesemain_cheese,null);
        mView.setBackgroundResource(R.drawable.bg_cheese_item_selector);
        final ExtLesson lesson = mHotCheeses.get(index);
        ImageView image = (ImageView) mView.findViewById(R.id.item_cheese_image);
        if (lesson.getImg() != null && !lesson.getImg().equals("")) {
            Picasso.with(mContext).load(lesson.getImg()).into(image);
        }
        Material material = lesson.getMaterial();
        if (material != null) {
            ImageView type_Img = (ImageView) mView.findViewById(R.id.item_cheese_Type_IMG);
            if (material.getMaterialType() == 1) {
                type_Img.setImageResource(R.drawable.cheese_syllabus_icon_video);
            }
            if (material.getMaterialType() == 3 || material.getMaterialType() == 2) {
                type_Img.setImageResource(R.drawable.cheese_syllabus_icon_doc);
            }
        }
        TextView title_TV = (TextView) mView.findViewById(R.id.lesson_Title);
        title_TV.setText(lesson.getName() == null ? "" : lesson.getName());
        final long watch_Count = lesson.getWatchCount();
        final TextView watch_TV = (TextView) mView.findViewById(R.id.item_cheese_watch);
        watch_TV.setText("" + watch_Count);
        long comment_Count = lesson.getCommentCount();
        TextView comment_TV = (TextView) mView.findViewById(R.id.item_cheese_comment);
        comment_TV.setText("" + comment_Count);
        long favor_Count = lesson.getFavorCount();
        TextView favor_TV = (TextView) mView.findViewById(R.id.item_cheese_favor);
        favor_TV.setText("" + favor_Count);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lesson.getOwnerType() == 4) {
                    Intent intent = new Intent(mContext, LibraryDetailActivity.class);
                    intent.putExtra("kIntent_Lesson", new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                }else if(lesson.getOwnerType() == 5)
                {
                    Intent intent = new Intent(mContext, PlaygroundDetailActivity.class);
                    intent.putExtra("kPlaygroundContent",new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(mContext, CheeseDetailActivity.class);
                    intent.putExtra("lesson", new Gson().toJson(lesson));
                    mContext.startActivity(intent);
                }
                watch_TV.setText("" + (watch_Count + 1));
            }
        });

        return mView;
    }

    /**
     * 请求网络
     */
    public void requestMarquee() {
        // Token and URL are read when the request is built and captured by the anonymous request
        // class, so getParams sends the token that was current at that moment.
        final String token = UserManager.getInstance(mContext).getToken();
        final String url = NetworkUrl.MarqueeUrl;
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The list is reused rather than replaced, because mGalleryAdapter keeps a
                        // reference to this exact instance.
                        if (mTopGalleryDatas == null) {
                            mTopGalleryDatas = new ArrayList<>();
                        }
                        JSONArray datas = jsonObject.getJSONArray("data");
                        Gson gson = new Gson();
                        mTopGalleryDatas.clear();
                        // Stops at whichever comes first, the server's item count or MarqueeCount.
                        // Ten returned items yield 6 lessons.
                        for (int i = 0; i < datas.length() && i < MarqueeCount; i++) {
                            JSONObject json = datas.getJSONObject(i);
                            ExtLesson lesson = gson.fromJson(json.toString(), ExtLesson.class);
                            mTopGalleryDatas.add(lesson);
                        }
                        // Pads the list, notifies the adapter and rebuilds the dots. It runs
                        // inside the try block, so an exception raised there is caught by the
                        // handler below.
                        onGalleryRefresh();
                    } else {
                        // On success false, the server's message is shown as a toast and the
                        // gallery keeps its current contents.
                        String msg = jsonObject.getString("message");
                        Log.i("api failure",url);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A NoConnectionError shows its own toast. The next check is a separate if, so a
                // timeout gets the timeout toast. Any other error that carries a response body has
                // that body parsed as JSON, and the result is not used.
                if (volleyError instanceof NoConnectionError) {
                    Toast.makeText(mContext, "请检查网络链接", Toast.LENGTH_SHORT).show();
                }
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
                } else if (volleyError.networkResponse != null) {
                    String error = new String(volleyError.networkResponse.data);
                    try {
                        new JSONObject(error);
                    } catch (Exception e) {

                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Form-encoded body. Volley builds it from the map that getParams returns.
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The only form field sent for the marquee.
                params.put("token", token);
                return params;
            }
        };

        mQueue.add(request);
    }

    /**
     * Asks for the first page of 3 lessons in categories "1,2,3" with sortCondition "1". The
     * response replaces mHotCheeses and rebuilds its container.
     */
    public void requestHotCheese() {
        final String token = UserManager.getInstance(mContext).getToken();
        final String url = NetworkUrl.LessonQueryURL;
        Log.i("zhishi",url);
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        Log.i("hot","success");
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (mHotCheeses == null) {
                            mHotCheeses = new ArrayList<>();
                        }
                        // Cleared only after "data" has been read, so a response without that
                        // array throws first and leaves the current list and rows in place. Unlike
                        // the other two requests, this one logs that exception.
                        mHotCheeses.clear();
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject lessonJson = data.getJSONObject(i);
                            ExtLesson lesson = gson.fromJson(lessonJson.toString(), ExtLesson.class);
                            mHotCheeses.add(lesson);
                        }
                        // Every returned item is rendered, not only the first three. The cap comes
                        // only from the pageSize field sent to the server.
                        refreshHotCheese();
                    } else {
                        String msg = jsonObject.getString("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.i("api failure",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof NoConnectionError) {
                    Toast.makeText(mContext, "请检查网络链接", Toast.LENGTH_SHORT).show();
                }
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
                } else if (volleyError.networkResponse != null) {
                    String error = new String(volleyError.networkResponse.data);
                    try {
                        new JSONObject(error);
                    } catch (Exception e) {

                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                // Only the sortCondition value differs from requestNewCheese, which sends "2".
                params.put("sortCondition", "1");//最热
                params.put("pageSize", "3");
                params.put("pageNumber", "1");
                params.put("category", "1,2,3");
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Same request and flow as requestHotCheese, but with sortCondition "2". It fills mNewCheeses
     * and then rebuilds the newest container.
     */
    public void requestNewCheese() {
        final String token = UserManager.getInstance(mContext).getToken();
        final String url = NetworkUrl.LessonQueryURL;
        Log.i("zhishi: ",url);
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (mNewCheeses == null) {
                            mNewCheeses = new ArrayList<>();
                        }
                        mNewCheeses.clear();
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject lessonJson = data.getJSONObject(i);
                            ExtLesson lesson = gson.fromJson(lessonJson.toString(), ExtLesson.class);
                            mNewCheeses.add(lesson);
                        }
                        refreshNewCheese();
                    } else {
                        String msg = jsonObject.getString("message");
                        Log.i("api failure",url);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof NoConnectionError) {
                    Toast.makeText(mContext, "请检查网络链接", Toast.LENGTH_SHORT).show();
                }
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
                } else if (volleyError.networkResponse != null) {
                    String error = new String(volleyError.networkResponse.data);
                    try {
                        new JSONObject(error);
                    } catch (Exception e) {

                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("sortCondition", "2");//最新
                params.put("pageSize", "3");
                params.put("pageNumber", "1");
                params.put("category", "1,2,3");
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Host callback for the avatar tap. It may remain null, and initTitle checks for that before
     * calling it.
     */
    private MenuActivity.OnMenuToggleListener onMenuToggleListener;

    public void setOnMenuToggleListener(MenuActivity.OnMenuToggleListener listener) {
        onMenuToggleListener = listener;
    }
}
