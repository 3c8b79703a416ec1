package com.tordetix.android;

import static com.tordetix.android.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordetix.android.Activity.Cheese.CheeseClassActivity;
import com.tordetix.android.Activity.Search.SearchActivity;
import com.tordetix.android.Models.lesson.Search;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.signOut();
    }

    private static SearchActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the activity comes back
        // with its views built and ready for clicks.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types the term, presses Go and comes back from the results; returns the results' intent. */
    private static Intent search(SearchActivity activity, String term) {
        EditText edit = activity.getWindow().findViewById(R.id.cheesse_main_title_search_ET);
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(term);
        // Fires the Go key through the field, which runs its editor-action listener as the
        // keyboard would.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Null when the screen started nothing for a result, as for a blank term, so search then
        // returns null; any intent it did start must target CheeseClassActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            assertEquals(CheeseClassActivity.class.getName(), started.intent.getComponent().getClassName());
            // Hands a cancelled result back, as when the user leaves the results, so the search
            // screen is back in front before the next search.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        }
        return started == null ? null : started.intent;
    }

    private static Search searched(Intent intent) {
        // The query travels as a JSON string under CheeseClassActivity.SEARCH, and Gson maps it
        // back to a Search.
        return new Gson().fromJson(intent.getStringExtra(CheeseClassActivity.SEARCH), Search.class);
    }

    private static List<String> history(SearchActivity activity) {
        ListView list = activity.findViewById(R.id.history_ListView);
        // Runs pending main-looper work so adapter changes and layout apply before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> terms = new ArrayList<>();
        // Stops one short of getCount, so the last row is never read as a term: with three rows,
        // only rows 0 and 1 are collected.
        for (int i = 0; i < list.getCount() - 1; i++) {
            terms.add(((TextView) list.getChildAt(i).findViewById(R.id.item_history)).getText().toString());
        }
        return terms;
    }

    @Test
    public void aTermIsSearchedAndKeptFirstInTheHistoryOnce() throws Exception {
        Backend.session("13907000021");
        SearchActivity activity = open(new Intent());
        Intent results = search(activity, "喂养");
        assertEquals("喂养", searched(results).getText());
        CheeseClassActivity found = Robolectric.buildActivity(CheeseClassActivity.class, results).setup().get();
        TextView total = found.findViewById(R.id.cheese_class_totalCount);
        idleUntil(() -> total.getText().toString().equals("2"));

        search(activity, "疫苗");
        search(activity, "喂养");
        // Searching 喂养 again after 疫苗 is expected to move it back to the front without a second
        // entry, so the list stays two long.
        assertEquals(Arrays.asList("喂养", "疫苗"), history(activity));
        // A newly opened screen shows the same list, so the history outlives the activity.
        activity = open(new Intent());
        assertEquals(Arrays.asList("喂养", "疫苗"), history(activity));

        ((ListView) activity.findViewById(R.id.history_ListView)).getChildAt(1).performClick();
        // A history row opens the results with a plain start, not for a result, so the intent
        // comes from getNextStartedActivity.
        Search again = searched(shadowOf(activity).getNextStartedActivity());
        assertEquals("疫苗", again.getText());
        // No category extra was given when the screen opened, and the search is expected to carry
        // "1,2,3,4".
        assertEquals("1,2,3,4", again.getCategory());

        activity.findViewById(R.id.search_history_clear_Btn).performClick();
        assertEquals(Arrays.asList(), history(activity));
        // The clear also holds for a freshly opened screen.
        assertEquals(Arrays.asList(), history(open(new Intent())));
    }

    @Test
    public void anEmptyTermIsRefused() throws Exception {
        Backend.session("13907000022");
        SearchActivity activity = open(new Intent());
        // A term of spaces only starts nothing; a dialog with the prompt appears instead and no
        // history entry is added.
        assertNull(search(activity, "  "));
        assertEquals("请先输入搜索内容噢！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(Arrays.asList(), history(activity));
    }

    @Test
    public void theListsCategoryNarrowsTheSearch() throws Exception {
        Backend.session("13907000023");
        // The category given in the SearchCatory extra is expected to reach the search unchanged.
        Intent intent = new Intent().putExtra(SearchActivity.SearchCatory, "2");
        assertEquals("2", searched(search(open(intent), "孕期")).getCategory());
    }

    @Test
    public void theQueryStringKeepsATermWithSpacesAndAnAmpersandWhole() throws Exception {
        Search search = new Search();
        search.setText("胎教 音乐&故事");
        String query = search.generateSearchUrl();
        // The query starts with "&text=", so split gives 2 parts, the empty piece before it and
        // the text parameter; an & left unencoded in the term would give 3.
        assertEquals(2, query.split("&").length);
        // URLDecoder turns + back into a space and %26 back into &, so the whole term must come
        // back.
        assertEquals("胎教 音乐&故事", URLDecoder.decode(query.substring("&text=".length()), "UTF-8"));
    }
}
