/*
 * Shows one lesson passed in as Gson JSON through the intent, as a video player or an image, with
 * three tabs: an intro web page with up to three related lessons, a paged discussion list, and a
 * quiz. onCreate parses the lesson and builds the tabs, then preInit picks the starting tab, runs
 * init to build every part, fetches the full lesson (which carries the quiz questions) and adds a
 * watch count. Data comes from Volley POST requests on the shared queue, each sending the user
 * token; their replies update shared fields such as mLesson, mDiscuss, mDiscussFetched,
 * mFinishedLesson and isFavor before redrawing, and failures go through errorHandler. Sharing runs
 * through ShareSDK with this activity as the listener, and its results reach handleMessage through
 * a Message. For video lessons the lifecycle callbacks overridden here are passed on to the Youku
 * player manager.
 */
package com.tordetix.android.Activity.Cheese;

import android.app.TabActivity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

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
import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.player.ui.interf.IMediaPlayerDelegate;
import com.tordetix.android.Activity.Library.LibraryDetailActivity;
import com.tordetix.android.Activity.Mine.CheeseContactActivity;
import com.tordetix.android.Activity.Playground.PlaygroundDetailActivity;
import com.tordetix.android.Adapter.AdatperClickListener;
import com.tordetix.android.Adapter.CheeseDiscussAdapter;
import com.tordetix.android.Adapter.TestGalleryAdapter;
import com.tordetix.android.CustomView.NoScrollViewPager;
import com.tordetix.android.CustomView.ZrcListView.ZrcListView;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleFooter;
import com.tordetix.android.CustomView.ZrcListView.util.SimpleHeader;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Dialog.CommentDialog;
import com.tordetix.android.Interface.ShareCallBack;
import com.tordetix.android.Models.Hospital.ExtHospital;
import com.tordetix.android.Models.Lottery.LotteryManager;
import com.tordetix.android.Models.Material;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.ExtComments;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.Models.lesson.Search;
import com.tordetix.android.Models.questions.Question;
import com.tordetix.android.NetWork.AddLotteryRequest;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the ShareSDK result listener and as the Handler.Callback that turns those results into
 * toasts.
 */
public class CheeseDetailActivity extends TabActivity implements PlatformActionListener, Handler.Callback {

    /**
     * Intent extra key for the lesson as Gson JSON; recommended lessons that open another copy of
     * this screen use the same key.
     */
    public static final String kLesson = "lesson";

    /**
     * Intent boolean extra: true opens the discussion tab (index 1), false or absent opens the
     * test tab (index 2).
     */
    public static final String kFromComment = "kFromComment";

    /**
     * Set in init from the material type, where 1 means video; every call on basePlayerManager is
     * guarded by it, since the manager is created only when it is true.
     */
    private boolean isVideo = false;

    /**
     * Id handed to playVideo: the material's video id, or a fixed default id when the material has
     * none.
     */
    private String vid;

    private ImageButton playButton;

    /**
     * Created in initVedio only for video lessons; it receives the forwarded lifecycle calls.
     */
    private YoukuBasePlayerManager basePlayerManager;

    /**
     * Null until the manager reports initialization success; the play button and
     * onConfigurationChanged both check it for null.
     */
    private YoukuPlayer youkuPlayer;

    private YoukuPlayerView mYoukuPlayerView;

    private View mShare;
    private View mNavView;
    private View mExamView;

    private String mVedio_ID;

    private TabHost mTabhost;

    private LinearLayout mRecommentContent;
    private ZrcListView mDiscussListView;

    private RelativeLayout mTestContent;

    private NoScrollViewPager mTestGallery;

    private TestGalleryAdapter mQuestionAdapter;

    /**
     * Quiz questions taken from getLesson's reply; null until then, which the start button treats
     * the same as a lesson with no test.
     */
    private List<Question> mQuestions;

    private CheeseDiscussAdapter mDiscussAdapter;

    /**
     * Comments backing the discussion adapter; comments the server flags as deleted are never
     * added.
     */
    private ArrayList<ExtComments> mDiscuss;

    /** Comments fetched since page 1, those flagged deleted too: the pages held count from it. */
    private int mDiscussFetched;

    /**
     * Related lessons shown in the intro tab, at most three, filled by queryCheeseRelate.
     */
    private ArrayList<ExtLesson> mRecomments;

    private long mSelectedCommentId;

    private Context mContext;

    /**
     * Starts as the intent copy and is replaced as a whole by getLesson's reply, so the tag
     * trimming done in init applies only to the first copy.
     */
    ExtLesson mLesson;

    /**
     * Filled by getHospital and read by loadDiploma.
     */
    ExtHospital mHospital;

    /**
     * Hospital lesson counts: total lessons and those with a score above zero. Both stay zero
     * unless the owner type is 1 and queryTests succeeds; they drive the progress bar and the
     * finished panel.
     */
    private int mFinishedLesson = 0;
    private int mTotalLesson = 0;

    /**
     * Favourite state as last reported by the server through checkFavor, addFavor or cancelFavor;
     * the collect button picks add or cancel from it.
     */
    private boolean isFavor = false;

    private RequestQueue mQueue;

    /**
     * Shows the message it is given in a CheeseDialog.
     */
    ShareCallBack mShareCallBack = new ShareCallBack() {
        @Override
        public void onShare(String msg) {
            CheeseDialog.Builder builder = new CheeseDialog.Builder(mContext);
            builder.setMessage(msg).create().show();
        }
    };

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Android requires window features to be requested before setContentView; requesting them
        // afterwards throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_cheese_detail);
        playButton = (ImageButton) findViewById(R.id.playButton);
        // initTabWidget reads display metrics through mContext, so it must be set before initTab
        // runs.
        mContext = this;

        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        ShareSDK.initSDK(this);

        String lessonStr = getIntent().getStringExtra(kLesson);
        Gson gson = new Gson();
        mLesson = gson.fromJson(lessonStr, ExtLesson.class);

        // Stays hidden until getLesson replies, so a test cannot start before the questions have
        // been asked for.
        findViewById(R.id.test_Start_Btn).setVisibility(View.GONE);

        initTab();

        preInit();
    }

    private void addlistener() {
    }

    private void preInit() {
        // Builds the screen on the intent copy of the lesson first, then fetches the full lesson
        // and records a view, both in the background.
        boolean fromCommnet = getIntent().getBooleanExtra(kFromComment, false);
        if(fromCommnet == false) {
            init(2);
        } else {
            init(1);
        }
        // The reply replaces mLesson and builds the question pager; until then the rest of the
        // screen shows the intent copy.
        getLesson(mLesson.getId() + "");

        addWatchCount();
    }

    /**
     * Trims the tags, decides between video and picture, then builds each part on the tab given by
     * current. If the material is missing, the exception is swallowed and isVideo stays false, so
     * the picture path is taken.
     */
    private void init(int current) {
        try {
            String firstTag = mLesson.getFirstTag();
            String secondTag = mLesson.getSecondTag();
            // Keeps only the text before the first comma, so "a,b" becomes "a". A comma at index 0
            // fails the test, and the tag is then kept whole.
            if ((firstTag != null) && (firstTag.indexOf(',') > 0)) {
                firstTag = firstTag.substring(0, firstTag.indexOf(','));
                mLesson.setFirstTag(firstTag);
            }
            if (secondTag != null && (secondTag.indexOf(',') > 0)) {
                secondTag = secondTag.substring(0, secondTag.indexOf(','));
                mLesson.setSecondTag(secondTag);
            }
            // Material type 1 is treated as video; the share code maps types 2 and 3 to article
            // pages.
            if (mLesson.getMaterial().getMaterialType() == 1) {
                isVideo= true;
                String videoId = mLesson.getMaterial().getVideoId();
                if (videoId != null && !videoId.isEmpty()) {
                    vid = mLesson.getMaterial().getVideoId();
                } else {
                    // Fallback id used when the material has no video id.
                    vid = "XMTM3MTQ5NDQ3Ng==";
                }
                Log.i("zhishi", "is video ");
            } else {
                isVideo = false;
                Log.i("zhishi", "is picture");
            }
        } catch ( Exception e) {

        }

        // Reads isVideo, so it must follow the material check above.
        initVedio();

        mTabhost.setCurrentTab(current);
        initIntro();
        initDiscuss();

        // First drawing with both counters at zero; queryTests draws again once the real counts
        // arrive.
        initTest(mTotalLesson, mFinishedLesson);

        // Owner type 1 marks a lesson whose owner id is used as a hospital id by queryTests and
        // getHospital.
        if (mLesson.getOwnerType() == 1) {
            queryTests();
        }

        initNav();

        initDialog();

        refreshUI();
        // Asks the server for the favourite state so the collect icon matches.
        checkFavor();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CheeseCommentActivity.RequestCode && resultCode == RESULT_OK) {
            mTabhost.setCurrentTab(1);
            queryCheeseComment();
        }

        if(requestCode == CheeseCommentActivity.RequestCodeAccu && resultCode == RESULT_OK) {
            CheeseDialog.Builder builder = new CheeseDialog.Builder(mContext);
            builder.setMessage("提交成功").create().show();
        }
    }

    /**
     * Video lessons show the player view, hide the image and set up the manager; other lessons
     * hide the player and the play button and load the lesson image. Any exception is swallowed,
     * leaving the views as they were.
     */
    private void initVedio() {
        try {
            if (isVideo) {

                // A tap starts the video and hides the button, but only once the player exists.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Until the player has initialized the button stays, to be tapped again.
                        if(youkuPlayer == null)
                            return;
                        goPlay();
                        playButton.setVisibility(View.GONE);
                    }
                });

                findViewById(R.id.vedio_youku).setVisibility(View.VISIBLE);
                ImageView cheese_Image = (ImageView) findViewById(R.id.cheese_Type_Doc);
                cheese_Image.setVisibility(View.GONE);
                mVedio_ID = mLesson.getMaterial().getVideoId();

                // Anonymous manager whose initialization callback stores the player and turns off
                // automatic rotation on both the player delegate and the manager.
                basePlayerManager = new YoukuBasePlayerManager(this) {

                    @Override
                    public void onInitializationSuccess(YoukuPlayer player) {
                        addPlugins();
                        youkuPlayer = player;
                        IMediaPlayerDelegate mPlayerDelegate = youkuPlayer.getmMediaPlayerDelegate();
                        if (mPlayerDelegate != null) {
                            mPlayerDelegate.setOrientionDisable();
                            setOrientionDisable();
                        }
                    }

                    @Override
                    public void onSmallscreenListener() {


                    }

                    @Override
                    public void onFullscreenListener() {

                    }

                    @Override
                    public void setPadHorizontalLayout() {

                    }
                };
                // With auto play off, nothing plays until the play button is tapped.
                basePlayerManager.autoPaly = false;
                basePlayerManager.onCreate();

                mYoukuPlayerView = (YoukuPlayerView) findViewById(R.id.vedio_youku);
                // Small screen fills the width with wrapped height; full screen fills both ways.
                mYoukuPlayerView
                        .setSmallScreenLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                mYoukuPlayerView
                        .setFullScreenLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                // The view is tied to the manager only after the manager's onCreate has run.
                mYoukuPlayerView.initialize(basePlayerManager);
                basePlayerManager.setOrientionDisable();

            } else if (!isVideo) {

                findViewById(R.id.vedio_youku).setVisibility(View.GONE);
                ImageView cheese_Image = (ImageView) findViewById(R.id.cheese_Type_Doc);
                cheese_Image.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);

                String link = mLesson.getImg();
                // A null or empty link leaves the image view as the layout set it.
                if (link != null && !link.isEmpty()) {
                    Picasso.with(this).load(link).into(cheese_Image);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Adds three tabs with custom indicators from initTabWidget, then a listener that restyles
     * every indicator on each change, plus the first-run tip.
     */
    private void initTab() {
        mTabhost = getTabHost();
        TabHost.TabSpec cheese_detail_tab1 = mTabhost.newTabSpec("intro")
                .setIndicator(initTabWidget(0, "简介"))
            .setContent(R.id.view1);
        mTabhost.addTab(cheese_detail_tab1);

        View tab2 = initTabWidget(1, "讨论");
        TabHost.TabSpec cheese_detail_tab2 = mTabhost.newTabSpec("discuss")
                .setIndicator(tab2)
                .setContent(R.id.view2);
        mTabhost.addTab(cheese_detail_tab2);

        TabHost.TabSpec cheese_detail_tab3 = mTabhost.newTabSpec("test").setIndicator(initTabWidget(2, "测试")).setContent(R.id.view3);
        mTabhost.addTab(cheese_detail_tab3);

        // Selected end tabs get filled rounded backgrounds and the middle one the theme colour;
        // unselected ends get bordered white ones and the middle plain white. Tabs 0 and 1 also
        // hide the test tip.
        mTabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int index = mTabhost.getCurrentTab();
                for (int i = 0; i < mTabhost.getTabWidget().getChildCount(); i++) {

                    if (i == index) {
                        if (i == 0) {
                            findViewById(R.id.detail_test_tip).setVisibility(View.GONE);
                            // android.R.id.text1 finds the TextView that initTabWidget created
                            // inside each indicator.
                            mTabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.text1).setBackgroundDrawable(
                                    getResources().getDrawable(R.drawable.radius18_left_yellow_bg));
                        }
                        if (i == 1) {
                            findViewById(R.id.detail_test_tip).setVisibility(View.GONE);
                            mTabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.text1).setBackgroundColor(
                                    getResources().getColor(R.color.app_theme));
                        }
                        if (i == 2) {
                            mTabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.text1).setBackgroundDrawable(
                                    getResources().getDrawable(R.drawable.radius18_right_yellow_bg));
                        }
                    } else {
                        if (i == 0) {
                            mTabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.text1).setBackgroundDrawable(
                                    getResources().getDrawable(R.drawable.radius18_left_border_yellow_white_bg));
                        }

                        if (i == 1) {
                            mTabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.text1).setBackgroundColor(
                                    getResources().getColor(R.color.white));
                        }

                        if (i == 2) {
                            mTabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.text1).setBackgroundDrawable(
                                    getResources().getDrawable(R.drawable.radius18_right_border_yellow_white_bg));
                        }
                    }
                }

            }
        });

        // Tapping the tip hides it and records that the user has been seen, so userIsFirst returns
        // false and the tip stays hidden from then on.
        final View tipView = findViewById(R.id.detail_test_tip);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                UserManager.getInstance(mContext).setUserFirst(false);
            }
        });
        boolean isFirst = UserManager.getInstance(mContext).userIsFirst();
        if(!isFirst)
            tipView.setVisibility(View.GONE);
        else
            tipView.setVisibility(View.VISIBLE);
    }


    /**
     * Wires the share sheet and the comment sheet; each share button builds its own parameters and
     * sends them through ShareSDK with this activity as listener.
     */
    private void initDialog() {
        mShare = findViewById(R.id.dialog_Share);
        // A click listener makes the overlay consume taps, so they do not reach the views beneath
        // it.
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.cheese_detail_Nav_Share_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.dialog_Share).setVisibility(View.VISIBLE);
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
                Log.i("zhishi qq clicked", "qq clicked");
                QZone.ShareParams sp = new QZone.ShareParams();
                // Type 1 adds the video page, types 2 and 3 the article page, and any other type
                // leaves the bare share directory. For example, a type 1 lesson with id 42 gives
                // HOST + "/zsmm/share/video.html?lessonId=42".
                String url = NetworkUrl.HOST + "/zsmm/share/";
                long type = mLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3) {
                    url = url + "article.html?lessonId=" + mLesson.getId();
                }
                if(type == 1) {
                    url = url + "video.html?lessonId=" + mLesson.getId();
                }
                sp.setTitle("终于找到你！纯干货!——>" + mLesson.getName());
                sp.setTitleUrl(url); // 标题的超链接
                sp.setText("这里生产有爱有温度的芝（zhi）士（shi）");
                sp.setSite("芝士妈妈");
                sp.setSiteUrl(url);
                sp.setImageUrl(mLesson.getImg());
                Platform qzone = ShareSDK.getPlatform (QZone.NAME);
                // The result comes back through onComplete, onError or onCancel of this activity.
                qzone.setPlatformActionListener(CheeseDetailActivity.this);
                qzone.share(sp);
            }
        });

        findViewById(R.id.dialog_Share_Weibo_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                String url = NetworkUrl.HOST + "/zsmm/share/";
                long type = mLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3) {
                    url = url + "article.html?lessonId=" + mLesson.getId();
                }
                if(type == 1) {
                    url = url + "video.html?lessonId=" + mLesson.getId();
                }
                // The link is appended to the text, as these parameters set no separate link
                // field.
                sp.setText("终于找到你！纯干货!——>" + mLesson.getName() + " " + url);
                sp.setImageUrl(mLesson.getImg());
                Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
                weibo.setPlatformActionListener(CheeseDetailActivity.this);
                weibo.share(sp);
            }
        });

        findViewById(R.id.dialog_Share_Friend_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                String url = NetworkUrl.HOST + "/zsmm/share/";
                long type = mLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3) {
                    url = url + "article.html?lessonId=" + mLesson.getId();
                }
                if(type == 1) {
                    url = url + "video.html?lessonId=" + mLesson.getId();
                }
                sp.setTitle("终于找到你！纯干货!——>" + mLesson.getName());
                sp.setText("这里生产有爱有温度的芝（zhi）士（shi）");
                sp.setImageUrl(mLesson.getImg());
                sp.setUrl(url);
                // A web page share sends a link card built from the title, text, image and url.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
                weixin.setPlatformActionListener(CheeseDetailActivity.this);
                weixin.share(sp);
            }
        });

        findViewById(R.id.dialog_Share_WeChat_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
                String url = NetworkUrl.HOST + "/zsmm/share/";
                long type = mLesson.getMaterial().getMaterialType();
                if(type == 2 || type == 3) {
                    url = url + "article.html?lessonId=" + mLesson.getId();
                }
                if(type == 1) {
                    url = url + "video.html?lessonId=" + mLesson.getId();
                }
                sp.setTitle("终于找到你！纯干货!——>" + mLesson.getName());
                sp.setText("这里生产有爱有温度的芝（zhi）士（shi）");
                sp.setImageUrl(mLesson.getImg());
                sp.setUrl(url);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // Same parameters as the moments share, sent to the chat platform instead.
                Platform weixin = ShareSDK.getPlatform(mContext, Wechat.NAME);
                weixin.setPlatformActionListener(CheeseDetailActivity.this);
                weixin.share(sp);
            }
        });


        findViewById(R.id.dialog_Comment_Cancel_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideComment();
            }
        });

        findViewById(R.id.dialog_Comment_Delete_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Slides the sheet content out and hides the whole overlay only when the animation ends, so
     * the overlay keeps blocking taps until then. mShare must already be set by initDialog.
     */
    private void hideShareDialog() {
        Animation fadeout_bottom_Anim = AnimationUtils.loadAnimation(this, R.anim.anim_fadeout_bottom);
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

    /**
     * Same fade-out as the share sheet, applied to the comment sheet.
     */
    private void hideComment() {
        Animation fadeout_bottom_Anim = AnimationUtils.loadAnimation(this, R.anim.anim_fadeout_bottom);
        fadeout_bottom_Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.dialog_Comment).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.dialog_Comment_Content).startAnimation(fadeout_bottom_Anim);
    }

    /**
     * Loaded afresh by each doTest call; the close button reuses the pair.
     */
    Animation Anim_TestIn, Anim_TestOut;

    /**
     * Wires the back, comment, collect and ask-the-expert buttons on the top bar.
     */
    private void initNav() {

        mNavView = findViewById(R.id.detail_Nav);
        Animation fadein_top_Anim = AnimationUtils.loadAnimation(this, R.anim.anim_fadein_bottom);
        findViewById(R.id.detail_Nav_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so an open share sheet is closed before the screen is
                // left.
                onBackPressed();
            }
        });
        findViewById(R.id.detail_Nav_Comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheeseDetailActivity.this, CheeseCommentActivity.class);
                intent.putExtra("commentType", CheeseCommentActivity.Type_Comment);
                intent.putExtra("AccusationType", 2L);
                intent.putExtra("LessonId", mLesson.getId());
                // RequestCode makes onActivityResult reload page 1 of the discussion when a
                // comment was posted.
                startActivityForResult(intent, CheeseCommentActivity.RequestCode);
            }
        });

        findViewById(R.id.detail_Nav_Collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFavor changes only when a reply arrives, so the choice here reflects the last
                // answer from the server.
                if(!isFavor)
                    addFavor();
                else
                    cancelFavor();
            }
        });

        View ask_nav = findViewById(R.id.detail_ask_Nav);
        ask_nav.setVisibility(View.VISIBLE);

        ask_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contact screen with the lesson and expert ids and the expert name.
                Intent intent = new Intent(CheeseDetailActivity.this, CheeseContactActivity.class);
                intent.putExtra("INTENT_LESSONID", mLesson.getId());
                intent.putExtra("INTENT_EXPERTID", mLesson.getExpertId());
                intent.putExtra("INTENT_EXPERTNAME", mLesson.getExpertName());
                startActivity(intent);
            }
        });
    }

    /**
     * Empties the related list, wires the section title and asks the server for related lessons.
     */
    private void initIntro() {
        mRecomments = new ArrayList<ExtLesson>();
        findViewById(R.id.cheese_relate_Title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the lesson list searching both tags across categories "1,2,3".
                Gson gson = new Gson();
                Search search = new Search();
                search.setFirstTag(mLesson.getFirstTag());
                search.setSecondTag(mLesson.getSecondTag());
                search.setCategory("1,2,3");
                Intent intent = new Intent(mContext, CheeseClassActivity.class);
                intent.putExtra(CheeseClassActivity.SEARCH, gson.toJson(search));
                startActivity(intent);
            }
        });
        mRecommentContent = (LinearLayout) findViewById(R.id.recommennt_Content);

        queryCheeseRelate();
    }

    /**
     * Builds the discussion adapter, whose button tap opens a CommentDialog, and sets up
     * pull-to-refresh, load-more and the first page.
     */
    private void initDiscuss() {
        mDiscuss = new ArrayList<ExtComments>();
        mDiscussAdapter = new CheeseDiscussAdapter(CheeseDetailActivity.this, mDiscuss, new AdatperClickListener() {
            @Override
            public void onBtnClick(int position, int tag) {
                CommentDialog dialog = new CommentDialog(mContext);

                // Captured by the dialog buttons below, so each acts on the comment that was
                // tapped.
                final ExtComments comments = mDiscuss.get(position);

                dialog.addButton("回  复", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = comments.getUser();
                        Intent intent = new Intent(mContext, CheeseCommentActivity.class);
                        intent.putExtra("commentType", CheeseCommentActivity.Type_Comment);
                        intent.putExtra("CommentType", 1L);
                        intent.putExtra("commentId", comments.getId());
                        intent.putExtra("LessonId", comments.getLessonId());
                        // Pre-fills the reply with "@" and the author's nickname followed by ": ".
                        intent.putExtra("kInitComment", "@" + user.getNickName() + ": ");
                        if(mContext instanceof CheeseDetailActivity)
                            ((CheeseDetailActivity)mContext).startActivityForResult(intent, CheeseCommentActivity.RequestCode);

                        dialog.hide();

                    }
                });
                dialog.addButton("复  制", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = comments.getContent();
                        setClipboard(mContext.getApplicationContext(), text);
                        CheeseDialog.Builder builder = new CheeseDialog.Builder(CheeseDetailActivity.this);
                        builder.setMessage("已复制到粘贴板").create().show();
                        dialog.hide();
                    }
                });
                // The user's own comments get a delete button and other comments a report button,
                // chosen by comparing registration ids.
                if(comments.getUser().getRegId().equals((UserManager.getInstance(mContext).getUser().getRegId()))) {
                    dialog.addButton("删  除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheeseDialog.Builder builder = new CheeseDialog.Builder(
                                    CheeseDetailActivity.this.mContext);
                            // The negative button carries the confirm label and runs the delete;
                            // the positive one carries the cancel label and only closes.
                            builder.setMessage("确定要删除这条评论吗?")
                                    .setNegativeButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // On success deleteComment reloads page 1, which
                                                    // also refreshes the total count.
                                                    deleteComment(comments.getId() + "");
                                                    builder.hide();
                                                }
                                            })
                                    .setPositiveButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    builder.hide();
                                                }
                                            }).create().show();
                            dialog.hide();
                        }
                    }, Color.parseColor("#ff8960"));
                } else {

                    dialog.addButton("举  报", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, CheeseCommentActivity.class);
                            intent.putExtra("commentType", CheeseCommentActivity.Type_Accusation);
                            intent.putExtra("commentId", comments.getId());
                            intent.putExtra("LessonId", comments.getLessonId());
                            if(mContext instanceof CheeseDetailActivity)
                                ((CheeseDetailActivity)mContext).startActivityForResult(intent, CheeseCommentActivity.RequestCodeAccu);

                            dialog.hide();
                        }
                    });
                }
                // Shown against the list view.
                dialog.show(mDiscussListView);
            }
        });
        mDiscussListView = (ZrcListView) findViewById(R.id.item_discuss_Content_ListView);
        mDiscussListView.setAdapter(mDiscussAdapter);

        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(Color.parseColor("#aaaaaa"));
        mDiscussListView.setFootable(footer);

        SimpleHeader header = new SimpleHeader(this);
        header.setCircleColor(Color.parseColor("#aaaaaa"));
        header.setTextColor(Color.parseColor("#aaaaaa"));
        mDiscussListView.setHeadable(header);

        // Pull-down reloads page 1; reaching the footer asks for the next page.
        mDiscussListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                queryCheeseComment();
            }
        });

        mDiscussListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                queryMoreCheeseComment();
            }
        });

        // First page of comments, ten at a time.
        queryCheeseComment();

    }

    /**
     * Before API 11 (Honeycomb) the older text-only clipboard is used; later versions put a
     * ClipData labelled "Copied Text" on the clipboard.
     */
    private void setClipboard(Context context, String text) {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // 低版本
            ClipboardManager clipboard = (ClipboardManager) getSystemService(context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            // 高版本
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(
                    CLIPBOARD_SERVICE);
            android.content.ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Shows the hospital's diploma image, or the placeholder when the URL is null or empty;
     * Picasso also falls back to the placeholder if loading fails. Runs only after getHospital has
     * set mHospital.
     */
    private void loadDiploma() {
        String diploma = mHospital.getDiploma();
        ImageView diplomaView = (ImageView) findViewById(R.id.test_Finished).findViewById(R.id.exam_finish);
        Log.e("tordetix diploma", "" + diploma);
        if(diploma == null || diploma.equals(""))
            diplomaView.setImageResource(R.drawable.diploma_temp);

        else
            Picasso.with(mContext).load(diploma).error(R.drawable.diploma_temp).into(diplomaView);


    }

    /**
     * Chooses between the finished panel and the progress view. With total 3 and finish 3 the
     * finished panel shows and the diploma is fetched; with total 0 and finish 0 the not-finished
     * branch runs. The finished branch does not call testContinue, so the start button keeps the
     * listener from an earlier call.
     */
    private void initTest(int total, int finish) {

        RelativeLayout TestFinish = (RelativeLayout) findViewById(R.id.test_Finished);
        LinearLayout Test_NotFinish = (LinearLayout) findViewById(R.id.test_not_Finish);

        Button start_Btn = (Button) findViewById(R.id.test_Start_Btn);
        // A score above zero means the lesson was passed before, so the button reads "restart the
        // test".
        if(mLesson.getScore() > 0) {
            findViewById(R.id.detail_test_tip).setVisibility(View.GONE);
            start_Btn.setText("重新开始测试");
        }

        mTestContent = (RelativeLayout) findViewById(R.id.test_Do);
        // An empty listener makes the test panel swallow taps meant for the views under it.
        mTestContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if(total == finish && total != 0) {
            findViewById(R.id.detail_test_tip).setVisibility(View.GONE);
            TestFinish.setVisibility(View.VISIBLE);
            Test_NotFinish.findViewById(R.id.cheese_Test_Progress).setVisibility(View.GONE);

            TextView start_tv = (TextView) Test_NotFinish.findViewById(R.id.test_Start_Btn);
            start_tv.setText("重新开始测试");
            getHospital();

        } else {
            TestFinish.setVisibility(View.GONE);
            Test_NotFinish.setVisibility(View.VISIBLE);
            // Only hospital lessons show the progress strip; both branches draw it through
            // testContinue.
            if(mLesson.getOwnerType() == 1) {
                Log.i("zhishi", "is hospital");
                findViewById(R.id.cheese_Test_Progress).setVisibility(View.VISIBLE);
                testContinue(total, finish);
            } else{
                findViewById(R.id.cheese_Test_Progress).setVisibility(View.GONE);
                testContinue(total, finish);
            }
        }
    }




    /**
     * Runs after getLesson's reply: sets up the question pager with a fresh adapter over
     * mQuestions and stores mExamView, which the answer callbacks use.
     */
    private void initTest() {
        Button start_Btn = (Button) findViewById(R.id.test_Start_Btn);
        if(mLesson.getScore() > 0) {
            findViewById(R.id.detail_test_tip).setVisibility(View.GONE);
            start_Btn.setText("重新开始测试");
        }

        mTestGallery = (NoScrollViewPager) findViewById(R.id.test_question_Gallery);
        mExamView = findViewById(R.id.exam_view);
        mQuestionAdapter = getNewAdapter();

        mTestGallery.setAdapter(mQuestionAdapter);
        mQuestionAdapter.notifyDataSetChanged();
    }

    /**
     * A correct answer moves to the next page; a correct answer on the last page finishes the
     * test. With five questions, a correct answer at index 3 moves to index 4, and one at index 4
     * finishes. A wrong answer shakes the exam view.
     */
    public TestGalleryAdapter getNewAdapter() {
        return new TestGalleryAdapter(this, mQuestions, new TestGalleryAdapter.OnSelectListener() {

            @Override
            public void onSelectTrue(int index, int select) {
                mExamView.clearAnimation();
                if(index < mQuestionAdapter.getCount() - 1) {


                    mTestGallery.setCurrentItem(index + 1, true);
                }
                if(index == mQuestionAdapter.getCount() - 1) {
                    // A first pass posts the score through submitTest, whose reply calls
                    // onTestFinish(false); a lesson already scored finishes locally with
                    // onTestFinish(true) and no request.
                    if(mLesson.getScore() <= 0)
                        submitTest();
                    else
                        onTestFinish(true);
                }
            }

            @Override
            public void onSelectFalse(int index, int select) {
                // While a shake is still attached it is restarted instead of a second one being
                // stacked; the end listener clears it, so the next mistake loads a new one.
                if(mExamView.getAnimation() != null) {
                    mExamView.getAnimation().startNow();
                } else {

                    AnimationSet shake_Anim = (AnimationSet) AnimationUtils.loadAnimation(CheeseDetailActivity.this, R.anim.anim_shake);
                    shake_Anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mExamView.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mExamView.startAnimation(shake_Anim);
                    shake_Anim.startNow();
                }

            }
        });
    }

    /**
     * Builds one tab indicator: a LinearLayout holding a centred TextView with id text1, which the
     * tab listener looks up. The end tabs start with the styles for tab 0 selected.
     */
    private View initTabWidget(int index, String label) {
        //制作选项卡内容
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tv = new TextView(this);
        tv.setId(android.R.id.text1);
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Horizontal dpi over 160 gives a pixels-per-dp factor; at 320 xdpi it is 2.0, so the
        // middle tab gets margins of round(3.0) = 3 pixels.
        float density = displayMetrics.xdpi / 160.0f;
        tv.setTextSize((float)14.5);
        tv.setText(label);
        tv.setTextColor(Color.parseColor("#232323"));
        tv.setGravity(Gravity.CENTER);
        if(index == 0) {
            tv.setBackgroundResource(R.drawable.radius18_left_yellow_bg);
        }
        if(index == 1) {
            lp.setMargins(0, (int)Math.round(density * 1.5), 0, (int)Math.round(density * 1.5));
        }
        if(index == 2) {
            tv.setBackgroundResource(R.drawable.radius18_right_border_yellow_white_bg);
        }
        layout.addView(tv, lp);
        return layout;
    }

    /**
     * Fills the lesson name, tag button, intro page and creation date. Any exception is logged by
     * the outer catch, and the steps after the failing one are skipped.
     */
    private void refreshUI() {

        try {
            //更新lesson UI
            String name = mLesson.getName();
            TextView name_TV = (TextView) findViewById(R.id.lesson_Name);
            if(name == null)
                name = "";
            name_TV.setText(name);

            // Shows the second tag up to its first comma; a null or empty tag hides the button.
            String tag = mLesson.getSecondTag();
            if(tag != null && (tag.indexOf(',') > 0)) {
                tag = tag.substring(0, tag.indexOf(','));
            }

            Button tag_Btn = (Button) findViewById(R.id.detail_addLabel_Btn);
            if(tag == null || tag.equals("")) {
                tag_Btn.setVisibility(View.GONE);
            } else {
                tag_Btn.setVisibility(View.VISIBLE);

                if(tag == null)
                    tag = "";
                tag_Btn.setText(tag);
            }



            Material material = mLesson.getMaterial();
            if(material != null) {
                String intro ;
                intro = material.getContent();
                // Wraps the material content, inserted as it is, in a UTF-8 page that centres
                // images, caps them at full width and sets a light grey background.
                intro = "<!DOCTYPE html><head><meta charset=\"UTF-8\"><style " +
                        "type=\"text/css\">html{margin:0;padding:0;}img{position: " +
                        "relative;top: 0;bottom: 0;left: 0;right: 0;margin: auto;max-width: 100%;}</style></head><body style=\"background-color: #f8f8f8;\"><span>" + intro + "</span></body></html>";
            WebView intro_WebView = (WebView) findViewById(R.id.cheese_intro_detail);
            intro_WebView.setBackgroundColor(0);
            intro_WebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            try {
                // The charset in the MIME type lets non-ASCII content show correctly.
                intro_WebView.loadData(intro, "text/html; charset=UTF-8", "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


            // Creation time is expected as "yyyy-MM-dd HH:mm:ss" and shown as year, month and day
            // with Chinese unit characters; a parse failure is logged and the text is left as it
            // was.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TextView refresh_TV = (TextView) findViewById(R.id.cheese_intro_refreshDate);
            try {
                Date create = format.parse(mLesson.getCreatedTime());
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日");

                refresh_TV.setText(format1.format(create));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.i("zhishi ui error", e.getLocalizedMessage());
        }

    }

    /**
     * Rebuilds the related list, placing a separator one density unit tall between rows but not
     * after the last, so three lessons give three rows and two separators. The section is hidden
     * when the list is empty.
     */
    private void refreshRecomments() {
        mRecommentContent.removeAllViews();
        for(int i = 0; i < mRecomments.size(); i++) {
            View view = itemRecommentCheesse(mRecomments.get(i));
            mRecommentContent.addView(view);
            if(i != mRecomments.size() - 1) {
                View border = new View(this);
                border.setBackgroundColor(getResources().getColor(R.color.border));
                DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                float density = displayMetrics.xdpi / 160.0f;
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)density);
                mRecommentContent.addView(border, lp);
            }
        }
        if(mRecomments.size() <= 0) {
            findViewById(R.id.cheese_detail_relate).setVisibility(View.GONE);
        }
        else
            findViewById(R.id.cheese_detail_relate).setVisibility(View.VISIBLE);
    }

    /**
     * Wires the start button and draws the progress strip for total lessons with finish done. A
     * null or empty question list shows "there is no test for this lesson" instead of starting.
     */
    private void testContinue(int total, int finish) {


        findViewById(R.id.test_Start_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQuestions != null) {
                    if(mQuestions.size() <= 0) {
                        new CheeseDialog.Builder(mContext).setMessage("当前课程无测试!").create().show();
                    } else{
                        doTest();
                    }
                } else {
                    new CheeseDialog.Builder(mContext).setMessage("当前课程无测试!").create().show();
                }
            }
        });

        float density = mContext.getResources().getDisplayMetrics().xdpi / 160.0f;

//进度条：
        LinearLayout noticeContent = (LinearLayout) findViewById(R.id.notice_Content);
        // The count bubble is hidden while nothing is finished.
        if(finish == 0)
            noticeContent.setVisibility(View.GONE);
        else
            noticeContent.setVisibility(View.VISIBLE);

        TextView notice = (TextView) findViewById(R.id.test_Notice_TV);



        notice.setText(finish + "/" + total);
        int noticeWidth = notice.getLayoutParams().width;
        int width = ((LinearLayout)findViewById(R.id.progress_Content)).getLayoutParams().width;
        //进度条显示

        LinearLayout testPost_Layout = (LinearLayout) findViewById(R.id.test_Nav_Pos);
        testPost_Layout.removeAllViews();

        View progress = findViewById(R.id.test_Progress);

        // Splits the strip into total slots plus half a slot. For width 700 and total 3, itemWidth
        // is 1400 / 7 = 200, so finish 2 gives a bar 400 wide. With total 0 the divisor is 1,
        // never 0.
        int itemWidth = (width * 2) / (total * 2 + 1);

        progress.getLayoutParams().width = itemWidth * finish;
        progress.requestLayout();

        LinearLayout.LayoutParams notice_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(30.0f * density));

        // Centres the bubble on the end of the bar and shifts it 11 dp. With itemWidth 200, finish
        // 2, noticeWidth 60 and density 2, the margin is 400 - 30 + 22 = 392.
        notice_LP.setMargins((int)(finish * itemWidth - noticeWidth / 2 + 11 * density), (int)(22.5f * density), 0, 0);
        noticeContent.setLayoutParams(notice_LP);

        // One tick per lesson, each one density unit wide, with a left margin of itemWidth less
        // that width so the ticks fall itemWidth apart. The removeAllViews above keeps repeated
        // calls from piling ticks up.
        for(int i = 0; i < total; i++) {
            View view = new View(this);
            view.setBackgroundColor(getResources().getColor(R.color.border));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)density, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(itemWidth - (int)density, 0, 0, 0);
            testPost_Layout.addView(view, lp);
        }

        TextView total_TV = (TextView) findViewById(R.id.test_Total);
        TextView finish_TV = (TextView) findViewById(R.id.test_Finish);
        total_TV.setText(total + "");
        finish_TV.setText(finish + "");


    }

    /**
     * Tells the adapter that mDiscuss changed, then shows either the list or the empty
     * placeholder.
     */
    private void refreshDiscuss() {
        LinearLayout discuss_Exist = (LinearLayout) findViewById(R.id.discuss_Exist);
        RelativeLayout discuss_Nothing = (RelativeLayout) findViewById(R.id.discuss_Nhg);
        mDiscussAdapter.notifyDataSetChanged();
        if(mDiscuss.size() <= 0) {
            discuss_Exist.setVisibility(View.GONE);
            discuss_Nothing.setVisibility(View.VISIBLE);
        } else{
            discuss_Exist.setVisibility(View.VISIBLE);
            discuss_Nothing.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates one related-lesson row. A tap opens owner type 4 in the library screen and type 5
     * in the playground screen, each under its own extra key; any other type opens another copy of
     * this screen. The type icon shows video for material type 1 and document for types 2 and 3.
     */
    private View itemRecommentCheesse(final ExtLesson lesson) {
        View mView = LayoutInflater.from(this).inflate(R.layout.item_cheese_class_adapter, null);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("zhishi","clicked");
                if (lesson.getOwnerType() == 4) {
                    Intent intent = new Intent(mContext, LibraryDetailActivity.class);
                    Gson gson = new Gson();
                    intent.putExtra("kIntent_Lesson", gson.toJson(lesson));
                    mContext.startActivity(intent);
                } else if (lesson.getOwnerType() == 5) {
                    Intent intent = new Intent(mContext, PlaygroundDetailActivity.class);
                    Gson gson = new Gson();
                    intent.putExtra("kPlaygroundContent", gson.toJson(lesson));
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, CheeseDetailActivity.class);
                    Gson gson = new Gson();
                    intent.putExtra(CheeseDetailActivity.kLesson, gson.toJson(lesson));
                    mContext.startActivity(intent);
                }

            }
        });
        ImageView cheeseImage =(ImageView) mView.findViewById(R.id.item_cheese_image);
        String imgUrl = lesson.getImg();
        if(imgUrl != null && !imgUrl.isEmpty()) {

            // A failed load falls back to the same placeholder as a missing URL.
            Picasso.with(this).load(imgUrl).error(R.drawable.image_temp).into(cheeseImage);
        } else {
            cheeseImage.setImageResource(R.drawable.image_temp);
        }

        Material material = lesson.getMaterial();
        if (material != null) {
            ImageView type_Img = (ImageView) mView.findViewById(R.id.cheese_class_type);
            if (material.getMaterialType() == 1) {
                type_Img.setImageResource(R.drawable.cheese_syllabus_icon_video);
            }
            if (material.getMaterialType() == 3 || material.getMaterialType() == 2) {
                type_Img.setImageResource(R.drawable.cheese_syllabus_icon_doc);
            }
        }

        TextView title_TV = (TextView) mView.findViewById(R.id.cheese_class_title);
        title_TV.setText(lesson.getName() == null ? "" : lesson.getName());

        long watch_Count = lesson.getWatchCount();
        TextView watch_TV = (TextView) mView.findViewById(R.id.cheese_class_watchCount);
        watch_TV.setText(watch_Count + "");

        long comment_Count = lesson.getCommentCount();
        TextView comment_TV = (TextView) mView.findViewById(R.id.cheese_class_commentCount);
        comment_TV.setText(comment_Count + "");

        long favor_Count = lesson.getFavorCount();
        TextView favor_TV = (TextView) mView.findViewById(R.id.item_cheese_favor);
        favor_TV.setText(favor_Count + "");

        return mView;
    }

    /**
     * Sets the filled favourite icon for true and the plain collect icon for false.
     */
    private void onCollectCallBack(boolean success) {
        ImageButton favorImg = (ImageButton) findViewById(R.id.detail_Nav_Collect);
        if(success) {
            favorImg.setImageResource(R.drawable.ico_sectab_fav_yes);
        } else {
            favorImg.setImageResource(R.drawable.cheese_tab_test_collect);
        }
    }

    /**
     * Resets the pager with a fresh adapter, hides the finish panel and slides the test panel in.
     * The close button slides it out and hides it once the animation ends.
     */
    private void doTest() {
        mTestGallery.setCurrentItem(0);
        mTestGallery.setVisibility(View.VISIBLE);
        findViewById(R.id.test_Do_Finish).setVisibility(View.GONE);
        mTestGallery.setAdapter(getNewAdapter());

        findViewById(R.id.detail_test_tip).setVisibility(View.GONE);

        mTestContent.setVisibility(View.VISIBLE);
        Anim_TestIn = AnimationUtils.loadAnimation(this, R.anim.anim_dialog_in);
        Anim_TestOut = AnimationUtils.loadAnimation(this, R.anim.anim_dialog_out);
        mTestContent.startAnimation(Anim_TestIn);
        findViewById(R.id.test_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTestContent.startAnimation(Anim_TestOut);
                // Setting the listener right after starting the animation still catches its end,
                // which comes on a later frame.
                Anim_TestOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTestContent.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }


    /**
     * Redraws the progress with the current counters, which submitTest has already raised, fades
     * the pager out and shows the finish panel. reTest hides the score line for a lesson that was
     * already passed.
     */
    private void onTestFinish(boolean reTest) {
        initTest(mTotalLesson, mFinishedLesson);

        Animation fadeIn_Anim = AnimationUtils.loadAnimation(this, R.anim.anim_fadein_right);
        Animation fadeOut_Anim = AnimationUtils.loadAnimation(this, R.anim.anim_fadeout_left);
        mTestGallery.startAnimation(fadeOut_Anim);
        fadeOut_Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTestGallery.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if(reTest) {
            findViewById(R.id.testFinish_Score).setVisibility(View.GONE);
        }

        findViewById(R.id.test_Do_Finish).setVisibility(View.VISIBLE);
        findViewById(R.id.test_Do_Finish).startAnimation(fadeIn_Anim);

        findViewById(R.id.test_Finish_Read_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the close button's slide-out, which doTest wired.
                findViewById(R.id.test_Close).performClick();
            }
        });
    }

    /**
     * Posts the owner id as a hospital id and counts the lessons returned and those with a score
     * above zero. For four lessons with two scored, it calls initTest(4, 2).
     */
    private void queryTests() {
        String url = NetworkUrl.QueryLessonInHospitalURL;
        Log.i("zhishi ", url);
        CStringRequest request = new CStringRequest(mContext,
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if(success) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                ExtLesson lesson;
                                JSONObject data;
                                mTotalLesson = jsonArray.length();
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    data = jsonArray.getJSONObject(i);
                                    lesson = gson.fromJson(data.toString(), ExtLesson.class);
                                    if(lesson.getScore() > 0) {
                                        // Adds to the existing count rather than resetting it, so
                                        // the count is right only if it starts at zero.
                                        mFinishedLesson++;
                                    }
                                }
                                Log.i("zhishi test", mFinishedLesson + ", " + mTotalLesson);
                                initTest(mTotalLesson, mFinishedLesson);
                            }
                        }catch (Exception e) {
                            Log.i("zhishi error", e.getLocalizedMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        errorHandler(volleyError);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the body, so it reads mLesson as it is at send
                // time.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", UserManager.getInstance(mContext).getToken());
                params.put("hospitalId", mLesson.getOwnerId() + "");
                return params;
            }
        };
        mQueue.add(request);
    }



    /**
     * Posts a fixed score of "10". On success it raises the finished count, marks the lesson
     * scored locally so a later pass does not submit again, shows the finish panel, requests an
     * exam lottery entry and flags the lottery as changed.
     */
    private void submitTest() {
        String url = NetworkUrl.ModifyExamScore;
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Log.i("zhishi test submit", jsonObject.toString());
                            boolean success = jsonObject.getBoolean("success");
                            if(success) {
                                mFinishedLesson++;
                                mLesson.setScore(10L);
                                onTestFinish(false);
                                AddLotteryRequest lotteryRequest = new AddLotteryRequest(mContext);
                                lotteryRequest.addExamFinishLottery(UserManager.getInstance(mContext).getToken());
                                LotteryManager.getInstance(mContext).setLotteryChanged(true);
                            }
                        }catch (Exception e) {
                            Log.i("zhishi error", e.getLocalizedMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        errorHandler(volleyError);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", UserManager.getInstance(mContext).getToken());
                params.put("lessonId", mLesson.getId() + "");
                params.put("score", "10");
                return params;
            }
        };
        mQueue.add(request);

    }

    /**
     * Searches lessons sharing the second tag across categories "1,2,3". Four results are
     * requested so three can still remain when the current lesson is among them.
     */
    private void queryCheeseRelate() {
        String token = UserManager.getInstance(this).getToken();

        Search search = new Search();
        search.setSecondTag(mLesson.getSecondTag());
        String url = NetworkUrl.LessonQueryURL;
        Log.i("zhishi", url);

        CStringRequest request = new CStringRequest(mContext,
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if(success) {
                                Gson gson = new Gson();
                                ExtLesson lesson;
                                JSONObject json;
                                JSONArray datas = jsonObject.getJSONArray("data");

                                // Stops at three related lessons, even if more came back.
                                for(int i = 0; i < datas.length() && mRecomments.size() < 3; i++) {
                                    json = datas.getJSONObject(i);
                                    lesson = gson.fromJson(json.toString(), ExtLesson.class);
                                    if(lesson.getId() != mLesson.getId() && !lesson.getMaterial().equals(mLesson.getId())) {
                                        mRecomments.add(lesson);
                                    }
                                }
                                refreshRecomments();

                            } else {
                                String msg = jsonObject.getString("message");
                                new CheeseDialog.Builder(CheeseDetailActivity.this).setMessage(msg).create().show();
                            }

                        }catch (Exception e) {
                            Log.i("zhishi error", e.getLocalizedMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        errorHandler(volleyError);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Search search = new Search();
                search.setSecondTag(mLesson.getSecondTag());
                search.setCategory("1,2,3");
                HashMap<String, String> params = search.generateSearchParams();
                params.put("token", token);
                params.put("pageSize", "4");
                params.put("pageNumber", "1");
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Reloads page 1 of the comments, ten per page. On success the list and the fetch counter
     * start over and the count label takes the server's totalCount.
     */
    private void queryCheeseComment() {
        String token = UserManager.getInstance(this).getToken();

        String url = NetworkUrl.QueryCommentsForLessonURL;
        Log.i("zhishi", url);
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if(success) {

                                JSONArray datas = jsonObject.getJSONArray("data");
                                // Clearing before the handler makes a reload replace the list
                                // rather than append to it; resetting the counter restarts paging
                                // at page 2.
                                mDiscuss.clear();
                                mDiscussFetched = 0;
                                commentSuccessHandler(datas);

                                mDiscussListView.setRefreshSuccess();

                                TextView count = (TextView) findViewById(R.id.comment_count);
                                count.setText(jsonObject.getString("totalCount"));
                            } else {
                                String msg = jsonObject.getString("message");
                                new CheeseDialog.Builder(CheeseDetailActivity.this).setMessage(msg).create().show();
                            }

                        }catch (Exception e) {
                            Log.i("zhishi error", e.getLocalizedMessage());
                        }
                        // Ends a refresh the reply did not: success false or an unreadable reply.
                        mDiscussListView.setRefreshFail();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        errorHandler(volleyError);
                        mDiscussListView.setRefreshFail();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("pageSize", "10");
                params.put("pageNumber", "1");
                params.put("lessonId", mLesson.getId() + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                return headers;
            }
        };
        mQueue.add(request);
    }

    /**
     * Asks for the next page only when every page so far came back full, that is, the fetched
     * count is a multiple of 10. With 0 fetched it asks for page 1.
     */
    private void queryMoreCheeseComment() {

        if( mDiscussFetched % 10 == 0) {
            // The next page number is one past the pages already held. For example, 20 comments
            // give page 3. The count includes those flagged deleted, which commentSuccessHandler
            // drops from the list.
            int page = mDiscussFetched / 10 + 1;

            String token = UserManager.getInstance(this).getToken();

            String url = NetworkUrl.QueryCommentsForLessonURL;
            Log.i("zhishi: ", url);
            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    commentSuccessHandler(data);

                                    mDiscussListView.setLoadMoreSuccess();


                                } else {
                                    String msg = jsonObject.getString("message");
                                    new CheeseDialog.Builder(CheeseDetailActivity.this).setMessage(msg).create().show();
                                }

                            } catch (Exception e) {
                                Log.i("zhishi error", e.getLocalizedMessage());
                            }
                            // Ends both spinners whatever the reply held.
                            mDiscussListView.setRefreshSuccess();
                            mDiscussListView.setLoadMoreSuccess();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            errorHandler(volleyError);
                            mDiscussListView.setLoadMoreSuccess();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("pageSize", "10");
                    params.put("pageNumber", page + "");
                    params.put("lessonId", mLesson.getId() + "");
                    return params;
                }
            };
            mQueue.add(request);
        } else {
            // Reached with, for example, 13 comments fetched: the last page was short, so
            // load-more is stopped without a request.
            mDiscussListView.setLoadMoreSuccess();
            mDiscussListView.stopLoadMore();
        }
    }

    /**
     * Posts the comment id; on success page 1 is reloaded so the list and the count match the
     * server.
     */
    private void deleteComment(final String commentId) {
        String token = UserManager.getInstance(mContext).getToken();
        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, NetworkUrl.DeleteCommentUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if(success) {
                                queryCheeseComment();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
            }
        })     {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("commentId", commentId);
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Adds a page of comments to mDiscuss and decides whether load-more stays on.
     */
    private void commentSuccessHandler(JSONArray data) {
        // An empty page ends load-more and redraws the list, which a reload may have emptied.
        if( data.length() == 0 ) {
            mDiscussListView.setLoadMoreSuccess();
            mDiscussListView.stopLoadMore();
            refreshDiscuss();
        } else {
            Gson gson = new Gson();
            // Counted before filtering, so deleted comments still advance the page number.
            mDiscussFetched += data.length();
            try {
                // A parse failure partway keeps the comments already added from this page.
                for (int i = 0; i < data.length(); i++) {

                    ExtComments comments = gson.fromJson(data.getJSONObject(i).toString(), ExtComments.class);
                    if(!comments.isDelected())
                        mDiscuss.add(comments);
                }
            } catch (Exception e) {

            }
            if(mDiscussFetched > 0) {
                // A count that is not a multiple of 10 means the last page came back short, so
                // load-more is turned off. For example, 13 comments stop it and 20 leave it on.
                if(mDiscussFetched % 10 != 0)
                    mDiscussListView.stopLoadMore();
                else
                    mDiscussListView.startLoadMore();

                refreshDiscuss();
            }

        }
    }

    /**
     * Fetches the full lesson and replaces mLesson with it, then takes the quiz questions from it
     * and builds the pager. Fields set by init, such as isVideo and vid, still come from the
     * intent copy.
     */
    private void getLesson(String lessonId) {

        String token = UserManager.getInstance(this).getToken();
        String url = NetworkUrl.LessonDetailURL;
        Log.i("zhishi test", url);

        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if(success) {

                                String json = jsonObject.getString("data");
                                Gson gson = new Gson();
                                mLesson = gson.fromJson(json, ExtLesson.class);
                                mQuestions = mLesson.getQstList();
                                initTest();
                            }

                        }catch (Exception e) {
                            Log.i("zhishi test error", e.getLocalizedMessage());
                        }
                        // mQuestions and the test adapter are set up when the lesson was read. If
                        // not, pressing it shows the no-test message, as after an error.
                        findViewById(R.id.test_Start_Btn).setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        errorHandler(volleyError);
                        findViewById(R.id.test_Start_Btn).setVisibility(View.VISIBLE);
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("lessonId", mLesson.getId() + "");
                return params;
            }
        };
        mQueue.add(request);
    }


    /**
     * A missing connection shows "please check the network connection" and a timeout shows
     * "request timed out". For other errors with a response body, the body is parsed as JSON and
     * nothing is shown.
     */
    private void errorHandler(VolleyError volleyError) {
        if (volleyError instanceof NoConnectionError) {
            new CheeseDialog.Builder(this).setMessage("请检查网络链接").create().show();
        }
        if (volleyError instanceof TimeoutError) {
            new CheeseDialog.Builder(this).setMessage("请求超时").create().show();
        } else {
            if(volleyError.networkResponse != null) {
                String error = new String(volleyError.networkResponse.data);
                try {
                    JSONObject jsonObject = new JSONObject(error);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("zhishi", mShare.getVisibility() + "");
        if(mShare.getVisibility() == View.VISIBLE) {
            hideShareDialog();
        } else {
            super.onBackPressed();
            if(this.isVideo == true) {
                basePlayerManager.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("zsmm", "onConfigurationChanged");
        if(!isVideo) {
            super.onConfigurationChanged(newConfig);
        } else {
            basePlayerManager.onConfigurationChanged(newConfig);

            // 未在播放时固定为竖屏
            if(youkuPlayer == null || youkuPlayer.getmMediaPlayerDelegate().isPlaying() == false) {
                // Overwriting the orientation makes the check below treat the change as portrait.
                newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNavView.setVisibility(View.GONE);
            } else {
                mNavView.setVisibility(View.VISIBLE);
            }
            super.onConfigurationChanged(newConfig);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(this.isVideo == true)
            basePlayerManager.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(this.isVideo == true)
            basePlayerManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(this.isVideo == true)
            basePlayerManager.onResume();
    }

    @Override
    public boolean onSearchRequested() {
        return this.isVideo == true ? basePlayerManager.onSearchRequested() : super.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(this.isVideo == true)
            basePlayerManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(this.isVideo == true)
            basePlayerManager.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Plays vid on the initialized player; lessons that are not videos do nothing.
     */
    private void goPlay() {
        if(this.isVideo == true) {
            Log.i("zhishi", "goPlay");
            // youkuPlayer is only set once the player has initialized; the play button calls this
            // only after that callback has run.
            youkuPlayer.playVideo(vid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        if(this.isVideo == true)
            basePlayerManager.onDestroy();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        msg.what = 2;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        //弹框
        if (what == 1) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
        if (what == 2) {
            Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Marks the lesson as a favourite. Success sets isFavor, fills the icon and shows a
     * confirmation; a false success shows the server's message.
     */
    private void addFavor() {
        String token = UserManager.getInstance(this).getToken();
        try {
            String url = NetworkUrl.AddFavorURl;
            Log.i("zhishi addfavor", url);

            CStringRequest request = new CStringRequest(mContext,
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                boolean success = jsonObject.getBoolean("success");
                                if(success) {
                                    isFavor = true;
                                    onCollectCallBack(true);
                                    Log.i("zhishi ", jsonObject.toString());
                                    //弹窗
                                    CheeseDialog.Builder dialog = new CheeseDialog.Builder(mContext);
                                    dialog.setMessage("收藏成功")
                                            .setTipResource(R.drawable.cheese_test_flot_collect)
                                            .create().show();


                                } else {
                                    String msg = jsonObject.getString("message");
                                    new CheeseDialog.Builder(CheeseDetailActivity.this).setMessage(msg).create().show();
                                }
                            } catch (Exception e) {
                                Log.i("zhishi error", e.getLocalizedMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            errorHandler(volleyError);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("lessonId", mLesson.getId() + "");
                    return params;
                }
            };
            mQueue.add(request);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the hospital that owns the lesson, using the owner id, and shows its diploma on
     * success.
     */
    private void getHospital() {
        String token = UserManager.getInstance(this).getToken();
        try {
            String url = NetworkUrl.GetHospitalDetail;
            Log.i("zhishi addfavor", url);

            CStringRequest request = new CStringRequest(mContext,
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                boolean success = jsonObject.getBoolean("success");
                                if(success) {
                                    Gson gson = new Gson();
                                    mHospital = gson.fromJson(jsonObject.getJSONObject("data").toString(),
                                            ExtHospital.class);

                                    loadDiploma();
                                } else {
                                    String msg = jsonObject.getString("message");
                                    new CheeseDialog.Builder(CheeseDetailActivity.this).setMessage(msg).create().show();
                                }
                            } catch (Exception e) {
                                Log.i("zhishi error", e.getLocalizedMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            errorHandler(volleyError);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("hospitalId", mLesson.getOwnerId() + "");
                    return params;
                }
            };
            mQueue.add(request);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the favourite; success clears isFavor and restores the plain icon, and a false
     * success shows the server's message.
     */
    private void cancelFavor() {
        String token = UserManager.getInstance(this).getToken();
        try {
            String url = NetworkUrl.CancelFavorURl;
            Log.i("zhishi cancelFavor", url);
            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {

                                JSONObject jsonObject = new JSONObject(s);
                                Log.i("zhishi cancelFavor", jsonObject.toString());
                                boolean success = jsonObject.getBoolean("success");
                                if(success) {
                                    isFavor = false;
                                    onCollectCallBack(false);
                                    Log.i("zhishi ", jsonObject.toString());
                                } else {
                                    String msg = jsonObject.getString("message");
                                    new CheeseDialog.Builder(mContext).setMessage(msg).create().show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    errorHandler(volleyError);
                }
            })     {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("lessonId", mLesson.getId() + "");
                    return params;
                }
            };
            mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "favor" flag from the reply into isFavor and sets the icon to match.
     */
    private void checkFavor() {
        String token = UserManager.getInstance(this).getToken();
        try {
            String url = NetworkUrl.CheckFavorURL;
            Log.i("zhishi checkFavor", url);
            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {

                                JSONObject jsonObject = new JSONObject(s);
                                Log.i("zhishi checkFavor", jsonObject.toString());
                                boolean success = jsonObject.getBoolean("success");
                                if(success) {
                                    isFavor = jsonObject.getBoolean("favor");
                                    onCollectCallBack(isFavor);
                                } else {
                                    String msg = jsonObject.getString("message");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    errorHandler(volleyError);
                }
            })     {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("lessonId", mLesson.getId() + "");
                    return params;
                }
            };
            mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records one view of the lesson; the reply and any error are both ignored, so no dialog
     * appears for this request.
     */
    private void addWatchCount() {
        String token = UserManager.getInstance(this).getToken();
        try {
            String url = NetworkUrl.AddLessonWatchCount;
            Log.i("zhishi addWatch", url);
            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            })     {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("lessonId", mLesson.getId() + "");
                    return params;
                }
            };
            mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
