/*
 * Robolectric tests of two list screens, the user's questions and the user's collection. Each test
 * seeds 11 items through Backend.post so that the lists load a first page of 10 rows and, on
 * scrolling to the end, a second page of 1. The tests check newest-first ordering, that pulling to
 * refresh returns to the first page without keeping stale rows, which screen a row opens, the
 * empty view, and recovery from a failed load through Backend.failThenRetry. The row helpers come
 * from MessagesTest.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.pull;
import static com.tordetix.android.Backend.token;
import static com.tordetix.android.MessagesTest.adapter;
import static com.tordetix.android.MessagesTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.tordetix.android.Activity.Cheese.CheeseDetailActivity;
import com.tordetix.android.Activity.Library.LibraryDetailActivity;
import com.tordetix.android.Activity.Mine.CheeseContactActivity;
import com.tordetix.android.Activity.Mine.MineCollectActivity;
import com.tordetix.android.Activity.Mine.MineQuestionActivity;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineListsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
        Backend.signOut();
    }


    @Test
    public void myQuestionsArePagedAndOpenTheChat() throws Exception {
        Backend.session("15588000501", "nickName", "提问妈妈", "state", "1");
        for (int lesson = 1; lesson <= 11; lesson++) {
            // Lessons 1 to 11 each get one question. The expert id is lesson % 3 + 1, so lesson 11
            // gets 11 % 3 + 1 = 3, which the chat intent is checked against later.
            Backend.post(NetworkUrl.AddConsulation, "token", token(), "lessonId", "" + lesson, "expertId", "" + (lesson % 3 + 1),
                    "content", "问题+" + lesson);
        }
        MineQuestionActivity questions = Robolectric.buildActivity(MineQuestionActivity.class).setup().get();
        ListView list = questions.findViewById(R.id.question_ListView);
        Backend.idleUntil(() -> adapter(list).getCount() == 10);
        // Newest first: row 0 is question 11, shown with the asking user's nickname in the name
        // field.
        assertEquals("提问妈妈: 问题+11", text(list, 0, R.id.consulation_expert_name) + ": " + text(list, 0, R.id.consulation_expert_text));
        list.setSelection(10);
        // Scrolling past row 10 loads the second page of one question, question 1, which becomes
        // row 10.
        Backend.idleUntil(() -> adapter(list).getCount() == 11);
        assertEquals("问题+1", text(list, 10, R.id.consulation_expert_text));
        assertEquals("问题+11", text(list, 0, R.id.consulation_expert_text));

        // A pull to refresh resets the list to its first page of 10, and loading more brings back
        // 11, so a refresh replaces the rows rather than adding to them.
        pull(list);
        Backend.idleUntil(() -> adapter(list).getCount() == 10);
        list.setSelection(10);
        Backend.idleUntil(() -> adapter(list).getCount() == 11);

        // The button on row 0, question 11, opens the chat with that question's lesson and expert.
        adapter(list).getView(0, null, list).findViewById(R.id.item_scan_Btn).performClick();
        Intent chat = Backend.nextStarted();
        assertEquals(CheeseContactActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(11, chat.getLongExtra("INTENT_LESSONID", 0));
        assertEquals(3, chat.getLongExtra("INTENT_EXPERTID", 0));
        // The expert name for id 3 comes from the stub's data.
        assertEquals("张敏", chat.getStringExtra("INTENT_EXPERTNAME"));
    }

    @Test
    public void myCollectionIsPagedRefreshedAndOpensItsLessons() throws Exception {
        Backend.session("15588000502", "nickName", "收藏妈妈", "state", "1");
        // Lessons 11 to 21 give 11 favorites: a full page of 10 plus 1.
        for (int lesson = 11; lesson <= 21; lesson++) {
            Backend.post(NetworkUrl.AddFavorURl, "token", token(), "lessonId", "" + lesson);
        }
        MineCollectActivity collect = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
        ListView list = collect.findViewById(R.id.collect_ListView);
        Backend.idleUntil(() -> adapter(list).getCount() == 10);
        list.setSelection(10);
        Backend.idleUntil(() -> adapter(list).getCount() == 11);

        // Between loads, lesson 11 is removed and 22 added. The total stays at 11, so the
        // refreshed list again has 10 plus 1 rows, with lesson 22 at the top.
        Backend.post(NetworkUrl.CancelFavorURl, "token", token(), "lessonId", "11");
        Backend.post(NetworkUrl.AddFavorURl, "token", token(), "lessonId", "22");
        pull(list);
        Backend.idleUntil(() -> adapter(list).getCount() == 10);
        list.setSelection(10);
        Backend.idleUntil(() -> adapter(list).getCount() == 11);

        // Row 0, lesson 22, opens the library detail screen with the lesson JSON in
        // kIntent_Lesson.
        adapter(list).getView(0, null, list).performClick();
        Intent library = Backend.nextStarted();
        assertEquals(LibraryDetailActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(22, JsonParser.parseString(library.getStringExtra("kIntent_Lesson")).getAsJsonObject().get("id").getAsLong());
        // Row 9 holds a lesson that the list sends to the cheese detail screen instead, so the
        // target screen depends on the lesson.
        adapter(list).getView(9, null, list).performClick();
        assertEquals(CheeseDetailActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());
    }

    @Test
    public void anEmptyCollectionShowsItsEmptyView() throws Exception {
        Backend.session("15588000503", "nickName", "新妈妈", "state", "1");
        MineCollectActivity collect = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
        View empty = collect.findViewById(R.id.collect_Null_Icon);
        // With no favorites, the empty view becomes visible once loading finishes and the list
        // itself is GONE.
        Backend.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, collect.findViewById(R.id.collect_ListView).getVisibility());
    }

    @Test
    public void myQuestionsLoadMoreAndRefreshAgainAfterAFailure() throws Exception {
        Backend.session("15588000504", "nickName", "断网提问", "state", "1");
        for (int lesson = 1; lesson <= 11; lesson++) {
            Backend.post(NetworkUrl.AddConsulation, "token", token(), "lessonId", "" + lesson, "expertId", "1", "content", "问题" + lesson);
        }
        ListView list = Robolectric.buildActivity(MineQuestionActivity.class).setup().get().findViewById(R.id.question_ListView);
        Backend.idleUntil(() -> adapter(list).getCount() == 10);
        // 11 is the row count the list must reach once failThenRetry has run.
        Backend.failThenRetry(list, 11);
    }

    @Test
    public void myCollectionLoadsMoreAndRefreshesAgainAfterAFailure() throws Exception {
        Backend.session("15588000505", "nickName", "断网收藏", "state", "1");
        for (int lesson = 11; lesson <= 21; lesson++) {
            Backend.post(NetworkUrl.AddFavorURl, "token", token(), "lessonId", "" + lesson);
        }
        ListView list = Robolectric.buildActivity(MineCollectActivity.class).setup().get().findViewById(R.id.collect_ListView);
        Backend.idleUntil(() -> adapter(list).getCount() == 10);
        Backend.failThenRetry(list, 11);
    }
}
