/*
 * Drives the tabbed lesson list screen against the backend stub: first load, paging,
 * pull-to-refresh, per-tab queries and opening a row. rows and titles read the list adapter
 * without its header and footer, while serverTitles sends the same query straight to the server,
 * so the rows each list shows can be compared with what the server returns.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.pull;
import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.tordetix.android.Activity.Cheese.CheeseDetailActivity;
import com.tordetix.android.Activity.Cheese.CheeseTabListActivity;
import com.tordetix.android.CustomView.ZrcListView.ZrcListView;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.android.NetWork.NetworkUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonListTest {

    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.signOut();
    }

    /** The lessons the list holds: its rows less the header and the footer. */
    private static int rows(ZrcListView list) {
        // The adapter counts one header and one footer, so an adapter count of 12 means 10
        // lessons.
        return list.getAdapter().getCount() - 2;
    }

    /** The titles the list's rows show, in order. */
    private static List<String> titles(ZrcListView list) {
        List<String> titles = new ArrayList<>();
        // Positions start at 1 to skip the header and end at the last lesson, leaving out the
        // footer.
        for (int i = 1; i <= rows(list); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cheese_class_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void eachTabLoadsItsOwnLessonsPagesAndRefreshes() throws Exception {
        Backend.session("13907000001");
        Intent intent = new Intent().putExtra("mTitle", "最热芝士").putExtra("sortCondition", 1).putExtra("lessonType", "1,2,3");
        CheeseTabListActivity activity = Robolectric.buildActivity(CheeseTabListActivity.class, intent).setup().get();
        assertEquals("最热芝士", ((TextView) activity.getWindow().findViewById(R.id.title_label)).getText().toString());
        assertEquals("热门", ((TextView) activity.findViewById(R.id.cheese_main_tag_text)).getText().toString());

        ZrcListView hot = activity.findViewById(R.id.mCheese_ListView);
        idleUntil(() -> rows(hot) == 10);
        // Selecting the row just past the loaded lessons pulls the next page; this list then holds
        // 19.
        hot.setSelection(rows(hot));
        idleUntil(() -> rows(hot) == 19);
        // The list is scrolled back to the top and the looper idled before the pull, and paging
        // again afterwards must reach 19 once more.
        hot.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(hot);
        idleUntil(() -> rows(hot) == 10);
        hot.setSelection(rows(hot));
        idleUntil(() -> rows(hot) == 19);

        activity.findViewById(R.id.pregnant_Tab).performClick();
        ZrcListView pregnant = activity.findViewById(R.id.mCheese_pListView);
        idleUntil(() -> rows(pregnant) > 0);
        activity.findViewById(R.id.mommy_Tab).performClick();
        ZrcListView mommy = activity.findViewById(R.id.mCheese_mListView);
        idleUntil(() -> rows(mommy) > 0);
        assertEquals(new HashSet<>(Arrays.asList("孕期营养课", "分娩准备课", "孕期运动课", "孕早期要注意什么", "孕期饮食指南",
                "孕中期产检", "孕晚期睡姿", "孕十二周的变化", "缓解孕吐", "准爸爸必修课")), new HashSet<>(titles(pregnant)));
        assertEquals(new HashSet<>(Arrays.asList("新生儿护理课", "宝宝第一个月", "母乳喂养", "辅食添加", "疫苗接种时间表",
                "早教游戏", "宝宝第三个月", "产后恢复", "宝宝睡眠")), new HashSet<>(titles(mommy)));

        // Child 1 is the first lesson row after the header, so the started intent must carry the
        // lesson that titles lists first.
        mommy.getChildAt(1).performClick();
        Intent detail = nextStarted();
        assertEquals(CheeseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(titles(mommy).get(0), new Gson().fromJson(detail.getStringExtra("lesson"), ExtLesson.class).getName());
    }

    private static CheeseTabListActivity openHot() {
        Intent intent = new Intent().putExtra("mTitle", "最热芝士").putExtra("sortCondition", 1).putExtra("lessonType", "1,2,3");
        return Robolectric.buildActivity(CheeseTabListActivity.class, intent).setup().get();
    }

    /** The titles of page 1 the server gives for the query (name, value, ...). */
    private static List<String> serverTitles(String... query) throws Exception {
        // Copies the query into an array six longer and appends the token and page pairs; four
        // query items give a form of ten.
        String[] form = Arrays.copyOf(query, query.length + 6);
        System.arraycopy(new String[] {"token", Backend.token(), "pageSize", "10", "pageNumber", "1"}, 0, form, query.length, 6);
        List<String> titles = new ArrayList<>();
        for (JsonElement lesson : Backend.post(NetworkUrl.LessonQueryURL, form).getAsJsonArray("data")) {
            titles.add(lesson.getAsJsonObject().get("name").getAsString());
        }
        return titles;
    }

    @Test
    public void aTabOpenedBeforeTheFirstListIsSentKeepsEachListToItsOwnLessons() throws Exception {
        Backend.session("13907000002");
        CheeseTabListActivity activity;
        // With Backend's queue stopped, the activity is created and the pregnancy tab opened; the
        // finally restarts the queue even if those steps throw.
        Backend.queue().stop();
        try {
            activity = openHot();
            activity.findViewById(R.id.pregnant_Tab).performClick();
        } finally {
            Backend.queue().start();
        }
        ZrcListView hot = activity.findViewById(R.id.mCheese_ListView);
        ZrcListView pregnant = activity.findViewById(R.id.mCheese_pListView);
        idleUntil(() -> rows(hot) == 10 && rows(pregnant) == 10);
        // Each list must match the server's first page for its own query, the pregnancy tab's
        // adding firstTag 孕期.
        assertEquals(serverTitles("sortCondition", "1", "category", "1,2,3"), titles(hot));
        assertEquals(serverTitles("sortCondition", "1", "category", "1,2,3", "firstTag", "孕期"), titles(pregnant));
    }

    @Test
    public void aFailedLoadMoreOrRefreshCanBeTriedAgain() throws Exception {
        Backend.session("13907000003");
        ZrcListView hot = openHot().findViewById(R.id.mCheese_ListView);
        // The first page must be in before the list is passed to failThenRetry with 19 as its
        // count.
        idleUntil(() -> rows(hot) == 10);
        Backend.failThenRetry(hot, 19);
    }
}
