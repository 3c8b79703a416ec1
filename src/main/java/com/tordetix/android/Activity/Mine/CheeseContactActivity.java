/*
 * Runs a chat-style consultation screen between the signed-in user and an expert for one lesson,
 * with messages held in the list inside mConsulations that TalkAdapter draws.
 * refreshHeaderSearchResult loads earlier messages in pages of 10 from QueryConsulationDetail and
 * appends them to that list; reaching the top row of the ListView asks for the next page while
 * enableRefresh is set. Typed text, and the file name returned after an image upload, both go
 * through editTextOnCommit, which posts to AddConsulation while the list is empty and to
 * FollowConsulation after that. On success the sent message is added locally at index 0 rather
 * than reloaded. Camera and gallery images are decoded, turned upright from EXIF, compressed,
 * base64-encoded and uploaded by uploadImage, and every failed request goes to errorHandler.
 */
package com.tordetix.android.Activity.Mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tordetix.android.Adapter.TalkAdapter;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Dialog.CommentDialog;
import com.tordetix.android.Models.Message.ConsulationDetail;
import com.tordetix.android.Models.Message.ExtConsulation;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;
import com.tordetix.android.Utils.BitmapCompress;
import com.tordetix.android.Utils.DateHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheeseContactActivity extends Activity {
    /**
     * Intent extra keys read in onCreate and initData; the lesson and expert ids fall back to 0
     * when absent, and the title falls back to a fixed default label.
     */
    public static final String INTENT_LESSONID = "INTENT_LESSONID";
    public static final String INTENT_EXPERTID = "INTENT_EXPERTID";
    public static final String INTENT_EXPERTNAME = "INTENT_EXPERTNAME";

    private String mExpertName;
    private long mLessonId;
    private long mExpertId;
    private Context mContext;
    private RequestQueue mQueue;

    private ArrayList<String> mMessage;
    private EditText mEditText;
    /**
     * Created with the field so initData can hand the same object to TalkAdapter; every later
     * change to its list is followed by notifyDataSetChanged so the list view stays in step.
     */
    private ExtConsulation mConsulations = new ExtConsulation();
    private ListView mListView;
    private TalkAdapter mAdapter;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // A window feature must be requested before setContentView, or Android throws, so this
        // call has to stay first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_cheese_contact);
        // Inflates the custom title layout; only after this do title_back and title_label exist to
        // be looked up on the window.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);

        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheeseContactActivity.this.onBackPressed();
            }
        });

        TextView title = (TextView)getWindow().findViewById(R.id.title_label);
        mExpertName = getIntent().getStringExtra(INTENT_EXPERTNAME);
        if (mExpertName == null) mExpertName = "专家";

        title.setText(mExpertName);

        mContext = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        // Order matters: initData creates the adapter that initUI sets on the list, and the first
        // load needs both mListView and mAdapter in place for its response.
        initData();
        initUI();
        refreshHeaderSearchResult();

    }

    boolean Focus = false;
    /**
     * Allows a top-of-list load only after the last page came back full (10 rows); it is cleared
     * before each such load so the repeated onScroll calls while the top row stays visible queue
     * one request, not many.
     */
    boolean enableRefresh = false;
    /**
     * List size when the last page request started; refreshHeaderSearchResult uses it to skip a
     * request when the list has not grown, and to reposition the list after a later page.
     */
    long preIndex = 0;

    private void initData() {
        mMessage = new ArrayList<>();
        mAdapter = new TalkAdapter(this, mConsulations);
        mLessonId = getIntent().getLongExtra(INTENT_LESSONID, 0);
        mExpertId = getIntent().getLongExtra(INTENT_EXPERTID, 0);
        Log.i("zhishi lessonId", "" + mLessonId);

        // Starts with an empty list; editTextOnCommit treats size 0 as "no consultation yet" and
        // opens a new one.
        ArrayList<ConsulationDetail> details = new ArrayList<ConsulationDetail>();

        mConsulations.setCdList(details);
    }

    private void initUI() {
        // Set up talk list view
        mListView = (ListView) findViewById(R.id.message_ListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires on every scroll frame; firstVisibleItem 0 means the top row is
                // showing.
                if (firstVisibleItem == 0 && enableRefresh) {
                    Log.i("zsmm top", "top");
                    enableRefresh = false;
                    refreshHeaderSearchResult();
                }
            }
        });

        mEditText = (EditText)findViewById(R.id.contact_Edit);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's send action is handled; any other action returns false so
                // the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Whitespace is trimmed and empty input is not sent, but the field is cleared
                    // either way.
                    String content = mEditText.getText().toString().trim();
                    if (content != null && !content.isEmpty()) {
                        editTextOnCommit(content, null);
                    }
                    mEditText.setText("");
                    handled = true;
                }
                return handled;
            }
        });

        // Detects the soft keyboard from layout changes: the root view height minus the visible
        // window frame height is the space covered. For example, with a 1920 px root and a 1100 px
        // visible frame the difference is 820, above 1920 / 3 = 640, so the keyboard counts as
        // open and the list jumps to its last row; a difference of 0 clears focus from the edit
        // box.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int softHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mListView.getWindowVisibleDisplayFrame(r);

                int screenHeight = mListView.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);

                if (heightDifference > screenHeight / 3) {
                    mEditText.requestFocus();
                    mListView.setSelection(mAdapter.getCount() - 1);
                }
                else {
                    mEditText.clearFocus();
                }

                Log.e("Keyboard Size, Size:", "" + heightDifference);

            }
        });

        // The image button hides the keyboard first, then offers the camera or the gallery; each
        // choice starts its activity and hides the dialog.
        findViewById(R.id.cheese_talk_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

                final CommentDialog dialog = new CommentDialog(mContext);
                dialog.addButton("拍  照", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dispatchTakePictureIntent();
                        dialog.hide();
                    }
                });
                dialog.addButton("从相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dispatchChoosePictureIntent();
                        dialog.hide();

                    }
                });

                dialog.show(view);
            }
        });

    }

    /**
     * Builds the form for one message: text messages pass a null url and image messages pass null
     * text, and a missing value is sent as an empty string so both content and url are always
     * present. The endpoint follows the local list: with an empty list the first message goes to
     * AddConsulation without fromUser, and any later one goes to FollowConsulation with fromUser
     * set to true.
     */
    private void editTextOnCommit(String text, String url) {
        Map<String,String> param = new HashMap<>();
        String token = UserManager.getInstance(this).getToken();
        param.put("token", token);
        param.put("expertId", "" + mExpertId);
        param.put("lessonId", "" + mLessonId);
        if (text != null && !text.isEmpty()) {
            try {
                param.put("content", text);
            }
            catch (Exception e) {}
        }
        else {
            param.put("content", "");
        }
        if (url != null && !url.isEmpty()) {
            param.put("url", url);
        }
        else {
            param.put("url", "");
        }

        if (mConsulations != null && mConsulations.getCdList().size() == 0) {
            submitWithNewConsulation(param);
        }
        else {
            param.put("fromUser", "true");
            submitWithAddConsulation(param);
        }
    }

    /**
     * Posts the base64 JPEG with fileType jpg and usedBy 1. The image message is only sent once
     * this succeeds: the fileName from the reply is passed as the url to editTextOnCommit. A reply
     * with success false shows the server's message, and an unparsable reply shows a fixed failure
     * message.
     */
    private void uploadImage(final String base64) {
        final String token = UserManager.getInstance(this).getToken();
        String url = NetworkUrl.UploadImgURL;

        CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("zhishi", s);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                String url = "" + jsonObject.getString("fileName");
                                editTextOnCommit(null, url);

                            }
                            else {
                                String msg = jsonObject.getString("message");
                                CheeseDialog dialog = new CheeseDialog.Builder(mContext).setMessage(msg).create();
                                dialog.show();
                            }
                        }
                        catch (Exception e) {
                            CheeseDialog dialog = new CheeseDialog.Builder(mContext).setMessage("发送失败").create();
                            dialog.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        errorHandler(volleyError);
                    }
                } ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                // token and base64 are captured as finals when the request is made; Volley calls
                // getParams later, when it builds the body.
                params.put("token", token);
                params.put("fileType", "jpg");
                params.put("content", base64);
                params.put("usedBy", "1");
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Opens the consultation with the first message. On success the message is not fetched back: a
     * ConsulationDetail is built from the sent params, marked as from the user, stamped with the
     * device's current time and inserted at index 0. On a false success or a parse error nothing
     * is added, so the list stays empty and the next send uses this endpoint again.
     */
    private void submitWithNewConsulation(final Map<String, String> param) {
        // Log only the keys so the token stays out of the log
        Log.i("zhishi", param.keySet().toString());

        CStringRequest request = new CStringRequest(mContext, Request.Method.POST,
                NetworkUrl.AddConsulation,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("zhishi", s);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                ConsulationDetail detail = new ConsulationDetail();
                                detail.setFromUser(1);
                                // The text is shown as typed: only the loaded messages come
                                // URL-encoded (successHandler).
                                String text = param.get("content");
                                String url = param.get("url");
                                detail.setUrl(url);
                                detail.setContent(text);
                                Date date = new Date();
                                String time = DateHelper.getInstance().getDateDetailByDate(date);
                                detail.setTime(time);
                                mConsulations.getCdList().add(0, detail);
                                mAdapter.notifyDataSetChanged();
                            }
                            else {
                                String msg = jsonObject.getString("message");
                                CheeseDialog dialog = new CheeseDialog.Builder(mContext).setMessage(msg).create();
                                dialog.show();
                            }
                        }
                        catch (Exception e) {
                            CheeseDialog dialog = new CheeseDialog.Builder(mContext).setMessage("发送失败").create();
                            dialog.show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        errorHandler(volleyError);
                    }
                } ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body is the same map editTextOnCommit built, returned as is.
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }
        };

        mQueue.add(request);
    }

    /**
     * Adds a message to an open consultation; on success it builds and inserts the local copy like
     * submitWithNewConsulation and then moves the list to its last adapter row.
     */
    private void submitWithAddConsulation(final Map<String, String> param) {
        // Log only the keys so the token stays out of the log
        Log.i("zhishi", param.keySet().toString());

        CStringRequest request = new CStringRequest(mContext, Request.Method.POST,
                NetworkUrl.FollowConsulation,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("zhishi", s);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                ConsulationDetail detail = new ConsulationDetail();
                                detail.setFromUser(1);
                                String text = param.get("content");
                                String url = param.get("url");
                                detail.setUrl(url);
                                detail.setContent(text);
                                Date date = new Date();
                                String time = DateHelper.getInstance().getDateDetailByDate(date);
                                detail.setTime(time);
                                mConsulations.getCdList().add(0, detail);
                                mAdapter.notifyDataSetChanged();
                                mListView.setSelection(mAdapter.getCount() - 1);
                            }
                            else {
                                String msg = jsonObject.getString("message");
                                CheeseDialog dialog = new CheeseDialog.Builder(mContext).setMessage(msg).create();
                                dialog.show();
                            }
                        }
                        catch (Exception e) {
                            CheeseDialog dialog = new CheeseDialog.Builder(mContext).setMessage("发送失败").create();
                            dialog.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        errorHandler(volleyError);
                    }
                } ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }
        };

        mQueue.add(request);
    }

    /**
     * Requests the next page of up to 10 messages, with startIndex equal to the rows already held.
     * For example, the first call sends 0; if 10 rows come back the next top-of-list call sends
     * 10, and if that returns only 4 the list holds 14 rows and enableRefresh stays false, so no
     * further page is asked for.
     */
    public void refreshHeaderSearchResult() {

        long index = 0;
        if (mConsulations.getCdList() != null && mConsulations.getCdList().size() > 0) {
            index = mConsulations.getCdList().size();
        }

        // Index 0 always passes (first load, or a list that is still empty); otherwise a request
        // is only made when the list has grown since the last one, so the same startIndex is not
        // asked for twice.
        if (index == 0 || preIndex != index) {

            preIndex = index;

            // Captured as a final so getParams and the listener see the index this request was
            // made with, even if the list changes before the reply.
            final long startIndex = index;

            final String token = UserManager.getInstance(mContext).getToken();

            String url = NetworkUrl.QueryConsulationDetail;

            Log.i("zhishi", url);

            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(s);
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray jsonArray = data.getJSONArray("cdList");
                                    mConsulations.setExpertName(data.getString("expertName"));
                                    mConsulations.setExpertImg(data.getString("expertImg"));
                                    successHandler(jsonArray);
                                    // For the first page the jump to the last row is posted to the
                                    // list's message queue, so it runs after the list has taken in
                                    // the new rows; enableRefresh is set only after that jump has
                                    // been requested.
                                    if (startIndex == 0) {
                                        final int size = jsonArray.length();

                                        mListView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mListView.setSelection(mAdapter.getCount() - 1);

                                                if (size >= 10) {
                                                    enableRefresh = true;
                                                }
                                                else {
                                                    enableRefresh = false;
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        // A full page of 10 rows means more may exist, so
                                        // top-of-list loading is allowed again.
                                        if (jsonArray.length() >= 10) {
                                            enableRefresh = true;
                                        }
                                        else {
                                            enableRefresh = false;
                                        }
                                        // Positions the list by the rows held before this page:
                                        // with 10 held and 10 more loaded, the adapter count is 20
                                        // and row 20 - 10 = 10 is selected.
                                        mListView.setSelection(mAdapter.getCount() - (int)preIndex);
                                    }
                                }
                                else {
                                    String msg = jsonObject.getString("message");
                                    CheeseDialog dialog = new CheeseDialog.Builder(mContext).setMessage(msg).create();
                                    dialog.show();
                                }
                            }
                            catch (Exception e) {
                                // A parse error is only printed; enableRefresh keeps the false
                                // value set before the request, so no further top-of-list load
                                // starts.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            errorHandler(volleyError);
                        }
                    } )
            {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Posting parameters
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", token);
                    params.put("lessonId", ""+mLessonId);
                    // The page size of 10 matches the threshold of 10 used when enableRefresh is
                    // set.
                    params.put("pageSize", "10");
                    params.put("startIndex", "" + startIndex);
                    Log.i("zhishi consulation", "lessonId=" + mLessonId + ", startIndex=" + startIndex);
                    return params;
                }
            };
            mQueue.add(request);
        }
    }

    /**
     * Gson maps each row to a ConsulationDetail, whose content arrives URL-encoded and is decoded
     * as UTF-8 ("a%20b" becomes "a b", and "+" becomes a space) before the row is appended to the
     * end of the list. An exception on any row stops the loop, and the rows already appended stay
     * in the list.
     */
    private void successHandler(JSONArray data) {
        Gson gson = new Gson();

        try {

            for (int i = 0; i < data.length(); i++) {
                ConsulationDetail detail = gson.fromJson(data.getJSONObject(i).toString(), ConsulationDetail.class);
                String content = URLDecoder.decode(detail.getContent(), "utf-8");
                detail.setContent(content);
                mConsulations.getCdList().add(detail);
            }

        } catch (Exception e) {
        }


        // The adapter is only notified when the list holds rows, so an empty first page leaves the
        // view untouched.
        if (mConsulations.getCdList().size() > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the Volley error class to a dialog: one message for no connection, one for a timeout
     * and a generic failure message for everything else.
     */
    private void errorHandler(VolleyError volleyError) {
        if (volleyError instanceof NoConnectionError) {
            CheeseDialog dialog = new CheeseDialog.Builder(this).setMessage("请检查网络链接").create();
            dialog.show();
        }
        else if (volleyError instanceof TimeoutError) {
            CheeseDialog dialog = new CheeseDialog.Builder(this).setMessage("请求超时").create();
            dialog.show();
        } else {

            CheeseDialog dialog = new CheeseDialog.Builder(this).setMessage("发送失败").create();
            dialog.show();

            if (volleyError.networkResponse != null) {
                String error = new String(volleyError.networkResponse.data);
                try {
                    new JSONObject(error);
                } catch (Exception e) {}
            }
        }
    }
    /**
     * Set only when the activity is recreated from saved state, from the camera file's URI.
     */
    private Uri photoUri;
    /**
     * The last decoded image; it is recycled before a new image is decoded into it, to release its
     * pixel memory.
     */
    private Bitmap bitmap;
    /**
     * Path of the camera output file; it is saved in onSaveInstanceState so the capture result can
     * still be read if the activity is recreated while the camera app is in front.
     */
    public String postImagePath;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1102;
    static final int REQUEST_IMAGE_GALLERY = 1101;

    /**
     * Uses one fixed file in external storage and deletes any earlier copy first, so the file
     * decoded after capture can only be the new photo. The file URI goes in EXTRA_OUTPUT, so the
     * camera app writes the full-size image there instead of returning a thumbnail.
     */
    private void dispatchTakePictureIntent() {
        postImagePath = Environment.getExternalStorageDirectory() + "/postimage.jpg";
        // Remove previous image file
        File headFile = new File(postImagePath);
        if (new File(postImagePath).exists()) {
            headFile.delete();
        }

        Uri pictureUri = Uri.fromFile(new File(postImagePath));

        // Check phone has camera
        PackageManager packageManager = this.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app handles the capture intent; checking it
            // first avoids an ActivityNotFoundException from startActivityForResult.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            Log.i("Image", "Device has no Camera");
        }
    }

    private void dispatchChoosePictureIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, REQUEST_IMAGE_GALLERY);
    }

    /**
     * Encodes the bitmap as a JPEG at quality 100 in memory and returns it as Base64. The logged
     * size uses integer division, so 250,000 bytes shows as 244KB. On any exception the empty
     * initial string is returned.
     */
    private String getBase64String(Bitmap image) {
        String base64String = "";
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            int size = stream.toByteArray().length / 1024;

            Log.e("ImageSize", "" + size + "KB");

            byte[] byteFormat = stream.toByteArray();
            base64String = Base64.encodeToString(byteFormat, Base64.DEFAULT);
            // Base64.DEFAULT breaks the output into lines of 76 characters; the breaks are removed
            // so the value is one line in the form body.
            base64String = base64String.replace("\n","");
        } catch (Exception e) {
            Log.e("Base64", e.toString());
        }
        return base64String;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the saved camera URI and postImagePath only when the key was saved.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            photoUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
            // For a file URI, getPath gives back the absolute path that was saved, so the camera
            // branch decodes the same file after recreation.
            postImagePath = photoUri.getPath();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a recreation while the camera app is in front.
        if (postImagePath != null) {
            outState.putString("cameraImageUri", Uri.fromFile(new File(postImagePath)).toString());
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled capture or pick, are ignored. Both
     * branches end in uploadImage, and a failure anywhere is only logged, so no message is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            try {

                // Releases the previous image's pixels before decoding the new photo into the
                // field.
                if (bitmap != null)
                {
                    bitmap.recycle();
                }

                bitmap = BitmapFactory.decodeFile(postImagePath);

                int rotationAngle = 0;
                try {
                    ExifInterface exif = new ExifInterface(postImagePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Only the three plain rotations change the angle; normal, mirrored and
                    // unknown orientations keep 0, which gives an identity matrix. For example, a
                    // portrait photo tagged ROTATE_90 is turned 90 degrees so it uploads upright.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90: rotationAngle = 90; break;
                        case ExifInterface.ORIENTATION_ROTATE_180: rotationAngle = 180; break;
                        case ExifInterface.ORIENTATION_ROTATE_270: rotationAngle = 270; break;
                    }
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotationAngle);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // The camera file is deleted only after its EXIF data has been read and the
                    // rotation made; an IOException from ExifInterface skips this delete.
                    File headFile = new File(postImagePath);
                    if (headFile.exists()) {
                        headFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The compressed result replaces the bitmap before it is encoded.
                bitmap = BitmapCompress.comp(bitmap);

                final String base64 = getBase64String(bitmap);

                Log.i("zhishi", "waiting to upload");

                uploadImage(base64);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
            try {
                // Resolves the picked content URI to a file path through its DATA column, so EXIF
                // orientation can be read from the file. A provider without that column or row
                // gives no path.
                final Uri imageUri = data.getData();
                String filePath = "";
                Cursor imageCursor = getContentResolver().query(imageUri, null, null, null, null);

                // Releases the previous image's pixels before decoding the picked one.
                if (bitmap != null)
                {
                    bitmap.recycle();
                }

                // With a null cursor the whole branch is skipped and nothing is uploaded.
                if (imageCursor != null) {
                    int idx = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // filePath becomes null when the cursor has no row or no DATA column.
                    filePath = imageCursor.moveToFirst() && idx >= 0 ? imageCursor.getString(idx) : null;
                    imageCursor.close();
                    bitmap = BitmapFactory.decodeFile(filePath);
                    // Without a readable path the image is read from the picked URI itself.
                    if (bitmap == null) {
                        InputStream in = getContentResolver().openInputStream(imageUri);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }

                    // EXIF orientation can only be read from a file path, so an image read from
                    // the URI stream is uploaded without rotation.
                    if (filePath != null) {
                        try {
                            int rotationAngle = 0;
                            ExifInterface exif = new ExifInterface(filePath);
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90: rotationAngle = 90; break;
                                case ExifInterface.ORIENTATION_ROTATE_180: rotationAngle = 180; break;
                                case ExifInterface.ORIENTATION_ROTATE_270: rotationAngle = 270; break;
                            }
                            Matrix matrix = new Matrix();
                            matrix.setRotate(rotationAngle);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // As in the camera branch, the compressed result replaces the bitmap before it
                    // is encoded and uploaded.
                    bitmap = BitmapCompress.comp(bitmap);

                    final String base64 = getBase64String(bitmap);

                    Log.i("zhishi", "waiting to upload");

                    uploadImage(base64);

                }
            }
            catch (Exception e) {
                Log.e("Image", e.toString());
            }
        }
    }
}
