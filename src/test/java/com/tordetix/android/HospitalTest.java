/*
 * Tests the hospital timetable and the hospital picker against the stub backend.
 * HospitalCourseListActivity shows the signed-in user's hospital and its lessons. Tapping the
 * hospital header starts SelectHostpitalActivity for a result. pick plays that round trip: it
 * builds the picker from the captured intent, taps a row and feeds RESULT_OK back to the caller.
 * The tests then check the new hospital id both in the local UserManager and in the stub account.
 * HospitalNullActivity uses the same picker and must finish once a hospital is chosen.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordetix.android.Activity.Cheese.CheeseDetailActivity;
import com.tordetix.android.Activity.Hospital.HospitalCourseListActivity;
import com.tordetix.android.Activity.Hospital.HospitalNullActivity;
import com.tordetix.android.Activity.Hospital.SelectHostpitalActivity;
import com.tordetix.android.CustomView.ZrcListView.ZrcAbsListView;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Models.lesson.ExtLesson;
import com.tordetix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest {
    /**
     * Stub backend, read to confirm that a hospital change reached the server side.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
        Backend.signOut();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Runs the picker the caller started for the result code, checks which row is marked, taps
     * the row given and hands the picker's result back to the caller.
     */
    private static void pick(Activity caller, int requestCode, int marked, int row) throws Exception {
        // Takes the intent the caller started for a result. It must target the picker with the
        // expected request code: 987 from the timetable and 988 from the no-hospital screen.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SelectHostpitalActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        SelectHostpitalActivity picker = Robolectric.buildActivity(SelectHostpitalActivity.class, started.intent).setup().get();
        // The title label is found through the window rather than the content view.
        assertEquals("选择医院", ((TextView) picker.getWindow().findViewById(R.id.title_label)).getText().toString());
        ListView list = picker.findViewById(R.id.hospital_ListView);
        // Waits for the two hospitals to load before their rows are inspected.
        idleUntil(() -> list.getChildCount() == 2);
        // Only the marked row shows its tick image. A marked value of -1 expects no tick at all,
        // as for a user with no hospital yet.
        for (int i = 0; i < 2; i++) {
            assertEquals(i == marked ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.imageView).getVisibility());
        }
        list.performItemClick(list.getChildAt(row), row, row);
        // The picker finishes by itself after the row tap, and its result code must be RESULT_OK.
        idleUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result goes back with null data, so the caller must react to the result code alone.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void timetableShowsTheHospitalsLessonsAndFollowsAChange() throws Exception {
        Backend.session("13907000031", "hospitalId", "1");
        HospitalCourseListActivity activity = Robolectric.buildActivity(HospitalCourseListActivity.class).setup().get();
        ZrcAbsListView list = activity.findViewById(R.id.courselist_ZrcListView);
        // Hospital 1 gives a list count of 5. Lessons are read from child 1, whose fields show the
        // first lesson's name, teacher and weekly time.
        idleUntil(() -> list.getCount() == 5);
        assertEquals("和睦妇产医院", text(activity.findViewById(R.id.RL_ClickSelectHostpital), R.id.TVHospitalName));
        assertEquals("三级甲等", text(activity.findViewById(R.id.RL_ClickSelectHostpital), R.id.hospital_level));
        View first = list.getChildAt(1);
        assertEquals("孕期营养课", text(first, R.id.item_cheese_name));
        assertEquals("王丽", text(first, R.id.item_cheese_teche));
        assertEquals("每周二 09:30-11:00", text(first, R.id.item_cheese_weekday));
        first.performClick();
        Intent detail = nextStarted();
        assertEquals(CheeseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The lesson extra is JSON that Gson maps back to an ExtLesson with id 1.
        assertEquals(1, new Gson().fromJson(detail.getStringExtra("lesson"), ExtLesson.class).getId());

        activity.findViewById(R.id.RL_ClickSelectHostpital).performClick();
        // The current hospital, row 0, must be ticked; tapping row 1 switches to the second
        // hospital.
        pick(activity, 987, 0, 1);
        assertEquals(2L, (long) UserManager.getInstance(RuntimeEnvironment.getApplication()).getUser().getHospitalId());
        // The change must be saved both locally and on the stub account, as id 2.
        assertEquals(2, server.account("13907000031").user.get("hospitalId").getAsLong());
        // The list must then reload for the new hospital, dropping to a count of 3.
        idleUntil(() -> list.getCount() == 3);
        assertEquals("仁爱妇儿医院", text(activity.findViewById(R.id.RL_ClickSelectHostpital), R.id.TVHospitalName));
        assertEquals("无", text(list.getChildAt(1), R.id.item_cheese_teche));
    }

    @Test
    public void aUserWithoutHospitalChoosesOneAndTheScreenCloses() throws Exception {
        Backend.session("13907000032");
        HospitalNullActivity activity = Robolectric.buildActivity(HospitalNullActivity.class).setup().get();
        activity.findViewById(R.id.hospital_select_btn).performClick();
        // No row is ticked for this user. Tapping row 0 stores hospital 1 and closes the screen.
        pick(activity, 988, -1, 0);
        assertEquals(1L, (long) UserManager.getInstance(RuntimeEnvironment.getApplication()).getUser().getHospitalId());
        assertTrue(activity.isFinishing());
    }
}
