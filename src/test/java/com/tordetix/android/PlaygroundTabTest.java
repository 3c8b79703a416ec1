/*
 * Robolectric tests of the home screen's third tab, a pull-to-refresh list of playground lessons
 * served by the stub backend. Each test signs out, opens the home screen for its own phone number
 * through HomeTest.home, and switches to the tab with playground(). It then pages and refreshes
 * the list and opens a row's detail screen, drives the share panel's buttons, or hands the list to
 * Backend.failThenRetry. Row counts and taps reuse SearchResultsTest's rows and tap, which allow
 * for the list's header row.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.HomeTest.home;
import static com.tordetix.android.HomeTest.lessonId;
import static com.tordetix.android.Backend.pull;
import static com.tordetix.android.SearchResultsTest.rows;
import static com.tordetix.android.Backend.scrollToEnd;
import static com.tordetix.android.SearchResultsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.Activity.Playground.PlaygroundDetailActivity;
import com.tordetix.android.NetWork.NetworkUrl;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundTabTest {

    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.signOut();
    }

    /**
     * Clicks the tab and gives idleUntil the condition that the list holds ten data rows, its
     * first page. It then idles the main looper once more so work posted after the rows arrived
     * has run before the list is returned.
     */
    private static ListView playground(MainActivity home) throws Exception {
        home.findViewById(R.id.main_tab_3).performClick();
        ListView list = home.findViewById(R.id.Playground_List);
        idleUntil(() -> rows(list) == 10);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String title(ListView list, int row) {
        // Data row r sits at adapter position r + 1, behind the header, and subtracting the first
        // visible position turns that into a child index. With the list at its top, row 0 is child
        // 1.
        return ((TextView) list.getChildAt(row + 1 - list.getFirstVisiblePosition()).findViewById(R.id.play_title)).getText().toString();
    }

    @Test
    public void lessonsPageRefreshAndOpenTheirDetail() throws Exception {
        ListView list = playground(home("15300000021", "nickName", "操场甲", "state", "1"));
        assertEquals("晒出你的孕肚照 宝宝百天照征集", title(list, 0) + " " + title(list, 1));
        // Scrolling to the end brings the second page, which takes the list from 10 to 12 rows. A
        // pull then refreshes it back to a single page of 10.
        scrollToEnd(list);
        idleUntil(() -> rows(list) == 12);
        pull(list);
        idleUntil(() -> rows(list) == 10);

        // Data row 1 must carry lesson 24 in the kPlaygroundContent extra of the started detail
        // intent.
        tap(list, 1);
        Intent detail = Backend.nextStarted();
        assertEquals(PlaygroundDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(24, lessonId(detail, PlaygroundDetailActivity.kPlaygroundContent));
    }

    @Test
    public void shareOpensThePanelEachButtonSharesTheRowAndCancelHidesIt() throws Exception {
        MainActivity home = home("15300000022", "nickName", "操场乙", "state", "1");
        ListView list = playground(home);
        View panel = home.findViewById(R.id.main_share);
        assertEquals(View.GONE, panel.getVisibility());
        // With the list at its top, child 1 is data row 0, the row whose lesson id 23 appears in
        // the link checked below.
        list.getChildAt(1).findViewById(R.id.play_share).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        String link = NetworkUrl.HOST + "/zsmm/share/article.html?lessonId=23";
        int[] buttons = {R.id.dialog_Share_QQZoom_Btn, R.id.dialog_Share_Weibo_Btn, R.id.dialog_Share_Friend_Btn, R.id.dialog_Share_WeChat_Btn};
        // The parameter each button must fill with the link, by index: the QQ zone button sets
        // titleUrl, Weibo sets text, and the Friend and WeChat buttons both set url.
        String[] keys = {"titleUrl", "text", "url", "url"};
        for (int i = 0; i < buttons.length; i++) {
            // Reset before every click so the latest toast read below can only come from that
            // button.
            ShadowToast.reset();
            panel.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            // endsWith lets the value hold more text before the link, as long as it ends with the
            // link.
            assertEquals(true, ((String) Platform.lastShared.get(keys[i])).endsWith(link));
        }

        panel.findViewById(R.id.detail_share_Cancel_Btn).performClick();
        // The looper clock is moved on by a second so work the cancel posts with a delay has run
        // before the visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aFailedLoadMoreOrRefreshCanBeTriedAgain() throws Exception {
        Backend.failThenRetry(playground(home("15300000023", "nickName", "操场丙", "state", "1")), 12);
        // Besides whatever failThenRetry checks, a failed attempt must have shown the
        // network-error toast.
        assertTrue(ShadowToast.showedToast("请检查网络链接"));
    }
}
