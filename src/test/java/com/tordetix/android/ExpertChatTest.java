/*
 * Robolectric tests of the expert chat screen against the shared stub server. Each test signs in
 * with its own phone number and opens CheeseContactActivity with a lesson and an expert. It then
 * drives the screen as a user would: sending text with the keyboard's send key, scrolling to the
 * top for older messages, or choosing a picture through the dialog, the gallery or the camera.
 * Results are checked both on the server, by posting straight to the consultation detail endpoint,
 * and in the rows the list's adapter draws. A listener records the URL of every request queued
 * during a test.
 */
package com.tordetix.android;

import static com.tordetix.android.Backend.token;
import static com.tordetix.android.Backend.answered;
import static com.tordetix.android.Backend.idleUntil;
import static com.tordetix.android.Backend.queue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.tordetix.android.Activity.Mine.CheeseContactActivity;
import com.tordetix.android.NetWork.NetworkUrl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExpertChatTest {
    /**
     * The lesson and expert that every test talks about; messages() asks the server for this
     * lesson only.
     */
    private static final long LESSON = 7;
    private static final long EXPERT = 1;

    /** The URLs of the requests this test's screens sent. */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Records at REQUEST_QUEUED, so a request counts as sent even if it later fails or is never
     * answered.
     */
    private final RequestQueue.RequestEventListener recorder = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            sent.add(request.getUrl());
        }
    };

    @Before
    public void setUp() throws Exception {
        Backend.server();
        // Sits beside Backend's pending tracker on the same shared queue; without the removal in
        // tearDown, listeners from earlier tests would keep filling their own lists.
        queue().addRequestEventListener(recorder);
    }

    @After
    public void tearDown() {
        queue().removeRequestEventListener(recorder);
    }


    /** Opens the chat as the lesson screen does. */
    private static ActivityController<CheeseContactActivity> start() throws Exception {
        // The screen takes the lesson id, the expert id and the expert name, which the first test
        // finds as the title.
        Intent intent = new Intent().putExtra(CheeseContactActivity.INTENT_LESSONID, LESSON)
                .putExtra(CheeseContactActivity.INTENT_EXPERTID, EXPERT)
                .putExtra(CheeseContactActivity.INTENT_EXPERTNAME, "王丽");
        // setup() runs create, start and resume; answered() then waits for the requests the screen
        // sends on opening, so tests begin with a loaded list.
        ActivityController<CheeseContactActivity> controller = Robolectric.buildActivity(CheeseContactActivity.class, intent).setup();
        answered();
        return controller;
    }

    private CheeseContactActivity open() throws Exception {
        return start().get();
    }

    /** Types the text and sends it with the keyboard's send key. */
    private void say(Activity activity, String text) throws Exception {
        EditText edit = activity.findViewById(R.id.contact_Edit);
        edit.requestFocus();
        // Focus is not moved by the requestFocus call alone here, so the activity's current focus
        // is also set by hand.
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The field must be empty after the send action in every case, including blank text that
        // is never sent.
        assertEquals("", edit.getText().toString());
        // Waits for the send and any reload it starts before the caller checks the server or the
        // rows.
        answered();
    }

    /** The conversation on the server, newest first. */
    private static JsonArray messages() throws Exception {
        // A page size of 100 from index 0 fetches these short conversations in one page.
        return Backend.post(NetworkUrl.QueryConsulationDetail, "token", token(), "lessonId", "" + LESSON,
                "pageSize", "100", "startIndex", "0").getAsJsonObject("data").getAsJsonArray("cdList");
    }

    private static String content(JsonArray messages, int i) throws Exception {
        // The stored content is decoded as URL-encoded UTF-8 before it is compared with the typed
        // text.
        return URLDecoder.decode(messages.get(i).getAsJsonObject().get("content").getAsString(), "UTF-8");
    }

    /** Row i (oldest first) as the list draws it. */
    private static View row(Activity activity, int i) {
        ListView list = activity.findViewById(R.id.message_ListView);
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowText(Activity activity, int i) {
        return ((TextView) row(activity, i).findViewById(R.id.item_mine_msg_TV)).getText().toString();
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.message_ListView)).getCount();
    }

    @Test
    public void questionOpensTheConsultationAndFollowUpsJoinIt() throws Exception {
        Backend.session("15208000001", "nickName", "提问者");
        CheeseContactActivity activity = open();
        assertEquals("王丽", ((TextView) activity.getWindow().findViewById(R.id.title_label)).getText().toString());

        // The + and % check that the row shows the text exactly as typed, with no encoding left in
        // it and none lost from it.
        say(activity, "1+1=2 对吗? 50%的人不知道");
        assertEquals(1, messages().size());
        assertEquals(1, rows(activity));
        assertEquals("1+1=2 对吗? 50%的人不知道", rowText(activity, 0));

        say(activity, "还有一个问题");
        JsonArray messages = messages();
        assertEquals(2, messages.size());
        // The server returns newest first, so the follow-up is at index 0 there, while the list is
        // oldest first, so it is row 1.
        assertEquals("还有一个问题", content(messages, 0));
        assertEquals("还有一个问题", rowText(activity, 1));
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        Backend.session("15208000002", "nickName", "提问者");
        CheeseContactActivity activity = open();
        // Cleared after opening so the requests of the first load are not counted.
        sent.clear();
        // Spaces only: no request is queued and no row is added.
        say(activity, "   ");
        assertTrue(sent.isEmpty());
        assertEquals(0, rows(activity));
    }

    @Test
    public void earlierMessagesLoadAtTheTop() throws Exception {
        Backend.session("15208000003", "nickName", "提问者");
        // Puts twelve messages straight onto the server: the opening question 消息1 and eleven user
        // follow-ups, 消息2 to 消息12.
        Backend.post(NetworkUrl.AddConsulation, "token", token(), "lessonId", "" + LESSON, "expertId", "" + EXPERT, "content", "消息1", "url", "");
        for (int i = 2; i <= 12; i++) {
            Backend.post(NetworkUrl.FollowConsulation, "token", token(), "lessonId", "" + LESSON, "expertId", "" + EXPERT,
                    "content", "消息" + i, "url", "", "fromUser", "true");
        }
        CheeseContactActivity activity = open();
        // The first page holds the newest ten, 消息3 to 消息12, drawn oldest first.
        assertEquals(10, rows(activity));
        assertEquals("消息3", rowText(activity, 0));
        assertEquals("消息12", rowText(activity, 9));

        ListView list = activity.findViewById(R.id.message_ListView);
        // Scrolling to the first row loads the earlier page; the two left over, 消息1 and 消息2, go
        // above the others, making 10 + 2 = 12 rows.
        list.setSelection(0);
        idleUntil(() -> rows(activity) == 12);
        assertEquals("消息1", rowText(activity, 0));
    }

    @Test
    public void aRecycledExpertRowShowsOnlyItsOwnTextOrPicture() throws Exception {
        Backend.session("15208000005", "nickName", "提问者");
        Backend.post(NetworkUrl.AddConsulation, "token", token(), "lessonId", "" + LESSON, "expertId", "" + EXPERT, "content", "问题", "url", "");
        // After the question come two expert replies, a picture with no text and then text with no
        // picture, so row 1 is the picture and row 2 is the text.
        for (String[] reply : new String[][] {{"", NetworkUrl.HOST + "/zsmm/img/reply.png"}, {"专家的回答", ""}}) {
            Backend.post(NetworkUrl.FollowConsulation, "token", token(), "lessonId", "" + LESSON, "expertId", "" + EXPERT,
                    "content", reply[0], "url", reply[1], "fromUser", "false");
        }
        CheeseContactActivity activity = open();
        ListView list = activity.findViewById(R.id.message_ListView);
        View text = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        assertEquals("专家的回答", ((TextView) text.findViewById(R.id.item_other_msg_TV)).getText().toString());
        assertEquals(View.VISIBLE, text.findViewById(R.id.item_other_msg_TV).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.item_other_msg_IV).getVisibility());
        View picture = list.getAdapter().getView(1, text, list);
        assertEquals(View.VISIBLE, picture.findViewById(R.id.item_other_msg_IV).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.item_other_msg_TV).getVisibility());
    }

    @Test
    public void pickedPictureIsUploadedAndShown() throws Exception {
        Backend.session("15208000004", "nickName", "提问者");
        CheeseContactActivity activity = open();
        // The button text must match the dialog's label exactly, including the two spaces in "拍
        // 照" used further down.
        ShadowActivity.IntentForResult pick = choose(activity, "从相册选择");
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File png = ProfileTest.picture(new File(activity.getFilesDir(), "picked.png"), 8, 8);
        Uri uri = Uri.parse("content://gallery/images/1");
        // A query for uri is answered with one row whose path column points at the file just
        // written.
        shadowOf(activity.getContentResolver()).setCursor(uri, picked(png.getPath()));
        // Delivers the result to the activity as if the gallery had returned uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        answered();

        // A non-empty url on the newest message shows that the picture was uploaded and sent as
        // the message.
        assertFalse(messages().get(0).getAsJsonObject().get("url").getAsString().isEmpty());
        assertEquals(1, rows(activity));
        // The user's own row shows the picture view and hides the text view.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.item_mine_msg_IV).getVisibility());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.item_mine_msg_TV).getVisibility());
    }

    /** Taps the picture button and the dialog's button, and returns the request that started. */
    private static ShadowActivity.IntentForResult choose(Activity activity, String button) {
        activity.findViewById(R.id.cheese_talk_image).performClick();
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the button by its text in the dialog that opened last and taps the first match.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, button, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A provider's answer: one row with the file path, or without a path column when path is null. */
    private static BaseCursor picked(String path) {
        // moveToFirst always succeeds, so the cursor acts as a single row; getColumnIndex answers
        // -1, the result for a missing column, when path is null.
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return path == null ? -1 : 0;
            }

            @Override
            public String getString(int column) {
                return path;
            }

            // close does nothing, so closing the cursor after the lookup has no effect.
            @Override
            public void close() {
            }
        };
    }

    /** Native graphics, as on a device, where no file path decodes to no picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureFromAProviderWithoutAFilePathIsSent() throws Exception {
        Backend.session("15208000006", "nickName", "提问者");
        CheeseContactActivity activity = open();
        ShadowActivity.IntentForResult pick = choose(activity, "从相册选择");
        Uri uri = Uri.parse("content://cloud/images/1");
        // With no path column, the picture can only be read through the resolver's stream, which
        // is registered on the next line.
        shadowOf(activity.getContentResolver()).setCursor(uri, picked(null));
        // The stream holds the bytes of a PNG file written just beforehand.
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(Files.readAllBytes(ProfileTest.picture(new File(activity.getFilesDir(), "cloud.png"), 8, 8).toPath())));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        answered();
        assertFalse(messages().get(0).getAsJsonObject().get("url").getAsString().isEmpty());
    }

    @Test
    public void photoTakenWhileTheChatIsRecreatedIsSent() throws Exception {
        Backend.session("15208000007", "nickName", "提问者");
        ProfileTest.camera();
        ActivityController<CheeseContactActivity> controller = start();
        ShadowActivity.IntentForResult capture = choose(controller.get(), "拍  照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // The system recreates the chat while the camera app is in front.
        controller.recreate();
        // After recreate, controller.get() returns the new instance, so the result goes to it and
        // not to the instance that started the camera.
        answered();
        // The photo file is written only now, at the path the capture intent gave in EXTRA_OUTPUT,
        // as the camera would before returning.
        ProfileTest.picture(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 8, 8);
        // The result carries no data intent, so the screen has to find the photo at the output
        // path it chose itself.
        shadowOf(controller.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        answered();
        assertFalse(messages().get(0).getAsJsonObject().get("url").getAsString().isEmpty());
    }
}
