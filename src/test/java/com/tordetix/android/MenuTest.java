/*
 * Robolectric tests of the main screen's three tabs and of its slide-out menu, whose header shows
 * the user, points and unread badges. Most tests open MainActivity through HomeTest.home. Other
 * data is seeded with Backend.post calls made as one user or another by switching sessions and
 * keeping their tokens. Because loading is asynchronous, assertions on the menu wait through
 * idleUntil. Child screens are built by hand from the intents the menu started, and their results
 * are handed back through receiveResult, so the order of build, act, and deliver the result
 * follows the app's own navigation.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.token;
import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.HomeTest.home;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.android.Activity.Cheese.CheeseDetailActivity;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.Activity.Mine.MessageActivity;
import com.tordetix.android.Activity.Mine.MineCollectActivity;
import com.tordetix.android.Activity.Mine.MineQuestionActivity;
import com.tordetix.android.Activity.Mine.MineSettingActivity;
import com.tordetix.android.Activity.Mine.ProfileActivity;
import com.tordetix.android.Activity.UpdateNickNameActivity;
import com.tordetix.android.Models.Lottery.LotteryManager;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * TABS, TITLES and CONTENTS are parallel: index i gives tab i's button, title bar and content
     * area, and the tests rely on that shared order.
     */
    private static final int[] TABS = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3};
    private static final int[] TITLES = {R.id.main_title_1, R.id.main_title_2, R.id.main_title_3};
    private static final int[] CONTENTS = {R.id.main_content_1, R.id.main_content_2, R.id.main_content_3};

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
        Backend.signOut();
    }


    /**
     * A view that is not VISIBLE reads as "", so a hidden badge and an empty one compare alike.
     */
    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The unread badges of the menu and of the three titles. */
    private static String badges(MainActivity home) {
        // Menu badge first, then the three title badges in TITLES order, joined by "/". Four
        // visible counts of 13 therefore give "13/13/13/13".
        String badges = text(home.findViewById(R.id.main_menu), R.id.menu_msg_count);
        for (int title : TITLES) {
            badges += "/" + text(home.findViewById(title), R.id.title_user_msg_count);
        }
        return badges;
    }

    @Test
    public void eachTabShowsItsOwnPartsAndItsTitleIconOpensAndClosesTheMenu() throws Exception {
        MainActivity home = home("15300000031", "nickName", "菜单一", "state", "1");
        View menu = home.findViewById(R.id.main_menu);
        // The menu starts hidden until a title icon is tapped.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        for (int tab = 2; tab >= 0; tab--) {
            home.findViewById(TABS[tab]).performClick();
            for (int i = 0; i < TABS.length; i++) {
                // For each clicked tab, only that index is selected and only its title and content
                // are shown; the other two must be false.
                assertEquals(i == tab, home.findViewById(TABS[i]).isSelected());
                assertEquals(i == tab, home.findViewById(TITLES[i]).isShown());
                assertEquals(i == tab, home.findViewById(CONTENTS[i]).isShown());
            }
            View icon = home.findViewById(TITLES[tab]).findViewById(R.id.title_user_icon);
            // Two taps on the same title's icon open the menu and then close it again, checked for
            // every tab.
            icon.performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            icon.performClick();
            assertEquals(View.INVISIBLE, menu.getVisibility());
        }
    }

    @Test
    public void headerShowsTheUserAndEachEntryOpensItsScreen() throws Exception {
        Backend.session("15300000033", "nickName", "回帖人");
        // The token of the first session is kept as `other`. The session opened below replaces
        // what token() returns, so `other` is how this user keeps posting.
        String other = token();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 PNG is uploaded. Its width of 40 later tells the loaded header image apart
        // from any placeholder.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String img = Backend.post(NetworkUrl.UploadImgURL, "token", other, "fileType", "png", "usedBy", "1",
                "content", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).get("fileName").getAsString();
        // The menu's user is created with the uploaded file's name as its image.
        Backend.session("15300000032", "nickName", "菜单二", "state", "1", "img", img);
        String mine = Backend.post(NetworkUrl.AddCommentURL, "token", token(), "commentIdType", "1", "commentId", "12",
                "lessonId", "12", "content", "求回复").getAsJsonObject("data").get("id").getAsString();
        // commentIdType 2 with commentId `mine` makes this a reply from `other` to the user's
        // comment on lesson 12.
        Backend.post(NetworkUrl.AddCommentURL, "token", other, "commentIdType", "2", "commentId", mine, "lessonId", "12", "content", "回复你");
        Backend.post(NetworkUrl.AddLotteryURL, "token", token(), "actionId", "2");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = home.findViewById(R.id.main_menu);
        // The baseline in the next test is 12 per badge, so the single reply posted above raises
        // each to 13. One award with actionId 2 shows here as 20 points.
        idleUntil(() -> text(menu, R.id.menu_userLottery).equals("20积分") && badges(home).equals("13/13/13/13"));
        // Nickname and the label shown for this user's state 1, read together.
        assertEquals("菜单二 怀孕中", text(menu, R.id.menu_nickname) + " " + text(menu, R.id.menu_userType));
        ImageView head = menu.findViewById(R.id.menu_headimage);
        // The image arrives late, so each poll first advances the main looper by 200 ms to run
        // delayed posts, then checks for a 40-pixel-wide bitmap.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40;
        });

        int[] entries = {R.id.menu_Profile, R.id.menu_message, R.id.menu_qustion, R.id.menu_Collect, R.id.menu_Setting};
        Class<?>[] screens = {ProfileActivity.class, MessageActivity.class, MineQuestionActivity.class, MineCollectActivity.class,
                MineSettingActivity.class};
        // codes holds the request code each entry must start its screen with, in the same order as
        // entries and screens.
        int[] codes = {ProfileActivity.RequestCode, MessageActivity.RequestCode, MineQuestionActivity.RequestCode,
                MineCollectActivity.RequestCode, 575};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            // Each click must have started an activity for result, or `started` is null and the
            // lines below fail.
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(codes[i], started.requestCode);
        }
    }

    @Test
    public void comingBackFromTheProfileOrTheMessagesShowsWhatChanged() throws Exception {
        MainActivity home = home("15300000034", "nickName", "旧昵称", "state", "1");
        View menu = home.findViewById(R.id.main_menu);
        // 12 unread per badge is this user's starting point; the later steps must bring it down.
        idleUntil(() -> badges(home).equals("12/12/12/12"));
        // The award is posted after the menu has loaded, so the menu keeps showing the old total
        // until a result from a child screen makes it refresh.
        Backend.post(NetworkUrl.AddLotteryURL, "token", token(), "actionId", "2");

        menu.findViewById(R.id.menu_Profile).performClick();
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        // Robolectric does not run started activities, so the profile is built from the exact
        // intent the menu sent, and the same holds for the screens below.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        profile.findViewById(R.id.profile_nickName).performClick();
        Intent edit = Backend.nextStarted();
        UpdateNickNameActivity nick = Robolectric.buildActivity(UpdateNickNameActivity.class, edit).setup().get();
        ((EditText) nick.findViewById(R.id.update_edit)).setText("新昵称");
        nick.getWindow().findViewById(R.id.title_commit).performClick();
        idleUntil(nick::isFinishing);
        // The nickname screen's result code is passed back to the profile by hand, in the order
        // the real screens would finish.
        shadowOf(profile).receiveResult(edit, shadowOf(nick).getResultCode(), null);
        // Waits until the app's lottery total reaches 20 before the profile result reaches home,
        // so the refreshed menu shows 20 points next to the new nickname.
        idleUntil(() -> LotteryManager.getInstance(profile).getTotalLottery() == 20);
        shadowOf(home).receiveResult(opened, shadowOf(profile).getResultCode(), null);
        assertEquals("新昵称 20积分", text(menu, R.id.menu_nickname) + " " + text(menu, R.id.menu_userLottery));

        menu.findViewById(R.id.menu_message).performClick();
        opened = shadowOf(home).getNextStartedActivityForResult().intent;
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, opened).setup().get();
        // Opening the message screen loads the 12 system messages into its system list.
        idleUntil(() -> ((ListView) messages.findViewById(R.id.message_System_ListView)).getCount() == 12);
        messages.getTabHost().setCurrentTab(1);
        // Switching to the second tab makes the message screen set RESULT_OK, which home needs in
        // order to refresh its badges.
        idleUntil(() -> shadowOf(messages).getResultCode() == Activity.RESULT_OK);
        // A test finished in a lesson opened from there gives points.
        CheeseDetailActivity lesson = LessonDetailTest.open(1);
        lesson.findViewById(R.id.test_Start_Btn).performClick();
        LessonDetailTest.answer(lesson.findViewById(R.id.test_question_Gallery), 0);
        LessonDetailTest.answer(lesson.findViewById(R.id.test_question_Gallery), 2);
        // The finished test takes the stub account from 20 to 30 points and sets the
        // LotteryManager change flag that home reads on return.
        idleUntil(() -> server.account("15300000034").totalScore == 30 && LotteryManager.getInstance(home).isLotteryChanged());
        shadowOf(home).receiveResult(opened, shadowOf(messages).getResultCode(), null);
        // Once the message result is delivered, the badges fall from 12 to 2 and the menu shows
        // the 30 points.
        idleUntil(() -> badges(home).equals("2/2/2/2") && text(menu, R.id.menu_userLottery).equals("30积分"));
    }
}
