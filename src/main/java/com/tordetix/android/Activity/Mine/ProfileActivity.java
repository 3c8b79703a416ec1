/*
 * Shows the signed-in user's profile screen and lets the user change the head picture, open
 * editors for nickname, state and birth date, and view points and the lottery total. The screen is
 * drawn from the User held by UserManager and the total held by LotteryManager, and refreshUI
 * redraws it whenever either changes. A new head picture comes from the camera or a content
 * picker, is turned upright by its EXIF orientation, passed through BitmapCompress.comp,
 * JPEG-encoded to Base64 and posted to the upload URL. The returned file name is stored on the
 * User, which updateInfo then posts to the modify-user URL. Returns from the editor activities,
 * and a successful profile update, set this activity's result to RESULT_OK.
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
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tordetix.android.Activity.Guide.GuideActivity;
import com.tordetix.android.Activity.Guide.MomGuideActivity;
import com.tordetix.android.Activity.Guide.PregnantGuideActivity;
import com.tordetix.android.Activity.UpdateNickNameActivity;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Dialog.CommentDialog;
import com.tordetix.android.Models.Lottery.LotteryManager;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;
import com.tordetix.android.Utils.BitmapCompress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends Activity {

    public static final int RequestCode = 570;
    /**
     * Request codes that tell onActivityResult which picker returned; results with any other code
     * fall through to its final branch.
     */
    static final int REQUEST_IMAGE_GALLERY = 1101;
    static final int REQUEST_IMAGE_CAPTURE = 1102;

    /**
     * Working copy of the picture being prepared for upload; replaced at each decode, rotate and
     * compress step, and recycled before a gallery pick decodes a new one.
     */
    private Bitmap bitmap;
    /**
     * Set only when state is restored; the camera flow itself reads headImagePath.
     */
    private Uri photoUri;
    private Context mContext;
    /**
     * Shared Volley queue from VolleySingleton; all three requests in this class are added to it.
     */
    private RequestQueue mQueue;
    /**
     * File the camera app is told to write into; set by dispatchTakePictureIntent, saved across
     * recreation and read back by the capture branch.
     */
    private String headImagePath;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The custom title feature has to be requested before setContentView, since requesting it
        // afterwards throws, and its layout is set with setFeatureInt after, so the title views
        // looked up next exist.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_profile);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) getWindow().findViewById(R.id.title_label)).setText("我的资料");
        // Both are set before initUI, whose refresh calls and request builders use them.
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mContext = this;
        initUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                // Reads the full photo the camera wrote to headImagePath; if nothing was written
                // the decode yields null, a later call on it throws, and the outer catch only
                // prints the trace, so nothing is uploaded.
                bitmap = BitmapFactory.decodeFile(headImagePath);
                int rotate = 0;
                ExifInterface exifInterface;
                try {
                    exifInterface = new ExifInterface(headImagePath);
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Only the three pure rotations are mapped; any other tag, such as normal or a
                    // mirrored value, leaves rotate at 0 so the matrix is the identity.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotate);
                    // A 4000x3000 photo tagged ROTATE_90 comes out 3000x4000 and upright; the
                    // final true asks for filtering while transforming.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    File file = new File(headImagePath);
                    // The capture file is removed once rotated; an IOException above skips this
                    // delete and leaves it on storage.
                    if (file.exists()) file.delete();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                bitmap.getHeight();
                bitmap.getWidth();
                bitmap = BitmapCompress.comp(bitmap);
                // Encoding runs here on the main thread; uploadImage only queues the request, and
                // its reply continues the chain.
                String imgString = getBase64String(bitmap);
                uploadImage(imgString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
            try {
                // The file path comes from the "_data" column of the picked Uri. If the provider
                // lacks that column or returns no row, the path is null.
                Uri imageUri = data.getData();
                Cursor cursor = this.getContentResolver().query(imageUri, null, null, null, null);
                // The previous working bitmap is freed before a new decode; it is recycled even
                // when the query returns no cursor, in which case nothing is decoded or uploaded.
                if (bitmap != null) bitmap.recycle();
                if (cursor != null) {
                    int column = cursor.getColumnIndex("_data");
                    String srcPath = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
                    cursor.close();
                    bitmap = BitmapFactory.decodeFile(srcPath);
                    // Without a readable path the picture is read from the picked Uri itself.
                    if (bitmap == null) {
                        InputStream in = getContentResolver().openInputStream(imageUri);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                    // EXIF orientation is read only when a file path exists, so a picture decoded
                    // from the stream is uploaded without rotation.
                    if (srcPath != null) {
                        try {
                            ExifInterface exifInterface = new ExifInterface(srcPath);
                            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            int rotate = 0;
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotate = 270;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotate = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotate = 90;
                                    break;
                            }
                            Matrix matrix = new Matrix();
                            matrix.setRotate(rotate);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // From here the gallery path matches the camera path: compress, encode to
                    // Base64, upload.
                    bitmap = BitmapCompress.comp(bitmap);
                    String imgString = getBase64String(bitmap);
                    uploadImage(imgString);
                }
            } catch (Exception ex) {
                // Any failure, such as a null data Intent, is logged and ends the flow without a
                // dialog.
                Log.e("Image", ex.toString());
            }
        } else {
            setResult(RESULT_OK);
            refreshUI();
        }
    }

    /**
     * Wires each profile row to its action, then fills the screen from cached values before asking
     * the server for the current lottery total.
     */
    private void initUI() {
        findViewById(R.id.profile_HeadImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built per tap; each button starts its picker and then hides
                // the dialog, and the picker's result arrives in onActivityResult.
                final CommentDialog dialog = new CommentDialog(mContext);
                dialog.addButton("拍  照", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchTakePictureIntent();
                        dialog.hide();
                    }
                });
                dialog.addButton("从相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchChoosePictureIntent();
                        dialog.hide();
                    }
                });
                dialog.show(v);
            }
        });

        findViewById(R.id.profile_nickName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, UpdateNickNameActivity.class);
                intent.putExtra(UpdateNickNameActivity.kLoadActivity, UpdateNickNameActivity.Load_Profile);
                // Started for a result so that its return lands in onActivityResult's final branch
                // and redraws the nickname.
                startActivityForResult(intent, UpdateNickNameActivity.RequestCode);
            }
        });

        findViewById(R.id.profile_State).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, GuideActivity.class);
                intent.putExtra(GuideActivity.kLoadActivity, GuideActivity.Load_Profile);
                startActivityForResult(intent, GuideActivity.RequestCode);
            }
        });

        findViewById(R.id.profile_birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only states 1 and 2 open an editor; for any other state the tap does nothing,
                // and refreshUI hides this row for state 4.
                if (UserManager.getInstance(ProfileActivity.this).getUser().getState() == 1) {
                    intent.setClass(ProfileActivity.this, PregnantGuideActivity.class);
                    intent.putExtra(PregnantGuideActivity.kLoadActivity, PregnantGuideActivity.Load_Profile);
                    startActivityForResult(intent, PregnantGuideActivity.RequestCode);
                }
                if (UserManager.getInstance(ProfileActivity.this).getUser().getState() == 2) {
                    intent.setClass(ProfileActivity.this, MomGuideActivity.class);
                    intent.putExtra(MomGuideActivity.kLoadActivity, MomGuideActivity.Load_Profile);
                    startActivityForResult(intent, MomGuideActivity.RequestCode);
                }
            }
        });

        //查看点数
        findViewById(R.id.profile_Point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened without a result request, so returning from it does not redraw this
                // screen.
                Intent pointIntent = new Intent(ProfileActivity.this, PointActivity.class);
                startActivity(pointIntent);
            }
        });

        // refreshUI first shows the cached total; refreshTotalLottery replaces it when the server
        // answers.
        refreshUI();
        refreshTotalLottery(); //刷新抽奖数信息
    }

    /**
     * Reads everything from the stored User and LotteryManager, so it can be called again after
     * any change; with no stored User the views keep whatever they showed.
     */
    private void refreshUI() {

        User user = UserManager.getInstance(this).getUser();

        if (user != null) {
            ImageView headImg = (ImageView) findViewById(R.id.user_head);
            // A null or empty image URL shows the placeholder directly; otherwise Picasso loads
            // the URL and falls back to the same placeholder on failure.
            if (user.getImg() != null && !user.getImg().equals(""))
                Picasso.with(this).load(user.getImg()).error(R.drawable.user_temp).into(headImg);
            else
                headImg.setImageResource(R.drawable.user_temp);


            TextView nick_TV = (TextView) findViewById(R.id.user_nickName);
            nick_TV.setText(user.getNickName() == null ? "" : user.getNickName());

            TextView state_TV = (TextView) findViewById(R.id.user_state);
            TextView birthName_TV = (TextView) findViewById(R.id.birthday_name);

            // States 1, 2 and 4 each set the state label and birthday row; any other value leaves
            // both as they were, so a first call with such a state keeps the layout's defaults.
            long state = user.getState();
            if (state == 2) {
                state_TV.setText("已生宝宝");
                birthName_TV.setText("宝宝生日");
                findViewById(R.id.profile_birthday).setVisibility(View.VISIBLE);
                findViewById(R.id.birthday_border).setVisibility(View.VISIBLE);
            }
            if (state == 1) {
                state_TV.setText("怀孕中");
                birthName_TV.setText("预产期");
                findViewById(R.id.profile_birthday).setVisibility(View.VISIBLE);
                findViewById(R.id.birthday_border).setVisibility(View.VISIBLE);
            }
            if (state == 4) {
                state_TV.setText("未知");
                birthName_TV.setText("预产期");
                findViewById(R.id.profile_birthday).setVisibility(View.GONE);
                findViewById(R.id.birthday_border).setVisibility(View.GONE);
            }

            String birth = user.getBirthday();
            // The stored birthday is parsed with the full date-time pattern and shown with the
            // shorter date-only pattern; a null or differently shaped value throws, is printed,
            // and leaves the birthday text unchanged.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TextView birth_TV = (TextView) findViewById(R.id.user_birthday);


            try {
                Date d = df.parse(birth);
                df = new SimpleDateFormat("yyyy年MM月dd日");
                birth = df.format(d);
                birth_TV.setText(birth);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView lottery = (TextView) findViewById(R.id.profile_lottery);
            // Appending an empty string turns the long total into text.
            lottery.setText(LotteryManager.getInstance(this).getTotalLottery() + "");
        }
    }

    /**
     * Posts the Base64 picture as form fields; on a success reply the returned file name becomes
     * the User's image and updateInfo sends the whole profile, so the new picture only shows on
     * this screen after that second request succeeds.
     */
    private void uploadImage(final String imgString) {

        // The token is read once here and captured, so getParams uses the value from when the
        // upload was started.
        final String token = UserManager.getInstance(this).getToken();

        CStringRequest stringRequest = new CStringRequest(mContext, Request.Method.POST, NetworkUrl.UploadImgURL, new
                Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("zhishi", response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // getBoolean throws when the key is missing or not coercible to a
                            // boolean, which lands in the catch and shows the generic failure
                            // dialog.
                            boolean flag = json.getBoolean("success");

                            if (flag) {
                                String imgURL = json.getString("fileName");
                                User user = UserManager.getInstance(mContext).getUser();
                                user.setImg(imgURL);
                                UserManager.getInstance(mContext).setUser(user);
                                updateInfo();
                            } else {
                                // A failure reply must carry message; without it the catch below
                                // shows the generic text instead.
                                String msg = json.getString("message");
                                new CheeseDialog.Builder(mContext).setMessage(msg).create().show();
                            }
                        } catch (Exception e) {
                            new CheeseDialog.Builder(mContext).setMessage("上传失败").create().show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorHandler(volleyError);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Create an HashMap object to store your parameters
                Map<String, String> params = new HashMap<>();
                //Pass your parameter to a hash map with the same key values you are expecting in the Api
                params.put("token", token);
                params.put("fileType", "jpg");
                params.put("content", imgString);
                params.put("usedBy", "1");
                return params;
            }
        };
        //adding request to queue
        mQueue.add(stringRequest);
    }

    /**
     * Sends the stored User's fields to the modify-user URL; on success it shows a confirmation,
     * redraws and sets RESULT_OK for the caller.
     */
    private void updateInfo() {

        final String token = UserManager.getInstance(this).getToken();

        CStringRequest stringRequest = new CStringRequest(mContext, Request.Method.POST, NetworkUrl.ModifyUserUrl, new
                Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("zhishi", response);
                        try {
                            JSONObject json = new JSONObject(response);
                            boolean flag = json.getBoolean("success");

                            if (flag) {
                                new CheeseDialog.Builder(ProfileActivity.this).setMessage("上传成功").create().show();
                                // This redraw is what first shows a newly uploaded head image.
                                refreshUI();
                                setResult(RESULT_OK);
                            } else {
                                String msg = json.getString("message");
                                new CheeseDialog.Builder(mContext).setMessage(msg).create().show();
                            }
                        } catch (Exception e) {
                            new CheeseDialog.Builder(mContext).setMessage("上传失败").create().show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("zhishi", "error");
                errorHandler(volleyError);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Create an HashMap object to store your parameters
                Map<String, String> params = new HashMap<>();
                // The User is read when Volley builds the body, not when updateInfo was called, so
                // it includes the image set just before by uploadImage.
                User user = UserManager.getInstance(mContext).getUser();
                //Pass your parameter to a hash map with the same key values you are expecting in the Api
                params.put("token", token);
                params.put("id", user.getRegId());
                // Each optional field is sent only when it carries a value: non-empty strings,
                // positive numbers, a non-null hospital id; a user with state 1 and babyGendar 0
                // sends state=1 and no babyGendar.
                if (user.getNickName() != null && !user.getNickName().isEmpty())
                    params.put("nickName", user.getNickName());
                if (user.getState() > 0)
                    params.put("state", user.getState() + "");
                if (user.getBirthday() != null && !user.getBirthday().isEmpty())
                    params.put("birthday", user.getBirthday() + "");
                if (user.getBabyGendar() > 0)
                    params.put("babyGendar", user.getBabyGendar() + "");
                if (user.getRegType() > 0)
                    params.put("regType", user.getRegType() + "");
                if (user.getImg() != null && !user.getImg().isEmpty())
                    params.put("img", user.getImg());
                if (user.getHospitalId() != null)
                    params.put("hospitalId", user.getHospitalId() + "");
                Log.i("zhishi", params.toString());
                return params;
            }
        };
        //adding request to queue
        mQueue.add(stringRequest);
    }

    /**
     * Asks the server for the user's lottery total; network errors are ignored and a malformed
     * reply is only logged, so the screen keeps the cached total.
     */
    private void refreshTotalLottery() {
        final String token = UserManager.getInstance(this).getToken();
        String URL = NetworkUrl.QueryTotalLottery;
        Log.i("zhishi lottery", URL);
        CStringRequest stringRequest = new CStringRequest(mContext, Request.Method.POST, URL, new
                Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            boolean flag = json.getBoolean("success");
                            if (flag) {
                                Log.i("zhishi lottery", "api success");
                                // totalScore must be present and numeric; otherwise the catch logs
                                // and nothing is stored.
                                long totalLottery = json.getLong("totalScore");
                                LotteryManager lotteryManager = LotteryManager.getInstance(mContext);
                                lotteryManager.setTotalLottery(totalLottery);
                                // The changed flag is cleared because the stored total now matches
                                // the server's; the redraw then reads it back from LotteryManager.
                                lotteryManager.setLotteryChanged(false);
                                refreshUI();
                            }
                        } catch (Exception e) {
                            Log.i("zhishi failure", e.getLocalizedMessage());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Create an HashMap object to store your parameters
                HashMap<String, String> params = new HashMap<>();
                //Pass your parameter to a hash map with the same key values you are expecting in the Api
                params.put("token", token);
                return params;
            }
        };
        //adding request to queue
        mQueue.add(stringRequest);
    }

    /**
     * Prepares a fixed file on external storage for the camera and launches the camera only when
     * the device reports one and some app handles the capture intent; otherwise nothing starts.
     */
    private void dispatchTakePictureIntent() {
        headImagePath = Environment.getExternalStorageDirectory() + "/headimage.jpg";
        File file = new File(headImagePath);
        // A leftover file from an earlier capture is removed so the capture branch cannot decode
        // an old photo.
        if (new File(headImagePath).exists()) {
            file.delete();
        }
        Uri pictureUri = Uri.fromFile(new File(headImagePath));

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // With EXTRA_OUTPUT the camera writes the full image to this file, which is why
                // the capture branch decodes headImagePath rather than the result Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            Log.i("Image", "Device has no Camera");
        }
    }

    /**
     * Lets the user pick any image through a content picker; the chosen Uri comes back in the
     * gallery branch of onActivityResult.
     */
    private void dispatchChoosePictureIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
    }

    /**
     * Returns the image's JPEG bytes at quality 100 as single-line Base64; if anything throws, the
     * initial value is returned unchanged and uploaded as is.
     */
    private String getBase64String(Bitmap image) {
        String encodedString = "";
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // Integer division logs whole kilobytes: 153,900 bytes logs 150KB.
            int size = stream.toByteArray().length / 1024;
            Log.e("ImageSize", size + "KB");
            encodedString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            // Base64.DEFAULT inserts a newline every 76 characters; removing them leaves one
            // unbroken string for the content field.
            encodedString = encodedString.replace("\n", "");
        } catch (Exception ex) {
            Log.e("Base64", ex.toString());
        }
        return encodedString;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // photoUri and the camera's headImagePath are only set when the bundle carries that key.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            photoUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
            headImagePath = photoUri.getPath();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The path is stored as a file Uri string under the key that onRestoreInstanceState reads
        // back.
        super.onSaveInstanceState(outState);
        // Kept for a recreation while the camera app is in front.
        if (headImagePath != null) outState.putString("cameraImageUri", Uri.fromFile(new File(headImagePath)).toString());
    }

    /**
     * Shows a dialog for a missing connection or a timeout; any other error shows nothing to the
     * user.
     */
    private void errorHandler(VolleyError volleyError) {
        if (volleyError instanceof NoConnectionError)
            new CheeseDialog.Builder(this).setMessage("请检查网络链接").create().show();
        if (volleyError instanceof TimeoutError)
            new CheeseDialog.Builder(this).setMessage("请求超时").create().show();
        else if (volleyError.networkResponse != null) {
            String error = new String(volleyError.networkResponse.data);
            try {
                new JSONObject(error);
            } catch (Exception ex) {

            }
        }
    }
}
