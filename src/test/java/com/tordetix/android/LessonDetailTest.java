/*
 * Drives the lesson detail screen and its comment screen under Robolectric, then checks both the
 * views and what the backend stub stored. Each test opens a session with Backend.session, builds
 * CheeseDetailActivity from a lesson fetched through the lesson-detail endpoint, and polls with
 * idleUntil until asynchronous loads land. Helpers read views, drive taps and sheets, and query
 * the server directly, so each on-screen result can be compared with server state. Comments
 * written on CheeseCommentActivity reach the detail only when a test passes the intent back
 * through receiveResult.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.token;
import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordetix.android.Activity.Cheese.CheeseCommentActivity;
import com.tordetix.android.Activity.Cheese.CheeseDetailActivity;
import com.tordetix.android.Activity.Mine.CheeseContactActivity;
import com.tordetix.android.CustomView.NoScrollViewPager;
import com.tordetix.android.CustomView.ZrcListView.ZrcListView;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonDetailTest {
    /**
     * Kept from setUp so tests can read the accounts and accusations the server holds after the
     * screens act.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
        // Every test then picks its own user with Backend.session, so the signed-out state here is
        // the common starting point.
        Backend.signOut();
    }


    /**
     * Checked exceptions are wrapped in RuntimeException so this can be called inside the lambda
     * handed to idleUntil, as the watch-count test does.
     */
    private static JsonObject lesson(long id) {
        try {
            return Backend.post(NetworkUrl.LessonDetailURL, "token", token(), "lessonId", id + "").getAsJsonObject("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the whole response, not just its list, because tests read both totalCount and the
     * data array; only the first page of ten is asked for.
     */
    private static JsonObject serverComments(long lessonId) throws Exception {
        return Backend.post(NetworkUrl.QueryCommentsForLessonURL, "token", token(), "lessonId", lessonId + "", "pageSize", "10", "pageNumber", "1");
    }

    /**
     * Takes the token explicitly so a test can seed comments as one user and then switch sessions;
     * commentIdType 1 with commentId set to the lesson id marks a comment on the lesson itself,
     * while the reply test expects type 2 on the server.
     */
    private static void comment(String token, long lessonId, String content) throws Exception {
        Backend.post(NetworkUrl.AddCommentURL, "token", token, "commentIdType", "1", "commentId", lessonId + "", "content", content, "lessonId", lessonId + "");
    }

    /** Opens the lesson as the lists do (its JSON as the server sends it) and waits for its own load. */
    static CheeseDetailActivity open(long id) throws Exception {
        // The lesson goes in as a JSON string under "lesson", the same extra LessonListTest
        // decodes from the intent a list row starts.
        Intent intent = new Intent().putExtra("lesson", lesson(id).toString());
        // setup() runs the activity through create, start and resume; server responses may still
        // be pending when it returns.
        CheeseDetailActivity detail = Robolectric.buildActivity(CheeseDetailActivity.class, intent).setup().get();
        idleUntil(() -> detail.findViewById(R.id.test_Start_Btn).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits for at least one child, then reads only the even-index children as lesson rows; for
     * example four children give titles from children 0 and 2.
     */
    private static List<String> related(CheeseDetailActivity detail) throws Exception {
        LinearLayout rows = detail.findViewById(R.id.recommennt_Content);
        idleUntil(() -> rows.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.cheese_class_title)).getText().toString());
        }
        return titles;
    }

    private static ZrcListView discussion(CheeseDetailActivity detail) {
        // The discussion list lives on the second tab, so the tab is switched before the list is
        // looked up.
        detail.getTabHost().setCurrentTab(1);
        return detail.findViewById(R.id.item_discuss_Content_ListView);
    }

    private static ListAdapter comments(ZrcListView list) {
        // Unwrapping drops the header and footer rows, so counts and positions from this adapter
        // refer to comments only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The comment the list shows at the adapter position. */
    private static String shown(ZrcListView list, int position) {
        // Builds a fresh row from the adapter instead of reading an on-screen child, so positions
        // scrolled out of view, such as 22, can still be read.
        return ((TextView) comments(list).getView(position, null, list).findViewById(R.id.item_discuss_Content)).getText().toString();
    }

    /** Taps the row at the adapter position and returns the sheet of actions it opens. */
    private static Dialog tapRow(ZrcListView list, int position) {
        // Idling first lets the list lay out its children before one is picked by index.
        shadowOf(Looper.getMainLooper()).idle();
        // Converts the adapter position to a child index by adding one for the header and
        // subtracting the first visible position; position 0 with nothing scrolled is child 1.
        list.getChildAt(position + 1 - list.getFirstVisiblePosition()).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static List<View> button(Dialog sheet, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view in the sheet whose text contains the label; an empty result means
        // the sheet does not offer that action.
        sheet.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog has been shown, so idleUntil can poll before one appears.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Opens the comment screen the detail started for the request, types the text and commits. */
    private static Intent write(CheeseDetailActivity detail, int requestCode, String content) throws Exception {
        // Consumes the next started-for-result intent; the request code check tells a comment or
        // reply apart from a report.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The comment screen is built here from the started intent; nothing is delivered back to
        // the detail until the caller hands the returned intent to receiveResult.
        CheeseCommentActivity screen = Robolectric.buildActivity(CheeseCommentActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.comment_Content_ET)).setText(content);
        screen.getWindow().findViewById(R.id.title_commit).performClick();
        // Waits for the screen to finish on its own after the commit, then its result must be
        // RESULT_OK.
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return started.intent;
    }

    private static void loadMore(ZrcListView list, int count) throws Exception {
        // Selecting the position just past the loaded rows scrolls to the end, which starts the
        // next page; with 10 loaded it selects 10 and waits for more than 10.
        list.setSelection(count);
        idleUntil(() -> comments(list).getCount() > count);
    }

    @Test
    public void showsTheLessonCountsTheWatchAndPlaysTheVideo() throws Exception {
        Backend.session("13700000601");
        // The count is read before opening so the wait below proves that opening the lesson raised
        // it on the server.
        long watched = lesson(5).get("watchCount").getAsLong();
        CheeseDetailActivity detail = open(5);
        assertEquals("孕早期要注意什么", text(detail, R.id.lesson_Name));
        assertEquals("2024年02月01日", text(detail, R.id.cheese_intro_refreshDate));
        assertEquals("孕早期", text(detail, R.id.detail_addLabel_Btn));
        WebView intro = detail.findViewById(R.id.cheese_intro_detail);
        // The intro WebView must have been loaded with data that contains the lesson material's
        // content from the server.
        assertTrue(shadowOf(intro).getLastLoadData().data.contains(lesson(5).getAsJsonObject("material").get("content").getAsString()));
        assertEquals(List.of("孕十二周的变化", "缓解孕吐"), related(detail));
        idleUntil(() -> lesson(5).get("watchCount").getAsLong() > watched);

        detail.findViewById(R.id.playButton).performClick();
        assertEquals("XNjAwMDAw0005", text(detail, R.id.vedio_youku));
    }

    @Test
    public void pictureLessonShowsItsImageAndAtMostThreeRelatedLessons() throws Exception {
        Backend.session("13700000602");
        CheeseDetailActivity detail = open(18);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cheese_Type_Doc).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.vedio_youku).getVisibility());
        assertEquals(List.of("新生儿护理课", "宝宝第一个月", "母乳喂养"), related(detail));
    }

    @Test
    public void favouriteIsKeptOnTheServerForThisLessonEvenAfterOpeningARelatedOne() throws Exception {
        Backend.session("13700000603");
        CheeseDetailActivity detail = open(12);
        // Waits for the related rows so the first child can be tapped; that row opens lesson 3.
        related(detail);
        ((LinearLayout) detail.findViewById(R.id.recommennt_Content)).getChildAt(0).performClick();
        Intent next = nextStarted();
        assertEquals(CheeseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, JsonParser.parseString(next.getStringExtra("lesson")).getAsJsonObject().get("id").getAsLong());

        ImageButton collect = detail.findViewById(R.id.detail_Nav_Collect);
        Backend.answered();
        collect.performClick();
        idleUntil(() -> "收藏成功".equals(dialogMessage()));
        // The button's image must switch to the favourite icon, and the server must record lesson
        // 12 but not the related lesson 3.
        assertEquals(R.drawable.ico_sectab_fav_yes, shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertTrue(favoured(12));
        assertFalse(favoured(3));

        // A freshly opened detail for lesson 12 must read the favourite back from the server;
        // tapping again clears it there and restores the plain icon.
        ImageButton again = open(12).findViewById(R.id.detail_Nav_Collect);
        idleUntil(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.ico_sectab_fav_yes);
        again.performClick();
        idleUntil(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.cheese_tab_test_collect);
        assertFalse(favoured(12));
    }

    @Test
    public void askTheExpertOpensTheChatForThisLesson() throws Exception {
        Backend.session("13700000604");
        open(7).findViewById(R.id.detail_ask_Nav).performClick();
        Intent chat = nextStarted();
        assertEquals(CheeseContactActivity.class.getName(), chat.getComponent().getClassName());
        // Lesson and expert come as long extras, read here with 0 as the fallback.
        assertEquals(7, chat.getLongExtra("INTENT_LESSONID", 0));
        assertEquals(1, chat.getLongExtra("INTENT_EXPERTID", 0));
        assertEquals("王丽", chat.getStringExtra("INTENT_EXPERTNAME"));
    }

    /** Taps the share button and returns the link the sharing stand-in was handed. */
    private static String share(CheeseDetailActivity detail, int button, String linkKey) throws Exception {
        // Both the toast and the shared parameters are cleared first, so the wait and the read
        // only see this tap's outcome.
        ShadowToast.reset();
        Platform.lastShared = null;
        detail.findViewById(button).performClick();
        idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Each platform keeps the link under its own key: titleUrl for QQ zone, url for the WeChat
        // buttons, and the Weibo text ends with a space and the link.
        return (String) Platform.lastShared.get(linkKey);
    }

    @Test
    public void eachShareButtonHandsOnTheLinkForTheMaterialType() throws Exception {
        Backend.session("13700000605");
        String video = NetworkUrl.HOST + "/zsmm/share/video.html?lessonId=5";
        CheeseDetailActivity detail = open(5);
        detail.findViewById(R.id.cheese_detail_Nav_Share_Btn).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dialog_Share).getVisibility());
        assertEquals(video, share(detail, R.id.dialog_Share_QQZoom_Btn, "titleUrl"));
        assertTrue(share(detail, R.id.dialog_Share_Weibo_Btn, "text").endsWith(" " + video));
        assertEquals(video, share(detail, R.id.dialog_Share_Friend_Btn, "url"));
        assertEquals(video, share(detail, R.id.dialog_Share_WeChat_Btn, "url"));

        // Lesson 6 shares the article page instead of the video page used for lesson 5.
        assertEquals(NetworkUrl.HOST + "/zsmm/share/article.html?lessonId=6",
                share(open(6), R.id.dialog_Share_WeChat_Btn, "url"));
    }

    /** Picks the option on the question the test shows. */
    static void answer(NoScrollViewPager pager, int option) {
        shadowOf(Looper.getMainLooper()).idle();
        // Questions are numbered from 1 while pager items start at 0, so item 1 matches a title
        // beginning "2. ".
        String number = (pager.getCurrentItem() + 1) + ". ";
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page is found by its title, not by child index, among the children the pager
            // currently holds.
            if (((TextView) page.findViewById(R.id.test_title)).getText().toString().startsWith(number)) {
                ((RadioGroup) page.findViewById(R.id.test_Answer_Group)).getChildAt(option).performClick();
                return;
            }
        }
        // Fails the test when no held page carries the current question's number.
        throw new AssertionError("no question " + number);
    }

    @Test
    public void testAsksEachQuestionSavesTheScoreAndShowsTheDiplomaWhenTheHospitalIsDone() throws Exception {
        Backend.session("13700000606");
        // Scores of 10 on lessons 2 and 3 are stored first so the progress notice reads 2/3 before
        // lesson 1 is tested.
        Backend.post(NetworkUrl.ModifyExamScore, "token", token(), "lessonId", "2", "score", "10");
        Backend.post(NetworkUrl.ModifyExamScore, "token", token(), "lessonId", "3", "score", "10");
        CheeseDetailActivity detail = open(1);
        idleUntil(() -> "2/3".equals(text(detail, R.id.test_Notice_TV)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cheese_Test_Progress).getVisibility());

        detail.findViewById(R.id.test_Start_Btn).performClick();
        NoScrollViewPager pager = detail.findViewById(R.id.test_question_Gallery);
        // Option 1 leaves the pager on item 0 and starts an animation on exam_view; option 0 then
        // moves to item 1.
        answer(pager, 1);
        assertNotNull(detail.findViewById(R.id.exam_view).getAnimation());
        assertEquals(0, pager.getCurrentItem());
        answer(pager, 0);
        assertEquals(1, pager.getCurrentItem());
        answer(pager, 2);
        idleUntil(() -> detail.findViewById(R.id.test_Do_Finish).getVisibility() == View.VISIBLE);
        assertEquals(10, lesson(1).get("score").getAsLong());
        JsonArray lotteries = server.account("13700000606").lotteries;
        // Waits until exactly one lottery entry exists for the account, then checks its actionId.
        idleUntil(() -> lotteries.size() == 1);
        assertEquals(3, lotteries.get(0).getAsJsonObject().get("actionId").getAsLong());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.test_Finished).getVisibility());
        assertEquals("重新开始测试", text(detail, R.id.test_Start_Btn));
    }

    @Test
    public void writeCopyAndDeleteOwnComment() throws Exception {
        Backend.session("13700000607", "nickName", "小麦");
        CheeseDetailActivity detail = open(7);
        ZrcListView list = discussion(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.discuss_Nhg).getVisibility());

        detail.findViewById(R.id.detail_Nav_Comment).performClick();
        // Peeking leaves the started intent queued, so write can still consume the same one after
        // the empty submission is refused.
        ShadowActivity.IntentForResult started = shadowOf(detail).peekNextStartedActivityForResult();
        CheeseCommentActivity empty = Robolectric.buildActivity(CheeseCommentActivity.class, started.intent).setup().get();
        empty.getWindow().findViewById(R.id.title_commit).performClick();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_Content_Dialog).getVisibility());
        assertFalse(empty.isFinishing());

        // The reply intent is fed back as RESULT_OK so the detail reloads its comments.
        shadowOf(detail).receiveResult(write(detail, CheeseCommentActivity.RequestCode, "这节课很有用"), Activity.RESULT_OK, null);
        idleUntil(() -> comments(list).getCount() == 1);
        assertEquals("这节课很有用", shown(list, 0));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.discuss_Exist).getVisibility());
        assertEquals(1, serverComments(7).get("totalCount").getAsLong());

        button(tapRow(list, 0), "复  制").get(0).performClick();
        ClipboardManager clipboard = detail.getSystemService(ClipboardManager.class);
        assertEquals("这节课很有用", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        button(tapRow(list, 0), "删  除").get(0).performClick();
        assertEquals("确定要删除这条评论吗?", dialogMessage());
        // The button that confirms the delete carries the dialog_negative id and the 确定 label.
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        idleUntil(() -> detail.findViewById(R.id.discuss_Nhg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.discuss_Exist).getVisibility());
        assertEquals(0, comments(list).getCount());
        assertEquals(0, serverComments(7).get("totalCount").getAsLong());
    }

    @Test
    public void replyToAndReportAnothersComment() throws Exception {
        Backend.session("13700000608", "nickName", "小芳");
        // Seeds a comment as a different user, so the next session sees a comment it does not own.
        comment(token(), 8, "待产包清单很实用");
        Backend.session("13700000609", "nickName", "小麦");
        CheeseDetailActivity detail = open(8);
        ZrcListView list = discussion(detail);
        idleUntil(() -> comments(list).getCount() == 1);

        Dialog sheet = tapRow(list, 0);
        // Another user's comment offers no delete action in its sheet.
        assertTrue(button(sheet, "删  除").isEmpty());
        button(sheet, "回  复").get(0).performClick();
        shadowOf(detail).receiveResult(write(detail, CheeseCommentActivity.RequestCode, "谢谢分享"), Activity.RESULT_OK, null);
        idleUntil(() -> comments(list).getCount() == 2);
        assertEquals("@小芳:谢谢分享", shown(list, 0));
        // The reply shows first, with the author's nickname prefixed, and the server stores it
        // with commentIdType 2.
        assertEquals(2, serverComments(8).getAsJsonArray("data").get(0).getAsJsonObject().get("commentIdType").getAsLong());

        // After the reply the original comment sits at position 1, and reporting it must file the
        // accusation against that comment's server id.
        button(tapRow(list, 1), "举  报").get(0).performClick();
        Intent report = write(detail, CheeseCommentActivity.RequestCodeAccu, "广告");
        JsonObject kept = server.accusations().get(server.accusations().size() - 1).getAsJsonObject();
        assertEquals("广告", kept.get("content").getAsString());
        assertEquals(serverComments(8).getAsJsonArray("data").get(1).getAsJsonObject().get("id").getAsLong(), kept.get("accuId").getAsLong());
        // The result is delivered only after the stored accusation is checked; the detail then
        // shows the success dialog.
        shadowOf(detail).receiveResult(report, Activity.RESULT_OK, null);
        assertEquals("提交成功", dialogMessage());
    }

    @Test
    public void commentsComeTenAPageWithLoadMoreAndRefresh() throws Exception {
        Backend.session("13700000610", "nickName", "小芳");
        String other = token();
        // Twenty-three comments give pages of 10, 10 and 3, newest first, so position 0 shows 第23条
        // and position 10 shows 第13条.
        for (int i = 1; i <= 23; i++) {
            comment(other, 13, "第" + i + "条");
        }
        Backend.session("13700000611");
        CheeseDetailActivity detail = open(13);
        ZrcListView list = discussion(detail);
        idleUntil(() -> comments(list).getCount() == 10);
        assertEquals("第23条", shown(list, 0));
        assertEquals("23", text(detail, R.id.comment_count));
        loadMore(list, 10);
        assertEquals(20, comments(list).getCount());
        assertEquals("第13条", shown(list, 10));
        loadMore(list, 20);
        assertEquals(23, comments(list).getCount());
        assertEquals("第1条", shown(list, 22));

        // A 24th comment is added after the third page; scrolling to the end again, with a sleep
        // and a second idle for delayed work, must leave the count at 23.
        comment(other, 13, "第24条");
        list.setSelection(23);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23, comments(list).getCount());

        // Pulling to refresh reloads from the first page, so the list returns to 10 rows with the
        // new comment on top and the count at 24.
        Backend.pull(list);
        idleUntil(() -> comments(list).getCount() == 10 && "24".equals(text(detail, R.id.comment_count)));
        assertEquals("第24条", shown(list, 0));
    }

    @Test
    public void aLessonReportIsFiledAgainstTheLesson() throws Exception {
        Backend.session("13700000612");
        // The report screen is built directly with extras for a lesson report, without going
        // through the detail screen.
        Intent intent = new Intent().putExtra(CheeseCommentActivity.kType, CheeseCommentActivity.Type_Accusation)
                .putExtra(CheeseCommentActivity.kAccuType, CheeseCommentActivity.AccuType_Lesson)
                .putExtra(CheeseCommentActivity.kCommentId, 9L).putExtra(CheeseCommentActivity.kLessonId, 9L);
        CheeseCommentActivity screen = Robolectric.buildActivity(CheeseCommentActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.comment_Content_ET)).setText("内容有误");
        screen.getWindow().findViewById(R.id.title_commit).performClick();
        idleUntil(screen::isFinishing);
        JsonObject kept = server.accusations().get(server.accusations().size() - 1).getAsJsonObject();
        assertEquals(9, kept.get("accuId").getAsLong());
        // The stored accusation must target lesson 9, with accuIdType "1" for a lesson report.
        assertEquals("1", kept.get("accuIdType").getAsString());
    }

    private static boolean favoured(long id) throws Exception {
        // Asks the server whether the current user has the lesson as a favourite.
        return Backend.post(NetworkUrl.CheckFavorURL, "token", token(), "lessonId", id + "").get("favor").getAsBoolean();
    }
}
