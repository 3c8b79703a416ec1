/*
 * Robolectric tests of the search results screen, CheeseClassActivity, against the stub server.
 * open() starts the screen with a Search encoded as JSON. The tests then page, refresh and tap the
 * results list, follow an empty search into the feedback screen, and count the requests queued
 * while scrolling. The helpers rows, tap and send are also used by PlaygroundTabTest, so they must
 * keep working for any pull-to-refresh list with one header and one footer row.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.pull;
import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.Backend.nextStarted;
import static com.tordetix.android.Backend.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.tordetix.android.Activity.Cheese.CheeseClassActivity;
import com.tordetix.android.Activity.Cheese.CheeseCommentActivity;
import com.tordetix.android.Activity.Cheese.CheeseDetailActivity;
import com.tordetix.android.Activity.Library.LibraryDetailActivity;
import com.tordetix.android.Activity.Playground.PlaygroundDetailActivity;
import com.tordetix.android.Models.lesson.Search;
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

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
    }

    /** Opens the results as their callers do: the Search as JSON. */
    static CheeseClassActivity open(String text, String firstTag, String category) {
        Search search = new Search();
        search.setText(text);
        search.setFirstTag(firstTag);
        search.setCategory(category);
        // Gson's default toJson leaves null fields out, so a null text or tag is absent from the
        // JSON rather than written as null.
        Intent intent = new Intent().putExtra(CheeseClassActivity.SEARCH, new Gson().toJson(search));
        return Robolectric.buildActivity(CheeseClassActivity.class, intent).setup().get();
    }

    /** Data rows of a pull-to-refresh list (its header and footer rows left out). */
    static int rows(ListView list) {
        // Minus 2 for the header and footer, so a list whose count is 12 reports 10 data rows.
        return list.getCount() - 2;
    }

    /** Taps data row i, scrolled into view. */
    static void tap(ListView list, int i) {
        // setSelection brings adapter position i + 1, one past the header, into view. The looper
        // is idled so layout runs before children are read. The child index then subtracts the
        // first visible position: data row 3 with position 2 first visible is child 2.
        list.setSelection(i + 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(i + 1 - list.getFirstVisiblePosition()).performClick();
    }

    /** Writes the text in the comment screen the intent opens and sends it; returns the result. */
    static int send(Intent intent, String content) throws Exception {
        CheeseCommentActivity comment = Robolectric.buildActivity(CheeseCommentActivity.class, intent).setup().get();
        // A null content leaves the field as the screen filled it.
        if (content != null) {
            ((TextView) comment.findViewById(R.id.comment_Content_ET)).setText(content);
        }
        comment.getWindow().findViewById(R.id.title_commit).performClick();
        // The result code is read only after the screen has finished.
        idleUntil(comment::isFinishing);
        return shadowOf(comment).getResultCode();
    }

    @Test
    public void keywordTotalTenAPageLoadMoreAndRefresh() throws Exception {
        Backend.session("15206000001", "nickName", "搜搜");
        // No text and a first tag. The keyword shown is the tag, and the total of 12 exceeds the
        // ten rows of one page.
        CheeseClassActivity activity = open(null, "孕期", "1,2,3,4");
        ListView list = activity.findViewById(R.id.result_ListView);
        idleUntil(() -> rows(list) == 10);
        assertEquals("孕期", ((TextView) activity.findViewById(R.id.cheese_class_keyword)).getText().toString());
        assertEquals("12", ((TextView) activity.findViewById(R.id.cheese_class_totalCount)).getText().toString());

        // Scrolling to the end loads the last two results, taking the list from 10 to 12 rows.
        // Pulling then refreshes it back to one page of 10.
        scrollToEnd(list);
        idleUntil(() -> rows(list) == 12);
        pull(list);
        idleUntil(() -> rows(list) == 10);

        tap(list, 0);
        Intent detail = nextStarted();
        assertEquals(CheeseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Result row 0 is lesson 1, passed as JSON in the lesson extra.
        assertEquals(1, JsonParser.parseString(detail.getStringExtra("lesson")).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void rowOpensTheScreenItsOwnerTypeNames() throws Exception {
        Backend.session("15206000002", "nickName", "搜搜");
        // Categories 4 and 5 give rows that open different screens, each with its own extra key:
        // row 0 opens a library lesson (id 20) and row 3 a playground lesson (id 23).
        CheeseClassActivity activity = open(null, null, "4,5");
        ListView list = activity.findViewById(R.id.result_ListView);
        idleUntil(() -> rows(list) == 10);
        tap(list, 0);
        Intent library = nextStarted();
        assertEquals(LibraryDetailActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(20, JsonParser.parseString(library.getStringExtra("kIntent_Lesson")).getAsJsonObject().get("id").getAsLong());

        tap(list, 3);
        Intent playground = nextStarted();
        assertEquals(PlaygroundDetailActivity.class.getName(), playground.getComponent().getClassName());
        assertEquals(23, JsonParser.parseString(playground.getStringExtra("kPlaygroundContent")).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void emptyResultSendsFeedbackAndShowsSubmitted() throws Exception {
        Backend.session("15206000003", "nickName", "搜搜");
        CheeseClassActivity activity = open("火星胎教", null, "1,2,3,4");
        idleUntil(() -> activity.findViewById(R.id.search_result_none).getVisibility() == View.VISIBLE);
        // A search with no results shows the none view and a total of 0.
        assertEquals("0", ((TextView) activity.findViewById(R.id.cheese_class_totalCount)).getText().toString());

        activity.findViewById(R.id.complaint_Btn).performClick();
        // The complaint button starts the comment screen for a result; its request code and
        // comment type are checked next.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheeseClassActivity.kRequestCommentActivityCode, started.requestCode);
        assertEquals(CheeseCommentActivity.Type_Tucao, started.intent.getIntExtra("commentType", 0));

        assertEquals(Activity.RESULT_OK, send(started.intent, "想看火星胎教"));
        // The text sent must be the content of the server's latest suggestion.
        assertEquals("想看火星胎教", server.suggestions().get(server.suggestions().size() - 1)
                .getAsJsonObject().get("content").getAsString());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Feeding RESULT_OK back to the results screen must open a dialog with the submitted
        // message.
        assertEquals("提交成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }

    /** Runs the steps and returns the requests the app queued meanwhile. */
    static List<Request<?>> queuedBy(Backend.Steps steps) throws Exception {
        List<Request<?>> queued = new ArrayList<>();
        // Collects only REQUEST_QUEUED events, in the order they arrive.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            }
        };
        Backend.queue().addRequestEventListener(listener);
        try {
            steps.run();
        } finally {
            // Removed in finally so the listener stops collecting even when a step throws.
            Backend.queue().removeRequestEventListener(listener);
        }
        return queued;
    }

    @Test
    public void anEmptyPageAfterTenResultsEndsLoadMore() throws Exception {
        Backend.session("15206000004", "nickName", "搜搜");
        CheeseClassActivity activity = open("亲子运动会", null, "5");
        ListView list = activity.findViewById(R.id.result_ListView);
        idleUntil(() -> rows(list) == 10);
        Backend.answered();
        // Only one request may be queued across two trips to the end. The first load-more gets an
        // empty page, the second scroll to the end must not ask again, and the list keeps its ten
        // rows.
        assertEquals(1, queuedBy(() -> {
            scrollToEnd(list);
            Backend.answered();
            list.setSelection(0);
            scrollToEnd(list);
            Backend.answered();
        }).size());
        assertEquals(10, rows(list));
    }

    @Test
    public void aFailedLoadMoreOrRefreshCanBeTriedAgain() throws Exception {
        Backend.session("15206000005", "nickName", "搜搜");
        CheeseClassActivity activity = open(null, "孕期", "1,2,3,4");
        ListView list = activity.findViewById(R.id.result_ListView);
        idleUntil(() -> rows(list) == 10);
        // 12 is the full result count this search reaches, as in the first test.
        Backend.failThenRetry(list, 12);
    }
}
