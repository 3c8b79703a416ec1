/*
 * Robolectric tests of the settings screen: each one opens MineSettingActivity for a signed-in
 * session and follows what its entries start. The open helper clicks an entry, takes the intent
 * the click started from Backend.nextStarted, checks that it targets the expected screen and runs
 * that screen with it. One test goes through the nickname, suggestion and about screens, sending a
 * suggestion on the way. The other logs out and checks both the stored account data and where the
 * next app start leads.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.signOut();
    }

    /** Taps the settings entry and starts the screen it opens. */
    private static <T extends Activity> T open(MineSettingActivity settings, int entry, Class<T> screen) throws Exception {
        settings.findViewById(entry).performClick();
        Intent intent = Backend.nextStarted();
        // Fails at once if the click started some screen other than the one the test goes on to
        // use.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void nicknameSuggestionAndAboutOpenFromSettingsAndASentSuggestionIsConfirmed() throws Exception {
        Backend.session("15588000601", "nickName", "设置妈妈", "state", "1");
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();

        UpdateNickNameActivity nick = open(settings, R.id.setting_nickName, UpdateNickNameActivity.class);
        // The nickname screen, when opened from settings, shows its back button in the title bar.
        assertEquals(View.VISIBLE, nick.getWindow().findViewById(R.id.title_back).getVisibility());

        CheeseCommentActivity suggestion = open(settings, R.id.setting_suggestion, CheeseCommentActivity.class);
        ((EditText) suggestion.findViewById(R.id.comment_Content_ET)).setText("希望多一些育儿课");
        suggestion.getWindow().findViewById(R.id.title_commit).performClick();
        Backend.idleUntil(suggestion::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(suggestion).getResultCode());
        // Robolectric does not route the finished screen's result back to settings by itself, so
        // it is handed over here; settings answers it with the 提交成功 dialog.
        shadowOf(settings).receiveResult(suggestion.getIntent(), Activity.RESULT_OK, null);
        assertEquals("提交成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        AboutActivity about = open(settings, R.id.setting_about, AboutActivity.class);
        assertEquals("版本:   V1.0(1)", ((TextView) about.findViewById(R.id.about_version_name)).getText().toString());
        // Opening the sub-screens leaves the settings screen running.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void logoutEndsAtTheLoginAndSoDoesTheNextStart() throws Exception {
        Backend.session("15588000602", "nickName", "退出妈妈", "state", "1");
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        Intent login = Backend.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking keeps only the CLEAR_TASK bit, so the check passes whatever other flags the
        // intent also carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(settings.isFinishing());
        UserManager userManager = UserManager.getInstance(RuntimeEnvironment.getApplication());
        // Logout is expected to store empty strings under the token and user keys, not remove
        // them; a removed key would read as the null default and fail here.
        assertEquals("", userManager.sharedPreferences.getString(UserManager.kToken, null));
        assertEquals("", userManager.sharedPreferences.getString(UserManager.userSp, null));
        // The in-memory user is reset as well, with no nickname.
        assertNull(userManager.getUser().getNickName());

        // Marks the first run as done so the launch screen takes its later-run path, which with
        // the account signed out is expected to open the login screen.
        Constants.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IsFirstAPPRun_1", false).commit();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());
    }
}
