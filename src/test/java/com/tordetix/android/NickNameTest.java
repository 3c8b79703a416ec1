package com.tordetix.android;

import static com.tordetix.android.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tordetix.android.Activity.Guide.GuideActivity;
import com.tordetix.android.Activity.Guide.MomGuideActivity;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.Activity.UpdateNickNameActivity;
import com.tordetix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NickNameTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
        Backend.signOut();
    }

    private UpdateNickNameActivity open(int load) {
        Intent intent = new Intent().putExtra(UpdateNickNameActivity.kLoadActivity, load);
        return Robolectric.buildActivity(UpdateNickNameActivity.class, intent).setup().get();
    }

    private static void save(UpdateNickNameActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.update_edit)).setText(name);
        activity.getWindow().findViewById(R.id.title_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shortAndForbiddenNamesAreRefused() throws Exception {
        Backend.session("13700000001");
        UpdateNickNameActivity activity = open(UpdateNickNameActivity.Load_Login);
        save(activity, "a");
        assertEquals("昵称太短", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"ab@c", "宝宝\uD83D\uDE00", "ab\u0007", "小（芝）"}) {
            save(activity, name);
            assertEquals(name, "昵称不符合规则", ShadowToast.getTextOfLatestToast());
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", server.account("13700000001").user.get("nickName").getAsString());
    }

    @Test
    public void goodNameIsSavedAndTheStateGuideOpens() throws Exception {
        Backend.session("13700000002");
        save(open(UpdateNickNameActivity.Load_Login), "小芝麻 2");
        Intent next = nextStarted();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GuideActivity.Load_UpdateNickName, next.getIntExtra("loadActivity", 0));
        assertEquals("小芝麻 2", server.account("13700000002").user.get("nickName").getAsString());
    }

    @Test
    public void mommyWithoutBirthdayGoesOnThroughTheBirthdayGuide() throws Exception {
        Backend.session("13700000003", "state", "2");
        save(open(UpdateNickNameActivity.Load_Launch), "豆豆妈");
        Intent next = nextStarted();
        assertEquals(MomGuideActivity.class.getName(), next.getComponent().getClassName());

        MomGuideActivity mom = Robolectric.buildActivity(MomGuideActivity.class, next).setup().get();
        mom.findViewById(R.id.mommy_Commit_Btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, server.account("13700000003").user.get("state").getAsLong());
    }
}
