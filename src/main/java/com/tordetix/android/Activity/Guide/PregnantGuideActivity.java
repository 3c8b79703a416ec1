/*
 * Lets the user pick the current pregnancy week on a 40-item wheel, turns it into an expected due
 * date, and posts the updated user to the modify-user endpoint. onCreate reads the launch mode
 * from the intent, builds the week labels and then hands them to the wheel. The commit button
 * calls updateInfo, which writes the date and state onto the stored user, sends it, and on success
 * saves that user back to UserManager. A launch from the profile screen just returns RESULT_OK,
 * while every other mode also adds a lottery entry and opens MainActivity; failures end in a
 * CheeseDialog.
 */
package com.tordetix.android.Activity.Guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.tordetix.android.Activity.MainActivity;
import com.tordetix.android.CustomView.WheelView;
import com.tordetix.android.Dialog.CheeseDialog;
import com.tordetix.android.Models.User.User;
import com.tordetix.android.Models.User.UserManager;
import com.tordetix.android.NetWork.AddLotteryRequest;
import com.tordetix.android.NetWork.CStringRequest;
import com.tordetix.android.NetWork.NetworkUrl;
import com.tordetix.android.NetWork.VolleySingleton;
import com.tordetix.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 孕期
 */
public class PregnantGuideActivity extends Activity {

    /**
     * Intent extra key holding one of the Load_* values; a missing extra reads as 0, which matches
     * none of them and so takes the non-profile path after saving.
     */
    public static final String kLoadActivity = "loadActivity";
    public static final int Load_Login = 1;
    public static final int Load_Sign = 2;
    public static final int Load_Launch = 3;
    public static final int Load_Profile = 4;
    public static final int Load_UpdateNickName = 5;
    public static final int RequestCode = 476;

    /**
     * Read once in onCreate; Load_Profile is the only value that changes what happens after a
     * successful save.
     */
    private int mLoad;

    private WheelView mWheelView;
    /**
     * Labels "1周" to "40周", so wheel index i stands for week i + 1, which getBirthday relies on.
     */
    ArrayList<String> mWeeks;
    private RequestQueue mQueue;
    private Context mContext;


    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);
        // Custom title features must be requested before setContentView, and setFeatureInt can
        // only pick the title layout after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_pregnantguide);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back_label_yellow);
        mContext = this;

        getWindow().findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tv = (TextView) getWindow().findViewById(R.id.title_label);
        tv.setText("输入孕期");

        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        mLoad = getIntent().getIntExtra(kLoadActivity, 0);
        // initData must run first because initUI passes mWeeks to the wheel.
        initData();
        initUI();

    }

    private void initData() {

        mWeeks = new ArrayList<String>();
        for (int i = 1; i <= 40; i++) {
            mWeeks.add(i + "周");
        }
    }

    private void initUI() {


        mWheelView = (WheelView) findViewById(R.id.month_wheel);
        mWheelView.setItems(mWeeks);

        findViewById(R.id.pregnant_Commit_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo();
            }
        });

    }

    /**
     * Counts forward from today by the weeks left of a 40-week term. Index 0 ("1周") adds 39 weeks
     * and index 39 ("40周") adds none. Calendar.add carries past the end of the year into the next one.
     */
    private Date getBirthday() {

        Calendar calendar = Calendar.getInstance();

        int weekIndex = mWheelView.getSeletedIndex();
        calendar.add(Calendar.WEEK_OF_YEAR, 40 - (weekIndex + 1));  //加上距预产期的周数

        // The time of day is that of the call, so the formatted birthday keeps it in its HH:mm:ss
        // part.
        return calendar.getTime();
    }


    private void updateInfo() {

        // With no stored user the tap does nothing: no request is sent and no message is shown.
        final User user = UserManager.getInstance(this).getUser();

        if (user != null) {

            Date birthday = getBirthday();
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final String birth = formater.format(birthday);
            // The birthday and state are set on the user object itself because getParams reads
            // every field from it when the request is sent, and the same object is what gets saved
            // on success.
            user.setBirthday(birth);

            // Any state above 0 is what makes getParams include the "state" field.
            user.setState(1);
            // Captured as final so both getParams and the lottery call after success use the same
            // token.
            final String token = UserManager.getInstance(this).getToken();
            String url = NetworkUrl.ModifyUserUrl;
            CStringRequest request = new CStringRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.i("zhishi", response);
                    try {
                        // A body that is not JSON or lacks "success" or "message" lands in the
                        // empty catch, leaving the screen unchanged with no message.
                        JSONObject object = new JSONObject(response);
                        boolean success = object.getBoolean("success");
                        if (success) {
                            UserManager.getInstance(PregnantGuideActivity.this).setUser(user);
                            // From the profile the screen just returns RESULT_OK; every other
                            // launch mode also records the lottery entry and opens MainActivity
                            // before finishing.
                            if (mLoad == Load_Profile) {
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                AddLotteryRequest addLotteryRequest = new AddLotteryRequest(PregnantGuideActivity.this);
                                addLotteryRequest.addInfoFinishLottery(token);
                                Intent intent = new Intent(PregnantGuideActivity.this, MainActivity.class);
                                startActivity(intent);
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            String message = object.getString("message");
                            final CheeseDialog dialog = new CheeseDialog.Builder(PregnantGuideActivity.this).setMessage(message).create();
                            dialog.show();
                        }

                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.i("zhishi", "error");
                    errorHandler(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // token and id are always sent; every other field is sent only when non-null
                    // and non-empty, or greater than 0, so unset values are left out of the form
                    // rather than posted as empty or zero.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("id", user.getRegId());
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

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The form-encoded content type matches the key/value body that Volley builds
                    // from getParams.
                    headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    return headers;
                }
            };
            // The request runs on the shared Volley queue; the listeners above are called back
            // later on the main thread.
            mQueue.add(request);

        }
    }


    /**
     * Shows a dialog for a lost connection or a timeout; the two checks are separate ifs, and the
     * response-body branch is reached only when the error is not a TimeoutError.
     */
    private void errorHandler(VolleyError error) {

        if (error instanceof NoConnectionError) {
            final CheeseDialog dialog = new CheeseDialog.Builder(this).setMessage("请检查网络链接").create();
            dialog.show();
        }
        if (error instanceof TimeoutError) {
            final CheeseDialog dialog = new CheeseDialog.Builder(this).setMessage("请求超时").create();
            dialog.show();
        } else if (error.networkResponse != null) {
            String responseBody = new String(error.networkResponse.data);
            try {
                new JSONObject(responseBody);

            } catch (Exception e) {

            }
        }

    }

}
