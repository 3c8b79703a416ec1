package com.tordetix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.android.Activity.Guide.GuideActivity;
import com.tordetix.android.Activity.Guide.PregnantGuideActivity;
import com.tordetix.android.Activity.Mine.ProfileActivity;
import com.tordetix.android.Activity.UpdateNickNameActivity;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
        Backend.signOut();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of the profile, runs the screen it opens, and hands its result back. */
    private static <T extends Activity> void edit(ProfileActivity profile, int row, Class<T> screen, Consumer<T> save) throws Exception {
        profile.findViewById(row).performClick();
        Intent intent = Backend.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("loadActivity", 0));
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        save.accept(opened);
        Backend.idleUntil(opened::isFinishing);
        shadowOf(profile).receiveResult(intent, shadowOf(opened).getResultCode(), null);
    }

    @Test
    public void profileShowsTheUserAndWhatHerScreensSave() throws Exception {
        Backend.session("15588000101", "nickName", "芝麻妈", "state", "1", "birthday", "2025-09-01 08:00:00");
        Backend.post(NetworkUrl.AddLotteryURL, "token", UserManager.getInstance(RuntimeEnvironment.getApplication()).getToken(), "actionId", "2");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Backend.idleUntil(() -> text(profile, R.id.profile_lottery).equals("20"));
        assertEquals("芝麻妈 怀孕中 预产期 2025年09月01日", text(profile, R.id.user_nickName) + " " + text(profile, R.id.user_state)
                + " " + text(profile, R.id.birthday_name) + " " + text(profile, R.id.user_birthday));

        edit(profile, R.id.profile_nickName, UpdateNickNameActivity.class, nick -> {
            ((EditText) nick.findViewById(R.id.update_edit)).setText("小芝麻");
            nick.getWindow().findViewById(R.id.title_commit).performClick();
        });
        assertEquals("小芝麻", text(profile, R.id.user_nickName));

        edit(profile, R.id.profile_birthday, PregnantGuideActivity.class, guide -> guide.findViewById(R.id.pregnant_Commit_Btn).performClick());
        String saved = server.account("15588000101").user.get("birthday").getAsString();
        assertEquals(saved.substring(0, 4) + "年" + saved.substring(5, 7) + "月" + saved.substring(8, 10) + "日", text(profile, R.id.user_birthday));

        edit(profile, R.id.profile_State, GuideActivity.class, guide -> guide.findViewById(R.id.guide_Into).performClick());
        assertEquals("未知", text(profile, R.id.user_state));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_birthday).getVisibility());
        assertEquals(4, server.account("15588000101").user.get("state").getAsLong());
    }

    /** The gallery: a picked picture's row gives its file path in "_data". */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void headImagePickedFromTheGalleryIsUploadedSavedAndShown() throws Exception {
        Backend.session("15588000102", "nickName", "头像妈妈", "state", "2");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_HeadImage).performClick();
        ArrayList<View> buttons = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, "从相册选择", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Intent pick = Backend.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));

        StubServer.Account account = server.account("15588000102");
        Backend.idleUntil(() -> account.user.has("img"));
        String url = account.user.get("img").getAsString();
        assertEquals(url, UserManager.getInstance(profile).getUser().getImg());
        Bitmap served;
        try (InputStream in = new URL(url).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        assertEquals("40x30", served.getWidth() + "x" + served.getHeight());
        ImageView head = profile.findViewById(R.id.user_head);
        Backend.idleUntil(() -> {
            // Picasso hands its finished loads over in batches, 200 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40;
        });
    }
}
