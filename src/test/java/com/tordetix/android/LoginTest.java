/*
 * Robolectric tests of the login screen in its login mode, driven against the stub server held in
 * `server`. Each test gets a fresh stub and a signed-out app from setUp, then types a phone and
 * password through `login`. Each then checks the outcome: which activity was started and with
 * which extras, which dialog or toast appeared, and what the stub and UserManager hold afterwards.
 * `login` only clicks and returns, so each test does its own waiting through nextStarted,
 * idleUntil or a sleep followed by a looper idle.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordetix.android.Activity.Guide.GuideActivity;
import com.tordetix.android.Activity.LoginActivity;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.Activity.UpdateNickNameActivity;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Handle on the stub backend, so tests can read the accounts that the app's requests created
     * or changed.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Order matters: the stub is obtained first and the app is then signed out, so no token
        // from an earlier test reaches the login screen and the empty-token check in the
        // wrong-password test holds.
        server = Backend.server();
        Backend.signOut();
    }

    private LoginActivity login(String phone, String password) {
        // LOGIN_MODE 1 puts the screen into the mode these tests exercise. Nothing is idled after
        // the click, so the network reply is still pending when this returns.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("LOGIN_MODE", 1)).setup().get();
        ((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void newPhoneSignsUpAndGoesToNickname() throws Exception {
        // A number the stub has never seen is accepted as a sign-up: the stub gains an account,
        // and the app goes to the nickname screen with Load_Login.
        login("13900000001", "pass1");
        Intent next = nextStarted();
        assertEquals(UpdateNickNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UpdateNickNameActivity.Load_Login, next.getIntExtra("loadActivity", 0));
        // The regId the stub stored for the new account must equal the one UserManager kept
        // locally, which shows the login reply was saved.
        assertEquals(server.account("13900000001").user.get("regId").getAsString(),
                UserManager.getInstance(RuntimeEnvironment.getApplication()).getUser().getRegId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // The account is created first with password "right" through the same login endpoint, so
        // the attempt below meets an existing user and gets the server's error message rather than
        // a sign-up.
        Backend.post(NetworkUrl.LoginURL, "phone", "13900000002", "password", "right");
        LoginActivity activity = login("13900000002", "wrong");
        // The error dialog appears only after the asynchronous reply, so the test polls for it
        // instead of asserting at once.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("密码错误", message.getText().toString());
        assertEquals(Color.BLACK, message.getCurrentTextColor());
        // The message's parent view carries the dialog body, whose background must be a plain
        // white ColorDrawable for this cast to succeed.
        assertEquals(Color.WHITE, ((ColorDrawable) ((View) message.getParent()).getBackground()).getColor());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the dialog is dismissed, nothing was started and no token was stored.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", UserManager.getInstance(activity).getToken());
    }

    @Test
    public void emptyFieldIsRefusedAndNothingSent() throws Exception {
        login("13900000003", "");
        // The sleep gives any background request time to reach the stub, and the looper idle then
        // runs queued callbacks. Without both, a null account below would not prove that nothing
        // was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(server.account("13900000003"));
    }

    @Test
    public void knownUserIsRoutedByState() throws Exception {
        // The account is set up through a session and then signed out, so the login below meets an
        // existing user carrying these fields; with state "4" it is routed to MainActivity.
        Backend.session("13900000004", "nickName", "阿花", "state", "4");
        Backend.signOut();
        login("13900000004", "secret");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Same path for a user without a state field, which is routed to GuideActivity with
        // Load_Login instead.
        Backend.session("13900000005", "nickName", "阿草");
        Backend.signOut();
        login("13900000005", "secret");
        Intent next = nextStarted();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GuideActivity.Load_Login, next.getIntExtra("loadActivity", 0));
    }
}
