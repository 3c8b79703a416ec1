/*
 * Robolectric tests of the category screen. Each test signs in against the shared stub server,
 * opens CheeseCategoryActivity and waits for its tag grid to fill. It then checks the tag names,
 * taps a tag and decodes the Search that the results screen is started with. The first test also
 * switches to the second tab and checks its tags. The second test shows that the kCheeseCategory
 * extra becomes the search's category.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.Gson;
import com.tordetix.android.Activity.Cheese.CheeseCategoryActivity;
import com.tordetix.android.Activity.Cheese.CheeseClassActivity;
import com.tordetix.android.Models.lesson.Search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void setUp() throws Exception {
        // Server first, since it clears the pending set and sets the host property; signing out
        // keeps the previous test's session from leaking into this one.
        Backend.server();
        Backend.signOut();
    }

    private static List<String> tags(GridView grid) {
        // The main looper is idled first so the grid has laid out its children; getChildCount
        // counts only laid-out views, so without this the list could come back empty.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((Button) grid.getChildAt(i).findViewById(R.id.GridItemBtn)).getText().toString());
        }
        return names;
    }

    /** Taps the tag and returns the search the results screen is opened with. */
    private static Search open(GridView grid, int i) throws Exception {
        grid.getChildAt(i).findViewById(R.id.GridItemBtn).performClick();
        Intent results = nextStarted();
        assertEquals(CheeseClassActivity.class.getName(), results.getComponent().getClassName());
        // The Search travels as Gson JSON text under CheeseClassActivity.SEARCH, so it is decoded
        // the same way.
        return new Gson().fromJson(results.getStringExtra(CheeseClassActivity.SEARCH), Search.class);
    }

    @Test
    public void tagGridsWithoutWeekTagsOpenTheirSearch() throws Exception {
        // Each test signs in with its own phone number, giving it its own user on the shared
        // server.
        Backend.session("13907000011");
        CheeseCategoryActivity activity = Robolectric.buildActivity(CheeseCategoryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridViewCategory1);
        // The tags arrive from the server asynchronously, so the test waits for the adapter before
        // reading the children.
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("孕早期", "孕中期", "孕晚期", "营养"), tags(grid));
        // Index 3 is 营养; the search's first tag 孕期 is not one of the buttons, so it comes from the
        // selected tab.
        Search search = open(grid, 3);
        assertEquals("孕期", search.getFirstTag());
        assertEquals("营养", search.getSecondTag());
        // With no kCheeseCategory extra the category is the list "1,2,3,4", compared with "2" in
        // the next test.
        assertEquals("1,2,3,4", search.getCategory());

        // Tapping YELayout swaps the same grid to the 育儿 tag set, so the grid found earlier is
        // read again.
        activity.findViewById(R.id.YELayout).performClick();
        assertEquals(Arrays.asList("喂养", "早教", "疫苗"), tags(grid));
        search = open(grid, 0);
        assertEquals("育儿", search.getFirstTag());
        assertEquals("喂养", search.getSecondTag());
    }

    @Test
    public void theCategoryGivenNarrowsTheSearch() throws Exception {
        Backend.session("13907000012");
        Intent intent = new Intent().putExtra(CheeseCategoryActivity.kCheeseCategory, "2");
        GridView grid = Robolectric.buildActivity(CheeseCategoryActivity.class, intent).setup().get().findViewById(R.id.gridViewCategory1);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        // Called only so the looper idles and the children exist before open taps one.
        tags(grid);
        assertEquals("2", open(grid, 0).getCategory());
    }
}
