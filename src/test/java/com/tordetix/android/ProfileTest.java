/*
 * Robolectric tests of the profile screen against the stub server. One test opens each editing
 * screen from a profile row, saves there, and feeds the result back with edit(). It then checks
 * both the profile's text and the server's account. The other tests change the head image: the
 * Gallery content provider answers both as a gallery and as the media store, and choose() taps a
 * button in the head-image dialog. uploaded() then reads back the size of the picture the server
 * stored. Together they cover a picked file path, a picked Uri with no path, and a camera photo
 * taken while the profile is recreated.
 */
package com.tordetix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set fresh by setUp for each test. Tests read accounts from it to see what the app sent.
     */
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
        // Every screen opened from the profile must be given loadActivity 4. Because 0 is the
        // default when the extra is absent, a missing extra fails here.
        assertEquals(4, intent.getIntExtra("loadActivity", 0));
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        save.accept(opened);
        Backend.idleUntil(opened::isFinishing);
        // The opened screen's result code is handed to the profile with no data intent.
        // isFinishing was the condition given to idleUntil, so the screen has already called
        // finish before its result code is read.
        shadowOf(profile).receiveResult(intent, shadowOf(opened).getResultCode(), null);
    }

    @Test
    public void profileShowsTheUserAndWhatHerScreensSave() throws Exception {
        Backend.session("15588000101", "nickName", "芝麻妈", "state", "1", "birthday", "2025-09-01 08:00:00");
        // One lottery with actionId 2 is posted before the profile opens, and the profile's total
        // of 20 comes from that entry.
        Backend.post(NetworkUrl.AddLotteryURL, "token", UserManager.getInstance(RuntimeEnvironment.getApplication()).getToken(), "actionId", "2");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Backend.idleUntil(() -> text(profile, R.id.profile_lottery).equals("20"));
        // Joins four fields with spaces: the nickname, the state, the birthday label and the due
        // date. The profile shows the due date as year年month月day日, built from the session's
        // birthday.
        assertEquals("芝麻妈 怀孕中 预产期 2025年09月01日", text(profile, R.id.user_nickName) + " " + text(profile, R.id.user_state)
                + " " + text(profile, R.id.birthday_name) + " " + text(profile, R.id.user_birthday));

        edit(profile, R.id.profile_nickName, UpdateNickNameActivity.class, nick -> {
            ((EditText) nick.findViewById(R.id.update_edit)).setText("小芝麻");
            nick.getWindow().findViewById(R.id.title_commit).performClick();
        });
        assertEquals("小芝麻", text(profile, R.id.user_nickName));

        // The pregnancy guide is committed without changes, and the profile must then show
        // whatever birthday the server saved.
        edit(profile, R.id.profile_birthday, PregnantGuideActivity.class, guide -> guide.findViewById(R.id.pregnant_Commit_Btn).performClick());
        String saved = server.account("15588000101").user.get("birthday").getAsString();
        // The saved value is reformatted by position: characters 0-4, 5-7 and 8-10 are the year,
        // month and day. For example, 2025-09-01 08:00:00 becomes 2025年09月01日.
        assertEquals(saved.substring(0, 4) + "年" + saved.substring(5, 7) + "月" + saved.substring(8, 10) + "日", text(profile, R.id.user_birthday));

        edit(profile, R.id.profile_State, GuideActivity.class, guide -> guide.findViewById(R.id.guide_Into).performClick());
        // Passing through the general guide without a choice must leave the server with state 4,
        // the profile showing the unknown state, and the birthday row hidden.
        assertEquals("未知", text(profile, R.id.user_state));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_birthday).getVisibility());
        assertEquals(4, server.account("15588000101").user.get("state").getAsLong());
    }

    /**
     * The gallery: a picked picture's row gives its file path in "_data" (or null). As the media
     * store, its scan of a camera's file gives the file's Uri.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. Tests set it before registering
         * the provider, and every query returns it, null included.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row is the same for any Uri, projection or selection: a single _data column
            // holding path.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // arg is taken as a file path and returned as a file Uri, whichever method is named.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not served: insert gives no Uri, and delete and update change no rows.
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
        // A 40 by 30 PNG is written to the cache dir so the provider's _data path points at a real
        // file.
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
        // The button is found by its label among the dialog's views, and the first match is
        // clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, "从相册选择", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Intent pick = Backend.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is RESULT_OK with a gallery Uri, whose query yields the file path
        // set above.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));

        StubServer.Account account = server.account("15588000102");
        Backend.idleUntil(() -> account.user.has("img"));
        String url = account.user.get("img").getAsString();
        // The stored URL must match the one UserManager keeps locally, and decoding the picture
        // from the server must give the original 40x30 size.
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
            // Passes once the head view shows a bitmap 40 pixels wide.
            return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40;
        });
    }

    /** Writes a PNG picture of the size given. */
    static File picture(File file, int width, int height) throws Exception {
        // mkdirs lets the file be written into a folder that does not exist yet, such as the
        // parent of a camera output path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the head image and the dialog's button, and returns the intent that started. */
    private static Intent choose(ProfileActivity profile, String button) throws Exception {
        profile.findViewById(R.id.profile_HeadImage).performClick();
        ArrayList<View> buttons = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label. The first match is
        // clicked, and the next started intent is returned.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, button, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        return Backend.nextStarted();
    }

    /** The size of the head image the server keeps for the phone, once one is uploaded. */
    private String uploaded(String phone) throws Exception {
        StubServer.Account account = server.account(phone);
        // The account's img is the condition given to idleUntil, and that URL is then downloaded.
        // For example, a 24 by 18 upload returns 24x18.
        Backend.idleUntil(() -> account.user.has("img"));
        try (InputStream in = new URL(account.user.get("img").getAsString()).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            return served.getWidth() + "x" + served.getHeight();
        }
    }

    /** A camera app takes the capture intent. */
    static void camera() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The camera feature plus a resolve entry for ACTION_IMAGE_CAPTURE lets that intent
        // resolve to the camera.Capture activity.
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        packageManager.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Gallery is also registered under the media store authority, so its call method answers
        // with the captured file's Uri.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Native graphics, as on a device, where no file path decodes to no picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headImagePickedWithoutAFilePathIsReadFromItsUri() throws Exception {
        Backend.session("15588000103", "nickName", "头像妈妈", "state", "2");
        // A null path makes the _data column null, so the app has to read the picture from the Uri
        // itself.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        File picture = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cloud.png"), 24, 18);
        Uri uri = Uri.parse("content://gallery/2");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(picture.toPath())));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Intent pick = choose(profile, "从相册选择");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("24x18", uploaded("15588000103"));
    }

    @Test
    public void photoTakenWhileTheProfileIsRecreatedIsUploaded() throws Exception {
        Backend.session("15588000104", "nickName", "拍照妈妈", "state", "2");
        camera();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        // The label is matched with its two spaces.
        Intent capture = choose(controller.get(), "拍  照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The system recreates the profile while the camera app is in front.
        controller.recreate();
        // The output Uri comes from the capture intent started before recreation. The photo is
        // written there only after recreate, and the result with no data goes to the new instance.
        // The 32x24 upload then shows the recreated profile still knew where the photo was.
        picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 32, 24);
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("32x24", uploaded("15588000104"));
    }
}
