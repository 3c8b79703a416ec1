/*
 * Checks the library tab of the home screen: tag grids that open a results screen, and the typed
 * search box. Home screens come from HomeTest.home with a session, started intents from
 * HomeTest.opened, and result counts from SearchResultsTest.rows; the Search carried in the
 * results intent is decoded with Gson to check the query.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.HomeTest.home;
import static com.tordetix.android.HomeTest.opened;
import static com.tordetix.android.SearchResultsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordetix.android.Activity.Cheese.CheeseClassActivity;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.Models.lesson.Search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {

    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.signOut();
    }

    private static List<String> tags(GridView grid) {
        // Idles first so the grid has laid out its children before their button labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((Button) grid.getChildAt(i).findViewById(R.id.GridItemBtn)).getText().toString());
        }
        return names;
    }

    private static Search search(Intent results) {
        return new Gson().fromJson(results.getStringExtra(CheeseClassActivity.SEARCH), Search.class);
    }

    @Test
    public void tagGridsOpenTheLibrarysLessons() throws Exception {
        MainActivity home = home("15300000011", "nickName", "图书一", "state", "2");
        home.findViewById(R.id.main_tab_2).performClick();
        GridView grid = home.findViewById(R.id.gridViewCategory1);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("孕早期", "孕中期", "孕晚期", "营养"), tags(grid));
        // The second category swaps the tags shown in the same grid.
        home.findViewById(R.id.YELayout).performClick();
        assertEquals(Arrays.asList("喂养", "早教", "疫苗"), tags(grid));

        // Tapping the third tag starts the results screen with a search for first tag 育儿, second
        // tag 疫苗 and category 4.
        Intent results = opened(grid.getChildAt(2).findViewById(R.id.GridItemBtn), CheeseClassActivity.class);
        Search search = search(results);
        assertEquals("育儿 疫苗 4", search.getFirstTag() + " " + search.getSecondTag() + " " + search.getCategory());
        ListView list = Robolectric.buildActivity(CheeseClassActivity.class, results).setup().get().findViewById(R.id.result_ListView);
        idleUntil(() -> rows(list) == 1);
        // Child 1 is the first result row after the header.
        assertEquals("宝宝发烧怎么办", ((TextView) list.getChildAt(1).findViewById(R.id.cheese_class_title)).getText().toString());
    }

    @Test
    public void typedSearchOpensTheLibraryResultsAndAnEmptyOneIsRefused() throws Exception {
        MainActivity home = home("15300000012", "nickName", "图书二", "state", "2");
        home.findViewById(R.id.main_tab_2).performClick();
        EditText text = home.findViewById(R.id.ET_InputSearchKey);
        // Whitespace-only text is refused with a dialog and starts no activity.
        text.setText("  ");
        text.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("请先输入搜索内容噢！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The padded text reaches the search trimmed, as 用药, with category 4.
        text.setText(" 用药 ");
        text.onEditorAction(EditorInfo.IME_ACTION_GO);
        Search search = search(shadowOf(home).getNextStartedActivity());
        assertEquals("用药 4", search.getText() + " " + search.getCategory());
    }
}
