/*
 * Builds the home screen from four controllers, each given its part of the layout: the side menu,
 * and one controller per tab with that tab's content and title views. The three arrays are
 * parallel, index i naming a tab button, its title bar and its content, so selectTab can show one
 * tab by walking them together. All three tab controllers get the same toggle listener, which
 * forwards to the menu controller. Unread counts and the points total are fetched at start and
 * again when a screen started for a result returns, both through the post helper, and each success
 * redraws the menu from values kept in UserManager or LotteryManager.
 */
package com.tordetix.android.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordetix.android.Activity.Cheese.MainCheeseActivity;
import com.tordetix.android.Activity.Library.LibraryCategoryActivityService;
import com.tordetix.android.Activity.Mine.MenuActivity;
import com.tordetix.android.Activity.Playground.PlaygroundMainActivityService;
import com.tordetix.android.CustomView.SlidingMenu.SlidingMenu;
import com.tordetix.android.Models.Lottery.LotteryManager;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The home screen, where the onboarding ends: the lessons, library and playground tabs, each with
 * its own title, switched by the tab bar; the side menu that each tab's title icon opens; and the
 * playground's share panel.
 */
public class MainActivity extends Activity {
    /**
     * Indexed together with TITLES and CONTENTS; as onCreate wires them, index 0 belongs to
     * mCheese, 1 to mLibrary and 2 to mPlayground, so a new tab needs an entry in all three
     * arrays.
     */
    private static final int[] TABS = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3};
    private static final int[] TITLES = {R.id.main_title_1, R.id.main_title_2, R.id.main_title_3};
    private static final int[] CONTENTS = {R.id.main_content_1, R.id.main_content_2, R.id.main_content_3};

    /**
     * The side menu controller; its initUI is called after every change to the counts or the
     * points.
     */
    private MenuActivity mMenu;
    private MainCheeseActivity mCheese;
    private LibraryCategoryActivityService mLibrary;
    private PlaygroundMainActivityService mPlayground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and the controllers below need
        // the views that setContentView inflates.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        mMenu = new MenuActivity(this, (LinearLayout) findViewById(R.id.main_menu), (SlidingMenu) findViewById(R.id.main_sliding_menu));
        mCheese = new MainCheeseActivity(this, (LinearLayout) findViewById(CONTENTS[0]), (RelativeLayout) findViewById(TITLES[0]));
        mLibrary = new LibraryCategoryActivityService(this, (LinearLayout) findViewById(CONTENTS[1]), (RelativeLayout) findViewById(TITLES[1]));
        mPlayground = new PlaygroundMainActivityService(this, (LinearLayout) findViewById(CONTENTS[2]), (RelativeLayout) findViewById(TITLES[2]));

        // One listener for all three tabs, so whichever tab's title icon is used, the same menu
        // opens, closes or toggles.
        MenuActivity.OnMenuToggleListener toggle = new MenuActivity.OnMenuToggleListener() {
            @Override
            public void onOpen() {
                mMenu.openMenu();
            }

            @Override
            public void onClose() {
                mMenu.closeMenu();
            }

            @Override
            public void onToggle() {
                mMenu.toggleMenu();
            }
        };
        mCheese.setOnMenuToggleListener(toggle);
        mLibrary.setOnMenuToggleListener(toggle);
        mPlayground.setOnMenuToggleListener(toggle);

        final View share = findViewById(R.id.main_share);
        // The share view is handed to the playground controller first; onShare then only makes it
        // visible, and hideShareDialog hides it.
        mPlayground.initDialog(share);
        mPlayground.setOnPlaygroundShareListener(new PlaygroundMainActivityService.OnPlaygroundShareListener() {
            @Override
            public void onShare(ExtLesson lesson) {
                share.setVisibility(View.VISIBLE);
            }
        });

        for (int i = 0; i < TABS.length; i++) {
            // Copied into a final local so each listener keeps its own index; e.g. the third
            // button always calls selectTab(2).
            final int tab = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        // Starts on tab 0, so exactly one title and one content are visible before the user taps
        // anything.
        selectTab(0);
        refreshUnreadCount();
        refreshTotalLottery();
    }

    private void selectTab(int tab) {
        for (int i = 0; i < TABS.length; i++) {
            // selectTab(1), for example, selects button 1 and hides titles and contents 0 and 2
            // while showing title 1 and content 1.
            findViewById(TABS[i]).setSelected(i == tab);
            findViewById(TITLES[i]).setVisibility(i == tab ? View.VISIBLE : View.GONE);
            findViewById(CONTENTS[i]).setVisibility(i == tab ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The share panel's cancel: the panel fades out and is then hidden.
     */
    public void hideShareDialog(final View share) {
        // The animation runs on the inner content view, and the outer share view is hidden only
        // when it ends, so the panel stays on screen until the fade completes.
        Animation fadeout_bottom_Anim = AnimationUtils.loadAnimation(this, R.anim.anim_fadeout_bottom);
        fadeout_bottom_Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                share.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        share.findViewById(R.id.dialog_Share_Content).startAnimation(fadeout_bottom_Anim);
    }

    /**
     * Only the menu's screens are started for a result (570 to 575). Coming back, the menu header
     * and the badges show what changed there, and the points are fetched again if they changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redrawn at once from the cached values; the refreshed counts redraw it again when they
        // arrive.
        mMenu.initUI();
        refreshUnreadCount();
        // The points are fetched again only when LotteryManager has been flagged;
        // refreshTotalLottery clears that flag on success.
        if (LotteryManager.getInstance(this).isLotteryChanged()) {
            refreshTotalLottery();
        }
    }

    /**
     * Fetches the unread counts, stores them in UserManager and redraws the menu and the badges.
     */
    private void refreshUnreadCount() {
        post(NetworkUrl.QueryMessageCount, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        UserManager userManager = UserManager.getInstance(MainActivity.this);
                        // The comment and system message counts are stored separately before the
                        // menu and each tab's setMsgCount run.
                        userManager.setUnreadCommentCount(jsonObject.getLong("commentsUnreadCount"));
                        userManager.setUnreadMessageCount(jsonObject.getLong("sysMessageUnreadCount"));
                        mMenu.initUI();
                        mCheese.setMsgCount();
                        mLibrary.setMsgCount();
                        mPlayground.setMsgCount();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void refreshTotalLottery() {
        post(NetworkUrl.QueryTotalLottery, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getBoolean("success")) {
                        LotteryManager lotteryManager = LotteryManager.getInstance(MainActivity.this);
                        lotteryManager.setTotalLottery(json.getLong("totalScore"));
                        // Cleared after a successful fetch, so the next onActivityResult skips the
                        // fetch until the points are flagged as changed again.
                        lotteryManager.setLotteryChanged(false);
                        mMenu.initUI();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Posts the user's token to the url; network errors are ignored and leave the views as they are.
     */
    private void post(String url, Response.Listener<String> listener) {
        // Read when post is called and captured by getParams.
        final String token = UserManager.getInstance(this).getToken();
        CStringRequest request = new CStringRequest(this, Request.Method.POST, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                return params;
            }
        };
        // The queue is taken from the singleton on each call rather than kept in a field.
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }
}
