/*
 * A single end-to-end test follows a new user from the launch screen's pages through login,
 * nickname and guide to the home screen. Each step clicks a button and hands the intent it
 * started, taken from Backend.nextStarted, to run, which checks the target class and builds that
 * screen with the intent as the system would. Waits go through idleUntil, which polls a condition,
 * because page visibility and the home banner change only after looper time passes. At the end it
 * checks the menu texts and that the banner has items.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.tordetix.android.Activity.Guide.GuideActivity;
import com.tordetix.android.Activity.LaunchActivity;
import com.tordetix.android.Activity.LoginActivity;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.Activity.UpdateNickNameActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WholeAppTest {

    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.signOut();
    }

    /** Runs the screen the intent opens, as the system would, and returns it. */
    private static <T extends Activity> T run(Intent intent, Class<T> screen) {
        // Fails at once if a click led to some screen other than the one the walk expects next.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aNewUserGoesFromTheStartToHome() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View pages = launch.findViewById(R.id.luachScorllPages);
        idleUntil(() -> {
            // Each poll moves the main looper on 200 ms of virtual time, so the launch screen's
            // delayed work runs until the page screen turns visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return pages.getVisibility() == View.VISIBLE;
        });
        ((ViewPager) launch.findViewById(R.id.ScrollPages_ViewPager)).setCurrentItem(2);
        // After moving to the third page (index 2), one second of looper time lets the pager
        // settle before the enter button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launch.findViewById(R.id.into_Btn).performClick();

        LoginActivity login = run(nextStarted(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText("15300000041");
        ((EditText) login.findViewById(R.id.login_password)).setText("pass41");
        login.findViewById(R.id.login_btn).performClick();

        // After login the next screen is expected to be the nickname screen, and after that the
        // guide.
        UpdateNickNameActivity nick = run(nextStarted(), UpdateNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.update_edit)).setText("新妈妈");
        nick.getWindow().findViewById(R.id.title_commit).performClick();

        run(nextStarted(), GuideActivity.class).findViewById(R.id.guide_Into).performClick();
        MainActivity home = run(nextStarted(), MainActivity.class);
        View menu = home.findViewById(R.id.main_menu);
        // The menu is expected to show the nickname just entered and 未知 as the user type; the two
        // are joined with a space for one comparison.
        assertEquals("新妈妈 未知", ((TextView) menu.findViewById(R.id.menu_nickname)).getText() + " "
                + ((TextView) menu.findViewById(R.id.menu_userType)).getText());
        // The home banner fills later, so the test waits until it holds at least one item.
        idleUntil(() -> ((Gallery) home.findViewById(R.id.home_TopGallery)).getCount() > 0);
    }
}
