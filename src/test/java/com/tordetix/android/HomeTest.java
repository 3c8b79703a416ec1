/*
 * Checks the home screen, MainActivity, against the stub backend: the top carousel, the newest and
 * hottest lesson lists, the entry buttons and the women's school entry. Each test signs a distinct
 * phone in with home, then uses idleUntil to wait until the asynchronously loaded views reach
 * their expected child counts. It then clicks views and checks through nextStarted which screen
 * was started and which lesson id or list parameters its intent carries. Watch counters are read
 * before and after a lesson is opened, to see that each opening adds exactly one.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.tordetix.android.Activity.Cheese.CheeseCategoryActivity;
import com.tordetix.android.Activity.Cheese.CheeseDetailActivity;
import com.tordetix.android.Activity.Cheese.CheeseTabListActivity;
import com.tordetix.android.Activity.Hospital.HospitalCourseListActivity;
import com.tordetix.android.Activity.Hospital.HospitalNullActivity;
import com.tordetix.android.Activity.Library.LibraryDetailActivity;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.Activity.Playground.PlaygroundDetailActivity;
import com.tordetix.android.Activity.Search.SearchActivity;
import com.tordetix.android.CustomView.GalleryInScroll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // No account is read directly here, so the returned stub is not kept.
        Backend.server();
        Backend.signOut();
    }

    /** Signs the phone in with the profile fields given and opens the home screen. */
    static MainActivity home(String phone, String... fields) throws Exception {
        Backend.session(phone, fields);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the view and returns the screen it opens. */
    static Intent opened(View view, Class<?> screen) throws Exception {
        view.performClick();
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The extra under the given key holds a lesson as JSON text, and only its id field is read.
     */
    static long lessonId(Intent intent, String key) {
        return JsonParser.parseString(intent.getStringExtra(key)).getAsJsonObject().get("id").getAsLong();
    }

    /** The carousel's dots, 1 for the lit one. */
    private static String dots(MainActivity home) {
        LinearLayout nav = home.findViewById(R.id.topGallery_Nav);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < nav.getChildCount(); i++) {
            int drawn = shadowOf(((ImageView) nav.getChildAt(i)).getDrawable()).getCreatedFromResId();
            dots.append(drawn == R.drawable.point_border_black_orange ? 1 : 0);
        }
        return dots.toString();
    }

    private static void select(GalleryInScroll gallery, int position) {
        // Idling the main looper lets anything the selection change posted run before the dots or
        // the position are checked.
        gallery.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent tapSlide(GalleryInScroll gallery, int position, Class<?> screen) throws Exception {
        select(gallery, position);
        // The position is passed as both the item position and its id.
        gallery.performItemClick(gallery.getSelectedView(), position, position);
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void carouselLoopsWithItsDotsAndASlideOpensItsLesson() throws Exception {
        MainActivity home = home("15300000001", "nickName", "首页一", "state", "1");
        GalleryInScroll gallery = home.findViewById(R.id.home_TopGallery);
        // Five items hold three slides. Positions 1 to 3 are the real slides, and positions 0 and
        // 4 act as wrap-around copies.
        idleUntil(() -> gallery.getCount() == 5);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals("100", dots(home));
        select(gallery, 3);
        assertEquals("001", dots(home));
        // Selecting the copy at 4 must jump back to 1, and selecting the copy at 0 must jump to 3,
        // with the dots following each time.
        select(gallery, 4);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals("100", dots(home));
        select(gallery, 0);
        assertEquals(3, gallery.getSelectedItemPosition());
        assertEquals("001", dots(home));

        // Each slide opens its own screen and puts its lesson under a different extra key: 11
        // under lesson, 20 under kIntent_Lesson and 23 under kPlaygroundContent.
        assertEquals(11, lessonId(tapSlide(gallery, 1, CheeseDetailActivity.class), "lesson"));
        select(gallery, 2);
        long watched = watchCount(gallery.getSelectedView(), R.id.marquee_watch);
        assertEquals(20, lessonId(tapSlide(gallery, 2, LibraryDetailActivity.class), "kIntent_Lesson"));
        // After the library slide is opened, an idle pass lets the refreshed count show; it must
        // be one higher than before.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(watched + 1, watchCount(gallery.getSelectedView(), R.id.marquee_watch));
        assertEquals(23, lessonId(tapSlide(gallery, 3, PlaygroundDetailActivity.class), "kPlaygroundContent"));
    }

    private static long watchCount(View row, int id) {
        return Long.parseLong(((TextView) row.findViewById(id)).getText().toString());
    }

    private static List<String> titles(LinearLayout rows) {
        List<String> titles = new ArrayList<>();
        // Only every second child is read, so a list with five children gives three titles, taken
        // from children 0, 2 and 4.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.lesson_Title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void newestAndHottestThreeOpenTheirLessons() throws Exception {
        MainActivity home = home("15300000002", "nickName", "首页二", "state", "1");
        LinearLayout newest = home.findViewById(R.id.cheeseMain_New_Content);
        LinearLayout hottest = home.findViewById(R.id.cheeseMain_Hot_Content);
        idleUntil(() -> newest.getChildCount() == 5 && hottest.getChildCount() == 5);
        assertEquals(Arrays.asList("宝宝睡眠", "产后恢复", "准爸爸必修课"), titles(newest));
        assertEquals(Arrays.asList("宝宝第一个月", "孕早期要注意什么", "孕期饮食指南"), titles(hottest));

        // Child 4 is the third lesson row of the newest list.
        assertEquals(17, lessonId(opened(newest.getChildAt(4), CheeseDetailActivity.class), "lesson"));
        // The hottest list's watch counter is read before opening, and it must rise by one after
        // lesson 5 opens.
        long watched = watchCount(hottest.getChildAt(2), R.id.item_cheese_watch);
        assertEquals(5, lessonId(opened(hottest.getChildAt(2), CheeseDetailActivity.class), "lesson"));
        assertEquals(watched + 1, watchCount(hottest.getChildAt(2), R.id.item_cheese_watch));
    }

    @Test
    public void entriesOpenTheirListsTheSearchAndTheCategories() throws Exception {
        MainActivity home = home("15300000003", "nickName", "首页三", "state", "1");
        Intent list = opened(home.findViewById(R.id.home_class_btn), CheeseTabListActivity.class);
        // The class and skill entries open the same list screen, which is told apart only by title
        // and lessonType: 2 for class and 3 for skill.
        assertEquals("大咖课堂 2", list.getStringExtra("mTitle") + " " + list.getStringExtra("lessonType"));
        list = opened(home.findViewById(R.id.home_skill_btn), CheeseTabListActivity.class);
        assertEquals("技能速成 3", list.getStringExtra("mTitle") + " " + list.getStringExtra("lessonType"));
        list = opened(home.findViewById(R.id.cheese_main_new_title), CheeseTabListActivity.class);
        // The newest and hottest titles both list lesson types 1,2,3 and differ in sortCondition,
        // 2 and 1. A missing extra would show as getIntExtra's default 0.
        assertEquals("最新芝士 2 1,2,3", list.getStringExtra("mTitle") + " " + list.getIntExtra("sortCondition", 0)
                + " " + list.getStringExtra("lessonType"));
        list = opened(home.findViewById(R.id.cheese_main_hot_title), CheeseTabListActivity.class);
        assertEquals("最热芝士 1 1,2,3", list.getStringExtra("mTitle") + " " + list.getIntExtra("sortCondition", 0)
                + " " + list.getStringExtra("lessonType"));
        // The search field and the category button each just open their screen.
        opened(home.findViewById(R.id.cheesse_main_title_search_ET), SearchActivity.class);
        opened(home.findViewById(R.id.cheese_nav_tag_btn), CheeseCategoryActivity.class);
    }

    @Test
    public void womenSchoolOpensTheTimetableOrTheNoHospitalScreen() throws Exception {
        // The route follows the profile's hospitalId: with it set to 1 the timetable opens, and
        // without one the no-hospital screen opens.
        MainActivity home = home("15300000004", "nickName", "首页四", "state", "1", "hospitalId", "1");
        opened(home.findViewById(R.id.LLWomenSchool), HospitalCourseListActivity.class);
        home = home("15300000005", "nickName", "首页五", "state", "1");
        opened(home.findViewById(R.id.LLWomenSchool), HospitalNullActivity.class);
    }
}
