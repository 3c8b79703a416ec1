/*
 * Tests the start-up screen LaunchActivity: the intro pages on the first run, and the routing of a
 * stored session once the intro has been seen. launchFirstTime steps the main looper forward until
 * the intro pages appear. launchWithSession marks the first run as done in shared preferences,
 * launches, and returns the next started intent. With a session, the route depends on what the
 * stub returns for the token: a missing nickname, the user's state, an unknown token, an
 * unreadable last login or a stopped server each lead to a given screen. The stub account's
 * lotteries and lastLogin show whether the daily login lottery was recorded.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tordetix.android.Activity.Guide.GuideActivity;
import com.tordetix.android.Activity.LaunchActivity;
import com.tordetix.android.Activity.LoginActivity;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.Activity.UpdateNickNameActivity;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.Utils.Constants;
import com.tordetix.stub.StubServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
        Backend.signOut();
    }

    private LaunchActivity launch() {
        // setup carries the activity through create, start and resume.
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /** Starts LaunchActivity and waits for its timer (1 s, then 2 s) to show the intro pages. */
    private LaunchActivity launchFirstTime() throws Exception {
        LaunchActivity activity = launch();
        View pages = activity.findViewById(R.id.luachScorllPages);
        // Each poll moves the main looper clock on by 200 ms, so the timer's delays pass without
        // real waiting. Polling stops once the pages are visible.
        Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return pages.getVisibility() == View.VISIBLE;
        });
        return activity;
    }

    /**
     * Emulates a horizontal swipe at y 200: a down, ten moves in equal steps 10 ms apart, and an
     * up at 110 ms. From 280 to 20, each step moves 26 px. A further second of looper time lets
     * the pager settle.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the drawable resource that the dot image was created from.
     */
    private static int dot(LaunchActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartShowsIntroPagesOnceThenLogin() throws Exception {
        LaunchActivity activity = launchFirstTime();
        ViewPager pager = activity.findViewById(R.id.ScrollPages_ViewPager);

        // Swiping left by 260 px turns to page 1, lights the second dot in orange and sets the
        // first dot back to yellow.
        drag(pager, 280, 20);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.point_border_black_orange, dot(activity, R.id.luach_page2_nav));
        assertEquals(R.drawable.point_yellow_border_black, dot(activity, R.id.luach_page1_nav));
        // A swipe back to the right must still leave the pager on page 1.
        drag(pager, 20, 280);
        assertEquals(1, pager.getCurrentItem());
        drag(pager, 280, 20);
        assertEquals(R.drawable.point_border_black_orange, dot(activity, R.id.luach_page3_nav));

        // The enter button opens login with LOGIN_MODE 1.
        activity.findViewById(R.id.into_Btn).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("LOGIN_MODE", 0));

        // A second launch skips the intro and goes straight to login, which shows that the
        // first-run flag was saved.
        LaunchActivity second = launch();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.GONE, second.findViewById(R.id.luachScorllPages).getVisibility());
    }

    /** Starts the app past its intro pages and returns the screen it goes on to. */
    private Intent launchWithSession() throws Exception {
        // commit writes the flag synchronously, so it is stored before the launch reads it.
        Constants.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IsFirstAPPRun_1", false).commit();
        launch();
        return nextStarted();
    }

    @Test
    public void storedSessionIsRefreshedAndRoutedByNicknameAndState() throws Exception {
        // A session without a nickname is routed to the nickname screen, with Load_Launch as its
        // loadActivity.
        Backend.session("13800000101");
        Intent next = launchWithSession();
        assertEquals(UpdateNickNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UpdateNickNameActivity.Load_Launch, next.getIntExtra("loadActivity", 0));

        String token = UserManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        // The profile is changed on the stub with the stored token. The next launch must pick up
        // the change, so the local nickname follows the server.
        Backend.post(NetworkUrl.ModifyUserUrl, "token", token, "nickName", "小美", "state", "2");
        assertEquals(MainActivity.class.getName(), launchWithSession().getComponent().getClassName());
        assertEquals("小美", UserManager.getInstance(RuntimeEnvironment.getApplication()).getUser().getNickName());

        // State 3 routes to the guide instead of MainActivity.
        Backend.post(NetworkUrl.ModifyUserUrl, "token", token, "state", "3");
        next = launchWithSession();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GuideActivity.Load_Launch, next.getIntExtra("loadActivity", 0));
    }

    @Test
    public void loginLotteryIsRecordedOnceADay() throws Exception {
        Backend.session("13800000102", "nickName", "小丽", "state", "1");
        StubServer.Account account = server.account("13800000102");
        launchWithSession();
        // The short sleep gives a lottery request time to arrive, if the launch sent one.
        Thread.sleep(300);
        assertEquals(0, account.lotteries.size());

        // An older lastLogin makes the next launch record one entry with actionId 1, and the
        // launch after that must add none.
        account.lastLogin = "2020-01-01 09:00:00";
        launchWithSession();
        Backend.idleUntil(() -> account.lotteries.size() == 1);
        assertEquals(1, account.lotteries.get(0).getAsJsonObject().get("actionId").getAsLong());
        launchWithSession();
        Thread.sleep(300);
        assertEquals(1, account.lotteries.size());
    }

    @Test
    public void unknownTokenGoesToLogin() throws Exception {
        Backend.session("13800000103", "nickName", "小红", "state", "1");
        // A token the stub does not know sends the launch to login.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setToken("forgotten");
        assertEquals(LoginActivity.class.getName(), launchWithSession().getComponent().getClassName());
    }

    @Test
    public void unreadableLastLoginGoesToLogin() throws Exception {
        Backend.session("13800000105", "nickName", "小青", "state", "1");
        // A lastLogin the app cannot read sends the launch to login.
        server.account("13800000105").lastLogin = "";
        assertEquals(LoginActivity.class.getName(), launchWithSession().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsErrorsAndOpensLogin() throws Exception {
        Backend.session("13800000104", "nickName", "小兰", "state", "1");
        server.stop();
        try {
            assertEquals(LoginActivity.class.getName(), launchWithSession().getComponent().getClassName());
            // Both the network-check toast and the login-failure toast must have been shown.
            assertTrue(ShadowToast.showedToast("请检查网络链接"));
            assertTrue(ShadowToast.showedToast("登录失败"));
        } finally {
            // The restart sits in finally, so the stub serves again on its own port even when an
            // assertion fails.
            server.start(server.getPort());
        }
    }
}
