/*
 * Robolectric tests of the playground detail screen, its library variant and the complaint screen.
 * Each screen is opened with a lesson's JSON fetched from the stub through `lesson`, so a session
 * must already exist when `open` runs. Comments are seeded beforehand, often by another user
 * created with `other` before the viewer's session starts. The participants tab lists comments in
 * pages of 10 behind a header row. Tapping a row opens a sheet whose buttons depend on who wrote
 * the comment. Reply, report and take-part go through a comment screen whose intent is fed to
 * SearchResultsTest.send and whose result is delivered back by hand.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.token;
import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.SearchResultsTest.rows;
import static com.tordetix.android.Backend.scrollToEnd;
import static com.tordetix.android.SearchResultsTest.send;
import static com.tordetix.android.SearchResultsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tordetix.android.Activity.Cheese.CheeseCommentActivity;
import com.tordetix.android.Activity.ComplaintActivity;
import com.tordetix.android.Activity.Library.LibraryDetailActivity;
import com.tordetix.android.Activity.Playground.PlaygroundDetailActivity;
import com.tordetix.android.NetWork.NetworkUrl;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundDetailTest {

    @Before
    public void setUp() throws Exception {
        // Only the stub is set up here; every test starts its own session, because `lesson` and
        // the screens need a signed-in token.
        Backend.server();
    }


    /** The lesson as the server sends it, the JSON the callers put in the intent. */
    private static String lesson(long id) throws Exception {
        // The "data" object of the lesson-detail reply, serialised, is the JSON form the screens
        // read from their intent extras.
        return Backend.post(NetworkUrl.LessonDetailURL, "token", token(), "lessonId", "" + id).get("data").toString();
    }

    /** Posts a comment on the lesson as the token's user; returns its id. */
    private static long comment(String token, long lessonId, String content) throws Exception {
        // commentIdType 1 with commentId equal to the lesson id posts a top-level comment on that
        // lesson, whereas type 2 replies to a comment.
        return Backend.post(NetworkUrl.AddCommentURL, "token", token, "commentIdType", "1", "commentId", "" + lessonId,
                "lessonId", "" + lessonId, "content", content).getAsJsonObject("data").get("id").getAsLong();
    }

    /** Signs up another user with a nickname and returns its token. */
    private static String other(String phone, String nick) throws Exception {
        // Logging in with an unknown phone creates the account, as in LoginTest. The tests call
        // this before Backend.session, so the session's user is the one who views the screen.
        String token = Backend.post(NetworkUrl.LoginURL, "phone", phone, "password", "secret").get("token").getAsString();
        Backend.post(NetworkUrl.ModifyUserUrl, "token", token, "nickName", nick);
        return token;
    }

    private static PlaygroundDetailActivity open(long id) throws Exception {
        Intent intent = new Intent().putExtra(PlaygroundDetailActivity.kPlaygroundContent, lesson(id));
        return Robolectric.buildActivity(PlaygroundDetailActivity.class, intent).setup().get();
    }

    /** Shows the participants' tab (as a tap on it does) and waits for its first page. */
    private static ListView participants(Activity activity) throws Exception {
        ((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(1);
        // Waits for the first page, because the tab's list loads asynchronously.
        ListView list = activity.findViewById(R.id.item_discuss_Content_ListView);
        idleUntil(() -> rows(list) > 0);
        return list;
    }

    /** Data row i as the list draws it. */
    private static View row(ListView list, int i) {
        // Adapter position 0 holds the header, so data row i is at position i + 1.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static String text(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.item_discuss_Content)).getText().toString();
    }

    /** The buttons of the comment sheet that a tap on the row opens. */
    private static ArrayList<View> sheet(ListView list, int row, String label) {
        // The tap opens the comment sheet as the latest dialog, and its buttons are found by their
        // text, double space included. An empty result means the action is not offered for that
        // comment.
        tap(list, row);
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void detailsShowTitleTimeAndRunningOrEnded() throws Exception {
        Backend.session("15207000001", "nickName", "操场一");
        // Lesson 23 is a running activity; its status icon uses the _y drawable, while lesson 24
        // below uses the _w one.
        PlaygroundDetailActivity running = open(23);
        assertEquals("晒孕肚照，赢取待产包", ((TextView) running.findViewById(R.id.playground_title)).getText().toString());
        assertEquals("活动时间：2024-03-08 ~ 2030-12-31", ((TextView) running.findViewById(R.id.playground_time)).getText().toString());
        ImageView check = running.findViewById(R.id.playground_check);
        assertEquals(R.drawable.playground_ico_activity_y, shadowOf(check.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf((WebView) running.findViewById(R.id.playground_introduce)).getLastLoadData().data.contains("赢取待产包"));
        // The screen opens on the introduction tab, index 0.
        assertEquals(0, ((TabHost) running.findViewById(R.id.tabHost)).getCurrentTab());

        ImageView ended = open(24).findViewById(R.id.playground_check);
        assertEquals(R.drawable.playground_ico_activity_w, shadowOf(ended.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void participantsComeTenAPageAndLoadMoreBringsTheRest() throws Exception {
        String other = other("15207000102", "晒照人");
        // Another user posts 12 comments on lesson 24, two more than fit in one page.
        for (int i = 1; i <= 12; i++) {
            comment(other, 24, "第" + i + "条");
        }
        Backend.session("15207000002", "nickName", "操场二");
        PlaygroundDetailActivity activity = open(24);
        ListView list = participants(activity);
        assertEquals(10, rows(list));
        // The count label shows all 12 comments, not the 10 rows loaded, and row 0 is the newest.
        assertEquals("12", ((TextView) activity.findViewById(R.id.comment_count)).getText().toString());
        assertEquals("第12条", text(list, 0));

        scrollToEnd(list);
        idleUntil(() -> rows(list) == 12);
        // After loading more, the last row, index 11, holds the oldest comment.
        assertEquals("第1条", text(list, 11));
    }

    @Test
    public void takingPartPostsIWantToJoinAndShowsItOnTheParticipantsTab() throws Exception {
        Backend.session("15207000003", "nickName", "操场三");
        PlaygroundDetailActivity activity = open(23);
        activity.findViewById(R.id.playground_commit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Taking part starts the comment screen for result in its playground type.
        assertEquals(CheeseCommentActivity.RequestCode, started.requestCode);
        assertEquals(CheeseCommentActivity.Type_Playground, started.intent.getIntExtra("commentType", 0));
        // `send` with null content is answered with RESULT_OK; the row checked below then reads
        // "我要参加".
        assertEquals(Activity.RESULT_OK, send(started.intent, null));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The delivered result switches the screen to the participants tab, index 1.
        assertEquals(1, ((TabHost) activity.findViewById(R.id.tabHost)).getCurrentTab());
        ListView list = activity.findViewById(R.id.item_discuss_Content_ListView);
        idleUntil(() -> rows(list) > 0 && text(list, 0).equals("我要参加"));
        assertEquals("操场三", ((TextView) row(list, 0).findViewById(R.id.item_userName)).getText().toString());
    }

    @Test
    public void ownCommentCopiesAndDeletesAfterConfirming() throws Exception {
        Backend.session("15207000004", "nickName", "操场四");
        comment(token(), 23, "我的留言");
        PlaygroundDetailActivity activity = open(23);
        ListView list = participants(activity);
        assertEquals("我的留言", text(list, 0));
        // The sheet for the user's own comment offers no report button.
        assertTrue(sheet(list, 0, "举  报").isEmpty());

        sheet(list, 0, "复  制").get(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("我的留言", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the comment text on the clipboard and confirms it in a dialog.
        assertEquals("已复制到粘贴板", dialogMessage());

        sheet(list, 0, "删  除").get(0).performClick();
        assertEquals("确定要删除这条评论吗?", dialogMessage());
        // In this confirm dialog, the button with the dialog_negative id is the one that carries
        // out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        // The row is gone once the list is empty or row 0 holds another comment.
        idleUntil(() -> rows(list) == 0 || !text(list, 0).equals("我的留言"));
        // pageSize 100 reads all of lesson 23's comments, so their absence shows the stub deleted
        // this one.
        assertFalse(Backend.post(NetworkUrl.QueryCommentsForLessonURL, "token", token(), "lessonId", "23", "pageSize", "100")
                .get("data").toString().contains("我的留言"));
    }

    @Test
    public void anothersCommentIsRepliedToAndReported() throws Exception {
        long id = comment(other("15207000105", "别人"), 23, "别人的留言");
        Backend.session("15207000005", "nickName", "操场五");
        PlaygroundDetailActivity activity = open(23);
        ListView list = participants(activity);
        assertEquals("别人的留言", text(list, 0));
        // The sheet for another user's comment offers no delete button.
        assertTrue(sheet(list, 0, "删  除").isEmpty());

        sheet(list, 0, "举  报").get(0).performClick();
        ShadowActivity.IntentForResult report = shadowOf(activity).getNextStartedActivityForResult();
        // Reporting starts the comment screen with RequestCodeAccu and the reported comment's id.
        assertEquals(CheeseCommentActivity.RequestCodeAccu, report.requestCode);
        assertEquals(id, report.intent.getLongExtra("commentId", 0));
        assertEquals(Activity.RESULT_OK, send(report.intent, "广告"));
        shadowOf(activity).receiveResult(report.intent, Activity.RESULT_OK, null);
        // Delivering the report's RESULT_OK makes the screen show a success dialog.
        assertEquals("提交成功", dialogMessage());

        sheet(list, 0, "回  复").get(0).performClick();
        ShadowActivity.IntentForResult reply = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Activity.RESULT_OK, send(reply.intent, "同意"));
        shadowOf(activity).receiveResult(reply.intent, Activity.RESULT_OK, null);
        // The reply is listed first, prefixed with "@" and the replied-to author's nickname, as
        // "@别人:同意".
        idleUntil(() -> text(list, 0).equals("@别人:同意"));
    }

    @Test
    public void shareButtonSharesAndSaysSo() throws Exception {
        Backend.session("15207000006", "nickName", "操场六");
        PlaygroundDetailActivity activity = open(23);
        activity.findViewById(R.id.playground_share).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog_Share).getVisibility());
        // lastShared is cleared so the URL check below sees only what this click shared.
        Platform.lastShared = null;
        activity.findViewById(R.id.dialog_Share_WeChat_Btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The shared link is built from NetworkUrl.HOST and the lesson id 23.
        assertEquals(NetworkUrl.HOST + "/zsmm/share/article.html?lessonId=23", Platform.lastShared.get("url"));
    }

    @Test
    public void libraryLessonOpensOnItsCommentsUnderTheLibrarysTitle() throws Exception {
        comment(other("15207000107", "读者"), 21, "图书馆留言");
        Backend.session("15207000007", "nickName", "操场七");
        Intent intent = new Intent().putExtra(LibraryDetailActivity.kIntent_Lesson, lesson(21))
                .putExtra(PlaygroundDetailActivity.kFromComment, true);
        LibraryDetailActivity activity = Robolectric.buildActivity(LibraryDetailActivity.class, intent).setup().get();
        assertEquals("发烧的护理和就医", ((TextView) activity.findViewById(R.id.playground_title)).getText().toString());
        assertEquals("图书馆", ((TextView) activity.findViewById(R.id.playground_label)).getText().toString());
        // The library variant hides the playground's time and status icon and shows a library
        // label instead.
        assertEquals(View.GONE, activity.findViewById(R.id.playground_time).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.playground_check).getVisibility());
        assertEquals(1, ((TabHost) activity.findViewById(R.id.tabHost)).getCurrentTab());
        ListView list = activity.findViewById(R.id.item_discuss_Content_ListView);
        idleUntil(() -> rows(list) > 0);
        assertEquals("图书馆留言", text(list, 0));
    }

    @Test
    public void participantsLoadMoreAndRefreshAgainAfterFailing() throws Exception {
        String other = other("15207000108", "失败后");
        for (int i = 1; i <= 12; i++) {
            comment(other, 25, "第" + i + "条");
        }
        Backend.session("15207000008", "nickName", "操场八");
        // The 12 comments on lesson 25 are the total the list must reach once failThenRetry has
        // run. The failed load must have shown the network toast.
        Backend.failThenRetry(participants(open(25)), 12);
        assertTrue(ShadowToast.showedToast("请检查网络链接"));
    }

    @Test
    public void complaintScreenSendsTheTypedCommentAndSaysWhyItCannot() throws Exception {
        Backend.session("15207000009", "nickName", "操场九");
        // The complaint screen takes a comment as JSON, here a top-level comment on lesson 26.
        Intent intent = new Intent().putExtra(ComplaintActivity.kComplaintActivityMode, ComplaintActivity.kPlaygroundMode)
                .putExtra(ComplaintActivity.kCommentIntent, "{\"id\":26,\"lessonId\":26,\"commentIdType\":1}");
        ComplaintActivity screen = Robolectric.buildActivity(ComplaintActivity.class, intent).setup().get();
        TextView text = screen.findViewById(R.id.complaint_Content_ET);
        View commit = screen.getWindow().findViewById(R.id.title_commit);
        // Committing while offline shows a failure toast.
        Backend.offline(() -> {
            commit.performClick();
            Backend.answered();
        });
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        // Text of only a space counts as empty: it is refused with a toast, and the screen stays
        // open.
        text.setText(" ");
        commit.performClick();
        Backend.answered();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        text.setText("我也参加");
        commit.performClick();
        // Valid text is sent, and the screen finishes with RESULT_OK. The stub's comments for
        // lesson 26 then contain it.
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(Backend.post(NetworkUrl.QueryCommentsForLessonURL, "token", token(), "lessonId", "26")
                .get("data").toString().contains("我也参加"));
    }
}
