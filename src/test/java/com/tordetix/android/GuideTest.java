/*
 * Drives the state-picking guide through Robolectric against a stub backend and checks what each
 * choice saves. Each test signs a phone in through choose and clicks one of the three choices. The
 * pregnant and mommy choices open their own wheel screens, and committing those sends the app to
 * MainActivity; the third choice goes to MainActivity directly. The saved user record is then read
 * back from the stub account, and each finished guide must leave exactly one lottery entry with
 * action id 2. The wheel helpers read and click the label rows that a WheelView holds in its first
 * child.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordetix.android.Activity.Guide.GuideActivity;
import com.tordetix.android.Activity.Guide.MomGuideActivity;
import com.tordetix.android.Activity.Guide.PregnantGuideActivity;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.CustomView.WheelView;
import com.tordetix.stub.StubServer;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * Stub backend whose accounts the tests read after the app has written to them.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Taken before each test; signOut then clears any session, so each test signs in its own
        // phone.
        server = Backend.server();
        Backend.signOut();
    }

    /** Opens the state guide as the nickname screen does and picks a choice. */
    private GuideActivity choose(String phone, int choice) throws Exception {
        // The phone gets a nickname first, as it would have on reaching the guide from the
        // nickname screen.
        Backend.session(phone, "nickName", "芝麻");
        // Load_UpdateNickName under kLoadActivity tells the guide which screen opened it.
        Intent intent = new Intent().putExtra(GuideActivity.kLoadActivity, GuideActivity.Load_UpdateNickName);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        guide.findViewById(choice).performClick();
        return guide;
    }

    /**
     * Collects the texts of a wheel's label rows from the LinearLayout that is the wheel's first
     * child. Rows with empty text are skipped, so the list size counts only labelled rows.
     */
    private static List<String> labels(WheelView wheel) {
        List<String> labels = new ArrayList<>();
        LinearLayout rows = (LinearLayout) wheel.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String text = ((TextView) rows.getChildAt(i)).getText().toString();
            if (!text.isEmpty()) {
                labels.add(text);
            }
        }
        return labels;
    }

    /**
     * Clicks the row whose text equals the label exactly. If no row matches, it throws an
     * AssertionError that names the label, so the test fails rather than picking nothing.
     */
    private static void pick(Activity activity, int wheelId, String label) {
        LinearLayout rows = (LinearLayout) ((WheelView) activity.findViewById(wheelId)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(label)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /**
     * Returns the first non-empty label, which the tests use to see where a wheel's list starts
     * after another wheel has changed.
     */
    private static String first(Activity activity, int wheelId) {
        return labels(activity.findViewById(wheelId)).get(0);
    }

    /**
     * Drops the one-character unit suffix and parses the rest, so "12周" gives 12.
     */
    private static int number(String label) {
        return Integer.parseInt(label.substring(0, label.length() - 1));
    }

    /**
     * Waits until the account holds one lottery entry, then checks that its actionId is 2.
     */
    private void assertInfoFinishLottery(String phone) throws Exception {
        StubServer.Account account = server.account(phone);
        Backend.idleUntil(() -> account.lotteries.size() == 1);
        assertEquals(2, account.lotteries.get(0).getAsJsonObject().get("actionId").getAsLong());
    }

    @Test
    public void pregnantSavesTheDueDateFromTheWeekWheel() throws Exception {
        // Each test uses its own phone number, so stub accounts from different tests don't mix.
        GuideActivity guide = choose("13600000001", R.id.guide_pregnant);
        Intent intent = nextStarted();
        assertEquals(PregnantGuideActivity.class.getName(), intent.getComponent().getClassName());
        PregnantGuideActivity pregnant = Robolectric.buildActivity(PregnantGuideActivity.class, intent).setup().get();
        // The week wheel must offer 40 labelled rows.
        assertEquals(40, labels(pregnant.findViewById(R.id.month_wheel)).size());
        pick(pregnant, R.id.month_wheel, "12周");
        pregnant.findViewById(R.id.pregnant_Commit_Btn).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject user = server.account("13600000001").user;
        // State 1 is what the pregnant choice saves.
        assertEquals(1, user.get("state").getAsLong());
        // Picking week 12 leaves 40 - 12 = 28 weeks, so the stored birthday must be today plus 28
        // weeks. Only the first 10 characters, the yyyy-MM-dd part, are compared.
        assertEquals(LocalDate.now().plusWeeks(28).toString(), user.get("birthday").getAsString().substring(0, 10));
        assertInfoFinishLottery("13600000001");

        // Handing RESULT_OK back from the pregnant screen must make the guide finish itself.
        shadowOf(guide).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mommySavesSexAndTheBirthdayTheWheelsShow() throws Exception {
        choose("13600000002", R.id.guide_mommy);
        Intent intent = nextStarted();
        assertEquals(MomGuideActivity.class.getName(), intent.getComponent().getClassName());
        MomGuideActivity mom = Robolectric.buildActivity(MomGuideActivity.class, intent).setup().get();
        // Choosing the girl option is what later shows up as babyGendar 2.
        mom.findViewById(R.id.sex_girl_content).performClick();
        int lastYear = LocalDate.now().getYear() - 1;
        pick(mom, R.id.year_wheel, lastYear + "年");
        pick(mom, R.id.month_wheel, "11月");
        // With last year and November picked, the day list starts at 30, November's length, so
        // days are listed from the latest downward.
        assertEquals("30日", first(mom, R.id.date_wheel));
        // Switching to the year before last makes a full year available, so months start at 12 and
        // December's days start at 31.
        pick(mom, R.id.year_wheel, (lastYear - 1) + "年");
        assertEquals("12月", first(mom, R.id.month_wheel));
        assertEquals("31日", first(mom, R.id.date_wheel));
        // The real picks come after the checks; the stored birthday must be the 3rd of February
        // last year.
        pick(mom, R.id.year_wheel, lastYear + "年");
        pick(mom, R.id.month_wheel, "2月");
        pick(mom, R.id.date_wheel, "3日");
        mom.findViewById(R.id.mommy_Commit_Btn).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject user = server.account("13600000002").user;
        // State 2 is what the mommy choice saves.
        assertEquals(2, user.get("state").getAsLong());
        assertEquals(2, user.get("babyGendar").getAsLong());
        assertEquals(lastYear + "-02-03", user.get("birthday").getAsString().substring(0, 10));
        assertInfoFinishLottery("13600000002");
    }

    @Test
    public void currentYearDayListIsThePickedMonths() throws Exception {
        // Opened directly with Load_Launch instead of through the guide, so only the wheel limits
        // are under test.
        Intent intent = new Intent().putExtra(MomGuideActivity.kLoadActivity, MomGuideActivity.Load_Launch);
        Backend.session("13600000003", "nickName", "芝麻");
        MomGuideActivity mom = Robolectric.buildActivity(MomGuideActivity.class, intent).setup().get();
        pick(mom, R.id.month_wheel, "1月");
        LocalDate today = LocalDate.now();
        // In the current year, January is capped at today when it is the current month and
        // otherwise shows its full length; if today is in March, January starts at 31.
        int days = today.getMonthValue() == 1 ? today.getDayOfMonth() : YearMonth.of(today.getYear(), 1).lengthOfMonth();
        assertEquals(days + "日", first(mom, R.id.date_wheel));
        // Every month before the current one shows its full length.
        for (int month = 2; month < today.getMonthValue(); month++) {
            pick(mom, R.id.month_wheel, month + "月");
            assertEquals(YearMonth.of(today.getYear(), month).lengthOfMonth() + "日", first(mom, R.id.date_wheel));
        }
        // Leaving the current year and coming back must reset the months to the current month and
        // the days to today, even though February was picked while the earlier year was shown.
        pick(mom, R.id.year_wheel, (today.getYear() - 1) + "年");
        pick(mom, R.id.month_wheel, "2月");
        pick(mom, R.id.year_wheel, today.getYear() + "年");
        assertEquals(today.getMonthValue() + "月", first(mom, R.id.month_wheel));
        assertEquals(today.getDayOfMonth() + "日", first(mom, R.id.date_wheel));
    }

    @Test
    public void thirdChoiceSavesStateFour() throws Exception {
        // The third choice starts MainActivity with no wheel screen and stores state 4.
        choose("13600000004", R.id.guide_Into);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(4, server.account("13600000004").user.get("state").getAsLong());
        assertInfoFinishLottery("13600000004");
    }
}
