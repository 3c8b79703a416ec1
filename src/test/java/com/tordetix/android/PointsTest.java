/*
 * Checks the points flow end to end. Lottery entries posted through AddLotteryRequest reach the
 * stub server's account, and the profile screen shows their total. Its points row then opens
 * PointActivity, whose list groups the entries by action. Finally, LotteryManager's stored log
 * must be readable by a fresh manager. Each step waits on the one before it, because the screens
 * read what the server and the preferences already hold.
 */
package com.tordetix.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.android.Activity.Mine.PointActivity;
import com.tordetix.android.Activity.Mine.ProfileActivity;
import com.tordetix.android.Models.Lottery.LotteryManager;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.AddLotteryRequest;
import com.tordetix.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /** The row's action, its reward and the points earned by it. */
    private static String row(ListView list, int position) {
        // getView with no view to recycle builds a fresh row for any position, visible or not, so
        // rows are read without scrolling the list.
        View row = list.getAdapter().getView(position, null, list);
        String text = "";
        for (int id : new int[] {R.id.lottery_name, R.id.lottery_score, R.id.lottery_reward}) {
            text += " " + ((TextView) row.findViewById(id)).getText();
        }
        // trim drops the leading space added before the first text. An empty last text leaves only
        // a trailing space, which trim also removes.
        return text.trim();
    }

    @Test
    public void pointsShowTheTotalAndWhatEachActionEarned() throws Exception {
        StubServer server = Backend.server();
        Backend.signOut();
        Backend.session("15588000301", "nickName", "积分妈妈", "state", "1");
        StubServer.Account account = server.account("15588000301");
        String token = UserManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        AddLotteryRequest lottery = new AddLotteryRequest(RuntimeEnvironment.getApplication());
        // addLoginLottery is called twice and addInfoFinishLottery once. The server's count of 3
        // is the condition given to idleUntil, so all three entries have landed before any screen
        // opens.
        lottery.addLoginLottery(token);
        lottery.addLoginLottery(token);
        lottery.addInfoFinishLottery(token);
        Backend.idleUntil(() -> account.lotteries.size() == 3);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView total = profile.findViewById(R.id.profile_lottery);
        // The total of 30 equals the last column of the rows checked below: 10 for the login row
        // plus 20 for the info row.
        Backend.idleUntil(() -> total.getText().toString().equals("30"));
        profile.findViewById(R.id.profile_Point).performClick();
        PointActivity points = Robolectric.buildActivity(PointActivity.class, Backend.nextStarted()).setup().get();
        assertEquals("30", ((TextView) points.findViewById(R.id.point_total)).getText().toString());
        ListView list = points.findViewById(R.id.point_ListView);
        Backend.idleUntil(() -> list.getAdapter().getCount() == 3 && row(list, 0).equals("每日登录 +5 +10"));
        assertEquals("完善资料 +20 +20", row(list, 1));
        // This row's reward text is empty: " 完成测试 +10 " trims to the expected string, whereas an
        // empty middle text would leave two spaces inside it.
        assertEquals("完成测试 +10", row(list, 2));

        // The log kept by LotteryManager is read back after a restart (a fresh manager on the same
        // preferences).
        LotteryManager restarted = new LotteryManager();
        // The singleton's preferences field is assigned directly, so the new manager reads the
        // same store the app wrote.
        restarted.sharedPreferences = LotteryManager.getInstance(points).sharedPreferences;
        assertEquals(3, restarted.getLotteries().size());
        // Index 2 is the third entry added, the info-finish one with score 20, so the log keeps
        // the order in which entries were added.
        assertEquals(20, restarted.getLotteries().get(2).getScore());
    }
}
