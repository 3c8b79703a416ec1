/*
 * Runs the launch screen: it waits briefly, shows a three-page intro the first time each app
 * version starts, and then sends the user to login or on into the app. A Timer task reads a
 * per-version flag from shared preferences and either checks the stored login at once or posts
 * SHOW_PAGE to mHandler, which builds the intro pages on the main thread. checkToken decides
 * between the login screen and onLoginToken. onLoginToken posts the saved token to the server and
 * routes by the reply to the nickname, main or guide screen. Each route starts one activity and
 * finishes this one, except the network-error path.
 */
package com.tordetix.android.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.tordetix.android.Activity.Guide.GuideActivity;
import com.tordetix.android.Adapter.LaunchPageAdapter;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.AddLotteryRequest;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;
import com.tordetix.android.Utils.Constants;
import com.tordetix.android.Utils.DateHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LaunchActivity extends Activity{

    /**
     * Message codes handled by mHandler; SHOW_PAGE builds the intro, SKIP_INTO goes to the login
     * check, NEXT_STEP advances a page or finishes the intro.
     */
    private static final int SHOW_PAGE = 1;
    private static final int SKIP_INTO =2;
    private static final int NEXT_STEP = 3;

    /**
     * Prefix of the preference key that marks the intro as seen; the version code is appended, so
     * each new versionCode starts with the intro again.
     */
    private static final String kIsFirstRun = "IsFirstAPPRun";
    private int prePage;

    private Context mContext;
    RequestQueue mQueue;
    ViewPager mPages;
    LaunchPageAdapter mPageAdapter;
    ArrayList<View> mPagesView;

    SharedPreferences sharedPreferences;

    /**
     * Both a login flag and a stored user are required, because onLoginToken's request reads the
     * user's registration id and would have nothing to send without it. Otherwise the login screen
     * opens in mode 1 and this activity finishes, so Back does not return to the splash.
     */
    private void checkToken(){
        if(UserManager.getInstance(LaunchActivity.this).isLogin() && UserManager.getInstance(LaunchActivity.this).getUser() != null){
            onLoginToken();
        }
        else {
            Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
            intent.putExtra("LOGIN_MODE", 1);
            startActivity(intent);
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 欢迎界面
         */
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launch);
        mContext = this;

        // Read in the timer task and written in initIntroPages, so it must be set before the timer
        // is scheduled below.
        sharedPreferences = Constants.getSharedPreferences(LaunchActivity.this);

        try {
            mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initializes the push SDK's manager with this activity before any routing happens.
        PushManager.getInstance().initialize(LaunchActivity.this);

        // Runs on the Timer's own thread one second after creation. It either calls checkToken
        // directly or posts SHOW_PAGE, so the intro views are built on the thread that owns
        // mHandler.
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    PackageManager packageManager = mContext.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(
                            mContext.getPackageName(), 0);
                    final int currentVersion = packageInfo.versionCode;

                    // For versionCode 12 the key is "IsFirstAPPRun_12"; a missing key reads as
                    // true, so a fresh install or an upgrade shows the intro.
                    final String kFirstIn = kIsFirstRun + "_" + currentVersion;

                    //这里为判断是否是第一次启动，true是第一次启动，如果第一次启动则显示欢迎界面，不是第一次启动则直接检查登录
                    final boolean isFirstRun = sharedPreferences.getBoolean(kFirstIn, true);
                    if(isFirstRun == false){
                        checkToken();
                    }else{
                        // Adds two more seconds, so the intro appears about three seconds after
                        // onCreate.
                        mHandler.sendEmptyMessageDelayed(SHOW_PAGE, 2000);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so its
     * messages are handled there and may touch views.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SHOW_PAGE:
                    initIntroPages();
                    break;
                case SKIP_INTO:
                    checkToken();
                    break;
                case NEXT_STEP:
                    //小于当前数量，都滑动一页
                    //大于当前数量，检查token
                    int current = mPages.getCurrentItem()+1;
                    // Compares the next index with the number of child views the pager currently
                    // holds, not the adapter's page count. With current 2 and count 3 the pager
                    // scrolls to page 3; once current reaches count, checkToken runs.
                    int count = mPages.getChildCount();
                    if(current < count){
                        mPages.setCurrentItem(current, true);
                    } else if(current >= count) {
                        checkToken();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 欢迎界面
     *
     */
    private void initIntroPages() {

        // Clears the first-run flag for this version before the pages appear, so a later launch of
        // the same version skips straight to checkToken even if the intro is abandoned.
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            final int currentVersion = packageInfo.versionCode;

            final String kFirstIn = kIsFirstRun + "_" + currentVersion;

            SharedPreferences.Editor e = sharedPreferences.edit();
            e.putBoolean(kFirstIn, false);
            e.commit();
        }catch (Exception e){
            e.printStackTrace();
        }

        mPagesView = new ArrayList<View>();

        mPages = (ViewPager) findViewById(R.id.ScrollPages_ViewPager);

        //显示底部滑动条
        try {
            Animation fadein_right = AnimationUtils.loadAnimation(mContext,R.anim.anim_fadein_right);
            // Shows the bottom indicator strip with a fade-in; a failure to load the animation
            // only skips this step.
            findViewById(R.id.luachScorllPages).setVisibility(View.VISIBLE);
            findViewById(R.id.luachScorllPages).startAnimation(fadein_right);
        }catch (Exception e){
            e.printStackTrace();
        }

        View page1, page2, page3;

        page1 = LayoutInflater.from(this).inflate(R.layout.luanch_page1, null);
        page2 = LayoutInflater.from(this).inflate(R.layout.luanch_page2, null);
        page3 = LayoutInflater.from(this).inflate(R.layout.luanch_page3, null);

        // Only the last page has the enter button, and it goes through mHandler rather than
        // calling checkToken directly.
        page3.findViewById(R.id.into_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(SKIP_INTO);
            }
        });

        mPagesView.add(page1);
        mPagesView.add(page2);
        mPagesView.add(page3);

        // The adapter receives the pages in list order, which fixes positions 0, 1 and 2 used by
        // the indicator logic below.
        mPageAdapter = new LaunchPageAdapter(mPagesView);
        mPages.setAdapter(mPageAdapter);

        // Blocks backward swipes. For a press at x=300 and a move to x=320, deltaX is 20, so the
        // move is consumed and the pager never sees it. A move to x=280 gives -20, returns false,
        // and lets the pager scroll forward.
        mPages.setOnTouchListener(new View.OnTouchListener() {
            float x, moveX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getX();
                        float deltaX = moveX - x;
                        //拦截向前一页的滑动
                        if (deltaX > 0) {
                            Log.e("HomeFragment", "向左滑动");
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        mPages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                ImageView Icon1 = (ImageView) findViewById(R.id.luach_page1_nav);
                ImageView Icon2 = (ImageView) findViewById(R.id.luach_page2_nav);
                ImageView Icon3 = (ImageView) findViewById(R.id.luach_page3_nav);

                // Only positions 1 and 2 repaint the dots, with the selected page's dot in the
                // orange style. Position 0 has no branch, so the dots keep their last images
                // there.
                if (position == 1) {
                    Icon1.setImageResource(R.drawable.point_yellow_border_black);
                    Icon2.setImageResource(R.drawable.point_border_black_orange);
                    Icon3.setImageResource(R.drawable.point_yellow_border_black);
                }

                if (position == 2) {
                    Icon1.setImageResource(R.drawable.point_yellow_border_black);
                    Icon2.setImageResource(R.drawable.point_yellow_border_black);
                    Icon3.setImageResource(R.drawable.point_border_black_orange);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Start of the intro.
        prePage = 0;
    }

    /**
     　　* 验证token是否失效
     　　*/
    private void onLoginToken() {

        // Any exception while building or queuing the request is only printed, and the activity
        // then stays on the splash screen.
        try {
            String url = NetworkUrl.LoginWithToken;

            Response.Listener<String> reponseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");

                        Log.i("zhishi: login", String.valueOf(success));

                        // A reply with success false is treated as an expired token and falls to
                        // the login screen. A missing success field throws instead and is handled
                        // in the catch below.
                        if (success) {
                            String token = jsonObject.getString("token");

                            // The refreshed token and user are stored before any routing, so the
                            // next screen reads the updated session.
                            UserManager.getInstance(LaunchActivity.this).setToken(token);

                            //保存 用户信息
                            String userStr = jsonObject.getString("user");
                            Gson gson = new Gson();
                            User user = gson.fromJson(userStr, User.class);
                            UserManager.getInstance(LaunchActivity.this).setUser(user);

                            Log.i("zhishi login result: ", user.getState()+"");

                            //判断是否是当天第一次登陆
                            String lastLogin = jsonObject.getString("lastLogin");
                            DateHelper dateHelper = DateHelper.getInstance();
                            DateFormat dateFormat = dateHelper.getDateFormat();
                            // Both dates are formatted through DateHelper and parsed back with its
                            // format, so only the parts that format keeps are compared. If the
                            // last login parses earlier than now, the login reward request is sent
                            // with the new token. Routing below continues without waiting for that
                            // request.
                            Date now = dateFormat.parse(dateHelper.getDateByDate(new Date()));
                            Date last = dateFormat.parse(dateHelper.getDateByString(lastLogin));
                            if(last.before(now)){
                                Log.i("zhishi login", "before");
                                AddLotteryRequest addLotteryRequest = new AddLotteryRequest(LaunchActivity.this);
                                addLotteryRequest.addLoginLottery(token);
                            }

                            // A null or empty nickname takes priority over the account state and
                            // sends the user to set one first. The return stops the state check
                            // from also starting an activity.
                            if(user.getNickName() == null || user.getNickName().equals("")){
                                Intent intent = new Intent(LaunchActivity.this, UpdateNickNameActivity.class);
                                intent.putExtra(UpdateNickNameActivity.kLoadActivity, UpdateNickNameActivity.Load_Launch);
                                startActivity(intent);
                                finish();
                                return;
                            }
                            // States 1, 2 and 4 open the main screen. Any other state, for example
                            // 0 or 3, opens the guide screen marked as coming from launch.
                            if(user.getState() == 2 || user.getState() == 4 || user.getState() == 1){
                                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }else{
                                Intent intent = new Intent(LaunchActivity.this, GuideActivity.class);
                                intent.putExtra(GuideActivity.kLoadActivity, GuideActivity.Load_Launch);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            //token失效，进入登录
                            Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
                            intent.putExtra("LOGIN_MODE", 1);
                            startActivity(intent);
                            finish();
                        }


                    }catch (Exception e){
                        e.printStackTrace();
                        // A reply it cannot read also ends on the login screen, as an expired token does.
                        Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
                        intent.putExtra("LOGIN_MODE", 1);
                        startActivity(intent);
                        finish();
                    }
                }
            };

            // Shows a message chosen by error type. A NoConnectionError is not a TimeoutError, so
            // it also reaches the else branch. In every case the login screen then opens in mode
            // 1, but this activity is not finished, so it stays on the back stack.
            Response.ErrorListener errorLister = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(LaunchActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
                    }

                    if (error instanceof TimeoutError) {
                        Toast.makeText(LaunchActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LaunchActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        // The error body is decoded and parsed, but the result is not used.
                        if (error.networkResponse != null) {
                            String data = new String(error.networkResponse.data);
                            try {
                                new JSONObject(data);
                            } catch (Exception e) {
                            }
                        }
                    }

                    Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
                    intent.putExtra("LOGIN_MODE", 1);
                    startActivity(intent);
                }
            };

            // Sends a form-encoded POST. The parameters are built only when Volley asks for them,
            // so they read whatever token and user UserManager holds at send time.
            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url, reponseListener, errorLister) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    String id = UserManager.getInstance(LaunchActivity.this).getUser().getRegId();
                    String token = UserManager.getInstance(LaunchActivity.this).getToken();

                    params.put("token", token);
                    params.put("id", id);
                    // Fixed value sent with every token login from this screen.
                    params.put("phoneType", "1");

                    return params;
                }
            };
            mQueue.add(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process instead of just finishing this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest extras. The message fields
        // default to 0 when absent, and only the type is logged.
        setIntent(intent);

        int msgId = getIntent().getIntExtra("message", 0);

        int type = getIntent().getIntExtra("messageType", 0);

        Log.e("zhishi messageType", "lauch "+type);
    }
}
