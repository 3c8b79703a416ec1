/*
 * Robolectric tests of the message screen's two tabs: system messages and replies to the user's
 * comments. Each test sets up a session, seeds data through Backend.post, builds MessageActivity
 * and polls until the list and the tab badge reach expected values. Read state is checked on both
 * sides: in the tab indicator's badge through `badge`, and on the stub through `unread`, which
 * queries QueryMessageCount. `adapter` and `text` are also used by MineListsTest.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordetix.android.Activity.Cheese.CheeseDetailActivity;
import com.tordetix.android.Activity.Mine.MessageActivity;
import com.tordetix.android.NetWork.NetworkUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() throws Exception {
        // Unlike the other test classes, `server` is not kept, because these tests read the stub
        // only through Backend.post.
        Backend.server();
        Backend.signOut();
    }

    static BaseAdapter adapter(ListView list) {
        // The list's adapter is a HeaderViewListAdapter around the data adapter, so unwrapping
        // gives a count of data rows only, without header or footer rows.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static String text(ListView list, int position, int id) {
        // Builds a fresh row view for the position instead of reading an on-screen child, so rows
        // outside the visible area can be checked too.
        return ((TextView) adapter(list).getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The tab's unread badge on its indicator: its count, or "" when hidden. */
    private static String badge(MessageActivity messages, String tab) {
        // The indicator view is reached through two shadows because the TabHost API does not
        // expose a spec's indicator view.
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(messages.getTabHost()).getSpecByTag(tab));
        TextView badge = spec.getIndicatorAsView().findViewById(R.id.message_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }


    /** The server's unread count of the field. */
    private static long unread(String field) {
        try {
            // Any failure is rethrown as an AssertionError, so a failed count query fails the test
            // and callers need no throws clause.
            return Backend.post(NetworkUrl.QueryMessageCount, "token", token()).get(field).getAsLong();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void systemMessagesArePagedAndMarkedRead() throws Exception {
        Backend.session("15588000401", "nickName", "消息妈妈", "state", "1");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.message_System_ListView);
        // The user starts with 12 unread system messages. The first page shows 10 of them while
        // the badge still reads 12.
        Backend.idleUntil(() -> adapter(list).getCount() == 10 && badge(messages, "system").equals("12"));
        assertEquals("版本更新", text(list, 0, R.id.message_title));
        ImageView image = adapter(list).getView(0, null, list).findViewById(R.id.message_image);
        // Row 0's image is the user_temp drawable resource.
        assertEquals(R.drawable.user_temp, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, messages.findViewById(R.id.message_no_message).getVisibility());

        // Selecting position 10, past the last of the 10 rows, triggers loading of the next page.
        list.setSelection(10);
        // The second page holds the remaining 2 messages, bringing the rows to 12, and the badge
        // then reads 2.
        Backend.idleUntil(() -> adapter(list).getCount() == 12 && badge(messages, "system").equals("2"));
        assertEquals("欢迎来到芝士妈妈", text(list, 11, R.id.message_title));

        messages.getTabHost().setCurrentTab(1);
        // Leaving the system tab clears its badge, and the stub's system unread count reaches 0.
        Backend.idleUntil(() -> badge(messages, "system").isEmpty());
        assertEquals(0, unread("sysMessageUnreadCount"));
    }

    @Test
    public void repliesToMyCommentsOpenTheirLessonAndAreMarkedRead() throws Exception {
        Backend.session("15588000403", "nickName", "回复者", "state", "1");
        // The first session's token is kept as `other`, the author of the replies; the session
        // below becomes the user viewing the screen.
        String other = token();
        Backend.session("15588000402", "nickName", "评论妈妈", "state", "1");
        JsonObject mine = Backend.post(NetworkUrl.AddCommentURL, "token", token(), "commentIdType", "1", "commentId", "14",
                "lessonId", "14", "content", "我的评论").getAsJsonObject("data");
        for (String reply : new String[] {"第一条回复", "第二条回复"}) {
            // commentIdType 2 makes each post a reply to the user's comment `mine` on lesson 14,
            // giving two unread replies.
            Backend.post(NetworkUrl.AddCommentURL, "token", other, "commentIdType", "2", "commentId", mine.get("id").getAsString(),
                    "lessonId", "14", "content", reply);
        }

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        messages.getTabHost().setCurrentTab(1);
        ListView list = messages.findViewById(R.id.message_History_ListView);
        // Both replies are listed and unread. Row 0 is the newer reply and shows its author, text
        // and the user's own comment it answers.
        Backend.idleUntil(() -> adapter(list).getCount() == 2 && badge(messages, "history").equals("2"));
        assertEquals("回复者: 第二条回复 (我的评论)", text(list, 0, R.id.comment_user_name) + ": "
                + text(list, 0, R.id.item_discuss_Content) + " (" + text(list, 0, R.id.comment_my_comment) + ")");

        // The main looper is idled so the list lays out its children before getChildAt reads row
        // 1.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks the second row, the older reply, which opens the lesson it belongs to.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent lesson = Backend.nextStarted();
        assertEquals(CheeseDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertTrue(lesson.getBooleanExtra(CheeseDetailActivity.kFromComment, false));
        // The lesson travels as JSON in the "lesson" extra, here matched on its id field 14.
        assertTrue(lesson.getStringExtra("lesson").contains("\"id\":14,"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Opening one reply marks it read on the stub: 2 unread become 1.
        Backend.idleUntil(() -> unread("commentsUnreadCount") == 1);
        // Even a canceled result makes the screen reload its badge, which then matches the stub's
        // count of 1.
        shadowOf(messages).receiveResult(lesson, Activity.RESULT_CANCELED, null);
        Backend.idleUntil(() -> badge(messages, "history").equals("1"));
    }
}
