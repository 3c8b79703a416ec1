/*
 * Runs the app's start as a JUnit test that checks nothing and only reports. It asks the package
 * manager for the launcher intent, so the screen run is the one the manifest names, not a fixed
 * class. After the waits it walks the window's view tree depth-first to print visible texts, then
 * draws the decor view into a bitmap and writes it out as a PNG. NATIVE graphics mode makes that
 * drawing produce real pixels.
 */
package com.tordetix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the test run): brings up the server stand-in, launches the app as the
 * launcher does, lets the launch screen's timer run, then prints the texts on the screen and
 * saves a picture of it to target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.server();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // The real sleep gives work timed by the wall clock on other threads time to run; idleFor
        // then moves the main looper's virtual clock on 3 seconds so posted and delayed messages
        // are handled.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getSimpleName() + ", server stand-in at " + System.getProperty("tordetix.host"));
        printTexts(decor);
        // createBitmap throws if the decor has zero width or height, that is, if it was never laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    private static void printTexts(View view) {
        // A text is printed only if it is nonempty, the view and all its ancestors are visible,
        // and some part of it lies on screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
