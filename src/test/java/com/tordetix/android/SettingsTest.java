package com.tordetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordetix.android.Activity.Cheese.CheeseCommentActivity;
import com.tordetix.android.Activity.LaunchActivity;
import com.tordetix.android.Activity.LoginActivity;
import com.tordetix.android.Activity.Mine.AboutActivity;
import com.tordetix.android.Activity.Mine.MineSettingActivity;
import com.tordetix.android.Activity.UpdateNickNameActivity;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.Utils.Constants;
import com.tordetix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
        Backend.signOut();
    }

    /** Taps the settings entry and starts the screen it opens. */
    private static <T extends Activity> T open(MineSettingActivity settings, int entry, Class<T> screen) throws Exception {
        settings.findViewById(entry).performClick();
        Intent intent = Backend.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void nicknameSuggestionAndAboutOpenFromSettings() throws Exception {
        Backend.session("15588000601", "nickName", "设置妈妈", "state", "1");
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();

        UpdateNickNameActivity nick = open(settings, R.id.setting_nickName, UpdateNickNameActivity.class);
        assertEquals(View.VISIBLE, nick.getWindow().findViewById(R.id.title_back).getVisibility());
        ((EditText) nick.findViewById(R.id.update_edit)).setText("新名字");
        nick.getWindow().findViewById(R.id.title_commit).performClick();
        Backend.idleUntil(nick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        assertNull(shadowOf(nick).getNextStartedActivity());
        assertEquals("新名字", server.account("15588000601").user.get("nickName").getAsString());

        CheeseCommentActivity suggestion = open(settings, R.id.setting_suggestion, CheeseCommentActivity.class);
        suggestion.getWindow().findViewById(R.id.title_commit).performClick();
        assertEquals(View.VISIBLE, suggestion.findViewById(R.id.no_Content_Dialog).getVisibility());
        assertFalse(suggestion.isFinishing());
        ((EditText) suggestion.findViewById(R.id.comment_Content_ET)).setText("希望多一些育儿课");
        suggestion.getWindow().findViewById(R.id.title_commit).performClick();
        Backend.idleUntil(suggestion::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(suggestion).getResultCode());

        AboutActivity about = open(settings, R.id.setting_about, AboutActivity.class);
        assertEquals("版本:   V1.0(1)", ((TextView) about.findViewById(R.id.about_version_name)).getText().toString());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void logoutEndsAtTheLoginAndSoDoesTheNextStart() throws Exception {
        Backend.session("15588000602", "nickName", "退出妈妈", "state", "1");
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        Intent login = Backend.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(settings.isFinishing());
        UserManager userManager = UserManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", userManager.sharedPreferences.getString(UserManager.kToken, null));
        assertEquals("", userManager.sharedPreferences.getString(UserManager.userSp, null));
        assertNull(userManager.getUser().getNickName());

        Constants.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IsFirstAPPRun_1", false).commit();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());
    }
}
