/*
 * Shows one playground event, passed in as lesson JSON, as a two-tab screen: event details and the
 * comments people post on it. onCreate needs a fixed order. initData must parse mLesson before
 * initUI, initDialog and the loaders read it. initListView must create mListView and mAdapter
 * before refreshHeaderComments, whose response fills them. Comments load through Volley POSTs ten
 * at a time into the shared mComments list, whose size decides the next page. A share overlay
 * posts the event to four ShareSDK platforms, and their callbacks come back through UIHandler to
 * handleMessage.
 */
package com.tordetix.android.Activity.Playground;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.mob.tools.utils.UIHandler;
import com.squareup.picasso.Picasso;
import com.tordetix.android.Activity.Cheese.CheeseCommentActivity;
import com.tordetix.android.Adapter.AdatperClickListener;
import com.tordetix.android.Adapter.CheeseDiscussAdapter;
import com.tordetix.android.CustomView.ZrcListView.ZrcAbsListView;
import com.tordetix.android.CustomView.ZrcListView.ZrcListView;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleFooter;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleHeader;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Dialog.CommentDialog;
import com.tordetix.android.Interface.ShareCallBack;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.ExtComments;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;
import com.tordetix.android.Utils.DateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener so that every share button can register this activity for
 * ShareSDK results, and Handler.Callback so that UIHandler can hand those results back to
 * handleMessage.
 */
public class PlaygroundDetailActivity extends Activity implements PlatformActionListener, Handler.Callback{

    /**
     * Intent extra key whose value is an ExtLesson serialized as JSON; initData parses it with
     * Gson.
     */
    public static final String kPlaygroundContent = "kPlaygroundContent";
    /**
     * Intent extra key for a boolean; true opens the screen on the participation tab (index 1)
     * instead of the details tab.
     */
    public static final String kFromComment = "kFromComment";


    private TabHost Tab;
    private RelativeLayout Tab1;
    private RelativeLayout Tab2;


    private RequestQueue mQueue;

    /**
     * Set once in initData and read by nearly every method afterwards, including request params
     * and share URLs, so it must be non-null once onCreate passes initData.
     */
    protected ExtLesson mLesson;

    /**
     * Backing list shared by the adapter and both loaders; its size drives paging, so only the
     * loaders and successHandler should add to or clear it.
     */
    private ArrayList<ExtComments> mComments = new ArrayList<ExtComments>();
    private CheeseDiscussAdapter mAdapter;
    private Context mContext;
    private ZrcAbsListView mListView;
    /**
     * Placeholder view shown when the comment list is empty; successHandler toggles it.
     */
    private View noCommentsView;
    /**
     * Looked up in initUI, though refreshHeaderComments writes the total count through its own
     * findViewById lookup.
     */
    private TextView mCommentCount;
    /**
     * Root of the share overlay; its visibility decides whether back closes the overlay or the
     * activity.
     */
    private View mShare;

    /**
     * Builds the screen in dependency order, then loads the first page of comments. A wrong order
     * would dereference a null mLesson, mShare or mListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 去掉系统标题
        setContentView(R.layout.activity_playground_detail);
        mContext = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        ShareSDK.initSDK(this);
        initData();
        initUI();
        initListView();
        // The default of false means a plain launch shows the details tab; a launch marked as
        // coming from a comment jumps straight to the participation tab.
        if(getIntent().getBooleanExtra(kFromComment,false) == false){
            initTabHost(0);
        }else{
            initTabHost(1);
        }
        initDialog();
        // Loads page 1 right away, even when the details tab is shown, so the comment count and
        // list are ready before the user switches tabs.
        refreshHeaderComments();
    }

    /**
     * Parses the lesson only when the extra is present and non-empty; otherwise mLesson stays
     * null, and initUI reads it without a check, so callers must always supply the extra.
     */
    private void initData(){
        String lessonStr = getIntent().getStringExtra(kPlaygroundContent);
        if(lessonStr != null && lessonStr.isEmpty() == false){
            Gson gson = new Gson();
            mLesson = gson.fromJson(lessonStr, ExtLesson.class);
        }
    }

    /**
     * Fills the details tab from mLesson and wires the back and post-comment buttons; it also
     * fetches mShare and noCommentsView, which later methods rely on.
     */
    private void initUI() {
        mShare = findViewById(R.id.dialog_Share);
        ImageView banner = (ImageView)findViewById(R.id.playground_banner);
        // Picasso is only asked to load when an image URL exists, so an empty URL leaves the
        // banner's layout default in place.
        if(mLesson.getImg() != null && mLesson.getImg().isEmpty() == false){
            Picasso.with(this).load(mLesson.getImg()).into(banner);
        }

        TextView title = (TextView)findViewById(R.id.playground_title);
        title.setText(mLesson.getIntroduction());
        mCommentCount = (TextView)findViewById(R.id.comment_count);

        WebView webView = (WebView)findViewById(R.id.playground_introduce);
        // Wraps the lesson material's HTML in a minimal page whose CSS centres images and caps
        // them at 100% width so they fit the WebView. Any exception, such as a null material, is
        // swallowed so the rest of the screen still builds.
        try {
            String intro = "<!DOCTYPE html><head><meta charset=\"UTF-8\">" +
                    "<style type=\"text/css\">" +
                    "html{margin:0;padding:0;}" +
                    "img{position: relative;top: 0;bottom: 0;left: 0;right: 0;margin: auto;max-width: 100%;}" +
                    "</style>" +
                    "</head>" +
                    "<body style=\"background-color: #f8f8f8;\">" +
                    "<span>" + mLesson.getMaterial().getContent() + "</span></body></html>";
            webView.loadData(intro,"text/html; charset=UTF-8", "UTF-8");
        }catch (Exception e){}


        // A value of 0 is fully transparent, so the WebView itself paints no background of its
        // own.
        webView.setBackgroundColor(0);

        TextView time = (TextView)findViewById(R.id.playground_time);
        DateHelper dateHelper = DateHelper.getInstance();
        // Both dates go through DateHelper, and the formatted strings are also what the status
        // check below compares with today.
        String startTime = dateHelper.getDateByString(mLesson.getStartTime());
        String endTime = dateHelper.getDateByString(mLesson.getEndTime());

        time.setText("活动时间：" + startTime + " ~ " + endTime);

        ImageView checkView = (ImageView)findViewById(R.id.playground_check);
        // The first icon is chosen when today lies outside the event window: the end date is
        // before today, or the start date is after today. Otherwise, with today between start and
        // end, the second icon is shown.
        if(dateHelper.isEarlierThanToday(endTime) || dateHelper.isAfterThanToday(startTime)){
            checkView.setImageResource(R.drawable.playground_ico_activity_w);
        }else{
            checkView.setImageResource(R.drawable.playground_ico_activity_y);
        }

        findViewById(R.id.playground_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaygroundDetailActivity.this.finish();
            }
        });

        findViewById(R.id.playground_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a top-level comment on the lesson, so the lesson id is sent both as
                // commentId and as LessonId. The RESULT_OK reply is handled in onActivityResult,
                // which switches to tab 1 and reloads.
                Intent intent = new Intent(PlaygroundDetailActivity.this,CheeseCommentActivity.class);
                intent.putExtra("commentType", CheeseCommentActivity.Type_Playground);
                intent.putExtra("CommentType", CheeseCommentActivity.CMT_LESSON);
                intent.putExtra("commentId", mLesson.getId());
                intent.putExtra("LessonId", mLesson.getId());
                startActivityForResult(intent, CheeseCommentActivity.RequestCode);  // 这里就是发表说说
            }
        });

        noCommentsView  = findViewById(R.id.discuss_Nhg);
    }

    /**
     * Wires the share overlay: open, cancel, and one button per platform. The four platform
     * handlers build the same landing URL and differ only in the ShareParams fields each platform
     * takes.
     */
    private void initDialog(){

        // The empty listener still makes the overlay clickable, so taps on its background are
        // consumed instead of reaching the views beneath it.
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.playground_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShare.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.detail_share_Cancel_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareDialog();
            }
        });
        findViewById(R.id.dialog_Share_QQZoom_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QZone.ShareParams sp = new QZone.ShareParams();

                // The landing page depends on material type: 2 or 3 gives article.html and 1 gives
                // video.html. Any other type leaves the bare share directory. For example, type 1
                // with id 42 gives HOST + "/zsmm/share/video.html?lessonId=42".
                String url = NetworkUrl.HOST + "/zsmm/share/";
                long type = mLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3){
                    url = url + "article.html?lessonId=" + mLesson.getId();
                }
                if(type == 1){
                    url = url + "video.html?lessonId=" + mLesson.getId();
                }
                sp.setTitle("放开我！让我去！我要参加！" + mLesson.getIntroduction());

                sp.setTitleUrl(url); // 标题的超链接
                sp.setText("这里生产有爱有温度的芝（zhi）士（shi）");
                sp.setSite("芝士妈妈");
                sp.setSiteUrl(url);

                sp.setImageUrl(mLesson.getImg());

                // Registering this activity as listener routes the outcome to onComplete, onError
                // or onCancel, and from there to handleMessage.
                Platform qzone = ShareSDK.getPlatform (QZone.NAME);
                qzone.setPlatformActionListener(PlaygroundDetailActivity.this); // 设置分享事件回调

                qzone.share(sp);
            }
        });

        findViewById(R.id.dialog_Share_Weibo_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                String url = NetworkUrl.HOST + "/zsmm/share/";
                long type = mLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3){
                    url = url + "article.html?lessonId=" + mLesson.getId();
                }
                if(type == 1){
                    url = url + "video.html?lessonId=" + mLesson.getId();
                }

                sp.setImageUrl(mLesson.getImg());
                // Weibo gets no separate link field here, so the landing URL is appended to the
                // text after a space.
                sp.setText("放开我！让我去！我要参加！" + mLesson.getIntroduction() + " " +
                                 url);
                Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
                weibo.setPlatformActionListener(PlaygroundDetailActivity.this); // 设置分享事件回调
                weibo.share(sp);
            }
        });

        findViewById(R.id.dialog_Share_Friend_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                String url = NetworkUrl.HOST + "/zsmm/share/";
                long type = mLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3){
                    url = url + "article.html?lessonId=" + mLesson.getId();
                }
                if(type == 1){
                    url = url + "video.html?lessonId=" + mLesson.getId();
                }
                sp.setTitle("放开我！让我去！我要参加！" + mLesson.getIntroduction());
                sp.setText("这里生产有爱有温度的芝（zhi）士（shi）");

                sp.setImageUrl(mLesson.getImg());
                sp.setUrl(url);
                // SHARE_WEBPAGE makes WeChat Moments share a link card built from title, text,
                // image and the url set above.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform (PlaygroundDetailActivity.this,WechatMoments.NAME);
                weixin.setPlatformActionListener(PlaygroundDetailActivity.this); // 设置分享事件回调
                weixin.share(sp);
            }
        });

        findViewById(R.id.dialog_Share_WeChat_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                String url = NetworkUrl.HOST + "/zsmm/share/";
                long type = mLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3){
                    url = url + "article.html?lessonId=" + mLesson.getId();
                }
                if(type == 1){
                    url = url + "video.html?lessonId=" + mLesson.getId();
                }
                sp.setTitle("放开我！让我去！我要参加！" + mLesson.getIntroduction());
                sp.setText("这里生产有爱有温度的芝（zhi）士（shi）");

                sp.setImageUrl(mLesson.getImg());
                sp.setUrl(url);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // Same as the Moments handler, but to a WeChat chat; this platform is looked up
                // with the activity as context.
                Platform weixin = ShareSDK.getPlatform (PlaygroundDetailActivity.this, Wechat.NAME);
                weixin.setPlatformActionListener(PlaygroundDetailActivity.this); // 设置分享事件回调
                weixin.share(sp);
            }
        });
    }

    /**
     * Slides the share panel out first and hides the whole overlay only in onAnimationEnd, so the
     * dimmed root stays visible until the animation finishes.
     */
    private void hideShareDialog() {
        Animation fadeout_bottom_Anim = AnimationUtils.loadAnimation(this,R.anim.anim_fadeout_bottom);
        fadeout_bottom_Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShare.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.dialog_Share_Content).startAnimation(fadeout_bottom_Anim);
    }

    ShareCallBack mShareCallBack = new ShareCallBack() {
        @Override
        public void onShare(String msg) {
            new CheeseDialog.Builder(mContext)
                    .setMessage(msg)
                    .create().show();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RequestCode is used both for new posts and for replies. On success the view
        // switches to the participation tab and reloads from page 1, dropping any extra pages.
        if(requestCode == CheeseCommentActivity.RequestCode && resultCode == RESULT_OK){
            Tab.setCurrentTab(1); // 切换到活动参与 Tab
            refreshHeaderComments();
        }
        // RequestCodeAccu comes only from the 举报 button in the comment dialog.
        if(requestCode == CheeseCommentActivity.RequestCodeAccu && resultCode == RESULT_OK){ // 举报说说成功
            new CheeseDialog.Builder(mContext)
                    .setMessage("提交成功")
                    .create().show();
        }
    }

    /**
     * Builds two custom tab indicators from the same layout and selects the starting tab. The
     * initial backgrounds (left active, right inactive) assume tab 0 is selected.
     */
    private void initTabHost(int index) {
        Tab = (TabHost) findViewById(R.id.tabHost);
        Tab.setup();
        TabWidget TW = Tab.getTabWidget();

        // Inflated with the TabWidget as parent but not attached (false), so TabHost can add the
        // view as the indicator itself.
        Tab1 = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.activity_library_detail_tabmenu, TW, false);
        Tab1.setBackgroundResource(R.drawable.librarydetail_activity_tab_activelleft);
        TextView LeftBtn = (TextView)Tab1.findViewById(R.id.MenuText);
        LeftBtn.setText("活动详情");
        LeftBtn.setTextSize(14.5f);
        Tab.addTab(
                Tab.newTabSpec("PlaygroundTabContentLeft").setIndicator(Tab1)
                        .setContent(R.id.PlaygroundTabContentLeft)
        );
        Tab2 = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.activity_library_detail_tabmenu, TW, false);
        TextView RightBtn = (TextView)Tab2.findViewById(R.id.MenuText);
        RightBtn.setText("活动参与");
        RightBtn.setTextSize(14.5f);
        Tab2.setBackgroundResource(R.drawable.librarydetail_activity_tab_no_activeright);
        Tab.addTab(
                Tab.newTabSpec("PlaygroundTabContentRight").setIndicator(Tab2)
                        .setContent(R.id.PlaygroundTabContentRight));

        //角标点击事件
        Tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int index= Tab.getCurrentTab();
                // Only the loop pass where i equals the selected index changes anything. Selecting
                // 0 marks the left tab active and the right inactive; selecting 1 does the
                // reverse. The loop is written for exactly two tabs.
                for(int i=0;i<Tab.getTabWidget().getChildCount();i++)
                {
                    if(index==i){
                        //改变背景
                        if(i==0) {
                            Tab.getTabWidget().getChildAt(0).findViewById(R.id.content).setBackgroundResource(R.drawable.librarydetail_activity_tab_activelleft);
                            Tab.getTabWidget().getChildAt(1).findViewById(R.id.content).setBackgroundResource(R.drawable.librarydetail_activity_tab_no_activeright);
                        }
                        else{
                            Tab.getTabWidget().getChildAt(1).findViewById(R.id.content).setBackgroundResource(R.drawable.librarydetail_activity_tab_activeright);
                            Tab.getTabWidget().getChildAt(0).findViewById(R.id.content).setBackgroundResource(R.drawable.librarydetail_activity_tab_no_activelleft);
                        }
                    }
                }
            }
        });
        // addTab has already made tab 0 current, so index 0 changes nothing, while index 1 fires
        // the listener above, which swaps the indicator backgrounds. For this reason the listener
        // must be set before this call.
        Tab.setCurrentTab(index);
    }
    /**
     * Creates the comment adapter with a click handler that opens an action dialog per row, then
     * hooks pull-to-refresh to reload page 1 and load-more to fetch the next page.
     */
    private void initListView() {
        mAdapter = new CheeseDiscussAdapter(this,mComments, new AdatperClickListener() {
            @Override
            public void onBtnClick(int position, int tag) {
                final CommentDialog dialog = new CommentDialog(mContext);
                // Captures the clicked comment now, because the buttons' handlers run later and
                // refer to it through this final local.
                final ExtComments comments = mComments.get(position);

                dialog.addButton("回  复", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = comments.getUser();
                        Intent intent = new Intent(mContext, CheeseCommentActivity.class);
                        intent.putExtra("commentType", CheeseCommentActivity.Type_Comment);
                        intent.putExtra("CommentType", CheeseCommentActivity.CMT_COMMENT);
                        intent.putExtra("commentId", comments.getId());
                        intent.putExtra("LessonId", comments.getLessonId());
                        // Pre-fills the reply editor with "@nickname: ". Replies use the same
                        // RequestCode as new posts, so a successful reply also reloads page 1.
                        intent.putExtra("kInitComment", "@" + user.getNickName() + ": ");
                        startActivityForResult(intent, CheeseCommentActivity.RequestCode);  // 这里就是发表说说
                        dialog.hide();
                    }
                });

                dialog.addButton("复  制", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String text = comments.getContent();
                        setClipboard(mContext.getApplicationContext(), text);
                        new CheeseDialog.Builder(mContext)
                                .setMessage("已复制到粘贴板")
                                .create().show();
                        dialog.hide();
                    }
                });

                // Delete is offered only when the comment author's regId matches the logged-in
                // user's; on any other comment, report is offered instead.
                if(comments.getUser().getRegId().equals(UserManager.getInstance(mContext).getUser().getRegId())){// user 的评论
                    dialog.addButton("删  除", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final CheeseDialog.Builder builder = new CheeseDialog.Builder(mContext);
                            builder.setMessage("确定要删除这条评论吗?")
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // A successful delete reloads page 1 instead of
                                            // removing the row locally. A failed delete
                                            // reaches errorHandler; a refused one shows the
                                            // server's message.
                                            deleteComment("" + comments.getId());
                                            builder.hide();
                                        }
                                    })
                                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            builder.hide();
                                        }
                                    }).create().show();
                            dialog.hide();
                        }
                    }, Color.parseColor("#ff8960"));
                }
                else{
                    dialog.addButton("举  报", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, CheeseCommentActivity.class);
                            intent.putExtra("commentType", CheeseCommentActivity.Type_Accusation);
                            intent.putExtra("commentId", comments.getId());
                            intent.putExtra("LessonId", comments.getLessonId());
                            startActivityForResult(intent, CheeseCommentActivity.RequestCodeAccu);
                            dialog.hide();
                        }
                    });
                }
                // The dialog is shown relative to the list view.
                dialog.show(mListView);
            }
        });
        mListView = (ZrcListView)findViewById(R.id.item_discuss_Content_ListView);
        mListView.setAdapter(mAdapter);

        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(getResources().getColor(R.color.text_num_gray));
        header.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mListView.setHeadable(header);
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(getResources().getColor(R.color.text_num_gray));
        mListView.setFootable(footer);

        // Pull-to-refresh always restarts from page 1 via refreshHeaderComments, while load-more
        // appends the next page via refreshComments.
        mListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refreshHeaderComments();
            }
        });
        mListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refreshComments();
            }
        });
    }

    /**
     * Copies plain text using whichever clipboard API the running Android version provides.
     */
    @SuppressLint("NewApi")
    private void setClipboard(Context context, String text) {
        // Before Honeycomb only android.text.ClipboardManager with setText exists. From Honeycomb
        // onward the content version takes a ClipData.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            @SuppressLint("NewApi")
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Loads the next page and appends it. A request is sent only when the list holds a whole
     * number of 10-row pages; a short last page means the server has no more rows.
     */
    public void refreshComments(){
        if(mComments.size() % 10 == 0){
            // For example, 20 loaded comments give page 3, and 0 comments give page 1, the same
            // page refreshHeaderComments asks for.
            final int page = mComments.size()/10 + 1;
            final String token = UserManager.getInstance(mContext).getToken();
            String url = NetworkUrl.QueryCommentsForLessonURL;
            Log.i("zhishi: ", url);
            CStringRequest request = new CStringRequest(mContext,Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                boolean success = jsonObject.getBoolean("success");
                                if(success){
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    successHandler(data);
                                }else{
                                    String msg = jsonObject.getString("message");
                                    Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                                }
                            }catch(Exception ex){}
                            // Both spinners are reset whether the answer succeeded, was refused,
                            // or failed to parse, so the list never stays stuck in a loading
                            // state.
                            mListView.setRefreshSuccess();
                            mListView.setLoadMoreSuccess();
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mListView.setRefreshFail();
                    // On a network error the refresh is marked failed and load-more is ended; any
                    // toast comes from errorHandler.
                    mListView.setLoadMoreSuccess();
                    errorHandler(volleyError);
                }
            }
            ){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    return headers;
                }
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Form fields for the comment query; pageSize must stay 10 to match the
                    // modulo-10 paging in this method and in successHandler.
                    params.put("token", token);
                    params.put("lessonId", "" + mLesson.getId());
                    params.put("pageSize", "10");
                    params.put("pageNumber", "" + page);
                    return params;
                }
            };
            mQueue.add(request);
        }else{
            // Reached when the count is not a multiple of 10, such as 14: the last page was short,
            // so load-more is ended without a request.
            mListView.setLoadMoreSuccess();
            mListView.stopLoadMore();
        }
    }
    /**
     * Reloads page 1 from scratch. It is used at start-up, on pull-to-refresh, after posting or
     * replying, and after a delete.
     */
    public void refreshHeaderComments(){
        final String token = UserManager.getInstance(mContext).getToken();
        String url = NetworkUrl.QueryCommentsForLessonURL;
        CStringRequest request = new CStringRequest(mContext,Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if(success){
                                JSONArray data = jsonObject.getJSONArray("data");
                                // The list is cleared only once the server has answered with
                                // success, so a refused or failed reload leaves the current rows
                                // on screen.
                                mComments.clear();
                                successHandler(data);
                                TextView count = (TextView)findViewById(R.id.comment_count);
                                // The total comes from the response's totalCount field, not from
                                // the rows loaded so far, so it counts all pages.
                                count.setText(jsonObject.getString("totalCount"));
                                mListView.setRefreshSuccess();
                            }else{
                                // A refused query leaves the list untouched and only shows the
                                // server's message.
                                String msg = jsonObject.getString("message");
                                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                            }
                        }catch(Exception ex){}
                        mListView.setRefreshSuccess();
                        mListView.setLoadMoreSuccess();
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mListView.setRefreshFail();
                mListView.setLoadMoreSuccess();
                errorHandler(volleyError);
            }
        }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("lessonId", "" + mLesson.getId());
                params.put("pageSize", "10");
                params.put("pageNumber", "" + 1);
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Asks the server to delete one comment by id, with the user's token. No local row is removed;
     * the list is rebuilt from the server on success.
     */
    private void deleteComment(final String commentId){
        final String token = UserManager.getInstance(mContext).getToken();
        CStringRequest request = new CStringRequest(mContext,Request.Method.POST, NetworkUrl.DeleteCommentUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if(success){
                                refreshHeaderComments();
                            }else{
                                Toast.makeText(mContext,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        }catch(Exception ex){ex.printStackTrace();}
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
            }
        }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("commentId", commentId);
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Appends one page of parsed rows to mComments, then updates load-more, the empty placeholder
     * and the adapter. After a reload, the caller has already cleared the list.
     */
    private void successHandler(JSONArray data){
        // An empty page means no more rows. For example, with exactly 20 comments, the page-3
        // request lands here and ends load-more.
        if(data.length() == 0) {
            mListView.setLoadMoreSuccess();
            mListView.stopLoadMore();
            // 列表可能刚被清空，需要同步刷新
            if(mComments.isEmpty()){
                noCommentsView.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
        }else{
            Gson gson = new Gson();
            try {
                // Each row is parsed by Gson from its JSON text. A bad row stops the loop, but
                // rows added before it are kept.
                for (int i = 0; i < data.length(); i++) {
                    ExtComments comments = gson.fromJson(data.getJSONObject(i).toString(), ExtComments.class);
                    mComments.add(comments);
                }
            }catch(Exception ex){}

            if(mComments.size() > 0){
                // Load-more stays active only while the count is a whole number of pages. For
                // example, 10 rows after page 1 keep it on, and 14 after page 2 turn it off.
                if(mComments.size() % 10 != 0){
                    mListView.stopLoadMore();
                }else{
                    mListView.startLoadMore();
                }
                noCommentsView.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }else{
                // Reached when the page was non-empty but no row could be parsed and the list is
                // still empty.
                noCommentsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Connection and timeout errors produce a toast, and so does an error answer's message. The
     * list spinners are not reset here but in the loaders' error listeners.
     */
    private void errorHandler(VolleyError volleyError){
        if (volleyError instanceof NoConnectionError) {
            Toast.makeText(mContext, "请检查网络链接", Toast.LENGTH_SHORT).show();
        }
        // This is an else-if, so a timeout never tries to read a response body. A
        // NoConnectionError is checked separately above.
        if (volleyError instanceof TimeoutError) {
            Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
        } else if (volleyError.networkResponse != null) {
            // The error body is decoded with the platform's default charset and read as JSON with
            // a message field. A body that is not such JSON produces no toast.
            String error = new String(volleyError.networkResponse.data);
            try {
                JSONObject jsonObject = new JSONObject(error);
                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Back first closes an open share overlay with its slide-out animation; only when the overlay
     * is hidden does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if(mShare.getVisibility() == View.VISIBLE){
            hideShareDialog();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Stops the ShareSDK session that onCreate started with initSDK.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(); // 停止分享
    }

    /**
     * Sends code 0 to handleMessage, which shows nothing for a cancelled share.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Sends code 2, with the platform and action attached, to handleMessage, which shows the
     * success toast.
     */
    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        msg.what = 2;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Sends code 1 to handleMessage, which shows the failure toast; the Throwable is not passed
     * on.
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Handles the codes sent by the three share callbacks: 1 shows a failure toast and 2 a success
     * toast. Code 0 (cancel) and any other value are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        if (what == 1) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
        if(what == 2){
            Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }
}
